/*
 * Keeps the one running Application instance reachable through a static getter and owns the local
 * image HTTP server and the Google Cast helper. onCreate starts the server on port 1234 and then
 * initialises casting, and onTerminate finishes casting. Each CastLocalFile overload first hands
 * its content (a file name, a drawable or a bitmap) to the server and then casts the server's
 * local address. Because of that order, the address that is sent already points at the new
 * content. The class also stores a collection of selected Facebook users for other code to read
 * and set.
 */
package com.talderia.android.flipsocial;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.facebook.model.GraphUser;
import com.talderia.android.flipsocial.cast.google.FlipCastGoogle;
import com.talderia.android.flipsocial.httpserver.FlipHttpImageServer;
import com.talderia.android.flipsocial.utils.L;

import java.util.Collection;

public class FlipApplication extends Application {
	/**
	 * Set in the constructor, so it is null only until Android constructs the Application.
	 */
	private static FlipApplication			_instance;

	FlipCastGoogle							flipCastGoogle		= new FlipCastGoogle();
	FlipHttpImageServer						flipHttpServer		= new FlipHttpImageServer();

	private Collection<GraphUser>			_selectedUsers;

	public static FlipApplication getInstance() {
		return _instance;
	}

	public FlipApplication() {
		_instance = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Start Local Web Server
		flipHttpServer.Start(1234);
		
		// Google Cast
		getFlipCastGoogle().Init(this);
	}

	@Override
	public void onTerminate() {
		getFlipCastGoogle().Finish();
		super.onTerminate();
	}

	public FlipCastGoogle getFlipCastGoogle() {
		return flipCastGoogle;
	}
	
	
	/**
	 * Cast Local File
	 * @param fname
	 */
	public void CastLocalFile(String fname){
		L.d("Cast file "+fname);
		flipHttpServer.setFileName(fname);
		L.d("Send cast uri "+flipHttpServer.getLocalAddress());
		CastMedia(Uri.parse(flipHttpServer.getLocalAddress()));
	}

	/**
	 * Cast Drawable
	 * @param drawable
	 */
	public void CastLocalFile(Drawable drawable){
		L.d("Cast drawable");
		flipHttpServer.setDrawable(drawable);
		L.d("Send cast uri "+flipHttpServer.getLocalAddress());
		CastMedia(Uri.parse(flipHttpServer.getLocalAddress()));
	}

	/**
	 * Cast Bitmap
	 * @param bitmap
	 */
	public void CastLocalFile(Bitmap bitmap){
		L.d("Cast bitmap");
		flipHttpServer.setBitmap(bitmap);
		L.d("Send cast uri "+flipHttpServer.getLocalAddress());
		CastMedia(Uri.parse(flipHttpServer.getLocalAddress()));
	}

	/**
	 * Cast multimedia as a JPEG image
	 * 
	 * @param uri
	 */
	public void CastMedia(Uri uri) {
		// The MIME type is fixed here, so every CastLocalFile overload is announced as image/jpeg.
		CastMedia("image/jpeg", uri);
	}

	public void CastMedia(String mimeType, Uri uri) {
		getFlipCastGoogle().play(mimeType, uri);
	}

	public Collection<GraphUser> getSelectedUsers() {
		return _selectedUsers;
	}

	public void setSelectedUsers(Collection<GraphUser> users) {
		_selectedUsers = users;
	}
}
