/*
 * Describes one icon entry: an id, a label, a drawable resource id and optional data, Bundle
 * parameters, image URL, tag and media id. Setters return the same instance so calls can be
 * chained.
 */
package com.talderia.android.flipsocial.objects;

import android.os.Bundle;

public class IconItem  {
	
	private String _id = "";
	private String _label = "";
	private int _drawableId;
	private String _data = "";
	private Bundle _parameters;
	/**
	 * Set only through setImageUrl and stays "" until then, while _tag and _mediaId stay null.
	 */
	private String _imageUrl = "";
	private Object _tag;
	private Long _mediaId;
	
	public IconItem(String id,String label, int drawableId) {
		this(id,label, drawableId,null,null);
	}
	
	public IconItem(String id,String label, int drawableId, String data) {
		this(id,label, drawableId,data,null);
	}
	
	/**
	 * Both shorter constructors end here and pass null for the values they omit, so _data becomes
	 * null rather than keeping its "" initializer.
	 */
	public IconItem(String id,String label, int drawableId, String data, Bundle Parameters) {
		this._id = id;
		this._label = label;
		this._drawableId = drawableId;
		this._data = data;
		this._parameters = Parameters;
	}
	
	public String getId(){
		return _id;
	}

	public IconItem setId(String id){
		_id = id;
		return this;
	}

	public String getLabel() {
		return _label;
	}

	public IconItem setlabel(String label) {
		this._label = label;
		return this;
	}
	
	public IconItem setDrawableId(int drawableId) {
		this._drawableId = drawableId;
		return this;
	}	

	public int getDrawableId() {
		return _drawableId;
	}

	public IconItem setData(String  data) {
		this._data = data;
		return this;
	}	
	
	public String getData() {
		return _data;
	}
	
	public Bundle getParameters() {
		return _parameters;
	}
	
	public IconItem setParameters(Bundle parameters) {
		this._parameters = parameters;
		return this;
	}

	public String getImageUrl() {
		return _imageUrl;
	}

	public IconItem setImageUrl(String imageUrl) {
		this._imageUrl = imageUrl;
		return this;
	}

	public Object getTag() {
		return _tag;
	}

	public IconItem setTag(Object _tag) {
		this._tag = _tag;
		return this;
	}	
	
	public IconItem setMediaId(Long mediaId){
		this._mediaId = mediaId;
		return this;
	}
	
	/**
	 * May return null, since no constructor sets the media id.
	 */
	public Long getMediaId(){
		return this._mediaId;
	}
}
