/*
 * Base for AsyncTasks that take no arguments and report no progress. doInBackground wraps data or
 * an FHttpException in a TaskResult, and onPostExecute reads it on the UI thread.
 */
package com.midezo.epimapp.task;

import android.content.Context;
import android.os.AsyncTask;

import com.midezo.flsdk.http.FHttpException;

/**
 * 后台任务基类：doInBackground 把数据或 FHttpException 装进 TaskResult，onPostExecute 在 UI 线程读取
 */
public abstract class BaseTask extends AsyncTask<Void, Void, BaseTask.TaskResult> {

    public BaseTask(Context context) {
    }

    /**
     * 任务结果：error 为 null 表示成功
     */
    public static class TaskResult {
        /**
         * This is null for tasks that only refresh caches.
         */
        private Object data;
        private FHttpException error;

        /**
         * Either argument may be null, and callers read success from getError.
         */
        public TaskResult(Object data, FHttpException error) {
            this.data = data;
            this.error = error;
        }

        public Object getData() {
            return data;
        }

        public FHttpException getError() {
            return error;
        }
    }
}
