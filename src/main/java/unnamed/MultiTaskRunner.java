/*
 * Runs a batch of BackgroundTasks: each task's start is called in order on the AsyncTask's
 * background thread. Then, on the UI thread, each task's finish is called after success, or cancel
 * and then notifyCancelled after cancellation.
 */
package unnamed;

import android.os.AsyncTask;

public class MultiTaskRunner extends AsyncTask<BackgroundTask, Void, Boolean> {

    BackgroundTask[] tasks = new BackgroundTask[0];

    @Override
    protected Boolean doInBackground(BackgroundTask... tasks) {

        return runTasks(tasks);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onTasksDone(result);
    }

    @Override
    protected void onCancelled(Boolean result) {
        onTasksCancelled(result);
    }

    protected Boolean runTasks(BackgroundTask... tasks) {

        // Saved for the UI-thread callbacks; if cancelled before doInBackground runs, this stays
        // empty and onCancelled has no task to cancel.
        this.tasks = tasks;
        int len = tasks.length;
        for (int i = 0; i < len; i++) {
            tasks[i].start();
        }
        // Always reports success; an exception from a start call ends the run before the later
        // tasks start.
        return true;
    }

    protected void onTasksDone(Boolean result) {

        int len = tasks.length;
        for (int i = 0; i < len; i++) {
            tasks[i].finish();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        int len = tasks.length;
        for (int i = 0; i < len; i++) {
            tasks[i].cancel();
        }
    }

    protected void onTasksCancelled(Boolean result) {
        // AsyncTask's default onCancelled(Result) calls onCancelled(), so cancellation runs cancel
        // on every task before notifyCancelled with the result.
        super.onCancelled(result);
        int len = tasks.length;
        for (int i = 0; i < len; i++) {
            tasks[i].notifyCancelled(result);
        }
    }
}
