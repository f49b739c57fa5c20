/*
 * Stores one header object and many item objects as JSON files in a subclass-named directory under
 * the app's files directory. init must run first, to give the context and the suffix that ends
 * every file name. The header file is named by the suffix alone; item files are named by the file
 * id, a hyphen and the suffix, optionally inside a per-item folder. Subclasses supply the
 * directory name, the serializers, and empty header and item instances whose classes guide
 * parsing. Lists come back sorted by file name, highest first.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

/**
 * Esta clase sirve para persistir información en forma de JSON en un directorio en forma de archivos y con un formato que se configura casa vez que
 * se llama se configura al momento de instanciar. This class is used to persist information in JSON format in a directory in the form of files
 * with a format that is set home time called sets the time of instantiated.
 * 
 *
 */
public abstract class JsonFileStore<T, Y> {

	/**
	 * Shared by every file name of this store; set only by init.
	 */
	protected String fileSuffix;

	/**
	 * Cleared by init and otherwise set only through setCalendar.
	 */
	protected Calendar calendar;

	protected abstract String getDirectoryName();

	protected Context context = null;

	protected abstract String toJson(Y t) throws ApiException;

	protected abstract String toHeaderJson(T t) throws ApiException;

	protected abstract T createHeader();

	protected abstract Y createItem();

	/**
	 * Every failure, including a missing file or a parse that yields null, leaves as an
	 * ApiException carrying the cause. The empty item from createItem only tells the parser which
	 * class to build.
	 */
	private Y readJsonFile(File file) throws ApiException {
		final Y object = createItem();
		FileInputStream fis = null;
		ByteArrayOutputStream memory = null;
		try {
			if (!file.exists()) {
				throw new ApiException("file not exists");
			}
			fis = new FileInputStream(file);
			byte[] buffer = new byte[fis.available()];
			fis.read(buffer);
			memory = new ByteArrayOutputStream();
			memory.write(buffer);

			final Object obj = ControllerFactory.createGsonCtrl().fromJson(memory.toString(), object.getClass());
			if (obj == null) {
				throw new ApiException("null file");
			}
			return (Y) obj;
		} catch (Exception e) {
			throw new ApiException("Unable to load JSON File " + e, e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
			if (memory != null) {
				try {
					memory.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public final boolean isInitialized() {
		return context != null;
	}

	/**
	 * Throws until init has supplied a context, which is the condition isInitialized checks.
	 */
	private String getBaseDirectory() throws ApiException {
		if (context == null) {
			throw new ApiException("context is not initialized!!");
		}
		return context.getFilesDir() + "/" + this.getDirectoryName();
	}

	public final void init(Context context, String fileSuffix) {
		this.context = context;
		this.fileSuffix = fileSuffix;
		calendar = null;
	}

	public final void setCalendar(Calendar calendar) {
		this.calendar = calendar;
	}

	public final Calendar getCalendar() {
		return calendar;
	}

	/**
	 * Sorts names in descending order. With ids padded the way loadItem expects them,
	 * "00000000042-…" comes before "00000000007-…", so the highest id is first.
	 */
	private ArrayList<File> sortFiles(File[] result) {
		final ArrayList<File> fileList = new ArrayList<File>();
		for (File file : result) {
			fileList.add(file);
		}
		Collections.sort(fileList, new Comparator<File>() {
			@Override
			public final int compare(File f1, File f2) {
				return f2.getName().compareTo(f1.getName());
			}
		});
		return fileList;
	}

	/**
	 * Creates the base directory when needed and overwrites the header file; errors are only
	 * logged, so the caller is not told that a write failed.
	 */
	public final void saveHeader(T headerBean) {
		FileOutputStream fos = null;
		try {
			final String pathLocal = getBaseDirectory();
			File directoryLocal = new File(pathLocal);
			if (!directoryLocal.exists()) {
				directoryLocal.mkdirs();
			}
			ControllerFactory.createJsonFileCtrl();
			File fileTemp = new File(directoryLocal, fileSuffix + "." + ApiGateway.FORMAT_JSON);
			fos = new FileOutputStream(fileTemp);
			fos.write(toHeaderJson(headerBean).getBytes());
		} catch (Exception ex) {
			Log.e(this.getClass().getSimpleName(), "setHeaderBean: ", ex);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * The bean must implement StoredItem: its folder name picks the subdirectory and its file id
	 * starts the file name. Any failure, including a failed cast, becomes an ApiException that
	 * keeps only the message. An existing file with the same id is overwritten.
	 */
	public final void saveItem(Y bean) throws ApiException {
		FileOutputStream fos = null;
		try {
			final String pathLocal = getBaseDirectory();
			File directoryLocal = new File(_getRealPath(pathLocal, bean));
			if (!directoryLocal.exists()) {
				directoryLocal.mkdirs();
			}
			ControllerFactory.createJsonFileCtrl();
			File fileTemp = new File(directoryLocal, ((StoredItem) bean).getFileId() + "-" + fileSuffix + "." + ApiGateway.FORMAT_JSON);
			fos = new FileOutputStream(fileTemp);

			fos.write(toJson(bean).getBytes());
		} catch (Exception ex) {
			throw new ApiException(ex.getMessage());
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * An empty or null folder name keeps the item directly in the base directory.
	 */
	private String _getRealPath(String path, Y bean) {
		if (!TextUtils.isEmpty(((StoredItem) bean).getFolderName())) {
			path += "/" + ((StoredItem) bean).getFolderName();
		}
		return path;
	}

	/**
	 * Matches names ending in "-<suffix>.json" regardless of case, so the header file, which lacks
	 * the hyphen, is left out. Returns null when the directory does not exist, as File.listFiles
	 * does.
	 */
	public final File[] listFiles(final String folderName) throws ApiException {
		final String fileSuffixString = "-" + fileSuffix + ".json";
		String pathLocal = getBaseDirectory();
		if (!TextUtils.isEmpty(folderName)) {
			pathLocal += "/" + folderName;
		}
		File directoryLocal = new File(pathLocal);
		File[] result = directoryLocal.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return filename.toLowerCase().endsWith(fileSuffixString.toLowerCase());
			}
		});
		return result;
	}

	/**
	 * Builds the name from requestId padded to 11 digits, so 42 gives "00000000042-" plus the
	 * suffix. It therefore finds only items whose getFileId returned that padded form. folderName
	 * is appended as given, unlike in listFiles, which skips an empty one.
	 */
	public final Y loadItem(String folderName, Long requestId) throws ApiException {
		final String pathLocal = getBaseDirectory() + "/" + folderName;
		File directoryLocal = new File(pathLocal);
		ControllerFactory.createJsonFileCtrl();
		File file = new File(directoryLocal, String.format("%011d", requestId) + "-" + fileSuffix + "." + ApiGateway.FORMAT_JSON);
		return readJsonFile(file);
	}

	/**
	 * When the file is missing or parses to null, a fresh header is written in its place and a new
	 * empty header is returned. Only a successfully parsed header is returned as read. Read and
	 * parse errors become ApiException.
	 */
	public final T loadHeader() throws ApiException {
		FileInputStream fis = null;
		ByteArrayOutputStream memory = null;
		try {
			final String pathLocal = getBaseDirectory();
			File directoryLocal = new File(pathLocal);
			ControllerFactory.createJsonFileCtrl();
			final File file = new File(directoryLocal, fileSuffix + "." + ApiGateway.FORMAT_JSON);
			if (file.exists()) {
				fis = new FileInputStream(file);
				byte[] buffer = new byte[fis.available()];
				fis.read(buffer);
				memory = new ByteArrayOutputStream();
				memory.write(buffer);
				Object headerBean = null;
				headerBean = ControllerFactory.createGsonCtrl().fromJson(memory.toString(), createHeader().getClass());
				if (headerBean == null) {
					saveHeader(createHeader());
				} else {
					return (T) headerBean;
				}
			} else {
				saveHeader(createHeader());
			}
		} catch (Exception e) {
			throw new ApiException("Unable to load JSON File " + e, e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
			if (memory != null) {
				try {
					memory.close();
				} catch (IOException e) {
				}
			}
		}
		// Reached after the fresh header was written; this is a second instance from createHeader,
		// not the one saved.
		return createHeader();
	}

	/**
	 * Unreadable files are logged and left out, so the list may be shorter than the directory
	 * listing. An empty or missing folder gives an empty list.
	 */
	public final ArrayList<Y> loadAll(String folderName) throws ApiException {
		final ArrayList<Y> savedItems = new ArrayList<Y>();
		File[] files = listFiles(folderName);
		if (files != null && files.length > 0) {
			ArrayList<File> sortedFiles = sortFiles(files);
			for (File currentFile : sortedFiles) {
				try {
					savedItems.add(readJsonFile(currentFile));
				} catch (Exception e) {
					Log.e(this.getClass().getSimpleName(), "Error recovering the file " + currentFile.getName() + " related to the requestId "
							+ e.getMessage());
				}
			}
		}
		return savedItems;
	}

	public final ArrayList<Y> loadPage(String folderName, int startRow) throws ApiException {
		final ArrayList<Y> savedItems = new ArrayList<Y>();
		File[] files = listFiles(folderName);
		if (files != null && files.length > 0) {
			ArrayList<File> sortedFiles = sortFiles(files);

			int current = 0;
			for (File currentFile : sortedFiles) {
				// Keeps positions startRow through startRow + 50, at most 51 items: startRow 0
				// reads positions 0 to 50, and startRow 51 reads 51 to 101. Positions outside the
				// window are counted without reading the file.
				if (current < startRow || (current >= startRow + 50 + 1)) {
					current++;
					continue;
				}
				try {
					savedItems.add(readJsonFile(currentFile));
				} catch (Exception e) {
					Log.e(this.getClass().getSimpleName(), "Error recovering the file " + currentFile.getName() + " related to the requestId "
							+ e.getMessage());
					// a file that fails to load does not count towards the page
					continue;
				}
				current++;
			}
		}
		return savedItems;
	}

	/**
	 * Does nothing when the padded file name is absent.
	 */
	public final void deleteItem(String folderName, Long requestId) throws ApiException {
		final String pathLocal = getBaseDirectory() + "/" + folderName;
		File directoryLocal = new File(pathLocal);
		ControllerFactory.createJsonFileCtrl();
		File file = new File(directoryLocal, String.format("%011d", requestId) + "-" + fileSuffix + "." + ApiGateway.FORMAT_JSON);
		if (file.exists()) {
			file.delete();
		}
	}
}
