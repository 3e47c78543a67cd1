/*
 * Splash screen that routes every launch to MainActivity and finishes itself, seeding local
 * station data first when needed. With no connection it goes straight on and shows a long toast.
 * With a connection it loads an interstitial ad and checks whether the userRadio table is empty.
 * If it is, a Volley request fetches a JSON station list, fills the static arrays and inserts each
 * station in one transaction before moving on.
 */
package com.zennerio.guinea;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class splash extends Activity {
	/**
	 * Handle opened inside the Volley callback for the inserts, separate from RdataBaseMain, which
	 * is closed in onCreate before the response arrives.
	 */
	private SQLiteDatabase dataBase;
	private SQLiteDatabase RdataBaseMain;
	private dbMain mHelper;
	private JSONArray stations = null;
	/**
	 * Parallel arrays where index i holds one station's fields. They are replaced only by a
	 * successful download, sized to the station count, and left as they were otherwise.
	 */
	public static String[] names,salurans,frekuensis,genres,daerahs,urls,imgs;
	private InterstitialAd interstitial;
    private AdRequest adRequest;
    private String json;
    ConnectionDetector cd;
	Boolean isInternetPresent = false;
	TextView txtName; 
	String namaapps;
	Context context = this;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Must run before setContentView, since Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	

		super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);
        
        txtName = findViewById(R.id.textView2);
        txtName.setText(getResources().getString(R.string.app_name));
        
        cd = new ConnectionDetector(splash.this);

        // Only this result separates the online path (ad plus data check) from the offline path.
        isInternetPresent = cd.isConnectingToInternet();
		if (isInternetPresent) {
			interstitial = new InterstitialAd(context);
			
			interstitial.setAdUnitId(getResources().getString(R.string.inter));

	        adRequest = new AdRequest.Builder().build();
	        interstitial.loadAd(adRequest);
		
        
        mHelper = new dbMain(splash.this);
		RdataBaseMain = mHelper.getWritableDatabase();
		
		// Download the station list only when the local table is empty
		Cursor mCursor = RdataBaseMain.rawQuery ("SELECT * FROM userRadio", null );
		// A count of zero, as after a fresh install, triggers the download; any existing row skips
		// it and opens MainActivity at once.
		if(mCursor.getCount()==0){
			 StringRequest stringRequest = new StringRequest(getResources().getString(R.string.urlmain), 
	    	       		new Response.Listener<String>() 
	    	       		{
	    	       		    @Override
	    	       		    public void onResponse(String response) {
	    	       		    	
	    	       		    	// Rows that clash on a unique key replace the old row instead of
	    	       		    	// failing, if the table defines such a key.
	    	       		    	String sql = "INSERT OR REPLACE INTO userRadio (istation,ifrekuensi,isaluran,igenre,idaerah,iurlstream,igambar) VALUES (?, ?, ?, ?, ?, ?, ?)";

			                    dataBase = mHelper.getWritableDatabase();
			                    // All inserts share one transaction, so either every station is
			                    // committed or none is.
			                    dataBase.beginTransactionNonExclusive();
			                    // Compiled once and rebound for each station instead of parsing
			                    // the SQL per row.
			                    SQLiteStatement stmt = dataBase.compileStatement(sql);
			                    
			                    try {
			        	          JSONObject jsontoDb = new JSONObject(response);
			        	          stations = jsontoDb.getJSONArray("station");
			        	          
			        	          names = new String[stations.length()];
			        	          imgs = new String[stations.length()];
			        	          genres = new String[stations.length()];
			        	          salurans = new String[stations.length()];
			        	          frekuensis = new String[stations.length()];
			        	          daerahs = new String[stations.length()];
			        	          urls = new String[stations.length()];
			    	              
			        	          // A station missing any of the seven keys makes getString throw,
			        	          // jumping to the catch so no rows from this response are kept.
			        	          for (int i = 0; i < stations.length(); i++) {
			        					JSONObject jo = stations.getJSONObject(i);
			        					
			        					names[i] = jo.getString("name");
			        					frekuensis[i] = jo.getString("frekuensi");
			        					salurans[i] = jo.getString("saluran");
			        					genres[i] = jo.getString("genre");
			        					daerahs[i] = jo.getString("daerah");
			        					urls[i] = jo.getString("url");
			        					imgs[i] = jo.getString("img");
			        					
			        					// The generic placeholder image is stored as no image
			        					if(imgs[i].equals("http://statics.streema.com/img/radios/radio.placeholder.75.png")){
			        						imgs[i] = "";
			        					}
			        					
			        					// Values are trimmed only for the database; the static
			        					// arrays keep the untrimmed text.
			        					stmt.bindString(1, names[i].trim());
					                    stmt.bindString(2, frekuensis[i].trim());
					                    stmt.bindString(3, salurans[i].trim());
					                    stmt.bindString(4, genres[i].trim());
					                    stmt.bindString(5, daerahs[i].trim());
					                    stmt.bindString(6, urls[i].trim());
					                    stmt.bindString(7, imgs[i].trim());
					                    
					                    stmt.execute();
			                            // Clears the previous station's values before the next row
			                            // is bound.
			                            stmt.clearBindings();
			        			    }

			        				 // Reached only when every station parsed and inserted;
			        				 // without it endTransaction rolls back.
			        				 dataBase.setTransactionSuccessful();
			        	        } catch (JSONException e) {
			        				e.printStackTrace();
			        				Toast.makeText(splash.this,"Anda tidak terhubung dengan internet, anda dialihkan ke Kehalaman offline untuk sementara!",Toast.LENGTH_LONG).show();
			        			} finally {
			        				// Without success the rows roll back, so the next launch downloads again.
		                             dataBase.endTransaction();
		                             dataBase.close();
			        			}
			        	          
			        	          // Runs after the finally block, so MainActivity opens whether or
			        	          // not the parse succeeded.
			        	          Intent i = new Intent(splash.this, MainActivity.class);     
	        	    			  startActivity(i);
	        	    			  finish();
			                   
	    	    		    }
	    	       		}, 
	    	       		new Response.ErrorListener() 
	    	       		{
		       	    	       @Override
		       	    	       public void onErrorResponse(VolleyError error) {
		       	    		   // A failed request opens the list, as offline does.
		       	    		   Intent i = new Intent(splash.this, MainActivity.class);
		       	    		   startActivity(i);
		       	    		   finish();
		       	    		   Toast.makeText(splash.this,"Anda tidak terhubung dengan internet, anda dialihkan ke Kehalaman offline untuk sementara!",Toast.LENGTH_LONG).show();
		       	    	 }
	    	       		});
	    	    // A new queue per launch; the response callbacks run on the main thread, where the
	    	    // toasts and startActivity calls are made.
	    	    RequestQueue requestQueue = Volley.newRequestQueue(this);
	    	    requestQueue.add(stringRequest);
		}else{
			// Existing rows mean no network fetch is needed.
			Intent i = new Intent(splash.this, MainActivity.class);   
  			startActivity(i);
  			finish();
		}
		
		// The request is still pending here; its callback opens its own handle through mHelper, so
		// closing this one does not affect it.
		mCursor.close();
		RdataBaseMain.close();
		}else{
			
			// Offline path: no ad and no database access, only navigation and the toast.
			Intent i = new Intent(splash.this, MainActivity.class);   
  			startActivity(i);
  			finish();
  			
  			Toast.makeText(splash.this,"Anda tidak terhubung dengan internet, anda dialihkan ke Kehalaman offline untuk sementara!",Toast.LENGTH_LONG).show();
  			
		}
}
}
