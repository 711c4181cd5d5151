/*
 * Base for social-network feeds that share one satellite menu obtained from the Interactor. A tap
 * on a page goes to setClick, which stores the tapped MuralItem and positions the menu and the
 * menu crack around the tap. A menu item click then flows through satelliteMenuClick into
 * popupClick, which starts the matching activity for the stored item. Subclasses supply the source
 * name, popup menu setup, story processing and activity-result handling, and the page navigation
 * hooks hide the menu.
 */
package com.talderia.android.flipsocial.feeds;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.FrameLayout;

import com.talderia.android.flipsocial.FlipApplication;
import com.talderia.android.flipsocial.R;
import com.talderia.android.flipsocial.activities.FlipBrowserActivity;
import com.talderia.android.flipsocial.activities.FlipFullScreenActivity;
import com.talderia.android.flipsocial.activities.FlipPageViewerActivity;
import com.talderia.android.flipsocial.activities.viewers.image.FlipImageViewerActivity;
import com.talderia.android.flipsocial.feeds.facebook.FacebookFeed;
import com.talderia.android.flipsocial.feeds.instagram.InstagramFeed;
import com.talderia.android.flipsocial.gui.pagecurl.PageCurlView;
import com.talderia.android.flipsocial.main.Interactor;
import com.talderia.android.flipsocial.objects.ActivityList;
import com.talderia.android.flipsocial.objects.MuralItem;
import com.talderia.android.flipsocial.popupmenu.QuickAction;
import com.talderia.android.flipsocial.satellitemenu.SatelliteMenu;
import com.talderia.android.flipsocial.satellitemenu.SatelliteMenuItem;
import com.talderia.android.flipsocial.utils.L;
import com.talderia.android.flipsocial.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base Feed Class...
 */
public abstract class Feed {
	/**
	 * Action ids dispatched by popupClick; satellite item ids are passed straight through as these
	 * values.
	 */
	public static final int ID_FULLSCREEN = 0;
	public static final int ID_OPENLINK = 1;
	public static final int ID_OPENVIDEO = 2;
	public static final int ID_OPENIMAGE = 3;
	public static final int ID_FACEBOOK_LIKE = 4;
	public static final int ID_TWITT = 5;
	public static final int ID_FACEBOOK_OPENPROFILE = 6;
	public static final int ID_INSTAGRAM_OPENPROFILE = 7;
	
	public Interactor _interactor;
	private SatelliteMenu _satelliteMenu;
	private MuralItem _muralItem;
	
	/**
	 * Wires menu clicks back into this feed and then calls InitPopupMenu, so a subclass's override
	 * runs before that subclass's own field initializers and constructor body.
	 */
	public Feed(Interactor interactor)
	{
		_interactor = interactor;
		_satelliteMenu = _interactor.getSatelliteMenu();
		_satelliteMenu.setOnItemClickedListener(new SatelliteMenu.SateliteClickedListener() {
			public void eventOccured(int id) {
				satelliteMenuClick(id);
			}
		});
		
		// Item ids 1 to 7 become action ids one to one (1 is ID_OPENLINK, 7 is
		// ID_INSTAGRAM_OPENPROFILE); no item has id 0, so none of these reaches ID_FULLSCREEN.
		List<SatelliteMenuItem> items = new ArrayList<SatelliteMenuItem>();
		items.add(new SatelliteMenuItem(1, R.drawable.ic_media_fullscreen));
		items.add(new SatelliteMenuItem(2, R.drawable.ic_media_embed_play));
		items.add(new SatelliteMenuItem(3, R.drawable.ic_menu_link));
		items.add(new SatelliteMenuItem(4, R.drawable.ic_media_fullscreen));
		items.add(new SatelliteMenuItem(5, R.drawable.ic_media_fullscreen));
		items.add(new SatelliteMenuItem(6, R.drawable.ic_media_fullscreen));
		items.add(new SatelliteMenuItem(7, R.drawable.ic_media_fullscreen));
		_satelliteMenu.addItems(items);
		
		InitPopupMenu();		
	}

	/**
	 * Leaves _interactor and _satelliteMenu null, so the menu, click and navigation methods depend
	 * on the other constructor.
	 */
	public Feed(Activity act)
	{
		
	}
	
	public abstract void InitPopupMenu();

	public void setMuralItem(MuralItem item)
	{
		_muralItem  = item;
	}
	
	public MuralItem getMuralItem()
	{
		return _muralItem;
	}
	
	public SatelliteMenu getSatelliteMenu()
	{
		return _satelliteMenu;
	}
	
	public abstract String getSource();
	
	/**
	 * Returns true only when the menu is placed for a non-null item. If the menu is already open,
	 * it is closed and false is returned.
	 */
	public Boolean setClick(MuralItem item, int X, int Y, PageCurlView pView)
	{		
		// The item is stored before the checks, so even a null item or a closing tap replaces the
		// one that popupClick will use.
		setMuralItem(item);
		
		if (_satelliteMenu.isOpened())
			_satelliteMenu.close();
		else
		{
			if (item == null)
				return false;			
						
			FrameLayout.LayoutParams position = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			
			int menuCrackCenter = _interactor.getMenuCrack().getWidth() / 2;
			// The menu item size is taken to equal the crack width, and half of it centres the
			// start item on the tap.
			int menuItemSize = _interactor.getMenuCrack().getWidth();
			int halfMenuItemSize = menuItemSize / 2;
			// Margin needed to open the menu fully; with a satellite distance of 100 it is 135.
			int _offSet = _satelliteMenu.getSatelliteDistance() + 35;//35 is a delta...
			
			// Picks a quadrant. With offset 135 and page width 720, a tap at (650, 400) gives
			// 650+135 = 785 >= 720 with Y > 135, so the third branch flips the menu horizontally
			// and it opens to the left.
			if ((Y > _offSet) && ((X + _offSet) < _interactor.getPageWidth()))
			{
				position.leftMargin = X - halfMenuItemSize;
				// Lifts the menu by its height minus half an item, so its bottom start item sits
				// on the tap and the items fan upward.
				position.topMargin = Y - _satelliteMenu.getHeight() + halfMenuItemSize;   
				
				L.d("top right");
								
				_satelliteMenu.setFlipHorizontal(false);
				_satelliteMenu.setFlipVertical(false);
				
				_satelliteMenu.setMenuStartX(0);	
				_satelliteMenu.setMenuStartY(0);
			}
			else if ((Y <= _offSet) && ((X + _offSet) < _interactor.getPageWidth()))
			{
				position.leftMargin = X - halfMenuItemSize;
				position.topMargin = Y - halfMenuItemSize;	
				
				L.d("!top right");
								
				_satelliteMenu.setFlipHorizontal(false);
				_satelliteMenu.setFlipVertical(true);
				
				_satelliteMenu.setMenuStartX(0);	
				// Near the top edge the menu is flipped vertically; its start item moves to the
				// top so the items fan downward.
				_satelliteMenu.setMenuStartY(-_satelliteMenu.getHeight() + menuItemSize);
			}
			else if ((Y > _offSet) && ((X + _offSet) >= _interactor.getPageWidth()))
			{
				position.leftMargin = X - _satelliteMenu.getWidth() + halfMenuItemSize;
				position.topMargin = Y - _satelliteMenu.getHeight() + halfMenuItemSize;
				
				L.d("top !right");
								
				_satelliteMenu.setFlipHorizontal(true);
				_satelliteMenu.setFlipVertical(false);
				
				// Near the right edge the start item is moved to the menu's right side so the
				// items fan leftward.
				_satelliteMenu.setMenuStartX(_satelliteMenu.getWidth() - menuItemSize);
				_satelliteMenu.setMenuStartY(0);
			}
			else
			{
				position.leftMargin = X - _satelliteMenu.getWidth() + halfMenuItemSize;
				position.topMargin = Y - halfMenuItemSize;
				
				L.d("!top !right");
								
				_satelliteMenu.setFlipHorizontal(true);
				_satelliteMenu.setFlipVertical(true);
				
				_satelliteMenu.setMenuStartX(_satelliteMenu.getWidth() - menuItemSize);	
				_satelliteMenu.setMenuStartY(-_satelliteMenu.getHeight() + menuItemSize);
			}
			
			_satelliteMenu.setLayoutParams(position);
									

			FrameLayout.LayoutParams positionCrack = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			
			// Centres the crack on the tap. With a crack width of 80 and a tap at (20, 300), the
			// margins are (-20, 260), and the clamp below makes the left margin 0.
			positionCrack.leftMargin = X - menuCrackCenter;
			positionCrack.topMargin = Y - menuCrackCenter;
			
			L.d("Position Crach left " + positionCrack.leftMargin);
			L.d("Position Crach top " + positionCrack.topMargin);
			
			if (positionCrack.leftMargin < 0)
				positionCrack.leftMargin = 0;
			
			if (positionCrack.topMargin < 0)
				positionCrack.topMargin = 0;
			
			// Pulls the crack back only when its margin is past the page edge, setting it to the
			// page size minus half the crack.
			if (positionCrack.leftMargin > _interactor.getPageWidth())
				positionCrack.leftMargin = _interactor.getPageWidth() - menuCrackCenter;				
			
			if (positionCrack.topMargin > _interactor.getPageHeight())
				positionCrack.topMargin = _interactor.getPageHeight() - menuCrackCenter;
			
			_interactor.getMenuCrack().setLayoutParams(positionCrack);
			
			return true;
		}
		return false;
	}

	/**
	 * Closing first makes expand always start from the closed state.
	 */
	public void showSatelliteMenu() {
		if (_satelliteMenu.isOpened())
			_satelliteMenu.close();
		_satelliteMenu.expand();
	}
	
	public void showSatelliteMenu(List<SatelliteMenuItem> satelliteMenu) {
		_satelliteMenu.setItems(satelliteMenu);
		showSatelliteMenu();
	}	
	
	/**
	 * Uses the menu item id as both position and action id, with this feed's source.
	 */
	public void satelliteMenuClick(int id) {
		popupClick(null, id, id, getSource());
	}
	
	public void popupClick(QuickAction quickAction, int pos, int actionId)
	{
		popupClick(quickAction, pos, actionId, getSource());
	}
	
	/**
	 * Needs _muralItem set, normally by setClick. Each branch opens its activity for a result with
	 * a request code from ActivityList, and actions whose item lacks a link, image, like URL or
	 * twitt URL only show a message.
	 */
	public void popupClick(QuickAction quickAction, int pos, int actionId, String _source) {
		if (actionId == ID_FULLSCREEN) {
			Intent intent = new Intent(_interactor.getActivity(), FlipFullScreenActivity.class);
			// The item is passed serialized, together with the image cache directory, so the
			// full-screen activity can rebuild it and find cached images.
			intent.putExtra("muro", Utils.serializeObject(_muralItem));
			intent.putExtra("source", _source);
			intent.putExtra("CacheDir", _interactor.getImageCache().getCacheDir());
			_interactor.getActivity().startActivityForResult(intent, ActivityList.FLIP_FULLSCREEN);
		} else if (actionId == ID_OPENLINK) {
			if (_muralItem.hasLink()) {
				Intent intent = new Intent(_interactor.getActivity(), FlipBrowserActivity.class);
				intent.putExtra("link", _muralItem.getLink());
				intent.putExtra("type", "Link");
				_interactor.getActivity().startActivityForResult(intent, ActivityList.FLIP_BROWSER);
			} else
				_interactor.Mensagem("Sorry no link option for this story...");
		} else if (actionId == ID_OPENIMAGE) {
			if (_muralItem.hasImage()) {
				
				// Casts the remote picture URI, while the viewer gets the local cached file path
				// for the same picture.
				FlipApplication.getInstance().CastMedia(Uri.parse(_muralItem.getPicture()));
				
				Intent intent = new Intent(_interactor.getActivity(), FlipImageViewerActivity.class);
				intent.putExtra("link", _interactor.getImageCache().getFilePath(_muralItem.getPicture()));
				intent.putExtra("type", "Image");
				_interactor.getActivity().startActivityForResult(intent, ActivityList.FLIP_IMAGE_VIEWER);
			} else
				_interactor.Mensagem("Sorry no image for this story...");
		} else if (actionId == ID_OPENVIDEO) {
			if (_muralItem.hasLink()) {
				Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(_muralItem.getLink()));
				_interactor.getActivity().startActivityForResult(myIntent, ActivityList.EXTERNALINTENT);
			} else
				_interactor.Mensagem("Sorry no video for this story...");
		} else if (actionId == ID_FACEBOOK_LIKE)
		{
			if (_muralItem.hasLikeURL()) {
				Intent intent = new Intent(_interactor.getActivity(), FlipBrowserActivity.class);
				intent.putExtra("link", _muralItem.getLikeURL());
				intent.putExtra("type", "Link");
				// The like page is loaded with a "Chrome" user agent extra.
				intent.putExtra("UserAgent", "Chrome");
				_interactor.getActivity().startActivityForResult(intent, ActivityList.FLIP_BROWSER);
			} else
				_interactor.Mensagem("Sorry no like option for this story...");			
		} else if (actionId == ID_TWITT)
		{
			if (_muralItem.hasTwittUrl()) {
				Intent intent = new Intent(_interactor.getActivity(), FlipBrowserActivity.class);
				intent.putExtra("link", _muralItem.getTwittURL());
				intent.putExtra("type", "Link");
				_interactor.getActivity().startActivityForResult(intent, ActivityList.FLIP_BROWSER);
			} else
				_interactor.Mensagem("Sorry no twitt option for this story...");			
		} else if (actionId == ID_FACEBOOK_OPENPROFILE)
		{
			Intent intent = new Intent(_interactor.getActivity(), FlipPageViewerActivity.class);
			intent.putExtra("name", "");
			intent.putExtra("descr", "");
			// Builds a profile feed path such as "/<fromID>/feed" for the Facebook page viewer.
			intent.putExtra("feed", "/" + _muralItem.getFromID() + "/feed");
			intent.putExtra("pagesFolder", "Pages/FacebookProfile");
			intent.putExtra("type", FacebookFeed.SourceName);
			_interactor.getActivity().startActivityForResult(intent, ActivityList.FLIP_PAGE_VIEWER);	
		} else if (actionId == ID_INSTAGRAM_OPENPROFILE)
		{
			Intent intent = new Intent(_interactor.getActivity(), FlipPageViewerActivity.class);
			intent.putExtra("name", "");
			intent.putExtra("descr", "");
			// Instagram profiles use "/users/<fromID>/media/recent" and a separate pages folder.
			intent.putExtra("feed", "/users/" + _muralItem.getFromID() + "/media/recent");
			intent.putExtra("pagesFolder", "Pages/InstagramProfile");
			intent.putExtra("type", InstagramFeed.SourceName);
			_interactor.getActivity().startActivityForResult(intent, ActivityList.FLIP_PAGE_VIEWER);			
		}
	}	
	
	public void onFirstPage(String _videoView){}

	public void onLastPage(String _videoView){}

	/**
	 * Each page turn or page movement hides the satellite menu so it does not stay over the new
	 * page.
	 */
	public void onNextPage(String videoView){
		_interactor.hideSatelliteMenuIfVisible();
	}

	public void onPreviousPage(String videoView){
		_interactor.hideSatelliteMenuIfVisible();
	}

	public void onPageIsMoving() {
		_interactor.hideSatelliteMenuIfVisible();
	}
	
	/**
	 * Default is to use the image cache; subclasses may override to return false.
	 */
	public Boolean UseImageCache()
	{
		return true;
	}
	
	/**
	 * Resolves the item's picture URL to its file path in the Interactor's image cache.
	 */
	public String getImageCache(MuralItem muralItem)
	{ 
		return _interactor.getImageCache().getFilePath(muralItem.getPicture());
	}
	
	public abstract void ProcessStory(final MuralItem muralItem);
    
	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
