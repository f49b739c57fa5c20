package unnamed;

import android.view.MotionEvent;

/**
 * Simple factory to encapsulate the check for the Multi-touch API
 */
public class TouchEvent {

	protected MotionEvent event;

	protected TouchEvent(final MotionEvent event) {
		this.event = event;
	}

	/**
	 * Creates the wrapper suited to the available touch API
	 *
	 * @param motionEvent The original android motionEvent
	 */
	public static TouchEvent create(final MotionEvent motionEvent) {
		// Loading MultiPointerTouchEvent fails with VerifyError on platforms without the
		// multi-pointer MotionEvent methods, which falls back to this single-pointer class.
		try {
			return new MultiPointerTouchEvent(motionEvent);
		} catch (VerifyError verifyError) {
			// If there is no such method, then this is an old API.
			// The app may break if there is
			// something other than ACTION_DOWN and ACTION_UP.
			return new TouchEvent(motionEvent);
		}
	}

	/**
	 * Validate the given pointer index for the pre-MultiTouch API
	 *
	 * @param pointerIndex pointer index
	 */
	private static void checkPointerIndex(final int pointerIndex) {
		// Only index 0 exists here. Negative indexes are not rejected and read pointer 0.
		if (pointerIndex > 0) {
			throw new IllegalArgumentException("Invalid pointer index for Donut/Cupcake");
		}
	}

	/**
	 * Returns the X coordinate of the given pointer index for the pre-MultiTouch API
	 *
	 * @param pointerIndex pointer index
	 * @return x coordinate for that pointer
	 */
	public float getX(final int pointerIndex) {
		// Ignores the index after the check and always reads the single pointer.
		checkPointerIndex(pointerIndex);
		return this.event.getX();
	}

	/**
	 * Returns the Y coordinate of the given pointer index for the pre-MultiTouch API
	 *
	 * @param pointerIndex pointer index
	 * @return y coordinate for that pointer
	 */
	public float getY(final int pointerIndex) {
		checkPointerIndex(pointerIndex);
		return this.event.getY();
	}

	/**
	 * @see android.view.MotionEvent#getX()
	 * @return x coordinate for pointer index 0
	 */
	public final float getX() {
		return this.event.getX();
	}

	/**
	 * @see android.view.MotionEvent#getY()
	 * @return y coordinate for pointer index 0
	 */
	public final float getY() {
		return this.event.getY();
	}

	/**
	 * @see android.view.MotionEvent#getAction()
	 * @return the action
	 */
	public final int getAction() {
		return this.event.getAction();
	}

}
