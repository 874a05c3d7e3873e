/*
 * Robolectric tests for listening, now-playing titles, notification buttons, volume, recording and
 * the player screen. Each test prepares the station in @Before, launches through AppRun, and then
 * waits with AppRun.idleUntil for the BASS channel state, a view or a Constant value to change.
 * Constant.Song_Url and Constant.URL_SERVE are static and some tests point them elsewhere, so
 * @After writes the captured values back before AppRun.reset. The helper in polls the state of
 * BassService.chan for up to 5000 ms.
 */
package com.cynefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import app.constant.Constant;
import app.preference.MyPreference;
import app.radioservice.BassService;

import com.subhost.vhssound.R;
import com.un4seen.bass.BASS;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** Listen, now playing, volume, record and the player screen. */
@RunWith(RobolectricTestRunner.class)
public class RadioTest {
    private final AppRun app = new AppRun();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so these fields capture the static URLs before
     * the test changes them, and reset restores them.
     */
    private final String stream = Constant.Song_Url;
    private final String settings = Constant.URL_SERVE;

    @Before
    public void station() throws Exception {
        AppRun.ensureStation();
    }

    @After
    public void reset() throws Exception {
        Constant.Song_Url = stream;
        Constant.URL_SERVE = settings;
        AppRun.reset();
    }

    /**
     * Returns true as soon as the channel reaches the given state, or false once 5000 ms have
     * passed without it.
     */
    private static boolean in(int state) throws InterruptedException {
        return AppRun.idleUntil(() -> BASS.BASS_ChannelIsActive(BassService.chan) == state, 5000);
    }

    @Test
    public void listenConnectsPlaysPausesAndResumes() throws Exception {
        Activity home = app.launch();
        TextView status = home.findViewById(R.id.txtStreamStatus);
        assertTrue(in(BASS.BASS_ACTIVE_PLAYING));
        // The wait's result is not checked; the next assertion fails instead if the status line
        // never hides. Hiding leaves the text unchanged, so "Conectando..." is still read
        // afterwards.
        AppRun.idleUntil(() -> status.getVisibility() == View.GONE, 2000);
        assertEquals("Conectando...", status.getText().toString());
        assertEquals(View.GONE, status.getVisibility());

        View playPause = home.findViewById(R.id.iv_playpause);
        // Two clicks in a row end paused, and a third resumes playing.
        playPause.performClick();
        playPause.performClick();
        assertTrue(in(BASS.BASS_ACTIVE_PAUSED));
        playPause.performClick();
        assertTrue(in(BASS.BASS_ACTIVE_PLAYING));

        // after the pause the screen still answers each service message once
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        LocalBroadcastManager.getInstance(context).sendBroadcast(
                new Intent("senddata").putExtra("serviceMessage", 3).putExtra("message", "Vinheta"));
        // The condition is never true, so the call only waits; its result is ignored.
        AppRun.idleUntil(() -> false, 0);
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
    }

    @Test
    public void aDeadStreamSaysNotPlaying() throws Exception {
        // Both addresses point at port 9 on this machine, where the test expects no server to
        // answer, so both the settings fetch and the stream fail.
        Constant.URL_SERVE = "http://localhost:9/settings.json";
        Constant.Song_Url = "http://localhost:9/stream";
        Activity home = app.launch();
        TextView status = home.findViewById(R.id.txtStreamStatus);
        // Waits up to 5000 ms for the failure to show, then expects the alert that says the radio
        // is off.
        assertTrue(AppRun.idleUntil(() -> "Not Playing".equals(status.getText().toString()), 5000));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Rádio Desligada", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void nowPlayingShowsTheTitleArtistAndPicture() throws Exception {
        // Cleared so that the wait below passes only once the app has set a new picture URL for
        // this title.
        Constant.IMAGE = "";
        Activity home = app.launch();
        TextView title = home.findViewById(R.id.tv_title);
        assertTrue(AppRun.idleUntil(() -> Constant.IMAGE.endsWith("/art/Banda%20Azul.png"), 8000));
        // From the title "Banda Azul - Noite Clara", the artist comes out without the space before
        // the dash, while the album keeps the space after it. The notification shows the album
        // trimmed.
        assertEquals("Banda Azul - Noite Clara", title.getText().toString());
        assertEquals("Banda Azul", Constant.ARTIST);
        assertEquals(" Noite Clara", Constant.ALBUM);
        Notification shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("Noite Clara", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Banda Azul", shown.extras.getString(Notification.EXTRA_TEXT));

        // For an artist the picture lookup does not know, the artist still changes but the
        // previous picture stays.
        String known = Constant.IMAGE;
        Intent unknown = new Intent("senddata").putExtra("serviceMessage", 3).putExtra("message", "Trio Sem Nome - Estrada Velha");
        LocalBroadcastManager.getInstance(context).sendBroadcast(unknown);
        AppRun.idleUntil(() -> false, 1500);
        assertEquals("Trio Sem Nome", Constant.ARTIST);
        assertEquals(known, Constant.IMAGE);

        // A message with no dash sets the artist to "NA" and uses the whole message as the album.
        Intent noDash = new Intent("senddata").putExtra("serviceMessage", 3).putExtra("message", "Vinheta");
        LocalBroadcastManager.getInstance(context).sendBroadcast(noDash);
        AppRun.idleUntil(() -> false, 200);
        assertEquals("NA", Constant.ARTIST);
        assertEquals("Vinheta", Constant.ALBUM);
    }

    @Test
    public void notificationButtonsPauseResumeAndClose() throws Exception {
        Activity home = app.launch();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for notification 1 to be posted before reading its buttons.
        assertTrue(AppRun.idleUntil(() -> shadowOf(manager).getNotification(1) != null, 5000));
        Notification.Action[] buttons = shadowOf(manager).getNotification(1).actions;
        // The first button toggles between pause and play, and the screen's play/pause view is
        // marked selected while paused. The second button closes the radio.
        buttons[0].actionIntent.send();
        assertTrue(in(BASS.BASS_ACTIVE_PAUSED));
        assertTrue(home.findViewById(R.id.iv_playpause).isSelected());
        buttons[0].actionIntent.send();
        assertTrue(in(BASS.BASS_ACTIVE_PLAYING));
        buttons[1].actionIntent.send();
        AppRun.idleUntil(() -> false, 200);
        app.follow();
        // Closing stops the channel, removes notification 1 and destroys the home screen.
        assertEquals(BASS.BASS_ACTIVE_STOPPED, BASS.BASS_ChannelIsActive(BassService.chan));
        assertNull(shadowOf(manager).getNotification(1));
        assertTrue(home.isDestroyed());
    }

    @Test
    public void volumeBarAndSystemVolumeFollowEachOther() throws Exception {
        Activity home = app.launch();
        SeekBar bar = home.findViewById(R.id.seekbar);
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Moving the bar to 3 sets the music stream volume to 3. A system volume change followed
        // by its broadcast moves the bar back in step, here to 6.
        bar.setProgress(3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        context.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        assertTrue(AppRun.idleUntil(() -> bar.getProgress() == 6, 2000));

        // Once home has finished, a later change sent as "vol_changed" must leave the bar at 6,
        // even though the system volume is now 2.
        home.finish();
        app.follow();
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("vol_changed"));
        AppRun.idleUntil(() -> false, 0);
        assertEquals(6, bar.getProgress());
    }

    @Test
    public void recordingKeepsTheStreamBytesUnderTheNameTyped() throws Exception {
        Activity home = app.launch();
        assertTrue(in(BASS.BASS_ACTIVE_PLAYING));
        // Recording goes into this temporary file first. The wait needs it to pass 4096 bytes so
        // that the saved file holds real stream data.
        File temp = new File(HomeActivityNew.DOWNLOAD_PATH, "temp_radio.mp3");
        home.findViewById(R.id.iv_record).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.chronometer).getVisibility());
        assertTrue(AppRun.idleUntil(() -> temp.length() > 4096, 5000));

        // Play/pause is refused while recording.
        home.findViewById(R.id.iv_playpause).performClick();
        assertEquals("Please stop recording first", ShadowToast.getTextOfLatestToast());

        // A second click on record stops the recording and asks for a name. The typed name plus
        // ".mp3" becomes the file, and the temporary file is removed.
        home.findViewById(R.id.iv_record).performClick();
        AppRun.idleUntil(() -> false, 300);
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(name).getView()).setText("minha gravacao");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idleUntil(() -> false, 0);
        File saved = new File(HomeActivityNew.DOWNLOAD_PATH, "minha gravacao.mp3");
        assertFalse(temp.exists());
        byte[] bytes = Files.readAllBytes(saved.toPath());
        assertTrue(bytes.length > 4096);
        // Decoding as ISO-8859-1 maps each byte to one character, so the search sees the raw
        // bytes. The last check needs the first two bytes to count up by one, masked to the range
        // 0 to 255, so 0xff followed by 0x00 also passes.
        assertFalse(new String(bytes, StandardCharsets.ISO_8859_1).contains("StreamTitle"));
        assertEquals((bytes[0] + 1) & 0xff, bytes[1] & 0xff);
    }

    @Test
    public void playerPlaysTheListForwardAndSavesThePosition() throws Exception {
        app.launch();
        assertTrue(in(BASS.BASS_ACTIVE_PLAYING));
        // Two channels. Position 0 with isPlayAuto makes the player start the first one, which
        // shows up as a new BassService.chan in the playing state.
        ArrayList<CurrentPlayListBean> list = new ArrayList<>(Arrays.asList(
                new CurrentPlayListBean("Primeira", "http://localhost/stream?first", ""),
                new CurrentPlayListBean("Segunda", "http://localhost/stream?second", "")));
        Intent open = new Intent(context, PlayerActivity.class)
                .putExtra("position", 0).putExtra("list_data", list).putExtra("isPlayAuto", true);
        int first = BassService.chan;
        Activity player = app.start(open);
        assertTrue(AppRun.idleUntil(() -> BassService.chan != first
                && BASS.BASS_ChannelIsActive(BassService.chan) == BASS.BASS_ACTIVE_PLAYING, 5000));
        // The URL of the item playing is saved, and backward is disabled on the first item.
        assertEquals("http://localhost/stream?first", MyPreference.getInstance(context).getLastAlbumURL());
        assertFalse(player.findViewById(R.id.btnBackward).isEnabled());

        int playing = BassService.chan;
        // Forward moves to the second item, saves its URL and shows its name. Because it is the
        // last item, forward is disabled and backward enabled.
        player.findViewById(R.id.btnForward).performClick();
        assertTrue(AppRun.idleUntil(() -> BassService.chan != playing, 5000));
        assertEquals("http://localhost/stream?second", MyPreference.getInstance(context).getLastAlbumURL());
        assertEquals("Segunda", ((TextView) player.findViewById(R.id.tv_title)).getText().toString());
        assertFalse(player.findViewById(R.id.btnForward).isEnabled());
        assertTrue(player.findViewById(R.id.btnBackward).isEnabled());

        // Leaving the player stores the position, 1 here, in the "radio" preferences and stops the
        // channel.
        player.onBackPressed();
        assertEquals(1, context.getSharedPreferences("radio", Context.MODE_PRIVATE).getInt("last_album_position", -1));
        assertEquals(BASS.BASS_ACTIVE_STOPPED, BASS.BASS_ChannelIsActive(BassService.chan));

        // Opening the player with no list shows a toast asking the user to pick a channel.
        app.start(new Intent(context, PlayerActivity.class));
        assertEquals("Please select any channel first.", ShadowToast.getTextOfLatestToast());
    }
}
