/*
 * Runs submitted tasks one at a time, in submission order, on a single background thread shared by
 * the whole process.
 */
package com.valnetec.push.analyse;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 统计的后台任务(写缓存文件)在一个后台线程上依次执行.
 */
public final class TaskExecutor
{
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();

	public static void execute(Runnable task)
	{
		executor.execute(task);
	}
}
