/*
 * Runnable base whose run() depends on mode. Modes 0 and 1 run execute() under a temporary thread
 * name built from a format string and restore the old name afterwards, even when execute() throws;
 * mode 1 formats through mf.b_2.j, the others through String.format. The k0_2 constructor sets
 * mode 2, which runs executeLocked() while holding lockHolder.b and posts any RuntimeException as
 * message 2 to lockHolder.a.e.
 */
package app.tasks;

import api.state.k0_2;
import api.state.s0;

public abstract class ThreadedTask implements Runnable {

    public abstract void execute();

    public abstract void executeLocked();

    public ThreadedTask(final k0_2 threadData) {
        this.mode = 2;
        this.threadData = threadData;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                final String name = Thread.currentThread().getName();
                Thread.currentThread().setName((String) threadData);
                try {
                    this.execute();
                } finally {
                    Thread.currentThread().setName(name);
                }
                break;
            case 1:
                final String name2 = Thread.currentThread().getName();
                Thread.currentThread().setName((String) threadData);
                try {
                    this.execute();
                } finally {
                    Thread.currentThread().setName(name2);
                }
                break;
            default:
                final k0_2 lockHolder = (k0_2) threadData;
                lockHolder.b.lock();
                try {
                    // Thread.interrupted() also clears the interrupt flag, so an interrupted
                    // thread skips the work and leaves with the flag reset.
                    if (!Thread.interrupted()) {
                        executeLocked();
                    }
                } catch (RuntimeException ex) {
                    final s0 client = lockHolder.a;
                    client.e.sendMessage(client.e.obtainMessage(2, ex));
                } finally {
                    lockHolder.b.unlock();
                }
        }
    }

    public ThreadedTask(final int mode, final String format, final Object[] array) {
        this.mode = mode;

        if (mode != 1) {
            this.threadData = String.format(format, array);
            return;
        }

        this.threadData = mf.b_2.j(format, array);

    }

    public final int mode;
    // the thread name (String) in modes 0 and 1, the k0_2 whose lock guards executeLocked() otherwise
    public final Object threadData;
}
