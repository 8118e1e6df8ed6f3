/*
 * Delays searches for DestaquesActivity until typing stops. Each text change cancels the pending
 * Timer and stores the text as currentQuery. Under 3 characters, it clears the results and shows
 * the hint. Otherwise it schedules DestaquesRefreshTask to run after 500 ms.
 */
package br.com.ralratro.mobitsplaza;

import android.view.View;

import androidx.appcompat.widget.SearchView;

import java.util.Timer;

public final class DestaquesActivityTimer implements SearchView.OnQueryTextListener {
    public Timer timer;
    public final DestaquesActivity activity;

    public DestaquesActivityTimer(DestaquesActivity activity) {
        this.activity = activity;
        timer = new Timer();
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        // Returning true consumes the submit action; searches are sent from the activity's Enter
        // key listener instead.
        return true;
    }

    @Override
    public final boolean onQueryTextChange(String query) {
        timer.cancel();
        activity.currentQuery = query.toString();

        if (activity.currentQuery.length() < 3) {
            activity.submittedQuery = "";
            activity.results.clear();
            activity.resultsList.setAdapter(null);
            activity.avisoPesquisa.setVisibility(View.VISIBLE);
        }
        else {
            // Search runs only after 500 ms without further typing
            timer = new Timer();
            timer.schedule(new DestaquesRefreshTask(this), 500);
        }
        return false;
    }
}
