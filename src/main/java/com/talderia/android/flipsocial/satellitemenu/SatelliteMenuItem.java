/*
 * Pairs the id a SatelliteMenu reports on click with the drawable its button shows.
 */
package com.talderia.android.flipsocial.satellitemenu;

public class SatelliteMenuItem {
	private int _id;
	private int _imgResourceId;

	public SatelliteMenuItem(int id, int imgResourceId) {
		_id = id;
		_imgResourceId = imgResourceId;
	}

	public int getId() {
		return _id;
	}

	public int getImgResourceId() {
		return _imgResourceId;
	}
}
