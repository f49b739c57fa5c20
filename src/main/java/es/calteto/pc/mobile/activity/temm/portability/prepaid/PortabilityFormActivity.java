package es.calteto.pc.mobile.activity.temm.portability.prepaid;

import es.calteto.pc.mobile.activity.temm.PortabilityTEMMFormActivity;

import unnamed.SessionState;
import unnamed.Form;
import unnamed.PrepaidPortabilityRequest;

public class PortabilityFormActivity extends PortabilityTEMMFormActivity {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * es.calteto.pc.mobile.activity.temm.PortabilityTEMMFormActivity#getRequest()
	 */
	@Override
	public final Form getRequest() {
		// The session's catalog bean must be a PrepaidPortabilityRequest; any other type fails this
		// cast.
		return (PrepaidPortabilityRequest) SessionState.getInstance().catalogBean;
	}

}
