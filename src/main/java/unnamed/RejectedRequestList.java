/*
 * Concrete list type that the rejected-request adapters build and cast to.
 */
package unnamed;

import es.calteto.pc.mobile.base.temm.RejectedRequest;

import java.util.ArrayList;

public class RejectedRequestList extends ArrayList<RejectedRequest> {

}
