/*
 * Custom view that draws a dashed crosshair, one horizontal and one vertical line through the
 * view's centre, recomputed from its current size on every draw.
 */
package com.sec.adl.secburninprofiler.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class GuideLineView extends View {

	int mHalfX;

	public GuideLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHalfX(int halfX) {
		mHalfX = halfX;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int halfOfScreenHeight = this.getHeight() / 2;
		int widthOfScreen = this.getWidth();

		Path path = new Path();
		path.moveTo(0, halfOfScreenHeight);
		path.lineTo(widthOfScreen, halfOfScreenHeight);
		path.moveTo(widthOfScreen/2, 0);
		path.lineTo(widthOfScreen/2, this.getHeight());

		Paint paint = new Paint();
		paint.setColor(0xC065A8DC);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4.f);
		// Dashes are 10 px drawn and 5 px skipped along each 4 px-wide stroke, starting at phase
		// 0.
		paint.setPathEffect(new DashPathEffect(new float[]{10, 5}, 0));
		paint.setAntiAlias(true);

		canvas.drawPath(path, paint);
	}
}
