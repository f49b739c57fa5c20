/*
 * ImageView whose image is moved by a matrix: one finger drags it, two fingers pinch-zoom it about
 * their midpoint, and a short tap counts as a click. Both constructors install the same touch
 * listener. Each gesture snapshots savedMatrix at its start and rebuilds currentMatrix from that
 * snapshot on every move, so the offsets do not add up from event to event. fitBitmap sets a
 * bitmap and fits and centres it within a given size.
 */
package es.calteto.pc.mobile.activity.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import unnamed.TouchEvent;

/**
 * ImageView que permite desplazar la imagen con un dedo y hacer zoom con dos.
 * 
 */
public class TouchImageView extends ImageView {
	/**
	 * currentMatrix is the one applied to the image; savedMatrix is the snapshot taken when a
	 * gesture starts.
	 */
	Matrix currentMatrix = new Matrix();
	Matrix savedMatrix = new Matrix();

	/**
	 * 0 means idle, 1 means dragging and 2 means pinching.
	 */
	int touchMode = 0;

	PointF startPoint = new PointF();
	PointF midPoint = new PointF();
	/**
	 * Distance between the two fingers when the pinch started; it is the base of the zoom ratio.
	 */
	float oldDist = 1f;

	Context context;

	public TouchImageView(Context context) {
		super(context);
		super.setClickable(true);
		this.context = context;

		currentMatrix.setTranslate(1f, 1f);
		setImageMatrix(currentMatrix);
		setScaleType(ScaleType.MATRIX);

		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent rawEvent) {
				TouchEvent event = TouchEvent.create(rawEvent);

				// ACTION_MASK removes the pointer index bits, so POINTER_DOWN and POINTER_UP match
				// for any finger.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					savedMatrix.set(currentMatrix);
					startPoint.set(event.getX(), event.getY());
					touchMode = 1;
					break;
				case MotionEvent.ACTION_UP:
					// It counts as a tap when the finger ends under 8 px from where it went down
					// on both axes. E.g. a move of 5,3 clicks; a move of 9,0 does not.
					int xDiff = (int) Math.abs(event.getX() - startPoint.x);
					int yDiff = (int) Math.abs(event.getY() - startPoint.y);
					if (xDiff < 8 && yDiff < 8) {
						performClick();
					}
				// ACTION_UP falls through to here. Once any finger lifts, the mode returns to 0,
				// so a finger still down after a pinch does not drag until a new DOWN.
				case MotionEvent.ACTION_POINTER_UP:
					touchMode = 0;
					break;
				case MotionEvent.ACTION_MOVE:
					if (touchMode == 1) {
						// Rebuilt as the snapshot plus the total offset since DOWN.
						currentMatrix.set(savedMatrix);
						currentMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
					} else if (touchMode == 2) {
						float newDist = spacing(event);
						// E.g. fingers that start 100 px apart and are now 150 px apart give a
						// scale of 1.5 against the snapshot. Distances of 10 px or less are
						// skipped.
						if (newDist > 10f) {
							currentMatrix.set(savedMatrix);
							float scale = (newDist / oldDist);
							currentMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
						}
					}
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					oldDist = spacing(event);
					// A pinch starts only when the fingers are more than 10 px apart, so oldDist
					// is above 10 whenever it is used as a divisor.
					if (oldDist > 10f) {
						savedMatrix.set(currentMatrix);
						midPoint(midPoint, event);
						touchMode = 2;
					}
					break;
				}

				setImageMatrix(currentMatrix);

				return true;
			}
		});
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		super.setClickable(true);
		this.context = context;

		currentMatrix.setTranslate(1f, 1f);
		setImageMatrix(currentMatrix);
		setScaleType(ScaleType.MATRIX);

		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent rawEvent) {
				TouchEvent event = TouchEvent.create(rawEvent);

				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					savedMatrix.set(currentMatrix);
					startPoint.set(event.getX(), event.getY());
					touchMode = 1;
					break;
				case MotionEvent.ACTION_UP:
					int xDiff = (int) Math.abs(event.getX() - startPoint.x);
					int yDiff = (int) Math.abs(event.getY() - startPoint.y);
					if (xDiff < 8 && yDiff < 8) {
						performClick();
					}
				case MotionEvent.ACTION_POINTER_UP:
					touchMode = 0;
					break;
				case MotionEvent.ACTION_MOVE:
					if (touchMode == 1) {
						currentMatrix.set(savedMatrix);
						currentMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
					} else if (touchMode == 2) {
						float newDist = spacing(event);
						if (newDist > 10f) {
							currentMatrix.set(savedMatrix);
							float scale = (newDist / oldDist);
							currentMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
						}
					}
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					oldDist = spacing(event);
					if (oldDist > 10f) {
						savedMatrix.set(currentMatrix);
						midPoint(midPoint, event);
						touchMode = 2;
					}
					break;
				}

				setImageMatrix(currentMatrix);

				return true;
			}
		});
	}

	/**
	 * The image is scaled by the smaller of the two ratios and then shifted by half the leftover
	 * space. E.g. a 400x200 bitmap in 800x800: dW 2 and dH 4 give scale 2, an 800x400 image, hE 0
	 * and vE 400, so a shift of 0,200. The scale is added to the current matrix about midPoint,
	 * which stays 0,0 until a pinch has set it.
	 */
	public final void fitBitmap(Bitmap bitmap, int width, int height) {
		super.setImageBitmap(bitmap);

		float dW = width / (float) bitmap.getWidth();
		float dH = height / (float) bitmap.getHeight();

		float scaleValue = (dH >= dW) ? dW : dH;

		savedMatrix.set(currentMatrix);
		currentMatrix.set(savedMatrix);

		currentMatrix.postScale(scaleValue, scaleValue, midPoint.x, midPoint.y);
		setImageMatrix(currentMatrix);

		float vE = height - (bitmap.getHeight() * scaleValue);
		float hE = width - (bitmap.getWidth() * scaleValue);
		savedMatrix.set(currentMatrix);
		currentMatrix.set(savedMatrix);
		currentMatrix.postTranslate(hE / 2f, vE / 2f);

		setImageMatrix(currentMatrix);
	}

	/**
	 * Both helpers read only the first two pointers, so they need an event with at least two
	 * pointers; spacing returns their straight-line distance.
	 */
	private void midPoint(PointF point, TouchEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	private float spacing(TouchEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
