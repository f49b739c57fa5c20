/*
 * Lets the user draw a signature with one finger on a bitmap the size of the display, with black
 * strokes on a white background. onCreate must run first, because it builds the bitmap, canvas and
 * paint that onTouch draws on. onTouch draws line segments and keeps a bounding box of every touch
 * point. When the user presses back, the bitmap is cropped to that box, written as a JPEG file
 * into the portability directory under the name passed in the intent, and the activity finishes.
 */
package es.calteto.pc.mobile.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import es.calteto.pc.mobile.R;
import unnamed.CrashLog;
import unnamed.PathCache;
import unnamed.SessionState;

public class SignActivity extends SPNvActivity implements View.OnTouchListener {

	/**
	 * touchX/touchY hold the latest touch point; lastX/lastY hold the end of the last drawn
	 * segment, where the next segment starts.
	 */
	private float touchX = 0;
	private float touchY = 0;
	private float lastX = 0;
	private float lastY = 0;

	protected int strokeWidth = 22;

	protected boolean hasDrawn = false;

	/**
	 * Bounding box of all touch points in view pixels; a min value of 0 is treated as unset, so a
	 * touch at exactly 0 is replaced by the next one.
	 */
	protected int maxY = 0;
	protected int maxX = 0;
	protected int minY = 0;
	protected int minX = 0;

	protected String fileName;

	protected ImageView signView;
	protected Bitmap bitmap;
	protected Canvas canvas;
	protected Paint paint;
	protected int screenWidth;;
	protected int screenHeight;;

	@Override
	public void onBackPressed() {
		OutputStream fout = null;
		try {
			if (hasDrawn) {
				showToastLong(getString(R.string.info_saving_sign));
				
				// The session flag is set before the file is written, so it stays true even if the
				// write below fails.
				SessionState.getInstance().catalogBean.printed = true;

				PathCache pathCache = PathCache.getInstance();

				File directory = new File(pathCache.getPortabilityDir());
				if (!directory.exists()) {
					directory.mkdirs();
				}

				File signFile = new File(directory, fileName);

				fout = new FileOutputStream(signFile);

				// The crop starts one pixel before the leftmost and topmost touches, or at 0. E.g.
				// minX 120 and maxX 400 give cutX 119 and cutWidth 281; minX 0 gives cutX 0.
				int cutX = minX > 0 ? minX : 1;
				int cutY = minY > 0 ? minY : 1;

				cutX -= 1;
				cutY -= 1;

				int cutWidth = maxX - cutX;
				int cutHeight = maxY - cutY;

				// Touches can fall outside the bitmap, and createBitmap throws if the region goes
				// past its edges. E.g. height 800, cutY 100 and maxY 850 shrink cutHeight from 750
				// to 700.
				if ((cutY + cutHeight) > bitmap.getHeight())
					cutHeight = bitmap.getHeight() - cutY;

				if ((cutX + cutWidth) > bitmap.getWidth())
					cutWidth = bitmap.getWidth() - cutX;

				Bitmap sign = Bitmap.createBitmap(bitmap, cutX, cutY, cutWidth, cutHeight);

				Bitmap finalImage = Bitmap.createScaledBitmap(sign, sign.getWidth(), sign.getHeight(), true);
				finalImage.compress(Bitmap.CompressFormat.JPEG, 100, fout);
				fout.flush();
			}
		} catch (Exception e) {

			// Any failure while saving is only logged and shown to the user; the activity still
			// closes below.
			Log.e(this.getClass().getSimpleName(), "Error saving sign: " + e.getMessage());

			showToastLong(getString(R.string.error_saving_sign));
			CrashLog.logException(e);
		} finally {
			try {
				if (fout != null)
					fout.close();
			} catch (Exception e) {
			}
		}

		// Both finish and the default back handling run every time, whether or not anything was
		// drawn or saved.
		this.finish();

		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_common_sign);

		try {
			signView = (ImageView) this.findViewById(R.id.imgSign);

			/* Obtener el nombre de la imagen donde se guardaran los datos que llengue del intent */
			fileName = this.getIntent().getStringExtra("fileName");
			if (fileName == null) {
				fileName = "firmaTmp.png";
			}

			Display display = getWindowManager().getDefaultDisplay();
			// The bitmap matches the full display size, so the cut bounds above are clamped
			// against these dimensions.
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();

			bitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
			paint = new Paint();
			paint.setColor(Color.WHITE);

			paint.setStrokeWidth(strokeWidth);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setPathEffect(new CornerPathEffect(10));
			paint.setAntiAlias(true);

			// The paint is white only to fill the background, then turns black for the strokes;
			// swapping the two steps would give a black sheet.
			canvas.drawRect(0, 0, screenWidth, screenHeight, paint);
			paint.setColor(Color.BLACK);

			signView.setMinimumWidth(screenWidth);
			signView.setMinimumHeight(screenHeight);

			signView.setImageBitmap(bitmap);
			signView.setOnTouchListener(this);
		} catch (Exception e) {

			CrashLog.logException(e);
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		try {
			int action = event.getAction();

			touchX = event.getX();
			touchY = event.getY();

			// The bounding box is updated for every action, including DOWN and UP.
			if (touchX > maxX)
				maxX = (int) touchX;
			if (minX == 0 || touchX < minX)
				minX = (int) touchX;

			if (touchY > maxY)
				maxY = (int) touchY;
			if (minY == 0 || touchY < minY)
				minY = (int) touchY;

			switch (action) {
			case MotionEvent.ACTION_MOVE:
				// MOVE events carry the batched samples since the previous event; each one is
				// drawn in order as a connected segment from the last point, and a final segment
				// goes to the current point.
				int ptCount = event.getHistorySize();
				int ptSize = event.getPointerCount();
				float oldX = lastX;
				float oldY = lastY;

				/* Repintar toda la linea pasada */
				for (int lv = 0; lv < ptCount; ++lv) {
					System.out.printf("At time %d:", event.getHistoricalEventTime(lv));
					for (int p = 0; p < ptSize; ++p) {
						canvas.drawLine(oldX, oldY, event.getHistoricalX(p, lv), event.getHistoricalY(p, lv), paint);
						oldX = event.getHistoricalX(p, lv);
						oldY = event.getHistoricalY(p, lv);
					}
				}

				canvas.drawLine(oldX, oldY, touchX, touchY, paint);
				hasDrawn = true;
				signView.invalidate();
				lastX = touchX;
				lastY = touchY;
				break;
			// DOWN only sets the start of the stroke and draws nothing.
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();

				break;
			case MotionEvent.ACTION_UP:
				// A tap with no movement still sets hasDrawn, so back will save the image.
				hasDrawn = true;
				canvas.drawLine(lastX, lastY, touchX, touchY, paint);
				lastX = touchX;
				lastY = touchY;
				signView.invalidate();
				break;
			}
		} catch (Exception e) {
			showToastLong(getString(R.string.error_procesing_sign));
			CrashLog.logException(e);
		}
		// Every event is consumed, so the view receives the whole gesture.
		return true;
	}
}
