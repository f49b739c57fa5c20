/*
 * Lets the user pick a photo from the device gallery, previews it, and either saves it as a JPEG
 * or discards it. onCreate opens the gallery picker, unless a bitmap was retained across a
 * configuration change. In that case it shows the retained bitmap instead. onActivityResult
 * decodes a downsampled bitmap limited by getMaxImageSizeKb(), rotates it by its EXIF orientation
 * and adds it to the preview frame. The bitmap field is shared by the listeners, the retention
 * hook and back handling. The discard and save listeners and back handling recycle it and drop the
 * view; the listeners then finish the activity.
 */
package es.calteto.pc.mobile.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import es.calteto.pc.mobile.R;
import unnamed.AppSettings;
import unnamed.CrashLog;
import unnamed.ImageUtils;
import unnamed.PathCache;

public abstract class ImageFromGalleryActivity extends SPNvActivity {
    /**
     * Currently shown image; null before a pick succeeds and after being recycled.
     */
    protected Bitmap bitmap;
    protected ImageView imageView;
    private Button captureButton;
    private Button discardButton;
    private Button saveButton;

    /**
     * Size limit in kilobytes, converted to bytes for the decoder, e.g. 500 becomes 512000.
     */
    public abstract int getMaxImageSizeKb();

    public abstract String getImageFileName();

    //region Listeners

    private View.OnClickListener discardListener = new View.OnClickListener() {
        // With no image loaded this does nothing, so the activity stays open.
        public void onClick(View view) {
            try {
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                    imageView = null;
                    System.gc();
                    finish();
                }
            } catch (Exception e) {
                showToastLong(getString(R.string.error_processing_image));
                CrashLog.logException(e);
            }
        }
    };

    private View.OnClickListener saveListener = new View.OnClickListener() {
        public void onClick(View view) {
            try {
                // saveImage catches its own errors and shows its own toast, so recycling,
                // finishing and the info_saving_image toast happen even when writing fails.
                if (bitmap != null) {
                    saveImage();

                    bitmap.recycle();
                    bitmap = null;
                    imageView = null;
                    System.gc();
                    finish();
                    showToastShort(getString(R.string.info_saving_image));
                }
            } catch (Exception e) {
                showToastShort(getString(R.string.error_taking_picture));
                CrashLog.logException(e);
            }
        }
    };

    //endregion

    // Imagen seleccionada por el usuario de la galería del dispositivo
    private Bitmap loadPickedImage(int resultCode, Intent data) {
        // Sin imagen por omisión
        Bitmap bitmap = null;

        // Si el usuario ha seleccionado una imagen
        if (resultCode == RESULT_OK) {
            // A null result Intent with RESULT_OK throws at getData and lands in this catch,
            // giving a null return.
            try {
                // Recuperamos la URI de la imagen seleccionada
                final Uri uri = data.getData();
                if (uri != null) {
                    // Seleccionamos el tamaño adecuado para no causar problemas de escasez de memoria
                    bitmap = ImageUtils.decodeSampledBitmap(this, uri, getMaxImageSizeKb() * 1024);
                    // Rotation only runs on a live bitmap; a null or recycled decode result is
                    // returned as is.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        // Rotamos la imagen según su orientación
                        bitmap = ImageUtils.rotateBitmap(bitmap, ImageUtils.getExifOrientation(this, uri));
                    }
                }
            } catch (Exception e) {
                showToastLong(getString(R.string.error_processing_image));
                CrashLog.logException(e);
            }
        }

        // Null when the user cancelled, no URI came back or decoding failed.
        return bitmap;
    }

    //region Ciclo de vida de la actividad

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_common_camerasaveimage);

            captureButton = (Button) this.findViewById(R.id.button_capture_img);
            // Hidden because the image comes from the gallery, not from a capture.
            captureButton.setVisibility(View.GONE);

            discardButton = (Button) this.findViewById(R.id.button_discard_img);
            discardButton.setOnClickListener(discardListener);

            saveButton = (Button) this.findViewById(R.id.button_save_img);
            saveButton.setOnClickListener(saveListener);

            // Tras un giro se muestra de nuevo la imagen conservada en lugar de volver a la galería
            bitmap = (Bitmap) getLastCustomNonConfigurationInstance();
            if (bitmap != null) {
                imageView = new ImageView(getApplicationContext());
                imageView.setImageBitmap(bitmap);
                ((FrameLayout) findViewById(R.id.camera_preview)).addView(imageView);
            } else {
                // Request code 234 must match the case handled in onActivityResult.
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 234);
            }
        } catch (Exception e) {
            showToastShort(getString(R.string.error_processing_image));
            CrashLog.logException(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            switch (requestCode) {
                case 234:
                    // Recuperamos y mostramos la imagen seleccionada
                    bitmap = loadPickedImage(resultCode, data);
                    if (bitmap == null || bitmap.isRecycled()) {
                        finish();
                    }
                    FrameLayout frameLayout = (FrameLayout) findViewById(R.id.camera_preview);
                    // A new ImageView is added to the frame for each result delivered.
                    imageView = new ImageView(getApplicationContext());
                    imageView.setImageBitmap(bitmap);
                    frameLayout.addView(imageView);

                    // Save and discard become visible only once a picked image has been processed.
                    saveButton.setVisibility(View.VISIBLE);
                    discardButton.setVisibility(View.VISIBLE);
                    break;

                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } catch (Exception e) {
            showToastLong(getString(R.string.error_processing_image));
            CrashLog.logException(e);
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Handed back through getLastCustomNonConfigurationInstance in onCreate, so the picked
        // image survives rotation without decoding it again.
        return bitmap;
    }

    @Override
    public void onBackPressed() {
        try {
            // Frees the bitmap's memory before leaving; super.onBackPressed runs even if recycling
            // throws.
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
                imageView = null;
                System.gc();
            }
        } catch (Exception e) {
            CrashLog.logException(e);
        }
        super.onBackPressed();
    }

    //endregion

    // Guardado de la imagen en disco
    public final void saveImage() {
        try {
            // Nothing is written when no image has been loaded.
            if (bitmap == null)
                return;

            BufferedOutputStream bos = null;

            try {
                // createNewFile leaves an existing file in place and FileOutputStream then
                // truncates it, so an earlier image with the same name is overwritten.
                File imgFile = new File(PathCache.getInstance().getPortabilityDir(), getImageFileName());
                imgFile.createNewFile();
                FileOutputStream fos = new FileOutputStream(imgFile);
                bos = new BufferedOutputStream(fos);
                // JPEG quality comes from the photo.compress setting, 50 when it is not set.
                bitmap.compress(Bitmap.CompressFormat.JPEG, AppSettings.getInstance().getInteger("photo.compress", 50), bos);
                bos.flush();
            } catch (Exception e) {
                showToastShort(getString(R.string.error_camera_saving_image));
            } finally {
                try {
                    // Closing the buffered stream also closes the file stream beneath it.
                    if (bos != null)
                        bos.close();
                } catch (Exception e) {
                    getClass().getSimpleName();
                    new StringBuilder("saveImage close bos: ").append(e);
                }
            }
        } catch (Exception e) {
            showToastLong(getString(R.string.error_processing_image));
            CrashLog.logException(e);
        }
    }
}
