/*
 * Custom view that draws a strip of repeated markers. On each size change it loads a drawable,
 * scales it to the view height less three margins, and works out slotMargin, the gap that centres
 * one marker in a slot one seventh of the screen wide. draw then paints 18 copies spaced one slot
 * apart. The paint is set up once in the constructor.
 */
package com.vellaria.flashlight.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.vellaria.flashlight.R;

public class BlackView extends View {

    private Paint paint = new Paint();
    private float width;
    private float height;
    private float screenWidth;

    public float slotMargin;

    private Bitmap bitmap;

    public BlackView(Context context, AttributeSet attrs) {
        super(context, attrs);


        paint.setAntiAlias(true);
        paint.setColor(Color.RED);//设置颜色
        paint.setStyle(Paint.Style.FILL);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // The resource is decoded again on every size change and replaces the previous bitmap.
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rank_chage_item);

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        // The scale makes the bitmap height equal to the view height minus three margin_5; for
        // example a 120 px view, 10 px margin and 45 px bitmap give (120 − 30) / 45 = 2.
        float scale = (height - getResources().getDimension(R.dimen.margin_5) * 3) / bitmapHeight;

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        // The same scale on both axes keeps the aspect ratio.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, false);

        // Half of the spare room in one slot. With a 1080 px screen, a slot is about 154.3 px, so
        // a 100 px bitmap gives slotMargin of about 27.1. RankView reads this value for its
        // offsets.
        slotMargin = (screenWidth/7 - bitmap.getWidth()) / 2;



    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);


    }



    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        float slotWidth = screenWidth / 7;

        // Copies sit at x = slotWidth × i, so 18 slots of a seventh of the screen reach about 2.57
        // screen widths.
        for(int i = 0; i < 18 ; i ++){
            // Each copy starts two margin_5 below the top, leaving one margin_5 below it since the
            // scaled height is the view height minus three.
            canvas.drawBitmap(bitmap, slotWidth * i, getResources().getDimension(R.dimen.margin_5) * 2, paint);
        }

    }
}
