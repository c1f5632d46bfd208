package com.obsaria.poputchik.ui.common;

import android.os.Handler;

/**
 * Reposts itself on its own Handler, waiting period after cycleTask returns true and
 * errorRetryPeriod after false, both in milliseconds.
 */
public abstract class CycleRunnable extends Handler implements Runnable {
	private boolean stopped = false;
	private int period;
	private int errorRetryPeriod;
	public CycleRunnable(int period, int errorRetryPeriod) {
		this.period = period;
		this.errorRetryPeriod = errorRetryPeriod;
	}

	/**
	 * Also removes the callback that is already posted, so a later start runs one cycle only.
	 */
	public void stop() {
		stopped = true;
		removeCallbacks(this);
	}

	public void start() {
		stopped = false;
		post(this);
	}

	@Override
	public void run() {
		if (!stopped) {
			boolean result = cycleTask();
			postDelayed(this, result ? period : errorRetryPeriod);
		}
	}

	public abstract boolean cycleTask();
}
