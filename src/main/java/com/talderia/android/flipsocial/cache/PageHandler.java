/*
 * Keeps an ordered, circular list of page URLs whose bitmaps live in the ImageLoader cache. Beside
 * it are four in-memory bitmap slots (previous, current, next and after), each paired with the
 * page index it holds. An index of -2 marks a slot never filled and -1 a slot being loaded.
 * AddPage fills slots while preloading. prepare, called as pages turn, shifts the window one step
 * or rebuilds it and starts LoadPage threads for the freed slot. get serves slots first and falls
 * back to the cache. Slot state is guarded by the instance monitor.
 */
package com.talderia.android.flipsocial.cache;

import android.graphics.Bitmap;

import com.talderia.android.flipsocial.main.Interactor;
import com.talderia.android.flipsocial.utils.L;
import com.talderia.android.flipsocial.utils.Utils;

import java.util.ArrayList;

public class PageHandler 
{
    /**
     * Cache keys for the marker pages; their md5 hashes below are the file names FileCache.clear
     * keeps.
     */
    public static final String FIRSTPAGE = "FIRSTPAGE_V1";
    public static final String LASTPAGE = "LASTPAGE_V1";
    public static final String REALLASTPAGE = "REALLASTPAGE_V1";
    
    /**
     * Milliseconds setDelay waits before prepare retries.
     */
    private static final int RETRY_DELAY = 100;
    
	private Interactor inter;
	
	private ImageLoader iLoader;
	public static final String MD5_FIRSTPAGE = Utils.md5(FIRSTPAGE);
	public static final String MD5_LASTPAGE = Utils.md5(LASTPAGE);
	public static final String MD5_REALLASTPAGE = Utils.md5(REALLASTPAGE);
	
	private Bitmap PrevPage;
	private Bitmap CurrPage;
	private Bitmap NextPage;
	private Bitmap AfterPage;
	
	private int PrevPageIndex=-2;
	private int CurrPageIndex=-2;
	private int NextPageIndex=-2;
	private int AfterPageIndex=-2;
	
	/**
	 * Stays true until HandlePreLoading sees at least four pages. Until then, AddPage and prepare
	 * fill slots in order instead of shifting them.
	 */
	private Boolean isPreLoading = true;
	
	private ArrayList<String> Pages = new ArrayList<String>();
	
	public PageHandler(Interactor _inter, ImageLoader _iLoader)
	{
		this.inter = _inter;
		this.iLoader = _iLoader;
	}
	
	public void AddBeforeLastPage(Bitmap bmp,String url)
	{	
		CachePage(bmp,url);
		
		// The page is written to the disk cache outside the lock, as in AddBeforeLastPageAsync.
		synchronized (this) {
			try {
				// Inserts just before the last page, e.g. [A,B,C] with posic 2 becomes [A,B,X,C].
				// On an empty list posic is -1, add throws, and the catch below logs it.
				int posic = Pages.size()-1;
				Pages.add(posic, url);
			
				// When the insert position matches a slot index, the new bitmap takes that slot
				// and the later slots move one step along, recycling the bitmap pushed out of the
				// after slot.
				if(posic==(CurrPageIndex)) {
					if (AfterPage != null)
						AfterPage.recycle();

					AfterPage = NextPage;
					NextPage = CurrPage;
					CurrPage = bmp;
				}
				if(posic==(NextPageIndex)) {
					if (AfterPage != null)
						AfterPage.recycle();

					AfterPage = NextPage;
					NextPage = bmp;
				}
				if(posic==(AfterPageIndex)) {
					if (AfterPage != null)
						AfterPage.recycle();

					AfterPage = bmp;
				}
			} catch (Exception e) {
				L.d("PageHandler:AddBeforeLastPage");
				L.d(e);
			}
		}
	}

	public void AddBeforeLastPageAsync(final Bitmap bmp, final String url)
	{
		Thread t = new Thread() {
			@Override
			public void run() {
				CachePage(bmp, url);

				// Same insert as AddBeforeLastPage but on its own thread and without the
				// after-slot case. The interactor is told only when the list and slots were
				// updated without an exception.
				synchronized (PageHandler.this) {
					try {
						int posic = Pages.size() - 1;
						Pages.add(posic, url);

						if (posic == (CurrPageIndex)) {
							if (AfterPage != null)
								AfterPage.recycle();

							AfterPage = NextPage;
							NextPage = CurrPage;
							CurrPage = bmp;
						}
						if (posic == (NextPageIndex)) {
							if (AfterPage != null)
								AfterPage.recycle();

							AfterPage = NextPage;
							NextPage = bmp;
						}

						inter.PageCacheCompleted();
					} catch (Exception e) {
						L.d("PageHandler:AddBeforeLastPageAsync");
						L.d(e);
					}
				}
			}
		};
		t.start();

	}

	public void AddPage(Bitmap bmp,String url)
	{		
		CachePage(bmp,url);
		synchronized (this) {
			Pages.add(url);
		
			// The first four pages fill current, next, after and previous in that order. Page 3
			// lands in the previous slot, so the window wraps and the page before page 0 is the
			// last page.
			if(isPreLoading)
			{
				if(Pages.size()==1) { 
					CurrPageIndex=-1; 
					CurrPage = iLoader.getBitmapFromCache(url);
					CurrPageIndex=0; 
				}
				if(Pages.size()==2) { 
					NextPageIndex=-1; 
					NextPage = iLoader.getBitmapFromCache(url);
					NextPageIndex=1; 
				}
				if(Pages.size()==3) { 
					AfterPageIndex=-1; 
					AfterPage = iLoader.getBitmapFromCache(url);
					AfterPageIndex=2; 
				}
				if(Pages.size()==4) { 
					PrevPageIndex=-1; 
					PrevPage = iLoader.getBitmapFromCache(url);
					PrevPageIndex=3; 
				}
			}
		}
	}
	
	public void _AddPage(Bitmap bmp,String url, int pos)
	{		
		CachePage(bmp,url);
		// Unlike AddPage, this insert runs without the lock and leaves every slot and its index as
		// they were.
		Pages.add(pos,url);
	}
	
	public void CachePage(Bitmap bmp,String url)
	{
		iLoader.setBitmap(bmp,url);
	}
	
	public synchronized void clear()
	{
		// Besides recycling every slot, indices return to -2 so get no longer matches them, and
		// the ImageLoader cache is cleared too.
		Pages.clear();
		
		if(PrevPage!=null)
			PrevPage.recycle();
		if(CurrPage!=null)
			CurrPage.recycle();
		if(NextPage!=null)
			NextPage.recycle();
		if(AfterPage!=null)
			AfterPage.recycle();
		
		PrevPageIndex=-2;
		CurrPageIndex=-2;
		NextPageIndex=-2;
		AfterPageIndex=-2;
		
		iLoader.clearCache();
	}
		
	public synchronized Bitmap get(int pos)
	{		
		// Slots are checked first; indices of -1 or -2 never equal a real position. A position
		// past the end returns null instead of reading the cache.
		if(pos==PrevPageIndex)
			return PrevPage;
		if(pos==CurrPageIndex)
			return CurrPage;
		if(pos==NextPageIndex)
			return NextPage;
		if(pos==AfterPageIndex)
			return AfterPage;

		if(pos>Pages.size()-1)
			return null;
		
		return iLoader.getBitmapFromCache(Pages.get(pos));
	}
	
	public ImageLoader getImageLoader()
	{
		return this.iLoader;
	}
	
	public Interactor getInteractor()
	{
		return this.inter;
	}
	
	/**
	 * curr is the page now shown and direction the neighbour expected next. A slot that the shift
	 * moves or recycles still at -1 is loading, so setDelay waits and retries.
	 */
	public synchronized void prepare(int curr,int direction)
	{	
		// The wait branches come before the shift branches so a slot still loading is never moved.
		// Example with 10 pages and window prev 4, curr 5, next 6, after 7: prepare(6) recycles
		// page 4 and gives prev 5, curr 6, next 7. The after slot is then marked -1 while LoadPage
		// fetches page 8.
		if(isPreLoading)
			HandlePreLoading(curr, direction);
		else if(curr==this.NextPageIndex && (AfterPageIndex==-1 || PrevPageIndex==-1))
			setDelay(curr, direction);
		else if(curr==this.PrevPageIndex && AfterPageIndex==-1)
			setDelay(curr, direction);
		else if(curr==this.NextPageIndex)
		{
			L.d("Cached Next PAGE");
			
			L.d("Recycle PrevPage "+PrevPageIndex);
			if(PrevPage!=null)
				PrevPage.recycle();
			PrevPage = CurrPage;
			PrevPageIndex = CurrPageIndex;
			
			CurrPage = NextPage;
			CurrPageIndex = NextPageIndex;
			
			NextPage = AfterPage;
			NextPageIndex = AfterPageIndex;
			
			AfterPageIndex = -1;
			// getPageNumber wraps the target, e.g. curr 9 of 10 pages asks for 11, which becomes
			// page 1.
			LoadPage(1,getPageNumber(curr+2));
		}		
		else if(curr==this.PrevPageIndex)
		{
			L.d("Cached Prev PAGE");

			L.d("Recycle AfterPage "+AfterPageIndex);
			if(AfterPage!=null)
				AfterPage.recycle();
			AfterPage = NextPage;
			AfterPageIndex = NextPageIndex;
			
			NextPage = CurrPage;
			NextPageIndex = CurrPageIndex;
			
			CurrPage = PrevPage;
			CurrPageIndex = PrevPageIndex;
			
			PrevPageIndex = -1;
			LoadPage(-1,getPageNumber(curr-1));
		}
		else
		{			
			L.d("No Linear cached recaching...");
			
			// A jump two pages forward keeps the old next and after as previous and current, reads
			// the new next at once and loads the after page on a thread.
			if(curr==this.AfterPageIndex)
			{
				L.d("Curr = After, dirt recovering...");

				if(PrevPage!=null)
					PrevPage.recycle();
				if(CurrPage!=null)
					CurrPage.recycle();
				
				PrevPage = NextPage;
				PrevPageIndex = NextPageIndex;
				
				CurrPage = AfterPage;
				CurrPageIndex = AfterPageIndex;
				
				NextPageIndex = -1;
			    NextPage = iLoader.getBitmapFromCache(Pages.get(getPageNumber(curr+1)));
			    NextPageIndex = getPageNumber(curr+1);
			    
			    AfterPageIndex = -1;
			    LoadPage(1,getPageNumber(curr+2));
			}
			else if(direction==this.PrevPageIndex)
			{
				L.d("Next = Prev, dirt recovering...");

				if(NextPage!=null)
					NextPage.recycle();
				if(AfterPage!=null)
					AfterPage.recycle();
				
				NextPage = PrevPage;
				NextPageIndex = PrevPageIndex;
				
				AfterPage = CurrPage;
				AfterPageIndex = CurrPageIndex;
				
				CurrPageIndex = -1;
			    CurrPage = iLoader.getBitmapFromCache(Pages.get(getPageNumber(direction-1)));
			    CurrPageIndex = getPageNumber(direction-1);
			    
			    PrevPageIndex = -1;
			    LoadPage(-1,getPageNumber(direction-2));
			}
			else
			{		
				// Any other jump discards all four slots. Current and next are read synchronously,
				// and after and previous load on threads.
				L.d("Rebuilding cache...");

				if(PrevPage!=null)
					PrevPage.recycle();
				if(CurrPage!=null)
					CurrPage.recycle();
				if(NextPage!=null)
					NextPage.recycle();
				if(AfterPage!=null)
					AfterPage.recycle();
				
				PrevPageIndex = -1;
			    CurrPageIndex = -1;
			    NextPageIndex = -1;
			    AfterPageIndex = -1;
			    			    
			    CurrPage = iLoader.getBitmapFromCache(Pages.get(curr));
			    CurrPageIndex = curr;
			    NextPage = iLoader.getBitmapFromCache(Pages.get(getPageNumber(direction)));
			    NextPageIndex = getPageNumber(direction);
			    LoadPage(1,getPageNumber(direction+1));
			    LoadPage(-1,getPageNumber(curr-1));
			}
		}
	}
	
	public synchronized void set(int pos, String url)
	{
		Pages.set(pos, url);
		// Replacing a URL also refreshes any slot holding that position from the cache, without
		// recycling the old bitmap.
		if(pos==PrevPageIndex)
			PrevPage = iLoader.getBitmapFromCache(url);
		if(pos==CurrPageIndex)
			CurrPage = iLoader.getBitmapFromCache(url);
		if(pos==NextPageIndex)
			NextPage = iLoader.getBitmapFromCache(url);
		if(pos==AfterPageIndex)
			AfterPage = iLoader.getBitmapFromCache(url);
	}
	
	public void setImageLoader(ImageLoader _iLoader)
	{
		this.iLoader = _iLoader;
	}
	
	public synchronized int size()
	{
		return Pages.size();
	}
	
	public synchronized String getPageCacheUrl(int pos)
	{
		return iLoader.getFilePath(Pages.get(pos));
	}

	/**
	 * Wraps one lap only: with 10 pages, 11 becomes 1 and -1 becomes 9, while 21 or -11 stay out
	 * of range.
	 */
	private int getPageNumber(int pos)
	{
		if(pos > Pages.size()-1)
			pos = pos-Pages.size();
		else if(pos<0)
			pos = pos+Pages.size();
		
		return pos;
	}
		
	/**
	 * Fills each slot still at -2 from pages 0 to 3. Once four pages exist, it rotates the window
	 * once for each of curr 1, 2 and 3. Start prev 3, curr 0, next 1, after 2; curr 2 ends with
	 * prev 1, curr 2, next 3, after 0. Any curr of 3 or more stops at current page 3.
	 */
	private void HandlePreLoading(int curr,int direction)
	{
		int size = Pages.size();
		
		if(size>=1 && CurrPageIndex==-2) { 
			CurrPageIndex=-1; 
			CurrPage = iLoader.getBitmapFromCache(Pages.get(0));
			CurrPageIndex=0; 
		}
		if(size>=2 && NextPageIndex==-2) { 
			NextPageIndex=-1; 
			NextPage = iLoader.getBitmapFromCache(Pages.get(1));
			NextPageIndex=1; 
		}
		if(size>=3 && AfterPageIndex==-2) { 
			AfterPageIndex=-1; 
			AfterPage = iLoader.getBitmapFromCache(Pages.get(2));
			AfterPageIndex=2; 
		}
		
		if(size >= 4)
		{	
			if(PrevPageIndex==-2) { 
				PrevPageIndex=-1; 
				PrevPage = iLoader.getBitmapFromCache(Pages.get(3));
				PrevPageIndex=3; 
			}
				
			if(curr>=1)
			{
				Bitmap TmpBmp = PrevPage;
				int TmpIndex = PrevPageIndex;
				
				PrevPage = CurrPage;
				PrevPageIndex = CurrPageIndex;
				
				CurrPage = NextPage;
				CurrPageIndex = NextPageIndex;
				
				NextPage = AfterPage;
				NextPageIndex = AfterPageIndex;
				
				AfterPage = TmpBmp;
				AfterPageIndex = TmpIndex;
			}
			
			if(curr>=2)
			{
				Bitmap TmpBmp = PrevPage;
				int TmpIndex = PrevPageIndex;
				
				PrevPage = CurrPage;
				PrevPageIndex = CurrPageIndex;
				
				CurrPage = NextPage;
				CurrPageIndex = NextPageIndex;
				
				NextPage = AfterPage;
				NextPageIndex = AfterPageIndex;
				
				AfterPage = TmpBmp;
				AfterPageIndex = TmpIndex;
			}
			
			if(curr>=3)
			{
				Bitmap TmpBmp = PrevPage;
				int TmpIndex = PrevPageIndex;
				
				PrevPage = CurrPage;
				PrevPageIndex = CurrPageIndex;
				
				CurrPage = NextPage;
				CurrPageIndex = NextPageIndex;
				
				NextPage = AfterPage;
				NextPageIndex = AfterPageIndex;
				
				AfterPage = TmpBmp;
				AfterPageIndex = TmpIndex;
			}
			
			// Preloading ends here, so from now on prepare shifts or rebuilds the window.
			isPreLoading = false;
		}
	}
	
	/**
	 * The result overwrites the after or previous slot with the given position, replacing the -1
	 * set by prepare. Nothing else is notified.
	 */
	private void LoadPage(final int type, final int pos) //type 1 loads the after page, -1 the previous page
	{		
		Thread t = new Thread() {
	    		@Override
	    		public void run(){
	    			
	    			// The page is read from the disk cache outside the lock, so drawing does not wait on it.
	    			String url;
	    			synchronized (PageHandler.this) {
	    				url = Pages.get(pos);
	    			}
	    			Bitmap page = iLoader.getBitmapFromCache(url);
	    			synchronized (PageHandler.this) {
	    				if(type==1) {
	    					AfterPage = page;
	    					AfterPageIndex = pos;
	    				}
	    				
	    				if(type==-1) {
	    					PrevPage = page;
	    					PrevPageIndex = pos;
	    				}
	    			}	    			
	    		}
	    	};
	    	
	    	t.start(); 
	}
	
	/**
	 * Waits on the caller's thread, letting the loading thread take the lock, then retries with curr
	 * as both arguments, repeating until the slot leaves -1.
	 */
	private void setDelay(int curr, int direction)
	{
		L.d("Page cache loading waiting...");
		
		try {
			// wait is legal only because the caller holds this monitor through synchronized
			// prepare. Waiting releases it, letting a LoadPage thread store its bitmap.
			wait(RETRY_DELAY);
		} catch (InterruptedException e) {
			L.d("PageHandler:setDelay:sleep");
			L.d(e);
		}
		
		this.prepare(curr,curr);		
	}
}
