/*
 * Edits one feed's link and title and hands the values back to the calling list as a result. For a
 * new feed the fields start blank; for an edit request they are filled from the intent extras. The
 * test button downloads the link on a background thread, reads the channel title and image from
 * the RSS XML, and fills them in on the UI thread. imageUrl carries the image address from the
 * prefilled edit or the test through to Save. Save returns the fields with an OK marker that the
 * caller checks before writing.
 */
package com.talderia.android.flipsocial.activities.rss;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.talderia.android.flipsocial.R;
import com.talderia.android.flipsocial.cache.ImageLoader;
import com.talderia.android.flipsocial.objects.ActivityList;
import com.talderia.android.flipsocial.objects.FlipSocialParameters;
import com.talderia.android.flipsocial.utils.ActivityUtils;
import com.talderia.android.flipsocial.utils.D;
import com.talderia.android.flipsocial.utils.DrawingUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

public class RSSActivityEdit extends Activity {
	private EditText FeedUrl;
	private EditText FeedDescr;
	private ImageView FeedImage;
	/**
	 * Stays empty for a new feed until a test finds a channel image.
	 */
	private String imageUrl = "";
	/**
	 * Set only in edit mode. An empty value marks a new feed, so Save leaves _id out of the
	 * result.
	 */
	private String _id = "";
	private SharedPreferences mPrefs;
	private Dialog pDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		if (!FlipSocialParameters.ScreenOrientation){
			 if(mPrefs.getBoolean("Landscape", false)){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			 }else{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			 }
       }
       setContentView(R.layout.layout_rss_feeds_edit);
       ActivityUtils.StartActivity(this,ActivityList.RSS_ACTIVITY_EDIT);
       Bundle extras = getIntent().getExtras();       
       FeedUrl = (EditText) findViewById(R.id.rss_feeds_edit_url);
       FeedDescr = (EditText) findViewById(R.id.rss_feeds_edit_descr);
       FeedImage =(ImageView) findViewById(R.id.rss_feeds_edit_image);
       // The type extra is required: the caller sends new or edit, and only edit fills in the
       // fields and loads the stored image.
       if (extras.getString("type").equals("edit")){
    	   _id = extras.getString("_id");
    	   FeedUrl.setText(extras.getString("link"));
    	   FeedDescr.setText(extras.getString("title"));
    	   imageUrl = extras.getString("image");
    	   new ImageLoader(getApplicationContext()).DisplayImage(imageUrl, FeedImage);
       }
	   Button btnTest = (Button) findViewById(R.id.rss_feeds_edit_test);
	   Button btnSave = (Button) findViewById(R.id.rss_feeds_edit_save);
	   
	   btnTest.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
		        TestRssUrl();
		      }
	   });
	   
	   btnSave.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
		        Save();
		      }
	   });
	}		
	private void Save(){
		// Both link and title must be non-empty. Otherwise a message is shown and the screen stays
		// open.
		if (FeedUrl.getText().toString().equals("") || FeedDescr.getText().toString().equals("")){
			D.SimpleDialog(RSSActivityEdit.this,getString(R.string.edit_feed_wrongdata));
		}else{
	        Bundle bundle = new Bundle();
	        if(!_id.equals(""))bundle.putString("_id", _id);
	        bundle.putString("link", FeedUrl.getText().toString());
	        bundle.putString("title", FeedDescr.getText().toString());
	        bundle.putString("image", imageUrl);
	        // The caller ignores any result that lacks this OK marker.
	        bundle.putString("OK", "OK");
	        Intent mIntent = new Intent();
	        mIntent.putExtras(bundle);
	        setResult(RESULT_OK, mIntent);
	        finish();
		}
	}
	// Downloads the feed on a worker thread, then fills in its title and image on the UI thread
	private void TestRssUrl(){
		final String url = FeedUrl.getText().toString();	
		// The dialog is indeterminate and cancelable, so the user can back out while the download
		// runs.
		pDialog = ProgressDialog.show(this, "", getString(R.string.rss_feeds_test),true,true);
		final Runnable failed = new Runnable() { public void run() {
			// The user may have cancelled the test and left the screen meanwhile.
			if (isFinishing()) return;
			pDialog.dismiss();
			D.SimpleDialog(RSSActivityEdit.this,getString(R.string.rss_feeds_test_error));
		}};
		// Networking and the image download run off the UI thread, and every view update is posted
		// back with runOnUiThread.
		new Thread(new Runnable() { public void run() {
		InputStream responseInputStream = null;
		try{
			URL urlToRequest = new URL(url);
			HttpURLConnection urlConnection = (HttpURLConnection) urlToRequest.openConnection();
			responseInputStream = urlConnection.getInputStream();
			String rssStr = convertStreamToString(responseInputStream);
			if (rssStr.equals("")){
			  runOnUiThread(failed);
			}else{
			  // Parsed as XML with an empty base URI. select then finds the first channel and,
			  // inside it, the first title and the first url nested in an image.
			  Document document = Jsoup.parse(rssStr, "", Parser.xmlParser());
			  Element e = document.select("channel").first();
			  final Element RSSDescr = e.select("title").first();
			  // A channel without an image element keeps no image.
			  final Element RSSImage = e.select("image url").first();
			  // The bitmap is fetched on this worker thread, so the UI thread only has to set it.
			  final Bitmap bitmap = RSSImage == null ? null : DrawingUtils.LoadImageFromWebOperations(RSSImage.text());
			  runOnUiThread(new Runnable() { public void run() {
			  FeedDescr.setText(RSSDescr.text());
			  // The feed's title always replaces the description field, and the stored image URL
			  // is cleared when the feed has no image.
			  imageUrl = RSSImage == null ? "" : RSSImage.text();
			  FeedImage.setImageBitmap(bitmap);
			  pDialog.dismiss();
			  }});
			}
		}catch(Exception e){
			// Any exception in the block ends here, such as a malformed URL, a connection error,
			// or a document with no channel element that leaves e null.
			runOnUiThread(failed);
		}
		}}).start();
	}	
    private String convertStreamToString(InputStream is) throws UnsupportedEncodingException {
        // Reads as UTF-8 one line at a time and appends a newline after each, so three lines a, b,
        // c become a\nb\nc\n.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
        StringBuilder sb = new StringBuilder();
        String line;
		try {
			while ((line = reader.readLine()) != null) {
			    sb.append(line + "\n");
			}
		} catch (IOException e1) {
			// A read error mid-stream is logged and the text read so far is returned. The caller
			// treats an empty result as a failed test.
			e1.printStackTrace();
		} finally {
		    try {
				// The stream is closed whether or not reading succeeded.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
    return sb.toString();
    }
}
