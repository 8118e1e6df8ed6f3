/*
 * When the activity's typed query differs from the last submitted one, a timer tick cancels any
 * running search and starts a new one with the account cookie. It then clears the shown results on
 * the UI thread.
 */
package br.com.ralratro.mobitsplaza;

import app.api.request.SearchRequest;
import app.navigation.AccountPrefs;

import java.util.TimerTask;

public final class DestaquesRefreshTask extends TimerTask {
    public final DestaquesActivityTimer timer;

    public DestaquesRefreshTask(DestaquesActivityTimer timer) {
        this.timer = timer;
    }

    public void run() {
        // The comparison ignores case, so changing "shoe" to "Shoe" starts no search. Copying the
        // query into submittedQuery first keeps later ticks from resubmitting it.
        if (!timer.activity.currentQuery.equalsIgnoreCase(timer.activity.submittedQuery)) {

            timer.activity.submittedQuery = timer.activity.currentQuery;

            if (timer.activity.searchRequest != null) {
                timer.activity.searchRequest.cancelRequest();
            }
            timer.activity.searchRequest = new SearchRequest(timer.activity, timer.activity.submittedQuery, AccountPrefs.getCookie(timer.activity));

            timer.activity.searchRequest.start();

            // The tick runs on the timer thread, so the adapter is cleared through runOnUiThread.
            timer.activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (timer.activity.adapter != null) {
                        DestaquesActivity.clearResults(timer.activity);
                    }
                }
            });
        }
    }
}
