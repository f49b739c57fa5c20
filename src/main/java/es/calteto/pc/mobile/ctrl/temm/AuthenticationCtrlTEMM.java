/*
 * Logs a user in and records the outcome in the shared SessionState. With network, the password is
 * encoded (Base64 in ONIX mode, lowercase SHA-256 hex otherwise) and sent to PortabilityService
 * for authentication. Without network, the credentials are checked against the last user stored in
 * PreferencesStore, and the vendor is rebuilt from the local user file and stored preferences.
 * Either way a new UserSession records the credentials and whether vendor data was obtained, and
 * it becomes SessionState's configBean.
 */
package es.calteto.pc.mobile.ctrl.temm;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import unnamed.UserSession;
import unnamed.SessionInfo;
import unnamed.Vendor;
import unnamed.AuthService;
import unnamed.PortabilityService;
import unnamed.ApiException;
import unnamed.SessionState;
import unnamed.PreferencesStore;

/**
 * Authentication and session controller.
 */
public class AuthenticationCtrlTEMM extends AuthService {

    /**
     * Returns the raw 32-byte SHA-256 digest of the input's bytes; a missing algorithm is logged
     * and turned into an ApiException, so callers see a single error type.
     */
    private byte[] sha256Bytes(final String input) throws ApiException {

        MessageDigest digest;

        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException ex) {
            Log.e(this.getClass().getSimpleName(), "Unable to codify in SHA256 " + ex.getMessage());
            throw new ApiException("Incapaz de codificar en SHA256 " + ex.getMessage());
        }

        digest.reset();
        return digest.digest(input.getBytes());
    }

    /** {@inheritDoc} */
    @Override
    public final SessionInfo login(final String username, final String password) throws ApiException {
        UserSession configBean = new UserSession();
        configBean.userName = username;
        configBean.password = password;

        Vendor vendor = null;

        if (!SessionState.getInstance().isNetworkAvailable()) {
            // if we don't have network
            // let's get the data from last logged user stored in
            // Shared Preferences.
            String lastUsername = PreferencesStore.getInstance().getUsername();
            String lastPassword = PreferencesStore.getInstance().getPassword();
            String lastVersionAccess = PreferencesStore.getInstance().getVersionLastAccess();
            String currentVersion = PreferencesStore.getInstance().getAppVersion();

            // Offline login needs all three to hold: the same username; a password whose hash,
            // computed with the part of the stored value before the first ':', equals the whole
            // stored value; and an app version equal to the one recorded at the last access. For a
            // stored value "abc:def", hashPassword receives "abc".
            if ((username != null && lastUsername != null && username.equals(lastUsername))
                    && (password != null && lastPassword != null
                            && PreferencesStore.hashPassword(password, lastPassword.split(":")[0]).equals(lastPassword))
                    && (lastVersionAccess != null && currentVersion.equals(lastVersionAccess))) {

                // the stored user keeps the userId and features of its last online login
                vendor = JsonFileCtrlTEMM.loadUser();
                // loadUser returns an empty Vendor when the user file is absent, so in that case
                // only the fields set here and below carry data.
                vendor.username = username;
                vendor.diCode = PreferencesStore.getInstance().getDicode();
                vendor.idCode = PreferencesStore.getInstance().getIdCode();

                // In ONIX mode the DO code and the PDV id also come from preferences.
                if (PreferencesStore.getInstance().isOnixEnabled()) {
                    vendor.doCode = PreferencesStore.getInstance().getOnixDo();
                    vendor.idPdvOnix = PreferencesStore.getInstance().getIdPdvOnix();
                }
            } else {
                Log.e(this.getClass().getSimpleName(), "It is not possible validate against last user or is wrong");
                throw new ApiException("Unable to validate user&password...");
            }
        } else { // we have connectivity
            byte[] passwordByte = null;

            String encodedPass = null;

            boolean isOnix = PreferencesStore.getInstance().isOnixEnabled();

            String onixVersion = PreferencesStore.getInstance().getAppVersion();

            if (isOnix) {
                // Encode in 64.
                try {
                    encodedPass = Base64.encodeToString(password.getBytes("UTF-8"), Base64.DEFAULT);
                } catch (UnsupportedEncodingException ex) {
                    Log.e(this.getClass().getSimpleName(), "It is not possible Encoding base64 password.");
                    throw new ApiException("Incapaz de codificar en base64 password.");
                }
            } else {
                // Encode in SHA-256
                passwordByte = sha256Bytes(password);

                // A 32-byte digest gives the format "%064X", so the hex string always has 64
                // digits and keeps the leading zeros that BigInteger alone would drop; a digest
                // starting with byte 0x0A begins "0A", which becomes "0a" after lowercasing.
                String format = "%0" + (passwordByte.length * 2) + "X";
                encodedPass = String.format(format, new BigInteger(1, passwordByte));
                encodedPass = encodedPass.toLowerCase();
            }

            // Authenticate using webservice: Use credentials and onix password with base64 or sha256
            vendor = PortabilityService.getInstance().authenticate(username, encodedPass, isOnix, onixVersion);

            // ONIX returns the DO in the DI field, so the value is copied across.
            if (isOnix && vendor != null) {
                // DI is DO in ONIX
                vendor.doCode = vendor.diCode;
            }

            // Verified only when the service returned a vendor with a non-empty username; offline
            // logins never set this flag.
            configBean.verified = vendor != null && !TextUtils.isEmpty(vendor.username);

        }

        // dataComplete reports only whether a vendor object was produced, not whether it was
        // verified.
        configBean.dataComplete = vendor != null;
        // Session object
        SessionState.getInstance().configBean = configBean;

        return vendor;

    }

}
