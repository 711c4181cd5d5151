/*
 * Child 0 is always the main button and every item button comes after it, so opening, closing,
 * setItems and layout all address items from index 1. Clicking an item closes the menu first and
 * then reports the item's id to the listener. The flip and start setters store a value and request
 * a new layout. onLayout asks the degree provider for angles starting at 0 and turns each angle
 * into an offset from the start corner.
 */
package com.talderia.android.flipsocial.satellitemenu;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.talderia.android.flipsocial.R;
import com.talderia.android.flipsocial.main.Interactor;

import java.util.List;

/**
 * Item buttons that fan out along a quarter circle of radius getSatelliteDistance() from the
 * menu's start corner: bottom-left, moved by setMenuStartX/Y, the fan turned away from the flipped
 * sides. Without an interactor a main button in the start corner opens and closes the menu; with
 * one, the interactor's menu crack marks the corner while the menu is open.
 */
public class SatelliteMenu extends FrameLayout {
	public interface SateliteClickedListener {
		public void eventOccured(int id);
	}

	private SateliteClickedListener _listener;
	private Activity _activity;
	private Interactor _interactor;
	/**
	 * The angles start at 0 in onLayout; only the flip flags turn the fan to another quarter.
	 */
	private IDegreeProvider _degreeProvider = new ArcDegreeProvider();
	private ImageButton _mainButton;
	/**
	 * _opened also decides whether buttons added later start shown, so new items match the current
	 * state.
	 */
	private boolean _opened, _flipHorizontal, _flipVertical;
	private int _startX, _startY;

	public SatelliteMenu(Context context) {
		this(context, null);
	}

	public SatelliteMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The main button is added first, before any item, which fixes it at index 0 for every
		// loop that starts at 1.
		_mainButton = newButton(R.drawable.ic_menu_add);
		_mainButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (_opened)
					close();
				else
					expand();
			}
		});
		addView(_mainButton);
	}

	private ImageButton newButton(int drawableResId) {
		ImageButton button = new ImageButton(getContext());
		button.setImageResource(drawableResId);
		button.setScaleType(ImageView.ScaleType.FIT_CENTER);
		button.setBackgroundResource(R.drawable.drawable_imagebutton_effect);
		button.setPadding(0, 0, 0, 0);
		return button;
	}

	public void setOnItemClickedListener(SateliteClickedListener listener) {
		_listener = listener;
	}

	public void setActivity(Activity activity) {
		_activity = activity;
	}

	public void setInteractor(Interactor interactor) {
		_interactor = interactor;
		// The main button stays at index 0 and is still measured and laid out; it only stops
		// showing, so the indexes of the items don't change.
		_mainButton.setVisibility(GONE);
	}

	public void addItems(List<SatelliteMenuItem> items) {
		for (final SatelliteMenuItem item : items) {
			ImageButton button = newButton(item.getImgResourceId());
			button.setVisibility(_opened ? VISIBLE : GONE);
			button.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The menu closes before the listener runs, so it is already closed if the
					// listener opens a screen or calls expand.
					close();
					if (_listener != null)
						_listener.eventOccured(item.getId());
				}
			});
			addView(button);
		}
	}

	public void setItems(List<SatelliteMenuItem> items) {
		// Removes every child after the main button; with no items the count is 0 and nothing is
		// removed.
		removeViews(1, getChildCount() - 1);
		addItems(items);
	}

	public boolean isOpened() {
		return _opened;
	}

	public void expand() {
		setOpened(true);
	}

	public void close() {
		setOpened(false);
	}

	private void setOpened(boolean opened) {
		_opened = opened;
		for (int i = 1; i < getChildCount(); i++)
			getChildAt(i).setVisibility(opened ? VISIBLE : GONE);
		// The crack becomes INVISIBLE, not GONE, so it keeps its space in its own parent's layout
		// while hidden.
		if (_interactor != null)
			_interactor.getMenuCrack().setVisibility(opened ? VISIBLE : INVISIBLE);
	}

	/** The crack's size: wrapped, as wide as its picture, also when the menu is measured before the crack's first layout. */
	private int getItemSize() {
		// Without an interactor the size is 48 dp, for example 96 pixels at density 2.0.
		return _interactor != null ? _interactor.getMenuCrack().getDrawable().getIntrinsicWidth() : (int) (48 * getResources().getDisplayMetrics().density);
	}

	public int getSatelliteDistance() {
		// With an item size of 96 the items sit 384 pixels from the corner.
		return 4 * getItemSize();
	}

	public void setFlipHorizontal(boolean flip) {
		_flipHorizontal = flip;
		requestLayout();
	}

	public void setFlipVertical(boolean flip) {
		_flipVertical = flip;
		requestLayout();
	}

	public void setMenuStartX(int x) {
		_startX = x;
		requestLayout();
	}

	public void setMenuStartY(int y) {
		_startY = y;
		requestLayout();
	}

	/** Wrapped, the menu is just big enough for the fan, even where it crosses the screen's edge. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The box adds one item size to the distance so the farthest item fits whole: 96 + 384 =
		// 480.
		int size = getItemSize(), box = size + getSatelliteDistance();
		// Every child, the main button included, is forced to exactly size by size.
		int spec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(spec, spec);
		setMeasuredDimension(boxSize(box, widthMeasureSpec), boxSize(box, heightMeasureSpec));
	}

	private static int boxSize(int box, int spec) {
		// Only an EXACTLY spec overrides the box; AT_MOST and UNSPECIFIED both get the box, even
		// when it is larger than the AT_MOST bound.
		return MeasureSpec.getMode(spec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(spec) : box;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int size = getItemSize(), distance = getSatelliteDistance();
		// The main button's bottom sits on the view's bottom, then moves down by _startY; with
		// height 480 and size 96, y is 384 when _startY is 0.
		int x = _startX, y = bottom - top - size + _startY;
		_mainButton.layout(x, y, x + size, y + size);
		// One angle per item; the main button is not counted.
		float[] degrees = _degreeProvider.getDegrees(getChildCount() - 1, 0);
		for (int i = 1; i < getChildCount(); i++) {
			double angle = Math.toRadians(degrees[i - 1]);
			// At 0 degrees with distance 384 the item is 384 pixels to the right of the corner, or
			// to the left when flipped; at 90 degrees it sits 384 above, or below when flipped
			// vertically.
			int ix = x + (int) Math.round(distance * Math.cos(angle)) * (_flipHorizontal ? -1 : 1);
			int iy = y - (int) Math.round(distance * Math.sin(angle)) * (_flipVertical ? -1 : 1);
			getChildAt(i).layout(ix, iy, ix + size, iy + size);
		}
	}
}
