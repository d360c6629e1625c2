/*
 * RelativeLayout that paints a faded mirror reflection of part of its content below it. The first
 * drawChild call renders one descendant into an offscreen bitmap sized like the child being drawn,
 * turns it into a flipped lower-half copy with makeReflection2, and builds a gradient paint. Every
 * draw, that first one included, then paints the cached reflection at mirrorTop and fades it
 * before drawing the child normally. makeReflection is a per-pixel alternative that nothing here
 * calls.
 */
package com.htc.newsreader.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.htc.newsreader.R;

public class NewsGalleryframeView extends RelativeLayout{
	/**
	 * Set once; the reflection bitmap is never rebuilt, even if the content changes later.
	 */
	boolean hasDraw  = false;
	Bitmap bitmap;
	Paint paint;
	int mirrorTop;
	public NewsGalleryframeView(Context context) {
		super(context);
		
	}
	
	public NewsGalleryframeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
    public static final int reflectionGap = 4;
	protected boolean drawChild(Canvas canvas, View child, long drawingTime)
	{
		if(!hasDraw){
			hasDraw = true;
			if(bitmap == null){
				// RGB_565 carries no alpha channel, so the capture is fully opaque.
				bitmap = Bitmap.createBitmap(child.getWidth(), child.getHeight(), Bitmap.Config.RGB_565);
			}
	    	View frame = findViewById(R.id.gallery_item2__image_or_text_layout);
			Canvas c = new Canvas(bitmap);
			// hasDraw is already true and paint is still null, so this nested call skips both the
			// capture and the reflection drawing and only renders frame into the bitmap.
			drawChild(c,frame,System.currentTimeMillis());
			// The reflection starts at the full captured height, directly under the original.
			mirrorTop = bitmap.getHeight();
	    	// makeReflection2 recycles its argument, so the field must take the returned bitmap.
	    	bitmap = makeReflection2(bitmap);
	    	paint = new Paint();
	    	// Alpha runs from 0x70 at mirrorTop to 0 at the reflection's bottom plus the 4 px gap;
	    	// DST_IN keeps destination pixels scaled by that alpha.
	    	LinearGradient shader = new LinearGradient(0, mirrorTop, 0,  mirrorTop+bitmap.getHeight() +reflectionGap, 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP);
	    	paint.setShader(shader);

	    	paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

			
		}
    	if(bitmap != null && paint != null){
    		canvas.drawBitmap(bitmap, 0, mirrorTop, null);
    		// Fades the reflection just drawn, with the same gradient band as the shader.
    		canvas.drawRect(0, mirrorTop, bitmap.getWidth(),  mirrorTop+bitmap.getHeight() +reflectionGap, paint);
    	}
	return super.drawChild(canvas, child, drawingTime);
	}
	    /**
	     * Scales each colour channel by e/255, for example 255 becomes 255*100/255 = 100, and
	     * gives source row y an alpha byte of y. Rows are written bottom-up, so the image is
	     * flipped and its bottom row has alpha 0.
	     */
	    public static Bitmap makeReflection(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w*h];
        int alpha = 0;
        int s = 0;
        int e= 100;
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++ ) {
            for (int x = 0; x < w; x++) {
                int idx = y * w + x;
                int r = (pix[idx] >>  16) & 0xff;
                int g = (pix[idx] >>  8)  & 0xff;
                int b = (pix[idx]) & 0xff;
                r = (r*(e ))/255 + s;
                g = (g*(e ))/255 + s;
                b = (b*(e ))/255 + s;
                pix[idx] = (r << 16) | alpha |(g << 8) | b;
            }
            alpha += 0x1000000;
        }
        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < h; y++) {
            bm.setPixels(pix, y * w, w, 0, h-y-1 , w, 1);
        }
        return bm;
    }
	    /**
	     * preScale(1, -1) flips the lower half vertically: a 200x300 source gives a 200x150 bitmap
	     * of rows 150 to 299, upside down. The original is then drawn onto it with a DST_IN
	     * gradient paint and recycled, so callers must not use the argument afterwards.
	     */
	    public static Bitmap makeReflection2(Bitmap originalImage) {
	 
			int width = originalImage.getWidth();
			int height = originalImage.getHeight();
	 
			Matrix matrix = new Matrix();
			matrix.preScale(1, -1);
	 
			Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0,
					height / 2, width, height / 2, matrix, false);
	 
			Paint paint = new Paint();
	    	LinearGradient shader = new LinearGradient(0,  0, 0,  0 +reflectionImage.getHeight() +reflectionGap, 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP);
	    	paint.setShader(shader);
	    	paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	
			
			Canvas canvas = new Canvas(reflectionImage);
			canvas.drawBitmap(originalImage, 0, 0, paint);
			originalImage.recycle();
			return reflectionImage;
		}
}
