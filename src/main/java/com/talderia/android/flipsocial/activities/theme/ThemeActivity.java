/*
 * Shows a grid of display themes and saves the one the user taps. onCreate applies the orientation
 * preference, binds the grid to an icon adapter over _iconList with the saved theme id marked as
 * selected, and then fills the list with LoadThemes. A tap writes the item's id to the "theme"
 * setting, shows a confirmation and closes the screen. A right swipe also closes it.
 */
package com.talderia.android.flipsocial.activities.theme;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.talderia.android.flipsocial.R;
import com.talderia.android.flipsocial.adapters.IconAdapter;
import com.talderia.android.flipsocial.objects.ActivityList;
import com.talderia.android.flipsocial.objects.FlipSocialParameters;
import com.talderia.android.flipsocial.objects.IconItem;
import com.talderia.android.flipsocial.preferences.PrefHandler;
import com.talderia.android.flipsocial.touch.GestureActivity;
import com.talderia.android.flipsocial.utils.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

public class ThemeActivity extends GestureActivity implements OnItemClickListener {
	/**
	 * Theme entries behind the grid. The list is created in the constructor so it exists before
	 * onCreate hands it to the adapter, and only LoadThemes fills it.
	 */
	private List<IconItem> _iconList;
	Vibrator vibrator;

	public ThemeActivity() {
		_iconList = new ArrayList<IconItem>();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The saved Landscape preference is applied only when the global ScreenOrientation flag is
		// false; otherwise no orientation is requested here.
		if(FlipSocialParameters.ScreenOrientation==false)
		{
			if(PrefHandler.getPreferencesBoolean("Landscape", false))
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) ;
			else
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) ;
		}
		setContentView(R.layout.layout_single_grid);
		ActivityUtils.StartActivity(this, ActivityList.THEME_ACTIVITY);

		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		// Falls back to recycled_papper_transparent when no theme has been saved, so that entry is
		// shown as selected on first use.
		final String ThemeName = PrefHandler.getSettingsString("theme", "recycled_papper_transparent");
		
		GridView _mainGrid = (GridView) findViewById(R.id.main_grid);

		_mainGrid.setAdapter(new IconAdapter(this, _iconList).
				setBigItems(true).
				setSelectedItemId(ThemeName));

		_mainGrid.setOnTouchListener(getGestureListener());
		_mainGrid.setOnItemClickListener(this);

		// Runs after the adapter is attached and adds the entries to the same list object that was
		// passed to the adapter.
		LoadThemes();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public Boolean onSwipeRight() {
		finish();
		return super.onSwipeRight();
	}

	/**
	 * Adds eight entries in display order. Each id is the exact string stored under the theme
	 * setting and compared with the selected id, so renaming one stops it matching values already
	 * saved. The transparent variants reuse their opaque sibling's icon, so only the label tells
	 * them apart.
	 */
	private void LoadThemes() {

		// default
		IconItem iconItem = 
				new IconItem("default", 
						getString(R.string.theme_default), 
						R.drawable.icon_theme_default);
		_iconList.add(iconItem);

		// recycled_papper
		iconItem = 
				new IconItem("recycled_papper", 
						getString(R.string.theme_recycled_papper), 
						R.drawable.icon_theme_recycled_papper);
		_iconList.add(iconItem);

		// recycled_papper_transparent
		iconItem = 
				new IconItem("recycled_papper_transparent", 
						getString(R.string.theme_recycled_papper_transparent), 
						R.drawable.icon_theme_recycled_papper);
		_iconList.add(iconItem);

		// old_papper
		iconItem = 
				new IconItem("old_papper", 
						getString(R.string.theme_old_papper), 
						R.drawable.icon_theme_old_papper);
		_iconList.add(iconItem);

		// old_papper_transparent
		iconItem = 
				new IconItem("old_papper_transparent", 
						getString(R.string.theme_old_papper_transparent), 
						R.drawable.icon_theme_old_papper);
		_iconList.add(iconItem);

		// black
		iconItem = 
				new IconItem("black", 
						getString(R.string.theme_black), 
						R.drawable.icon_theme_black);
		_iconList.add(iconItem);

		// transparent_black
		iconItem = 
				new IconItem("transparent_black", 
						getString(R.string.theme_transparent_black), 
						R.drawable.icon_theme_black);
		_iconList.add(iconItem);

		// light_gray
		iconItem = 
				new IconItem("light_gray", 
						getString(R.string.theme_light_gray), 
						R.drawable.icon_theme_light_gray);
		_iconList.add(iconItem);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Vibrates for 100 ms, and only when vibration is enabled in the global parameters.
		if(FlipSocialParameters.Vibration)
			vibrator.vibrate(100);

		// The item is read from the clicked view's tag, not looked up by position, so each grid
		// cell must carry its IconItem as its tag.
		final IconItem iconItem = (IconItem)view.getTag();

		PrefHandler.setSettingsString("theme", iconItem.getId());
		ActivityUtils.Mensagem(this, getString(R.string.theme_changed));
		
		// Closes the picker after a single choice.
		finish();
	}

}
