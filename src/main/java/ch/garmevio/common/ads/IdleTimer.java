package ch.garmevio.common.ads;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Tells its listener once, on the timer's thread, when no restart came within the timeout.
 */
public class IdleTimer {

	public interface IdleListener {
		void onInactivityDetected();
	}

	private final long mTimeout;
	private final IdleListener mListener;
	private Timer mTimer;
	private TimerTask mTask;

	public IdleTimer(long timeout, IdleListener listener) {
		mTimeout = timeout;
		mListener = listener;
	}

	/**
	 * Starts counting the timeout anew; a count still running is dropped.
	 */
	public void restartIdleTimer() {
		if (mTask != null) mTask.cancel();
		if (mTimer == null) mTimer = new Timer();
		mTask = new TimerTask() {
			@Override
			public void run() {
				mListener.onInactivityDetected();
			}
		};
		mTimer.schedule(mTask, mTimeout);
	}

	/**
	 * Stops counting and ends the timer's thread until the next restart.
	 */
	public void stopIdleTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		mTask = null;
	}
}
