/*
 * Lets the user pick an image border style and an image effect from two grids on one screen.
 * onCreate binds the main grid to _borderList and the secondary grid to _effectsList, each marking
 * its saved id, and then LoadThemes fills both lists. Each grid has its own click listener that
 * writes to its own setting key, theme_image_border or theme_image_effect. The listener then logs
 * the change, shows the same confirmation and closes the screen, so one visit changes only one of
 * the two settings.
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
import com.talderia.android.flipsocial.utils.L;

import java.util.ArrayList;
import java.util.List;

public class ThemeImageActivity extends GestureActivity
{
	/**
	 * Border choices for the main grid; their ids are saved under theme_image_border.
	 */
	private List<IconItem> _borderList;
	/**
	 * Effect choices for the secondary grid; their ids are saved under theme_image_effect.
	 */
	private List<IconItem> _effectsList;
	Vibrator vibrator;

	public ThemeImageActivity()
	{
		_borderList = new ArrayList<IconItem>();
		_effectsList = new ArrayList<IconItem>();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Same orientation rule as the other screens: the Landscape preference applies only while
		// the global ScreenOrientation flag is false.
		if(FlipSocialParameters.ScreenOrientation==false)
		{
			if(PrefHandler.getPreferencesBoolean("Landscape", false))
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) ;
			else
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) ;
		}
		setContentView(R.layout.layout_dual_grid);
		ActivityUtils.StartActivity(this, ActivityList.THEME_IMAGE_ACTIVITY);

		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		// Defaults that mark the selection before anything is saved: border_shadow for the border
		// and noeffect for the effect. Each must equal an id added in LoadThemes for a cell to
		// show as selected.
		final String ThemeBorderName = PrefHandler.getSettingsString("theme_image_border", "border_shadow");
		final String ThemeEffectsName = PrefHandler.getSettingsString("theme_image_effect", "noeffect");

		GridView _mainGrid = (GridView) findViewById(R.id.main_grid);

		_mainGrid.setAdapter(new IconAdapter(this, _borderList).
				setBigItems(true).
				setSelectedItemId(ThemeBorderName));

		// Both grids get the gesture listener from GestureActivity, so touches on either grid are
		// handled the same way.
		_mainGrid.setOnTouchListener(getGestureListener());
		// The grids need separate listeners because each writes a different setting key. Both
		// listeners are field initializers, so they already exist by the time onCreate runs.
		_mainGrid.setOnItemClickListener(_primaryClickListener);

		GridView _secondaryGrid = (GridView) findViewById(R.id.secondary_grid);

		_secondaryGrid.setAdapter(new IconAdapter(this, _effectsList).
				setBigItems(true).
				setSelectedItemId(ThemeEffectsName));
		
		_secondaryGrid.setOnTouchListener(getGestureListener());
		_secondaryGrid.setOnItemClickListener(_secondaryClickListener);

		LoadThemes();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public Boolean onSwipeRight()
	{
		finish();
		return super.onSwipeRight();
	}
	
	/**
	 * Fills both lists in display order, with four borders followed by three effects. Each id
	 * string is the value that is saved and later matched against the stored or default selection.
	 */
	private void LoadThemes()
	{
		// Add borders
		
		// noborder
		IconItem iconItem = 
				new IconItem("noborder", 
						getString(R.string.themes_image_border_noborder), 
						R.drawable.icon_image_border_no_border);
		_borderList.add(iconItem);
		
		// shadow
		iconItem = 
				new IconItem("shadow", 
						getString(R.string.themes_image_border_shadow), 
						R.drawable.icon_image_border_shadow);
		_borderList.add(iconItem);
		
		// border
		iconItem = 
				new IconItem("border", 
						getString(R.string.themes_image_border_border), 
						R.drawable.icon_image_border_border);
		_borderList.add(iconItem);		
		
		// border_shadow
		iconItem = 
				new IconItem("border_shadow", 
						getString(R.string.themes_image_border_border_shadow), 
						R.drawable.icon_image_border_border_shadow);
		_borderList.add(iconItem);
		
		
		// Add effects
		
		// noeffect
		iconItem = 
				new IconItem("noeffect", 
						getString(R.string.themes_image_effects_noeffect), 
						R.drawable.icon_image_effect_no_effect);
		_effectsList.add(iconItem);
		
		// grayscale
		iconItem = 
				new IconItem("grayscale", 
						getString(R.string.themes_image_effects_grayscale), 
						R.drawable.icon_image_effect_grayscale);
		_effectsList.add(iconItem);
		
		// sepia
		iconItem = 
				new IconItem("sepia", 
						getString(R.string.themes_image_effects_sepia), 
						R.drawable.icon_image_effect_sepia);
		_effectsList.add(iconItem);
	}
	
	/**
	 * Handles taps in the border grid.
	 */
	private OnItemClickListener _primaryClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			if(FlipSocialParameters.Vibration)
				vibrator.vibrate(100);

			// The item is read from the tapped view's tag, so each cell must carry its IconItem as
			// its tag.
			final IconItem iconItem = (IconItem)view.getTag();

			PrefHandler.setSettingsString("theme_image_border", iconItem.getId());
			L.d("Set theme image border " + iconItem.getId());
			// ThemeImageActivity.this is needed because a plain this here refers to the anonymous
			// listener, which is not a Context.
			ActivityUtils.Mensagem(ThemeImageActivity.this, getString(R.string.theme_image_changed));
			
			// Because the screen closes after one tap, changing both the border and the effect
			// takes two visits.
			finish();
		}
	};

	/**
	 * Follows the same flow as the border listener, but for the secondary grid and the
	 * theme_image_effect key.
	 */
	private OnItemClickListener _secondaryClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			if(FlipSocialParameters.Vibration)
				vibrator.vibrate(100);

			final IconItem iconItem = (IconItem)view.getTag();

			PrefHandler.setSettingsString("theme_image_effect", iconItem.getId());
			L.d("Set theme image effect " + iconItem.getId());
			ActivityUtils.Mensagem(ThemeImageActivity.this, getString(R.string.theme_image_changed));
			
			finish();
		}
	};
}
