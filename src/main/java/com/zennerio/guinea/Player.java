/*
 * Runs the screen for one radio station: it starts and stops ForegroundService with start and stop
 * action intents that carry seven station extras, and it listens for ACTION_MAIN broadcasts that
 * carry the same extras. Each broadcast whose load value is not "load" updates the labels and
 * saves the station to the "getmaids" preferences. onResume reads that station back to restore the
 * screen whenever the static ForegroundService.IS_SERVICE_RUNNING flag is set. The play and stop
 * handlers here set that flag, and it picks which of the play and stop buttons is visible. A
 * station passed in the launching intent can also be bookmarked into the dbBookmark table, and
 * banner and interstitial ads are loaded in onCreate.
 */
package com.zennerio.guinea;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class Player extends Activity {
	/**
	 * Extras of the launching intent, read again in onResume and onBackPressed; null when the
	 * activity was started without extras.
	 */
	Bundle extras;
	IntentFilter intentFilter;
	IntentFilter intentFilterd;
	BroadcastReceiver mReceiver;
	
	Context context = this;
	TextView radiotext, statustext, genretext;
	ImageView share, email, play, stop, bookmark, gambar;
	/**
	 * Lower-case fields such as radioname hold the station from the launching intent, upper-case
	 * fields such as RADIONAME hold the latest broadcast's values, and LOAD holds that broadcast's
	 * load flag.
	 */
	String radioname, RADIONAME,LOAD;
	
	private InterstitialAd interstitial;
	private AdView adView;
	private AdRequest adRequest;
	/**
	 * Station last saved by the receiver, read from the "getmaids" preferences in onResume; each
	 * stays null when nothing has been saved.
	 */
	String radioname_save = null;
	String stream_save = null;
	String image_save = null;
	String genre_save = null;
	String saluran_save = null;
	String frekuensi_save = null;
	String daerah_save = null;
	
	String stream, STREAM;
	String image_station, IMAGE_STATION;
	String genre,GENRE;
	String daerah,DAERAH;
	String saluran,SALURAN;
	String frekuensi,FREKUENSI;
	String status,STATUS;
	/**
	 * Set from the boolean extra keyed "true"; false when that extra is absent.
	 */
	Boolean daridepan = false;

	RelativeLayout rlBook;
	/**
	 * Helper for the bookmark database; isBookmark and the bookmark click each open a database
	 * from it and close it when done.
	 */
	private dbBookmark mHelper;
	private SQLiteDatabase dataBase;

	/**
	 * Result of the latest isBookmark call.
	 */
	boolean udah_bookmark = false;

	/**
	 * FLAG_ACTIVITY_NEW_DOCUMENT in the share handler needs API level 21, so lint's NewApi check
	 * is suppressed for this method.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.player);

		// The ad unit id comes from resources; the one AdRequest built below loads both the banner
		// and this interstitial, which displayInterstitial shows only once it has loaded.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getResources().getString(R.string.inter));

		adView = this.findViewById(R.id.adView);
		adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		interstitial.loadAd(adRequest);

		mHelper = new dbBookmark(this);

		rlBook = findViewById(R.id.bookm);

		radiotext = findViewById(R.id.station);
		genretext = findViewById(R.id.genre);
		statustext = findViewById(R.id.status);
		share = findViewById(R.id.share);
		email = findViewById(R.id.email);
		bookmark = findViewById(R.id.bookmark);
		stop = findViewById(R.id.stop);
		play = findViewById(R.id.play);
		gambar = findViewById(R.id.gambar);

		// Shares plain text made of the app name and a store link built from this package name,
		// through a chooser.
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
						getResources().getString(R.string.app_name));
				sharingIntent
						.putExtra(Intent.EXTRA_TEXT,
								getResources().getString(R.string.app_name)
										+ "\n\nDownload https://play.google.com/store/apps/details?id="
										+ context.getPackageName());
				context.startActivity(Intent.createChooser(sharingIntent,
						"Share Via"));
			}
		});

		// Asks for confirmation first; only the positive button opens a mail chooser addressed to
		// the R.string.email address, with the subject set to the app name plus " Report".
		email.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(Player.this);
				builder.setTitle(getResources().getString(R.string.app_name)+ " Report");
			     builder.setMessage(getResources().getString(R.string.long_buffer_text));
			   
			        // Back or a touch outside also dismisses the dialog without sending anything.
			        builder.setCancelable(true);

			        builder.setPositiveButton(
			                "Do it!",
			                new DialogInterface.OnClickListener() {
			                    public void onClick(DialogInterface dialog, int id) {
			                    					      
									final Intent emailIntent = new Intent(
											android.content.Intent.ACTION_SENDTO, Uri
													.fromParts("mailto", getResources()
															.getString(R.string.email), null));
									emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources()
											.getString(R.string.app_name)
											+ " Report");
									startActivity(Intent.createChooser(emailIntent,
											"Send email..."));
			                    }
			                });

			        builder.setNegativeButton(
			                "No",
			                new DialogInterface.OnClickListener() {
			                    public void onClick(DialogInterface dialog, int id) {
			                   	 dialog.cancel();
			                    }
			                });

			        AlertDialog alert = builder.create();
			        alert.show();
				
			}
		});
		// This only covers the not-playing state. When the service is running, onResume restores
		// the stop button once a station has been saved.
		if (ForegroundService.IS_SERVICE_RUNNING != true) {
			play.setVisibility(View.VISIBLE);
			stop.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onResume() {
		// A new receiver is built and registered on every resume, in place of the last one. It
		// listens for ACTION_MAIN broadcasts that carry the station extras.
		intentFilter = new IntentFilter(Intent.ACTION_MAIN);
		if (mReceiver != null)
			unregisterReceiver(mReceiver);

		// Every extra is read from getExtras(), so a broadcast must carry a load value: the
		// literal "load" only shows "Loading...", and any other value shows the genre and status
		// and saves the station.
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				RADIONAME= intent.getExtras().getString("radioname");
				STREAM= intent.getExtras().getString("stream");
				IMAGE_STATION= intent.getExtras().getString("image_station");
				GENRE= intent.getExtras().getString("genre");
				
				SALURAN= intent.getExtras().getString("saluran");
				FREKUENSI= intent.getExtras().getString("frekuensi");
				DAERAH= intent.getExtras().getString("daerah");

				
				LOAD = intent.getExtras().getString("load");
				
				if (LOAD.equals("load")) {
					genretext.setText("Loading...");
					}
				else {
					genretext.setText(GENRE);
					statustext.setText("you're playing  - " + RADIONAME);

					   // The seven values go under the keys that onResume reads back, so a later
					   // resume restores this station while the service flag is set.
					   SharedPreferences.Editor editor =
							   getSharedPreferences("getmaids", Context.MODE_PRIVATE).edit();
							   editor.putString("radioname_save", RADIONAME);
							   editor.putString("stream_save", STREAM);
							   editor.putString("image_save", IMAGE_STATION);
							   editor.putString("genre_save", GENRE);
							   editor.putString("saluran_save", SALURAN);
							   editor.putString("frekuensi_save", FREKUENSI);
							   editor.putString("daerah_save", DAERAH);
							   // commit writes synchronously, so the values are stored before the
							   // interstitial is tried.
							   editor.commit();
							   
							   Player.this.displayInterstitial();
					   
					   }


			}
		};

		// Only senders holding this app's signature permission reach it: this app's own service.
		registerReceiver(mReceiver, intentFilter,
				getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);

		super.onResume();
		
		   // Restores the last saved station; every key defaults to null when no broadcast has
		   // saved one.
		   SharedPreferences prefs = 
				    getSharedPreferences("getmaids", Context.MODE_PRIVATE);
				   radioname_save = prefs.getString("radioname_save",null);
				   stream_save = prefs.getString("stream_save",null);
				   image_save = prefs.getString("image_save",null);
				   genre_save = prefs.getString("genre_save",null);
				   saluran_save = prefs.getString("saluran_save",null);
				   frekuensi_save = prefs.getString("frekuensi_save",null);
				   daerah_save = prefs.getString("daerah_save",null);
				  

				   // Runs only when the service flag is set and a name was saved: the saved
				   // station is shown, stop is made visible, and play and stop are wired to that
				   // station.
				   if (ForegroundService.IS_SERVICE_RUNNING == true && radioname_save != null ) {
						statustext.setText("you're playing  - " + radioname_save);
						play.setVisibility(View.GONE);
						stop.setVisibility(View.VISIBLE);
						
						// An empty image string shows the image_broken drawable; any other value
						// is handed to Glide as the image location.
						if (image_save.equals("")) {
							gambar.setBackgroundDrawable(getResources().getDrawable(R.drawable.image_broken));
						} else {
							Glide.with(Player.this).load(image_save)
									.into(gambar);
						}

						radiotext.setText(radioname_save);
						genretext.setText(genre_save);
						// Play does nothing without a connected active network; otherwise it sets
						// the service flag before starting the service with the start action and
						// the saved station's extras, then swaps to the stop button.
						play.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ConnectivityManager cn = (ConnectivityManager) Player.this.getSystemService(Context.CONNECTIVITY_SERVICE);
								NetworkInfo nf = cn.getActiveNetworkInfo();
								if (nf != null && nf.isConnected() == true) {

									Intent service = new Intent(Player.this,
											ForegroundService.class);
									service.setAction("com.radiomaster.foregroundservice.action.startforeground");
									ForegroundService.IS_SERVICE_RUNNING = true;
									service.putExtra("radioname", radioname_save);
									service.putExtra("stream", stream_save);
									service.putExtra("image_station",
											image_save);
									service.putExtra("genre", genre_save);
									service.putExtra("saluran", saluran_save);
									service.putExtra("frekuensi", frekuensi_save);
									service.putExtra("daerah", daerah_save);

									startService(service);
									stop.setVisibility(View.VISIBLE);
									play.setVisibility(View.GONE);

								}
							}
						});

						// Stop resets the buttons and status, clears the flag and sends the stop
						// action through startService, which delivers it to the running service.
						stop.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								play.setVisibility(View.VISIBLE);
								stop.setVisibility(View.GONE);
								statustext.setText("Stopped");
								Intent service = new Intent(Player.this,
										ForegroundService.class);
								service.setAction("com.radiomaster.foregroundservice.action.stopforeground");
								ForegroundService.IS_SERVICE_RUNNING = false;
								startService(service);
							}
						});

					} 
				   // Pairs with adView.pause in onPause.
				   adView.resume();
		
		/** Parsing passed data */
		extras = getIntent().getExtras();
		// getIntent keeps the launching intent, so this block runs on every resume, and its
		// listeners replace the play and stop listeners set from the saved station above.
		if (extras != null) {

			radioname = extras.getString("radioname");
			stream = extras.getString("stream");
			image_station = extras.getString("image_station");
			genre = extras.getString("genre");
			saluran = extras.getString("saluran");
			frekuensi = extras.getString("frekuensi");
			daerah = extras.getString("daerah");
			

			daridepan = extras.getBoolean("true");

			// The bookmark panel is hidden when a row with this stream already exists, so an
			// already bookmarked station offers no bookmark button.
			if (isBookmark(stream))

				rlBook.setVisibility(View.GONE);
			else
				rlBook.setVisibility(View.VISIBLE);

			// Hides the panel before inserting, so the station is added only once from this
			// screen. insert returns -1 on failure, which shows the error toast, and the database
			// is closed in either case before the interstitial is tried.
			bookmark.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					rlBook.setVisibility(View.GONE);
					dataBase = mHelper.getWritableDatabase();
					ContentValues contentValues = new ContentValues();
					contentValues.put("istation", radioname);
					contentValues.put("ifrekuensi", frekuensi);
					
					contentValues.put("isaluran", saluran);
					contentValues.put("igenre", genre);
					contentValues.put("idaerah", daerah);
					
					contentValues.put("iurlstream", stream);
					contentValues.put("igambar", image_station);

					if (dataBase.insert("userRadioBookmark", null,
							contentValues) != -1)
						Toast.makeText(Player.this, "Bookmarked!",
									Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(Player.this, "Something wrong",
									Toast.LENGTH_SHORT).show();
					dataBase.close();

					/** Show interstitial ad */

					Player.this.displayInterstitial();
				}

			});

			// As for the saved station, an empty image string shows image_broken and any other
			// value is loaded by Glide.
			if (image_station.equals("")) {
				gambar.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.image_broken));
			} else {
				Glide.with(Player.this).load(image_station)
						.into(gambar);
			}

			radiotext.setText(radioname);
			genretext.setText(genre);

			// Starts the launched station, with the same connectivity check and the same
			// flag-then-start order as the saved-station play handler.
			play.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ConnectivityManager cn = (ConnectivityManager) Player.this.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo nf = cn.getActiveNetworkInfo();
					if (nf != null && nf.isConnected() == true) {

						Intent service = new Intent(Player.this,
								ForegroundService.class);
						service.setAction("com.radiomaster.foregroundservice.action.startforeground");
						ForegroundService.IS_SERVICE_RUNNING = true;
						service.putExtra("radioname", radioname);
						service.putExtra("stream", stream);
						service.putExtra("image_station", image_station);
						service.putExtra("genre", genre);
						service.putExtra("saluran", saluran);
						service.putExtra("frekuensi", frekuensi);
						service.putExtra("daerah", daerah);

						startService(service);
						stop.setVisibility(View.VISIBLE);
						play.setVisibility(View.GONE);

					}
				}
			});

			// Same stop steps as the saved-station stop handler.
			stop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					play.setVisibility(View.VISIBLE);
					stop.setVisibility(View.GONE);
					statustext.setText("Stopped");
					Intent service = new Intent(Player.this,
							ForegroundService.class);
					service.setAction("com.radiomaster.foregroundservice.action.stopforeground");
					ForegroundService.IS_SERVICE_RUNNING = false;
					startService(service);
				}
			});
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater();
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The home item closes the screen; any other item goes to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {

		switch (menuItem.getItemId()) {

		case android.R.id.home:
			finish();

			return true;
		}

		return super.onOptionsItemSelected(menuItem);
	}

	/**
	 * Capitalises the first character and every character that follows whitespace; for "radio one
	 * fm" it returns "Radio One Fm". The value must not be empty, since array[0] then throws
	 * ArrayIndexOutOfBoundsException, and a null value throws NullPointerException.
	 */
	public final static String upperCaseAllFirst(String value) {
		char[] array = value.toCharArray();
		// Uppercase first letter.
		array[0] = Character.toUpperCase(array[0]);

		// Uppercase all letters that follow a whitespace character.
		for (int i = 1; i < array.length; i++) {
			if (Character.isWhitespace(array[i - 1])) {
				array[i] = Character.toUpperCase(array[i]);
			}
		}

		// Result.
		return new String(array);
	}

	/**
	 * Counts the rows whose iurlstream equals key_name, stores the answer in udah_bookmark and
	 * returns it after closing the cursor and the database; a null key is bound as the text
	 * "null".
	 */
	private boolean isBookmark(String key_name) {
		dataBase = mHelper.getWritableDatabase();
		Cursor mCursor = dataBase.rawQuery(
				"SELECT * FROM userRadioBookmark WHERE iurlstream=?",
				new String[] { String.valueOf(key_name) });
		if (mCursor.getCount() > 0)
			udah_bookmark = true;
		else
			udah_bookmark = false;
		mCursor.close();
		dataBase.close();
		return udah_bookmark;
	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	/**
	 * Releases the banner and the receiver registered in onResume.
	 */
	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		if (mReceiver != null)
			unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	/**
	 * Does nothing while the interstitial has not finished loading, so callers may invoke it at
	 * any time.
	 */
	public void displayInterstitial() {
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	/**
	 * With launching extras the screen just finishes and returns to the screen below it; without
	 * extras it starts MainActivity before finishing, so back leads there.
	 */
	@Override
	@SuppressWarnings("deprecation")
	public void onBackPressed() {
		/** Parsing passed data */
		extras = getIntent().getExtras();
		if (extras != null) {
			Player.this.finish(); // removes current activity from stack

		}

		else {
			Intent main = new Intent(this, MainActivity.class);
			startActivity(main);
			finish();

		}

	}
	
}
