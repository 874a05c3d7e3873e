/*
 * Shows one entry of a playlist passed in the launching intent and drives a BASS-based background
 * service through broadcasts. onCreate makes sure the service is running, reads the list and
 * position, and fills in the title and artwork. onBassServiceConnected then compares the stored
 * last URL with the current one to decide whether to resume or record a new entry and start it.
 * Play, pause, forward and backward clicks send numbered "activityMessage" codes on the shared
 * intentForService, and the forward and backward clicks also move position and save the new entry.
 * Two local receivers feed back from the service: one clears the play button selection and the
 * other syncs the volume seek bar.
 */
package com.cynefen;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.constant.Constant;
import app.imageloader.ImageLoader;
import app.preference.MyPreference;
import app.radioservice.BassService;
import app.util.Logger;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.subhost.vhssound.R;
import com.un4seen.bass.BASS;

import java.util.ArrayList;

public class PlayerActivity extends AppCompatActivity implements  View.OnClickListener{
	private ImageView btnPlayPause,btnForward,btnBackward;
	private SeekBar seekBar;
	private AudioManager audioManager;
	/**
	 * Index into list; it stays in range because the forward and backward buttons are disabled at
	 * the two ends.
	 */
	private int position;
	private ArrayList<CurrentPlayListBean> list;
	private VolumeChangedBroadcast mVolumeChangedBroadcast;
	private RefreshDataBroadCast refreshBroadCast;
	/**
	 * A single intent is reused for every command, so each putExtra replaces the previous
	 * "activityMessage" code before it is sent.
	 */
	private Intent intentForService;
	private ImageLoader mImageLoader;
	private ImageView ivImageView, iv_recordlist,iv_record, iv_share,iv_sleep;
	private String url;
	TextView tv_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_new);
		 // Starts BassService only if it is not already among the running services, before any
		 // command is broadcast to it.
		 isAudioPlayService();
		// Reads the "position" and "list_data" extras; without a list, list stays null.
		position = getIntent().getIntExtra("position", 0);
		list = (ArrayList<CurrentPlayListBean>)
				getIntent().getSerializableExtra("list_data");
		btnPlayPause = (ImageView) findViewById(R.id.iv_playpause);
		mImageLoader = ImageLoader.getInstance(this);
		btnBackward = (ImageView) findViewById(R.id.btnBackward);
		btnForward = (ImageView) findViewById(R.id.btnForward);
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		iv_recordlist=(ImageView)findViewById(R.id.iv_record_list);
		iv_record=(ImageView)findViewById(R.id.iv_record);
		iv_share=(ImageView)findViewById(R.id.iv_share);
		iv_sleep=(ImageView)findViewById(R.id.iv_sleep);
		seekBar.setVisibility(View.VISIBLE);
		iv_record.setVisibility(View.GONE);
		iv_recordlist.setVisibility(View.GONE);
		tv_title=(TextView)findViewById(R.id.tv_title);
		ivImageView = (ImageView) findViewById(R.id.iv_songimage);
		// The tag, not the selected state, picks the branch in onClick, so the first click takes
		// the branch that sends code 24.
		btnPlayPause.setTag("play");
		// Commands go out with the global sendBroadcast, while feedback arrives through
		// LocalBroadcastManager receivers.
		intentForService = new Intent("send_to_service_data");


		if(list!=null) {
			// The share handler reads Constant.ALBUM to build its message text.
			Constant.ALBUM=list.get(position).getTitle();
			tv_title.setText(list.get(position).getTitle());
			// Strips every "url=" occurrence; onBassServiceConnected compares and saves this form.
			url = list.get(position).getLink().replace("url=", "");
			onBassServiceConnected();
			setVolumeControls();
			btnBackward.setOnClickListener(this);
			btnForward.setOnClickListener(this);

			// Example: with a list of 3 entries, position 0 disables backward and position 2
			// disables forward; a single-entry list disables both.
			if (position == 0) {
				btnBackward.setEnabled(false);
			}
			if (position == list.size() - 1) {
				btnForward.setEnabled(false);

			}

			// An empty image string falls back to the bundled app icon.
			if (list.get(position).getImage().length() > 0) {
				mImageLoader.DisplayImage(list.get(position).getImage(), ivImageView);
			} else {
				ivImageView.setImageDrawable(getResources().getDrawable(R.drawable.app_icon));
			}
			btnPlayPause.setOnClickListener(this);
			refreshBroadCast = new RefreshDataBroadCast();
			LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(refreshBroadCast,
					new IntentFilter("senddata"));
			mVolumeChangedBroadcast = new VolumeChangedBroadcast();
			LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mVolumeChangedBroadcast,
				new IntentFilter("vol_changed"));
			// The same receiver is registered for this action, but its onReceive acts only on
			// "vol_changed", so these broadcasts are received and ignored.
			LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mVolumeChangedBroadcast,
					new IntentFilter("sleeper_time_broadcast"));
		}
		else
		{
			Toast.makeText(getApplicationContext(),"Please select any channel first.",Toast.LENGTH_SHORT).show();
		}
		// Ads are requested whether or not a list was supplied.
		MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.admob_id));
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		iv_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String AppNAme=getResources().getString(R.string.app_name);
				String Appurl="https://play.google.com/store/apps/details?id="+getPackageName();
				// Constant.ALBUM keeps its previous value when no list was passed, so the message
				// then names the last album set elsewhere.
				String str=" I am Listening to " +Constant.ALBUM +" on "+AppNAme;
				String str2=".You too can listen by using this app: "+Appurl;
				Intent share = new Intent();
				share.setAction(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_TEXT, str+str2);
				startActivity(Intent.createChooser(share, "Share via"));
			}
		});
		iv_sleep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PlayerActivity.this,TimerActivity.class));
			}
		});
	}

	/**
	 * Compares the saved last URL with url, ignoring case. For the same stream, a playing BASS
	 * channel gets code 23 and the button is unselected; otherwise playback starts only if
	 * requested. For a new stream, the URL, image and title are saved first, and then the same
	 * auto-play rule applies.
	 */
	private void onBassServiceConnected() {
		if(MyPreference.getInstance(getApplicationContext()).getLastAlbumURL().equalsIgnoreCase(url)){
		    Logger.error("Enter in the first condition");
			if (BASS.BASS_ACTIVE_PLAYING == BASS.BASS_ChannelIsActive(BassService.chan)) {
                Logger.error("Enter in the first condition  MusicService.isMediaPlayerRunning()==1");
                intentForService.putExtra("activityMessage",23);
                sendBroadcast(intentForService);
                btnPlayPause.setSelected(false);

			} else {
                Logger.error("Enter in the first condition  MusicService.isMediaPlayerRunning()!=1");
                // A missing "isPlayAuto" extra reads as false, so playback is not started.
                if (getIntent().getExtras().getBoolean("isPlayAuto")) {
                    startMusicPlayer();
                }
            }
		}else{
            Logger.error("Enter in the else condition");
            // Saves the stripped url, as the forward and backward handlers do.
            MyPreference.getInstance(getApplicationContext()).setLastAlbumURL(url);
            MyPreference.getInstance(getApplicationContext()).setLastAlbumURLImage(list.get(position).getImage());
            MyPreference.getInstance(getApplicationContext()).setLastAlbumURLTitle(list.get(position).getTitle());
            if (getIntent().getExtras().getBoolean("isPlayAuto")) {
                startMusicPlayer();
            }
        }
	}


	/**
	 * The seek bar range is 0 to the music stream maximum. Every progress change writes the stream
	 * volume with flags 0, so the system volume panel is not shown. This includes the programmatic
	 * setProgress made by the volume receiver.
	 */
	private void setVolumeControls() {
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int curVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		seekBar.setMax(maxVol);
		seekBar.setProgress(curVol);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if(v==btnPlayPause)
		{
			// The "play" tag sends code 24 and flips the tag to "pause"; any other tag sends code
			// 25 and flips it back to "play".
			if(btnPlayPause.getTag().toString().equalsIgnoreCase("play")){
				 intentForService.putExtra("activityMessage",24);
				 sendBroadcast(intentForService);
				btnPlayPause.setTag("pause");

				btnPlayPause.setSelected(true);
			}else{
                intentForService.putExtra("activityMessage",25);
                sendBroadcast(intentForService);
				btnPlayPause.setSelected(false);
				btnPlayPause.setTag("play");
			}

		}else if(v==btnForward)
		{
			// The new entry is saved to preferences before startMusicPlayer sends code 21.
			position=position+1;
			btnPlayPause.setSelected(false);
			// After a track change the tag is "pause" even though the button is unselected, so the
			// next click sends code 25.
			btnPlayPause.setTag("pause");
			Constant.ALBUM=list.get(position).getTitle();
			tv_title.setText(list.get(position).getTitle());

            MyPreference.getInstance(getApplicationContext()).setLastAlbumURLTitle(list.get(position).getTitle());
            MyPreference.getInstance(getApplicationContext()).setLastAlbumURL(list.get(position).getLink().replace("url=", ""));
            MyPreference.getInstance(getApplicationContext()).setLastAlbumURLImage(list.get(position).getImage());
            startMusicPlayer();
			if(position==(list.size()-1))
			{
				btnForward.setEnabled(false);
			}
			if(list.get(position).getImage().length()>0)
			{
				// The old image is cleared first so the previous artwork does not show while the
				// loader fetches the new one.
				ivImageView.setImageDrawable(null);
				mImageLoader.DisplayImage(list.get(position).getImage(),ivImageView);
			}else
			{
				ivImageView.setImageBitmap(null);
				ivImageView.setImageDrawable(getResources().getDrawable(R.drawable.app_icon));

			}
			// A step forward always leaves an earlier entry, so backward is re-enabled.
			btnBackward.setEnabled(true);
		}else if(v==btnBackward){
			// Mirrors the forward branch, moving one entry toward the start of the list.
			position=position-1;
			btnPlayPause.setSelected(false);
			btnPlayPause.setTag("pause");
			Constant.ALBUM=list.get(position).getTitle();
			tv_title.setText(list.get(position).getTitle());

            MyPreference.getInstance(getApplicationContext()).setLastAlbumURLTitle(list.get(position).getTitle());
            MyPreference.getInstance(getApplicationContext()).setLastAlbumURL(list.get(position).getLink().replace("url=", ""));
            MyPreference.getInstance(getApplicationContext()).setLastAlbumURLImage(list.get(position).getImage());
            startMusicPlayer();
			if(position==0)
			{
				btnBackward.setEnabled(false);
			}
			if(list.get(position).getImage().length()>0)
			{
				ivImageView.setImageDrawable(null);
				mImageLoader.DisplayImage(list.get(position).getImage(),ivImageView);
			}else
			{
				ivImageView.setImageBitmap(null);
				ivImageView.setImageDrawable(getResources().getDrawable(R.drawable.app_icon));

			}
			// A step backward always leaves a later entry, so forward is re-enabled.
			btnForward.setEnabled(true);
		}
	}

	@Override
	public void onDestroy() {
		// Both receivers are registered only when list was non-null; unregistering one that was
		// never registered does nothing.
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mVolumeChangedBroadcast);
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(refreshBroadCast);
		super.onDestroy();
	}


	@Override
	public void onBackPressed() {
		Logger.error("Position:-->"+position);
		// With the tag at "pause", after a play click or a track change, BASS is freed and the
		// service stopped. With "play" the service keeps running after the activity closes.
		if(btnPlayPause.getTag().toString().equalsIgnoreCase("pause")){
			BASS.BASS_Free();
			stopService(new Intent(getApplicationContext(), BassService.class));
		}
		// Saves the current index even when the list was never loaded, in which case it is the
		// "position" extra or 0.
		MyPreference.getInstance(this).setLastAlbumItemPos(position);
		super.onBackPressed();
	}

	/**
	 * Reacts to the "serviceMessage" code. A missing extra reads as 0, which matches no case.
	 * Codes 5 and 9 unselect the play button without touching its tag.
	 */
	private class RefreshDataBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int messageType=intent.getIntExtra("serviceMessage",0);
			switch (messageType) {
				case 20:
					Logger.error("Songs Playing...");

					break;
				case 5:
					btnPlayPause.setSelected(false);
					break;
				case 9:
					btnPlayPause.setSelected(false);
					break;
				case 2:
					Logger.error("Can't play the stream");
					break;
			}
		}
	}

	/**
	 * This broadcast is used to handle volume button events
	 */
	private class VolumeChangedBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only this action updates the bar; audioManager is fetched lazily in case the
			// receiver runs before setVolumeControls assigned it.
			if (intent.getAction().equalsIgnoreCase("vol_changed")) {
				if (null == audioManager) {
					audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				}
				int curVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

				// Call the seekbar to show on screen.
				seekBar.setProgress(curVol);
			}
		}
	}

	private void isAudioPlayService() {
		if (!isMyServiceRunning()) {
            Logger.error("  MusicPlayer Service Start ...");
			startService(new Intent(this, BassService.class));
		}
	}

	private boolean isMyServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service, and matching is by BassService's fully
		// qualified class name.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (BassService.class.getName().equals(service.service.getClassName())) {
                Logger.error("  MusicPlayer Service Is running...");
				return true;
			}
		}
        Logger.error("  MusicPlayer Service Is not running...");
		return false;
	}

	/**
	 * Makes sure the service is running, then sends code 21.
	 */
	private void startMusicPlayer() {
		isAudioPlayService();
        Logger.error("Sending the broadcast..... for play songs");
        intentForService.putExtra("activityMessage",21);
        sendBroadcast(intentForService);
	}

}
