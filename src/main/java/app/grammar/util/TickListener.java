/*
 * Receives TickCounter's elapsed milliseconds, counted before the current tick.
 */
package app.grammar.util;

public interface TickListener {
    public void onTick(long elapsed);
}
