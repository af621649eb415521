/*
 * Shared base for the app's activities, supplying the App instance, a debounced click hook, a
 * progress dialog and a background-task runner. UI work is funneled through a single Handler:
 * showProgress, hideProgress and runTask each wrap their work in a Callback that postAction queues
 * and handleMessage runs in message order. scanMediaFile asks the media scanner to index a written
 * file. Each time an activity resumes, the app's directories are created.
 */
package nextgen.royalty.mirrorphotovideomaker.activity;

import android.app.ProgressDialog;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import nextgen.royalty.mirrorphotovideomaker.system.App;

import unnamed.BackgroundTask;
import unnamed.Callback;
import unnamed.MultiTaskRunner;
import unnamed.StorageUtils;
import unnamed.TaskListener;

public class BaseActivity extends AppCompatActivity implements
        ActivityCompat.OnRequestPermissionsResultCallback,
        View.OnClickListener {

    private ProgressDialog progressDialog;
    /**
     * Null until onCreate runs, so subclasses must call super.onCreate before using it.
     */
    protected App app = null;
    /**
     * Milliseconds from elapsedRealtime, which keeps counting steadily and is not affected by
     * wall-clock changes.
     */
    private long lastClickTime = 0;
    /**
     * Replaced with a fresh runner on every runTask call.
     */
    public MultiTaskRunner taskRunner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        taskRunner = new MultiTaskRunner();

        app = (App) getApplicationContext();
    }


    /**
     * Empty hook for subclasses to override.
     */
    public void initViews() {}

    @Override
    public void onClick(View v) {
        // Ignore clicks arriving within 500 ms of the last accepted one
        final long now = SystemClock.elapsedRealtime();
        // Example: last accepted click at 10,000 ms and a new one at 10,300 gives 300 < 500, so it
        // is ignored; one at 10,600 is accepted.
        if (now - lastClickTime < 500) return;
        lastClickTime = SystemClock.elapsedRealtime();
    }

    // Toggles the progress dialog: dismisses it if shown, otherwise shows it
    public void showProgress() {
        postAction(new Callback() {
            @Override
            public void onReady() {
                // The reference is cleared after dismissing, so the next call builds a new dialog.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                } else {
                    progressDialog = new ProgressDialog(BaseActivity.this);
                    // Back presses and outside touches cannot close it; only hideProgress or
                    // another showProgress call does.
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage("Processing...");
                    progressDialog.show();
                }
            }
        });
    }
    public void hideProgress() {
        postAction(new Callback() {
            @Override
            public void onReady() {
                // Does nothing when no dialog is showing.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }

    /**
     * Created without an explicit Looper while the activity is constructed, which happens on the
     * main thread, so messages are handled there. Every message's obj must be a Callback or the
     * cast throws.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            unnamed.Callback callback = (unnamed.Callback) msg.obj;
            callback.onReady();
        }
    };

    public void runTask(TaskListener listener) {
        postAction(new Callback() {
            @Override
            public void onReady() {
                // A new runner per call, created on the handler's thread.
                taskRunner = new MultiTaskRunner();
                taskRunner.execute(new BackgroundTask(null) {
                    @Override
                    public void onPostExecute() {
                        super.onPostExecute();
                        // Passes the cancellation flag read from the taskRunner field at the
                        // moment the task finishes.
                        listener.onFinished(taskRunner.isCancelled());
                    }

                    @Override
                    public void onPreExecute() {
                        super.onPreExecute();
                        // The listener hears of the start from onPreExecute, before any background
                        // work.
                        listener.onStart();
                    }

                    @Override
                    public void doInBackground() {
                        // No work beyond the base class runs here, so the listener only sees the
                        // start and the finish.
                        super.doInBackground();
                    }

                    @Override
                    public void onCancelled(boolean success) {
                        super.onCancelled(success);

                    }
                });

            }
        });
    }

    // Runs the callback on the main thread via the handler
    public void postAction(Callback callback) {
        // obtainMessage takes a Message from the shared pool with what set to 0 and the callback
        // as obj.
        Message message = handler.obtainMessage(0, callback);
        handler.sendMessage(message);
    }
    public void scanMediaFile(String filePath) {
        // Indexes the file so MediaStore queries, like the one in AudioListActivity, can find it;
        // no MIME types and no completion callback are given.
        MediaScannerConnection.scanFile(getApplicationContext(),
                new String[]{filePath}, null, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the directories are created again if they
        // were removed while the activity was in the background.
        StorageUtils.createAppDirectories();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
