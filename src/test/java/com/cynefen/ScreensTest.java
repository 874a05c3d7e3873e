/*
 * Robolectric tests for the screens reached from home: recordings, sleep timer, wake-up alarm and
 * the link menu. @Before prepares the station and opens home, and @After resets the app. press
 * clicks a home button and returns the screen that AppRun.follow then reports in front. setAlarm
 * repeats the whole wake-up flow for one time and returns the alarm the AlarmManager shadow holds
 * next.
 */
package com.cynefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import app.constant.Constant;
import app.radioservice.BassService;

import com.WakeUp_Alarm.AlarmActivity;
import com.subhost.vhssound.R;
import com.un4seen.bass.BASS;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;

/** Recordings, sleep timer, wake-up alarm and links: screens opened from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final AppRun app = new AppRun();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Opened fresh for each test.
     */
    private Activity home;

    @Before
    public void open() throws Exception {
        AppRun.ensureStation();
        home = app.launch();
    }

    @After
    public void reset() throws Exception {
        AppRun.reset();
    }

    private Activity press(int button) throws Exception {
        home.findViewById(button).performClick();
        return app.follow();
    }

    @Test
    public void recordingsListsTheFolderAndPlaysTheOneTapped() throws Exception {
        // An empty folder shows the empty-list message.
        Activity list = press(R.id.iv_record_list);
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_empty).getVisibility());
        list.finish();
        app.follow();

        // Writes two three-byte files. Only the tapped one gets MediaInfo, 1000 ms long, so the
        // player can accept that data source.
        for (String name : new String[] {"manha.mp3", "noite.mp3"}) {
            try (FileOutputStream out = new FileOutputStream(new File(HomeActivityNew.DOWNLOAD_PATH, name))) {
                out.write(new byte[] {1, 2, 3});
            }
        }
        String tapped = new File(HomeActivityNew.DOWNLOAD_PATH, "noite.mp3").getAbsolutePath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tapped), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ListView files = press(R.id.iv_record_list).findViewById(R.id.list_recordings);
        assertEquals(2, files.getAdapter().getCount());
        // Row 1 is expected to be noite.mp3, the second name. Tapping it makes that file the
        // player's data source and starts playback.
        shadowOf(files).performItemClick(1);
        assertEquals(DataSource.toDataSource(tapped), shadowOf(BassService.mediaPlayer).getDataSource());
        assertTrue(BassService.mediaPlayer.isPlaying());
    }

    @Test
    public void sleepTimerStopsTheRadioWhenItsTimeIsUp() throws Exception {
        assertTrue(AppRun.idleUntil(() -> BASS.BASS_ChannelIsActive(BassService.chan) == BASS.BASS_ACTIVE_PLAYING, 5000));
        Activity timer = press(R.id.iv_sleep);
        // Start with no minutes entered shows a toast and keeps the screen open.
        timer.findViewById(R.id.btn_start).performClick();
        assertEquals("Digite os minutos", ShadowToast.getTextOfLatestToast());
        assertFalse(timer.isFinishing());

        ((EditText) timer.findViewById(R.id.et_minutes)).setText("2");
        timer.findViewById(R.id.btn_start).performClick();
        assertTrue(timer.isFinishing());
        // Two minutes is 120000 ms. At 119 s the radio still plays, and the last second stops both
        // the channel and BassService.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
        assertEquals(BASS.BASS_ACTIVE_PLAYING, BASS.BASS_ChannelIsActive(BassService.chan));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(BASS.BASS_ACTIVE_STOPPED, BASS.BASS_ChannelIsActive(BassService.chan));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent()
                .getClassName().endsWith("BassService"));
        app.follow();
        assertTrue(home.isDestroyed());
        // A title sent after the screen is destroyed must not reach its title view.
        Intent title = new Intent("senddata").putExtra("serviceMessage", 3).putExtra("message", "Depois");
        LocalBroadcastManager.getInstance(context).sendBroadcast(title);
        AppRun.idleUntil(() -> false, 100);
        assertNotEquals("Depois", ((TextView) home.findViewById(R.id.tv_title)).getText().toString());
    }

    /**
     * Opens the wake-up screen on every call, sets the hour and minute from the given time, and
     * confirms.
     */
    private ShadowAlarmManager.ScheduledAlarm setAlarm(Calendar at) throws Exception {
        Activity alarm = press(R.id.wake_up);
        TimePicker picker = alarm.findViewById(R.id.timePicker);
        picker.setHour(at.get(Calendar.HOUR_OF_DAY));
        picker.setMinute(at.get(Calendar.MINUTE));
        alarm.findViewById(R.id.btn_set).performClick();
        app.follow();
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    }

    @Test
    public void wakeUpOpensTheRadioAtTheNextPickedTime() throws Exception {
        // Two minutes ahead with seconds zeroed, so the picker's minute gives the exact trigger
        // time; for example, 10:00:30 now gives 10:02:00.
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.MINUTE, 2);
        soon.set(Calendar.SECOND, 0);
        soon.set(Calendar.MILLISECOND, 0);
        ShadowAlarmManager.ScheduledAlarm alarm = setAlarm(soon);
        assertEquals(soon.getTimeInMillis(), alarm.triggerAtTime);
        assertEquals(SplashActivity.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Four minutes before soon is already past, for example 09:58:00, so the alarm is expected
        // at that time on the next day.
        Calendar passed = (Calendar) soon.clone();
        passed.add(Calendar.MINUTE, -4);
        passed.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(passed.getTimeInMillis(), setAlarm(passed).triggerAtTime);
    }

    @Test
    public void menuOpensAndClosesAndItsLinksOpenInTheApp() throws Exception {
        View facebook = home.findViewById(R.id.facebook);
        // The floating button opens the menu, which makes the links clickable and animated.
        home.findViewById(R.id.fab).performClick();
        assertTrue(facebook.isClickable());
        assertNotNull(facebook.getAnimation());

        WebView web = press(R.id.facebook).findViewById(R.id.webView);
        assertEquals(Constant.Facebook_URL, shadowOf(web).getLastLoadedUrl());
        // A result of false means links open inside the app's web view.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.facebook.com/x"));

        // A second click closes the menu.
        home.findViewById(R.id.fab).performClick();
        assertFalse(facebook.isClickable());
    }
}
