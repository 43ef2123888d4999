/*
 * Rings the alarm carried in the starting intent: the sound loops on the alarm stream, its volume
 * may rise one tenth per second, and vibration repeats an on/off pattern. Each start first stops
 * whatever is already playing, then posts a time-out that broadcasts alarm_killed with the alarm
 * and the minute count and stops the service. mHandler carries both the time-out and the volume
 * raiser, and stop() removes both before it frees the player and the vibrator. onDestroy also
 * releases the wake lock held in AlarmAlertWakeLock.
 */
package com.galvarix.jackson.WakeUpMorning;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import java.io.IOException;

/**
 * The ringing service (action com.galvarix.jackson.WakeUpMorning.ALARM_ALERT): plays the alarm's
 * sound looping on the alarm stream and vibrates until it is stopped or times out.
 */
public class AlarmKlaxon extends Service {

	/** Minutes of ringing before the alarm is silenced and "alarm_killed" is sent. */
	private static final int ALARM_TIMEOUT_MINUTES = 10;
	/**
	 * 500 ms off, then 500 ms on; repeat index 0 passed to vibrate loops the whole pattern.
	 */
	private static final long[] VIBRATE_PATTERN = new long[] { 500, 500 };
	/** The gradual volume starts at this fraction and rises by it every second. */
	private static final float VOLUME_STEP = 0.1f;

	private Alarm mCurrentAlarm;
	private MediaPlayer mMediaPlayer;
	private Vibrator mVibrator;
	private float mVolume;
	private final Handler mHandler = new Handler();

	private final Runnable mKiller = new Runnable() {
		public void run() {
			Intent alarmKilled = new Intent("alarm_killed");
			alarmKilled.putExtra("intent.extra.alarm", mCurrentAlarm);
			alarmKilled.putExtra("alarm_killed_timeout", ALARM_TIMEOUT_MINUTES);
			sendBroadcast(alarmKilled);
			stopSelf();
		}
	};

	private final Runnable mVolumeRaiser = new Runnable() {
		public void run() {
			// Math.min caps the volume at 1, and once it reaches 1 the runnable stops reposting
			// itself.
			mVolume = Math.min(1f, mVolume + VOLUME_STEP);
			mMediaPlayer.setVolume(mVolume, mVolume);
			if (mVolume < 1f) {
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Under START_STICKY a restarted service can get a null intent; that, or an intent with no
		// alarm, stops the service.
		Alarm alarm = intent == null ? null : (Alarm) intent.getParcelableExtra("intent.extra.alarm");
		if (alarm == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		// Clears the previous alarm's sound, vibration and time-out, so a new alarm replaces the
		// old one.
		stop();
		mCurrentAlarm = alarm;
		play(alarm);
		// 10 * 60 * 1000 = 600000 ms; the L suffix makes the product a long.
		mHandler.postDelayed(mKiller, ALARM_TIMEOUT_MINUTES * 60 * 1000L);
		return START_STICKY;
	}

	private void play(Alarm alarm) {
		if (alarm.alert != null) {
			mMediaPlayer = new MediaPlayer();
			try {
				mMediaPlayer.setDataSource(this, alarm.alert);
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				mMediaPlayer.setLooping(true);
				// prepare() is synchronous, so start() below follows a player that is ready.
				mMediaPlayer.prepare();
				boolean gradually = PreferenceManager.getDefaultSharedPreferences(this)
						.getBoolean(SettingsActivity.KEY_GRADUALLY_INCREASE, true);
				mVolume = gradually ? VOLUME_STEP : 1f;
				mMediaPlayer.setVolume(mVolume, mVolume);
				mMediaPlayer.start();
				if (gradually) {
					mHandler.postDelayed(mVolumeRaiser, 1000);
				}
			} catch (IOException e) {
				// If the sound cannot be opened, the player is released and the alarm can still
				// vibrate below.
				L.e("AlarmKlaxon cannot play " + alarm.alert + ": " + e);
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		}
		if (alarm.vibrate) {
			mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			mVibrator.vibrate(VIBRATE_PATTERN, 0);
		}
	}

	/** Stops the sound, the vibration and the pending time-out. */
	private void stop() {
		// Removing both runnables first keeps them from firing against a released player.
		mHandler.removeCallbacks(mKiller);
		mHandler.removeCallbacks(mVolumeRaiser);
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		if (mVibrator != null) {
			mVibrator.cancel();
			mVibrator = null;
		}
	}

	@Override
	public void onDestroy() {
		stop();
		AlarmAlertWakeLock.releaseCpuLock();
		super.onDestroy();
	}
}
