/*
 * Draws an image inside text, centred vertically in its line, and sizes the line's font metrics
 * around the image's middle.
 */
package com.torvilor.weimai.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {

	public CenteredImageSpan(Drawable b) {
		super(b);
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		Drawable b = getDrawable();
		canvas.save();
		
        // E.g. top 0, bottom 60 and image bounds bottom 40: the shift is (60 - 40) / 2 + 0 = 10.
        canvas.translate(x, ((bottom - top) - (b.getBounds().bottom)) / 2 + top);
        b.draw(canvas);
        canvas.restore();

	}
	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		
	    Drawable d = getDrawable();
	    Rect rect = d.getBounds();
	    if (fm != null) {
	      Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
	      int fontHeight = fmPaint.bottom - fmPaint.top;
	      int drHeight = rect.bottom - rect.top;
	     
	      // Image 40 high, font 20 high: top = 20 - 5 = 15 and bottom = 20 + 5 = 25, so ascent
	      // becomes -25 and descent 15.
	      int top = (drHeight)/2 - fontHeight / 4;
	      int bottom = (drHeight)/2 + fontHeight / 4 ;

	      fm.ascent = -bottom;
	      fm.top = -bottom;
	      fm.bottom = top;
	      fm.descent = top;
	    }
	    return rect.right;
	}
}
