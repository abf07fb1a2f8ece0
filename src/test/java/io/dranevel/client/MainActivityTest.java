/*
 * Builds MainActivity through Robolectric's lifecycle controller and checks what it leaves behind:
 * the window title and background, the handler on "message", the crash handler chain, the start-up
 * library call, and the order of calls sent to Dart. The stub messenger's sent list is the only
 * view of traffic towards Dart. The activity replaces the JVM-wide default uncaught exception
 * handler, so every test restores the handler captured when its test instance was made.
 */
package io.dranevel.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import core.CrashHandler;
import core.CrashReportHandler;
import core.FlutterMethodHandler;

import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import startup.ApplicationInitializer;

/** Start, lifecycle, crash reports and screen state, with the app launched as Android does. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Captured once per test instance, since JUnit makes a new instance for each test, before the
     * test body changes anything.
     */
    private final Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreDefaultHandler() {
        Thread.setDefaultUncaughtExceptionHandler(saved);
    }

    /** The names of the calls sent towards Dart, in order. */
    static List<String> sentToDart(MainActivity activity) {
        List<String> names = new ArrayList<>();
        // Only the method names are kept; the arguments are dropped.
        for (MethodCall call : activity.engine.executor.binaryMessenger.sent) {
            names.add(call.method);
        }
        return names;
    }

    @Test
    public void startShowsTitleAndSetsUpChannelAndCrashHandler() {
        // A distinct previous handler, so the test can show that the activity keeps it for
        // chaining.
        Thread.UncaughtExceptionHandler previous = (thread, e) -> { };
        Thread.setDefaultUncaughtExceptionHandler(previous);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(activity.getString(R.string.app_name), activity.getTitle());
        assertEquals(R.drawable.launch_background,
                shadowOf(shadowOf(activity.getWindow()).getBackgroundDrawable()).getCreatedFromResId());
        assertTrue(activity.engine.executor.binaryMessenger.handlers.get("message") instanceof FlutterMethodHandler);
        // After setup the default handler is the report writer, and CrashHandler holds the handler
        // it replaced.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReportHandler);
        assertSame(previous, CrashHandler.INSTANCE.getInstance().defaultHandler);
        // The library must receive the application, not the activity.
        assertSame(activity.getApplication(), ApplicationInitializer.application);
    }

    @Test
    public void lifecycleEventsReachDartInOrder() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // setup already ran resume, which gives the first native_on_resume. userLeaving then sends
        // the hint before the pause.
        controller.userLeaving().pause().resume().pause().stop();
        assertEquals(List.of("native_on_resume", "native_on_user_leave_hint", "native_on_pause",
                "native_on_resume", "native_on_pause", "native_on_stop"), sentToDart(controller.get()));
    }

    @Test
    public void uncaughtExceptionIsReportedAndHandedOn() throws Exception {
        List<Throwable> before = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> before.add(e));
        // Recreated as on rotation, so onCreate runs twice.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        RuntimeException crash = new RuntimeException("disk on fire");
        // Calls the installed handler directly instead of crashing a thread, so the report and the
        // chaining both run on the test thread.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        File[] reports = activity.getFilesDir().listFiles();
        // Exactly one report is written even though onCreate ran twice.
        assertEquals(1, reports.length);
        assertTrue(Files.readString(reports[0].toPath()).contains("disk on fire"));
        // The crash arrives once at the handler set before the first onCreate. So the second
        // onCreate did not save the report writer as the previous handler, which would have made
        // the handler call itself.
        assertEquals(List.of(crash), before);
    }

    @Test
    public void screenStateReachesDartUntilDestroyed() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        List<MethodCall> sent = activity.engine.executor.binaryMessenger.sent;
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Broadcasts are delivered on the main looper, so it must be idled before the receiver has
        // run.
        shadowOf(Looper.getMainLooper()).idle();
        MethodCall last = sent.get(sent.size() - 1);
        assertEquals("native_on_screen_state", last.method);
        assertEquals(Intent.ACTION_SCREEN_OFF, last.arguments);
        // Once the activity is destroyed, broadcasts must stop reaching Dart.
        controller.pause().stop().destroy();
        int count = sent.size();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        // The sent list did not grow, so the receiver no longer forwards anything.
        assertEquals(count, sent.size());
    }
}
