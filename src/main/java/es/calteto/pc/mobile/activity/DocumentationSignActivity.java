/*
 * Shows a document image chosen by the subclass and stamps a signature image onto it. The drawable
 * named by getResourceId() is decoded into a mutable ARGB_8888 bitmap and displayed in a
 * TouchImageView. Tapping it opens SignActivity, but only when getSignPosition() is not null. When
 * the activity restarts, it reloads a clean copy of the document and reads firmaTmp.png from the
 * portability directory. It copies every non-white pixel of that image onto the document at the
 * sign position, saves the result as a JPEG named by getOutputFileName() in the same directory,
 * and deletes the temporary PNG.
 */
package es.calteto.pc.mobile.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;

import es.calteto.pc.mobile.activity.component.TouchImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import es.calteto.pc.mobile.R;
import unnamed.PathCache;

public abstract class DocumentationSignActivity extends SPNvActivity {
	
	public abstract int getResourceId();
	/**
	 * Top-left document pixel where the signature's first pixel lands; when null, tapping the
	 * image does not start signing.
	 */
	public abstract Point getSignPosition();
	public abstract String getOutputFileName();
	/**
	 * Mutable document bitmap, rebuilt on every load; it is both what the view shows and what gets
	 * written to disk.
	 */
	private Bitmap signBitmap = null;
	private TouchImageView imageView = null;

	private void loadSignBitmap() {
		getClass().getSimpleName();
		InputStream imageStream = null;
		try {
			// An android.resource URI built from the package name and resource id lets the
			// drawable be opened as a stream through the ContentResolver.
			Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + getResourceId());
			imageStream = getContentResolver().openInputStream(uri);
			signBitmap = BitmapFactory.decodeStream(imageStream);
			// decodeStream yields an immutable bitmap, so this mutable copy is what allows
			// setPixel in onRestart; a null decode result throws here and is caught by the
			// callers' broad catch.
			signBitmap = signBitmap.copy(Bitmap.Config.ARGB_8888, true);
			Canvas canvas = new Canvas(signBitmap);
			imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(getSignPosition() != null) {
                    	showToastLong(getString(R.string.info_sign_form_request));
                    	Intent intent = new Intent(getApplicationContext(), SignActivity.class);
                    	startActivity(intent);
                    }
                }
            });
			imageView.setImageBitmap(signBitmap);
			imageView.invalidate();
			
		} catch (FileNotFoundException e) {
			Log.e(this.getClass().getSimpleName(), "The resource to create the document doesn't exist");
			showToastLong(getString(R.string.error_document_related_sign));
		} finally {
			try {
				if (imageStream != null) {
					imageStream.close();
				}
			} catch (IOException e) {
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_documentationsign);
		// Must be assigned before loadSignBitmap, which attaches the click listener and image to
		// this view.
		imageView = (TouchImageView) this.findViewById(R.id.imgDocumentation);
		Display display = this.getWindowManager().getDefaultDisplay();
		getClass().getSimpleName();
		new StringBuilder("1 ").append(display.getWidth()).append("-").append(display.getHeight());
		// This broad catch covers runtime failures such as a null decode, which loadSignBitmap's
		// own FileNotFoundException catch does not handle.
		try { loadSignBitmap(); }
		catch(Exception exc) {
			Log.e(this.getClass().getSimpleName(), "Error creating image");
			showToastLong(getString(R.string.error_creating_sign, exc.getMessage()));
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
		try { 
			// Reloading starts from the untouched resource, so signatures from earlier restarts do
			// not pile up on the document.
			loadSignBitmap();
			getClass().getSimpleName();

			FileInputStream fis = null;
			FileOutputStream fos = null;
			try {
				if (signBitmap != null) {
					String dir = PathCache.getInstance().getPortabilityDir();
					// If the temporary signature file is missing, the exception goes to the inner
					// catch, which only logs it; no output file is written.
					fis = new FileInputStream(dir + "/firmaTmp.png");
					Bitmap bmp = BitmapFactory.decodeStream(new BufferedInputStream(fis));
					if (bmp != null) {
						getClass().getSimpleName();
						new StringBuilder("Picture size ").append(signBitmap.getWidth()).append(" - ").append(signBitmap.getHeight());

						getClass().getSimpleName();
						new StringBuilder("Sign size. Width: ").append(bmp.getWidth()).append("- Height: ").append(bmp.getHeight());
						
						Point signPosition = getSignPosition();
						int firstYPixel = signPosition.y ;//de arriba a abajo
						int firstXPixel = signPosition.x ;//de izquierda a derecha

						// Offsets each signature pixel by the sign position, e.g. position
						// (100,200) and signature pixel (3,5) go to document pixel (103,205); a
						// signature reaching past the document edge makes setPixel throw, which
						// aborts the merge and the save.
						for (int y = 0; y < bmp.getHeight(); y++) {
							for (int x = 0; x < bmp.getWidth(); x++) {
								int colorRefImg = bmp.getPixel(x, y);
								int refCoordinateX = firstXPixel + x;
								int refCoordinateY = firstYPixel + y;
								
								// Every other colour, including fully transparent pixels,
								// overwrites the document pixel.
								if (colorRefImg != 0xFFFFFFFF) { // FFFFFFFF = blanco
									signBitmap.setPixel(refCoordinateX, refCoordinateY, colorRefImg);
								}
							}
						}
					}
					getClass().getName();
					// Output is still written when the temporary file could not be decoded (bmp
					// null), in which case it holds the unsigned document.
					File file = new File(dir, getOutputFileName());
					fos = new FileOutputStream(file);
					// Pasamos el mapa de bits por el compresor de JPEG y lo guardamos en el fichero de salida
					Bitmap.createScaledBitmap(signBitmap, signBitmap.getWidth(), signBitmap.getHeight(), false).compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.flush();

					File fileDel = new File(dir, "firmaTmp.png");
					// Deleting the temporary file means a later restart with no new signature
					// fails at the FileInputStream and saves nothing.
					fileDel.delete();
					
				}
			} catch (Exception exc) {
				Log.e(this.getClass().getSimpleName(), "It is not possible add a sign to the document");
			} finally {
				try {
					if (fis != null) {
						fis.close();
					}
					if (fos != null) {

						fos.close();
					}
				} catch (IOException e) {
				}
			}
		}
		catch(Exception exc) {
			Log.e(this.getClass().getSimpleName(), "Error creating image");
			showToastLong(getString(R.string.error_creating_sign, exc.getMessage()));
		}
	}

}
