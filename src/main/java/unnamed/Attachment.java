/*
 * Serializable record of one file: id, name, type, checksum and path.
 */
package unnamed;

import java.io.Serializable;

public final class Attachment implements Serializable {
	private static final long serialVersionUID = 1L;
	public Long id; 
	public String fileName;
	public String type;
	public String checksum;
	public String path;
}
