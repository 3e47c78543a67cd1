/*
 * Shows the splash layout while it refreshes the stored station list, then moves on to
 * MainActivity and finishes. With a connection it fetches the list from the R.string.urlmain
 * address through Volley, parses the "station" array, fills the public static arrays and replaces
 * every row of userRadio inside one transaction. Without a connection, or when the request fails,
 * the stored list is left as it was and a toast is shown. A parse failure also keeps the old rows,
 * because the transaction is then not marked successful.
 */
package com.zennerio.guinea;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class renew extends Activity {

	/**
	 * Parallel arrays: index i of each array describes the same station; they are replaced on each
	 * parsed response and stay null until one arrives.
	 */
	public static String[] names, imgs, genres, salurans, frekuensis, daerahs, urls;
	private JSONArray stations = null;
	private dbMain mHelper;
	private SQLiteDatabase dataBase;
	private String json;
	ConnectionDetector cd;
	Boolean isInternetPresent = false;

	Context context = this;
	TextView txtName;
	String namaapps;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		txtName = findViewById(R.id.textView2);
		txtName.setText(getResources().getString(R.string.app_name));

		// CHECK INTERNET
		cd = new ConnectionDetector(this);
		// ConnectionDetector decides whether to fetch at all; false goes straight to MainActivity.
		isInternetPresent = cd.isConnectingToInternet();
		if (isInternetPresent) {
			mHelper = new dbMain(this);

			// Volley delivers both listeners on the main thread, so they can touch the database
			// and start activities directly.
			StringRequest stringRequest = new StringRequest(getResources().getString(R.string.urlmain),
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// Json Processing

							String sql = "INSERT OR REPLACE INTO userRadio (istation,ifrekuensi,isaluran,igenre,idaerah,iurlstream,igambar) VALUES (?, ?, ?, ?, ?, ?, ?)";
							dataBase = mHelper.getWritableDatabase();
							dataBase.beginTransactionNonExclusive();
							// The stored list is cleared in the same transaction, so it stays when
							// the response can't be stored.
							dataBase.execSQL("delete from userRadio");
							// The placeholders bind positions 1 to 7 in the column order of the
							// insert; the statement is compiled once and reused for every station,
							// with clearBindings between rows.
							SQLiteStatement stmt = dataBase.compileStatement(sql);
							try {
								JSONObject jsontoDb = new JSONObject(response);
								// Each station object needs all seven string keys, and a missing
								// key throws JSONException, which ends the loop without a commit.
								// For a response with two stations the arrays get length 2 and two
								// rows are inserted.
								stations = jsontoDb.getJSONArray("station");
								names = new String[stations.length()];
								imgs = new String[stations.length()];
								genres = new String[stations.length()];
								salurans = new String[stations.length()];
								frekuensis = new String[stations.length()];
								daerahs = new String[stations.length()];
								urls = new String[stations.length()];
								
								for (int i = 0; i < stations.length(); i++) {
									JSONObject jo = stations.getJSONObject(i);
									names[i] = jo.getString("name");
									frekuensis[i] = jo.getString("frekuensi");
									salurans[i] = jo.getString("saluran");
									genres[i] = jo.getString("genre");
									daerahs[i] = jo.getString("daerah");
									urls[i] = jo.getString("url");
									imgs[i] = jo.getString("img");

									// Placeholder images are stored as empty
									if (imgs[i].equals("http://statics.streema.com/img/radios/radio.placeholder.75.png")) {
										imgs[i] = "";
									}
									
									// Values are trimmed before they are stored, while the static
									// arrays keep the untrimmed text.
									stmt.bindString(1, names[i].trim());
									stmt.bindString(2, frekuensis[i].trim());
									stmt.bindString(3, salurans[i].trim());
									stmt.bindString(4, genres[i].trim());
									stmt.bindString(5, daerahs[i].trim());
									stmt.bindString(6, urls[i].trim());
									stmt.bindString(7, imgs[i].trim());
									stmt.execute();
									stmt.clearBindings();
								}
								// Reached only after every row is inserted, so the delete and the
								// inserts are committed together.
								dataBase.setTransactionSuccessful();
							} catch (JSONException e) {
								// The toast is shown, but the code still continues to MainActivity
								// after the finally block.
								e.printStackTrace();
								Toast.makeText(renew.this,
										"Anda tidak terhubung dengan internet, anda dialihkan ke Kehalaman offline untuk sementara!",
										Toast.LENGTH_LONG).show();
							} finally {
								// Without success the transaction rolls back, the clearing too.
								dataBase.endTransaction();
								dataBase.close();
							}
							Intent i = new Intent(renew.this,
									MainActivity.class);
							startActivity(i);
							finish();

							// Json Processing
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// A failed request opens the stored list, as offline does.
							Intent i = new Intent(renew.this,
									MainActivity.class);
							startActivity(i);
							finish();
							Toast.makeText(
									renew.this,
									"Anda tidak terhubung dengan internet, anda dialihkan ke Kehalaman offline untuk sementara!",
									Toast.LENGTH_LONG).show();
						}
					});

			// Create a RequestQueue by your own or by Volley help class
			RequestQueue requestQueue = Volley.newRequestQueue(this);
			// Adding StringRequest to your RequestQueue
			requestQueue.add(stringRequest);
			
		

		}
		// no internet connection

		else {

			Intent i = new Intent(renew.this,
					MainActivity.class);
			startActivity(i);
			finish();
			// pop up tanpa koneksi
			Toast.makeText(
					this,
					"Anda tidak terhubung dengan internet, anda dialihkan ke Kehalaman offline untuk sementara!",
					Toast.LENGTH_LONG).show();

		}
	}
	
}
