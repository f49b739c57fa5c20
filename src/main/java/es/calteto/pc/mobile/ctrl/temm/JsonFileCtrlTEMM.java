/*
 * Reads and writes portability data as JSON files under the directory given by PathCache. loadUser
 * and saveUser keep the logged-in vendor in a single USER_BEAN file through GsonCtrl, and the
 * offline login path reads it back. getService and getServiceWithArg choose a request class from a
 * file-name prefix and let that class load the document.
 */
package es.calteto.pc.mobile.ctrl.temm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.Document;
import unnamed.PortabilityRequest;
import unnamed.PrepaidPortabilityRequest;
import unnamed.Vendor;
import unnamed.ApiGateway;
import unnamed.ApiException;
import unnamed.PathCache;

/**
 * Concrete ApiGateway reading Documents from JSON files in a local folder.
 */
public class JsonFileCtrlTEMM extends ApiGateway {

    /**
     * Returns an empty Vendor, not null, when the file does not exist; any read or parse error
     * becomes an ApiException.
     */
    public static Vendor loadUser() throws ApiException {

        FileInputStream fis = null;
        ByteArrayOutputStream baos = null;

        Vendor auxBean = new Vendor();

        try {
            File path = new File(PathCache.getInstance().getPortabilityDir());
            File file = new File(path, "USER_BEAN." + FORMAT_JSON);

            if (file.exists()) {

                fis = new FileInputStream(file);

                // The whole file goes into one buffer sized by available() and is then decoded as
                // a string in the platform's default charset.
                byte[] data = new byte[fis.available()];
                fis.read(data);

                baos = new ByteArrayOutputStream();
                baos.write(data);

                auxBean = GsonCtrl.getInstance().fromJson(baos.toString(), auxBean.getClass());
            }
        } catch (Exception ex) {
            throw new ApiException("Error deserializando usuario: " + ex.getStackTrace());
        } finally {

            // Both streams are closed in finally, so they are released whether parsing succeeded
            // or threw; errors on close are ignored.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ex) {
                    // ignored
                }
            }

            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException ex) {
                    // ignored
                }
            }
        }
        return auxBean;
    }

    /**
     * Creates the directory if needed and overwrites the file with the vendor's JSON; any failure
     * is swallowed, so callers get no signal when nothing was written.
     */
    public static void saveUser(Vendor vendor) {

        try {
            File path = new File(PathCache.getInstance().getPortabilityDir());

            if (!path.exists()) {
                path.mkdirs();
            }

            String fileName = "USER_BEAN." + FORMAT_JSON;

            File file = new File(path, fileName);

            FileOutputStream fos = null;

            fos = new FileOutputStream(file);
            try {
                fos.write(GsonCtrl.getInstance().toJson(vendor).getBytes());
            } finally {
                fos.close();
            }

        } catch (Exception ex) {
            // Nothing
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Document getService(final String prefix) throws ApiException {

        Document doc = null;

        // Both checks run, so a prefix matching both constants ends up as a PortabilityRequest,
        // and a prefix matching neither returns null.
        if (prefix.startsWith(PREFIX_POR_PRE)) doc = new PrepaidPortabilityRequest().loadDocument(prefix);
        if (prefix.startsWith(PREFIX_POR_POS)) doc = new PortabilityRequest().loadDocument(prefix);

        return doc;
    }

    @Override
    public final Document getServiceWithArg(String filter, String id) throws ApiException {

        // The filter is compared ignoring case, and the file name is built from the prefix, the
        // id, a dot and FORMAT_JSON; for example, id "42" gives PREFIX_POR_PRE + "42." +
        // FORMAT_JSON.
        if (filter != null && filter.equalsIgnoreCase(ApiGateway.PREFIX_POR_PRE))
            return new PrepaidPortabilityRequest().loadDocument(
                    ApiGateway.PREFIX_POR_PRE + id + "." + ApiGateway.FORMAT_JSON);

        if (filter != null && filter.equalsIgnoreCase(ApiGateway.PREFIX_POR_POS))
            return new PortabilityRequest().loadDocument(
                    ApiGateway.PREFIX_POR_POS + id + "." + ApiGateway.FORMAT_JSON);

        // A null filter or an unrecognised prefix returns null.
        return null;
    }
}
