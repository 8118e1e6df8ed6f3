/*
 * Dialog click handler that opens the system application settings screen from the held
 * DestaquesActivity. The which argument is ignored, so any button it is set on behaves the same.
 */
package app.ui3;

import android.content.DialogInterface;
import android.content.Intent;

import br.com.ralratro.mobitsplaza.DestaquesActivity;

public final class AppSettingsClickListener
implements DialogInterface.OnClickListener
{
  public final DestaquesActivity activity;

  public AppSettingsClickListener(DestaquesActivity activity)
  {
    this.activity = activity;
  }

  @Override public final void onClick(
    DialogInterface dialog,
    int which)
  {
    // Open app settings panel
    Intent intentSettings = new Intent(android.provider.Settings.ACTION_APPLICATION_SETTINGS);
    activity.startActivity(intentSettings);
  }
}
