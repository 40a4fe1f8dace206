package com.ralravia.player.util;

/**
 * 一次性能采样：本进程的 CPU 占用和内存（PSS，KB）。
 */
public class QosObject {
	public String cpuUsage;
	public int pss;
}
