/*
 * Writes a translucent grayish-beige page and corner color and a 0.4 line stroke into
 * FlipSocialParameters, then on each ApplyTheme fills the canvas with that color and draws a
 * drawable texture over it. The texture is loaded the first time ApplyTheme runs, scaled to that
 * call's size, and kept for every later call.
 */
package com.talderia.android.flipsocial.theme.themes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.talderia.android.flipsocial.R;
import com.talderia.android.flipsocial.main.Interactor;
import com.talderia.android.flipsocial.objects.FlipSocialParameters;
import com.talderia.android.flipsocial.theme.ThemeHandler;

public class Theme_recycled_papper implements ThemeHandler {

	private Paint mPaint;
	private Bitmap Background = null;
	private Interactor _inter;
	
	public Theme_recycled_papper(Interactor _interactor){
		FlipSocialParameters.PageBackGroundColor = 0xCCC0BAAF; 
		FlipSocialParameters.PageCornorColor = FlipSocialParameters.PageBackGroundColor;
		FlipSocialParameters.PageCornorColorBackPageEffect = 0xCCC0BAAF; 
		FlipSocialParameters.PageLineStroke = 0.4f ;
		this._inter= _interactor;
		mPaint = new Paint();
		 mPaint.setAntiAlias(true);
		 mPaint.setColor(FlipSocialParameters.PageBackGroundColor);
	}
	
	@Override
	public void ApplyTheme(Canvas canvas, int _width, int _height) {
		 canvas.drawPaint(mPaint);
		if(Background == null){
			// An exception before Background is set leaves it null, so the texture load is retried
			// on the next call, and only the fill is drawn meanwhile.
			try
	        {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inScaled = true;
		         Bitmap bmptemp = BitmapFactory.decodeResource(_inter.getActivity().getResources(), R.drawable.theme_recycled_papper, opt); 
				 Background = Bitmap.createScaledBitmap(bmptemp,_width,_height,false);		 
				 bmptemp.recycle();
				 System.gc();
		            
	        }catch(Exception ex){

	        }
			
		}
		if(Background !=null){
			canvas.drawBitmap(Background, 0, 0, mPaint);
		}
	}

}
