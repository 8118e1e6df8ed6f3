package app.beacon4;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class BeaconPrefs
{

	/**
	 * Shared beacon id list, assigned by BeaconListListener; null until the first successful
	 * download.
	 */
	public static Set<String> beaconIds;

	public static boolean isBeaconFeatureAvailable( Context context )
	{
		try
		{
			// Any failure returns false, including a manifest with no meta-data bundle. A missing
			// key also reads as false.
			return context.getPackageManager().getApplicationInfo( context.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA ).metaData.getBoolean( "BEACON_FULLLAB_DISPONIVEL" );
		}
		catch( Exception e )
		{
			Log.e( "GerenciadorFullLab", "Erro ao obter o meta data de beacon fulllab diponível." );
		}
		return false;
	}

	/**
	 * Retorna se o usuário aceitou ou não tratamento de seus dados pela FullLab.
	 *
	 * @param context Contexto da aplicação.
	 * @return TRUE se o usuário já aceitou os termos da FullLab.
	 */
	public static boolean hasAcceptedFullLabData( Context context )
	{
		SharedPreferences cliente_pref = context.getSharedPreferences( "cliente", Context.MODE_PRIVATE );

		JSONObject cliente = new JSONObject();

		try
		{
			cliente = new JSONObject( cliente_pref.getString( "cliente_objeto", "" ) );
		}
		catch( JSONException e )
		{

		}

		// If the stored client object can't be parsed or has no "id", the id stays 0 and the
		// preferences file named "0" is read.
		int idcliente = 0;
		try
		{
			idcliente = cliente.getInt( "id" );
		}
		catch( JSONException e )
		{

		}

		// Acceptance is kept per client, in a preferences file named after the client id, and
		// defaults to false.
		return context.getSharedPreferences( String.valueOf( idcliente ), Context.MODE_PRIVATE ).getBoolean( "aceitouAutorizacaoDadosFullLab", false );
	}

	/**
	 * Retorna se o usuário aceitou ou não receber notificação de ofertas do Shopping.
	 *
	 * @param context Contexto da aplicação.
	 * @return TRUE se o usuário aceitou.
	 */
	public static boolean hasAcceptedOffers( Context context )
	{
		SharedPreferences sharedPref = context.getSharedPreferences( context.getString( R.string.shared_pref_prefix ), Context.MODE_PRIVATE );
		// Reads the same file that setPreference writes; false until the key is stored.
		return sharedPref.getBoolean( "aceitarOfertasGerais", false );
	}

	/**
	 * Modifica as preferências do usuário.
	 *
	 * @param context  Contexto da aplicação.
	 * @param chave    Chave da preferência a ser gravada.
	 * @param valor    Valor TRUE ou FALSE da chave.
	 */
	public static void setPreference( Context context, String chave, boolean valor )
	{
		/** Mantém referência para as SharedPreferences. */
		SharedPreferences sharedPref = context.getSharedPreferences( context.getString( R.string.shared_pref_prefix ), Context.MODE_PRIVATE );

		/** Editor das SharedPreferences. */
		SharedPreferences.Editor sharedEditor = sharedPref.edit();

		sharedEditor.putBoolean( chave, valor );
		// apply() writes to disk in the background, but later reads in this process already see
		// the new value.
		sharedEditor.apply();
	}

}
