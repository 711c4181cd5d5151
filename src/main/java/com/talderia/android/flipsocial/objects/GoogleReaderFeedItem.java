/*
 * Plain holder for one feed's fields, each defaulting to an empty string.
 */
package com.talderia.android.flipsocial.objects;

public class GoogleReaderFeedItem {

	public String Id="";
	public String Title="";
	public String SortId="";
	public String FirstItemMSec="";
	public String HtmlUrl="";
	public String favicon="";
	
}
