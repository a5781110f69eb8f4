/*
 * An ImageView drawn through a circular clip, with an optional ring over it. The constructor reads
 * the border flag, width and colour once from the CircularImageView styleable. onDraw fits the
 * largest circle inside the padded area, clips the normal ImageView drawing to it, then strokes
 * the ring. No setters exist, so the border stays as the attributes set it.
 */
package com.mc.xianyun.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mc.xianyun.R;

/**
 * 圆形头像：图片裁成圆形显示，可选描边（border、border_color、border_width 属性）。
 */
public class CircularImageView extends ImageView {

	private boolean hasBorder;
	private int borderWidth;
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path clipPath = new Path();

	public CircularImageView(Context context) {
		this(context, null);
	}

	public CircularImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// defStyle is passed as the default style attribute. The TypedArray is recycled right
		// after the three reads.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularImageView, defStyle, 0);
		hasBorder = a.getBoolean(R.styleable.CircularImageView_border, false);
		// Width is in pixels and defaults to 0, which leaves the ring undrawn even when border is
		// true.
		borderWidth = a.getDimensionPixelSize(R.styleable.CircularImageView_border_width, 0);
		borderPaint.setColor(a.getColor(R.styleable.CircularImageView_border_color, Color.WHITE));
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// While the padded area is empty nothing is drawn, not even the image.
		if (w <= 0 || h <= 0) {
			return;
		}
		// E.g. a 100x80 area with left padding 10 and top padding 0 gives radius 40 at (60, 40).
		float radius = Math.min(w, h) / 2f;
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;

		clipPath.reset();
		clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
		// save and restore keep the clip on the image only; the ring below is drawn unclipped.
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();

		if (hasBorder && borderWidth > 0) {
			// A stroke is centred on its path, so pulling the radius in by half the width keeps
			// the ring inside the image circle, e.g. radius 40 and width 4 draw at 38 and cover 36
			// to 40.
			canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
		}
	}
}
