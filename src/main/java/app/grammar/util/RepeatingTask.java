/*
 * Subclasses supply onTick and onFinish; schedule runs onTick on one background thread, first at
 * once and then after each period of delay, and counts elapsed as ticks times period rather than
 * clock time.
 */
package app.grammar.util;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs a repeating task on a ScheduledExecutorService until the
 * given duration has elapsed (a duration of 0 or less means no end).
 */
public abstract class RepeatingTask {

    public volatile boolean running = false;
    public long period = 0L;
    public long duration = 0L;
    public long elapsed = 0L;
    public ScheduledExecutorService executor;
    public Future<?> future = null;

    public RepeatingTask(long period, long duration) {
        executor = Executors.newSingleThreadScheduledExecutor();
        this.period = period;
        this.duration = duration;
        this.elapsed = 0L;
    }

    public abstract void onTick();

    public abstract void onFinish();

    public void start() {
        schedule();
    }

    /**
     * Repeat calls while running are ignored; elapsed is not reset, so a stop followed by start
     * continues the count. period must be positive or the executor rejects it.
     */
    public void schedule() {
        if (running) return;
        running = true;
        future = executor.scheduleWithFixedDelay(
            new Runnable() {
                @Override
                public void run() {
                    onTick();
                    // Example: period 1000 and duration 3000 give ticks that see elapsed 0, 1000
                    // and 2000; after the third, elapsed reaches 3000 and onFinish runs.
                    elapsed += period;

                    if ((duration > 0L) && (elapsed >= duration)) {
                        onFinish();
                        future.cancel(false);
                        running = false;
                    }
                }
            },
            0L,
            period,
            TimeUnit.MILLISECONDS);
    }

    public void stop() {
        if (!running) {
            return;
        }
        // cancel(false) lets a tick already in progress finish.
        future.cancel(false);
        running = false;
    }

    /**
     * @return last elapsed time
     */
    public long getElapsedTime() {
        return elapsed;
    }

}
