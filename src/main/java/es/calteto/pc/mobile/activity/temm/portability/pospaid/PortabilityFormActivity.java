/*
 * Gives the shared form screen the post-paid portability request stored in the session, the same
 * object that LinesDataActivity writes back in saveLines.
 */
package es.calteto.pc.mobile.activity.temm.portability.pospaid;

import es.calteto.pc.mobile.activity.temm.PortabilityTEMMFormActivity;

import unnamed.SessionState;
import unnamed.Form;
import unnamed.PortabilityRequest;

/**
 * View that show the form result.
 */
public class PortabilityFormActivity extends PortabilityTEMMFormActivity {

    @Override
    public final Form getRequest() {
        return (PortabilityRequest) SessionState.getInstance().catalogBean;
    }

}
