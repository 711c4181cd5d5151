/*
 * Bridge object handed to a WebView page, which can read the argument string and ask for image
 * URLs that point to a cached local file when one exists.
 */
package com.talderia.android.flipsocial.objects;

import android.webkit.JavascriptInterface;

import com.talderia.android.flipsocial.cache.FileCache;

import java.io.File;

public class FlipBrowserJavascript {
	
	private String args;
	private String fDir;
	
	@JavascriptInterface
	public String getArgs() {
		return args;
	}
	public void setArgs(String mArgs) {
		this.args = mArgs;
	}
	
	public void setFileDir(String _fDir) {
		fDir = _fDir;
	}	

	@JavascriptInterface
	public String getImage(String url){
		File f;
		
		// fDir must be set with setFileDir before the page calls this, since the cache path is
		// built from it.
		f = FileCache.getFileCacheFromUrl(fDir, url);
		
		if (f.exists())
			return "file://" + f.getAbsolutePath();
		else
			return url;
	}	
	
}
