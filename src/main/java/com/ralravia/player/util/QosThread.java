/*
 * Each loop sleeps one interval, works out CPU use from the change in process CPU time over the
 * change in wall-clock time, reads total PSS, and posts both in a QosObject to the handler. The
 * caller starts the thread. stopThread clears the flag and interrupts the sleep, so the loop ends
 * without waiting out the interval.
 */
package com.ralravia.player.util;

import android.content.Context;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;

import com.ralravia.player.activity.ResourceDetailPlayerActivity;

import java.util.Locale;

/**
 * 约每秒采样一次本进程的 CPU 占用和内存，以 UPDATE_QOSMESS 消息发给 handler，直到 stopThread()。
 */
public class QosThread extends Thread {
	private static final long INTERVAL = 1000;
	private Context mContext;
	private Handler mHandler;
	private volatile boolean mRunning = true;

	public QosThread(Context context, Handler handler) {
		super("QosThread");
		mContext = context;
		mHandler = handler;
		// As a daemon, this thread does not keep the process alive.
		setDaemon(true);
	}

	@Override
	public void run() {
		long lastCpu = Process.getElapsedCpuTime();
		long lastWall = SystemClock.elapsedRealtime();
		// Dividing by the core count makes full use of every core read as 100%; the floor of 1
		// keeps the divisor above zero.
		int cores = Math.max(1, Runtime.getRuntime().availableProcessors());
		while (mRunning) {
			// The first sample comes after one interval, never at once.
			try {
				Thread.sleep(INTERVAL);
			} catch (InterruptedException e) {
				// An interrupt from stopThread ends the loop here.
				break;
			}
			if (!mRunning) {
				break;
			}
			long cpu = Process.getElapsedCpuTime();
			long wall = SystemClock.elapsedRealtime();
			float usage = 0;
			// If the clock has not moved, usage stays 0 instead of dividing by zero.
			if (wall > lastWall) {
				// Example: 500 ms of CPU time over 1000 ms of wall time on 4 cores gives 500 × 100
				// / 1000 / 4 = 12.5%.
				usage = (cpu - lastCpu) * 100f / (wall - lastWall) / cores;
			}
			lastCpu = cpu;
			lastWall = wall;

			QosObject qos = new QosObject();
			qos.cpuUsage = String.format(Locale.US, "%.1f%%", usage);
			Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
			Debug.getMemoryInfo(memoryInfo);
			qos.pss = memoryInfo.getTotalPss();

			Handler handler = mHandler;
			// Checks the flag again so no sample is sent if stopThread ran during sampling.
			if (handler != null && mRunning) {
				Message msg = handler.obtainMessage(
						ResourceDetailPlayerActivity.UPDATE_QOSMESS, qos);
				handler.sendMessage(msg);
			}
		}
	}

	public void stopThread() {
		mRunning = false;
		interrupt();
	}
}
