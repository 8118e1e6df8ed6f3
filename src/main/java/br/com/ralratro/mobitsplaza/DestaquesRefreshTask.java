package br.com.ralratro.mobitsplaza;

import app.api.request.SearchRequest;
import app.navigation.AccountPrefs;

import java.util.TimerTask;

public final class DestaquesRefreshTask extends TimerTask {
    public final DestaquesActivityTimer timer;

    public DestaquesRefreshTask(DestaquesActivityTimer timer) {
        this.timer = timer;
    }

    /**
     * Runs on the timer thread. A new search starts only when the term changed, ignoring case, and
     * the previous search is cancelled first. The highlights refresh runs on the UI thread and
     * only when an adapter exists.
     */
    public void run() {
        if (!timer.activity.novoTermo.equalsIgnoreCase(timer.activity.termoAtual)) {

            timer.activity.termoAtual = timer.activity.novoTermo;

            if (timer.activity.conexaoBusca != null) {
                timer.activity.conexaoBusca.cancelRequest();
            }
            timer.activity.conexaoBusca = new SearchRequest(timer.activity, timer.activity.termoAtual, AccountPrefs.getCookie(timer.activity));

            timer.activity.conexaoBusca.start();

            timer.activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (timer.activity.adapter != null) {
                        DestaquesActivity.atualizarDestaques(timer.activity);
                    }
                }
            });
        }
    }
}
