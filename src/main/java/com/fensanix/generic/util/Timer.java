package com.fensanix.generic.util;

import java.util.TimerTask;

/**
 * Runs a target periodically on a daemon background thread until stopped.
 */
public class Timer
{
	private java.util.Timer timer;

	/**
	 * Starts calling target.run() after delay milliseconds and then every period milliseconds;
	 * a running schedule of this timer is stopped first.
	 */
	public synchronized void start(final Runnable target, int delay, int period)
	{
		// Stopping first leaves at most one schedule per Timer.
		stop();
		// A daemon thread does not keep the JVM alive.
		timer = new java.util.Timer("fensanix-timer", true);
		timer.schedule(new TimerTask() {
			public void run()
			{
				target.run();
			}
		}, Math.max(0, delay), Math.max(1, period));
	}

	/**
	 * Stops the calls; a call in progress completes.
	 */
	public synchronized void stop()
	{
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
