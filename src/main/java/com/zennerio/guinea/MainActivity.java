/*
 * Loads every row from one of two SQLite tables into a list of maps keyed by EXTRAS and adds the
 * display keys title and info. A SimpleAdapter binds those maps to the rows. The click listener
 * reads back from the same stations list by position, so that list must always match the adapter
 * that is showing. The menu flips bookmarkView and reloads.
 */
package com.zennerio.guinea;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The station list from dbMain, or the bookmarks from dbBookmark. A tap opens Player with the
 * station's extras, and the menu switches between the two views or starts renew.
 */
public class MainActivity extends Activity {
	// Player's extras, read from the columns at the same index.
	static final String[] EXTRAS = { "radioname", "stream", "image_station", "genre", "saluran", "frekuensi", "daerah" };
	/**
	 * Must keep the same length and order as EXTRAS, because load pairs the two arrays by index.
	 */
	static final String[] COLUMNS = { "istation", "iurlstream", "igambar", "igenre", "isaluran", "ifrekuensi", "idaerah" };

	ListView list;
	/**
	 * Refilled in place by load and indexed by the click listener, so a row's position always
	 * picks the map that is shown in that row.
	 */
	ArrayList<HashMap<String, String>> stations = new ArrayList<HashMap<String, String>>();
	/**
	 * False shows dbMain. Only the menu changes it, and a recreated activity starts again with
	 * false.
	 */
	boolean bookmarkView = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		list = findViewById(R.id.list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(MainActivity.this, Player.class);
				for (String key : EXTRAS)
					i.putExtra(key, stations.get(position).get(key));
				// Player reads this as daridepan: opened from the list.
				i.putExtra("true", true);
				startActivity(i);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every return, so a bookmark made in Player shows at once.
		load();
	}

	private void load() {
		SQLiteOpenHelper helper = bookmarkView ? new dbBookmark(this) : new dbMain(this);
		SQLiteDatabase dataBase = helper.getReadableDatabase();
		Cursor mCursor = dataBase.rawQuery("SELECT * FROM " + (bookmarkView ? dbBookmark.TABLE_NAME : dbMain.TABLE_NAME), null);
		stations.clear();
		while (mCursor.moveToNext()) {
			HashMap<String, String> station = new HashMap<String, String>();
			for (int i = 0; i < EXTRAS.length; i++)
				station.put(EXTRAS[i], mCursor.getString(mCursor.getColumnIndex(COLUMNS[i])));
			// For example, "kankan rock-fm" is shown as "Kankan Rock-fm".
			station.put("title", Player.upperCaseAllFirst(station.get("radioname")));
			// A null column prints as the word null, so a row holding only a name shows "null null
			// - null".
			station.put("info", station.get("frekuensi") + " " + station.get("saluran") + " - " + station.get("daerah"));
			stations.add(station);
		}
		// Both are closed before binding, because the adapter works only from the copied maps.
		mCursor.close();
		dataBase.close();
		list.setAdapter(new SimpleAdapter(this, stations, android.R.layout.simple_list_item_2,
				new String[] { "title", "info" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		case R.id.stations:
		case R.id.bookmarks:
			// One branch handles both items, and the chosen id sets the flag: stations gives
			// false, bookmarks gives true.
			bookmarkView = menuItem.getItemId() == R.id.bookmarks;
			load();
			return true;
		case R.id.refresh:
			// renew opens a new list when it is done.
			startActivity(new Intent(this, renew.class));
			// Finishing removes this list, so only the list that renew opens remains.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(menuItem);
	}
}
