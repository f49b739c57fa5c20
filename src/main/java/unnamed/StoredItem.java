package unnamed;

/**
 * Interfaz para mandar los datos de los items guardados. Interface to send the data of the saved items.
 * 
 * 
 */
public interface StoredItem {

	/** Record ID */
	public String getFileId();

	/** Folder name */
	public String getFolderName();

}
