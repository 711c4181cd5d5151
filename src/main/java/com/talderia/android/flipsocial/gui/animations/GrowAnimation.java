/*
 * Animates a view's layout width and height from their current values to given targets over 500 ms
 * with deceleration. The constructor records the starting size and, for each axis, the direction
 * and the absolute distance. On every frame, applyTransformation writes a new size into the view's
 * existing LayoutParams and requests a layout, so the view must already have LayoutParams from its
 * parent.
 */
package com.talderia.android.flipsocial.gui.animations;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

public class GrowAnimation extends Animation {

    private int _targetHeight;
    private int _startHeight;
    private int _targetWidth;
    private int _startWidth;
    private View _view;
    private int _diffVertical;
    private int _diffHorizontal;
    private boolean _growVertical;
    private boolean _growHorizontal;

    public GrowAnimation(View view, int targetWidth, int targetHeight) {

        _view = view;

        _targetHeight = targetHeight;
        // The start is the view's current height when the animation is built, so the view must
        // already be laid out; a view that has not been laid out starts from 0.
        _startHeight = view.getHeight();
        // Equal sizes count as shrinking with a distance of 0, so that axis is simply held at the
        // target.
        _growVertical = _targetHeight > _startHeight;
        if (_growVertical) {
            _diffVertical = _targetHeight - _startHeight;
        } else {
            _diffVertical = _startHeight - _targetHeight;
        }

        _targetWidth = targetWidth;
        _startWidth = view.getWidth();
        _growHorizontal = _targetWidth > _startWidth;
        if (_growHorizontal) {
            _diffHorizontal = _targetWidth - _startWidth;
        } else {
            _diffHorizontal = _startWidth - _targetWidth;
        }

        setInterpolator(new DecelerateInterpolator());
        setDuration(500);

    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transform) {
        if (_growVertical) {
            int newHeight = (int) (_diffVertical * interpolatedTime);
            _view.getLayoutParams().height = _startHeight + newHeight;
        } else {
            // Shrinking counts down from the target side. With start 300 and target 100 the
            // distance is 200, so at time 0.5 the height is 100 + 200 * 0.5 = 200, and at time 1
            // it lands exactly on the target.
            int newHeight = (int) (_diffVertical * (1 - interpolatedTime));
            _view.getLayoutParams().height = _targetHeight + newHeight;
        }

        if (_growHorizontal) {
            int newWidth = (int) (_diffHorizontal * interpolatedTime);
            _view.getLayoutParams().width = _startWidth + newWidth;
        } else {
            int newWidth = (int) (_diffHorizontal * (1 - interpolatedTime));
            _view.getLayoutParams().width = _targetWidth + newWidth;
        }
        _view.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    /**
     * Returning true tells the framework that this animation changes the view's bounds, not only
     * its drawn transform.
     */
    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
