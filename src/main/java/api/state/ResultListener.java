package api.state;

import outcome.Outcome;

/**
 * Receives each delivered Outcome through onResult.
 */
public interface ResultListener<R> {
    void onResult(Outcome result);
}
