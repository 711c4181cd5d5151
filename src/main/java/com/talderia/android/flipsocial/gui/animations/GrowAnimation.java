package com.talderia.android.flipsocial.gui.animations;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

public class GrowAnimation extends Animation {

    private int _targetHeight;
    private int _currentHeight;
    private int _targetWidth;
    private int _currentWidth;
    private View _view;
    private int _diffVertical;
    private int _diffHorizontal;
    private boolean _growVertical;
    private boolean _growHorizontal;

    public GrowAnimation(View view, int targetWidth, int targetHeight) {

        _view = view;

        _targetHeight = targetHeight;
        _currentHeight = view.getHeight();
        _growVertical = _targetHeight > _currentHeight;
        if (_growVertical) {
            _diffVertical = _targetHeight - _currentHeight;
        } else {
            _diffVertical = _currentHeight - _targetHeight;
        }

        _targetWidth = targetWidth;
        _currentWidth = view.getWidth();
        _growHorizontal = _targetWidth > _currentWidth;
        if (_growHorizontal) {
            _diffHorizontal = _targetWidth - _currentWidth;
        } else {
            _diffHorizontal = _currentWidth - _targetWidth;
        }

        setInterpolator(new DecelerateInterpolator());
        setDuration(500);

    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transform) {
        if (_growVertical) {
            int newHeight = (int) (_diffVertical * interpolatedTime);
            _view.getLayoutParams().height = _currentHeight + newHeight;
        } else {
            int newHeight = (int) (_diffVertical * (1 - interpolatedTime));
            _view.getLayoutParams().height = _targetHeight + newHeight;
        }

        if (_growHorizontal) {
            int newWidth = (int) (_diffHorizontal * interpolatedTime);
            _view.getLayoutParams().width = _currentWidth + newWidth;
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

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
