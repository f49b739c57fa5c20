/*
 * Carries a QR code's mode, error-correction level, version, mask pattern and module matrix, and
 * formats them as a multi-line text block framed by << and >>. maskPattern starts at -1 until it
 * is set.
 */
package unnamed;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.decoder.Mode;
import com.google.zxing.qrcode.decoder.Version;

public final class QrCode {

    Mode mode;
    ErrorCorrectionLevel ecLevel;
    Version version;
    public ByteMatrix matrix;
    int maskPattern;

    public QrCode() {
        maskPattern = -1;
    }

    public final String toString() {
        // The builder grows past 200 characters as needed when a matrix is printed.
        StringBuilder stringbuilder = new StringBuilder(200);
        stringbuilder.append("<<\n");
        stringbuilder.append(" mode: ");
        stringbuilder.append(mode);
        stringbuilder.append("\n ecLevel: ");
        stringbuilder.append(ecLevel);
        stringbuilder.append("\n version: ");
        stringbuilder.append(version);
        stringbuilder.append("\n maskPattern: ");
        stringbuilder.append(maskPattern);
        // A missing matrix is printed as "null" instead of calling its toString.
        if(matrix == null)  {
            stringbuilder.append("\n matrix: null\n");
        } else {
            stringbuilder.append("\n matrix:\n");
            stringbuilder.append(matrix.toString());
        }
        stringbuilder.append(">>\n");
        return stringbuilder.toString();
    }
}
