package ru.elrotia.secretar.secretaryguide.form_classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import ru.elrotia.secretar.secretaryguide.TestUtil;
import ru.elrotia.secretar.secretaryguide.activities.Activity_Catalog;
import ru.elrotia.secretar.secretaryguide.activities.Activity_Events;
import ru.elrotia.secretar.secretaryguide.activities.Activity_Settings;
import ru.elrotia.secretar.secretaryguide.help_classes.PreferenceWork;
import ru.elrotia.secretar.secretaryguide.services.NoticeWorkerService;
import ru.elrotia.secretar.secretaryguide.sqlite_classes.SQLiteWork;
import ru.elrotia.secretar.secretaryguide.struct_classes.Contact;
import ru.elrotia.secretar.secretaryguide.struct_classes.Group;
import ru.elrotia.secretar.secretaryguide.struct_classes.TypeStruct;

/**
 * Birthday notices on WorkManager (MyApp is its Configuration.Provider). androidx.work is
 * instrumented so that its System.currentTimeMillis follows Robolectric's clock, which idleFor moves
 * past the worker's 15-minute delay. Notices reads the hour through Calendar.getInstance(): the test
 * holds it (on a date clear of the year's end) by the default time zone's offset, so no run depends
 * on the time of day or the date.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "androidx.work")
public class NoticesTest {
    private final TimeZone zone = TimeZone.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Makes the local time h:30 now, on a day far enough from the year's end that none of the next
     * nine days falls in the next year.
     */
    private static void holdHour(int h) {
        long now = System.currentTimeMillis();
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(now);
        if (c.get(Calendar.DAY_OF_YEAR) > 350) c.add(Calendar.DATE, -15);
        c.set(Calendar.HOUR_OF_DAY, h);
        c.set(Calendar.MINUTE, 30);
        TimeZone.setDefault(new SimpleTimeZone((int) (c.getTimeInMillis() - now), "held"));
    }

    /** A birthday (28 years back, same weekday and leap rules) that comes in the given number of days. */
    private static TypeStruct dateIn(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        c.add(Calendar.HOUR_OF_DAY, -1);
        c.add(Calendar.YEAR, -28);
        TypeStruct ts = new TypeStruct();
        ts.type = "Birthday";
        ts.typedata = Long.toString(c.getTimeInMillis());
        return ts;
    }

    /** The ids of the enqueued notice workers (rows of earlier tests stay in WorkManager's database). */
    private List<UUID> enqueued() {
        List<UUID> l = new ArrayList<>();
        try {
            for (WorkInfo w : WorkManager.getInstance(app).getWorkInfosByTag(NoticeWorkerService.class.getName()).get())
                if (w.getState() == WorkInfo.State.ENQUEUED) l.add(w.getId());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return l;
    }

    private ShadowNotificationManager notices() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Before
    public void setUp() {
        // A fresh WorkManager for this test's application (the singleton outlives the test).
        WorkManagerImpl.setDelegate(null);
        TestUtil.skipSplash();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void catalogStartEnqueuesWorker() throws Exception {
        TestUtil.start(Activity_Catalog.class);
        TestUtil.waitFor(() -> enqueued().size() == 1);
        assertEquals("on", new PreferenceWork().getStringParamValue("notice_onoff"));
    }

    @Test
    public void settingsSwitchCancelsWorker() throws Exception {
        TestUtil.start(Activity_Catalog.class);
        TestUtil.waitFor(() -> enqueued().size() == 1);
        Activity_Settings s = TestUtil.start(Activity_Settings.class);
        TestUtil.click(TestUtil.byTag(s, "switchNoticeOnOff"));
        TestUtil.waitFor(() -> enqueued().isEmpty());
        assertEquals("off", new PreferenceWork().getStringParamValue("notice_onoff"));
        // Switched off, the catalog no longer starts it.
        TestUtil.start(Activity_Catalog.class);
        assertEquals(0, enqueued().size());
    }

    @Test
    public void workerPostsNoticeAndQueuesItselfAgain() throws Exception {
        holdHour(9);
        Contact c = new Contact();
        c.firstName = "Ivan";
        c.lastName = "Petrov";
        c.events.add(dateIn(3));
        new SQLiteWork(app).insertNewContactWithGlobal(c);
        Group g = new Group();
        g.name = "Office";
        g.events.add(dateIn(1));
        new SQLiteWork(app).insertNewGroupWithGlobal(g);
        TestUtil.start(Activity_Catalog.class);
        TestUtil.waitFor(() -> enqueued().size() == 1);
        UUID first = enqueued().get(0);
        // The worker's delay is 15 minutes on the held clock; nothing is posted before it.
        assertTrue(notices().getAllNotifications().isEmpty());
        for (int i = 0; i < 100 && notices().getAllNotifications().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MINUTES);
            Thread.sleep(50);
        }
        Notification n = notices().getAllNotifications().get(0);
        assertEquals("[Petrov Ivan  (in 3 days), Office  (tomorrow)]",
                Arrays.toString(n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("secretary_guide_channel_birthday_notify"));
        // Tapping it opens the catalog (once), then the events screen.
        Intent[] stack = shadowOf(n.contentIntent).getSavedIntents();
        assertEquals(2, stack.length);
        assertEquals(Activity_Catalog.class.getName(), stack[0].getComponent().getClassName());
        assertEquals(Activity_Events.class.getName(), stack[1].getComponent().getClassName());
        TestUtil.waitFor(() -> enqueued().size() == 1 && !enqueued().contains(first));
    }

    @Test
    public void noticeOnlyInItsHourAndOnceAnHour() {
        holdHour(9);
        Contact c = new Contact();
        c.firstName = "Ivan";
        c.events.add(dateIn(0));
        new SQLiteWork(app).insertNewContactWithGlobal(c);
        Notices notices = new Notices(app);
        holdHour(10);
        notices.showNotice();
        assertTrue(notices().getAllNotifications().isEmpty());
        holdHour(9);
        notices.showNotice();
        assertEquals("[Ivan  (today)]", Arrays.toString(
                notices().getAllNotifications().get(0).extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        notices.showNotice();
        assertTrue(notices().getAllNotifications().isEmpty());
    }

    @Test
    public void vibrationSwitchedOffInSettingsReachesTheNotice() {
        holdHour(9);
        Contact c = new Contact();
        c.firstName = "Ivan";
        c.events.add(dateIn(0));
        new SQLiteWork(app).insertNewContactWithGlobal(c);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        new Notices(app).showNotice();
        assertTrue(manager.getNotificationChannel(notices().getAllNotifications().get(0).getChannelId()).shouldVibrate());
        manager.cancelAll();
        Activity_Settings s = TestUtil.start(Activity_Settings.class);
        TestUtil.click(TestUtil.byTag(s, "switchVibrateOnOff"));
        // The next day's notice: the last one's time is forgotten.
        app.getSharedPreferences("appsettings", 0).edit().remove("notice_bithday_last").commit();
        new Notices(app).showNotice();
        assertFalse(manager.getNotificationChannel(notices().getAllNotifications().get(0).getChannelId()).shouldVibrate());
    }
}
