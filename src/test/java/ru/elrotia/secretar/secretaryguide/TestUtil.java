package ru.elrotia.secretar.secretaryguide;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import ru.elrotia.secretar.secretaryguide.activities.Activity_Catalog;
import ru.elrotia.secretar.secretaryguide.help_classes.Constants;
import ru.elrotia.secretar.secretaryguide.help_classes.PreferenceWork;
import ru.elrotia.secretar.secretaryguide.struct_classes.ReferObject;

/** What the tests share: starting screens, finding the app's views by their tags or texts, waiting for its threads. */
public final class TestUtil {
    private TestUtil() {
    }

    /**
     * Past the splash (as after Activity_Hello), with the phone copy off unless a test wants it and
     * notifications allowed. The app keeps its caches, the catalog's navigation and selection, and
     * FileProvider its roots, in static fields, which outlive a test: a test starts from the state
     * of a new process.
     */
    public static void skipSplash() {
        Constants.isZastavkaShow = true;
        new PreferenceWork().setStringParamValue("autoasync_copy_onoff", "off");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Constants.cl = null;
        Constants.gl = null;
        Constants.isOfferingsShow = false;
        Activity_Catalog.groupUniqIdStack = new ArrayList<>(List.of("-1"));
        setStatic(Activity_Catalog.class, "selectionCntsArgs", new String[]{"-1"});
        setStatic(Activity_Catalog.class, "selectionGrpsArgs", new String[]{"-1"});
        setStatic(Activity_Catalog.class, "ascDesc", "asc");
        setStatic(Activity_Catalog.class, "isCheckBoxesVisible", false);
        try {
            Field mode = Activity_Catalog.class.getDeclaredField("_mode");
            mode.setAccessible(true);
            mode.set(null, mode.getType().getEnumConstants()[0]);
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public static void setStatic(Class<?> c, String name, Object value) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public static <T extends Activity> T start(Class<T> c, Intent intent) {
        T a = Robolectric.buildActivity(c, intent).setup().get();
        idle();
        return a;
    }

    public static <T extends Activity> T start(Class<T> c) {
        return start(c, new Intent(RuntimeEnvironment.getApplication(), c));
    }

    /** Runs what is posted to the main thread, and gives the app's own threads and timers time to post. */
    public static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(60);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) idle();
        if (!condition.getAsBoolean()) throw new AssertionError("condition not met in time");
    }

    /** Draws a few frames, 100 ms apart: drawers slide only while the screen is drawn, which Robolectric does not do by itself. */
    public static void frames(Activity a) {
        Bitmap bm = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            root(a).draw(new Canvas(bm));
        }
    }

    public static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** The views whose ReferObject tag has this typeBtn (or, failing that, this type). */
    public static List<View> allByTag(View root, String typeBtn) {
        List<View> out = new ArrayList<>();
        walk(root, v -> v.getTag() instanceof ReferObject
                && typeBtn.equals(((ReferObject) v.getTag()).typeBtn), out);
        return out;
    }

    public static View byTag(Activity a, String typeBtn) {
        List<View> l = allByTag(root(a), typeBtn);
        assertNotNull("no view tagged " + typeBtn, l.isEmpty() ? null : l.get(0));
        return l.get(0);
    }

    /** The first shown TextView whose text equals the given one. */
    public static TextView byText(Activity a, String text) {
        List<View> out = new ArrayList<>();
        walk(root(a), v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()), out);
        assertNotNull("no text " + text, out.isEmpty() ? null : out.get(0));
        return (TextView) out.get(0);
    }

    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    public static boolean shows(Activity a, String text) {
        List<View> out = new ArrayList<>();
        walk(root(a), v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text), out);
        return !out.isEmpty();
    }

    /** Clicks the view the way a user does, then lets the app finish its work. */
    public static void click(View v) {
        v.performClick();
        idle();
    }

    public static void longClick(View v) {
        v.performLongClick();
        idle();
    }

    public static Intent nextStarted(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private interface Match {
        boolean test(View v);
    }

    private static void walk(View v, Match m, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (m.test(v)) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) walk(((ViewGroup) v).getChildAt(i), m, out);
        }
    }
}
