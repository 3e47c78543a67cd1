/*
 * Drives Player and ForegroundService together. A Player button starts a service intent, and
 * serve() hands that intent to a built service. ShadowMediaPlayer then decides whether preparation
 * succeeds, based on the media info or exception registered for STREAM. The main looper is idled
 * to deliver broadcasts and the simulated prepare delay. The static IS_SERVICE_RUNNING flag
 * outlives each test, so @After resets it.
 */
package com.zennerio.guinea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;

/** Play and stop, reopening what plays, share, report and leaving the player. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	/**
	 * Tests register media info or an exception under this exact URL before pressing play.
	 */
	static final String STREAM = "http://127.0.0.1:8321/stream/suara";

	/** The intent MainActivity starts Player with, for one station. */
	static Intent station(String image) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Player.class);
		// In the same order as MainActivity.EXTRAS: name, stream, image, genre, saluran,
		// frekuensi, daerah.
		String[] values = { "radio suara", STREAM, image, "News", "FM", "101.5", "Conakry" };
		for (int k = 0; k < values.length; k++)
			i.putExtra(MainActivity.EXTRAS[k], values[k]);
		// The same marker that MainActivity adds, meaning Player was opened from the list.
		return i.putExtra("true", true);
	}

	static String text(Player player, int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}

	/** Runs the service with the intent that Player's last button started. */
	static ForegroundService serve(Application app) {
		// Takes the next started service intent from the application, so each button press is read
		// only once.
		Intent started = shadowOf(app).getNextStartedService();
		// create() and then startCommand run onStartCommand with flags 0 and startId 1.
		return Robolectric.buildService(ForegroundService.class, started).create().startCommand(0, 1).get();
	}

	@After
	public void serviceStopped() {
		// The static flag survives between tests, so it is cleared after each one.
		ForegroundService.IS_SERVICE_RUNNING = false;
	}

	@Test
	public void playShowsLoadingThenPlayingAndSavesTheStationThenStopEndsIt() {
		// Registers a 60000 ms stream whose preparation takes 100 ms of looper time.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new MediaInfo(60000, 100));
		Application app = RuntimeEnvironment.getApplication();
		Player player = Robolectric.buildActivity(Player.class, station("http://127.0.0.1:8321/img/suara.png")).setup().get();

		player.findViewById(R.id.play).performClick();
		assertEquals(View.VISIBLE, player.findViewById(R.id.stop).getVisibility());
		ForegroundService service = serve(app);
		MediaPlayer media = service.mediaPlayer;
		// The first idle delivers the load broadcast, because the prepare delay has not passed
		// yet.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Loading...", text(player, R.id.genre));
		// Advancing 100 ms completes preparation, so onPrepared starts playback and broadcasts
		// play.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(media.isPlaying());
		assertEquals("you're playing  - radio suara", text(player, R.id.status));
		// The station is saved under radioname_save in the getmaids preferences once play is
		// heard.
		assertEquals("radio suara", app.getSharedPreferences("getmaids", Context.MODE_PRIVATE).getString("radioname_save", null));

		player.findViewById(R.id.stop).performClick();
		assertEquals("Stopped", text(player, R.id.status));
		// The stop action reaches the running service.
		service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
		assertTrue(shadowOf(service).isStoppedBySelf());
		// END means the MediaPlayer was released.
		assertEquals(ShadowMediaPlayer.State.END, ((ShadowMediaPlayer) Shadow.extract(media)).getState());
	}

	@Test
	public void streamThatCannotOpenStopsTheService() {
		// setDataSource throws this IOException, so the catch in onStartCommand stops the service
		// during serve().
		ShadowMediaPlayer.addException(DataSource.toDataSource(STREAM), new IOException("no stream"));
		Player player = Robolectric.buildActivity(Player.class, station("")).setup().get();
		player.findViewById(R.id.play).performClick();
		ForegroundService service = serve(RuntimeEnvironment.getApplication());
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertFalse(ForegroundService.IS_SERVICE_RUNNING);
	}

	@Test
	public void offlinePlayStartsNoService() {
		LaunchTest.offline();
		Player player = Robolectric.buildActivity(Player.class, station("")).setup().get();
		player.findViewById(R.id.play).performClick();
		// Null means Player started no service while offline.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		assertEquals(View.VISIBLE, player.findViewById(R.id.play).getVisibility());
	}

	@Test
	public void notificationReopensThePlayingStationAndBackLeadsToTheList() {
		// A prepare delay of 0 lets one idle finish preparation.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new MediaInfo(60000, 0));
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(Player.class, station("")).setup().get().findViewById(R.id.play).performClick();
		ForegroundService service = serve(app);
		shadowOf(Looper.getMainLooper()).idle();

		// The intent saved in the PendingIntent is the one the notification would send.
		Intent open = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
		// With no extras, Player has to restore the station it shows from what was saved.
		assertNull(open.getExtras());
		Player player = Robolectric.buildActivity(Player.class, open).setup().get();
		assertEquals("radio suara", text(player, R.id.station));
		assertEquals(View.VISIBLE, player.findViewById(R.id.stop).getVisibility());
		assertEquals(View.GONE, player.findViewById(R.id.play).getVisibility());

		player.onBackPressed();
		// Without extras, back starts the list and finishes, unlike backWithExtrasOnlyFinishes.
		assertEquals(MainActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
		assertTrue(player.isFinishing());
	}

	@Test
	public void reopeningBeforeTheStreamPlaysShowsNoSavedStation() {
		// serve() is never called, so the service never runs, play is never broadcast and nothing
		// is saved.
		Robolectric.buildActivity(Player.class, station("")).setup().get().findViewById(R.id.play).performClick();
		// The notification is opened before the service has said that the stream plays.
		Player player = Robolectric.buildActivity(Player.class, new Intent(RuntimeEnvironment.getApplication(), Player.class)).setup().get();
		assertEquals("", text(player, R.id.status));
	}

	@Test
	public void oneReceiverAScreenOnlyForThisAppAndNoneAfterDestroy() {
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<Player> screen = Robolectric.buildActivity(Player.class, station("")).setup();
		// A pause and resume cycle must not leave a second receiver registered.
		screen.pause().resume();
		assertEquals(1, shadowOf(app).getRegisteredReceivers().size());
		// Registered with this permission, so only senders that hold it can reach the receiver.
		assertEquals("com.zennerio.guinea.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION",
				shadowOf(app).getRegisteredReceivers().get(0).broadcastPermission);
		screen.pause().stop().destroy();
		assertEquals(0, shadowOf(app).getRegisteredReceivers().size());
	}

	@Test
	public void backWithExtrasOnlyFinishes() {
		Player player = Robolectric.buildActivity(Player.class, station("")).setup().get();
		player.onBackPressed();
		assertTrue(player.isFinishing());
		// Opened with extras, back only finishes and starts nothing.
		assertNull(shadowOf(player).getNextStartedActivity());
	}

	@Test
	public void shareOffersTheAppNameAndStoreLink() {
		Player player = Robolectric.buildActivity(Player.class, station("")).setup().get();
		player.findViewById(R.id.share).performClick();
		// The chooser carries the share intent in EXTRA_INTENT.
		Intent chooser = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", share.getType());
		assertEquals("Guinea Radio", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Guinea Radio\n\nDownload https://play.google.com/store/apps/details?id=com.zennerio.guinea",
				share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void reportDialogOpensMailToTheConfiguredAddress() {
		Player player = Robolectric.buildActivity(Player.class, station("")).setup().get();
		player.findViewById(R.id.email).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(player.getString(R.string.long_buffer_text), shadowOf(dialog).getMessage().toString());
		// The positive button's handling is posted, so the looper is idled before the started
		// activity is read.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent mail = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		// The recipient comes from the app's configured report address.
		assertEquals("report@example.com", mail.getData().getSchemeSpecificPart());
		assertEquals("Guinea Radio Report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
