/*
 * Runs the main radio player screen. It makes sure the BASS-based playback service is running,
 * then talks to it in both directions through broadcasts. Commands go out on one shared Intent
 * with action send_to_service_data, whose integer extra activityMessage selects the command. The
 * service's replies arrive on the local senddata receiver, keyed by serviceMessage. The play
 * button's tag (play or pause) and isRec together hold the screen's state, and onClick, the
 * receiver and onDestroy all branch on them. Around that core sit a volume slider bound to the
 * music stream, stream-title parsing with an artist-image lookup, recording and naming, and
 * ad-gated navigation to other screens.
 */
package com.cynefen;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.constant.Constant;
import app.imageloader.ImageLoader;
import app.preference.AdPreference;
import app.preference.MyPreference;
import app.radioservice.BassService;
import app.util.Logger;

import com.WakeUp_Alarm.AlarmActivity;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.subhost.vhssound.R;
import com.un4seen.bass.BASS;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both listener interfaces so AddListener can send every button to the single onClick
 * switch keyed by view id, and the slider can take this activity as its listener.
 */
public class HomeActivityNew extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    FloatingActionButton fabclose,fab4;
    /**
     * Public static so other classes can reach the play and record buttons; each onCreate replaces
     * them with the new screen's views through init.
     */
    public static ImageView iv_playpause;
    public static ImageView iv_record;
    ImageView iv_background;
    private TextView tv_title;
    ImageView iv_station;
    private ImageLoader mImageLoader;
    Handler myHandler;
    /**
     * Static copy of the play button's tag, set next to each setTag in onClick and MyTimerTask.
     */
    public static String TAG="pause";
    /**
     * True between starting and stopping a recording; while set, the play button refuses to start
     * playback.
     */
    private boolean isRec;
    /**
     * One command Intent is reused for every send. Extras stay on it between sends, so a message
     * also carries any earlier progress or recStatus extra until StartService replaces the Intent
     * with a fresh one.
     */
    private Intent intentForService;
    private RefreshDataBroadCast refreshBroadCast;
    private String url;
    public static Chronometer chronometer;
    ImageView iv_share;
    ImageView iv_call;
    ImageView iv_recordlist;
    private boolean permissionToCallAccepted = false;
    private boolean permissionToRecordAccepted=false;
    private boolean permissionToReadContactsAccepted=false;
    /**
     * Order matters: onRequestPermissionsResult reads the granted results by index into this
     * array.
     */
    private String [] permissions = {"android.permission.CALL_PHONE","android.permission.RECORD_AUDIO","android.permission.READ_CONTACTS","android.permission.WRITE_EXTERNAL_STORAGE","android.permission.READ_EXTERNAL_STORAGE"};
    ImageView iv_sleep;
    ImageView iv_whatsapp;
    ImageView Wake_up;
    RelativeLayout relative_chronometer,relative_duration;
    SeekBar seekBar;
    /**
     * Millisecond positions that MyTimerTask compares; equal values trigger a restart.
     */
    long total_duration=0;
    long current_duration=0;
    private AudioManager audioManager;
    String urls;
    private TextView tvBufferStatus;
    /**
     * Recording folder, the external storage root plus the app name; setAudioName builds its file
     * paths from it.
     */
    public static String DOWNLOAD_PATH;
    private long currentTime;
    /**
     * Read by service message 14: at 0 a prev message leaves the button untouched.
     */
    public int position;

    /**
     * Order matters: init must find the views before AddListener attaches to them and before
     * setVolumeControls reads seekBar, LoadInterstitial must create interstitialAd before any
     * click uses it, and SetList needs the image views for the artwork.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_new);



        DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name);
        int requestCode=200;
        // Permission requests are asynchronous: onCreate carries on, and the answer arrives later
        // in onRequestPermissionsResult with code 200. Below API 23 nothing is requested and that
        // callback is not triggered from here.
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(permissions , requestCode);
        }

        /** Check if SDcard Exists */
        Boolean isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        // Both branches create the same folder when it is missing, so the mounted state does not
        // change what happens.
        if (isSDPresent == true) {
            File file = new File(DOWNLOAD_PATH);
            if (!file.isDirectory()) {
                file.mkdirs();
            }
        } else {

            File file = new File(DOWNLOAD_PATH);
            if (!file.isDirectory()) {
                file.mkdirs();
            }
        }


        init();
        AddListener();
        LoadInterstitial();
        // SetList calls StartService, which sets the tag to play, so once onCreate ends the button
        // reads play.
        iv_playpause.setTag("pause");
        if (Constant.Song_Url.startsWith("https:")) {
            urls = Constant.Song_Url.replace("https:", "http:");
            SetList(urls);
        } else {
            urls=Constant.Song_Url;
            SetList(urls);
        }
        myHandler = new Handler();

        String Record_status = getResources().getString(R.string.recording_status);
        String admob_status = getResources().getString(R.string.admob_status);

        // The resource is matched ignoring case; a value that is neither true nor false leaves the
        // layout's own visibility.
        if(Record_status.equalsIgnoreCase("true")){
            iv_record.setVisibility(View.VISIBLE);
            iv_recordlist.setVisibility(View.VISIBLE);
        }else if(Record_status.equalsIgnoreCase("false"))
        {
            iv_record.setVisibility(View.GONE);
            iv_recordlist.setVisibility(View.GONE);
        }


        // Runs after init so seekBar exists, and takes over the slider's listener from the one
        // init set.
        setVolumeControls();
        mVolumeChangedBroadcast = new VolumeChangedBroadcast();
        // Registered on the application context's LocalBroadcastManager, so these stay registered
        // regardless of this activity until onDestroy unregisters them.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                mVolumeChangedBroadcast,
                new IntentFilter("vol_changed"));
        mSTimeBroadcast = new SleeperTimeBroadcast();
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                mSTimeBroadcast,
                new IntentFilter("sleeper_time_broadcast"));

        // The banner ad is requested whatever admob_status says; the flag below only shows or
        // hides the view.
        MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.admob_id));

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Runs after SetList has already started the service and sent its first command.
        stopmus();

        if(admob_status.equalsIgnoreCase("true"))
        {
            mAdView.setVisibility(View.VISIBLE);
        }
        else if(admob_status.equalsIgnoreCase("false"))
        {
            mAdView.setVisibility(View.GONE);
        }


    }


    /**********
     *  Stop the static media player left over in the service
     ***********/

    protected void stopmus() {

        // BassService.mediaPlayer is static and outlives activities, so it is stopped and then set
        // to null; the null check makes a second call do nothing.
        if (BassService.mediaPlayer != null)
        {
            BassService.mediaPlayer.stop();
            BassService.mediaPlayer = null;

        }
    }

    /**
     * Only user drags are forwarded: progress and command 55 go on the shared Intent, and the
     * progress extra then rides along on every later send from that Intent.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser)
        {
            intentForService.putExtra("progress", progress);
            intentForService.putExtra("activityMessage", 55);
            sendBroadcast(intentForService);
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Called by SetList on each load. It starts BassService if needed, makes a fresh command
     * Intent and swaps in a new senddata receiver. The tags it sets put the screen back in the
     * not-playing, not-recording state.
     */
    public void StartService(){
        isAudioPlayService();
        intentForService = new Intent("send_to_service_data");
        mImageLoader =  ImageLoader.getInstance(this);

        // Removing the old receiver first keeps a single one registered, even though SetList runs
        // again on every pause tap.
        if (refreshBroadCast != null)
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(refreshBroadCast);
        refreshBroadCast = new RefreshDataBroadCast();
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                refreshBroadCast,
                new IntentFilter("senddata"));
        // A play tag means not playing, and selected false shows that state; the record button is
        // selected while idle.
        iv_playpause.setTag("play");
        iv_playpause.setSelected(false);
        iv_record.setSelected(true);
        iv_record.setTag("start_rec");

    }


    /**
     * Finds BassService by comparing class names as plain strings among the running services;
     * renaming or moving that class would make this report false and start it again.
     */
    private boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("app.radioservice.BassService".equals(service.service.getClassName())) {
                Logger.error("  MusicPlayer Service Is running...");
                return true;
            }
        }
        Logger.error("  MusicPlayer Service Is not running...");
        return false;
    }

    /**
     * Starts the service only when it is not found running; startService on a running service just
     * delivers another start command.
     */
    private void isAudioPlayService() {
        if(!isMyServiceRunning()){

            Logger.error("  MusicPlayer Service Start ...");
            startService(new Intent(this,BassService.class));
        }
    }

    /**
     * The screen finishes unless call, record and contacts were all granted. Any other request
     * code leaves the flags untouched, and they stay false until a code-200 result sets them, so
     * that also finishes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch(requestCode){
            case 200:

                // The indices follow the order of the permissions array: index 0 is CALL_PHONE,
                // 1 is RECORD_AUDIO and 2 is READ_CONTACTS, and the two storage results are not
                // checked. Fewer than three results (an interrupted request gives none) count as
                // refused.
                if (grantResults.length < 3) break;
                permissionToCallAccepted = grantResults[0]== PackageManager.PERMISSION_GRANTED;
                permissionToRecordAccepted=grantResults[1]== PackageManager.PERMISSION_GRANTED;
                permissionToReadContactsAccepted=grantResults[2]== PackageManager.PERMISSION_GRANTED;

                break;
        }
        if(!permissionToCallAccepted ) super.finish();
        if(!permissionToRecordAccepted)   super.finish();
        if(!permissionToReadContactsAccepted)   super.finish();

    }
    /**
     * Back shows the exit confirmation instead of closing the activity.
     */
    @Override
    public void onBackPressed() {
        Showdialoge();
    }


    /**
     * Most player controls are looked up inside the relative frame, the rest from the whole
     * layout. The skip buttons are hidden and the slider shown, and the four animations for
     * animateFAB are loaded here.
     */
    public void init()
    {

        relative = (FrameLayout) findViewById(R.id.relative);
        tv_title = (TextView) relative.findViewById(R.id.tv_title);
        tv_title.setSelected(true);
        iv_playpause= (ImageView) relative.findViewById(R.id.iv_playpause);
        iv_station = (ImageView) relative.findViewById(R.id.iv_songimage);
        iv_call=(ImageView)relative.findViewById(R.id.iv_call);
        iv_recordlist=(ImageView) relative.findViewById(R.id.iv_record_list);
        relative_chronometer= (RelativeLayout) findViewById(R.id.relative_chronometer);
        relative_duration= (RelativeLayout) findViewById(R.id.relative_duration);
        linearLayout = (LinearLayout) findViewById(R.id.linear);
        iv_share=(ImageView)findViewById(R.id.iv_share);
        iv_whatsapp = (ImageView) findViewById(R.id.iv_whatsapp);
        iv_sleep = (ImageView) findViewById(R.id.iv_sleep);
        tvBufferStatus = (TextView) findViewById(R.id.txtStreamStatus);
        iv_record = (ImageView) findViewById(R.id.iv_record);
        // The chronometer's id comes from another library's R class, not this app's.
        chronometer=(Chronometer) findViewById(com.onesignal.R.id.chronometer);
        iv_background=(ImageView)findViewById(R.id.iv_background);
       Wake_up=(ImageView)findViewById(R.id.wake_up);
        btnForward = (ImageView) relative.findViewById(R.id.btnForward);
        btnBackward = (ImageView) relative.findViewById(R.id.btnBackward);
        seekBar=(SeekBar)relative.findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setVisibility(View.VISIBLE);
        btnForward.setVisibility(View.GONE);
        btnBackward.setVisibility(View.GONE);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fabclose = (FloatingActionButton) findViewById(R.id.fab7);
        fab1 = (FloatingActionButton) findViewById(R.id.facebook);
        fab2 = (FloatingActionButton) findViewById(R.id.insta);
        fab3 = (FloatingActionButton) findViewById(R.id.twitter);
        fab4 = (FloatingActionButton) findViewById(R.id.site);
        fab_open = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
        fab_close = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);
        rotate_forward = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_forward);
        rotate_backward = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_backward);

    }


    /**
     * The open and closed states toggle on isFabOpen. When closing, all four stop being
     * clickable, and all four become clickable again on opening.
     */
    public void animateFAB(){

        // isFabOpen starts false, so the first tap opens the menu.
        if(isFabOpen){

            fab.startAnimation(rotate_backward);
            fab1.startAnimation(fab_close);
            fab2.startAnimation(fab_close);
            fab3.startAnimation(fab_close);
            fab4.startAnimation(fab_close);
            fab1.setClickable(false);
            fab2.setClickable(false);
            fab3.setClickable(false);
            fab4.setClickable(false);
            isFabOpen = false;
            Log.d("fab", "close");

        } else {

            fab.startAnimation(rotate_forward);
            fab1.startAnimation(fab_open);
            fab2.startAnimation(fab_open);
            fab3.startAnimation(fab_open);
            fab4.startAnimation(fab_open);
            fab1.setClickable(true);
            fab2.setClickable(true);
            fab3.setClickable(true);
            fab4.setClickable(true);
            isFabOpen = true;
            Log.d("fab", "open");

        }
    }

    /**
     * Yes cancels notification 1 and ends the whole process, so onDestroy does not run and its
     * service stop and receiver cleanup are skipped. No only closes the dialog, which cannot be
     * closed by touching outside it.
     */
    public void Showdialoge() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog);
        RelativeLayout relative = (RelativeLayout) dialog.findViewById(R.id.relative);
        final TextView tv_yes = (TextView) dialog.findViewById(R.id.tv_yes);
        final TextView tv_no = (TextView) dialog.findViewById(R.id.tv_no);


        dialog.show();
        tv_yes.setOnClickListener(new View.OnClickListener() {

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                clearNotification();

                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });
        tv_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Every view here uses this activity's onClick, which tells them apart by id.
     */
    private void AddListener()
    {
        iv_playpause.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        iv_call.setOnClickListener(this);
        iv_whatsapp.setOnClickListener(this);
        iv_sleep.setOnClickListener(this);
        iv_record.setOnClickListener(this);
        iv_recordlist.setOnClickListener(this);
        Wake_up.setOnClickListener(this);
        fab.setOnClickListener(this);
        fabclose.setOnClickListener(this);
        fab1.setOnClickListener(this);
        fab2.setOnClickListener(this);
        fab3.setOnClickListener(this);
        fab4.setOnClickListener(this);
    }

    /**
     * Removes only the notification this app posted with id 1.
     */
    public void clearNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1);
    }

    /**
     * Binds the slider to the music stream: its range runs from 0 to the stream maximum and its
     * position is the current level. Each change, whether from a drag or from setProgress, writes
     * the level straight to AudioManager with no flags, so no system volume panel appears. For
     * example, a maximum of 15 gives 16 steps, and dragging to 7 sets level 7.
     */
    private void setVolumeControls() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int curVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        seekBar.setMax(maxVol);
        seekBar.setProgress(curVol);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { /* Nothing to do */ }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { /* Nothing to do */ }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }
        });
    }

    /**
     * Keeps the slider in step when vol_changed arrives. setProgress goes through the listener
     * from setVolumeControls, which writes back the same level just read, so no loop follows.
     * audioManager is fetched if it is still null.
     */
    private class VolumeChangedBroadcast extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("vol_changed")) {
                if (audioManager == null)
                    audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

                int curVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                seekBar.setProgress(curVol);
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Single dispatcher for every button AddListener registered, keyed by view id.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {


            // The tag holds the state: play means nothing is playing, so a tap starts playback;
            // pause means it is playing, so a tap stops it. Starting is refused while recording.
            case R.id.iv_playpause:

                if (iv_playpause.getTag().toString().equalsIgnoreCase("play")) {

                    if (isRec) {

                        Toast.makeText(getApplicationContext(), "Please stop recording first", Toast.LENGTH_SHORT).show();

                    } else {

                        if (url.startsWith("http://")) {
                            intentForService.putExtra("activityMessage", 24);
                            sendBroadcast(intentForService);
                            iv_playpause.setTag("pause");
                            TAG = "pause";
                            iv_playpause.setSelected(true);
                        } else {
                            startMusicPlayer();
                            intentForService.putExtra("activityMessage", 24);
                            sendBroadcast(intentForService);
                            iv_playpause.setTag("pause");
                            TAG = "pause";
                            iv_playpause.setSelected(true);
                        }
                    }
                } else {
                    // SetList runs again here, so this branch replaces the receiver and re-runs
                    // onBassServiceConnected before message 25 is sent.
                    SetList(urls);
                    // After SetList the Intent is new, so command 25 here goes out without older
                    // extras. On the non-http path the second send repeats the 21 that
                    // startMusicPlayer just put.
                    if (url.startsWith("http://")) {
                        intentForService.putExtra("activityMessage", 25);
                        sendBroadcast(intentForService);
                        iv_playpause.setSelected(false);
                        iv_playpause.setTag("play");
                        TAG = "play";
                    } else {
                        startMusicPlayer();
                        sendBroadcast(intentForService);
                        iv_playpause.setSelected(false);
                        iv_playpause.setTag("play");
                        TAG = "play";
                   }

                }

                break;

            // ACTION_CALL dials at once, which needs the CALL_PHONE permission, the first entry of
            // the permissions array.
            case R.id.iv_call:
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + Constant.Whatsapp_NUMBER));
                startActivity(callIntent);
                break;

            // Opens a chat only when the number is known in contacts. Otherwise it opens the
            // contact editor pre-filled, and onActivityResult then launches the messaging app.
            case R.id.iv_whatsapp:
                boolean tem_whatsapp = isAppInstalled("com.whatsapp");
                if (tem_whatsapp) {
                    Uri contatos = ContactsContract.Contacts.CONTENT_URI;
                    // The selection is just the HAS_PHONE_NUMBER column, which SQLite treats as
                    // true when nonzero, so only contacts with a phone number are returned.
                    Cursor cursor = getContentResolver().query(contatos, null, ContactsContract.Contacts.HAS_PHONE_NUMBER, null, null);
                    Log.e("livro", "Foram achados " + cursor.getCount() + " contatos");
                    ArrayList<String> adicionados = new ArrayList<String>();
                    while(cursor.moveToNext()) {
                        Log.e("livro", "numeros " +cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));
                        Log.e("livro", "numeros " +cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
                        adicionados.add(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
                        // Display names are matched against the same literal contact name used in
                        // the insert below; the first match closes the cursor and opens the chat
                        // at once.
                        if (adicionados.contains("Rádio Name"))
                        {
                            cursor.close();
                            chamarWhatsapp();
                            return;
                        }
                    }
                    cursor.close();

                    // Checks whether any display name equals the number string itself, as when a
                    // contact was saved with its number as its name.
                    if (adicionados.contains(Constant.Whatsapp_NUMBER)) {
                        chamarWhatsapp();
                    } else {
                        Toast.makeText(this, "Voce ainda não tem nosso numero adicionado aos seus contatos.", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
                        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                        intent.putExtra(ContactsContract.Intents.Insert.NAME, "Rádio Name")
                                .putExtra(ContactsContract.Intents.Insert.PHONE, Constant.Whatsapp_NUMBER);
                        // Request code 1; onActivityResult does not check it.
                        startActivityForResult(intent, 1);
                    }

                } else {
                    Toast.makeText(this, "Voce deve ter o whatsapp instalado.", Toast.LENGTH_SHORT).show();
                }

                break;
            // The same ad gate guards this, the alarm and the timer buttons. With an interstitial
            // loaded, the ad shows when either no ad has closed yet on this screen (isAdShown
            // starts true) or at least 1000 ms have passed since the last ad opened, a time kept
            // in AdPreference across launches. Example: a saved time of 10000 and a current time
            // of 10600 differ by 600, so after one closed ad no second one shows. The target
            // screen starts first and the ad shows over it.
            case R.id.iv_record_list:

                 currentTime = System.currentTimeMillis();
                boolean isTimePassed;

                if (currentTime - (AdPreference.getInstance(HomeActivityNew.this).get_prev_time()) >= 1000L) {
                    isTimePassed = true;
                } else isTimePassed = false;

                if (interstitialAd.isLoaded() && (isAdShown || isTimePassed == true)) {

                    startActivity(new Intent(HomeActivityNew.this, Fragment_Recording.class));
                    interstitialAd.show();
                    Log.d("MyAd", "show");
                } else {

                    startActivity(new Intent(HomeActivityNew.this, Fragment_Recording.class));

                }

                break;

            // The message uses Constant.ALBUM, which title messages from the service update, so it
            // names whatever is playing at that moment.
            case R.id.iv_share:

                String AppNAme = getResources().getString(R.string.app_name);

                String link = "https://play.google.com/store/apps/details?id=" + getPackageName();

                String text1 = " Eu estou escutando " + Constant.ALBUM + " na " + AppNAme;

                String text2 = ", você também pode ouvir usando este aplicativo: " + link;


                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);

                share.setType("text/plain");

                share.putExtra(Intent.EXTRA_TEXT, text1 + text2);

                startActivity(Intent.createChooser(share, "Share via"));


                break;

            // Same ad gate as the record list, opening the alarm screen.
            case R.id.wake_up:

                currentTime = System.currentTimeMillis();

                if ((currentTime - AdPreference.getInstance(HomeActivityNew.this).get_prev_time()) >= 1000L) {
                    isTimePassed = true;
                } else isTimePassed = false;

                if (interstitialAd.isLoaded() && (isAdShown || isTimePassed == true)) {

                    startActivity(new Intent(HomeActivityNew.this, AlarmActivity.class));
                    interstitialAd.show();
                    Log.d("MyAd", "show");
                } else {

                    startActivity(new Intent(HomeActivityNew.this, AlarmActivity.class));

                }

               break;


            // Same ad gate, opening the sleep timer screen.
            case R.id.iv_sleep:
                currentTime = System.currentTimeMillis();

                if ((currentTime - AdPreference.getInstance(HomeActivityNew.this).get_prev_time()) >= 1000L) {
                    isTimePassed = true;
                } else isTimePassed = false;

                if (interstitialAd.isLoaded() && (isAdShown || isTimePassed == true)) {

                    startActivity(new Intent(HomeActivityNew.this, TimerActivity.class));
                    interstitialAd.show();
                    Log.d("MyAd", "show");
                } else {

                    startActivity(new Intent(HomeActivityNew.this, TimerActivity.class));

                }
                break;

            // Rec_Status false blocks recording outright. Otherwise the tag toggles between
            // start_rec and stop_rec, and either way command 22 goes out with the new isRec.
            case R.id.iv_record:

                String record = getResources().getString(R.string.Rec_Status);
                if(record.equalsIgnoreCase("false"))
                {
                    Toast.makeText(HomeActivityNew.this,"Recording Not Available in Current Version",Toast.LENGTH_LONG).show();
                }
                else {
                    if (iv_record.getTag().toString().equalsIgnoreCase("start_rec")) {
                        iv_record.setSelected(false);
                        chronometer.setVisibility(View.VISIBLE);
                        // Setting the base to now makes the chronometer count from 00:00.
                        chronometer.setBase(SystemClock.elapsedRealtime());
                        chronometer.start();
                        iv_record.setTag("stop_rec");
                        isRec = true;
                    } else {
                        iv_record.setSelected(true);
                        isRec = false;
                        chronometer.setVisibility(View.GONE);
                        // setAudioName only shows the dialog and returns, so command 22 with
                        // recStatus false below reaches the service before the user names the
                        // file.
                        setAudioName();
                        chronometer.stop();
                        iv_record.setTag("start_rec");
                    }
                    intentForService.putExtra("activityMessage", 22);
                    intentForService.putExtra("recStatus", isRec);
                    sendBroadcast(intentForService);
                }

                break;

            case R.id.fab:
            animateFAB();
                break;

            // Shows the same exit confirmation as Back.
            case R.id.fab7:
                Showdialoge();
                break;

            // The three social buttons and the site button each open WebviewActivity with a Url
            // extra taken from Constant.
            case R.id.facebook:
                Intent i = new Intent(HomeActivityNew.this, WebviewActivity.class);
                i.putExtra("Url", Constant.Facebook_URL);
                startActivity(i);
                break;

            case R.id.insta:
                 i = new Intent(HomeActivityNew.this, WebviewActivity.class);
                i.putExtra("Url", Constant.Instagram_URL);
                startActivity(i);
                break;

            case R.id.twitter:
                 i = new Intent(HomeActivityNew.this, WebviewActivity.class);
                i.putExtra("Url", Constant.Twitter_URL);
                startActivity(i);
                break;

            // Frees BASS, stops the service and drops two receivers before switching to Tv; the
            // volume receiver stays registered until onDestroy.
            case R.id.tv:

                BASS.BASS_Free();
                stopService(new Intent(getApplicationContext(), BassService.class));
                LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(refreshBroadCast);
                LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mSTimeBroadcast);
                 i = new Intent(HomeActivityNew.this, Tv.class);
                startActivity(i);

                break;
            case R.id.site:
            i = new Intent(HomeActivityNew.this, WebviewActivity.class);
            i.putExtra("Url", Constant.URL_SITE);
                startActivity(i);
                break;

        }
    }

    /**
     * Shows a progress dialog that cannot be cancelled, then starts the messaging app when the
     * timer ends. It runs for any returning result, because request and result codes are not read.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        final ProgressDialog pg = new ProgressDialog(this);
        pg.setMessage("aguarde...");
        pg.show();
        pg.setCancelable(false);

        // The 1000 ms ticks do nothing; only onFinish acts, after the 5000 ms run.
        new CountDownTimer(5000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                pg.dismiss();
                Intent intentw = getPackageManager().getLaunchIntentForPackage("com.whatsapp");
                startActivity(intentw);
            }
        }.start();

    }


    /**
     * An smsto URI with the number, plus the package set, limits the send intent to that one app,
     * which opens a chat with an empty message box.
     */
    private void chamarWhatsapp() {
        Uri uri = Uri.parse("smsto:" + Constant.Whatsapp_NUMBER);
        Intent i = new Intent(Intent.ACTION_SENDTO, uri);
        i.putExtra("sms_body", "");  //pre-filled message
        i.setPackage("com.whatsapp");
        startActivity(i);
    }

    /**
     * Returns true only if the package exists and is enabled; a missing package throws
     * NameNotFoundException, which leaves false.
     */
    private boolean isAppInstalled(String nomePacket) {
        boolean installed = false;
        PackageManager pacoteManager = getPackageManager();
        try {
            pacoteManager.getPackageInfo(nomePacket, PackageManager.GET_ACTIVITIES);
            installed = pacoteManager.getApplicationInfo(nomePacket, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return installed;
    }

    /**
     * Interstitial state: isAdShown starts true so the first gated tap needs no wait, and
     * onAdClosed clears it for the rest of this screen's life. prevTime mirrors what onAdOpened
     * saves to AdPreference, and isFabOpen tracks the menu that animateFAB toggles.
     */
    InterstitialAd interstitialAd;
    AdRequest adRequest1;
    ImageView btnBackward, btnForward;
    private boolean isAdShown = true;
    private long prevTime = 0;
    private boolean isLoaded = false;
    private Animation fab_open, fab_close, rotate_forward, rotate_backward;
    Boolean isFabOpen = false;
    FloatingActionButton fab, fab1, fab2, fab3;
    FrameLayout relative;
    LinearLayout linearLayout;

    /**
     * Builds the interstitial and asks for the first ad. onAdClosed requests the next one at once,
     * so one is usually loaded for the next gated tap.
     */
    public void LoadInterstitial() {

        interstitialAd = new InterstitialAd(HomeActivityNew.this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ads));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                requestNewInterstitial();
                isAdShown = false;
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                isLoaded = false;
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // Saved when the ad opens, not when it closes, so the 1000 ms window counts from
                // when the ad appeared.
                prevTime = System.currentTimeMillis();
                AdPreference.getInstance(HomeActivityNew.this).save_prev_time(prevTime);

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                isLoaded = true;
            }
        });

        requestNewInterstitial();
    }

    /**
     * Called once at setup and again after every closed ad.
     */
    public void requestNewInterstitial() {
        adRequest1 = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest1);

    }

    /**
     * A pause tag means playback is running, and only then are BASS freed and the service stopped;
     * with a play tag the service is left alone. Unregistering a receiver that
     * LocalBroadcastManager no longer holds, as after the Tv button, does nothing.
     */
    @Override
    public void onDestroy() {

        if (iv_playpause.getTag().toString().equalsIgnoreCase("pause")) {


            BASS.BASS_Free();
            stopService(new Intent(getApplicationContext(), BassService.class));
        }

        // The receivers are unregistered unconditionally.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(refreshBroadCast);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mSTimeBroadcast);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mVolumeChangedBroadcast);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }



    /**
     * Can be called from any thread: the message travels onto the UI thread as the RunnableParam's
     * param.
     */
    void Error(String es) {
        runOnUiThread(new RunnableParam(es) {
            @Override
            public void run() {
                // The flag keeps error dialogs from stacking. It is reset when the dialog is
                // dismissed, by OK or by cancel.
                if (!isErrorDialogShow) {
                    isErrorDialogShow = true;
                    new AlertDialog.Builder(HomeActivityNew.this)
                            .setMessage((String) param)
                            .setPositiveButton("OK", null)
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    isErrorDialogShow = false;
                                }
                            })
                            .show();
                }
            }
        });
    }

    /**
     * A Runnable that carries one value, for anonymous subclasses that override run and read
     * param.
     */
    class RunnableParam implements Runnable {
        Object param;

        RunnableParam(Object value) {
            param = value;
        }

        @Override
        public void run() {
            // override this
        }
    }

    /**
     * Set while an error dialog is showing; read and written only on the UI thread.
     */
    private boolean isErrorDialogShow;

    /**
     * Decides how to resume on each SetList. If url equals the saved last URL and the BASS channel
     * is actively playing, command 23 is sent instead of a restart. If that same URL is not
     * playing, or the URL is new, play command 21 is sent, with a new URL saved first.
     * BassService.chan is the shared static channel handle.
     */
    private void onBassServiceConnected(){


        if (MyPreference.getInstance(getApplicationContext()).getLastAlbumURL().equalsIgnoreCase(url)) {

            Logger.error("Enter in the first condition");

            if  (BASS.BASS_ACTIVE_PLAYING == BASS.BASS_ChannelIsActive(BassService.chan)) {
                Logger.error("Enter in the first condition  MusicService.isMediaPlayerRunning()==1");
                tvBufferStatus.setVisibility(View.GONE);
                intentForService.putExtra("activityMessage", 23);
                sendBroadcast(intentForService);
                iv_playpause.setSelected(false);

            }
            else{
                startMusicPlayer();

            }

        }
        else {
            Logger.error("Enter in the else condition");
            MyPreference.getInstance(getApplicationContext()).setLastAlbumURL(url);
            startMusicPlayer();

        }

    }

    /**
     * Puts 21 on the shared Intent and sends it; later sends keep 21 unless the caller puts
     * another command first, as the play branch does with 24.
     */
    private void startMusicPlayer()
    {
        Log.e("player","inside player");

        intentForService.putExtra("activityMessage", 21);
        sendBroadcast(intentForService);
        Logger.error("Play Stream");
    }

    /**
     * Asks for a name once recording stops. OK renames temp_radio plus BassService.fileformat to
     * the typed name with the same extension: show1 with .mp3 turns temp_radio.mp3 into show1.mp3,
     * while an empty name gives a file called just .mp3. fileformat goes back to .mp3 only after a
     * temp file was found.
     */
    private void setAudioName() {
        AlertDialog.Builder alert = new AlertDialog.Builder(HomeActivityNew.this);
        alert.setTitle("Salvar Gravação");
        alert.setMessage("Digite o nome da gravação");


        // Set an EditText view to get user input
        final EditText input = new EditText(HomeActivityNew.this);
        alert.setView(input);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = input.getText().toString();
                File dir = new File(DOWNLOAD_PATH);
                File from = new File(dir, "temp_radio" + BassService.fileformat);
                File to = new File(dir, value + BassService.fileformat);
                if (from.exists()) {
                    // renameTo reports failure only through its return value, which is not read,
                    // so a failed rename leaves the temp file in place.
                    from.renameTo(to);
                    BassService.fileformat = ".mp3";
                }
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancel deletes the temp recording, which OK would have renamed.
                String filePath = DOWNLOAD_PATH + "/temp_radio" + BassService.fileformat;
                if (new File(filePath).isFile()) {
                    new File(filePath).delete();
                }

            }
        });
        alert.show();
    }

    private TextView tv_start_time,tv_finish_time;

    /**
     * Handles service replies keyed by serviceMessage. A missing key reads as 0, which no case
     * matches, so such intents are ignored.
     */
    public class RefreshDataBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Extract data included in the Intent
            int messageType = intent.getIntExtra("serviceMessage", 0);

            switch (messageType) {

                case 1:

                    ((TextView) findViewById(R.id.txtStreamStatus)).setText(intent.getExtras().getString("message"));
                    break;

                // Stream stopped: the status text is updated and an error dialog is shown, at most
                // one at a time.
                case 2:
                    ((TextView) findViewById(R.id.txtStreamStatus)).setText("Not Playing");
                    Error("Rádio Desligada");
                    break;

                // Only deselects the play button.
                case 5:
                    iv_playpause.setSelected(false);
                    break;

                // Stream title: the text goes to the title view, then artist and album are split
                // out, stored in Constant and announced with command 20.
                case 3:
                    tv_title.setText(intent.getExtras().getString("message"));
                    String title = intent.getExtras().getString("message");
                    String artist = "";
                    String album = "";
                    // titles of the form "artist - album" are split and looked up
                    if (title.contains("-"))
                    {
                        try {
                            // The artist ends at the first '-', trimmed of the space in
                            // "Artist - Album". The album starts right after the dash and keeps
                            // its leading space, which AlbumArtParsing later trims. For example,
                            // "Foo - Bar" gives artist "Foo" and album " Bar".
                            artist = title.substring(0, title.indexOf("-")).trim();
                            // Only the first dash splits, so A-B-C gives artist A and album B-C.
                            album = title.substring(title.indexOf("-") + 1, title.length());
                        }
                        catch (StringIndexOutOfBoundsException e
                                )
                        {
                            Log.d("title", title);
                            Log.d("artist", artist);
                        }


                        Log.d("title", title);
                        Log.d("artist", artist);
                        // Static, so other classes can read them; the share button reads ALBUM.
                        Constant.ARTIST = artist;
                        Constant.ALBUM = album;
                        intentForService.putExtra("activityMessage", 20);
                        sendBroadcast(intentForService);

                        Log.d("album", album);
                        try {
                            AlbumArtParsing(artist, album);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Without a dash no image lookup is made, so the previous artwork stays
                        // and the artist is stored as NA.
                        Constant.ARTIST = "NA";
                        Constant.ALBUM = title;
                        intentForService.putExtra("activityMessage", 20);
                        sendBroadcast(intentForService);
                    }

                    break;

                // Shows the same message in both the status line and the title.
                case 4:
                    ((TextView) findViewById(R.id.txtStreamStatus)).setText(intent.getExtras().getString("message"));
                    tv_title.setText(intent.getExtras().getString("message"));

                    break;

                case 20:
                    Logger.error("Songs Playing...");
                    break;
                // Buffering finished: the status is hidden, recording is allowed and the button
                // shows its not-selected state.
                case 9:

                    tvBufferStatus.setVisibility(View.GONE);
                    iv_record.setEnabled(true);
                    iv_playpause.setSelected(false);

                    break;
                // Each branch breaks on its own, so nothing falls through into case 14.
                case 12:
                    String message=intent.getExtras().getString("message");
                    if(message.equalsIgnoreCase("play"))
                    {
                        iv_playpause.setSelected(false);
                        break;}
                    else
                    {
                        iv_playpause.setSelected(true);
                        break;
                    }
                // At position 0 a prev message changes nothing; any other message selects the
                // button.
                case 14:
                    String message1=intent.getExtras().getString("message");
                    if(message1.equalsIgnoreCase("prev"))
                    {
                        Log.d("index",""+position);
                        if(position == 0)
                        {
                            break;}
                        else
                        {
                            iv_playpause.setSelected(false);
                            break;
                        }

                    }else {
                        iv_playpause.setSelected(true);
                        break;
                    }


                case 16:

                    Log.d("finish", "yeh yeh yeh !!");
                    // Service message 16 closes the screen, and onDestroy runs the teardown above.
                    finish();
                    break;
            }

        }

    }

    /**
     * Looks up the artist's image from a public artist-info web API and applies it as the station
     * image and the blurred background. Names are trimmed and URL-encoded first, so Foo Bar
     * becomes Foo+Bar. The response handler runs later, and a failed request leaves the current
     * images.
     */
    private void AlbumArtParsing(String artistName, String albumName) throws UnsupportedEncodingException {

        String track = artistName.trim();
        String album = albumName.trim();
        track = URLEncoder.encode(track, "UTF-8");
        album = URLEncoder.encode(album, "UTF-8");
        String apiUrl;
        apiUrl = "http://ws.audioscrobbler.com/2.0/?method=artist.getinfo&api_key=" + Constant.LAST_FM_KEY_NEW + "&artist=" + track + "&format=json";
       System.out.println("---apiUrl----" + apiUrl);
        Log.d("apiUrl", apiUrl);

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(apiUrl, new TextHttpResponseHandler() {


            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {

                System.out.println("----response album art----" + response);
                try {

                    // The path read is artist, then its image array, then the fourth entry's
                    // #text. A missing key or fewer than four entries throws JSONException, which
                    // sets a blurred placeholder background.
                    JSONObject jsonObj = new JSONObject(response);
                    String artist_obj = jsonObj.getString("artist");
                    JSONObject json = new JSONObject(artist_obj);
                    String images_arr = json.getString("image");
                    JSONArray images = new JSONArray(images_arr);
                    JSONObject image = images.getJSONObject(3);
                    String arr_images = image.getString("#text");
                    // Only a non-empty address is stored in Constant.IMAGE and announced with
                    // command 20; an empty one just leaves the placeholder in both views.
                    if (!arr_images.isEmpty()) {
                        Glide.with(HomeActivityNew.this).load(arr_images).placeholder(R.drawable.app_icon_grey).into(iv_station);
                        Glide.with(HomeActivityNew.this).load(arr_images).placeholder(R.drawable.app_icon_grey).bitmapTransform(new BlurTransformation(HomeActivityNew.this)).into(iv_background);
                        Constant.IMAGE = arr_images;
                        intentForService.putExtra("activityMessage", 20);
                        sendBroadcast(intentForService);
                    } else {
                        System.out.println("----arr_images inside---" + arr_images);
                        Glide.with(HomeActivityNew.this).load(arr_images).placeholder(R.drawable.app_icon_grey).into(iv_station);
                        Glide.with(HomeActivityNew.this).load(arr_images).placeholder(R.drawable.app_icon_grey).bitmapTransform(new BlurTransformation(HomeActivityNew.this)).into(iv_background);
                    }

                } catch (JSONException e) {
                    Glide.with(HomeActivityNew.this).load(R.drawable.app_icon_grey).placeholder(R.drawable.app_icon_grey).bitmapTransform(new BlurTransformation(HomeActivityNew.this)).into(iv_background);
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Any sleeper_time_broadcast finishes the screen; the intent's content is not read.
     */
    private class SleeperTimeBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("broadcast","ooooo");

            // Also closes the screen, just like service message 16 does.
            finish();
        }
    }

    /**
     * Formats milliseconds as minutes and leftover seconds, each with at least two digits.
     * Example: 125000 ms is 2 minutes and 125-120=5 seconds, so 02:05. Minutes are not capped, so
     * 3700000 ms gives 61:40.
     */
    public void SetTotalDuration(long current_duration){
        tv_finish_time.setText(String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(current_duration) ,
                TimeUnit.MILLISECONDS.toSeconds(current_duration) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(current_duration))
        ));

    }

    /**
     * Same mm:ss formatting as SetTotalDuration, written to the start-time view.
     */
    public void SetCurrentDuration(long current_duration)
    {
        tv_start_time.setText(String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(current_duration) ,
                TimeUnit.MILLISECONDS.toSeconds(current_duration) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(current_duration))
        ));
    }
    SleeperTimeBroadcast mSTimeBroadcast;
    private VolumeChangedBroadcast mVolumeChangedBroadcast;

    public void SetList(final String newsUrl) {
        StartService();

        url = newsUrl.replace("url=", "");
        Log.e("url==", url);

        Glide.with(HomeActivityNew.this).load(R.drawable.app_icon_grey).placeholder(R.drawable.app_icon_grey).into(iv_station);
        Glide.with(HomeActivityNew.this).load(R.drawable.app_icon_grey).placeholder(R.drawable.app_icon_grey).bitmapTransform(new BlurTransformation(HomeActivityNew.this)).into(iv_background);

        onBassServiceConnected();

    }


    /**
     * Runs on a timer thread and hops to the UI thread. When current and total duration match,
     * compared as decimal strings, which gives the same result as comparing the numbers, it
     * restarts with 21 then 24 and marks the button as playing. Each run also makes sure the
     * service is running.
     */
    private class MyTimerTask extends TimerTask
    {

        @Override
        public void run() {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String cr = String.valueOf(current_duration);
                    String tl = String.valueOf(total_duration);
                    if (cr.equals(tl)) {
                        startMusicPlayer();
                        intentForService.putExtra("activityMessage", 24);
                        sendBroadcast(intentForService);
                        iv_playpause.setTag("pause");
                        TAG = "pause";
                        iv_playpause.setSelected(true);

                    }
                    isAudioPlayService();

                }
            });
        }

    }

}
