/*
 * A Runnable that, when run, passes the activity to sucessoAoExibirComprovante on the Nepos
 * listener of the framework singleton.
 */
package app.parking.ui;

import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.ReciboNeposActivity;

public final class ReciboNeposRunnable implements Runnable {
    public final ReciboNeposActivity activity;

    public ReciboNeposRunnable(ReciboNeposActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        MBFrameworkEstacionamento.getInstance(activity).getNeposListener().sucessoAoExibirComprovante(activity);
    }
}
