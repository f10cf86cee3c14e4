/*
 * Splits the installed apps into chunks and runs a BackInfoParamGeneratorCallable on each chunk in
 * a static three-thread pool. It then blocks until every chunk's results are appended, in input
 * order, to the caller's list. cancelTransferTaskList shuts the pool down, and the next start
 * creates a new one.
 */
package com.nhn.android.nstore.main.backup;

import com.nhn.android.log.NLogger;
import com.nhn.android.support.DateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class BackUpParamExecutorService {
	private static final String TAG = "appstore/BackUpParamExecutorService";
	private static final int TRANSFER_TASK_THREAD_COUNT = 3;
	
	private static ExecutorService es = Executors.newFixedThreadPool(TRANSFER_TASK_THREAD_COUNT);
	

	public static void start(List<BackUpInfo> backUpApiParamList, List<InstalledInfo> installedList) throws InterruptedException, ExecutionException {
		long uploadStart = System.currentTimeMillis();
		
		// After cancelTransferTaskList the pool is shut down, so a fresh pool replaces it.
		if(es.isShutdown()) {
			NLogger.i(TAG, "executor service re-new");
			es = Executors.newFixedThreadPool(TRANSFER_TASK_THREAD_COUNT);
		}
		
        List<FutureTask<List<BackUpInfo>>> transferTaskFromBitmapToByte = new ArrayList<FutureTask<List<BackUpInfo>>>();
        // For example, 10 apps give 10 / 3 = 3 per task, so the chunks are [0,3), [3,6), [6,9) and
        // [9,10): four tasks, not three. With fewer than 3 apps, each task gets 1 app.
        int fileCountPerTask = installedList.size() / TRANSFER_TASK_THREAD_COUNT;
        if (fileCountPerTask == 0) {
            fileCountPerTask = 1;
        }

        for(int i = 0; i < installedList.size(); i+=fileCountPerTask) {
            FutureTask<List<BackUpInfo>> task = newTask(i, Math.min(i+fileCountPerTask, installedList.size()), installedList);
            transferTaskFromBitmapToByte.add(task);
        }
        
        for (FutureTask<List<BackUpInfo>> task : transferTaskFromBitmapToByte) {
            es.execute(task);
        }

        // get() waits task by task, in list order. A cancelled task throws CancellationException
        // and a failing callable throws ExecutionException. Results already added stay in
        // backUpApiParamList.
        for (FutureTask<List<BackUpInfo>> task : transferTaskFromBitmapToByte) {
        	backUpApiParamList.addAll(task.get());
        }
        
        NLogger.i(TAG, "multiThread 이미지리사이징 소요시간 = " + DateUtils.getElaspedTime(uploadStart, System.currentTimeMillis()));
	}
	
    public static void cancelTransferTaskList() {
        // shutdownNow interrupts running chunks; queued ones are cancelled so waiting callers return.
        for (Runnable queued : es.shutdownNow()) {
            if (queued instanceof FutureTask) {
                ((FutureTask<?>) queued).cancel(false);
            }
        }
    }
    
    private static FutureTask<List<BackUpInfo>> newTask(int start, int end, List<InstalledInfo> installedList) {
        // The subList views are backed by installedList, so that list must not change size while
        // the tasks run.
        return new FutureTask<List<BackUpInfo>>(new BackInfoParamGeneratorCallable(installedList.subList(start, end), true));
    }
    
}
