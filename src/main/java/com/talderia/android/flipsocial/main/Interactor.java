/*
 * Drives a page-curl book from a content feed: the constructor wires the page handler into the
 * view, clears the image caches when quality or orientation changed, shows a cached or bundled
 * front page, and starts initAsync to build the front, loading and back pages off the UI thread.
 * Callers must run setType, then createFeed, then setViewSize, because the feed checks read type
 * and setViewSize passes the size to the DrawingFactory that createFeed builds. LoadCompleted
 * waits for the async pages and a nonzero width before handing off to the DrawingFactory. Finished
 * pages return through PageCompleted and LoadPagesCompleted, which touch the view only on the UI
 * thread, while page-turn and activity-result events are forwarded to the feed.
 */
package com.talderia.android.flipsocial.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Debug;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.Toast;

import com.talderia.android.flipsocial.R;
import com.talderia.android.flipsocial.cache.ImageLoader;
import com.talderia.android.flipsocial.cache.PageHandler;
import com.talderia.android.flipsocial.drawing.DrawingFactory;
import com.talderia.android.flipsocial.drawing.DrawingFactoryStory;
import com.talderia.android.flipsocial.feeds.Feed;
import com.talderia.android.flipsocial.feeds.facebook.FacebookFeed;
import com.talderia.android.flipsocial.feeds.gallery.GalleryFeed;
import com.talderia.android.flipsocial.feeds.googlereader.GoogleReaderFeed;
import com.talderia.android.flipsocial.feeds.instagram.InstagramFeed;
import com.talderia.android.flipsocial.feeds.rss.RSSFeed;
import com.talderia.android.flipsocial.feeds.twitter.TwitterFeed;
import com.talderia.android.flipsocial.gui.pagecurl.PageCurlView;
import com.talderia.android.flipsocial.objects.ActivityList;
import com.talderia.android.flipsocial.objects.FlipSocialParameters;
import com.talderia.android.flipsocial.objects.Mural;
import com.talderia.android.flipsocial.preferences.PrefHandler;
import com.talderia.android.flipsocial.satellitemenu.SatelliteMenu;
import com.talderia.android.flipsocial.theme.Theme;
import com.talderia.android.flipsocial.theme.ThemeHandler;
import com.talderia.android.flipsocial.theme.images.ThemeImage;
import com.talderia.android.flipsocial.theme.images.ThemeImageHandler;
import com.talderia.android.flipsocial.utils.L;
import com.old.facebook.Facebook;

public class Interactor {
	public static final int INSTAGRAM_OAUTH = 0;
	public static final int TWITTER_OAUTH = 1;
	
	/**
	 * Age in days handed to clearCacheBeforeDays when setType starts its cleanup thread.
	 */
	private int _cacheDays;
	/**
	 * Set to true only at the end of initAsync's UI-thread runnable; LoadCompleted polls it from
	 * another thread, hence volatile.
	 */
	private volatile Boolean _finishLoadingInitPages;
	private Boolean _fallBackMode;
	/**
	 * Set by initAsync on any error or by setAbort; it is what lets LoadCompleted leave its wait
	 * loop without the pages.
	 */
	private volatile Boolean _abort;
	private Activity _activity;
	private PageCurlView _pView;
	/**
	 * A separate loader over the "Cache" folder, replaced on every setType, distinct from the page
	 * handler's loader.
	 */
	private ImageLoader _imageCache;
	private PageHandler _pHandler;
	private DrawingFactory _DF;
	private String _feedUrl;
	private Feed _feed;
	private Bundle _feedParameters;
	/**
	 * True when the front page came from the cache already scaled, so initAsync stores it without
	 * rescaling.
	 */
	private Boolean _tmpBmpExists;
	/**
	 * True when width exceeds height; stays true until setViewSize receives two nonzero sizes.
	 */
	private Boolean _wide;
	private Boolean _isSubPageViewer;
	/**
	 * Compared against each feed's SourceName; it is null until setType, so every isX check and
	 * createFeed must come after setType.
	 */
	private String type;
	/**
	 * Placeholder shown on both sides of the book until initAsync's UI runnable sets the real
	 * pages and recycles it.
	 */
	private Bitmap _tmpBmp;
	private Mural _mural;
	private SatelliteMenu _satelliteMenu;
	private ImageView _menuCrack;
    private int _pageHeight;
    /**
     * Volatile because LoadCompleted reads it in a polling loop while setViewSize writes it.
     */
    private volatile int _pageWidth;

	/**
	 * Stored by LoadCompleted and dismissed by the completion callbacks, which catch the exception
	 * if it is still null.
	 */
	private Dialog _pDialog;

	private ThemeImageHandler _themeImageHandler;

	private ThemeHandler _themeHandler;

    public Interactor(Activity act, PageCurlView pView,String pageFolder) {
    	
       	_wide = true;
       	_feedUrl = "";
       	_abort = false;
    	_fallBackMode = false;
    	_cacheDays = 2;
       	_tmpBmpExists = false;
        _finishLoadingInitPages = false;
        _isSubPageViewer = false;
    	
       	_activity = act;
        _pView = pView;
        _pHandler = new PageHandler(this,new ImageLoader(_activity,pageFolder));
    	// The page folder is emptied on every construction, so only the keyed special pages can be
    	// reused through getBitmapFromCache below.
    	_pHandler.getImageLoader().clearCache();
        _mural = new Mural();
        
        PrefHandler.reloadPreferences();
       	        
        // Cached images were drawn at the old quality, so everything is cleared and the new value
        // is saved so the next start does not clear again.
        if (FlipSocialParameters.LastImageQuality != FlipSocialParameters.ImageQuality) {
        	L.d("Quality changed clear all");	
        	_pHandler.getImageLoader().clearCacheAll();	
        	PrefHandler.setSettingsInteger("LastImageQuality", FlipSocialParameters.ImageQuality);
        	FlipSocialParameters.LastImageQuality = FlipSocialParameters.ImageQuality;
        }        
 
        // Same rule for orientation: a change invalidates every cached image, and the stored flag
        // is updated to match.
        if (FlipSocialParameters.LastLandscape != FlipSocialParameters.Landscape) {
        	L.d("Orientation changed clear all");	
        	_pHandler.getImageLoader().clearCacheAll();	
        	PrefHandler.setSettingsBoolean("LastLandscape", FlipSocialParameters.Landscape);
        	FlipSocialParameters.LastLandscape = FlipSocialParameters.Landscape;
        }        
 
        // Set page handler on the page view
        pView.set_pageHandler(_pHandler);
        
        // Set Interactor on DrawingFactoryStory
        DrawingFactoryStory.setInteractor(this);
        
        // Get Loading Page
        _tmpBmp = _pHandler.getImageLoader().getBitmapFromCache("FIRSTPAGE_V1");
        
        // With no cached front page the bundled resource is decoded unscaled to the screen;
        // initAsync scales it later because _tmpBmpExists stays false.
        if (_tmpBmp == null) {
        	_tmpBmp = BitmapFactory.decodeResource(_activity.getResources(),R.drawable.frontpage);
        } else {
        	_tmpBmpExists = true;
        }
        
        // The same bitmap fills both sides so the book shows something before the async pages
        // exist.
        pView.setPages(_tmpBmp,_tmpBmp);

        _themeImageHandler = ThemeImage.getThemeImageHandler(this);
        _themeHandler = Theme.getThemeHandler(this);
        
        getPageView().applyTheme();
        
        // Started last, after _tmpBmp and _tmpBmpExists are settled, because the thread reads
        // both.
        initAsync();
    }
  
    public Interactor(Activity act, PageCurlView pView) {
    	this(act,pView,"Pages");
        
    }

    public Boolean Abort() {
    	return _abort;
    }

    public Activity getActivity() {
    	return _activity;
    }
	
    public PageHandler getPageHandler() {
    	return _pHandler;
    }
    
    public Bitmap getBookPage(int page) {
        return _pView.getPage(page);
    }
	
    public Facebook getFacebook() {
    	return (isFacebook() ? ((FacebookFeed) _feed).getFacebook() : null);
    }
    	
    public Feed getFeed() {
    	return _feed;
    }
    	    	
    public Bundle getFeedParameters() {
    	return _feedParameters;
    }
    	    	
    public String getFeedUrl() {
    	return _feedUrl;
    }

    public ImageLoader getImageCache() {
    	return _imageCache;
    }
    
    public int getPageHeight() {    
    	return _pageHeight;
    }
    
    public PageCurlView getPageView() {
    	return _pView;
    }
    
    public int getPageWidth() {
    	return _pageWidth;
    }
    
    /**
     * Starts at "30", then takes the mobile preference (default 30) if mobile is available, and
     * the Wi-Fi preference (default 70) overrides it if Wi-Fi is available. The parse round trip
     * normalizes text such as "050" to "50", and any non-numeric value or thrown exception yields
     * "70". Example: both networks up with "40" and "100" gives "100"; neither up gives "30".
     */
    public String getStoriesLimit() {
    	   ConnectivityManager connManager = (ConnectivityManager) _activity.getSystemService(Context.CONNECTIVITY_SERVICE);
   		   NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    	   NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);	
    	   String  MaxStories = "30";
    	   try {
    		   if (mMobile != null && mMobile.isAvailable()) {
    		   		MaxStories = PrefHandler.getPreferencesString("MaxStoriesMobile","30");
    		   } 
    		   if (mWifi != null && mWifi.isAvailable()) {
    			    MaxStories = PrefHandler.getPreferencesString("MaxStories","70");
    		   }
    		   MaxStories = Integer.toString(Integer.parseInt(MaxStories));
    	   } catch (Exception e) {
    		   MaxStories = "70";
    	   }
    	   return MaxStories;
    }
   
    public int getStoriesLimitInt() {
    	// Parses safely because getStoriesLimit only returns an integer string.
    	return Integer.parseInt(getStoriesLimit());
    }
    
    public String getType() {
    	return type;
    }
    
    /**
     * The DrawingFactory is always rebuilt; if type matches no known source, _feed keeps its
     * previous value, which is null on the first call.
     */
    public void createFeed() {
        _DF = new DrawingFactory(this);
    	if (isFacebook()) {
        	_feed = new FacebookFeed(this);
        } else if (isRSS()) {
        	_feed = new RSSFeed(this);
        } else if (isInstagram()) {
        	_feed = new InstagramFeed(this);
        } else if (isTwitter()) {
        	_feed = new TwitterFeed(this);
        } else if (isGoogleReader()) {
        	_feed = new GoogleReaderFeed(this);
        } else if (isGallery()) {
        	_feed = new GalleryFeed(this);
        }
    }
   
    public void initAsync() {
        // Create Async FirstPage/LastPage
        Thread t = new Thread() {
        	
	        public void run () {
        		try {
		            BitmapFactory.Options options = new BitmapFactory.Options();
		            // Resources decode at their native pixel size so that the single
		            // createScaledBitmap call fixes the final size to the full display.
		            options.inScaled = false;
		               
		            DisplayMetrics metrics = new DisplayMetrics();
		            _activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		            
		            // A front page decoded from resources is scaled to the screen and stored under
		            // the key the constructor looks up next time; a cached one is stored as is.
		            if (!_tmpBmpExists) {
	            		L.d("Add First Pages Async FirstPage");
	            		Bitmap fbmp1 = Bitmap.createScaledBitmap(_tmpBmp, metrics.widthPixels, metrics.heightPixels, false);
	            		_pHandler.AddPage(fbmp1,"FIRSTPAGE_V1");
	            		fbmp1.recycle();
	            		System.gc();
		            } else {
	            		L.d("CACHE: Add First Pages Async FirstPage");
		            	_pHandler.AddPage(_tmpBmp,"FIRSTPAGE_V1");
		            }
		            
		            // The "loading more" page placed after the content pages; it is decoded and
		            // scaled only when no cached copy exists.
		            Bitmap lastPage = _pHandler.getImageLoader().getBitmapFromCache("LASTPAGE_V1");

		            if (lastPage == null) {
	            		L.d("Add First Pages Async LastPage");		            
			            Bitmap bmp2 = BitmapFactory.decodeResource(_activity.getResources(),R.drawable.more_loading,options);
			            Bitmap fbmp2 = Bitmap.createScaledBitmap(bmp2, metrics.widthPixels, metrics.heightPixels, false);
			            bmp2.recycle();
			            System.gc();
			            _pHandler.AddPage(fbmp2,"LASTPAGE_V1");
			            fbmp2.recycle();
			            System.gc();			           
		            } else {
	            		L.d("CACHE: Add First Pages Async LastPage");
		            	_pHandler.AddPage(lastPage,"LASTPAGE_V1");
		            	lastPage.recycle();
		            	System.gc();
		            }

		            // The back cover is stored with CachePage rather than AddPage, and
		            // LoadPagesCompleted later calls showRealLastPage; a cached copy is only
		            // recycled here.
		            Bitmap realLastPage = _pHandler.getImageLoader().getBitmapFromCache("REALLASTPAGE_V1");

		            if (realLastPage == null) {
	            		L.d("Add First Pages Async RealLastPage");		            			            
			            Bitmap bmp3 = BitmapFactory.decodeResource(_activity.getResources(),R.drawable.backpage,options);
			            Bitmap fbmp3 = Bitmap.createScaledBitmap(bmp3, metrics.widthPixels, metrics.heightPixels, false);
			            bmp3.recycle();
			            System.gc();
			            _pHandler.CachePage(fbmp3,"REALLASTPAGE_V1");
			            fbmp3.recycle();
			            System.gc();
		            } else {
	            		L.d("CACHE: Add First Pages Async RealLastPage");
	            		realLastPage.recycle();
		            	System.gc();
		            }

		            
		            // View changes must run on the UI thread; the finished flag is set last, so
		            // LoadCompleted proceeds only after pages 0 and 1 are shown and the
		            // placeholder is recycled.
		            _activity.runOnUiThread(new Runnable () {
		                public void run() {
		                	L.d("Async finish seting pages 0 -> 1");
			            	_pView.setPages(0,1);
			            	_pView.invalidate();
			            	_tmpBmp.recycle();
		            		System.gc();
		            		_finishLoadingInitPages = true;
		            	}
		            });
		
        		} catch (OutOfMemoryError e) {
        			L.d("Interactor.run Out of memory...");            					
        			L.d(e.toString());
        			L.d(e.getStackTrace());
        			_abort = true;
        		} catch (Exception e) {
        			L.d("Error during creating of book front/back pages strange...");  
        			L.d(e);
        			_abort = true;
        		}
	        }
        };
        t.start();  
    }
    
    public Boolean isFacebook() {
    	return type.equals(FacebookFeed.SourceName);
    }
    
    public Boolean isFallBackMode() {
    	return _fallBackMode;
    }
    
    public Boolean isInstagram() {
    	return type.equals(InstagramFeed.SourceName);
    }
       
    public Boolean isGoogleReader() {
    	return type.equals(GoogleReaderFeed.SourceName);
    }

    public Boolean isGallery() {
    	return type.equals(GalleryFeed.SourceName);
    }

    public Boolean isMemoryOK() {
		// Check Memory... OK while less than 80% is used
		System.gc();
		// Native heap allocation is divided by the Java maximum and scaled to a percentage, e.g.
		// 40 MB of 64 MB gives 62.5 and true, while 52 MB gives 81.25 and false.
		float PercentMemory = ((float) Debug.getNativeHeapAllocatedSize() / (float) Runtime.getRuntime().maxMemory()) * 100;
		L.d("PERCENTAGE MEMORY USAGE " + PercentMemory);
		
		return (PercentMemory < 80);
    }


    public Boolean isRSS() {
    	return type.equals(RSSFeed.SourceName);
    }
    
    public Boolean isTwitter() {
    	return type.equals(TwitterFeed.SourceName);
    }

    public Boolean isWide() {
    	return _wide;
    }

    /**
     * Blocks the calling thread, checking once a second until the async pages are done and
     * setViewSize has given a nonzero width. On abort it returns without storing the dialog or
     * notifying the DrawingFactory, and an interrupt is only logged before waiting resumes.
     */
    public void LoadCompleted(Dialog pDia) {
 
    	// Be sure the whole async thing has finished and the book has its size!
   		while (!_finishLoadingInitPages || _pageWidth == 0) {
   			L.d("Not going, still Loading frontpages waiting a second...");
   			if (_abort) { 
   				return;
   			} else {
   				try {
   					Thread.sleep(1000);
   				} catch (InterruptedException e) {
   					L.d("ERROR Waiting...");   					
   				}
   			}
	   	}
   		
   		_pDialog = pDia;
   		
    	_DF.LoadCompleted();
   
    }
       
    /**
     * Dismissing the dialog and showing the back cover sit in separate try blocks, so a failed
     * dismiss, e.g. with no dialog stored, still shows the last page.
     */
    public void LoadPagesCompleted() {
       	L.d("All Finish");            		
		_activity.runOnUiThread(new Runnable () {
            public void run() {
            	try {
            	    if (_pDialog.isShowing()) {
            	    	_pDialog.dismiss();
            	    }
            	} catch (Exception e) {
        	    	L.d("Interactor:LoadPagesCompleted:run" + e.toString());
        	    	L.d(e);
            	}
            	try {
                    _pView.showRealLastPage();
            	} catch (Exception e) {
        	    	L.d("Interactor:LoadPagesCompleted:showRealLastPage" + e.toString());
        	    	L.d(e);
            	}
            }
		});
    } 
    
    public void Mensagem(String msg) {
	 	  Context context = _activity.getApplicationContext();
		  CharSequence text = msg;
		  int duration = Toast.LENGTH_SHORT;
		  Toast toast = Toast.makeText(context, text, duration);
		  toast.show();
    }
	
		
	/**
	 * Codes from 100 to 200 inclusive and EXTERNALINTENT are handled elsewhere; everything else
	 * goes to the feed, e.g. 0 and 1 for the OAuth constants or 250 are forwarded, while 100, 150
	 * and 200 are not.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((requestCode < 100 || requestCode > 200) && (requestCode != ActivityList.EXTERNALINTENT)) {
			_feed.onActivityResult(requestCode, resultCode, data);
		}
    }
    
    public void onFirstPage(String view) {
 		L.d("First Page");
		_feed.onFirstPage(view);
    }
    
    public void onLastPage(String view) {
		L.d("Last Page");
        _feed.onLastPage(view);
    }
    
    public void onNextPage(String view) {
	    L.d("Next Page");
		_feed.onNextPage(view);
    }
    
    public void onPreviousPage(String view) {
 		L.d("Previous Page");
		_feed.onPreviousPage(view);
    }
    
	public void onLoadingError() {
		_activity.runOnUiThread(new Runnable () {
            public void run() {
		        Toast toast = Toast.makeText(_activity, _activity.getText(R.string.loading_feed_error), Toast.LENGTH_LONG);
		        toast.show();
            }
        });
	}
	
	/**
	 * The page number becomes the cache name, e.g. page 3 is stored as "3", inserted before the
	 * trailing loading page, and the view is then updated.
	 */
	public void PageCompleted(Bitmap bmp,int PageNum) {
   	
		String ImageName = Integer.toString(PageNum);

		L.d("Adding Page " + PageNum);
		_pHandler.AddBeforeLastPage(bmp,ImageName);
		PageCacheCompleted();	
	    
	}
	
	/**
	 * Also callable alone when a page is already cached; it dismisses the dialog if showing and
	 * inserts the page before the last one on the UI thread.
	 */
	public void PageCacheCompleted() {
		_activity.runOnUiThread(new Runnable () {
            public void run() {
            	try {
            	    if (_pDialog.isShowing()) {
            	    	_pDialog.dismiss();
            	    }
            	} catch (Exception e) {
        	    	L.d("Interactor:PageCacheCompleted:_pDialog.dismiss " + e.toString());
            	}
    	    	try {
        	    	_pView.addBeforeLastPage();
        		    _pView.invalidate();
    	    	} catch (Exception e) {
        	    	L.d("Interactor:PageCacheCompleted:addBeforeLastPage " + e.toString());
        	    	L.d(e);
    	    	}
            }
		});

	}
	

    /**
     * Only raises the flag; it stops the LoadCompleted wait loop.
     */
    public void setAbort() {
    	_abort = true;
    	L.d("ABORT SINAL");
    }

    public void set_fallBackMode(Boolean _Mode) {
    	_fallBackMode = _Mode;
    }

    public void setFeedUrl(String feed,Bundle parameters) {
    	_feedUrl = feed;
    	_feedParameters = parameters;
    }
    
    public void setType(final String type) {
    	this.type = type;
       
        // Each call creates a new "Cache" loader, and a background thread deletes its files older
        // than _cacheDays, which is 2 days.
        _imageCache = new ImageLoader(_activity,"Cache"); 
       
        // Start removing old cache files.
        new Thread(new Runnable() {
        	public void run() {
        		_imageCache.clearCacheBeforeDays(_cacheDays);
            }
        }).start(); 
         
    }

    /**
     * Requires createFeed to have run, since the size is passed to _DF at the end.
     */
    public void setViewSize(int width,int height) {
    	
        _pageWidth = width;
        _pageHeight  = height;
        
        if (_pageWidth > 0 ) {
        	// Curl speed is a quarter of the width, e.g. 1080 gives 270.
        	_pView.SetCurlSpeed(_pageWidth / 4);
        }
        
        // Orientation is updated only when both sizes are known, so a zero size from an unfinished
        // layout keeps the previous value.
        if (width != 0 && height != 0) {
        	_wide = (width > height);
        }
        
    		
        _DF.setSize(width,height);

	}

    public void set_wide(Boolean _wide) {
    	this._wide = _wide;
    }

	public Mural getMural() {
		return _mural;
	}
	
	public SatelliteMenu getSatelliteMenu() {
		return _satelliteMenu;
	}
	
	public void setSatelliteMenu(SatelliteMenu satelliteMenu) {
		// Connects the menu back to this interactor and its activity; hideSatelliteMenuIfVisible
		// relies on this having been called.
		_satelliteMenu = satelliteMenu;
		_satelliteMenu.setInteractor(this);
		_satelliteMenu.setActivity(_activity);
	}
	
	public ImageView getMenuCrack() {
		return _menuCrack;
	}
	
	public int getMenuCrackWidth() {
		// Falls back to 40 when no view is set or it has not been laid out yet and reports width
		// 0.
		return (_menuCrack != null && _menuCrack.getWidth() != 0 ? _menuCrack.getWidth() : 40);
	}
	
	
	public void setMenuCrack(ImageView menuCrack) {
		_menuCrack = menuCrack;
	}


	public Boolean isSubPageViewer() {
		return _isSubPageViewer;
	}

	public void setIsSubPageViewer(Boolean isSubPageViewer) {
		this._isSubPageViewer = isSubPageViewer;
	}

	public void hideSatelliteMenuIfVisible() {
		if (_satelliteMenu.isOpened()) {
			_satelliteMenu.close();
		}
	}

	public void onPageIsMoving() {
		_feed.onPageIsMoving();
	}

	public ThemeImageHandler getThemeImageHandler() {
		return _themeImageHandler;
	}

	public ThemeHandler getThemeHandler() {
		return _themeHandler;
	}
	
	public void runOnUiThread(Runnable action) {
		// Lets collaborators post UI work through the interactor without holding the activity
		// themselves.
		_activity.runOnUiThread(action);
	}

}
