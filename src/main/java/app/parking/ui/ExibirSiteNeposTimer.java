/*
 * Five seconds after start(), sets the activity's cancelConfirmation flag. Tick and total interval
 * are both 5000 ms, so onTick has no work to do.
 */
package app.parking.ui;

import android.os.CountDownTimer;

import br.com.ralratro.frameworkestacionamento.ExibirSiteNeposActivity;

public final class ExibirSiteNeposTimer extends CountDownTimer {
    public final ExibirSiteNeposActivity activity;

    public ExibirSiteNeposTimer(ExibirSiteNeposActivity activity) {
        super(5000L, 5000L);
        this.activity = activity;
    }

    @Override
    public final void onTick(long millisUntilFinished) {

        /* Do nothing */
    }

    @Override
    public final void onFinish() {
        activity.cancelConfirmation = true;

    }
}
