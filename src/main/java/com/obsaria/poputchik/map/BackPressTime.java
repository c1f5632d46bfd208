package com.obsaria.poputchik.map;

public class BackPressTime {
	private static final long LAST_TIME_INITIAL = 0;
	private static final long BACK_TIMEOUT_MSEC = 2000;
	private long mLastTimestamp = LAST_TIME_INITIAL;

	public BackPressTime() {
		;
	}

	public void setCurrentTimestamp() {
		mLastTimestamp = System.currentTimeMillis();
	}

	/**
	 * method which checks, whether current timeout is expired and it's ok to act on back press
	 * @return true if back press is allowed, false otherwise
	 */
	public boolean isTimedOut() {
		// Zero means no press has been recorded yet, so the first press is always allowed; abs
		// keeps a clock set backwards from blocking presses forever.
		return mLastTimestamp == LAST_TIME_INITIAL || Math.abs(System.currentTimeMillis() - mLastTimestamp) >= BACK_TIMEOUT_MSEC;
	}
}
