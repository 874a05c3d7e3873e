/*
 * Runs the radio stream in a service that cannot be bound. Commands arrive as broadcasts at one
 * receiver, play() opens a BASS URL stream on a worker thread, and status goes back to the screens
 * as local broadcasts through send(). The static chan holds the current channel handle: pause,
 * resume and the title check read it, and play swaps it under the service's lock. While a
 * recording file is open, the download callback copies each chunk of the stream into it.
 * showNotification builds notification 1 from Constant's ALBUM, ARTIST and IMAGE, and its buttons
 * send commands back to the same receiver.
 */
package app.radioservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import app.constant.Constant;
import app.preference.MyPreference;
import app.util.Logger;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cynefen.HomeActivityNew;
import com.subhost.vhssound.R;
import com.un4seen.bass.BASS;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays the radio through BASS. Screens send it "send_to_service_data" broadcasts with an int
 * "activityMessage": 20 notification update, 21 play the last saved URL, 22 record (boolean
 * "recStatus"), 23 send the title and state again, 24 resume, 25 pause; the notification's buttons
 * send 12 (play/pause) and 16 (close). It answers through LocalBroadcastManager with "senddata",
 * an int "serviceMessage" and a String "message": 1 status text, 2 cannot play, 3 stream title,
 * 5 paused, 9 playing, 12 "play"/"pause", 16 closed. The system's volume changes are sent on
 * locally as "vol_changed".
 */
public class BassService extends Service {
    /**
     * Handle of the current BASS channel, 0 until the first stream opens; it is public and static
     * so other classes can read and reset it.
     */
    public static int chan;
    /**
     * Suffix of the recording file's name; it is added whatever format the stream has, and the
     * bytes are written as received.
     */
    public static String fileformat = ".mp3";
    /**
     * Holds the player that Fragment_Recording uses for recordings, so a later tap can stop the
     * one before.
     */
    public static MediaPlayer mediaPlayer;

    /**
     * The lazy group stops at the first "';", so "StreamTitle='A - B';StreamUrl='';" yields "A -
     * B".
     */
    private static final Pattern STREAM_TITLE = Pattern.compile("StreamTitle='(.*?)';");
    /**
     * The last title sent, kept so that command 23 can repeat it; it stays empty until the stream
     * reports one.
     */
    private String title = "";
    /**
     * The open recording file, or null. It is volatile because the BASS download thread reads it
     * while commands on the main thread change it.
     */
    private volatile FileOutputStream recording;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Volume changes carry no activityMessage, so they are passed on and return before the
            // switch.
            if ("android.media.VOLUME_CHANGED_ACTION".equals(intent.getAction())) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("vol_changed"));
                return;
            }
            // A missing code reads as 0, and 0 and unknown codes match no case.
            switch (intent.getIntExtra("activityMessage", 0)) {
                case 21:
                    play(MyPreference.getInstance(context).getLastAlbumURL());
                    break;
                case 24:
                    resume();
                    break;
                case 25:
                    pause();
                    break;
                case 23:
                    // Lets a screen opened after playback began catch up on the title and the
                    // playing state.
                    if (title.length() > 0) {
                        send(3, title);
                    }
                    if (BASS.BASS_ChannelIsActive(chan) == BASS.BASS_ACTIVE_PLAYING) {
                        send(9, "");
                    }
                    break;
                case 22:
                    record(intent.getBooleanExtra("recStatus", false));
                    break;
                case 20:
                    showNotification();
                    break;
                case 12:
                    // The toggle first sends 5 or 9 from pause or resume, then this 12 reply. In a
                    // state that is neither paused nor stopped, resume does nothing but the reply
                    // is still "play".
                    if (BASS.BASS_ChannelIsActive(chan) == BASS.BASS_ACTIVE_PLAYING) {
                        pause();
                        send(12, "pause");
                    } else {
                        resume();
                        send(12, "play");
                    }
                    break;
                case 16:
                    // Screens get 16 before the service stops; its onDestroy then frees BASS.
                    send(16, "");
                    stopSelf();
                    break;
            }
        }
    };

    private final BASS.DOWNLOADPROC download = new BASS.DOWNLOADPROC() {
        @Override
        public void DOWNLOADPROC(ByteBuffer buffer, int length, Object user) {
            // Read once into a local, so a record(false) that clears the field meanwhile cannot
            // leave a null here in the middle of the call.
            FileOutputStream out = recording;
            if (out != null) {
                try {
                    out.getChannel().write(buffer);
                } catch (IOException e) {
                    // A failed write is only logged; the file stays open and later chunks are
                    // still tried.
                    Logger.error("Recording stopped: " + e);
                }
            }
        }
    };

    private final BASS.SYNCPROC metaSync = new BASS.SYNCPROC() {
        @Override
        public void SYNCPROC(int handle, int channel, int data, Object user) {
            // Runs on a BASS thread each time the stream's metadata changes.
            showTitle(channel);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter("send_to_service_data");
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        // The receiver is not exported, which keeps other apps' broadcasts out; the notification's
        // intents name this package so they still get through.
        registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Nothing can bind to the service; screens drive it only through broadcasts.
        return null;
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops commands from arriving during teardown, and the recording is
        // closed before BASS_Free releases the stream it copies.
        unregisterReceiver(receiver);
        record(false);
        BASS.BASS_Free();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(1);
        super.onDestroy();
    }

    /** Connects off the main thread; the new channel replaces the one playing before. */
    private void play(final String url) {
        // Status 1 goes out at once, before the connection, which can take a while.
        send(1, "Conectando...");
        new Thread() {
            @Override
            public void run() {
                // Blocks this worker thread until the connection succeeds or fails. A result of 0
                // is failure: it is reported as 2 and the old channel is left playing.
                int handle = BASS.BASS_StreamCreateURL(url, 0, 0, download, null);
                if (handle == 0) {
                    send(2, "");
                    return;
                }
                // The sync is attached before the channel becomes current, so no title change is
                // lost; showTitle ignores it until chan equals this handle.
                BASS.BASS_ChannelSetSync(handle, BASS.BASS_SYNC_META, 0, metaSync, null);
                // Swapping under the service's lock makes two play() threads that race each free
                // exactly the channel they replace.
                synchronized (BassService.this) {
                    BASS.BASS_StreamFree(chan);
                    chan = handle;
                }
                BASS.BASS_ChannelPlay(handle, false);
                send(9, "");
                // Picks up any title already received by the time the stream opened.
                showTitle(handle);
            }
        }.start();
    }

    private void pause() {
        // Status 5 is sent whether or not BASS could pause the channel.
        BASS.BASS_ChannelPause(chan);
        send(5, "");
    }

    private void resume() {
        // A paused channel resumes in place, a stopped one reconnects to the saved URL, and any
        // other state is left alone.
        int state = BASS.BASS_ChannelIsActive(chan);
        if (state == BASS.BASS_ACTIVE_PAUSED) {
            BASS.BASS_ChannelPlay(chan, false);
            send(9, "");
        } else if (state == BASS.BASS_ACTIVE_STOPPED) {
            play(MyPreference.getInstance(this).getLastAlbumURL());
        }
    }

    private void showTitle(int handle) {
        Object meta = BASS.BASS_ChannelGetTags(handle, BASS.BASS_TAG_META);
        // The handle == chan test drops metadata from a channel that has since been replaced.
        if (meta != null && handle == chan) {
            Matcher matcher = STREAM_TITLE.matcher(meta.toString());
            // An empty title keeps the previous one.
            if (matcher.find() && matcher.group(1).length() > 0) {
                title = matcher.group(1);
                send(3, title);
            }
        }
    }

    /** Writes the stream's bytes to DOWNLOAD_PATH/temp_radio + fileformat while on. */
    private void record(boolean start) {
        try {
            if (start) {
                // The file is created or truncated, so each recording overwrites the temp_radio
                // file left by the last one.
                recording = new FileOutputStream(new File(HomeActivityNew.DOWNLOAD_PATH, "temp_radio" + fileformat));
            } else if (recording != null) {
                // The field is cleared before close so the download callback stops writing to a
                // stream that is about to close.
                FileOutputStream out = recording;
                recording = null;
                out.close();
            }
        } catch (IOException e) {
            Logger.error("Cannot record: " + e);
        }
    }

    private void showNotification() {
        final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Creating a channel that already exists changes nothing, so repeated 20 commands reuse
        // the same channel.
        manager.createNotificationChannel(new NotificationChannel("radio", getString(R.string.app_name),
                NotificationManager.IMPORTANCE_LOW));
        final Notification.Builder builder = new Notification.Builder(this, "radio")
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle(Constant.ALBUM.trim())
                .setContentText(Constant.ARTIST)
                .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, HomeActivityNew.class),
                        PendingIntent.FLAG_IMMUTABLE))
                .addAction(0, "Tocar/Pausar", command(12))
                .addAction(0, "Fechar", command(16));
        // Posted first without the picture so it shows at once; when Glide delivers the bitmap, id
        // 1 is posted again with the large icon and replaces it.
        manager.notify(1, builder.build());
        if (Constant.IMAGE.length() > 0) {
            Glide.with(getApplicationContext()).load(Constant.IMAGE).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap picture, GlideAnimation<? super Bitmap> animation) {
                    manager.notify(1, builder.setLargeIcon(picture).build());
                }
            });
        }
    }

    private PendingIntent command(int message) {
        // Naming the package makes the broadcast explicit, so it reaches the receiver that is not
        // exported.
        Intent intent = new Intent("send_to_service_data").setPackage(getPackageName());
        intent.putExtra("activityMessage", message);
        // The command doubles as the request code, which keeps the 12 and 16 intents apart; with
        // equal codes, intents that differ only in extras would share one PendingIntent.
        return PendingIntent.getBroadcast(this, message, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    private void send(int type, String message) {
        Intent intent = new Intent("senddata");
        intent.putExtra("serviceMessage", type);
        intent.putExtra("message", message);
        // A local broadcast: only receivers inside this process hear it.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
