/*
 * Runs one Runnable now or after a delay through a Handler bound to the looper of the thread that
 * built it. update cancels any pending run before scheduling a new one, so repeated update calls
 * run the task once, after the last delay.
 */
package net.mivanor.utilities;

import android.os.Handler;

public class Sync {
    private Handler handler = new Handler();
    private Runnable task;

    public Sync(Runnable task) {
        this.task = task;
        handler.removeCallbacks(task);
    }
    
    public Sync now() {
        task.run();
        return this;
    }
    
    /**
     * Each call adds another pending run; only stop or update cancels them.
     */
    public Sync next(long delayMillis) {
        handler.postDelayed(task, delayMillis);
        return this;
    }
    
    public Sync stop() {
        handler.removeCallbacks(task);
        return this;
    }

    /**
     * E.g. update(300) at 0 ms and again at 200 ms runs the task once, at 500 ms.
     */
    public Sync update(long delayMillis) {
        stop();
        return next(delayMillis);
    }
}
