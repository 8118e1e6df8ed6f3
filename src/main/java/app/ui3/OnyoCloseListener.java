/*
 * Click handler that closes the IntervencaoOnyoActivity screen by finishing it; it sets no result,
 * so the caller gets RESULT_CANCELED unless a result was set elsewhere.
 */
package app.ui3;

import android.view.View;

import br.com.ralratro.mobitsplaza.IntervencaoOnyoActivity;

public final class OnyoCloseListener implements View.OnClickListener
{
	public final IntervencaoOnyoActivity activity;

	public OnyoCloseListener(IntervencaoOnyoActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.finish();
	}
}
