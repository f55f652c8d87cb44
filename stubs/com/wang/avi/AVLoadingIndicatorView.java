// Stand-in for the AVLoadingIndicatorView library, which no registry here serves (stubs/, see
// README): a spinning arc drawn in the accent colour while the view is shown.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float angle;

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8f);
        // The colour is fixed and XML attributes are ignored, whereas the library reads
        // indicatorName and indicatorColor from them.
        paint.setColor(Color.rgb(0x43, 0xA0, 0x47));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, angle, 270f, false, paint);
        angle = (angle + 12f) % 360f;
        if (getVisibility() == VISIBLE) {
            postInvalidateDelayed(40);
        }
    }
}
