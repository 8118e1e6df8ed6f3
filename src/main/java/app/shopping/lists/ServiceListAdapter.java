/*
 * Expandable list adapter over StoreInfo groups. Each group view shows a service's icon, name,
 * HTML description and location, hiding each one that is empty. Each child is a contact button for
 * one of the group's ListItems. getChildView puts a new IntentHelper in the shared shareHelper
 * field and attaches a ServiceClickListener that reads shareHelper and context3 back from this
 * adapter. Optional divider views are looked up by name at runtime and shown only in layouts that
 * contain them.
 */
package app.shopping.lists;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.model2.StoreInfo;
import app.navigation.IntentHelper;

import java.util.ArrayList;
import java.util.List;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public final class ServiceListAdapter extends ExpandableSectionAdapter {
	
	public List<StoreInfo> groups;
	public LayoutInflater inflater;
	/**
	 * Replaced on every getChildView call; a click uses whichever instance is current at that
	 * moment.
	 */
	public IntentHelper shareHelper;
	/**
	 * Kept for the holders and the click listener; getChildView needs it to be an Activity, and
	 * ServiceClickListener needs a BaseActivity.
	 */
	public Context context3;
	
	public ServiceListAdapter(Context context, List<StoreInfo> listInfoGroups) {
		
		super(context);
		this.context3 = context;
		this.groups = listInfoGroups;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getChildCount(int groupPosition) {
		ArrayList<StoreInfo.ListItem> items = groups.get(groupPosition).items;
		return items.size();
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).items.get(childPosition);
	}
	
	@Override
	public int getGroupCount() {
		return groups.size();
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition, View view) {
		
		StoreInfo storeInfo = groups.get(groupPosition);
		ArrayList<StoreInfo.ListItem> items = storeInfo.items;
		StoreInfo.ListItem item = items.get(childPosition);
		
		// The cast throws if the context is not an Activity.
		shareHelper = new IntentHelper((Activity) context3);
		
		ContactViewHolder holder;
		
		if (view == null || view.getTag() == null) {
			
			view = inflater.inflate(R.layout.contatos_servicos_celula, null);
			holder = new ContactViewHolder(view);
			view.setTag(holder);
			
		} else {
			holder = (ContactViewHolder) view.getTag();
		}
		
		// The closing divider appears only under the very last child of the last group; with
		// groups of sizes 2 and 3, only child 2 of group 1.
		if (holder.lastDivider != null) {
			
			if ((childPosition == items.size() - 1) && groupPosition == groups.size() -1) {
				holder.lastDivider.setVisibility(View.VISIBLE);
			} else {
				holder.lastDivider.setVisibility(View.GONE);
			}
		}
		
		// Visibility, icon, text and listener are reset on every bind so a recycled button
		// reflects the current item.
		holder.button.setVisibility(View.VISIBLE);
		// iconRes goes on the left; 0 for the other sides means no drawable there.
		holder.button.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);
		holder.button.setText(item.text);
		holder.button.setOnClickListener(new ServiceClickListener(this, item));
		
		return view;
	}
	
	@Override
	public View getGroupView(int groupPosition, View view) {
		
		StoreInfo storeInfo = groups.get(groupPosition);
		ServiceViewHolder holder;
		
		if (view == null || view.getTag() == null) {
			
			view = inflater.inflate(R.layout.servicos_shopping_celula, null);
			holder = new ServiceViewHolder(view);
			view.setTag(holder);
			
		} else {
			holder = (ServiceViewHolder) view.getTag();
		}
		
		if (holder.divider != null) {
			
			// Every group except the first shows a top divider.
			if (groupPosition == 0) {
				holder.divider.setVisibility(View.GONE);
			} else {
				holder.divider.setVisibility(View.VISIBLE);
			}
		}
		
		if (holder.lastDivider != null) {
			
			// A group shows the closing divider itself only when it is the last group and has no
			// children; otherwise the last child carries it.
			if (storeInfo.items.size() == 0 && groupPosition == groups.size() - 1) {
				holder.lastDivider.setVisibility(View.VISIBLE);
			} else {
				holder.lastDivider.setVisibility(View.GONE);
			}
		}
		
		if (storeInfo.icon != null && !storeInfo.icon.isEmpty()) {
			
			// The icon string is loaded as given, without a base URL prefix.
			RequestCreator imageRequest = Picasso.get().load(storeInfo.icon);
			imageRequest.fit();
			// center the icon inside its view; not allowed once center crop is set
			imageRequest.centerInside();
			imageRequest.placeholder(android.R.color.transparent);
			// No callback is passed; the transparent placeholder fills the view until the icon
			// arrives.
			imageRequest.into(holder.image, null);
			holder.image.setVisibility(View.VISIBLE);
			
		} else {
			holder.image.setVisibility(View.GONE);
		}
		
		if (storeInfo.name != null && !storeInfo.name.isEmpty()) {
			
			holder.title.setText(storeInfo.name);
			holder.title.setVisibility(View.VISIBLE);
			
		} else {
			holder.title.setVisibility(View.GONE);
		}
		
		if (storeInfo.description != null && !storeInfo.description.isEmpty()) {
			
			// Parsed as HTML in compact mode, which puts single line breaks between block
			// elements.
			holder.description.setText(Html.fromHtml(storeInfo.description, Html.FROM_HTML_MODE_COMPACT));
			
			holder.description.setVisibility(View.VISIBLE);
			
		} else {
			holder.description.setVisibility(View.GONE);
		}
		
		if (storeInfo.location != null && !storeInfo.location.isEmpty()) {
			
			holder.location.setText(storeInfo.location);
			holder.location.setVisibility(View.VISIBLE);
			
		} else {
			holder.location.setVisibility(View.GONE);
		}
		
		return view;
	}
	
	@Override
	public final void onEmptyGroup() {}
	
	public final class ServiceViewHolder {
		
		public View divider;
		public View lastDivider;
		public ImageView image;
		public TextView title;
		public TextView description;
		public TextView location;
		
		public ServiceViewHolder(View view) {
			
			// getIdentifier returns 0 when no id has that name. In that case, or when the view
			// lacks it, divider stays null and binding skips it.
			int dividerResourceId = context3.getResources().getIdentifier("divisor_servico_shopping", "id", context3.getPackageName());
			
			if (dividerResourceId != 0 && view.findViewById(dividerResourceId) != null) {
				this.divider = (View) view.findViewById(dividerResourceId);
			}
			
			int lastDividerResourceId = context3.getResources().getIdentifier("ultimo_divisor_servico_shopping", "id", context3.getPackageName());
			
			if (lastDividerResourceId != 0 && view.findViewById(lastDividerResourceId) != null) {
				this.lastDivider = (View) view.findViewById(lastDividerResourceId);
			}
			
			image = (ImageView) view.findViewById(R.id.imagem_servico_shopping);
			
			title = (TextView) view.findViewById(R.id.titulo_servico_shopping);
			
			description = (TextView) view.findViewById(R.id.descricao_servico_shopping);
			
			// An empty font string keeps the default typeface; otherwise it is an asset path
			// loaded each time a holder is created.
			String fontPath = context3.getResources().getString(R.string.fonte_servico_descricao);
			
			if (!fontPath.isEmpty()) {
				
				Typeface typeface = Typeface.createFromAsset(context3.getAssets(), fontPath);
				description.setTypeface(typeface);
			}
			
			// ORs one more flag into the current paint flags, keeping those already set.
			description.setPaintFlags(description.getPaintFlags() | 0x80);
			
			location = (TextView) view.findViewById(R.id.localizacao_servico_shopping);
		}
	}
	
	public final class ContactViewHolder {
		
		public Button button;
		public View lastDivider;
		
		public ContactViewHolder(View view) {
			
			button = (Button) view.findViewById(R.id.botao_contato_servico);
			
			// Same optional lookup as the group dividers: lastDivider stays null unless the id
			// exists and this cell contains it.
			int lastDividerResourceId = context3.getResources().getIdentifier("ultimo_divisor_contato_servico_shopping", "id", context3.getPackageName());
			
			if (lastDividerResourceId != 0 && view.findViewById(lastDividerResourceId) != null) {
				lastDivider = (View) view.findViewById(lastDividerResourceId);
			}
		}
	}
}
