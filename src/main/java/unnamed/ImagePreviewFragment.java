/*
 * Shows thumbnails of image files in a grid and opens a tapped image enlarged in a dialog.
 * Subclasses supply the directory and the file names. onCreateView decodes a thumbnail for each
 * file that exists and records its absolute path at the same index, so a grid position leads
 * straight to its path. A DialogState pairs the dialog with a shown flag: onPause dismisses an
 * open dialog, onResume shows it again, and cancelling clears the flag. After a configuration
 * change the activity can hand back the previous DialogState, and that dialog is reopened if it
 * was open.
 */
package unnamed;
import es.calteto.pc.mobile.R;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import es.calteto.pc.mobile.activity.SPNvActivity;
import es.calteto.pc.mobile.activity.component.TouchImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class ImagePreviewFragment extends Fragment {

    /**
     * Set in onCreateView; onResume reads it directly, so the view must have been created before
     * the fragment resumes.
     */
    protected DialogState dialogState;
    /**
     * Absolute paths in the same order as the thumbnail bitmaps; files that do not exist are left
     * out of both lists, which keeps the indexes aligned.
     */
    protected List<String> imagePaths;
    protected int selectedIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A DialogState that the activity retained through a configuration change is reused, and
        // its dialog is shown again if it was open.
        Object stateObj = getActivity().getLastCustomNonConfigurationInstance();
        View view = inflater.inflate(R.layout.activity_common_previewimages, container, false);

        // No retained state: build a new title-less dialog that starts closed and closes when the
        // user touches outside it.
        if (stateObj == null){
            dialogState = new DialogState();
            Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_preview_image);
            dialog.setCanceledOnTouchOutside(true);
            // A dialog the user closes stays closed on resume.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface d) {
                    dialogState.shown = false;
                }
            });
            dialogState.dialog = dialog;
            dialogState.shown = false;
        } else {
            dialogState = (DialogState) stateObj;
            // Only a dialog that was open when the state was retained is reopened.
            if (dialogState != null && dialogState.shown && dialogState.dialog != null){
                dialogState.dialog.show();
            }
        }
        //IL CODICE SEGUENTE SERVE PER DETERMINARE COL QUANTE COLONNE MOSTRARE IL PREVIEW DEI FILE
        GridView gridView = (GridView)view.findViewById(R.id.previewGridview);
        // Fixed 180-pixel columns; with STRETCH_COLUMN_WIDTH the grid widens columns to share any
        // leftover width, and the adapter's cells use the same 180-pixel size.
        int itemWidth = 180;
        gridView.setColumnWidth(itemWidth);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

        List<String> paths = getFileNames();
        // A null or empty list leaves the grid with no adapter and no click listener, so it shows
        // nothing and taps do nothing.
        if (paths != null && paths.size() > 0){
            List<Bitmap> bitmaps = new ArrayList<Bitmap>();
            imagePaths = new ArrayList<String>();
            for (String s: paths){
                // Names are resolved against getDirectory(), so getFileNames() must return names
                // relative to that directory.
                File f = new File(getDirectory(), s);
                if (f.exists()){
                    // Each thumbnail is requested at the 180-pixel cell size.
                    bitmaps.add(SPNvActivity.decodeSampledBitmap(f, itemWidth, itemWidth));
                    imagePaths.add(f.getAbsolutePath());
                }
            }
            // Built from the application context rather than the activity.
            gridView.setAdapter(new ImageAdapter(getActivity().getApplicationContext(), bitmaps));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        // The position indexes imagePaths directly, which relies on the bitmaps
                        // and paths having been added together in the loop above.
                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                            selectedIndex = position;
                            TouchImageView imageView = (TouchImageView) dialogState.dialog.findViewById(R.id.dialogImgPreview);
                            String path = imagePaths.get(selectedIndex);
                            if (path != null) {
                                File f = new File(path);
                                WindowManager wm = (WindowManager) getView().getContext().getSystemService(Context.WINDOW_SERVICE);
                                Display display = wm.getDefaultDisplay();
                                // Requests the image at 70% of the display in each direction; a
                                // 1080x1920 display gives 756x1344, and multiplying before
                                // dividing keeps integer precision.
                                Bitmap bitmap = SPNvActivity.decodeSampledBitmap(f, 70 * display.getWidth() / 100, 70 * display.getHeight() / 100);
                                imageView.setImageBitmap(bitmap);
                            }
                            // The flag is set before showing, so onPause dismisses the dialog and
                            // onResume brings it back.
                            dialogState.shown = true;
                            dialogState.dialog.show();
                        }
                    }
            );
        }
        return view;
    }

    public void onPause(){
        super.onPause();
        // The dialog is dismissed but shown stays true, which lets onResume reopen it.
        if (dialogState != null && dialogState.dialog != null && dialogState.shown){
            dialogState.dialog.dismiss();
        }
    }

    public void onResume(){
        super.onResume();
        if (dialogState.shown)
            dialogState.dialog.show();
    }

    /**
     * May return null or an empty list, which leaves the grid empty.
     */
    public abstract ArrayList<String> getFileNames();
    public abstract String getDirectory();

    public final class ImageAdapter extends BaseAdapter {
        private Context context;
        private List<Bitmap> bitmaps;

        public ImageAdapter(Context c, List<Bitmap> bitmaps) {
            context = c;
            this.bitmaps = bitmaps;
        }

        /**
         * Returns 0 for a null list, so the grid has no items.
         */
        public final int getCount() {
            if (bitmaps != null  && bitmaps.size() > 0)
                return bitmaps.size();
            return 0;
        }

        public final Object getItem(int position) {
            return bitmaps.get(position);
        }

        public final long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the recycled view when one is given; a new cell is 180x180, center-cropped and
         * without padding.
         */
        public final View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            if (convertView == null) {
                imageView = new ImageView(context);
                int size = 180;
                imageView.setLayoutParams(new GridView.LayoutParams(size, size));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setPadding(0, 0, 0, 0);
            }else {
                imageView = (ImageView) convertView;
            }
            imageView.setImageBitmap(bitmaps.get(position));
            return imageView;
        }
    }

    /**
     * Pairs the dialog with whether it should be visible when the fragment resumes; a retained
     * object handed back by the activity must be of this type.
     */
    public final class DialogState {
        Dialog dialog;
        boolean shown;
    }
}
