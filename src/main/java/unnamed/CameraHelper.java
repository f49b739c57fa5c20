package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.util.Log;

import java.util.List;

/**
 * Camera helper, that helps to use the Camera. This class have some methods for check
 * if the camera have a focus mode or a certain picture or preview size
 *
 */
public final class CameraHelper {

  /** Focus auto  mode*/
  public static String FOCUS_AUTO = Parameters.FOCUS_MODE_AUTO;
  /** Focus infinity  mode*/
  public static String FOCUS_INFINITY = Parameters.FOCUS_MODE_INFINITY;
  /** Focus macro mode*/
  public static String FOCUS_MACRO = Parameters.FOCUS_MODE_MACRO;
  /** Focus fixed mode*/
  public static String FOCUS_FIXED = Parameters.FOCUS_MODE_FIXED;
  /** Focus edof mode*/
  public static String FOCUS_EDOF = Parameters.FOCUS_MODE_EDOF;

  /**
   * Open a camera in the device
   * @param context No matter the context, just required to get the package manager
   * @return Free camera, null if the camera is not accessible
   */
  @SuppressLint("NewApi")
  public static Camera openCameraChecked(final Context context) {
    // Returns null both when the device reports no camera feature and when no camera could be
    // opened, so callers must check the result before use.
    Camera camera = null;
    // Check if the device has camera
    if (context.getPackageManager().hasSystemFeature(
        PackageManager.FEATURE_CAMERA) || context.getPackageManager().hasSystemFeature(
        PackageManager.FEATURE_CAMERA_ANY)) {
      camera = CameraHelper.openAnyCamera();
    } else {
      Log.e(CameraHelper.class.getSimpleName(),
          "There isn't front camera in the device");
    }
    return camera;
  }

  /**
   * Open the back camera, or the front camera if there is no back camera
   * @return Camera
   */
  private static Camera openAnyCamera() {
    // Any exception while querying or opening, such as a camera held by another process, is
    // swallowed and yields null.
    Camera camera = null;
    try {
      // Minus one marks a facing that was not found. A later camera of the same facing overwrites
      // the earlier index, so the highest index wins.
      int camIdBack = -1, camIdFront = -1;
      CameraInfo camInfo = new CameraInfo();
      for (int i = 0, e = Camera.getNumberOfCameras(); i < e; i++) {
        Camera.getCameraInfo(i, camInfo);
        if (camInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
          camIdFront = i;
        } else if (camInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
          camIdBack = i;
        }
      }
      // The back camera is preferred; the front camera is opened only when no back-facing one
      // exists. Cameras with any other facing are never opened.
      if (camIdBack != -1) {
        camera = Camera.open(camIdBack);
      } else if (camIdFront != -1) {
        camera = Camera.open(camIdFront);
      }
    } catch (Exception e) {
      System.out.println("Error getting the camera");
    }
    return camera;
  }

  /**
   * Release the camera
   * @param camera Camera to release
   */
  @SuppressLint("NewApi")
  public static void releaseCamera(final Camera camera) {
    // A null camera is ignored, so this can be called directly on the result of openCameraChecked.
    if (camera != null) {
      camera.release();
    }
  }

  /**
   * Get if a width and height of a preview size is supported in the camera
   * @param camera Camera to check
   * @param size Size to present into the camera parameters
   * @return Boolean value telling if there's a size into the camera with the same width and height than parameters
   */
  public static boolean supportsPreviewSize(final Camera camera, final Size size) {
    // Returns false for a null camera or when no preview sizes are reported. The size argument is
    // dereferenced only when the list is non-empty.
    boolean answer = false;
    List<Size> sizeList = getSupportedPreviewSizes(camera);
    if (sizeList != null && sizeList.size() > 0) {
      for (Size s : sizeList) {
        if (size.width == s.width && size.height == s.height) {
          answer = true;
          break;
        }
      }
    }
    return answer;
  }

  /**
   * Check if a focus mode is supported into the camera
   * @param camera Camera to check
   * @param focusMode Focus mode to check if is supported into this camera
   * @return <code>true</code> if the focus mode is supported otherwise <code>false<code>
   */
  public static boolean supportsFocusMode(final Camera camera, final String focusMode) {
    boolean answer = false;
    if (camera != null && focusMode != null) {
      List<String> focusModesList = CameraHelper.getSupportedFocusModes(camera);
      if(focusModesList != null && focusModesList.size() > 0) {
        for (String fm : focusModesList) {
          if  (focusMode.equals(fm)) {
            answer = true;
            break;
          }
        }
      }
    }
    return answer;
  }

  /**
   * Get the focus modes supported by the camera
   * @param camera Camera to check
   * @return List of the supported focus modes, null if there isn't camera
   */
  public static List<String> getSupportedFocusModes(final Camera camera) {
    List<String> focusModeList = null;
    if (camera != null) {
      Parameters params = camera.getParameters();
      focusModeList = params.getSupportedFocusModes();
    } else {
      Log.e(CameraHelper.class.getSimpleName(), "There isn't camera to get the focus modes");
    }
    return focusModeList;
  }

  /**
   * Check if the camera supports the auto focus mode
   * @param camera Camera to check
   * @return Boolean indicating if the camera have the auto focus mode
   */
  public static boolean isAutoFocusSupported(final Camera camera) {
    boolean answer = false;
    if (camera != null) {
      List<String> focusModeList = CameraHelper.getSupportedFocusModes(camera);
      if(focusModeList != null && focusModeList.size() > 0) {
        for (String focusMode : focusModeList) {
          if  (CameraHelper.FOCUS_AUTO.equals(focusMode)) {
            answer = true;
            break;
          }
        }
      }
    }
    return answer;
  }

  /**
   * Get the parameters of the camera
   * @param camera Camera to check
   * @return Camera parameters
   */
  @SuppressLint("NewApi")
  public static Camera.Parameters getParameters(final Camera camera) {
    Camera.Parameters params = null;
    if (camera != null) {
      params = camera.getParameters();
    }
    return params;
  }

  /**
   * Get the optimal picture size
   * @param camera Camera to check
   * @return Camera Size
   */
  public static Size getOptimalPictureSize(final Camera camera) {
    Camera.Size optimalSize = null;
    // The target is 480 wide by 640 high. findClosestSize returns null only for a null or empty
    // list.
    optimalSize = findClosestSize(camera, 480, 640, getSupportedPictureSizes(camera));
    if (optimalSize == null) {
      optimalSize = getLastSize(getSupportedPictureSizes(camera));
    }
    return optimalSize;
  }

  /**
   * Get the optimal preview size
   * @param camera Camera to check
   * @return Camera Size
   */
  public static Size getOptimalPreviewSize(final Camera camera, final int w, final int h) {
    Camera.Size optimalSize = null;
    optimalSize = findClosestSize(camera, w, h, getSupportedPreviewSizes(camera));
    if (optimalSize == null) {
      optimalSize = getLastSize(getSupportedPreviewSizes(camera));
    }
    return optimalSize;
  }


  /**
   * Scores each size by the mean of its width and height ratios to the target, where 1 is an exact
   * match. With target 480x640, 960x720 scores (2.0 + 1.125) / 2 = 1.5625 and 320x240 scores
   * (0.667 + 0.375) / 2 = 0.521. A score below 1 beats any score above 1. Among scores below 1 the
   * larger wins, and among scores above 1 the smaller wins. The result is a new Size, so camera
   * must be non-null whenever the list is non-empty.
   */
  private static Camera.Size findClosestSize(final Camera camera, final int w, final int h, final List<Camera.Size> list) {
    Camera.Size result = null;
    if (list != null && list.size() > 0) {
      float minDiff = 0;
      float widthRatio, heightRatio, diff;
      float record = 0;

      // The list is scanned from the last entry to the first, so on equal scores the entry nearest
      // the end is kept.
      for (int i = list.size() - 1 ; i >= 0; i--) {
        Size s = list.get(i);
        // w and h must be non-zero. A zero target makes the ratios infinite or NaN, and the first
        // scanned size stays the result.
        widthRatio = (float) s.width / w;
        heightRatio = (float) s.height / h;

        if (result == null) {
          result = camera.new Size(s.width, s.height);
          minDiff = (widthRatio + heightRatio) / 2;
          // Scores are compared with exact float equality, so only sizes whose ratios average to
          // exactly 1 stop the scan early.
          if (minDiff == 1) {
            break;
          }
          record = minDiff;

        } else if ((diff = (widthRatio + heightRatio) / 2) == 1) {
          // It's perfect
          result = camera.new Size(s.width, s.height);
          break;
        } else if (record < 1 && diff < 1 && diff > record) {
          // It's not perfect but it's closer than the optimal actual
          result = camera.new Size(s.width, s.height);
          record = diff;
        } else if (record > 1 && diff > 1 && diff < record) {
          // It's not perfect but it's better than the optimal actual
          result = camera.new Size(s.width, s.height);
          record = diff;
        } else if (record > 1 && diff < 1) {
          // It's not perfect but it's better than the optimal actual
          result = camera.new Size(s.width, s.height);
          // A score below 1 replaces a score above 1 even when it lies further from 1.
          record = diff;
        }
      }
    }
    return result;
  }

  /**
   * Returns the list's own last element, not a copy, or null for a null or empty list.
   */
  private static Camera.Size getLastSize(final List<Camera.Size> supportedPictureSizes) {
    Camera.Size optimalSize;
    int sizeIndex;
    if (supportedPictureSizes != null && supportedPictureSizes.size() > 0) {
      sizeIndex = supportedPictureSizes.size() - 1 ;
      optimalSize = supportedPictureSizes.get(sizeIndex);
    } else {
      optimalSize = null;
    }
    return optimalSize;
  }

  private static List<Size> getSupportedPictureSizes(final Camera camera) {
    if (camera != null) {
      Camera.Parameters params = camera.getParameters();
      return params.getSupportedPictureSizes();
    } else {
      Log.e(CameraHelper.class.getSimpleName(), "There isn't camera to get the supported sizes");
      return null;
    }
  }

  /**
   * Logs every reported preview size. When the camera is null it logs an error and returns null.
   */
  private static List<Size> getSupportedPreviewSizes(final Camera camera) {
    List<Size> supportedSizeList = null;
    if (camera != null) {
      Camera.Parameters params = camera.getParameters();
      supportedSizeList =  params.getSupportedPreviewSizes();
      if (supportedSizeList != null) {
        for (Size s : supportedSizeList) {
          ResultLog.logd(CameraHelper.class.getSimpleName(), "Supported Previous Size: W[" + s.width + "] H[" + s.height + "]");
        }
      }
    } else {
      Log.e(CameraHelper.class.getSimpleName(), "There isn't camera to get the supported sizes");
    }
    return supportedSizeList;
  }


}
