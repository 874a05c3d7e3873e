/*
 * Runs the app under Robolectric in real time and prints what a person would see as it changes.
 * run drives the main looper by hand: it runs due tasks, pulls the looper clock forward to match
 * the wall clock, fires due alarms, applies scripted input steps when their second comes, and
 * prints a summary line whenever it differs from the last one. perform turns one input step into a
 * view action. title, status, text and notification build the summary fields from the front
 * screen, the latest dialog, the BassService player and notification 1. app.follow is read after
 * each pass to get the front screen, and a null result ends the loop.
 */
package com.cynefen;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.VideoView;

import app.constant.Constant;
import app.radioservice.BassService;

import com.subhost.vhssound.R;
import com.un4seen.bass.BASS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Date;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, from the manifest's launcher intent, and runs it for
 * -Dseconds (30 by default), the app's clock kept in step with the real one. It prints the front
 * screen, its title, status line, toast, radio state and notification 1 as they change, and at the
 * end the recordings; the front screen's picture (drawn twice, so that cross-fades end) is saved as
 * target/screen.png. -Dinput gives what a person does, as "SECONDS ACTION [VIEW [VALUE]]" steps
 * separated by ';': click VIEW, set VIEW VALUE (text, or HH:MM for a time picker; the VIEW "dialog"
 * is the latest dialog's text field), ok (the latest dialog's positive button), item VIEW N, back.
 * Not part of the test run: README says how to start it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    /**
     * Drives the main looper by hand rather than letting Robolectric idle it, so delayed tasks
     * fall due at the pace of real time.
     */
    @Test
    public void run() throws Exception {
        AppRun.ensureStation();
        // Gives every data source a duration of 60000 ms (one minute) and no preparation delay, so
        // a recording played during the run needs no MediaInfo of its own.
        ShadowMediaPlayer.setMediaInfoProvider(file -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Context context = RuntimeEnvironment.getApplication();
        // Splits -Dinput into steps in written order. An unset property gives one empty string,
        // which the next line drops, and split leaves out trailing empty pieces, so "3 click fab;"
        // yields just "3 click fab".
        Deque<String> input = new ArrayDeque<>(Arrays.asList(System.getProperty("input", "").split(";")));
        input.remove("");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        AppRun app = new AppRun();
        System.out.println("[app] clock: " + new SimpleDateFormat("HH:mm:ss").format(new Date()));
        Activity front = app.start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        System.out.println("[app] settings: radio " + Constant.Song_Url + ", tv " + Constant.TV_URL + ", whatsapp "
                + Constant.Whatsapp_NUMBER + ", facebook " + Constant.Facebook_URL + ", lastfm key " + Constant.LAST_FM_KEY_NEW);
        // uptime is the looper clock at the start, so real time and app time are both measured
        // from a common zero.
        long start = System.currentTimeMillis(), uptime = SystemClock.uptimeMillis(), elapsed;
        String shown = "";
        // -Dseconds is read on every pass and turned into milliseconds, so 30 gives 30000. Closing
        // the last screen also ends the loop.
        while (front != null && (elapsed = System.currentTimeMillis() - start) < 1000 * Long.getLong("seconds", 30)) {
            // Measures how far the app's clock trails the real one: after 1500 ms of real time,
            // with the looper clock moved 1200 ms, lag is 300.
            long lag = elapsed - (SystemClock.uptimeMillis() - uptime);
            // A task that is already due runs first and does not move the clock. Only an idle
            // looper is advanced by the lag, which runs any delayed tasks that fall due within it.
            // With no lag the thread sleeps 10 ms rather than spin.
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            } else if (lag > 0) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(lag));
            } else {
                Thread.sleep(10);
            }
            // Alarms are compared against the wall clock, not the looper clock, and at most one
            // due alarm fires per pass.
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
            if (alarm != null && alarm.triggerAtTime <= System.currentTimeMillis()) {
                System.out.println("[app] > alarm fires");
                alarms.fireAlarm(alarm);
            }
            // A step's first word is its start time in seconds, and decimals are allowed, so "2.5
            // click fab" runs once 2500 ms have passed. One step runs per pass, and a step waits
            // for those written before it even if its own time is earlier.
            if (!input.isEmpty() && elapsed >= 1000 * Double.parseDouble(input.peek().trim().split(" ")[0])) {
                System.out.println("[app] > " + input.peek().trim());
                // The limit of four pieces keeps spaces inside a value, so "4 set dialog minha
                // gravacao" sets "minha gravacao".
                perform(front, input.poll().trim().split(" ", 4));
            }
            // Read again after tasks, alarms and input have run, since any of them can open or
            // close a screen.
            front = app.follow();
            if (front == null) {
                break;
            }
            String line = "[app] " + front.getClass().getSimpleName() + " | title: " + title(front)
                    + " | status: " + status(front) + " | toast: " + ShadowToast.getTextOfLatestToast()
                    + " | radio: " + BASS.BASS_ChannelIsActive(BassService.chan) + " | notification: " + notification(context);
            // Prints only on change. The toast field keeps the latest toast's text until another
            // toast replaces it, so seeing it does not mean a toast was just shown.
            if (!line.equals(shown)) {
                System.out.println(line);
                shown = line;
            }
        }
        if (front == null) {
            System.out.println("[app] no screen is open | radio: " + BASS.BASS_ChannelIsActive(BassService.chan)
                    + " | notification: " + notification(context));
        }
        // listFiles returns null when the folder does not exist, and the loop treats that as no
        // recordings.
        File[] recordings = new File(HomeActivityNew.DOWNLOAD_PATH).listFiles();
        for (File file : recordings == null ? new File[0] : recordings) {
            System.out.println("[app] recording: " + file.getName() + ", " + file.length() + " bytes");
        }
        if (front != null) {
            View screen = front.getWindow().getDecorView();
            // Sized from the decor view as laid out. Both draws go into the same bitmap, and the
            // second overwrites the first after the clock has moved one second.
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            screen.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[app] picture of " + front.getClass().getSimpleName() + ": target/screen.png");
        }
        // Called at the end, as each test class here does in its @After.
        AppRun.reset();
    }

    /**
     * A step arrives as up to four pieces: time, action, view name and value. The view name is
     * looked up as an id resource of the app's package, first in the front screen and then in the
     * latest dialog. A name with no matching resource resolves to 0 and finds no view. The name
     * "dialog" instead takes the latest AlertDialog's custom view.
     */
    private static void perform(Activity front, String[] step) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = null;
        if (step.length > 2) {
            int id = front.getResources().getIdentifier(step[2], "id", front.getPackageName());
            view = front.findViewById(id);
            if (view == null && dialog != null) {
                view = dialog.findViewById(id);
            }
            if (step[2].equals("dialog")) {
                view = shadowOf((AlertDialog) dialog).getView();
            }
        }
        // An action not listed here is printed but does nothing.
        switch (step[1]) {
            case "click":
                view.performClick();
                break;
            case "set":
                // A time picker value is HH:MM, so "07:30" sets hour 7 and minute 30. Any other
                // view is cast to EditText.
                if (view instanceof TimePicker) {
                    ((TimePicker) view).setHour(Integer.parseInt(step[3].split(":")[0]));
                    ((TimePicker) view).setMinute(Integer.parseInt(step[3].split(":")[1]));
                } else {
                    ((EditText) view).setText(step[3]);
                }
                break;
            case "ok":
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                break;
            // N is a zero-based row, so "item list_recordings 1" taps the second row.
            case "item":
                shadowOf((ListView) view).performItemClick(Integer.parseInt(step[3]));
                break;
            case "back":
                front.onBackPressed();
                break;
        }
    }

    /**
     * Picks a label in this order: the video URI if there is a video view; otherwise the loaded
     * web page; otherwise the recording the BassService player is playing, matched by data source
     * against the download folder; otherwise the visible tv_title text.
     */
    private static String title(Activity screen) {
        if (screen.findViewById(R.id.videoView) != null) {
            return "video " + shadowOf((VideoView) screen.findViewById(R.id.videoView)).getVideoURIString();
        }
        if (screen.findViewById(R.id.webView) != null) {
            return "page " + shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl();
        }
        for (File file : BassService.mediaPlayer != null && BassService.mediaPlayer.isPlaying()
                ? new File(HomeActivityNew.DOWNLOAD_PATH).listFiles() : new File[0]) {
            if (DataSource.toDataSource(file.getAbsolutePath()).equals(shadowOf(BassService.mediaPlayer).getDataSource())) {
                return "playing " + file.getName();
            }
        }
        return text(screen, R.id.tv_title);
    }

    /**
     * Returns an empty string when the id is not on this screen, is not a TextView, or is hidden
     * itself or through a parent.
     */
    private static String text(Activity screen, int id) {
        View view = screen.findViewById(id);
        return view instanceof TextView && view.isShown() ? ((TextView) view).getText().toString() : "";
    }

    /**
     * A showing progress dialog replaces the status text entirely. Any other showing dialog is
     * appended with its message, giving for example "Not Playing [dialog: Rádio Desligada]".
     */
    private static String status(Activity screen) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof ProgressDialog && dialog.isShowing()) {
            return shadowOf((ProgressDialog) dialog).getMessage().toString();
        }
        String text = text(screen, R.id.txtStreamStatus);
        if (dialog != null && dialog.isShowing()) {
            TextView message = dialog.findViewById(android.R.id.message);
            text += " [dialog" + (message == null ? "" : ": " + message.getText()) + "]";
        }
        return text;
    }

    /**
     * Only notification id 1 is reported, as "title / text". With none posted, the field is empty.
     */
    private static String notification(Context context) {
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
        return notification == null ? "" : notification.extras.getString(Notification.EXTRA_TITLE)
                + " / " + notification.extras.getString(Notification.EXTRA_TEXT);
    }
}
