/*
 * Click handler for the profile-completion screen's terms checkbox: each click enables the
 * register button only while the checkbox is checked, and disables it otherwise.
 */
package app.ui3;

import android.view.View;

import br.com.ralratro.mobitsplaza.CompletarCadastroContaActivity;

public final class CompletarCheckboxListener implements View.OnClickListener
{
	public final CompletarCadastroContaActivity activity;
	
	public CompletarCheckboxListener(CompletarCadastroContaActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v)
	{
		activity.cadastrarButton.setEnabled(activity.termoCheckBox.isChecked());
	}
}
