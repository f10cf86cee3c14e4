/*
 * Runs ApiRequestor calls on a shared pool, either fire-and-forget through execute or blocking
 * until the result arrives through submit. Each request is wrapped in an ApiFutureTask. Its
 * constructor registers it in livingTasks against its Context, and its cancel and done remove it,
 * so the map tracks pending work. cancelAllTaskOf uses that map to cancel everything started for
 * one context. Removal logs the elapsed time and warns when a call took over three seconds or was
 * never timed.
 */
package com.nhn.android.appstore.common.api;

import android.content.Context;

import com.nhn.android.appstore.common.api.define.ApiDefine;
import com.nhn.android.appstore.common.api.exception.ApiExecutionException;
import com.nhn.android.appstore.common.api.result.ApiFailure;
import com.nhn.android.appstore.common.api.result.ApiResult;
import com.nhn.android.appstore.common.util.StringUtils;
import com.nhn.android.log.NLogger;
import com.nhn.android.nstore.appcore.AppstoreAppConfig;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiExecutor {
	protected final static String TAG = "ApiExecutor";
	protected final static String TAG_TRACE = "ApiExecutor.TRACE";
	protected final static int THREAD_POOL_COUNT = 20;
	/**
	 * Static pool shared by all requests: at most 20 run at once and the rest wait in the pool's
	 * queue.
	 */
	static ExecutorService executor = Executors.newFixedThreadPool(THREAD_POOL_COUNT);
	/**
	 * Maps each task to its Context; ConcurrentHashMap lets worker threads remove finished tasks
	 * while cancelAllTaskOf iterates over the keys.
	 */
	static ConcurrentHashMap<ApiFutureTask, Context> livingTasks = new ConcurrentHashMap<ApiFutureTask, Context>();
		
	public static void execute(Context context, ApiRequestor apiRequestor){
		ApiFutureTask apiExecutorTask = new ApiFutureTask(new ApiRun(context, apiRequestor));
		executor.execute(apiExecutorTask);
		return;
	}
	
	/**
	 * Blocks the calling thread until the task ends. Interruption, an exception inside the run and
	 * cancellation each become an ApiExecutionException carrying an application-error failure.
	 */
	public static ApiResult submit(Context context, ApiRequestor apiRequestor) throws ApiExecutionException{
		ApiFutureTask apiExecutorTask = new ApiFutureTask(new ApiRun(context, apiRequestor));
		executor.submit(apiExecutorTask);
		
		try{
			ApiResult result = apiExecutorTask.get();
			return result;
		}  catch (InterruptedException e) {
			throw new ApiExecutionException(e, new ApiFailure(ApiFailure.FAIL_APPLICATION_ERROR));
		}catch (ExecutionException e) {
			throw new ApiExecutionException(e, new ApiFailure(ApiFailure.FAIL_APPLICATION_ERROR));
		}catch (CancellationException e) {
			throw new ApiExecutionException(e, new ApiFailure(ApiFailure.FAIL_APPLICATION_ERROR));
		}
	}
	
	/**
	 * Matches tasks by equals on the context captured when each task was built. The key-set
	 * iterator is weakly consistent, so cancel removing entries mid-loop does not break it.
	 */
	public static void cancelAllTaskOf(Context contextToBeDestoryed){
		Set<ApiFutureTask> taskSet = livingTasks.keySet();
		Iterator<ApiFutureTask> iterator = taskSet.iterator();
		
		NLogger.v(ApiExecutor.TAG, "cancelAllTaskOf : " + contextToBeDestoryed.toString());
		while (iterator.hasNext()) {
			ApiFutureTask invokedTask = iterator.next();		
			if(contextToBeDestoryed.equals(invokedTask.apiExecution.context)){
				invokedTask.cancel(true);
				NLogger.i(ApiExecutor.TAG, "API CANCELING : " + invokedTask.apiExecution.apiRequestor.getApiDefine().getUrl());
			}
		}
	}
	
	static void putLivingTask(ApiFutureTask task, Context context){
		 livingTasks.put(task, context);
		
		 // Only in test mode, builds a log line of host, path, request parameters and the server's
		 // default parameters.
		 if(AppstoreAppConfig.getInstance().isTestMode()){
			ApiDefine apiDefine = task.apiExecution.apiRequestor.getApiDefine();
			String result = apiDefine.getApiServer().getHost() + apiDefine.getUrl()+ "?";
			result += StringUtils.nameValuePairsToUrl(task.apiExecution.apiRequestor.getParams().getRequestParameter());
			result += "&" +StringUtils.nameValuePairsToUrl(task.apiExecution.apiRequestor.getApiDefine().getApiServer().getDefaultParameter());
			NLogger.d(ApiExecutor.TAG, "putLivingTask : " + result );
		 }	
	}
	
	/**
	 * elapsed stays 0 when no stopwatch was set, which the log reports as a call never tried.
	 * remove(task, context) drops the entry only while it still maps to that context.
	 */
	static void removeLivingTask(ApiFutureTask task,Context context){
		double elaplsed = 0L;
		if(task.apiExecution.stopWatch != null) {
			elaplsed = task.apiExecution.stopWatch.getTotalTimeMillis();
		}
		 livingTasks.remove(task, context);
		 doLoggingByRemoveTask(task, context, elaplsed);
	}
	
	/**
	 * Example: 4500 ms prints "4.5 secs" and logs as a warning, while 1200 ms logs as info.
	 */
	private static void doLoggingByRemoveTask(ApiFutureTask task,Context context, double elaplsed){
		String formatMsg = String.format(context.getClass().getSimpleName() + " finished in %s secs : %s . left %s task", 
												String.valueOf(elaplsed / 1000),
												task.apiExecution.apiRequestor.getApiDefine().getUrl(),
											    livingTasks.size());		
		
		if(elaplsed == 0.0){
			formatMsg +=" networking was not tried at all";
		}						
		if(elaplsed > 3000l || elaplsed == 0.0){
			NLogger.w(ApiExecutor.TAG_TRACE, formatMsg);
		}else {
			NLogger.i(ApiExecutor.TAG_TRACE, formatMsg);	
		}
	}


}
