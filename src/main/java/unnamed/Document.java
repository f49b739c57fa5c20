/*
 * Abstract base for a signable document. Subclasses supply saving, generation, loading,
 * completeness checks, path resolution and page listing. The base keeps the page files, personal
 * data and a lazily created list of signature lines. It also provides helpers to find files by
 * name prefix, to name signature images after documentId and to summarise the device for
 * diagnostics.
 */
package unnamed;

import android.os.Build;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class Document {

	public ArrayList<String> pageFiles;
	public String errorMessage;
	public String name;
	public String folioId;
	public String sourcePath;
	public String documentId;
	public PersonalData personalData;
	/**
	 * Stays null until addSignature or addMsisdn creates it.
	 */
	public SignatureList lines;
	public boolean printed;
	
	public abstract boolean save(SaveCallback callback) throws ApiException;
	public abstract void generate() throws ApiException;
	public abstract void clear();
	public abstract boolean isComplete();
	public abstract String resolvePath(String path);
	public abstract ArrayList<String> listPages();
	public abstract Document loadDocument(String path) throws ApiException;

	public static List<File> findFilesByPrefix(final File directory, final String prefix) {
		List<File> list = new ArrayList<File>();
		// Only regular files whose name starts with the prefix plus "_" match. For example, prefix
		// D12 takes D12_1.jpg but not D123.jpg. A missing path or one that is not a directory
		// yields an empty list.
		String prefixName = prefix+"_";
		if (directory.exists() && directory.isDirectory()) {
			for (File file : directory.listFiles()) {
				if (!file.isDirectory()) {
					if (prefixName != null && (prefixName != "")) {
						if (file.getName().startsWith(prefixName)) {
							list.add(file);							
						}
					} else {
						list.add(file);
					}
				}
			}
		}
		return list;
	}
	public final String getFileName(String suffix) {
		// With documentId D7 and suffix client, this gives "D7_client_sign.jpg".
		return this.documentId+"_"+ suffix +"_sign.jpg";
	}	
	public final void addSignature(PortabilityLine mark) {
		if (this.lines == null) {
			this.lines = new SignatureList();
		}
		this.lines.add(mark);
	}		
	public final void addMsisdn(String msisdn) {
		if (this.lines == null) {
			this.lines = new SignatureList();
		}
		// Each msisdn is wrapped in a new PortabilityLine and shares the list used by
		// addSignature.
		this.lines.add(new PortabilityLine(msisdn));
	}	
	public boolean isPrinted() {
		return this.printed;
	}	
	protected final String getDeviceInfo() {
		String mResult = "Null/Empty";
		try {
			String className = this.getClass().getSimpleName();
			mResult = "Debug-infos:";
			mResult += "\n OS Version: " + System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")";
			mResult += "\n OS API Level: " + Build.VERSION.SDK_INT;
			mResult += "\n Device: " + Build.DEVICE;
			mResult += "\n Model (and Product): " + Build.MODEL + " ("+ Build.PRODUCT + ")";
			mResult += "\n RELEASE: " + Build.VERSION.RELEASE;
			mResult += "\n BRAND: " + Build.BRAND;
			mResult += "\n DISPLAY: " + Build.DISPLAY;
			mResult += "\n CPU_ABI: " + Build.CPU_ABI;
			mResult += "\n CPU_ABI2: " + Build.CPU_ABI2;
			mResult += "\n UNKNOWN: " + "unknown";
			mResult += "\n HARDWARE: " + Build.HARDWARE;
			mResult += "\n Build ID: " + Build.ID;
			mResult += "\n MANUFACTURER: " + Build.MANUFACTURER;
			mResult += "\n SERIAL: " + Build.SERIAL;
			mResult += "\n USER: " + Build.USER;
			mResult += "\n HOST: " + Build.HOST;
			mResult += "\n APP Version: "+SessionState.getVersionString();
			
			// The returned summary has seven semicolon-separated parts: app version, OS version
			// with incremental build, SDK level, device, brand, model and release.
			String info = SessionState.getVersionString() + ";";
			info += System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ");";
			info += Build.VERSION.SDK_INT + ";";
			info += Build.DEVICE + ";";
			info += Build.BRAND + ";";
			info += Build.MODEL + ";";
			info += Build.VERSION.RELEASE;
			return info;

		} catch (Exception ex) {
			// On any failure the error is logged and sent to CrashLog, and the caller gets "Device
			// Info error".
			Log.e(getClass().getSimpleName(),"Error getting Device INFO");
			CrashLog.logException(ex);
		} 
		return "Device Info error";
	}	
}
