/*
 * Told once per finished task, with either success or error.
 */
package app.network2;

public interface ApiTaskListener {

    void onTaskSuccess(ApiTask task);

    void onTaskError(ApiTask task);
}
