package unnamed;

import android.view.MotionEvent;

/**
 * An extension to TouchEvent used when the Multitouch API is available
 */
public final class MultiPointerTouchEvent extends TouchEvent {

  /**
   * Only built through TouchEvent.create when this class loads on the running platform.
   */
  protected MultiPointerTouchEvent(final MotionEvent motionEvent) {
    super(motionEvent);
  }

  @Override
  public final float getX(final int index) {
    return this.event.getX(index);
  }

  @Override
  public final float getY(final int index) {
    return this.event.getY(index);
  }

}
