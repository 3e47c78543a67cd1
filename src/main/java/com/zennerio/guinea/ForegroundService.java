/*
 * Runs stream playback as a started, unbound service that onStartCommand drives. The start action
 * releases any earlier MediaPlayer, posts an ongoing notification, broadcasts progress and
 * prepares the stream asynchronously. Any other action, a failed data source and a playback error
 * all go through stop(). The mediaPlayer and station fields are shared by onStartCommand, the
 * listeners and broadcast, so station must be set before the first broadcast.
 */
package com.zennerio.guinea;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Plays one station's stream in the foreground. Player starts it with the start or stop action
 * and hears from it through ACTION_MAIN broadcasts: "load" is "load" while the stream prepares,
 * then "play" once it plays.
 */
public class ForegroundService extends Service {
	/**
	 * Static, so every instance and other classes see one value; the only writer here is stop(),
	 * and it always writes false.
	 */
	public static boolean IS_SERVICE_RUNNING = false;

	MediaPlayer mediaPlayer;
	Bundle station;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Calling equals on the constant keeps a null action from throwing, and any other action
		// falls to the else branch, which stops the service.
		if ("com.radiomaster.foregroundservice.action.startforeground".equals(intent.getAction())) {
			// A new start replaces what was playing.
			release();
			// Kept so that each later broadcast sends the same station extras back to Player.
			station = intent.getExtras();

			// The notification opens Player without extras, which restores the saved station.
			PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, Player.class),
					PendingIntent.FLAG_IMMUTABLE);
			Notification notification = new Notification.Builder(this)
					.setContentTitle(getResources().getString(R.string.app_name))
					.setContentText(station.getString("radioname"))
					.setSmallIcon(R.drawable.play)
					.setContentIntent(open)
					.setOngoing(true)
					.build();
			// The id is always 1, so a new start updates the same notification instead of adding a
			// second one.
			startForeground(1, notification);
			// Sent before the data source is set, so Player hears load even when opening the
			// stream fails at once.
			broadcast("load");

			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// Runs only after prepareAsync finishes, so play is broadcast only once audio has
			// actually started.
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
					broadcast("play");
				}
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Returning true marks the error as handled, so MediaPlayer does not go on to
					// call a completion listener.
					stop();
					return true;
				}
			});
			try {
				mediaPlayer.setDataSource(station.getString("stream"));
				mediaPlayer.prepareAsync();
			} catch (Exception e) {
				// A stream that can't be opened stops the service.
				e.printStackTrace();
				stop();
			}
		} else {
			stop();
		}
		// If the process is killed, the system does not restart the service with a null intent.
		return START_NOT_STICKY;
	}

	/**
	 * Sends the saved station extras plus the progress value to any receiver of ACTION_MAIN.
	 */
	private void broadcast(String load) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.putExtras(station);
		intent.putExtra("load", load);
		sendBroadcast(intent);
	}

	/**
	 * Releasing first drops the player, so its listeners can no longer fire; stopForeground(true)
	 * also removes the notification.
	 */
	private void stop() {
		release();
		IS_SERVICE_RUNNING = false;
		stopForeground(true);
		stopSelf();
	}

	/**
	 * The null check and the reset mean a second call, for example stop() followed by onDestroy,
	 * releases the player only once.
	 */
	private void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onDestroy() {
		release();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered, so the service can only be started.
		return null;
	}
}
