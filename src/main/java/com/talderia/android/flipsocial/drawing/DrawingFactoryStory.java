/*
 * Renders one MuralItem into a new ARGB bitmap of a given size. The layout is text only, an image
 * beside the text, an image above the text, or a nearly full-frame image in Instagram or gallery
 * mode. All state is static: getStory sets the size, the item and the canvas, and the private
 * helpers read them while raising _lastHeight. getStory then stores _lastHeight on the item, and
 * getStoryHeight returns it. setInteractor must be called before any image is drawn, and
 * setActivity before a video item. Two Paint objects are shared and reconfigured by every helper,
 * so each step sets size, bold and colour before it draws.
 */
package com.talderia.android.flipsocial.drawing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.talderia.android.flipsocial.R;
import com.talderia.android.flipsocial.main.Interactor;
import com.talderia.android.flipsocial.objects.FlipSocialParameters;
import com.talderia.android.flipsocial.objects.MuralItem;
import com.talderia.android.flipsocial.utils.L;

/**
 * Holds only static members; each getStory call overwrites the fields below, so they always
 * describe the most recently drawn story.
 */
public class DrawingFactoryStory {

    private static int _width = 0;
    private static int _height = 0;
    private static MuralItem _muro = null;

    /**
     * Wraps the bitmap created by the current getStory call; every helper draws through it.
     */
    private static Canvas _canvas;
    private static Paint _mPaint;
    private static Paint _mTextPaint;

    /**
     * Lowest drawn pixel row of the current story: reset to 0 by getStory and raised or
     * overwritten by the drawing helpers.
     */
    private static int _lastHeight = 0;
    private static Interactor _interactor;

    /**
     * Prefix of the sender line; its measured width is used to place the sender's name directly
     * after it.
     */
    private static String _sharedBy = "by ";
    private static Activity _activity;

    static {
        // These are only starting values, because later helpers change size, bold and colour on
        // the same Paint objects and never restore them.
        _mPaint = new Paint();
        _mPaint.setAntiAlias(true);
        _mTextPaint = new Paint();
        _mTextPaint.setAntiAlias(true);
        _mTextPaint.setTextSize(FlipSocialParameters.TextSize);
        _mTextPaint.setColor(FlipSocialParameters.TextColor);
    }

    public static void setInteractor(Interactor _inter){
        _interactor = _inter;
    }



    /**
     * Returns the value from the latest getStory call, or 0 if none has run yet.
     */
    public static int getStoryHeight() {
        return  _lastHeight;
    }

    /**
     * The bitmap always has the full requested size; the used part is reported separately through
     * _lastHeight and setStoryHeight.
     */
    public static Bitmap getStory(MuralItem muro, int width, int height){
        DrawingFactoryStory._width = width;
        DrawingFactoryStory._height = height;
        if(muro.getFromName().contains("Qui"))
            L.d("Ola");
        DrawingFactoryStory._muro = muro;

        // Reset so that a taller previous story does not leak into this one's height.
        _lastHeight = 0;
        Bitmap bmpWork = Bitmap.createBitmap(DrawingFactoryStory._width, DrawingFactoryStory._height, Bitmap.Config.ARGB_8888);
        _canvas = new Canvas(bmpWork);



        // Gallery items take the image path without a hasBitmap check; other items use it only
        // when they carry a bitmap, otherwise text starts at (5,7) across the whole canvas.
        if(muro.isGallery())
            DrawImage();
        else if(!DrawingFactoryStory._muro.hasBitmap())
            DrawStoryText(5,7, DrawingFactoryStory._width, DrawingFactoryStory._height);
        else
            DrawImage();

        DrawingFactoryStory._muro.setStoryHeight(_lastHeight);
        return bmpWork;
    }

    public static void setActivity(Activity _act){
        _activity = _act;
    }

    /**
     * Chooses the layout. A portrait image goes beside the text when the item has a message or the
     * image is narrower than the canvas, and any image at most half the canvas wide also goes
     * beside it. Without text the image always goes above, and Instagram or gallery mode overrides
     * both choices. Example with a 400 px canvas: a 180×300 image goes beside, while a 600×300
     * image with text goes above.
     */
    private static void DrawImage() {
        Bitmap sIMG = _muro.getBitmap();
        // Image beside the text (true) or text below the image (false)
        Boolean imageBeside = (sIMG.getHeight() > sIMG.getWidth()) && ((_muro.hasMessage()) || (sIMG.getWidth() < _width));

        if (sIMG.getWidth() <= _width /2)
            imageBeside = true;

        if(!_muro.hasText())
            imageBeside = false;

        if(!_interactor.isInstagram() && !_interactor.isGallery()){
            if (imageBeside)
                DrawImage_w(sIMG);
            else
                DrawImage_h(sIMG);
        }
        else
            DrawImage_Instagram(sIMG);

    }

    /**
     * Fits the image into the left half and draws the text to its right. Example with _width 400
     * and _height 300: newHeight is 288. A 300×600 image scales by height to 144×288 and passes
     * every clamp. It is drawn at (5,7), the text column starts at X=156, and the column width is
     * 400-156-8=236.
     */
    private static void DrawImage_w(Bitmap sIMG) {
        int newWidth = _width;
        int newHeight = _height - 12;
        if(!_muro.hasText())
            newWidth = _width - 10;
        int scaleWidth = newWidth;
        int scaleHeight = newHeight;
        if (sIMG.getWidth() > sIMG.getHeight())
            scaleHeight = Math.round(newWidth * ((float)sIMG.getHeight() / (float)sIMG.getWidth()));
        else
            scaleWidth = Math.round(newHeight * ((float)sIMG.getWidth() / (float)sIMG.getHeight()));
        // When the fitted width exceeds the source width, the image keeps its native size instead
        // of being enlarged.
        if (sIMG.getWidth() < scaleWidth) {
            scaleWidth = sIMG.getWidth();
            scaleHeight = sIMG.getHeight();
        }
        if (scaleHeight > newHeight) {
            scaleWidth = newHeight * scaleWidth / scaleHeight;
            scaleHeight = newHeight;
        }
        // Caps the image at half the available width so the text column keeps at least the other
        // half.
        if (scaleWidth > newWidth / 2) {
            scaleHeight = (newWidth / 2) * scaleHeight / scaleWidth;
            scaleWidth = newWidth / 2;
        }

        scaleHeight = Math.abs(scaleHeight);
        scaleWidth = Math.abs(scaleWidth);
        int X = 5;
        int Y = 7;
        DrawBitmap(sIMG, X, Y,scaleWidth, scaleHeight);

        X = X + scaleWidth + 7;

        // _lastHeight is 0 here because getStory reset it, so this records the image bottom.
        _lastHeight = _lastHeight + Y + scaleHeight;
        int posY;
        if(!_muro.hasText()) {
            X = X - (scaleWidth + 7);

            _mTextPaint.setFakeBoldText(FlipSocialParameters.OverlayTextBold);
            _mTextPaint.setTextSize(FlipSocialParameters.OverlayTextSize);
            _mPaint.setColor(FlipSocialParameters.OverlayRectangleColor);


            _canvas.drawRect(5, scaleHeight - _mTextPaint.getTextSize() - 4, scaleWidth + 5, scaleHeight + 7, _mPaint);
            posY = scaleHeight - ((int) _mTextPaint.getTextSize()) - 2;
            // Tam is the width of the whole "by name" label. Subtracting it and 4 px from the
            // image's right edge right-aligns the label, and the name then starts after the
            // prefix's measured width.
            int Tam = (int) _mTextPaint.measureText(_sharedBy + _muro.getFromName());


            _mTextPaint.setColor(FlipSocialParameters.OverlaySharedByColor);
            drawText(_sharedBy, (X + scaleWidth) - Tam - 4 , posY, scaleWidth, scaleHeight);

            _mTextPaint.setColor(FlipSocialParameters.OverlaySharedFromColor);
            drawText(_muro.getFromName(), ((X + scaleWidth) - Tam - 4) + (int) _mTextPaint.measureText(_sharedBy), posY, scaleWidth, scaleHeight);
        }else {
            // DrawStoryText overwrites _lastHeight with the bottom of the text.
            DrawStoryText(X, 7, (newWidth - X) - 8, newHeight - 4);
        }
        // Restores the image bottom when the image reaches lower than the text, so the result is
        // the larger of the two.
        if(_lastHeight < Y + scaleHeight)
            _lastHeight = Y + scaleHeight;
    }

    /**
     * Centres the image at the top with the text below it. The height budget is _height-20 without
     * text. With a message it is _height minus (estimated text height - 20), and otherwise it is
     * the full _height. reduzida turns false when the image is kept at its native size.
     */
    private static void DrawImage_h(Bitmap sIMG) {
        Boolean reduzida = true;
        int newWidth = _width - 10;
        int newHeight =  _height / 2;
        // Measuring changes size and bold on the shared text Paint; each later drawing step sets
        // them again.
        int StoryHeight = CalculateStoryHeight(newWidth);
        if(!_muro.hasText())
            newHeight = _height - 20;
        else {
            newHeight = _height;
            if(_muro.hasMessage())
                newHeight = newHeight - (StoryHeight - 20);
        }
        // A long estimated text can leave no room for the image; half the canvas is used in that
        // case.
        if(newHeight <= 0)
            newHeight = _height /2;

        int scaleWidth = newWidth;
        int scaleHeight = newHeight;
        if (sIMG.getWidth() > sIMG.getHeight())
            scaleHeight = Math.round(newWidth * ((float)sIMG.getHeight() / (float)sIMG.getWidth()));
        else
            scaleWidth = Math.round(newHeight * ((float)sIMG.getWidth() / (float)sIMG.getHeight()));
        if (sIMG.getWidth() < scaleWidth) {
            scaleWidth = sIMG.getWidth();
            scaleHeight = sIMG.getHeight();
            reduzida = false;
        }
        L.d(scaleHeight + " -> " + scaleWidth + " --> " + newHeight + " -> " + newWidth);
        if (scaleHeight > newHeight) {
            scaleWidth = newHeight * scaleWidth / scaleHeight;
            scaleHeight = newHeight;
        }
        // Unlike DrawImage_w, the image may use the full available width here.
        if (scaleWidth > newWidth) {
            scaleHeight = newWidth * scaleHeight / scaleWidth;
            scaleWidth = newWidth;
        }
        L.d(scaleHeight + " -> " + scaleWidth + " --> " + newHeight + " -> " + newWidth);


        // Centres the image horizontally. Example: newWidth 390 and scaleWidth 200 give X =
        // 5+195-100 = 100.
        int X = (5 + newWidth / 2) - scaleWidth / 2;
        int Y = 5;
        DrawBitmap(sIMG, X, Y,scaleWidth, scaleHeight);

        _lastHeight = _lastHeight + Y + scaleHeight;




        if(_muro.getType().contentEquals("video")){

            // Uses _activity, so setActivity must have run before a video item is drawn; the icon
            // is decoded again on every call.
            Bitmap bPlay = BitmapFactory.decodeResource(_activity.getResources(), R.drawable.ic_media_embed_play  );

            // Play icon at a fifth of the image size, centred on it
            int computedWidth =  scaleWidth / 5;
            int computedHeight = scaleHeight / 5 ;
            int newX = scaleWidth / 2  + X   - computedWidth / 2;
            int newY = scaleHeight / 2 + Y - computedHeight  / 2;

            // Images under 5 px in either dimension give an icon size of 0, which
            // createScaledBitmap rejects, so the icon is skipped.
            if(computedWidth > 0 && computedHeight  > 0)
            {
                Bitmap resizedBitmap = Bitmap.createScaledBitmap(bPlay, computedWidth, computedHeight, false);
                _canvas.drawBitmap(resizedBitmap, newX, newY, _mPaint);
                resizedBitmap.recycle();
            }
        }

        int posY;
        // The overlay labels are drawn only for a reduced image without a message; otherwise the
        // story text goes below the image.
        if(!_muro.hasMessage()  && reduzida) {
            _mTextPaint.setFakeBoldText(FlipSocialParameters.OverlayTextBold);
            _mTextPaint.setTextSize(FlipSocialParameters.OverlayTextSize);
            _mPaint.setColor(FlipSocialParameters.OverlayRectangleColor);


            _canvas.drawRect(X, (float) Y + scaleHeight - _mTextPaint.getTextSize()-7, X + scaleWidth,  (float) Y + scaleHeight,  _mPaint);
            // posY is measured from scaleHeight, and drawTextFinal adds one text size to reach the
            // baseline. Example with Y=5 and size 20: the strip spans scaleHeight-22 to
            // scaleHeight+5, and posY+2 puts the baseline at scaleHeight.
            posY = scaleHeight - ((int) _mTextPaint.getTextSize()) - 2;
            int Tam = (int)_mTextPaint.measureText(_sharedBy + _muro.getFromName());



            _mTextPaint.setColor(FlipSocialParameters.OverlaySharedByColor);
            drawText(_sharedBy, (X + scaleWidth) - Tam - 4, posY + 2, scaleWidth, scaleHeight);
            _mTextPaint.setColor(FlipSocialParameters.OverlaySharedFromColor);

            drawText(_muro.getFromName(), ((X + scaleWidth) - Tam - 4) + (int) _mTextPaint.measureText(_sharedBy), posY + 2, scaleWidth, scaleHeight);

            if(_muro.hasTitle() ) {
                _mPaint.setColor(FlipSocialParameters.OverlayRectangleColor);
                _mTextPaint.setTextSize(FlipSocialParameters.OverlayTextSize);
                _mTextPaint.setFakeBoldText(FlipSocialParameters.OverlayTextBold);
                _mTextPaint.setColor(FlipSocialParameters.OverlayTextColor);

                // The title band is one text size per wrapped line plus 7 px, matching the wrap
                // that drawCenteredText performs below.
                _canvas.drawRect(X, Y, X + scaleWidth, Y + _mTextPaint.getTextSize() * getTextNumLines(_muro.getName(), scaleWidth) + 7, _mPaint);

                // Each title line is centred on the image's horizontal midpoint, and the first
                // baseline sits at 7 plus the text size.
                drawCenteredText(_muro.getName(), (scaleWidth / 2) + X, 7, scaleWidth, scaleHeight);
            }

        }
        else{
            DrawStoryText(5, scaleHeight + 7, newWidth, newHeight -10);
        }
    }

    /**
     * Scales the image to fit the canvas minus a 6 px margin and centres it. Only Instagram mode
     * adds the "by name" strip along the bottom edge; gallery mode draws the image alone.
     */
    private static void DrawImage_Instagram(Bitmap sIMG) {
        int newWidth = _width - 6;
        int newHeight =  _height - 6;

        int scaleWidth = newWidth;
        int scaleHeight = newHeight;
        if (sIMG.getWidth() > sIMG.getHeight())
            scaleHeight = Math.round(newWidth * ((float)sIMG.getHeight() / (float)sIMG.getWidth()));
        else
            scaleWidth = Math.round(newHeight * ((float)sIMG.getWidth() / (float)sIMG.getHeight()));
        if (sIMG.getWidth() < scaleWidth) {
            scaleWidth = sIMG.getWidth();
            scaleHeight = sIMG.getHeight();
        }
        if (scaleHeight > newHeight) {
            scaleWidth = newHeight * scaleWidth / scaleHeight;
            scaleHeight = newHeight;
        }
        if (scaleWidth > newWidth) {
            scaleHeight = newWidth * scaleHeight / scaleWidth;
            scaleWidth = newWidth;
        }

        int X = (5 + newWidth / 2) - scaleWidth / 2;
        int Y = 5;
        DrawBitmap(sIMG, X, Y,scaleWidth, scaleHeight);

        _lastHeight = _lastHeight + Y + scaleHeight;

        if(_interactor.isInstagram()) {
            _mTextPaint.setFakeBoldText(FlipSocialParameters.OverlayTextBold);
            _mTextPaint.setTextSize(FlipSocialParameters.OverlayTextSize);
            _mPaint.setColor(FlipSocialParameters.OverlayRectangleColor);

            _canvas.drawRect(X, (float) Y + scaleHeight - _mTextPaint.getTextSize()-7, X + scaleWidth,  (float) Y + scaleHeight,  _mPaint);
            int posY = scaleHeight - ((int)_mTextPaint.getTextSize()) - 2;
            int Tam = (int)_mTextPaint.measureText(_sharedBy + _muro.getFromName());


            _mTextPaint.setColor(FlipSocialParameters.OverlaySharedByColor);
            drawText(_sharedBy, (X + scaleWidth) - Tam - 4, posY + 2, scaleWidth, scaleHeight);

            _mTextPaint.setColor(FlipSocialParameters.OverlaySharedFromColor);

            drawText(_muro.getFromName(), ((X + scaleWidth) - Tam - 4) + (int)_mTextPaint.measureText(_sharedBy), posY + 2, scaleWidth, scaleHeight);
        }
    }

    /**
     * Draws the title in bold at TitleSize, then "by " and the sender on one line, then the
     * cropped message. posY follows the baseline of the last drawn line. _lastHeight is set, not
     * added to, as that baseline plus one text size.
     */
    private static void DrawStoryText(int x, int y, int width, int height) {

        _mTextPaint.setTextSize(FlipSocialParameters.TitleSize);
        _mTextPaint.setFakeBoldText(true);
        _mTextPaint.setColor(FlipSocialParameters.TitleColor);

        int posY=y;

        if(_muro.hasTitle()) {
            // Leaves a 5 px gap below the title's last baseline.
            posY = drawText(_muro.getName(), x, y, width, height) + 5;
        }
        // An empty sender name skips the whole by-line.
        if (!_muro.getFromName().equals(""))
        {
            _mTextPaint.setFakeBoldText(FlipSocialParameters.TextFromBold);
            _mTextPaint.setTextSize(FlipSocialParameters.TextFromSize);

            _mTextPaint.setColor(FlipSocialParameters.TextByColor);
            posY = drawText(_sharedBy, x, posY, width, height);

            // Sender name on the same line, right after "by "
            _mTextPaint.setColor(FlipSocialParameters.TextFromColor);
            // Moves back one text size so that drawTextFinal, which adds it again, puts the name
            // on the same baseline as "by ". Example with y=7 and size 16: both baselines are at
            // 23.
            posY = (int) (posY -  _mTextPaint.getTextSize());
            posY = drawText(_muro.getFromName(), (int) _mTextPaint.measureText(_sharedBy) + x, posY, width, height) + 8;
        }
        _mTextPaint.setColor(FlipSocialParameters.TextColor);
        _mTextPaint.setFakeBoldText(FlipSocialParameters.TextBold);
        _mTextPaint.setTextSize(FlipSocialParameters.TextSize);
        posY =  drawText(_muro.getMessageCroped(), x, posY, width, height);

        _lastHeight =  (int) _mTextPaint.getTextSize() + posY;
    }

    /**
     * Splits on newlines, wraps each paragraph with drawTextFinal starting below the previous one,
     * and returns the last baseline. An empty string still advances by one line.
     */
    private static int drawText(String text, int x, int y, int width, int height) {
        String[] lines = text.split("\n");
        int Posic = y;

        for (int i = 0; i < lines.length; i++) {
            Posic = drawTextFinal(lines[i],x, Posic, width, height);
        }
        return Posic;
    }

    /**
     * Greedy word wrap. The first baseline is y plus the text size, and each flushed line advances
     * by size+1. Example with width 100: if "one two three" measures over 100, "one two" is drawn
     * and "three" goes one line lower. A word wider than the limit sits alone on a line that
     * overflows.
     */
    private static int drawTextFinal(String text, int x, int y, int width, int height) {
        String[] words = text.split( " ");
        String texto = "";
        int posY = y;
        posY = (int)(posY +  _mTextPaint.getTextSize());

        // Word wrap: flush the line when the next word would exceed the width
        for (int i = 0; i < words.length; i++) {
            if (_mTextPaint.measureText(texto + words[i] ) > width   ) {
                _canvas.drawText(texto.trim(), x, posY, _mTextPaint);
                texto = "";
                posY = (int)(posY + (_mTextPaint.getTextSize() + 1));
            }
            texto = texto + words[i] + " ";
        }
        _canvas.drawText(texto.trim(), x, posY, _mTextPaint);
        return posY;
    }

    /**
     * Uses the same wrap as drawTextFinal, but shifts each line left by half its measured width so
     * that x is its centre.
     */
    private static int drawCenteredText(String text, int x, int y, int width, int height) {
        String[] words = text.split( " ");
        String texto = "";
        int posY = y;
        posY = (int)(posY +  _mTextPaint.getTextSize());

        for (int i = 0; i < words.length; i++) {
            if (_mTextPaint.measureText(texto + words[i] ) > width   ) {
                _canvas.drawText(texto.trim(), x - (_mTextPaint.measureText(texto.trim())/2), posY, _mTextPaint);
                texto = "";
                posY = (int)(posY + (_mTextPaint.getTextSize() + 1));
            }
            texto = texto + words[i] + " ";
        }
        _canvas.drawText(texto.trim(), x - (_mTextPaint.measureText(texto.trim())/2), posY, _mTextPaint);
        return posY;
    }

    /**
     * Estimates the height of DrawStoryText's output from title lines × TitleSize, one by-line of
     * TextFromSize plus 8, message lines × TextSize, and one trailing TextSize. The trailing term
     * mirrors the extra text size that DrawStoryText adds to _lastHeight.
     */
    private static int CalculateStoryHeight(int width) {
        int Size = 0;

        _mTextPaint.setFakeBoldText(FlipSocialParameters.TitleBold);
        _mTextPaint.setTextSize(FlipSocialParameters.TitleSize);
        if(_muro.hasTitle())
            Size = (int)(Size + (_mTextPaint.getTextSize() * getTextNumLines(_muro.getName(), width)));

        _mTextPaint.setFakeBoldText(FlipSocialParameters.TextFromBold);
        _mTextPaint.setTextSize(FlipSocialParameters.TextFromSize);
        Size = (int)(Size + (_mTextPaint.getTextSize())) + 8;

        _mTextPaint.setFakeBoldText(FlipSocialParameters.TextBold);
        _mTextPaint.setTextSize(FlipSocialParameters.TextSize);
        Size = (int)(Size + (_mTextPaint.getTextSize()* getTextNumLines(_muro.getMessageCroped(), width)));

        Size = Size + FlipSocialParameters.TextSize;
        return Size;
    }

    /**
     * Counts lines with the same greedy rule as drawTextFinal, splitting only on spaces; the
     * result is at least 1, even for an empty string.
     */
    private static int getTextNumLines(String text, int width){
        String[] words = text.split( " ");
        String texto = "";
        int nLines = 0;
        for (int i = 0; i < words.length; i++) {
            if (_mTextPaint.measureText(texto + words[i] ) > width   ) {
                nLines = nLines + 1;
                texto = "";
            }
            texto = texto + words[i] + " ";
        }
        nLines = nLines + 1;
        return nLines;
    }

    /**
     * All image drawing goes through the interactor's theme image handler onto the current canvas,
     * so setInteractor must have run first.
     */
    private static void DrawBitmap(Bitmap bmp, int X, int Y, int scaleWidth, int scaleHeight){
        _interactor.getThemeImageHandler().DrawBitmap(_canvas ,bmp, X, Y, scaleWidth, scaleHeight);
    }
}
