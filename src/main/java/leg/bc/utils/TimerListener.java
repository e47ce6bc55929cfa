/*
 * Callbacks a timer calls: onTick with a time value, and onFinish when it ends.
 */
package leg.bc.utils;

public interface TimerListener {
	public void onTick(long time);
	public void onFinish();
}
