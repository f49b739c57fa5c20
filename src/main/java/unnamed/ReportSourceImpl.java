/*
 * Gives an image preview fragment the portability directory and the page file names of the
 * Document held in reportService. It returns null until that field is set.
 */
package unnamed;

import java.util.ArrayList;

public final class ReportSourceImpl extends ImagePreviewFragment {
    public Document reportService;

    @Override
    public final String getDirectory() {
        return PathCache.getInstance().getPortabilityDir();
    }

    @Override
    public final ArrayList<String> getFileNames() {
        if (this.reportService == null) {
            return null;
        }
        return this.reportService.listPages();
    }
}
