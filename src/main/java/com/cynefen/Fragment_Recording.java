/*
 * Builds the recording list once, in onCreate, from the plain files in the download folder sorted
 * by name. A tap plays the matching file on the main thread through the shared static player in
 * BassService, so one playback at a time runs across taps. Files added after the screen opens show
 * only when it is opened again.
 */
package com.cynefen;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import app.radioservice.BassService;

import com.subhost.vhssound.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the recordings in HomeActivityNew.DOWNLOAD_PATH; tapping one plays it through
 * BassService.mediaPlayer, stopping what that player played before.
 */
public class Fragment_Recording extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recording);
        final ArrayList<String> names = new ArrayList<String>();
        // listFiles returns null when the folder is missing or cannot be read; the list then stays
        // empty and tv_empty shows.
        File[] files = new File(HomeActivityNew.DOWNLOAD_PATH).listFiles();
        if (files != null) {
            for (File file : files) {
                // Folders are skipped.
                if (file.isFile()) {
                    names.add(file.getName());
                }
            }
        }
        // Natural String order is case-sensitive, so "Z.mp3" comes before "a.mp3".
        Collections.sort(names);
        ListView list = (ListView) findViewById(R.id.list_recordings);
        list.setEmptyView(findViewById(R.id.tv_empty));
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same sorted list the adapter shows, so the tapped row and
                // the file always match.
                play(new File(HomeActivityNew.DOWNLOAD_PATH, names.get(position)));
            }
        });
    }

    private void play(File file) {
        if (BassService.mediaPlayer != null) {
            // The previous player is stopped and released before it is replaced.
            BassService.mediaPlayer.stop();
            BassService.mediaPlayer.release();
        }
        BassService.mediaPlayer = new MediaPlayer();
        try {
            BassService.mediaPlayer.setDataSource(file.getAbsolutePath());
            // prepare() is synchronous and blocks the UI thread until the file is ready.
            BassService.mediaPlayer.prepare();
            BassService.mediaPlayer.start();
        } catch (IOException e) {
            Toast.makeText(this, "Não foi possível tocar " + file.getName(), Toast.LENGTH_SHORT).show();
        }
    }
}
