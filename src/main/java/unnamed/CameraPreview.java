/*
 * Shows a live camera preview on a SurfaceView that registers itself as its own surface callback.
 * When the surface is created it attaches the camera and starts the preview. When the surface
 * changes, it stops the preview, sets the camera's display orientation and preview size from the
 * screen rotation, and starts it again. The public error and previewing flags record the outcome
 * of the last attempt, and the orientation last applied is kept for the getter. Destroying the
 * surface neither stops nor releases the camera.
 */
package unnamed;

import android.content.Context;
import android.hardware.Camera;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder holder;
    private Camera camera;
    /**
     * Set to true whenever a camera call throws; surfaceChanged clears it at its start, but
     * surfaceCreated does not.
     */
    public boolean error;
    private int lastDisplayOrientation;
    public boolean previewing;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        holder = getHolder();
        holder.addCallback(this);
        previewing = false;
    }

    public int getLastDisplayOrientation() {
        return lastDisplayOrientation;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public void setLastDisplayOrientation(int lastDisplayOrientation) {
        this.lastDisplayOrientation = lastDisplayOrientation;
    }

    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
        // Each surface change starts from a clean error state, so error reflects only this
        // reconfiguration.
        error = false;
        try {
            // With no surface yet, the camera is left as it is and error stays false.
            if(holder.getSurface() == null)  {
                return;
            }
            // Preview size and orientation are changed with the preview stopped; if stopping
            // throws, only error is set and the reconfiguration still goes ahead.
            try {
                camera.stopPreview();
                previewing = false;
            } catch (Exception exception) {
                error = true;
            }
            Camera.Parameters parameters = camera.getParameters();
            Display display = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int rotation = display.getRotation();
            Camera.Size size =  CameraHelper.getOptimalPreviewSize(camera, width, height);
            // The same size in portrait order, for example 1280x720 becomes 720x1280.
            Camera.Size swappedSize =  camera.new Size(size.height, size.width);
            // Rotations 0, 1, 2 and 3 set orientations 90, 0, 270 and 180.
            switch(rotation)  {
                case Surface.ROTATION_90:
                    parameters.setPreviewSize(size.width, size.height);
                    lastDisplayOrientation = 0;
                    break;
                case Surface.ROTATION_270:
                    parameters.setPreviewSize(size.width, size.height);
                    lastDisplayOrientation = 180;
                    break;
                case Surface.ROTATION_0:
                    // In portrait the swapped size is applied only if the camera supports it;
                    // otherwise the preview size already held in parameters is kept.
                    if(CameraHelper.supportsPreviewSize(camera, swappedSize))
                        parameters.setPreviewSize(swappedSize.width, swappedSize.height);
                    lastDisplayOrientation = 90;
                    break;
                case Surface.ROTATION_180:
                    if(CameraHelper.supportsPreviewSize(camera, swappedSize))
                        parameters.setPreviewSize(swappedSize.width, swappedSize.height);
                    lastDisplayOrientation = 270;
                    break;
            }
            // The orientation chosen by the switch is applied before the new parameters, and it is
            // also stored for getLastDisplayOrientation.
            camera.setDisplayOrientation(lastDisplayOrientation);
            camera.setParameters(parameters);
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
                previewing = true;
            } catch(Exception exception1) {
                error = true;
            }
        } catch(Exception exception2) {
            error = true;
        }

    }

    /**
     * The first surface gets the camera's current parameters unchanged; size and orientation are
     * set only when surfaceChanged follows.
     */
    public void surfaceCreated(SurfaceHolder surfaceholder) {
        try {
            camera.setPreviewDisplay(surfaceholder);
            camera.startPreview();
            previewing = true;
        } catch(Exception exception) {
            error = true;
        }
    }

    public void surfaceDestroyed(SurfaceHolder surfaceholder) {}
}
