/*
 * Checks whether a prepaid portability request is ready, and fills birth date and sex from a CURP.
 * isComplete runs its checks in order: the NIP, or else the identity-card photos in the
 * portability directory, and then the saved JSON request file. The first failure sets errorMessage
 * and returns false. Debug mode skips every check.
 */
package unnamed;

import android.text.TextUtils;

import java.io.File;

public class SimplePortabilityRequest extends PrepaidPortabilityRequest {

    public boolean identityRequired;
    public boolean nipRequired;

    @Override
    public final boolean isComplete() {
        if ( PreferencesStore.getInstance().isAppDebugMode() ) {
            return true;
        }

        final File saved = new File( PathCache.getInstance().getPortabilityDir() );
        final File jsonRequest = new File(saved, resolvePath("JSON_DATA"));
        String errorMsg = null;

        // When nipRequired is true, identityRequired is ignored and no photo files are checked.
        if ( this.nipRequired ) {

            if ( TextUtils.isEmpty( nip ) ) {
                errorMsg = "El NIP no esta informado";
            }

            if (errorMsg != null) {
                this.errorMessage = errorMsg;
                return false;
            }

        } else if ( this.identityRequired ) {

            final File idCard = new File(saved, resolvePath("ICARD"));
            final File idCardRev = new File(saved, resolvePath("ICARD_REV"));

            // Without a CURP both photos are required; the front is checked first, so only one
            // message is reported.
            if ( personalData != null && TextUtils.isEmpty( personalData.curp ) ) {

                if ( idCard.exists() == false) {
                    errorMsg = "Falta la fotografia de la cedula de identidad";
                } else if (idCardRev.exists() == false) {
                    errorMsg = "Falta la fotografia del reverso de la cedula de identidad";
                }
            }

            // With a CURP the photos are optional but must come as a pair. A null personalData
            // skips both photo checks.
            if ( personalData != null && TextUtils.isEmpty( personalData.curp ) == false ) {
                if ( idCard.exists() && idCardRev.exists() == false ) {
                    errorMsg = "Fotografia cedula identidad opcional. Falta el reverso";
                } else if ( idCard.exists() == false && idCardRev.exists() ) {
                    errorMsg = "Fotografia cedula identidad opcional. Existe reverso pero falta fotografia";
                }
            }

            if (errorMsg != null) {
                this.errorMessage = errorMsg;
                return false;
            }
        }

        // The saved JSON request must exist even when the earlier checks pass.
        if ( jsonRequest.exists() == false ) {
            this.errorMessage = "Falta guardar la solicitud antes de enviarla";
            return false;
        }

        return true;
    }

    /**
     * Fills birth date (dd/MM/yyyy) and sex ("1" H, "0" M) from a valid CURP: yymmdd at positions
     * 5-10, sex at 11, and a digit at 17 for a birth before 2000 or a letter from 2000 on.
     */
    public final void updateFromCurp() {
        // Requires a non-null personalData and a CURP of at least 17 characters; anything shorter
        // throws.
        String curp = personalData.curp;
        String century = Character.isDigit(curp.charAt(16)) ? "19" : "20";
        // For example, "850312" at indexes 4-9 with a digit at index 16 gives "12/03/1985".
        personalData.birthDate = curp.substring(8, 10) + "/" + curp.substring(6, 8) + "/" + century + curp.substring(4, 6);
        personalData.sex = curp.charAt(10) == 'H' ? "1" : "0";
    }

}
