/*
 * List adapter for offers. Each row shows a Picasso-loaded thumbnail, the name, a formatted price
 * when one is set and a two-line description. The row at selectedPosition gets the selected
 * background. Cells are inflated once and their views cached in an OfferViewHolder tag so recycled
 * rows reuse them.
 */
package app.shopping.lists;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.model2.Offer;
import config.AppConfig;

import java.util.List;

import app.util.CurrencyFormatter;
import com.squareup.picasso.Picasso;

public final class OfferListAdapter extends SelectableBaseAdapter {
	
	public List<Offer> offers;
	public LayoutInflater inflater;
	/**
	 * -1 marks that no row is selected.
	 */
	public int selectedPosition;
	
	public OfferListAdapter(FragmentActivity activity, List<Offer> offers) {
		
		super(activity);
		
		this.offers = offers;
		
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		selectedPosition = -1;
		
	}
	
	@Override
	public int getCount() {
		return offers.size();
	}
	
	@Override
	public Object getItem(int position) {
		return offers.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		OfferViewHolder holder;
		
		// Untagged recycled views are inflated fresh.
		if (view == null || view.getTag() == null) {
			
			view = inflater.inflate(R.layout.lista_ofertas_celula, null);
			
			holder = new OfferViewHolder(view);
			view.setTag(holder);
			
		} else {
			holder = (OfferViewHolder) view.getTag();
		}
		
		Offer offer = offers.get(position);
		// Cleared before each load so a recycled row shows no stale background from the previous
		// offer.
		holder.image.setBackgroundResource(android.R.color.transparent);
		
		Picasso imageLoader = Picasso.get();
		// thumbPath is used whenever it is non-null, otherwise imageUrl; only null is tested, not
		// emptiness.
		Uri imageUri = Uri.parse(RalratroPlazaApplication.getBaseUrl() + (offer.thumbPath != null ? offer.thumbPath : offer.imageUrl));
		imageLoader.load(imageUri).into(holder.image, new OfferListImageCallback(this, holder));
		holder.name.setText(offer.name);
		
		if (offer.price != null) {
			
			// The price goes through floatValue before formatting, so it is rounded to float
			// precision.
			holder.price.setText(CurrencyFormatter.format(offer.price.floatValue()));
			holder.price.setVisibility(View.VISIBLE);
			
		} else {
			holder.price.setVisibility(View.GONE);
		}
		
		holder.description.setText(offer.descricao);
		// Description is limited to two lines per row.
		holder.description.setMaxLines(2);
		
		if (selectedPosition == position) {
			applySelectedBackground(view);
		} else {
			applyTransparentBackground(view);
		}
		
		return view;
	}
	
	public final class OfferViewHolder {
		
		public ImageView image;
		public TextView name;
		public TextView price;
		public TextView description;
		
		public OfferViewHolder(View view) {
			
			image = (ImageView) view.findViewById(R.id.oferta_lista_imagem);
			name = (TextView) view.findViewById(R.id.oferta_lista_nome);
			price = (TextView) view.findViewById(R.id.oferta_lista_preco);
			description = (TextView) view.findViewById(R.id.oferta_lista_descricao);
		}
	}
}
