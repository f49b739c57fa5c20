/*
 * Camera screen that saves the bill photo to the path the current session document resolves for
 * the bill key, as a JPEG at quality 40 with auto focus.
 */
package es.calteto.pc.mobile.activity.temm.portability.pospaid;

import es.calteto.pc.mobile.activity.CameraSaveImageActivity;

import unnamed.SessionState;
import unnamed.CameraHelper;
import unnamed.PortabilityRequest;

public class BillActivity extends CameraSaveImageActivity {

    @Override
    public final String getFileName() {
        return SessionState.getInstance().catalogBean.resolvePath(PortabilityRequest.billKey);
    }

    @Override
    public final int getJpegQuality() {
        return 40;
    }

    @Override
    public final String getFocusMode() {
        return CameraHelper.FOCUS_AUTO;
    }
}
