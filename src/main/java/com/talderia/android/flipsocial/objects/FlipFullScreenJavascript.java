/*
 * Same WebView bridge as the browser one, plus access to one MuralItem's original message, so the
 * page can read args, cached image paths and that message.
 */
package com.talderia.android.flipsocial.objects;

import android.webkit.JavascriptInterface;

import com.talderia.android.flipsocial.cache.FileCache;

import java.io.File;

public class FlipFullScreenJavascript {
	
	private String args;
	private String fDir;
	private MuralItem _paginaDetail;
	
	@JavascriptInterface
	public String getArgs() {
		return args;
	}
	public void setArgs(String mArgs) {
		this.args = mArgs;
	}
	
	
	public void setMuralItem(MuralItem muralItem) {
		this._paginaDetail = muralItem;
	}	
	
	@JavascriptInterface
	public String getExternalMessage() {
		return this._paginaDetail.getOriginalMessage();
	}
	
	public void setFileDir(String _fDir) {
		fDir = _fDir;
	}	

	@JavascriptInterface
	public String getImage(String url){
		File f;
		
		f = FileCache.getFileCacheFromUrl(fDir, url);
		
		if (f.exists())
			return "file://" + f.getAbsolutePath();
		else
			return url;
	}	
	
}
