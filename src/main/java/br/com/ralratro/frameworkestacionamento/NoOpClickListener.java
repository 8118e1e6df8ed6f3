/*
 * A dialog click listener that does nothing, so a button using it only closes its dialog.
 */
package br.com.ralratro.frameworkestacionamento;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener
{

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		//método intencionalmente vazio - Operação NoOp
	}
}
