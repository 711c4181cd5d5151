/*
 * Callbacks that a page-curl view sends to its listener about page changes, measurement, clicks
 * and movement; most are tagged with a string key.
 */
package com.talderia.android.flipsocial.gui.pagecurl;

public interface PageCurlEvents {
	public void onFirstPage(String key);

	public void onLastPage(String key);

	public void onNextPage(String key);

	public void onPageMeasure(String key, int desktopWidth, int desktopHeight);

	public void onPageClick(String key, int pageNumber, int desktopWidth, int desktopHeight);

	public void onPageIsMoving();

	public void CurrentPage(int pageIndex, String screenName);

	public void onPreviousPage(String key);
}
