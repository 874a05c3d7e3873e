package com.cynefen;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.subhost.vhssound.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, from the manifest's launcher intent, and runs it for
 * -Dseconds (30 by default), printing the front screen, its title and status line and the
 * notification as they change, the app's clock kept in step with the real one; the front screen's picture (drawn twice, so that cross-fades end) is saved as
 * target/screen.png.
 * Not part of the test run: README says how to start it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void run() throws Exception {
        AppRun.ensureStation();
        Context context = RuntimeEnvironment.getApplication();
        AppRun app = new AppRun();
        Activity front = app.start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        long end = System.currentTimeMillis() + 1000 * Long.getLong("seconds", 30);
        String shown = "";
        while (System.currentTimeMillis() < end) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            front = app.follow();
            String line = "[app] " + front.getClass().getSimpleName() + " | title: " + text(front, R.id.tv_title)
                    + " | status: " + status(front) + " | notification: " + notification(context);
            if (!line.equals(shown)) {
                System.out.println(line);
                shown = line;
            }
        }
        View screen = front.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[app] picture of " + front.getClass().getSimpleName() + ": target/screen.png");
        AppRun.reset();
    }

    private static String text(Activity screen, int id) {
        View view = screen.findViewById(id);
        return view instanceof TextView && view.isShown() ? ((TextView) view).getText().toString() : "";
    }

    private static String status(Activity screen) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof ProgressDialog && dialog.isShowing()) {
            return shadowOf((ProgressDialog) dialog).getMessage().toString();
        }
        String text = text(screen, R.id.txtStreamStatus);
        if (dialog != null && dialog.isShowing() && dialog.findViewById(android.R.id.message) != null) {
            text += " [" + ((TextView) dialog.findViewById(android.R.id.message)).getText() + "]";
        }
        return text;
    }

    private static String notification(Context context) {
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
        return notification == null ? "" : notification.extras.getString(Notification.EXTRA_TITLE)
                + " / " + notification.extras.getString(Notification.EXTRA_TEXT);
    }
}
