/*
 * Turns a successful campaign response into system notifications. A CampaignRequest result is read
 * as JSON, and when its "success" flag is true, each entry of the "campaign" array gets a
 * CampaignImageCallback that Picasso fills with the campaign's "image". Whether the image loads or
 * fails, the callback leaves pendingCallbacks and calls prepareNotification. That method reads
 * title, description, id and url and hands them to showNotification, which posts a notification
 * that opens the url in a browser.
 */
package app.beacon4;

import app.api.request.ApiTask;
import app.api.request.CampaignRequest;
import app.api.request.RequestListener;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;

public final class CampaignNotifier implements RequestListener
{
	public Context context;

	// Picasso keeps only weak references to targets, and nothing keeps this notifier once the
	// request ends, so callbacks are held in a static set until they finish.
	private static final Set<CampaignImageCallback> pendingCallbacks = new HashSet<>();

	public CampaignNotifier( Context contexto )
	{
		this.context = contexto;
	}


	@Override
	public void conexaoRetornouComSucesso( final ApiTask apiTask )
	{
		// Results of any other ApiTask type are ignored.
		if( ( apiTask instanceof CampaignRequest ) )
		{
			// An exception, such as a campaign without "image", ends the loop, so later campaigns
			// get no notification while loads already started still finish.
			try
			{
				final JSONObject oJson = (JSONObject) apiTask.getResult();

				boolean success = oJson.optBoolean( "success" );
				if( !success )
					return;

				JSONArray campaigns = oJson.optJSONArray( "campaign" );

				if( campaigns == null )
					return;

				for( int i = 0; i < campaigns.length(); i++ )
				{
					JSONObject campaign = campaigns.getJSONObject( i );

					CampaignImageCallback imagemLoadCallback = new CampaignImageCallback( campaign );
					// The callback is added before the load starts because Picasso can call it
					// back at once when the image is already in its memory cache.
					pendingCallbacks.add( imagemLoadCallback );

					Picasso.get().load( campaign.getString( "image" ) ).into( imagemLoadCallback );
				}
			}
			catch( Exception ignored )
			{

			}
		}
	}

	/**
	 * The notification id is the campaign id, so posting the same campaign again replaces its
	 * earlier notification instead of adding another.
	 */
	public void showNotification( String titulo, String mensagem, Bitmap imagem, int codigoNotificacao, String url )
	{
		Intent abrirNavegador = new Intent( Intent.ACTION_VIEW )
				.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP ).setData( Uri.parse( url ) );

		PendingIntent openBrowser = PendingIntent.getActivities( context, 0, new Intent[] { abrirNavegador }, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );

		NotificationManager notificationManager = ( (android.app.NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE ) );

		// Creating a channel whose id already exists leaves the existing channel in place, so
		// calling this on every notification has no further effect.
		NotificationChannel notificationChannel = new NotificationChannel( context.getString( R.string.id_channel_geral ), context.getString( R.string.label_channel_geral ), NotificationManager.IMPORTANCE_DEFAULT );
		notificationManager.createNotificationChannel( notificationChannel );

		Notification notificacao = new Notification.Builder( context, context.getString( R.string.id_channel_geral ) )
				.setSmallIcon( R.drawable.ico_notificacao_beacon )
				.setLargeIcon( imagem )
				.setContentTitle( titulo )
				.setContentText( mensagem )
				.setAutoCancel( true )
				.setContentIntent( openBrowser )
				.getNotification();

		notificacao.defaults |= Notification.DEFAULT_SOUND;
		notificationManager.notify( codigoNotificacao, notificacao );
	}

	@Override
	public void conexaoRetornouComErro( final ApiTask apiTask )
	{
		Log.e( "GerenciaBeaconsFullLab", "ConexaoCampanhaFullLab retornou com erro.", apiTask.error );
	}

	/**
	 * Both finishing callbacks drop this object from pendingCallbacks before notifying. A failed
	 * load still posts the notification, just without a large icon.
	 */
	public final class CampaignImageCallback implements Target
	{
		public JSONObject campaignJson;

		public CampaignImageCallback( JSONObject jsonObject )
		{
			this.campaignJson = jsonObject;
		}

		@Override
		public void onBitmapFailed( Exception e, android.graphics.drawable.Drawable errorDrawable )
		{
			pendingCallbacks.remove( this );
			prepareNotification( campaignJson, null );
		}

		@Override
		public void onBitmapLoaded( Bitmap bitmap, Picasso.LoadedFrom from )
		{
			pendingCallbacks.remove( this );
			prepareNotification( campaignJson, bitmap );
		}

		@Override
		public void onPrepareLoad( android.graphics.drawable.Drawable placeHolderDrawable )
		{
		}
	}

	/**
	 * The id is read as text and parsed, so "42" gives notification id 42. A non-numeric id raises
	 * NumberFormatException, which the second catch logs, and no notification is posted.
	 */
	public void prepareNotification( final JSONObject oMensagem, Bitmap imagem )
	{
		try
		{
			this.showNotification( oMensagem.getString( "title" ), oMensagem.getString( "description" ), imagem, Integer.valueOf( oMensagem.getString( "id" ) ), oMensagem.getString( "url" ) );
		}
		catch( JSONException e )
		{
			Log.e( "GerenciaBeaconsFullLab", "Erro ao ler objeto JSON em prepararMensagemParaNotificacao.", e );
		}
		catch( Exception e )
		{
			Log.e( "GerenciaBeaconsFullLab", "Erro inesperado em prepararMensagemParaNotificacao.", e );
		}
	}

}
