/*
 * Click handler for the sign-up screen's terms checkbox: each click enables the register button
 * exactly when the checkbox is checked, and disables it otherwise.
 */
package app.ui3;

import android.view.View;

import br.com.ralratro.mobitsplaza.CadastroContaActivity;

public final class CadastroCheckboxListener implements View.OnClickListener
{
	public final CadastroContaActivity activity;
	
	public CadastroCheckboxListener(CadastroContaActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View view)
	{
		activity.botaoCadastrar.setEnabled(activity.termoCheck.isChecked());
	}
}
