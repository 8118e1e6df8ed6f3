/*
 * Keeps a button's enabled state equal to a checkbox's checked state, updated each time the
 * checkbox is clicked.
 */
package app.ui3;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

public final
class TermoCheckListener implements View.OnClickListener {

    public final Button button;
    public final CheckBox checkBox;

    public TermoCheckListener(Button button, CheckBox checkBox) {
        this.button = button;
        this.checkBox = checkBox;
    }

    @Override
    public final void onClick(View v) {
        button.setEnabled(checkBox.isChecked());
    }
}
