/*
 * Creates a worker from its class name by reflection. When the class can't be loaded or built, the
 * failure is logged and null is returned. An instance that has already been used is refused with
 * an exception.
 */
package app.work;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import java.lang.reflect.Constructor;

public abstract class WorkerFactory {
    public static final String TAG = Logger.createTag("WorkerFactory");

    public final ListenableWorker instantiateWorker(Context context, String workerClassName, WorkerParameters workerParameters) {
        Class clazz;
        ListenableWorker worker = null;
        String string = "";
        try {
            // asSubclass throws when the class isn't a ListenableWorker, and the catch logs that
            // as an invalid class as well.
            clazz = Class.forName(workerClassName).asSubclass(ListenableWorker.class);
        }
        catch (Throwable th) {
            Logger.getInstance().error(TAG, "Invalid class: " + workerClassName, th);
            clazz = null;
        }
        if (clazz != null) {
            try {
                // Only a constructor declared on the class itself that takes (Context,
                // WorkerParameters) is used. A missing or failing constructor is logged, and null
                // is returned.
                Constructor constructor = clazz.getDeclaredConstructor(Context.class, WorkerParameters.class);
                worker = (ListenableWorker) constructor.newInstance(context, workerParameters);
            }
            catch (Throwable tr) {
                Logger.getInstance().error(TAG, "Could not instantiate " + workerClassName, tr);
            }
        }
        // Checked on every non-null worker before it is returned.
        if (worker != null && worker.isUsed()) {
            string = String.format("WorkerFactory (%s) returned an instance of a ListenableWorker (%s) which has already been invoked. createWorker() must always return a new instance of a ListenableWorker.", getClass().getName(), workerClassName);
            throw new IllegalStateException(string);
        }
        return worker;
    }

}
