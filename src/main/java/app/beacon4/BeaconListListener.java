/*
 * Persists the beacon id list downloaded by an ApiTask. On success the result is cast to a set of
 * strings, kept in the static BeaconPrefs.beaconIds, and saved under "listaBeacons" in the app's
 * shared preferences. On failure it only logs.
 */
package app.beacon4;

import app.api.request.ApiTask;
import app.api.request.RequestListener;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.Set;

public final class BeaconListListener implements RequestListener
{
	public final Context context;

	public BeaconListListener( Context context )
	{
		this.context = context;
	}

	@SuppressWarnings( "unchecked" )
	@Override
	public final void conexaoRetornouComSucesso( final ApiTask apiTask )
	{
		BeaconPrefs.beaconIds = (Set<String>) apiTask.getResult();

		SharedPreferences sharedPref = this.context.getSharedPreferences( this.context.getString( R.string.shared_pref_prefix ), Context.MODE_PRIVATE );

		SharedPreferences.Editor sharedEditor = sharedPref.edit();
		sharedEditor.putStringSet( "listaBeacons", BeaconPrefs.beaconIds );
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// nothing is returned or thrown here.
		sharedEditor.apply();
	}

	@Override
	public final void conexaoRetornouComErro( final ApiTask apiTask )
	{
		Log.e( "GerenciadorFullLab", "Não foi possível baixar a lista de beacons da FullLab." );
	}
}
