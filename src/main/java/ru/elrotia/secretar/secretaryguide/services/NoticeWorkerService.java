package ru.elrotia.secretar.secretaryguide.services;

import android.content.Context;
import android.os.Build;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

import ru.elrotia.secretar.secretaryguide.MyApp;
import ru.elrotia.secretar.secretaryguide.form_classes.Notices;
import ru.elrotia.secretar.secretaryguide.help_classes.DLog;
import ru.elrotia.secretar.secretaryguide.help_classes.LogTypes;

/**
 * Shows a notice, then enqueues itself again with a 15-minute initial delay. The repetition is a
 * chain of one-time requests, each queued by the run before it.
 */
public class NoticeWorkerService extends Worker {

    /**
     * Holds the last enqueued request. Pending runs are cancelled by the worker class tag, which
     * WorkManager adds to every request. It is static, so it is null again in a new process.
     */
    private static WorkRequest workRequest;

    private static final Long duration = 15L;      // '15' minutes
    private static final TimeUnit durationUnit = TimeUnit.MINUTES;


    public NoticeWorkerService(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        try {
            //Здесь наш код для выполнения в фоновом потоке на регулярной основе
            Notices notices = new Notices(getApplicationContext());

            notices.showNotice();


        }
        catch (Exception _err) {
            DLog.l(LogTypes.ERR, getClass().getSimpleName(), "doWork", "1", _err.getMessage(), _err);
            // A failure result returns before startScheduler, so no further run is queued and the
            // chain stops here.
            return Result.failure();
        }

        // The next run is queued only after showNotice completes without an exception.
        startScheduler(); //запускаю опять

        return Result.success();
    }

    /**
     * запускаю опять после выполнения работы
     */
    public static void startScheduler() {

        //Здесь я удаляю свою предыдущую работу по тегу класса, если она существует.
        WorkManager workManager = WorkManager.getInstance(MyApp.getContext());
        // Cancelling all requests of this worker first means a repeated call replaces the pending
        // run instead of adding a second one, also after a process restart.
        workManager.cancelAllWorkByTag(NoticeWorkerService.class.getName());

        Constraints c;
        // setRequiresDeviceIdle is available only from API 23, hence the two builders. Apart from
        // that call, both builders set the same constraints.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            c = new Constraints.Builder()
                    .setRequiresCharging(false)
                    .setRequiresBatteryNotLow(false)
                    .setRequiredNetworkType(NetworkType.NOT_REQUIRED)
                    .setRequiresDeviceIdle(false)
                    .setRequiresStorageNotLow(false)
                    .build();
        }
        else {
            c = new Constraints.Builder()
                    .setRequiresCharging(false)
                    .setRequiresBatteryNotLow(false)
                    .setRequiredNetworkType(NetworkType.NOT_REQUIRED)
                    .setRequiresStorageNotLow(false)
                    .build();
        }

        //этот код ставит одноразовый запрос с задержкой
        //-------------------------------------------------------------------
        workRequest = new OneTimeWorkRequest.Builder(NoticeWorkerService.class)
                .setConstraints(c)
                .setInitialDelay(duration, durationUnit)
                .build();
        workManager.enqueue(workRequest);

    }

    /**
     * остановка scheduler
     */
    public static void stopScheduler() {
        WorkManager workManager = WorkManager.getInstance(MyApp.getContext());


        //отменить работу по тегу класса:
        workManager.cancelAllWorkByTag(NoticeWorkerService.class.getName());
        if (workRequest != null) {
            workRequest = null;
        }
        else
            DLog.l(LogTypes.WARN, NoticeWorkerService.class.getSimpleName(), "stopScheduler", "1", "workRequest == null", null);
    }

}
