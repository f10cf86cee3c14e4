/*
 * A FutureTask around an ApiRun that keeps ApiExecutor's livingTasks in step. It registers itself
 * when built and removes itself on cancel and on completion.
 */
package com.nhn.android.appstore.common.api;

import com.nhn.android.appstore.common.api.result.ApiResult;

import java.util.concurrent.FutureTask;

class ApiFutureTask extends FutureTask<ApiResult>{
		ApiRun apiExecution;
		
		public ApiFutureTask(ApiRun apiExecution) {
			super(apiExecution);
			this.apiExecution = apiExecution;
			ApiExecutor.putLivingTask(this, apiExecution.context);
		}

		@Override
		public boolean cancel(boolean mayInterruptIfRunning){
			// Stops the ApiRun's own work and unregisters before cancelling the future; a
			// successful super.cancel then triggers done().
			apiExecution.cancel(mayInterruptIfRunning);
			ApiExecutor.removeLivingTask(this, apiExecution.context);
			return super.cancel(mayInterruptIfRunning);
		}
		
		//done "is called when this task completes,"
		@Override
		protected void done() {
			super.done();
			ApiExecutor.removeLivingTask(this, apiExecution.context);	
		}


}// ApiFutureTask
