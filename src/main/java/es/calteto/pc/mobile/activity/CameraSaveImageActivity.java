/*
 * Runs a camera screen that takes one picture, shows it for review, and then either discards it or
 * writes it out as a JPEG file. onCreate opens the camera and applies the picture size, preview
 * size, JPEG quality, focus mode and a mono colour effect. It then wires three buttons whose
 * visibility flips between a capture state and a review state. The capture listener triggers
 * takePicture, and mPicture decodes and rotates the bytes into the shared bitmap field and swaps
 * the live preview for a zoomable image view. The save listener writes that bitmap under
 * getFileName in the portability directory and closes the screen, and the bitmap is handed across
 * configuration changes through the retained non-configuration instance.
 */
package es.calteto.pc.mobile.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import es.calteto.pc.mobile.activity.component.TouchImageView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import es.calteto.pc.mobile.R;
import unnamed.CameraHelper;
import unnamed.CameraPreview;
import unnamed.PathCache;

/**
 * Subclasses supply the output file name, the JPEG quality set on the camera and the preferred
 * focus mode.
 */
public abstract class CameraSaveImageActivity extends SPNvActivity {


    /**
     * File name inside the portability directory, used both by saveImage and by onCreate when
     * reloading from disk; onCreate skips the disk path when this returns null.
     */
    public abstract String getFileName();
    /**
     * Passed to Camera.Parameters.setJpegQuality, so it governs the bytes the camera delivers;
     * saveImage re-encodes at quality 100 whatever this returns.
     */
    public abstract int getJpegQuality();
    /**
     * Applied only when CameraHelper reports the mode as supported; otherwise the camera keeps its
     * current focus mode.
     */
    public abstract String getFocusMode();

	/**
	 * Open camera handle, null when opening failed; released in onDestroy.
	 */
	private Camera mCamera;
    protected CameraPreview mPreview;
    /**
     * Picture size chosen in onCreate. mPicture uses it as the target size for downsampling, so if
     * it stays null the decode throws and the catch path restores the preview.
     */
    private Camera.Size pictureSize;
    private Camera.Size previewSize;
    /**
     * The captured image, shared by the picture callback, the save and discard listeners and
     * onRetainCustomNonConfigurationInstance; null whenever no capture is under review.
     */
    protected Bitmap bitmap = null;
    protected ImageView imageView = null;
    private Button captureButton;
    private Button discardButton;
    private Button saveButton;

    /**
     * Any exception from CameraHelper becomes a null result plus a toast, so callers must check
     * for null rather than catch.
     */
    private Camera openCamera(){
        Camera c;
        try {
            c = CameraHelper.openCameraChecked(getApplicationContext());
        } catch (Exception e){
            c = null;
            showToastShort(getString(R.string.error_camera_not_detected));
        }
        return  c;
    }

    @Override
    public void onBackPressed() {
        // Dropping the references before leaving lets the bitmap and views be collected; the
        // camera itself is released afterwards in onDestroy.
        try{
            this.bitmap     = null;
            this.imageView  = null;
            this.mPreview   = null;
            super.onBackPressed();
        } catch (Exception e){
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {


            // The captured bitmap retained across the restart, or null when none was on screen.
            Object savedBitmapState = getLastCustomNonConfigurationInstance();
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_common_camerasaveimage);

            FrameLayout preview = (FrameLayout) findViewById(R.id.camera_preview);

            // A null camera ends the screen in the outer else branch without touching the buttons
            // or the preview.
            mCamera = openCamera();
            if (mCamera != null){

                //Adjust what is going to be the saved picture size:
                Camera.Parameters params = CameraHelper.getParameters(mCamera);
                // The camera's current picture size and the frame's size are kept as fallbacks in
                // case the optimal size lookups below throw and leave their fields null.
                int pictWidth = params.getPictureSize().width;
                int pictHeight = params.getPictureSize().height;
                int previWidth = preview.getWidth();
                int previHeight = preview.getHeight();

                try{
                    pictureSize = CameraHelper.getOptimalPictureSize(mCamera);
                    if (pictureSize.width != 480 || pictureSize.height != 640)
                        CameraSaveImageActivity.this.getClass().getSimpleName();
                }catch (Exception e) {
                    showToastShort(getString(R.string.error_taking_picture) + e);
                }

                try{
                    previWidth = preview.getWidth();
                    previHeight = preview.getHeight();

                    previewSize = CameraHelper.getOptimalPreviewSize(mCamera, previWidth, previHeight);
                    if (previewSize.width != previWidth || previewSize.height != previHeight)
                        CameraSaveImageActivity.this.getClass().getSimpleName();

                }catch (Exception e) {
                    showToastShort(getString(R.string.error_taking_picture) + e);
                }


                // Each optimal size overrides its fallback only when it was found. For example, if
                // getOptimalPictureSize throws, the picture stays at the camera's current size
                // while the preview may still be adjusted.
                int newPictWidth = pictWidth;
                int newPictHeight = pictHeight;
                int newPreviWidth = previWidth;
                int newPreviHeight = previHeight;

                if (pictureSize != null) {
                    newPictWidth = pictureSize.width;
                    newPictHeight = pictureSize.height;
                }

                if (previewSize != null) {
                    newPreviWidth = previewSize.width;
                    newPreviHeight = previewSize.height;
                }


                //Adjust JPEG Picture Quality:
                params.setJpegQuality(getJpegQuality());

                //Auto Focus
                if (CameraHelper.supportsFocusMode(mCamera, getFocusMode())){
                    params.setFocusMode(getFocusMode());
                }else{
                    List<String> focusModes = CameraHelper.getSupportedFocusModes(mCamera);
                    String strFocusModes = "";
                    if (focusModes != null){
                        for (String current : focusModes){
                            strFocusModes += current + "-";
                        }
                    }
                }

                //Color effect:
                params.setColorEffect(Camera.Parameters.EFFECT_MONO);

                // All settings are collected in params and applied with one setParameters call, so
                // nothing set above takes effect before this point.
                params.setPreviewSize(newPreviWidth, newPreviHeight);
                params.setPictureSize(newPictWidth, newPictHeight);
                mCamera.setParameters(params);


                // Add a listener to the Capture button

                captureButton = (Button) findViewById(R.id.button_capture_img);
                captureButton.setOnClickListener(captureClickListener);

                // Add a listener to the Discard button

                discardButton = (Button) findViewById(R.id.button_discard_img);
                discardButton.setOnClickListener(discardClickListener);

                // Add a listener to the Save button

                saveButton = (Button) findViewById(R.id.button_save_img);
                saveButton.setOnClickListener(saveClickListener);


                // Create our Preview view and set it as the content of our activity.
                mPreview = new CameraPreview(this, mCamera);

                if (mPreview.error) {
                    showToastShort("Error inicializando la camara");
                    finish();
                }

                // The retained capture is shown again. Without it the image is reloaded from the
                // same directory and file name that saveImage writes.
                if (savedBitmapState != null) {
                    try {
                        Bitmap retainedBitmap = (Bitmap) savedBitmapState;
                        String fileName = getFileName();
                        if (retainedBitmap == null && fileName != null){
                            //load from disk
                            File bMapFile = new File(PathCache.getInstance().getPortabilityDir()+"/"+fileName);
                            if (bMapFile.exists()){
                                retainedBitmap = decodeSampledBitmap(bMapFile,preview.getHeight(),preview.getWidth());
                            }
                        }
                        bitmap = retainedBitmap;

                        // create a temporary ImageView to show the image retained
                        imageView = new TouchImageView(this.getApplicationContext());
                        ((TouchImageView) imageView).fitBitmap(bitmap,preview.getHeight(),preview.getWidth());

                        // set the imageView as Main View
                        preview.addView(imageView);
                        // Review state: only discard and save are visible, matching what
                        // onPictureTaken shows after a capture.
                        captureButton.setVisibility(View.INVISIBLE);
                        discardButton.setVisibility(View.VISIBLE);
                        saveButton.setVisibility(View.VISIBLE);
                    } catch(Exception e) {
                    }
                } else {
                    // Capture state: the live preview fills the frame and only the capture button
                    // is visible.
                    preview.addView(mPreview);
                    captureButton.setVisibility(View.VISIBLE);
                    discardButton.setVisibility(View.INVISIBLE);
                    saveButton.setVisibility(View.INVISIBLE);
                }
            } else {
                finish();
                Log.e(CameraSaveImageActivity.class.getSimpleName(), "No se detecta la camara");
                showToastShort(getString(R.string.error_camera_not_detected));
            }
        }catch (Exception e) {
            showToastShort(getString(R.string.error_camera_not_detected));
        }
    }

    /**
     * The camera is released when the screen is destroyed, so it still works when the user returns.
     */
    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            // super.onDestroy runs first, and any failure releasing the camera is reported with
            // the same camera-not-detected toast.
            CameraHelper.releaseCamera(mCamera);
        }
        catch (Exception e) {
            showToastShort(getString(R.string.error_camera_not_detected));
        }
    }

    /**
     * Runs when the camera delivers the JPEG bytes. It switches the buttons to the review state
     * and decodes the data downsampled toward pictureSize. It then rotates the result by the
     * preview's last display orientation and shows it in a TouchImageView centred over the frame.
     * On any failure it clears the capture, puts the live preview back and restores the capture
     * button so the user can try again.
     */
    private Camera.PictureCallback mPicture = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            FrameLayout preview = (FrameLayout) findViewById(R.id.camera_preview);
            try {
                // preparar botones
                discardButton.setVisibility(View.VISIBLE);
                saveButton.setVisibility(View.VISIBLE);
                captureButton.setVisibility(View.INVISIBLE);

                preview.removeView(mPreview);

                int width = pictureSize.width;
                int height = pictureSize.height;
                int orientation = mPreview.getLastDisplayOrientation();

                Bitmap bitmap = null;

                // get dimensions
                BitmapFactory.Options sizeOptions = new BitmapFactory.Options();
                // A bounds-only decode fills outWidth and outHeight without allocating pixels, so
                // the sample size can be chosen before the real decode.
                sizeOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(new ByteArrayInputStream(data), null, sizeOptions);

                final int REQUIRED_WIDTH = width;
                final int REQUIRED_HEIGHT = height;
                int scale = 1;

                //calculate size
                if ((REQUIRED_WIDTH != 0) && (REQUIRED_HEIGHT != 0)) {
                    // Doubles scale while halving once more still leaves both sides at or above
                    // the target. Example: a 2560x1920 image with a 640x480 target gives scale 2
                    // (1280x960), then 4 (640x480), and stops because 320 is below 640;
                    // inSampleSize 4 then decodes at 640x480. When the image already matches
                    // pictureSize, scale stays 1.
                    while ((sizeOptions.outWidth / scale / 2 >= REQUIRED_WIDTH) && (sizeOptions.outHeight / scale / 2 >= REQUIRED_HEIGHT)) {
                        scale *= 2;
                    }
                }

                // get image
                BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
                decodingOptions.inSampleSize = scale;
                bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(data), null,
                        decodingOptions);

                // rotate image, if necessary
                if ((orientation != -1) && (bitmap != null)) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(orientation);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }

                // Publishing to the field is what makes the capture available to save, discard and
                // retention across a configuration change.
                CameraSaveImageActivity.this.bitmap = bitmap;

                // create a temporary ImageView to show the image taken
                imageView = new TouchImageView(CameraSaveImageActivity.this.getApplicationContext());
                ((TouchImageView) imageView).fitBitmap(bitmap,preview.getWidth(),preview.getHeight());

                // set the imageView as Main View
                FrameLayout.LayoutParams frame = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                frame.gravity = Gravity.CENTER;
                preview.addView(imageView, frame);

            } catch (Exception e) {
                try {
                    Log.e(CameraSaveImageActivity.class.getSimpleName(), "Error decoding picture " + e.getMessage());

                    CameraSaveImageActivity.this.bitmap = null;
                    CameraSaveImageActivity.this.imageView = null;

                    // mPreview was removed at the start of the try block, so it is added back
                    // before the capture button is shown again.
                    preview.addView(mPreview);
                    // preparar botones
                    discardButton.setVisibility(View.INVISIBLE);
                    saveButton.setVisibility(View.INVISIBLE);
                    captureButton.setVisibility(View.VISIBLE);
                } catch (Exception e2) {
                }

                showToastShort(getString(R.string.error_processing_image));
            }
        }
    };

    // Listener para capturar
    private View.OnClickListener captureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Clearing the flag first means repeated taps before the picture arrives start
                // only one capture. The discard listener or a failed capture sets it back to true.
                if (mPreview.previewing) {
                    mPreview.previewing = false;
                    try {
                        // With autofocus support the picture is taken only inside the focus
                        // callback, whether or not focusing succeeded; without it the shot is
                        // taken at once.
                        if (CameraHelper.isAutoFocusSupported(mCamera)) {
                            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                                @Override
                                public void onAutoFocus(boolean success, Camera camera) {
                                    try {
                                        mCamera.takePicture(null, null, mPicture);
                                    }
                                    catch (Exception e) {
                                        mPreview.previewing = true;
                                        showToastShort(getString(R.string.error_taking_picture));
                                    }
                                }
                            });
                        }
                        else {
                            mCamera.takePicture(null, null, mPicture);
                        }
                    }
                    catch (Exception e) {
                        // A synchronous failure re-arms the flag so the next tap can try again; a
                        // failure inside the focus callback is handled the same way there.
                        mPreview.previewing = true;
                        showToastShort(getString(R.string.error_taking_picture));
                    }
                }
            }
            catch (Exception e) {
                showToastShort(getString(R.string.error_taking_picture) + e);
            }
        }
    };

    // Listener para descartar
    private View.OnClickListener discardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                FrameLayout preview = (FrameLayout) findViewById(R.id.camera_preview);

                // Reverses the capture: the review image is removed, the live preview returns and
                // previewing is re-armed, so the capture listener accepts taps again.
                preview.removeView(imageView);
                preview.addView(mPreview);
                mPreview.previewing = true;

                CameraSaveImageActivity.this.bitmap = null;
                CameraSaveImageActivity.this.imageView = null;

                // preparar botones
                discardButton.setVisibility(View.INVISIBLE);
                saveButton.setVisibility(View.INVISIBLE);
                captureButton.setVisibility(View.VISIBLE);
            }
            catch (Exception e) {
                showToastShort(getString(R.string.error_taking_picture) + e);
            }
        }
    };

    // Listener para guardar
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try{

                // Without a capture the tap does nothing; the save button is visible only in the
                // review state.
                if (CameraSaveImageActivity.this.bitmap != null) {
                    saveImage();

                    // clean up from memory
                    CameraSaveImageActivity.this.bitmap.recycle();
                    CameraSaveImageActivity.this.bitmap = null;
                    CameraSaveImageActivity.this.imageView = null;
                    CameraSaveImageActivity.this.mPreview = null;
                    System.gc();

                    // back
                    finish();
                    showToastShort(getString(R.string.info_saving_image));
                }
            }catch (Exception e) {
                showToastShort(getString(R.string.error_taking_picture));
            }
        }
    };

    /**
     * Retains the captured bitmap across a configuration change. onCreate shows it again.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Returns null when no capture is under review, which makes the next onCreate start in the
        // capture state.
        return CameraSaveImageActivity.this.bitmap;
    }


    /**
     * Writes the current bitmap as a JPEG at quality 100 to getFileName inside the portability
     * directory, replacing any existing file because FileOutputStream truncates it. Errors are
     * reported with a toast and not rethrown, so callers carry on as if the save succeeded.
     */
    public final void saveImage() {
        if (CameraSaveImageActivity.this.bitmap != null) {
            // guardar imagen
            File imageFile = null;
            BufferedOutputStream bos = null;
            try{
                imageFile = new File(PathCache.getInstance().getPortabilityDir(), getFileName());
                imageFile.createNewFile();

                FileOutputStream fos = new FileOutputStream(imageFile);
                bos = new BufferedOutputStream( fos );
                CameraSaveImageActivity.this.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                // Flushing pushes the buffered bytes to the file before the close in the finally
                // block.
                bos.flush();
            }catch (Exception e) {
                showToastShort(getString(R.string.error_camera_saving_image));
            }finally {
                try {
                    if (bos != null)
                        bos.close();
                } catch (Exception e) {
                }
            }

        }
    }


}
