package com.cynefen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import app.radioservice.BassService;

import com.un4seen.bass.BASS;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Does Android's part under Robolectric: creates the services and activities that the app asks
 * for, in the order asked (services first, as SplashActivity asks), stops the services that are stopped,
 * destroys the activities that finish, and runs the main looper in real time.
 */
class AppRun {
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /** What the app asked other apps to do, latest last. */
    final List<Intent> others = new ArrayList<>();

    /** Starts the station stand-in when nothing answers on its port. */
    static void ensureStation() throws Exception {
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("localhost", 80)) {
                return;
            } catch (IOException e) {
                // Only the first failed try starts the process; later tries wait for it.
                if (i == 0) {
                    new ProcessBuilder("python3", "stubs/station.py")
                            .redirectOutput(new File("target/station.log")).redirectErrorStream(true).start();
                }
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("the station stand-in did not start");
    }

    /** Idles the main looper in real time until done is true; false when time runs out first. */
    static boolean idleUntil(BooleanSupplier done, long millis) throws InterruptedException {
        // Real time, because BASS connects and plays on its own threads, outside the looper.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // done is checked before the clock, so a result reached on the last idle still counts.
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    /** Undoes what outlives a test in this JVM: the stream threads and the local broadcasts. */
    static void reset() throws Exception {
        // Stops the stream threads, which would otherwise keep running into the next test.
        BASS.BASS_Free();
        BassService.chan = 0;
        BassService.mediaPlayer = null;
        // LocalBroadcastManager keeps one static instance, and with it the receivers of earlier
        // tests. Clearing mInstance forces a fresh one.
        java.lang.reflect.Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Starts the screen the intent names, then follows what it asks for. */
    Activity start(Intent intent) throws Exception {
        // NEW_TASK is needed to start an activity from the application context.
        RuntimeEnvironment.getApplication().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return follow();
    }

    /** Starts the app at SplashActivity and returns the screen that it opens. */
    Activity launch() throws Exception {
        Activity front = start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        // At most 250 rounds of about 20 ms, roughly 5 s, for SplashActivity to open another
        // screen.
        for (int i = 0; i < 250 && front instanceof SplashActivity; i++) {
            idleUntil(() -> false, 20);
            front = follow();
        }
        return front;
    }

    /** Creates and stops what the app asked for since the last call; returns the front screen. */
    @SuppressWarnings("unchecked")
    Activity follow() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Repeats until no activity is pending, since opening one can start more services or
        // screens.
        for (Intent next = new Intent(); next != null; ) {
            // Stops are handled before starts, so a stop followed by a start gives a fresh
            // service.
            for (Intent intent; (intent = app.getNextStoppedService()) != null; ) {
                ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
                if (service != null) {
                    service.destroy();
                }
            }
            // destroy() returns its controller, which is never null, so every service that stopped
            // itself is destroyed and dropped.
            services.values().removeIf(service -> shadowOf(service.get()).isStoppedBySelf() && service.destroy() != null);
            for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
                String name = intent.getComponent().getClassName();
                // Each service class is created only once. Later start intents only deliver
                // another start command.
                if (!services.containsKey(name)) {
                    System.out.println("[app] starts " + name);
                    services.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create());
                }
                services.get(name).withIntent(intent).startCommand(0, 1);
            }
            next = app.getNextStartedActivity();
            // An intent with no component, or one for another package, is only recorded in others.
            if (next != null && (next.getComponent() == null
                    || !next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName()))) {
                System.out.println("[app] asks another app: " + next);
                others.add(next);
            } else if (next != null) {
                if (!activities.isEmpty()) {
                    // The current front screen is paused and stopped before the new one is set up,
                    // as Android would do.
                    activities.get(activities.size() - 1).pause().stop();
                }
                System.out.println("[app] opens " + next.getComponent().getClassName());
                Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                activities.add(Robolectric.buildActivity(screen, next).setup());
            }
        }
        // Walks backwards, so removing an entry does not shift the ones still to visit.
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> activity = activities.get(i);
            if (activity.get().isFinishing()) {
                activities.remove(i);
                // After the removal, i equal to the size means the finished screen was in front.
                // Only then is the screen below brought back.
                if (i == activities.size()) {
                    activity.pause().stop();
                    if (i > 0) {
                        activities.get(i - 1).restart().resume();
                    }
                }
                activity.destroy();
            }
        }
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }
}
