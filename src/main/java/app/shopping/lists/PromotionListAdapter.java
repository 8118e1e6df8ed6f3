/*
 * List adapter for promotions, with each row's views cached in a PromotionViewHolder tag. Each row
 * shows an image loaded by Picasso, the promotion name, the store name when there is a store, and
 * a two-line description. The row at selectedPosition gets the selected background.
 */
package app.shopping.lists;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.model2.Promotion;
import config.AppConfig;

import java.util.List;
import com.squareup.picasso.Picasso;

public final class PromotionListAdapter extends SelectableBaseAdapter {
	
	public List<Promotion> promotions;
	public LayoutInflater inflater;
	public int selectedPosition;
	
	public PromotionListAdapter(FragmentActivity context, List<Promotion> promotions) {
		
		super(context);
		
		this.promotions = promotions;
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		selectedPosition = -1;
	}
	
	@Override
	public int getCount() {
		return promotions.size();
	}
	
	@Override
	public Object getItem(int position) {
		return promotions.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		PromotionViewHolder holder;
		
		// A recycled view without a holder tag is replaced by a fresh inflation.
		if (view == null || view.getTag() == null) {
			
			view = inflater.inflate(R.layout.lista_promocoes_celula, null);
			
			holder = new PromotionViewHolder(view);
			view.setTag(holder);
			
		} else {
			holder = (PromotionViewHolder) view.getTag();
		}
		
		Promotion grid = (Promotion) getItem(position);
		// Reset first so a recycled row carries no earlier background; PromotionImageCallback sets
		// it when the load ends.
		holder.image.setBackgroundResource(android.R.color.transparent);
		
		Picasso imageLoader = Picasso.get();
		// Path choice: thumbUrl if non-empty, else imageUrl if non-empty, else an empty path,
		// leaving just the base URL.
		Uri imageUri = Uri.parse(RalratroPlazaApplication.getBaseUrl() + (!TextUtils.isEmpty(grid.thumbUrl) ? grid.thumbUrl : (!TextUtils.isEmpty(grid.imageUrl) ? grid.imageUrl : "")));
		imageLoader.load(imageUri).into(holder.image, new PromotionImageCallback(holder));
		holder.title.setText(grid.name);
		
		// Subtitle shows the store name and is hidden for promotions without a store.
		if (grid.store != null) {
			holder.subtitle.setText(grid.store.name);
			holder.subtitle.setVisibility(View.VISIBLE);
		} else {
			holder.subtitle.setVisibility(View.GONE);
		}
		
		// The description is filled only while its view is not GONE. This adapter never changes
		// that visibility, so a layout that starts it gone keeps it empty.
		if (holder.description.getVisibility() != View.GONE) {
			
			holder.description.setText(grid.description);
			holder.description.setMaxLines(2);
		}
		
		if (position == selectedPosition) {
			
			applySelectedBackground(view);
			
		} else {
			applyTransparentBackground(view);
		}
		
		return view;
	}
	
	public final class PromotionViewHolder {
		
		public ImageView image;
		public TextView title;
		public TextView subtitle;
		public TextView description;
		
		public PromotionViewHolder(View view) {
			
			image = (ImageView) view.findViewById(R.id.promocao_imagem);
			
			ImageView imageBackground = (ImageView) view.findViewById(R.id.promocao_imagem_fundo);
			
			title = (TextView) view.findViewById(R.id.promocao_titulo);
			subtitle = (TextView) view.findViewById(R.id.promocao_subtitulo);
			
			description = (TextView) view.findViewById(R.id.promocao_descricao);
		}
	}
}
