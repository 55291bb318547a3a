/*
 * Keeps one fixed-size thread pool for HTTP tasks behind a static instance. getInstance builds the
 * pool on first use, submit queues a Runnable, and clear shuts the pool down and at once builds a
 * new one.
 */
package com.daldatix.http;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpTaskPool {
	
	public static final String TAG = HttpTaskPool.class.getSimpleName();

	public static HttpTaskPool instance = new HttpTaskPool();
	
	private ExecutorService executorService;
	
	/**
	 * Read only when a pool is built, so a change takes effect at the next clear or first
	 * getInstance.
	 */
	public static int MAXNUM_HTTP_TASK = 5;

	public static int getMAXNUM_HTTP_TASK() {
		return MAXNUM_HTTP_TASK;
	}

	public static void setMAXNUM_HTTP_TASK(int mAXNUM_HTTP_TASK) {
		MAXNUM_HTTP_TASK = mAXNUM_HTTP_TASK;
	}
	
	private void initHttpTaskPool()
	{
		setExecutorService(Executors.newFixedThreadPool(MAXNUM_HTTP_TASK));
	}
	
	/**
	 * The first call builds the fixed pool, and later calls reuse it until clear() replaces it.
	 */
	public static HttpTaskPool getInstance()
	{
		if(null==instance.executorService)
			instance.initHttpTaskPool();
		return instance;
	}
	
	public void submit(Runnable task)
	{
		// The public instance exists before any pool, so submitting through it before getInstance
		// silently drops the task.
		if(null!=executorService)
			executorService.submit(task);
	}
	
	public void clear()
	{
		if(null!=executorService)
		{
			try
			{
				// shutdown lets already queued tasks finish but refuses new ones; later submits go
				// to the replacement pool.
				executorService.shutdown();
			}catch(Exception e)
			{
				Log.d(TAG, "clear executorService exception!");
			}
			instance.initHttpTaskPool();
		}
	}

	public ExecutorService getExecutorService() {
		return executorService;
	}

	public void setExecutorService(ExecutorService executorService) {
		this.executorService = executorService;
	}
	
}
