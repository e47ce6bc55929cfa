/*
 * Reports the elapsed count to a TickListener on each tick, from the background executor thread;
 * finishing does nothing.
 */
package app.grammar.util;

public class TickCounter extends RepeatingTask {

    public TickListener listener;

    public TickCounter(long period, long duration, TickListener callback) {
        super(period, duration);
        this.listener = callback;
    }

    @Override
    public void onTick() {
        listener.onTick(getElapsedTime());
    }

    @Override
    public void onFinish() {
    }

}
