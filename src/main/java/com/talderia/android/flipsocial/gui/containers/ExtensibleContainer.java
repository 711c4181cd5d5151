/*
 * Frame layout that switches between its normal size and an expanded size when the user taps a
 * small arrow button pinned to its top-right corner. The init routine adds the button and reads
 * the optional expandedWidth and expandedHeight attributes. Each tap calls toggle, which picks the
 * target size, runs a GrowAnimation on the container itself, swaps the arrow icon and flips the
 * extended flag. The normal size is taken from the laid-out container on the first tap and reused
 * when collapsing.
 */
package com.talderia.android.flipsocial.gui.containers;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.talderia.android.flipsocial.R;
import com.talderia.android.flipsocial.gui.animations.GrowAnimation;
import com.talderia.android.flipsocial.utils.L;

public class ExtensibleContainer extends FrameLayout {

	private int _defaultHeight = 0;
	private int _defaultWidth = 0;
	/**
	 * A value of -1, which is also used when the attribute is absent, means size to the measured
	 * content. A value of 0 keeps the normal size on that axis, and any other value is a fixed
	 * size in pixels.
	 */
	private int _expandedHeight = -1;
	private int _expandedWidth = -1;

	private ImageButton imageButton;
	private Boolean _isExtended = false;

	public ExtensibleContainer(Context context) {
		super(context);
		init(context, null, 0);
	}

	public ExtensibleContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public ExtensibleContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		imageButton = new ImageButton(getContext());
		imageButton.setImageResource(R.drawable.ic_find_next_holo_light);

		imageButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggle();
			}
		});

		// The button is 40 by 40 raw pixels and is not scaled for screen density.
		FrameLayout.LayoutParams _lp = new FrameLayout.LayoutParams(40, 40);
		_lp.width = 40;
		_lp.height = 40;
		_lp.gravity = Gravity.TOP | Gravity.RIGHT;
		imageButton.setLayoutParams(_lp);
		imageButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_imagebutton_effect));
		addView(imageButton);

		if (attrs != null) {
			TypedArray _typedArray = context.obtainStyledAttributes(attrs, R.styleable.ExtensibleContainer, defStyle, 0);
			_expandedHeight = _typedArray.getDimensionPixelSize(R.styleable.ExtensibleContainer_expandedHeight, _expandedHeight);
			_expandedWidth = _typedArray.getDimensionPixelSize(R.styleable.ExtensibleContainer_expandedWidth, _expandedWidth);
			// The TypedArray is recycled as soon as both values are read, so nothing may be read
			// from it afterwards.
			_typedArray.recycle();
		}

		// Both log lines run from the constructor, before any layout pass, so they log zeros.
		L.d("Start Width " + String.valueOf(_defaultWidth) + " Height " + String.valueOf(_defaultHeight));
		L.d("Start measure Width " + String.valueOf(getWidth()) + " Height " + String.valueOf(getHeight()));
	}

	private void toggle() {

		// Only the first tap normally records the normal size. While the stored height is still 0,
		// for example for a container laid out with zero height, the size is captured again on
		// every tap.
		if (_defaultHeight == 0) {
			_defaultWidth = this.getWidth();
			_defaultHeight = this.getHeight();
		}

		int toWidth;
		int toHeight;
		Animation animation = null;

		if (!_isExtended) {

			// Measuring with UNSPECIFIED on both axes lets the children report their full natural
			// size, which the -1 settings use as the expanded size.
			this.measure(MeasureSpec.makeMeasureSpec(LayoutParams.WRAP_CONTENT, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(LayoutParams.WRAP_CONTENT, MeasureSpec.UNSPECIFIED));

			if (_expandedWidth == -1)
				toWidth = this.getMeasuredWidth();
			else if (_expandedWidth == 0)
				toWidth = _defaultWidth;
			else
				toWidth = _expandedWidth;

			if (_expandedHeight == -1)
				toHeight = this.getMeasuredHeight();
			else if (_expandedHeight == 0)
				toHeight = _defaultHeight;
			else
				toHeight = _expandedHeight;

			animation = new GrowAnimation(this, toWidth, toHeight);
			this.startAnimation(animation);
			imageButton.setImageResource(R.drawable.ic_find_previous_holo_light);
		} else {
			animation = new GrowAnimation(this, _defaultWidth, _defaultHeight);
			this.startAnimation(animation);
			imageButton.setImageResource(R.drawable.ic_find_next_holo_light);
		}

		// The flag flips right after the animation starts, so the next tap goes the other way even
		// if this animation is still running.
		if (!_isExtended)
			_isExtended = true;
		else
			_isExtended = false;
	}

}
