/*
 * Runs splash and renew against the userRadio table, either with a local server or with no server
 * at all. Each test checks which activity gets started, the toast and the rows left stored. The
 * tests count on every test starting with an empty table, with rows coming only from storeStation
 * or a download. offline() clears the active network, which changes the answer that
 * ConnectionDetector gives.
 */
package com.zennerio.guinea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;

import station.StationServer;

/** Splash and renew, online and offline. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	/**
	 * Must equal the app's toast text exactly, because both screens show it whether the device is
	 * offline or the download fails.
	 */
	static final String OFFLINE = "Anda tidak terhubung dengan internet, anda dialihkan ke Kehalaman offline untuk sementara!";

	static void storeStation(String name) {
		ContentValues row = new ContentValues();
		// Only the name and stream columns are set, so the others read back as null, as in
		// "kept|null|null".
		row.put("istation", name);
		row.put("iurlstream", "http://127.0.0.1:8321/stream/" + name);
		SQLiteDatabase db = new dbMain(RuntimeEnvironment.getApplication()).getWritableDatabase();
		db.insert("userRadio", null, row);
		db.close();
	}

	/** The stored rows as "istation|ifrekuensi|igambar", in order. */
	static String stored() {
		SQLiteDatabase db = new dbMain(RuntimeEnvironment.getApplication()).getReadableDatabase();
		// Ordering by id makes the rows compare in id order with SERVED.
		Cursor c = db.rawQuery("SELECT istation, ifrekuensi, igambar FROM userRadio ORDER BY id", null);
		StringBuilder rows = new StringBuilder();
		while (c.moveToNext())
			rows.append(c.getString(0)).append('|').append(c.getString(1)).append('|').append(c.getString(2)).append('\n');
		c.close();
		db.close();
		return rows.toString();
	}

	/**
	 * The expected rows after a download. An empty third field means an empty string was stored,
	 * because a null would print as "null".
	 */
	static final String SERVED = "radio suara guinea|101.5|\n"
			+ "kankan rock-fm|96.1|http://127.0.0.1:8321/img/rock.png\n"
			+ "musik pantai|1062|\n";

	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes ConnectionDetector report offline.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	static void assertOpensMain(Intent next) {
		assertNotNull(next);
		// Compares the full class name, so a start of any other activity fails the check.
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	/** Opens the activity while the station list is served, and waits for it to open the list. */
	static void downloadFrom(Class<? extends Activity> start) throws Exception {
		HttpServer server = Launch.serve();
		try {
			// Launch.next idles the looper, which gives the download time to finish before the
			// check.
			assertOpensMain(Launch.next(Robolectric.buildActivity(start).setup().get()));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void splashOnlineWithNoStationsStoresTheServedList() throws Exception {
		downloadFrom(splash.class);
		assertEquals(SERVED, stored());
	}

	@Test
	public void splashOnlineWithStoredStationsOpensTheListWithoutRequest() {
		storeStation("kept");
		// No server runs: the list must open at once.
		assertOpensMain(shadowOf(Robolectric.buildActivity(splash.class).setup().get()).getNextStartedActivity());
		// The stored row is unchanged, because no download replaced it.
		assertEquals("kept|null|null\n", stored());
	}

	@Test
	public void splashOfflineOpensTheListWithToast() {
		offline();
		assertOpensMain(shadowOf(Robolectric.buildActivity(splash.class).setup().get()).getNextStartedActivity());
		assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void renewOnlineReplacesTheStoredList() throws Exception {
		storeStation("old");
		// renew replaces the old row rather than adding to it: only the served rows remain.
		downloadFrom(renew.class);
		assertEquals(SERVED, stored());
	}

	@Test
	public void renewOfflineKeepsTheStoredList() {
		storeStation("old");
		offline();
		assertOpensMain(shadowOf(Robolectric.buildActivity(renew.class).setup().get()).getNextStartedActivity());
		// A failed renew keeps the old row instead of clearing the table.
		assertEquals("old|null|null\n", stored());
		assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * While the list can't be had: splash on an empty table, then renew on a stored row. Both open
	 * the list with the offline toast, and the stored row stays, free to write.
	 */
	static void failedDownloads() throws Exception {
		// The table is still empty at this point, so splash attempts a download, and that attempt
		// fails.
		assertOpensMain(Launch.next(Robolectric.buildActivity(splash.class).setup().get()));
		assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
		// This write has to succeed right after splash's failed attempt, which shows that the
		// attempt left the database writable.
		storeStation("kept");
		assertOpensMain(Launch.next(Robolectric.buildActivity(renew.class).setup().get()));
		assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
		// renew's failed download kept the row it would otherwise have replaced.
		assertEquals("kept|null|null\n", stored());
	}

	@Test
	public void unreachableListOpensTheStoredOne() throws Exception {
		// No server is started, so every request fails to connect.
		failedDownloads();
	}

	@Test
	public void listWithAStationLackingKeysIsRolledBack() throws Exception {
		Path file = Files.createTempFile("station", ".json");
		// The second station has only a name, so the whole list must be dropped: station "a" is
		// not stored either.
		Files.write(file, ("{\"station\":[{\"name\":\"a\",\"frekuensi\":\"1\",\"saluran\":\"FM\",\"genre\":\"Pop\","
				+ "\"daerah\":\"Boke\",\"url\":\"http://127.0.0.1:8321/stream/a\",\"img\":\"\"},{\"name\":\"b\"}]}").getBytes());
		// Served at urlmain like Launch.serve, but from this temporary file.
		HttpServer server = StationServer.start(RuntimeEnvironment.getApplication().getString(R.string.urlmain), file.toString());
		try {
			failedDownloads();
		} finally {
			server.stop(0);
		}
	}
}
