/*
 * Runnable that, when run, selects the NotaActivity tab whose index is the activity's position
 * field at that moment.
 */
package app.ui3;

import br.com.ralratro.mobitsplaza.NotaActivity;

public final class NotaActivityRunnable implements Runnable
{
	public final NotaActivity activity;
	
	public NotaActivityRunnable(NotaActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void run()
	{
		activity.tabLayout.getTabAt(activity.position).select();
	}
}
