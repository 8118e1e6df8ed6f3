/*
 * Button handler with an empty body; pressing the button runs no code here.
 */
package app.ui3;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
    public NoOpClickListener() {}

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {}
}
