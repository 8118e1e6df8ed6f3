/*
 * Click handler for one service contact button. For item types 1 to 4 it logs an analytics event
 * whose bundle holds the services category and a label, then acts on the item. Type 1 dials the
 * item's text, 2 opens WhatsApp with it, 3 starts an email to it, and 4 opens the item's link. Any
 * other type neither logs nor acts.
 */
package app.shopping.lists;

import android.os.Bundle;
import android.view.View;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.model2.StoreInfo;
import app.ui3.BaseActivity;

public final class ServiceClickListener implements View.OnClickListener {
	
	public final ServiceListAdapter listAdapter;
	public final StoreInfo.ListItem item;
	
	public ServiceClickListener (ServiceListAdapter adapter, StoreInfo.ListItem item) {
		
		this.listAdapter = adapter;
		this.item = item;
	}
	
	@Override
	public void onClick(View view) {
		
		// The cast requires the adapter's context to be a BaseActivity, which supplies
		// truncateText and analytics; any other context throws ClassCastException.
		BaseActivity activity = ((BaseActivity) listAdapter.context3);
		
		Bundle bundle = new Bundle();
		bundle.putString ("categoria", activity.truncateText(listAdapter.context3.getString(R.string.ga_servicos_do_shopping)));
		
		switch (item.type) {
			
			case 1:
				bundle.putString("aplicativo", activity.truncateText(listAdapter.context3.getString(R.string.ga_telefone)));
				activity.analytics.logEvent("abrir_aplicativo", bundle);
				listAdapter.shareHelper.dialPhone(item.text);
				break;
			
			case 3:
				bundle.putString("aplicativo", activity.truncateText(listAdapter.context3.getString(R.string.ga_email)));
				activity.analytics.logEvent("abrir_aplicativo", bundle);
				// The two empty strings are passed as the remaining email arguments.
				listAdapter.shareHelper.sendEmail(item.text, "", "");
				break;
			
			case 4:
				// Type 4 stores its label under mini_browser instead of aplicativo and logs
				// abrir_navegador.
				bundle.putString("mini_browser", activity.truncateText(listAdapter.context3.getString(R.string.ga_sucesso_nao)));
				activity.analytics.logEvent("abrir_navegador", bundle);
				listAdapter.shareHelper.openUrl(item.link);
				break;
			
			case 2:
				bundle.putString("aplicativo", activity.truncateText(listAdapter.context3.getString(R.string.ga_whatsapp)));
				activity.analytics.logEvent("abrir_aplicativo", bundle);
				listAdapter.shareHelper.openWhatsApp(item.text);
				break;
			
			default:
				break;
		}
	}
}
