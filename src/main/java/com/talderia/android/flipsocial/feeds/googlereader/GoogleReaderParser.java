/*
 * Turns a JSON stream response into mural items. Each element of the items array becomes a link
 * item named after its title, with its summary or content HTML as the message. Items in which
 * RSSFeedParser finds a picture become image items. The sender name joins the author and the
 * origin title, and only items the mural validates are added.
 */
package com.talderia.android.flipsocial.feeds.googlereader;

import com.talderia.android.flipsocial.feeds.rss.RSSFeedParser;
import com.talderia.android.flipsocial.main.Interactor;
import com.talderia.android.flipsocial.objects.MuralItem;
import com.talderia.android.flipsocial.utils.JSONUtil;
import com.talderia.android.flipsocial.utils.L;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleReaderParser {

	private Interactor _interactor;

	public GoogleReaderParser(Interactor interactor)
	{
		_interactor = interactor;
	}

    public void parseFeed(String mainString)
    {
		L.d("RESULTADO " + mainString);

		JSONObject mainobject;
		try {
			// A response that is not a JSON object is logged and dropped, with nothing added.
			mainobject = new JSONObject(mainString);
		} catch (JSONException e1) {
			L.d("JSONException getSubscriptionsList()");
			L.d(e1);
			return;
		}

		JSONArray items=JSONUtil.getArray(mainobject,"items");

		for(int i=0;i<items.length();i++)
		{
			JSONObject item =  JSONUtil.getObject(items,i);
			JSONObject content = JSONUtil.getObject(item, "summary");
			// Falls back to the content object when summary comes back null.
			if (content == null)
				content = JSONUtil.getObject(item, "content");

			MuralItem muro = new MuralItem();

			muro.setType("link");
			muro.setName(JSONUtil.getString(item, "title"));
			muro.setOriginalMessage(JSONUtil.getString(content,"content"));
			RSSFeedParser.ParseHTMLMessage(muro,muro.getOriginalMessage());
			if (muro.hasImage())
			{
				muro.setOriginalMessage(muro.getOriginalMessage().replace(muro.getPicture(), "\" style=\"display:none"));
				muro.setType("image");
			}
			
			try
			{
				// Any failure while building the sender name only leaves it unset; the item is
				// still validated and added.
				StringBuilder source = new StringBuilder(JSONUtil.getString(item,"author"));
				JSONObject origin = JSONUtil.getObject(item, "origin");
				if (origin != null) {
					source.append(" - ");
					// Keeps the origin title up to its first hyphen, so author Editor with origin
					// Site - News gives Editor - Site.
					source.append(JSONUtil.getString(origin,"title").split("-")[0].trim());
				}
				muro.setFromName(source.toString());
			}
			catch (Exception e)
			{
				L.d("Error gettin author...");
			}

			if (_interactor.getMural().ValidMural(muro))
			{
				_interactor.getMural().add(muro);
			}
		}


    }



}
