/*
 * Captures the reverse of an identity card through the shared camera screen, saving it at the
 * session request's path for ICARD_REV as a quality-100 JPEG with continuous-picture focus.
 */
package es.calteto.pc.mobile.activity.temm.portability.prepaid;

import android.hardware.Camera;

import es.calteto.pc.mobile.activity.CameraSaveImageActivity;

import unnamed.SessionState;

public class IdentityCardReverseActivity extends CameraSaveImageActivity {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * es.calteto.pc.mobile.activity.CameraSaveImageActivity#getFileName()
	 */
	@Override
	public final String getFileName() {
		// The session's catalogBean must exist here; its resolvePath gives the location for this
		// key.
		return SessionState.getInstance().catalogBean.resolvePath("ICARD_REV");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * es.calteto.pc.mobile.activity.CameraSaveImageActivity#getJpegQuality()
	 */
	@Override
	public final int getJpegQuality() {
		// Highest JPEG quality, the same setting as the front-side screen.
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
