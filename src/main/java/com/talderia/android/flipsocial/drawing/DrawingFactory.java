/*
 * Renders the mural's items into full-screen page bitmaps and passes each finished page to the
 * Interactor. LoadCompleted picks the layout: Instagram or gallery feeds use
 * LoadStories_Instagram, and others use the two-column LoadStories_W on wide screens or the
 * single-column LoadStories_H. Every page loop makes a fresh RGB_565 bitmap and canvas, applies
 * the theme, then calls a helper that draws items from index i and returns the last index it
 * consumed, so the loop's i++ starts the next page. getStory renders single items, and setSize
 * must run first because all sizes come from _width and _height.
 */
package com.talderia.android.flipsocial.drawing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.talderia.android.flipsocial.main.Interactor;
import com.talderia.android.flipsocial.objects.FlipSocialParameters;
import com.talderia.android.flipsocial.objects.MuralItem;
import com.talderia.android.flipsocial.utils.DrawingUtils;
import com.talderia.android.flipsocial.utils.L;

public class DrawingFactory {
    private int _width = 0;
    private int _height = 0;
    /**
     * The page bitmap and its canvas being drawn; both are replaced at the start of every page and
     * shared with the helpers that draw into them.
     */
    Bitmap bmpWork;
    Canvas canvas;
    /**
     * Shared by the divider lines and the bitmap draws; colour and stroke are set again on each
     * page.
     */
    Paint mPaint;
    private Interactor _interactor;

    public DrawingFactory(Interactor interactor) {
        _interactor = interactor;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        // DrawingFactoryStory receives the activity through a static setter before any story is
        // rendered.
        DrawingFactoryStory.setActivity(_interactor.getActivity());
    }

    public void LoadCompleted() {
        L.d("Loading Stories");
        // LoadPagesCompleted runs in the finally block of either branch, so completion is
        // signalled even after an OutOfMemoryError or exception cuts the layout short; the return
        // keeps the second branch from running.
        if (_interactor.isInstagram() || _interactor.isGallery()) {
            try {
                LoadStories_Instagram();
            } catch (OutOfMemoryError e) {
                L.d("OutOfMemoryError Loading Stories");
                L.d(e.getStackTrace());
            } catch (Exception e) {
                L.d("Exception Loading Stories");
                L.d(e);
            } finally {
                _interactor.LoadPagesCompleted();
            }
            return;
        }

        try {
            if (_interactor.isWide())
                LoadStories_W();
            else
                LoadStories_H();
        } catch (OutOfMemoryError e) {
            L.d("OutOfMemoryError Loading Stories");
            L.d(e.getStackTrace());
        } catch (Exception e) {
            L.d("Exception Loading Stories");
            L.d(e);
        } finally {
            _interactor.LoadPagesCompleted();
        }
    }

    public void setSize(int Width, int Height) {
        // Apart from equal positive values, which the fields already hold, any size given is
        // stored, including zero or negative ones.
        if (((Width != _width) || (_height != Height)) || (Width <= 0) || (Height <= 0)) {
            this._width = Width;
            this._height = Height;
        }
    }

    /**
     * Returns the rendered story bitmap, or null when rendering throws an Exception or runs out of
     * memory, so callers must handle null.
     */
    private Bitmap getStory(MuralItem muro, int Largura, int Altura) {
        L.d("Story " + muro.getId());
        Bitmap bmp = null;
        try {
            // The feed processes the item before any image work or rendering.
            _interactor.getFeed().ProcessStory(muro);

            if (_interactor.getFeed().UseImageCache()) {
                // Only items with a picture and no bitmap yet fetch one; on a cache miss the
                // picture is downloaded and stored under the same key.
                if ((muro.hasImage()) && (!muro.hasBitmap())) {
                    // Look up the image in the cache, downloading and caching it if missing
                    Bitmap fromCache = _interactor.getImageCache().getBitmapFromCache(muro.getPicture());
                    if (fromCache == null) {
                        L.d("No Image in cache, downloading and caching...");
                        fromCache = DrawingUtils.LoadImageFromWebOperations(muro.getPicture());
                        _interactor.getImageCache().setBitmap(fromCache, muro.getPicture());
                    } else {
                        L.d("Cache found, using...");
                    }
                    muro.setBitmap(fromCache);
                }
            }

            bmp = DrawingFactoryStory.getStory(muro, Largura, Altura);
            // The source bitmap is recycled and detached right after rendering, so only the
            // rendered story stays in memory.
            if (muro.hasBitmap()) {
                muro.getBitmap().recycle();
                muro.setBitmap(null);
            }

            L.d("Story rendered");
        } catch (java.lang.OutOfMemoryError e) {
            L.d("getStory OutOfMemory");
            L.d(e.getStackTrace());
            bmp = null;
        } catch (Exception e) {
            L.d("getStory IMG");
            L.d(e);
            bmp = null;
        }


        return bmp;
    }

    /**
     * Stacks items vertically from index i at (PosX, PosY) until the next one does not fit, and
     * returns the index of the last item drawn or skipped.
     */
    private int LoadStories_Column(int i, int Largura, int Altura, int PosX, int PosY, int Page) {
        Boolean sai = false;
        Boolean primeira = true;
        MuralItem muro;

        // ssAltura is fixed from the starting PosY, and each story's room is ssAltura minus the
        // current PosY. Example: _height 800 and start 6 give ssAltura 794 and 788 px for the
        // first story; after a 300 px story PosY is 312 and the next gets 482.
        int ssAltura = (_height - PosY);
        // Stepped back so the pre-increment in the loop lands on the first requested item.
        i = i - 1;

        // Stops when no next item exists, when 50 px or less remain below PosY, or when an item
        // was sent back.
        while ((_interactor.getMural().exists(i + 1)) && (_height - PosY > 50) && (sai == false)) {
            i++;
            muro = _interactor.getMural().get(i);

            int StoryAltura;
            int StoryLargura;

            StoryAltura = ssAltura - PosY;
            StoryLargura = Largura;

            // With 100 px or less of room the item is not rendered; i is stepped back so the
            // caller starts the next column or page with it.
            if (StoryAltura > 100)
            {
                // Rendered with 10 px less height than the room available.
                Bitmap bmp = getStory(muro, StoryLargura, StoryAltura-10);

                // A null bitmap skips the item: i is not stepped back, so the item is left out of
                // the pages.
                if (bmp != null) {
                    // The first story of a column is drawn even when it is taller than the room,
                    // so every column consumes at least one item; later stories must fit.
                    if ((muro.getStoryHeight() <= StoryAltura) || (primeira)) {
                        if (!primeira) {
                            // Divider 2 px above each story after the first, across the column
                            // width.
                            canvas.drawLine(PosX + 2, PosY - 2, PosX + Largura, PosY - 2, mPaint);
                        }
                        canvas.drawBitmap(bmp, PosX + 2, PosY + 2, mPaint); //Desenha sem escala

                        muro.clearBitmap();

                        muro.setPage(Page);
                        muro.SetX(PosX);
                        muro.SetY(PosY);
                        muro.SetWidth(Largura);
                        muro.SetHeight(muro.getStoryHeight());

                        bmp.recycle();

                        // The next story starts 6 px below this one.
                        PosY = PosY + muro.getStoryHeight() + 6;
                        primeira = false;
                    } else {
                        L.d("WILL NOT FIT, IGNORING...");
                        // Stepping back leaves the item for the next column or page.
                        i--;
                        sai = true;
                    }
                }
                else
                    L.d("IMG NULL IGNORING...");
            }
            else
            {
                sai = true;
                i--;
            }
        }
        return i;
    }

    /**
     * Wide Instagram page: one large square on the left, then up to two smaller squares stacked on
     * the right. Example: a 1280x720 page gives Altura 716 and Largura 1274, so the first square
     * is 706 px and OffsetX is (1274-706)/16 = 35.
     */
    private int LoadStories_Column_Instagram(int i, int Largura, int Altura, int PosX, int PosY, int Page) {
        MuralItem muro;

        int StoryAltura;
        int StoryLargura;

        StoryAltura = Altura-10;
        StoryLargura = StoryAltura; //Quadrado

        muro = _interactor.getMural().get(i);
        Bitmap bmp = getStory(muro, StoryLargura, StoryAltura);

        // Centres the story vertically in its square when it is shorter than the side.
        int OffsetY = (StoryLargura-muro.getStoryHeight())/2;
        int OffsetX = (Largura-StoryLargura)/16;

        if (bmp != null) canvas.drawBitmap(bmp, PosX + 2 + OffsetX, PosY + 2 + OffsetY, mPaint); //Desenha sem escala

        muro.clearBitmap();

        muro.setPage(Page);
        muro.SetX(PosX);
        muro.SetY(PosY);
        muro.SetWidth(StoryLargura);
        muro.SetHeight(muro.getStoryHeight());

        if (bmp != null) bmp.recycle();

        // Centre of the free area right of the big square: 2 + 284 + 706 + 4 = 996 in the 1280x720
        // example.
        int NewX = (PosX+((Largura-StoryLargura)/2)+StoryLargura)+4;

        i = i + 1;

        // When a following item is missing, i is stepped back so the return value is the last item
        // drawn.
        if (_interactor.getMural().exists(i)) {
            //Trata a segunda imagem...
            if (Largura-StoryLargura < (Altura/2)) {
                StoryLargura = (Largura-StoryLargura)-8;
                StoryAltura = StoryLargura;
            } else {
                StoryAltura = (Altura/2)-8;
                StoryLargura = StoryAltura;
            }

            if (StoryAltura < StoryLargura) StoryLargura = StoryAltura; else StoryAltura=StoryLargura;

            muro = _interactor.getMural().get(i);

            bmp = getStory(muro, StoryLargura, StoryAltura);

            // Centres the first small square on the upper quarter of the height: 6 + (177 - 175) =
            // 8 in the example, with NewX 996 - 175 = 821.
            int NewY = PosY + ((Altura-PosY)/4 - (StoryAltura/2));
            NewX = NewX - (StoryLargura/2);

            if (bmp != null) canvas.drawBitmap(bmp, NewX + 2, NewY + 2, mPaint); //Desenha sem escala

            muro.clearBitmap();

            muro.setPage(Page);
            muro.SetX(NewX);
            muro.SetY(NewY);
            muro.SetWidth(StoryLargura);
            muro.SetHeight(muro.getStoryHeight());

            if (bmp != null) bmp.recycle();

            i = i + 1;

            if (_interactor.getMural().exists(i)) {
                // The third item sits directly under the second, at the same x.
                NewY = NewY + StoryAltura;

                muro = _interactor.getMural().get(i);

                bmp = getStory(muro, StoryLargura, StoryAltura);

                if (bmp != null) canvas.drawBitmap(bmp, NewX + 2, NewY + 2, mPaint); //Desenha sem escala

                muro.clearBitmap();

                muro.setPage(Page);
                muro.SetX(NewX);
                muro.SetY(NewY);
                muro.SetWidth(StoryLargura);
                muro.SetHeight(muro.getStoryHeight());

                if (bmp != null) bmp.recycle();
            } else
                i = i - 1;
        } else
            i = i - 1;

        return i;
    }

    /**
     * Single-column layout for tall screens outside Instagram and gallery feeds; each page holds
     * one column the full width minus 4.
     */
    public void LoadStories_H() {
        int i, PosX, PosY, Largura, Altura, Page;

        Page = 1;

        Altura = (_height/3) - 2;
        Largura = _width - 4;

        for (i = 0; i < _interactor.getMural().size(); i++) {
            PosX = 2;
            PosY = 6;

            bmpWork = Bitmap.createBitmap(_width, _height, Bitmap.Config.RGB_565);
            canvas = new Canvas(bmpWork);
            _interactor.getThemeHandler().ApplyTheme(canvas, _width, _height);

            mPaint.setColor(FlipSocialParameters.PageLineColor);
            mPaint.setStrokeWidth(FlipSocialParameters.PageLineStroke);

            // The returned index is the last item consumed, and the for loop's i++ moves on to the
            // next one.
            i = LoadStories_Column(i, Largura, Altura, PosX, PosY, Page);
            // Abort is checked after the page is drawn, so an aborted page is recycled and never
            // handed to PageCompleted.
            if (_interactor.Abort()) {
                L.d("ABORT SINAL RECEIVED ABORTING...");
                bmpWork.recycle();
                break;
            }
            _interactor.PageCompleted(bmpWork, Page);
            // Page is only incremented while memory allows more pages.
            if (!_interactor.isMemoryOK()) {
                //Interrompe por Memória. i roda para não gerar outras páginas.
                i = _interactor.getMural().size() + 1;
                L.d("Device Memory limit");
            }
            else
                Page++;
        }
    }

    /**
     * Instagram and gallery pages hold up to three items each, laid out by the column helper on
     * wide screens and by the row helper otherwise.
     */
    public void LoadStories_Instagram() {
        int i, PosX, PosY, Largura, Altura, Page;

        Page = 1;

        // Uses the whole page minus margins, unlike the column layouts.
        Altura = (_height) - 4;
        Largura = (_width) - 6;

        for (i = 0; i < _interactor.getMural().size(); i++) {
            PosX = 2;
            PosY = 6;

            bmpWork = Bitmap.createBitmap(_width, _height, Bitmap.Config.RGB_565);
            canvas = new Canvas(bmpWork);
            _interactor.getThemeHandler().ApplyTheme(canvas, _width, _height);

            mPaint.setColor(FlipSocialParameters.PageLineColor);
            mPaint.setStrokeWidth(FlipSocialParameters.PageLineStroke);

            if (_interactor.isWide()) {
                i = LoadStories_Column_Instagram(i, Largura, Altura, PosX, PosY, Page);
            } else
            {
                i = LoadStories_Row_Instagram(i, Largura, Altura, PosX, PosY, Page);
            }


            if (_interactor.Abort()) {
                L.d("ABORT SINAL RECEIVED ABORTING...");
                bmpWork.recycle();
                break;
            }
            _interactor.PageCompleted(bmpWork, Page);
            if (!_interactor.isMemoryOK()) {
                //Interrompe por Memória. i roda para não gerar outras páginas.
                i = _interactor.getMural().size() + 1;
                L.d("Device Memory limit");
            }
            else
                Page++;
        }
    }

    /**
     * Tall Instagram page: one full-width square, then up to two squares side by side in the
     * remaining height. Example: a 720x1280 page gives Largura 714 and a 710 px first square; with
     * a 710 px story PosY becomes 722.
     */
    private int LoadStories_Row_Instagram(int i, int Largura, int Altura, int PosX, int PosY, int Page) {
        MuralItem muro;

        int StoryAltura;
        int StoryLargura;

        StoryLargura = Largura-4;
        StoryAltura = StoryLargura;

        muro = _interactor.getMural().get(i);
        Bitmap bmp = getStory(muro, StoryLargura, StoryAltura);

        // Shifts a short story down by a quarter of its spare height.
        int OffsetY = (StoryLargura-muro.getStoryHeight())/4;

        if (bmp != null) canvas.drawBitmap(bmp, PosX + 2, PosY + 2 + OffsetY, mPaint); //Desenha sem escala

        muro.clearBitmap();

        muro.setPage(Page);
        muro.SetX(PosX);
        muro.SetY(PosY);
        muro.SetWidth(StoryLargura);
        muro.SetHeight(muro.getStoryHeight());

        if (bmp != null) bmp.recycle();

        PosY = PosY + muro.getStoryHeight() + 6;

        i = i + 1;

        // When a following item is missing, i is stepped back so the return value is the last item
        // drawn.
        if (_interactor.getMural().exists(i)) {
            //Trata a segunda imagem...
            StoryAltura = (Altura-PosY) - 6;
            StoryLargura = (Largura/2)-4;

            // The second side is the smaller of the remaining height minus 6 and half the width
            // minus 4: min(548, 353) = 353 in the example.
            if (StoryAltura < StoryLargura) StoryLargura = StoryAltura; else StoryAltura=StoryLargura;

            muro = _interactor.getMural().get(i);

            bmp = getStory(muro, StoryLargura, StoryAltura);

            int NewX = PosX;
            // Centres the pair vertically in the remaining space: 722 + (554 - 353)/2 = 822.
            PosY = PosY + (((Altura-PosY)-StoryAltura)/2);

            if (bmp != null) canvas.drawBitmap(bmp, NewX + 2, PosY + 2, mPaint); //Desenha sem escala

            muro.clearBitmap();

            muro.setPage(Page);
            muro.SetX(NewX);
            muro.SetY(PosY);
            muro.SetWidth(StoryLargura);
            muro.SetHeight(muro.getStoryHeight());

            if (bmp != null) bmp.recycle();

            i = i + 1;

            if (_interactor.getMural().exists(i)) {
                // The third item is placed half the content width to the right, at x 359 in the
                // example.
                NewX = NewX + (Largura/2);

                muro = _interactor.getMural().get(i);

                bmp = getStory(muro, StoryLargura, StoryAltura);

                if (bmp != null) canvas.drawBitmap(bmp, NewX + 2, PosY + 2, mPaint); //Desenha sem escala

                muro.clearBitmap();

                muro.setPage(Page);
                muro.SetX(NewX);
                muro.SetY(PosY);
                muro.SetWidth(StoryLargura);
                muro.SetHeight(muro.getStoryHeight());

                if (bmp != null) bmp.recycle();
            } else
              i = i - 1;
        } else
           i = i - 1;

        return i;
    }

    /**
     * Two-column layout for wide screens: each column is half the width minus 2, and the second
     * column starts at the item after the first column's last.
     */
    public void LoadStories_W() {
        int i, PosX, PosY, Largura, Altura, Page;

        Page = 1;

        Altura = _height/2 - 2;
        Largura = _width/2 - 2;

        for (i = 0; i < _interactor.getMural().size(); i++) {
            PosX = 2;
            PosY = 6;

            bmpWork = Bitmap.createBitmap ( _width, _height, Bitmap.Config.RGB_565);
            canvas = new Canvas(bmpWork);
            _interactor.getThemeHandler().ApplyTheme(canvas, _width, _height);

            // Colour and stroke are set before the centre divider is drawn at x = _width/2 + 2,
            // which is 642 on a 1280 px page.
            mPaint.setColor(FlipSocialParameters.PageLineColor);
            mPaint.setStrokeWidth(FlipSocialParameters.PageLineStroke);
            //Desenha linha central para dividir a página
            canvas.drawLine(_width/2+2,PosY,_width/2+2,_height-2,mPaint);

            i = LoadStories_Column(i, Largura, Altura, PosX, PosY, Page);

            // The second column only starts when an item remains; otherwise i already points at
            // the last item.
            if (_interactor.getMural().exists(i + 1)) {
                i = i + 1;
                PosY = 6;
                PosX = _width/2+2;
                i = LoadStories_Column(i, Largura, Altura, PosX, PosY, Page);
            }

            if (_interactor.Abort()) {
                L.d("ABORT SINAL RECEIVED ABORTING...");
                bmpWork.recycle();
                break;
            }
            _interactor.PageCompleted(bmpWork, Page);
            if (!_interactor.isMemoryOK()) {
                //Interrompe por Memória. i roda para não gerar outras páginas.
                i = _interactor.getMural().size() + 1;
                L.d("Device Memory limit");
            }
            else
                Page++;
        }
    }
}
