/*
 * A WorkManager worker that hands its job to the main thread: doWork posts a call to
 * AlarmLoader.load with the application context onto the main looper.
 */
package ch.garmevio.horoscope.core.workmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import ch.garmevio.horoscope.core.tools.AlarmLoader;

public final class PersistentBackgroundWorker extends Worker {

    public PersistentBackgroundWorker(Context context, WorkerParameters workerParam) {
        super(context, workerParam);
    }

    private static final void triggerUpdateOnMain(PersistentBackgroundWorker worker) {
        AlarmLoader.load(worker.getApplicationContext());
    }

    @Override
    public ListenableWorker.Result doWork() {
        // The update itself is run on the main thread
        new Handler(Looper.getMainLooper()).post(() -> triggerUpdateOnMain(this));
        // Success is returned once the task is queued, before the load has run, so the load's
        // outcome never changes the work result.
        return ListenableWorker.Result.success();
    }
}
