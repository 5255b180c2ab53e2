/*
 * Runs a Callable on an AsyncTask and reports back on the main thread, through one shared
 * instance. The optional pre-execute callback runs first, and its own failures are only printed.
 * The Callable runs in the background, and any exception it throws is kept. Afterwards exactly one
 * outcome is delivered: the result callback on success, or else the error callback, or a log line
 * when no error callback is given.
 */
package com.calvizo.launcher.activity.media;

import android.os.AsyncTask;
import android.util.Log;

import java.util.concurrent.Callable;

public class AsyncTaskMode {

    private AsyncTaskMode() {}

    /**
     * Holder-class idiom: the instance is created when InstanceHolder is first loaded, so the
     * first call builds it and later calls share it.
     */
    public static AsyncTaskMode getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public <T> void executeAsync (
            final PreExecuteCallback preExecuteCallback,
            final Callable<T> callable, final ResultCallback<T> resultCallback, Object... params) {
        // Passes a null error callback, so failures from this overload are only logged.
        executeAsync(preExecuteCallback, callable, resultCallback, null, params);
    }

    public <T> void executeAsync (
            final PreExecuteCallback preExecuteCallback,
            final Callable<T> callable, final ResultCallback<T> resultCallback,
            final ResultCallback<Exception> errorCallback,
            Object... params) {

        new AsyncTask<Object, Void, T>() {
            // Set in doInBackground and read in onPostExecute; a non-null value sends the run down
            // the error path.
            private Exception exception = null;

            @Override public void onPreExecute() {
                super.onPreExecute();
                try {
                    if (preExecuteCallback != null) {
                        preExecuteCallback.onPreExecute();
                    }
                } catch (Exception e) {
                    // A failing pre-execute callback is printed and does not stop the task from
                    // being executed.
                    e.printStackTrace();
                }
            }

            @Override public T doInBackground(Object... params) {
                T result = null;
                try {
                    // When call() throws, result stays null and the exception is kept for
                    // onPostExecute.
                    result = callable.call();
                } catch (Exception e) {
                    exception = e;
                }
                return result;
            }

            @Override public void onPostExecute(T result) {
                // A cancelled task replaces any stored exception with CancelledException, so
                // cancellation is reported as an error.
                if (isCancelled()) {
                    exception = new CancelledException();
                }

                // Success means no exception was recorded; the result may still be null if the
                // Callable returned null.
                if (exception == null) {
                    resultCallback.onResult(result);
                } else {
                    if (errorCallback == null) {
                        Log.e("Error", exception.toString());
                    } else {
                        errorCallback.onResult(exception);
                    }
                }
                super.onPostExecute(result);
            }
        }.execute(params);
    }

    /**
     * Marker type passed to the error callback when the task was cancelled.
     */
    public static class CancelledException extends Exception {
    }

    private static class InstanceHolder {
        private static final AsyncTaskMode INSTANCE = new AsyncTaskMode();
    }

}
