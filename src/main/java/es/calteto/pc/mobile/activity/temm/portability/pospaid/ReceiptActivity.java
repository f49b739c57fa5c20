/*
 * Configures the shared camera screen to take the receipt photo for the session's portability
 * request. The file path is resolved from the request under its receipt key, and the image is
 * saved as a JPEG at quality 40 with auto focus.
 */
package es.calteto.pc.mobile.activity.temm.portability.pospaid;

import es.calteto.pc.mobile.activity.CameraSaveImageActivity;

import unnamed.SessionState;
import unnamed.CameraHelper;
import unnamed.PortabilityRequest;

/**
 * Takes the receipt picture of the post paid portability.
 */
public class ReceiptActivity extends CameraSaveImageActivity {

    @Override
    public final String getFileName() {
        return SessionState.getInstance().catalogBean.resolvePath(PortabilityRequest.receiptKey);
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
