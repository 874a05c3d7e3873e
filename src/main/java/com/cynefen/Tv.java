/*
 * Streams Constant.TV_URL in a VideoView with a standard media controller anchored to it. Any
 * options menu selection closes the screen.
 */
package com.cynefen;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.VideoView;

import app.constant.Constant;

import com.subhost.vhssound.R;

public class Tv extends AppCompatActivity {
  VideoView videoView;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_tv);
    videoView =(VideoView)findViewById(R.id.videoView);
    // TV_URL is whatever the splash configuration set, or its built-in value if the "tv" key was
    // absent.
    initializeVideoStreaming(Constant.TV_URL);

  }
  private void initializeVideoStreaming(String videoStreamUrl){
      Uri videoUri = Uri.parse(videoStreamUrl);
      videoView.setVideoURI(videoUri);
      videoView.start();
      MediaController mediaController = new MediaController(this);
      mediaController.setAnchorView(videoView);
      videoView.setMediaController(mediaController);

      }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Every menu item, including the home or up button, finishes the activity.
    finish();
    return super.onOptionsItemSelected(item);
  }
}
