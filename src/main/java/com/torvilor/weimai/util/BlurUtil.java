/*
 * Blurs bitmaps with two passes of a sliding weighted window, first along each row and then down
 * each column. Kernel weights fall off linearly from the centre pixel. blurViewBackground waits
 * for the ImageView's next pre-draw and grabs its drawing cache. It hands the cache to
 * applyBlurBackground, which draws the part of that image lying under the target view into a
 * view-sized bitmap. That bitmap is blurred with blurBitmap and set as the view's background.
 */
package com.torvilor.weimai.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

@SuppressLint("NewApi")
public class BlurUtil  {
    /**
     * Works on a mutable copy, so the input bitmap is left untouched. A radius below 1 returns
     * null, and the copy is still made first. Alpha is kept from the copied pixels, and only the
     * RGB channels are blurred.
     */
    public static Bitmap blurBitmap(Context context,Bitmap bitmap,int r){

        Bitmap  resultBmp = bitmap.copy(bitmap.getConfig(), true);

        int[] pix;
        if (r < 1) {
            return  null;
        }

        int w = resultBmp.getWidth();
        int h = resultBmp.getHeight();

        pix = new int[w * h];

        Log.e("pix", w + " " + h + " " + pix.length);
        resultBmp.getPixels(pix, 0, w, 0, 0, w, h);

        int wm = w - 1;
        int hm = h - 1;

        int wh = w * h;
        // div is the window width and r1 the centre weight. For r=2, div is 5, the weights are
        // 1,2,3,2,1 and their sum is (r+1)^2 = 9.
        int div = r + r + 1;

        int red[] = new int[wh];
        int green[] = new int[wh];
        int blue[] = new int[wh];
        int rsum, gsum, bsum, x, y, i, p, yp, yi, yw;
        int vmin[] = new int[Math.max(w, h)];

        // ((div+1)>>1) equals r+1, so dv[i] is i/(r+1)^2. This turns a weighted channel sum back
        // into an average without dividing per pixel. A full-white window at r=2 sums to 9*255 =
        // 2295, and dv[2295] = 255. The largest possible sum is 255*(r+1)^2, which stays below the
        // table size of 256*(r+1)^2.
        int dv[] = new int[256 * ((div + 1) >> 1) * ((div + 1) >> 1)];
        for (i = 0; i < 256 * ((div + 1) >> 1) * ((div + 1) >> 1); i++) {
            dv[i] = (i / (((div + 1) >> 1) * ((div + 1) >> 1)));
        }

        // Ring buffer of the div RGB triples currently in the window. stackpointer marks the
        // centre slot, and the slot r positions behind it is the oldest entry.
        int[][] stack = new int[div][3];
        int stackpointer;
        int stackstart;
        int[] sir;
        int rbs;
        int r1 = r + 1;
        int outr;
        int outg;
        int outb;
        int inr;
        int ing;
        int inb;

        yw = yi = 0;

        // Horizontal pass: results go into red/green/blue rather than pix, because later pixels in
        // the row still need their unblurred values.
        for (y = 0; y < h; y++) {
            outr = outg = outb = inr = ing = inb = rsum = gsum = bsum = 0;

            // Primes the window for column 0. Positions left of the edge are clamped to the first
            // pixel, and positions right of the last pixel are clamped to it as well.
            // outr/outg/outb sum the centre and left half, which is the half whose weights drop as
            // the window moves. inr/ing/inb sum the right half, whose weights rise.
            for (i = -r; i <= r; i++) {
                p = pix[yi + Math.min(wm, Math.max(i, 0))];
                sir = stack[i + r];
                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0x00ff00) >> 8;
                sir[2] = (p & 0x0000ff);
                rbs = r1 - Math.abs(i);
                rsum += sir[0] * rbs;
                gsum += sir[1] * rbs;
                bsum += sir[2] * rbs;
                if (i > 0) {
                    inr += sir[0];
                    ing += sir[1];
                    inb += sir[2];
                } else {
                    outr += sir[0];
                    outg += sir[1];
                    outb += sir[2];
                }
            }

            stackpointer = r;

            for (x = 0; x < w; x++) {

                red[yi] = dv[rsum];
                green[yi] = dv[gsum];
                blue[yi] = dv[bsum];

                // Slides the window one pixel. Subtracting the left-half sum lowers every weight
                // by one. The oldest slot is then refilled with the pixel r+1 ahead, clamped to
                // the last column. Adding the right-half sum raises the incoming weights. Finally
                // the new centre moves from the in sums to the out sums.
                rsum -= outr;
                gsum -= outg;
                bsum -= outb;

                stackstart = stackpointer - r + div;
                sir = stack[stackstart % div];

                outr -= sir[0];
                outg -= sir[1];
                outb -= sir[2];

                // The clamped look-ahead column is the same for every row, so it is computed only
                // while y is 0 and then reused.
                if (y == 0) {
                    vmin[x] = Math.min(x + r + 1, wm);
                }
                p = pix[yw + vmin[x]];

                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0x00ff00) >> 8;
                sir[2] = (p & 0x0000ff);

                inr += sir[0];
                ing += sir[1];
                inb += sir[2];

                rsum += inr;
                gsum += ing;
                bsum += inb;

                stackpointer = (stackpointer + 1) % div;
                sir = stack[(stackpointer) % div];

                outr += sir[0];
                outg += sir[1];
                outb += sir[2];

                inr -= sir[0];
                ing -= sir[1];
                inb -= sir[2];

                yi++;
            }
            yw += w;
        }
        // Vertical pass: reads the horizontal results column by column and writes the final
        // colours back into pix.
        for (x = 0; x < w; x++) {
            outr = outg = outb = inr = ing = inb = rsum = gsum = bsum = 0;
            // yp starts r rows above the top. Math.max clamps those positions to row 0, so the
            // edge pixel is repeated the same way as in the horizontal pass.
            yp = -r * w;
            for (i = -r; i <= r; i++) {
                yi = Math.max(0, yp) + x;

                sir = stack[i + r];

                sir[0] = red[yi];
                sir[1] = green[yi];
                sir[2] = blue[yi];

                rbs = r1 - Math.abs(i);

                rsum += red[yi] * rbs;
                gsum += green[yi] * rbs;
                bsum += blue[yi] * rbs;

                if (i > 0) {
                    inr += sir[0];
                    ing += sir[1];
                    inb += sir[2];
                } else {
                    outr += sir[0];
                    outg += sir[1];
                    outb += sir[2];
                }

                if (i < hm) {
                    yp += w;
                }
            }
            yi = x;
            stackpointer = r;
            for (y = 0; y < h; y++) {

                // Masking with 0xff000000 keeps each pixel's original alpha and replaces only the
                // colour bits.
                pix[yi] = (0xff000000 & pix[yi]) | (dv[rsum] << 16) | (dv[gsum] << 8) | dv[bsum];

                rsum -= outr;
                gsum -= outg;
                bsum -= outb;

                stackstart = stackpointer - r + div;
                sir = stack[stackstart % div];

                outr -= sir[0];
                outg -= sir[1];
                outb -= sir[2];

                if (x == 0) {
                    // vmin is reused here as the offset of the clamped row r+1 below. It holds the
                    // row index already multiplied by w, and is filled only during the first
                    // column.
                    vmin[y] = Math.min(y + r1, hm) * w;
                }
                p = x + vmin[y];

                sir[0] = red[p];
                sir[1] = green[p];
                sir[2] = blue[p];

                inr += sir[0];
                ing += sir[1];
                inb += sir[2];

                rsum += inr;
                gsum += ing;
                bsum += inb;

                stackpointer = (stackpointer + 1) % div;
                sir = stack[stackpointer];

                outr += sir[0];
                outg += sir[1];
                outb += sir[2];

                inr -= sir[0];
                ing -= sir[1];
                inb -= sir[2];

                yi += w;
            }
        }

        resultBmp.setPixels(pix, 0, w, 0, 0, w, h);

        return resultBmp;
    }




    /**
     * 给view添加模糊化背景，暂时不用renderscript处理
     *
     * @param context   上下文
     * @param imageView 提供图像的ImageView
     * @param view      需要添加背景的目标View
     */
    public static void blurViewBackground(final Context context, final ImageView imageView, final View view) {
        // The listener removes itself on its first call, so the blur runs once rather than before
        // every frame.
        ViewTreeObserver vto = imageView.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                // The drawing cache may be null, and applyBlurBackground then does nothing.
                imageView.buildDrawingCache();
                Bitmap bitmap = imageView.getDrawingCache();
                applyBlurBackground(context, bitmap, view);
                return true;
            }
        });
    }

    private static void applyBlurBackground(Context context, Bitmap bitmap, View view) {

        if (bitmap != null) {

            float radius = 25;
            // With a scaleFactor of 1 the overlay matches the view's measured size. The translate
            // by the view's left/top draws the part of the image at that position onto the
            // overlay's origin.
            float scaleFactor = 1f;

            Bitmap overlay = Bitmap.createBitmap((int) (view.getMeasuredWidth() / scaleFactor),
                    (int) (view.getMeasuredHeight() / scaleFactor), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(overlay);
            canvas.translate(-view.getLeft() / scaleFactor, -view.getTop() / scaleFactor);
            canvas.scale(1 / scaleFactor, 1 / scaleFactor);
            Paint paint = new Paint();
            paint.setFlags(Paint.FILTER_BITMAP_FLAG);
            canvas.drawBitmap(bitmap, 0, 0, paint);
            // A radius of 25 gives a 51-wide window and a dv table of 256*26*26 entries.
            // blurBitmap returns a new bitmap, so overlay is reassigned.
            overlay = blurBitmap(context, overlay, (int)radius );

            view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), overlay));
        }
    }
}
