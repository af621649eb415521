package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * One unit of work for MultiTaskRunner: start() runs on the runner's worker thread, where
 * onPreExecute is handed to the main thread before doInBackground runs; finish() runs on the main
 * thread and calls onPostExecute; a cancelled run gets cancel(), which skips doInBackground if it
 * has not begun, and then notifyCancelled.
 */
public class BackgroundTask {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because cancel() is called from another thread than the one start() runs on.
     */
    private volatile boolean cancelled;

    public BackgroundTask(Object data) {
    }

    public void start() {
        // Only posted, so onPreExecute may run after doInBackground has begun on the worker.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onPreExecute();
            }
        });
        if (!cancelled) doInBackground();
    }

    public void finish() {
        onPostExecute();
    }

    public void cancel() {
        cancelled = true;
    }

    public void notifyCancelled(Boolean result) {
        // A null result counts as false.
        onCancelled(result != null && result);
    }

    public void onPreExecute() {
    }

    public void doInBackground() {
    }

    public void onPostExecute() {
    }

    public void onCancelled(boolean success) {
    }
}
