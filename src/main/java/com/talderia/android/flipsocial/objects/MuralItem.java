/*
 * Represents one post or story shown on the mural: author, text, link and picture fields, the page
 * rectangle where it was laid out, and an optional loaded Bitmap. Each instance takes an OID from
 * Utils.getOID when constructed, and Mural uses that value to find an item's neighbours. The has*
 * checks treat an empty string as absent, so the string fields are expected to stay non-null.
 */
package com.talderia.android.flipsocial.objects;

import android.graphics.Bitmap;

import com.talderia.android.flipsocial.utils.Utils;

import java.io.Serializable;

public class MuralItem implements Serializable {
	
	private static final long serialVersionUID = 1545624493158916702L;
	private String id="";
	private String from_name="";
	private String from_id="";
	private String from_image="";
	private String from_code="";
	private String name="";
	private String message="";
	private String link="";
	private String picture="";
	private String type="";
	private String object_id="";
	private String commentURL="";
	private String likeURL="";
	private String original_message="";
	private String twittUrl="";
	private String twittDate="";
	/**
	 * Null until setBitmap runs, and clearBitmap recycles it and sets it back to null.
	 */
	private Bitmap bitmap=null;
	/**
	 * Page, X, Y, Width and Height form the layout rectangle that Mural.getMuro hit-tests against,
	 * and they stay 0 until the setters run.
	 */
	private int StoryHeight=0;
	private int Page=0;
	private int X=0;
	private int Y=0;
	private int Width=0;
	private int Height=0;
	/**
	 * Identity that Mural.getNext and getPrevious compare instead of equals; assigned in both
	 * constructors and never changed afterward.
	 */
	private long OID=0;
	private Long galleryId;
	
	public MuralItem() {
		this.OID = Utils.getOID();
	}
	
	/**
	 * Passing null for any string argument would make the matching has* check throw, since those
	 * checks call contentEquals on the field.
	 */
	public MuralItem(String _id, String _from_name, String _from_id, String _name, String _message, String _link, String _picture, String _type) {
		OID = Utils.getOID();
		id = _id;
		from_name = _from_name;
		from_id = _from_id;
		name = _name;
		message = _message;
		link = _link;
		setPicture(_picture);
		type = _type;
	}
	
	public void clearBitmap() {
		// The hasBitmap guard means a second call does nothing, and clearing the reference after
		// recycle makes hasBitmap report false.
		if (hasBitmap()) {
			this.bitmap.recycle();
			this.bitmap = null;
		}
	}
	
	public Boolean hasImage() {
		
		return this.picture.contentEquals("") ? false : true;
		
	}

	public Boolean hasText() {
		
		// True when either the message or the name is non-empty, and false only if both are empty.
		return (this.message.contentEquals("") && this.name.contentEquals("")) ? false : true;
		
	}	

	public Boolean hasMessage() {
		
		return (this.message.contentEquals("") ) ? false : true;
		
	}	

	public Boolean hasTitle() {
		
		return (this.name.contentEquals("") ) ? false : true;
		
	}		
	public Boolean hasLink() {
		
		return this.link.contentEquals("") ? false : true;
		
	}		
	public Boolean hasBitmap() {
		
		return this.bitmap == null ? false : true;
		
	}	
	
	public Boolean hasCommentURL() {
		
		return this.commentURL.contentEquals("") ? false : true;
		
	}	
	
	public Boolean hasLikeURL() {
		
		return this.likeURL.contentEquals("") ? false : true;
		
	}		
	
	public Boolean hasTwittUrl() {
		
		return this.twittUrl.contentEquals("") ? false : true;
		
	}		
	
	public MuralItem setId(String id){
		this.id = id;
		return this;
	}
	
	public String getId(){
		return this.id;
	}

	public String getFromName() {
		return this.from_name;
	}
	
	public String getFromID() {
		return this.from_id;
	}	
	
	public String getFromImage() {
		return this.from_image;
	}	
	
	public String getName() {
		return this.name;
	}
	
	public String getMessage() {
		return this.message;
	}

	/**
	 * Crops to FlipSocialParameters.MaxStoryChars characters and appends " (...)", with 0 turning
	 * cropping off. With the cap at 300, a 350-character message returns its first 300 characters
	 * plus the marker, 306 in all, while a message of exactly 300 comes back unchanged.
	 */
	public String getMessageCroped() {
		if (FlipSocialParameters.MaxStoryChars == 0)
			return this.message;
		else
			if (this.message.length() > FlipSocialParameters.MaxStoryChars)
				return this.message.substring(0, FlipSocialParameters.MaxStoryChars) + " (...)";
			else
				return this.message;
	}	
	
	public String getPicture() {
		return this.picture;
	}
	
	public String getType() {
		return this.type;
	}
	
	public String getLink() {
		return this.link;
	}
	
	public Bitmap getBitmap() {
		return this.bitmap;
	}	
	
	/**
	 * Read by FlipFullScreenJavascript.getExternalMessage, and stays empty unless
	 * setOriginalMessage is called.
	 */
	public String getOriginalMessage() {
		return this.original_message;
	}	
	
	public int getStoryHeight() {
		return this.StoryHeight;
	}	
	
	public int getPage() {
		return this.Page;
	}	
	
	public int getX() {
		return this.X;
	}	
	
	public int getY() {
		return this.Y;
	}	

	public int getWidth() {
		return this.Width;
	}	
	
	public int getHeight() {
		return this.Height;
	}		
	
	public String getCommentURL() {
		return this.commentURL;
	}
	
	public String getLikeURL() {
		return this.likeURL;
	}		
	
	public String getObjectID() {
		return this.object_id;
	}		
	
	public String getTwittURL() {
		return this.twittUrl;
	}		
	
	public String getTwittDate() {
		return this.twittDate;
	}		
	
	public void setBitmap(Bitmap _bitmap) {
		this.bitmap=_bitmap;
	}	
	
	public void setFromCode(String fromCode) {
		this.from_code=fromCode;
	}
	
	public String getFromCode(){
		return this.from_code;
	}

	public void setStoryHeight(int _height) {
		this.StoryHeight=_height;
	}	
	
	public void setPage(int _page) {
		this.Page=_page;
	}	
	
	public void SetX(int _X) {
		this.X=_X;
	}	
	
	public void SetY(int _Y) {
		this.Y=_Y;
	}
	
	public void SetWidth(int _Width) {
		this.Width=_Width;
	}	
	
	public void SetHeight(int _Height) {
		this.Height=_Height;
	}	
	
	public void setObjectID(String oid) {
		this.object_id=oid;
	}		
	
	public void setCommentURL(String cURL) {
		this.commentURL=cURL;
	}
	
	public void setFromName(String fname) {
		this.from_name=fname;
	}
	
	public void setFromId(String fId) {
		this.from_id=fId;
	}
	
	public void setFromImage(String fImg) {
		this.from_image=fImg;
	}	
	
	public void setLikeURL(String lURL) {
		this.likeURL=lURL;
	}	
	
	public void setLink(String _link) {
		this.link=_link;
	}
	
	public void setMessage(String _message) {
		this.message=_message;
	}
	
	public void setName(String _name) {
		this.name=_name;
	}
	
	public void setOriginalMessage(String _original_message) {
		this.original_message=_original_message;
	}
	
	
	public void setPicture(String _picture) {
		this.picture=_picture;
	}
	
	public void setType(String _type) {
		this.type=_type;
	}
	
	public void setTwittUrl(String _twittUrl) {
		this.twittUrl=_twittUrl;
	}		

	public void setTwittDate(String _twittDate) {
		this.twittDate=_twittDate;
	}		
	
	/**
	 * Boxed and null until setGalleryId is called.
	 */
	public Long getGalleryId() {
		return galleryId;
	}

	public void setGalleryId(Long galleryId) {
		this.galleryId = galleryId;
	}
	
	/**
	 * Compares type exactly, so "Gallery" or a type with extra spaces is not treated as a gallery
	 * item.
	 */
	public boolean isGallery(){
		return type.equals("gallery");
	}	
	
	public long OID() {
		return this.OID;
	}

}
