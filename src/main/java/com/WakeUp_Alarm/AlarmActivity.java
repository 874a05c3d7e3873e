/*
 * Sets a one-off alarm clock from a 24-hour time picker. The button takes today's date at the
 * picked hour and minute, with seconds and milliseconds set to zero, and hands AlarmManager an
 * alarm clock whose show intent and fire intent are the same pending intent. Then it confirms the
 * time in a toast and closes the screen.
 */
package com.WakeUp_Alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TimePicker;
import android.widget.Toast;

import com.cynefen.SplashActivity;
import com.subhost.vhssound.R;

import java.util.Calendar;

/**
 * Wake-up alarm: at the next occurrence of the picked time (tomorrow when it has passed today),
 * AlarmManager opens SplashActivity, which starts the radio.
 */
public class AlarmActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        final TimePicker picker = (TimePicker) findViewById(R.id.timePicker);
        picker.setIs24HourView(true);
        findViewById(R.id.btn_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar alarm = Calendar.getInstance();
                alarm.set(Calendar.HOUR_OF_DAY, picker.getHour());
                alarm.set(Calendar.MINUTE, picker.getMinute());
                alarm.set(Calendar.SECOND, 0);
                alarm.set(Calendar.MILLISECOND, 0);
                // The seconds are zeroed, so a time in the current minute counts as past. Example:
                // picking 07:30 at 07:30:20 gives 07:30:00, which is earlier than now, so the
                // alarm is set for 07:30 tomorrow.
                if (alarm.getTimeInMillis() <= System.currentTimeMillis()) {
                    alarm.add(Calendar.DAY_OF_MONTH, 1);
                }
                Intent start = new Intent(AlarmActivity.this, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, and
                // AlarmManager replaces an alarm set with an equal operation, so only the latest
                // alarm stays set.
                PendingIntent operation = PendingIntent.getActivity(AlarmActivity.this, 0, start,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
                // Using the same operation as the show intent means that tapping the system's
                // alarm indicator also opens SplashActivity.
                manager.setAlarmClock(new AlarmManager.AlarmClockInfo(alarm.getTimeInMillis(), operation), operation);
                Toast.makeText(AlarmActivity.this, String.format("Despertador às %02d:%02d",
                        picker.getHour(), picker.getMinute()), Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }
}
