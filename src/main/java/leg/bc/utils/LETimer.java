/*
 * Forwards the Timer base class's tick and finish callbacks to the TimerListener given at
 * construction, passing the elapsed time on each tick.
 */
package leg.bc.utils;

public class LETimer extends Timer {
	
	TimerListener mTimerListener;
	long timeElapse;

	public LETimer () {

	}
	
	public LETimer(long interval, long duration, TimerListener timerListener) {
		super(interval, duration);
		mTimerListener = timerListener;
	}

	@Override
	protected void onTick() {
		mTimerListener.onTick(getElapsedTime());
	}

	@Override
	protected void onFinish() {
		mTimerListener.onFinish();
	}

}
