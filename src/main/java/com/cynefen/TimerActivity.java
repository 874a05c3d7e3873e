/*
 * Reads whole minutes from a text field and posts one delayed task on the main looper that shuts
 * the radio down. The task keeps only the application context, so it still runs after this screen
 * finishes, which happens right after it is posted. Every start posts its own task, and none
 * removes an earlier one.
 */
package com.cynefen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.radioservice.BassService;

import com.subhost.vhssound.R;
import com.un4seen.bass.BASS;

/**
 * Sleep timer: after the minutes typed, the radio stops (BASS freed, BassService stopped) and
 * "sleeper_time_broadcast" is sent locally, whether or not this screen is still open.
 */
public class TimerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer);
        final EditText minutes = (EditText) findViewById(R.id.et_minutes);
        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = minutes.getText().toString().trim();
                int value = text.isEmpty() ? 0 : Integer.parseInt(text);
                // An empty field counts as 0, and 0 or a negative number is refused with a toast.
                if (value <= 0) {
                    Toast.makeText(TimerActivity.this, "Digite os minutos", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The application context outlives this activity, which finish() ends right away.
                final Context app = getApplicationContext();
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // BASS is freed here, before the service is stopped, so the stream ends
                        // even while stopService is still pending.
                        BASS.BASS_Free();
                        app.stopService(new Intent(app, BassService.class));
                        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("sleeper_time_broadcast"));
                    }
                }, value * 60000L);
                Toast.makeText(TimerActivity.this, "A rádio desliga em " + value + " minutos", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
