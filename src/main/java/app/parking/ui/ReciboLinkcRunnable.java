/*
 * A Runnable that, when run, looks up the framework singleton for the activity and calls
 * aoExibirRecibo on its Linkc listener.
 */
package app.parking.ui;

import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.ReciboLinkcActivity;

public final class ReciboLinkcRunnable implements Runnable {
    public final ReciboLinkcActivity activity;

    public ReciboLinkcRunnable(ReciboLinkcActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        MBFrameworkEstacionamento.getInstance(activity).getLinkcListener().aoExibirRecibo();
    }
}
