/*
 * Locates the "portability" directory under the app's files directory, loads the cached JSON
 * documents kept there, and keeps a persistent counter in it. The public context must be assigned
 * before any instance method runs; findRecord is static and does not use it.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Clase para la manipulación del cache de las aplicaciones. Class for handling Caches applications.
 *
 *
 */
public final class PathCache {
    /**
     * Assigned from outside; getPortabilityDir and everything built on it fail while it is null.
     */
    public Context context = null;
    private static String portabilityDir = "portability";
    private static String catalogCacheDir = "catalog_cache";
    private static String tesseractDir = "tesseract";
    private static String downloadDir = "download";
    private static PathCache instance = null;

    private PathCache() {
    }

    public static PathCache getInstance() {
        if (instance == null) {
            instance = new PathCache();
        }
        return instance;
    }

    public final String getPortabilityDir() {
        String portabilityPath = context.getFilesDir() + "/" + portabilityDir;
        return portabilityPath;
    }

    public final DocumentList loadAllCached() {
        final DocumentList catalogLocal = new DocumentList();
        final File portabilityDirectory = new File(getPortabilityDir());
        // list() returns null when the directory is missing, and then nothing is loaded.
        if (portabilityDirectory.list() != null) {
            for (String currentFileName : portabilityDirectory.list()) {
                if (currentFileName.endsWith("json")) {
                    // Names ending in "json" are loaded except those starting with USER_BEAN; a
                    // file that fails to load is logged and skipped.
                    if (!currentFileName.startsWith("USER_BEAN")) {
                        try {
                            catalogLocal.add(ControllerFactory.createJsonFileCtrl().getService(currentFileName));

                        } catch (Exception e) {
                            Log.w(this.getClass().getSimpleName(), "Error recovering the file " + currentFileName + " related to the requestId "
                                    + e.getMessage());
                        }
                    }
                }
            }
        }
        return catalogLocal;
    }

    public static Document findRecord(String recordsPath, String fileName) throws ApiException {
        return ControllerFactory.createJsonFileCtrl().getServiceWithArg(recordsPath, fileName);
    }

    /**
     * Reads the number on the first line of count.data, adds one, writes it back and returns it:
     * no file gives 1, and a file holding 41 gives 42. A first line that is not a number throws
     * NumberFormatException, and a missing portability directory makes the write throw
     * IOException.
     */
    public final int nextCounter() throws IOException {
        final File pathCounter = new File(getPortabilityDir());
        final File counterFile = new File(pathCounter, "count.data");
        int counter = 0;
        if (counterFile.exists()) {
            FileInputStream fis;
            BufferedReader br;
            fis = new FileInputStream(counterFile);
            br = new BufferedReader(new InputStreamReader(fis));
            counter = Integer.parseInt(br.readLine());
            br.close();
            fis.close();
        }
        counter++;
        FileWriter fileWriter = new FileWriter(counterFile);
        fileWriter.write(String.valueOf(counter));
        fileWriter.close();
        return counter;
    }
}
