/*
 * Dialog click handler that launches the system prompt for turning Bluetooth on, started from the
 * held DestaquesActivity through its self field.
 */
package app.ui3;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;

import br.com.ralratro.mobitsplaza.DestaquesActivity;

/** Asks the user to enable bluetooth.
  */
public final class BluetoothEnableClickListener
implements DialogInterface.OnClickListener
{
  public final DestaquesActivity activity;

  public BluetoothEnableClickListener(DestaquesActivity activity)
  {
    this.activity = activity;
  }

  @Override public final void onClick(
    DialogInterface dialog,
    int which)
  {
    // Request that bluetooth be enabled
    Intent bt = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
    // Started for a result with request code 3002, so the user's answer comes back through
    // onActivityResult under that same code, which any handler for it must match.
    activity.self.startActivityForResult(bt, 3002);
  }
}
