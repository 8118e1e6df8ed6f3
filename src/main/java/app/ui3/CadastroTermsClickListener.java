/*
 * Click handler on the sign-up screen that logs an exibir_termos analytics event with a category
 * and then opens the terms-of-use screen with the VERTERMO extra set to true.
 */
package app.ui3;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import br.com.ralratro.mobitsplaza.CadastroContaActivity;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.TermoDeUsoRalratroPlazaActivity;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

public final class CadastroTermsClickListener implements View.OnClickListener
{
	public final CadastroContaActivity activity;
	
	public CadastroTermsClickListener(CadastroContaActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v)
	{
		Bundle bundle = new Bundle();
		// The category text comes from a string resource and passes through the activity's
		// truncateText before it is logged.
		bundle.putString("categoria", activity.truncateText(activity.getString(R.string.ga_conta_shopping)));
		activity.analytics.logEvent("exibir_termos", bundle);
		// The target is the runtime class of the instance environment returns, not
		// TermoDeUsoRalratroPlazaActivity itself.
		Intent termsIntent = new Intent(activity.getApplicationContext(),
			RalratroPlazaApplication.screenFactory.createActivity(TermoDeUsoRalratroPlazaActivity.class).getClass());
		
		termsIntent.putExtra("VERTERMO", true);
		// startActivity is used rather than startActivityForResult, so the sign-up screen gets no
		// result back from the terms screen.
		activity.startActivity(termsIntent);
	}
}
