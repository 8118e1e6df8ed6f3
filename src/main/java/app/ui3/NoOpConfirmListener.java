/*
 * Dialog confirm-button handler that does nothing; pressing it just closes the dialog.
 */
package app.ui3;

import android.content.DialogInterface;

public final class NoOpConfirmListener implements DialogInterface.OnClickListener
{
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// intentionally empty
	}
}
