/*
 * Runs state-manager work on a looper thread. Message 1 carries a StateTask that runs under the
 * manager's lock. Message 2 rethrows its RuntimeException on this thread. Any other id is logged
 * and ignored.
 */
package api.state;

import android.os.Looper;
import android.os.Message;
import android.util.Log;

import handlers.LooperHandler;

public final class StateHandler extends LooperHandler {
    public final GacStateManager stateManager; 

    public StateHandler(GacStateManager s, Looper l){
        super(l);
        stateManager = s;
    }

    @Override
    public final void handleMessage(Message msg){
        switch (msg.what) {
        case 1: 
            var obj = (StateTask)msg.obj;
            var s = stateManager;

            // Throws NullPointerException early if the message carries no task.
            obj.getClass();
            // The lock covers both the state comparison and the task, so the state cannot change
            // between them.
            s.lock.lock();
            try {
                // Only run the task if the manager is still in the state it was queued for
                if (s.currentState == obj.expectedState) obj.execute();
            } finally {
                s.lock.unlock();
            }
            return;
            
        
        case 2: 
            throw (RuntimeException)msg.obj;
        
        default: 
            int r = msg.what;
            Log.w("GACStateManager", new StringBuilder(31).append("Unknown message id: ").append(r).toString());
            return;
        }
    }
}
