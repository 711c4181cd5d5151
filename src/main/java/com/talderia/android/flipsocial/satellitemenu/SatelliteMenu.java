package com.talderia.android.flipsocial.satellitemenu;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.talderia.android.flipsocial.main.Interactor;

import java.util.List;

public class SatelliteMenu extends FrameLayout {
	public interface SateliteClickedListener {
		public void eventOccured(int id);
	}

	public SatelliteMenu(Context context) {
		super(context);
	}

	public SatelliteMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickedListener(SateliteClickedListener listener) {
	}

	public void setActivity(Activity activity) {
	}

	public void setInteractor(Interactor interactor) {
	}

	public void addItems(List<SatelliteMenuItem> items) {
	}

	public void setItems(List<SatelliteMenuItem> items) {
	}

	public boolean isOpened() {
		return false;
	}

	public void expand() {
	}

	public void close() {
	}

	public int getSatelliteDistance() {
		return 0;
	}

	public void setFlipHorizontal(boolean flip) {
	}

	public void setFlipVertical(boolean flip) {
	}

	public void setMenuStartX(int x) {
	}

	public void setMenuStartY(int y) {
	}
}
