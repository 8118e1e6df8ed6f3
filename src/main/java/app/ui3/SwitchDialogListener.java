/*
 * Shared dialog click handler whose behaviour is picked by the actionId given at construction,
 * with target cast to the type that action expects. Actions close screens, request runtime
 * permissions on the splash screen depending on the Android version, pass expired-session clicks
 * on, or open the store rating page. A target of the wrong type for its actionId throws
 * ClassCastException at click time, so the two constructor arguments must be chosen together.
 */
package app.ui3;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import app.navigation.AppVersionChecker;

import br.com.ralratro.mobitsplaza.EspetaculoActivity;
import br.com.ralratro.mobitsplaza.FrameworkEstacionamentoFragmentActivity;
import br.com.ralratro.mobitsplaza.SplashActivity;
import br.com.ralratro.mobitsplaza.antecipado.IntegradorCadastroAntecipadoIris;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import androidx.core.content.ContextCompat;

/**
 **  <h3>Cliques de diálogos</h3>
 **  <p>Escolhe a ação do clique pelo código recebido, aplicada
 **  ao objeto alvo.</p>------------------------------ */
public final class SwitchDialogListener
implements DialogInterface.OnClickListener
{
  public final int actionId;
  public final Object target;

  public SwitchDialogListener(int actionId, Object target)
  {
    this.actionId = actionId;
    this.target   = target;
  }

  @Override public final void onClick(
    DialogInterface dialog,
    int which)
  {
    // The which argument matters only in case 3, where it is passed on unchanged.
    switch(actionId)
    {
    case 0:
      {
        EspetaculoActivity activity = (EspetaculoActivity)target;
        /* Fecha o diálogo e a janela. */
        dialog.cancel();
        activity.finish();
        break;
      }

    case 1:
      {
        FrameworkEstacionamentoFragmentActivity activity = (FrameworkEstacionamentoFragmentActivity)target;
        // Only the activity is finished here. The dialog is neither cancelled nor dismissed by
        // this branch.
        activity.finish();
        break;
      }

    case 2:
      {
        SplashActivity activity = (SplashActivity)target;
        // On API 33 and above, notification permission is requested first under code 3. Only when
        // it is already granted does this branch ask for fine and coarse location under code 1.
        // These codes come back to the splash activity's permission result callback.
        if(Build.VERSION.SDK_INT >= 33)
        {
          if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED)
          {
              activity.requestPermissions(
                  new String[]{
                      Manifest.permission.ACCESS_FINE_LOCATION,
                      Manifest.permission.ACCESS_COARSE_LOCATION
                  },
                  1);
          }
          else
          {
              activity.requestPermissions(
                  new String[]{
                      Manifest.permission.POST_NOTIFICATIONS
                  },
                  3);
          }
        }
        else
        if(Build.VERSION.SDK_INT >= 31)
        {
          // API 31 and 32 request fine and coarse location together under code 1.
          activity.requestPermissions(
              new String[]{
                  Manifest.permission.ACCESS_FINE_LOCATION,
                  Manifest.permission.ACCESS_COARSE_LOCATION
          },
              1);
        }
        else
        if (Build.VERSION.SDK_INT == 29) {
          // Only API 29 exactly requests background location along with fine, under code 2. API 30
          // and every level below 29 fall through to the last branch.
          activity.requestPermissions(
                  new String[]{
                          Manifest.permission.ACCESS_FINE_LOCATION,
                          Manifest.permission.ACCESS_BACKGROUND_LOCATION
                  },
                  2);
        }
        else {
          // Fine location alone, under code 1, for every version below 31 other than 29.
          activity.requestPermissions(
              new String[]{
              Manifest.permission.ACCESS_FINE_LOCATION
          },
              1);
        }
        break;
      }
    case 3:
        {
            IntegradorCadastroAntecipadoIris activity = (IntegradorCadastroAntecipadoIris)target;

            // The static handler receives the activity, the dialog and which unchanged, so what
            // happens is decided there.
            IntegradorCadastroAntecipadoIris.onSessaoExpiradaClick(activity, dialog, which);

            break;
        }
    case 4:
        {
            BaseActivity activity = (BaseActivity)target;
            activity.tratarSessaoExpirada(activity);
            break;
        }
    case 5:
        {
            Activity activity = (Activity)target;

            // The app's own package name is appended to a fixed URL string resource to build the
            // rating link.
            String link    = activity.getString(R.string.url_fixa_avaliacao_google_play) + activity.getPackageName();
            Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            // When resolveActivity returns null, no app can view the link, and the click does
            // nothing at all, without throwing.
            if(rateIntent.resolveActivity(activity.getPackageManager()) != null)
               activity.startActivity(rateIntent);

            break;
        }

    // Any unlisted actionId only dismisses the dialog (the camera scanner's CsCameraScannerFragment uses 6).
    default:
      {
        /* Apenas fecha a janela de diálogo. */
        dialog.dismiss();
      }
    }
  }
}
