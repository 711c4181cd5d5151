/*
 * Writes a translucent tan into the shared page and corner colors, then on each ApplyTheme fills
 * the canvas with it and draws a paper texture on top. The texture is decoded and scaled on the
 * first call only, to that call's width and height, and reused afterwards.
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

public class Theme_old_papper implements ThemeHandler {

	private Paint mPaint ; 
	private Bitmap Background = null;
	private Interactor _inter;
	
	public Theme_old_papper(Interactor _interactor){
		FlipSocialParameters.PageBackGroundColor = 0xCCF7E2AD; 
		FlipSocialParameters.PageCornorColor = FlipSocialParameters.PageBackGroundColor;
		FlipSocialParameters.PageCornorColorBackPageEffect = 0xCCF7E2AD; 
		this._inter= _interactor;
		mPaint = new Paint();
		 mPaint.setAntiAlias(true);
		 mPaint.setColor(FlipSocialParameters.PageBackGroundColor);
	}

	@Override
	public void ApplyTheme(Canvas canvas, int _width, int _height) {
		 canvas.drawPaint(mPaint);
		if(Background == null){
			// An exception before Background is assigned leaves it null, so the next ApplyTheme
			// tries the load again while only the tan fill is drawn.
			try
	        {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inScaled = true;
		         Bitmap bmptemp = BitmapFactory.decodeResource(_inter.getActivity().getResources(), R.drawable.theme_old_papper, opt); 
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
