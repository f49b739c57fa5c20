/*
 * Captures the front of an identity card through the shared camera screen, saving it at the
 * session request's path for ICARD as a quality-100 JPEG with continuous-picture focus.
 */
package es.calteto.pc.mobile.activity.temm.portability.prepaid;

import android.hardware.Camera;

import es.calteto.pc.mobile.activity.CameraSaveImageActivity;

import unnamed.SessionState;

public class IdentityCardActivity extends CameraSaveImageActivity {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * es.calteto.pc.mobile.activity.CameraSaveImageActivity#getFileName()
	 */
	@Override
	public final String getFileName() {
		// The session's catalogBean must be set before this screen opens, since its resolvePath
		// decides the file location.
		return SessionState.getInstance().catalogBean.resolvePath("ICARD");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * es.calteto.pc.mobile.activity.CameraSaveImageActivity#getJpegQuality()
	 */
	@Override
	public final int getJpegQuality() {
		// 100 is the top of the JPEG quality scale, so the image gets the least compression.
		return 100;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * es.calteto.pc.mobile.activity.CameraSaveImageActivity#getFocusMode()
	 */
	@Override
	public final String getFocusMode() {
		return Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
	}

}
