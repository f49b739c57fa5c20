/*
 * Runs either a top-up or a recharge validation through PortabilityService for the logged-in
 * vendor. It reports a Boolean and the service message to a StatusCallback, calling onReady before
 * the work and onStatus after. The constructor used decides which service call runs.
 */
package unnamed;

import android.os.AsyncTask;

public final class RechargeTask extends AsyncTask{
	private RechargeData request;
	
	private String resultMessage = null;
	private StatusCallback listener = null;
	private String number = null;
	private boolean isChangeOperator;
	
	/**
	 * Argument order picks the mode: (callback, msisdn, recharge) recharges, and (callback,
	 * recharge, icc) validates.
	 */
	public RechargeTask(StatusCallback callback, String msisdn, RechargeData recharge) {
		this.listener = callback;
		this.request = recharge;
		this.number = msisdn;
		this.isChangeOperator = false;
	}
	
	/**
	 * To validate recharge
	 * @param listener
	 * @param recharge
	 * @param icc
	 */
	public RechargeTask(StatusCallback listener,RechargeData recharge, String icc) {
		// In validation mode the number field holds the icc rather than an msisdn.
		this.listener = listener;
		this.request = recharge;
		this.number = icc;		
		this.isChangeOperator = true;
	}
	
	private Boolean performRecharge() {
		try {
			String amount = this.request.amount;
			String user = this.request.user;
			String pin = this.request.pin;
			
			// A non-numeric amount throws here, so the result is false and the exception message
			// is reported.
			Long totalAmount = Long.valueOf(amount);
			
			PortabilityService service = PortabilityService.getInstance();

			Vendor vendor = ((Vendor) SessionState.getInstance().userBean);
			if (isChangeOperator){
				resultMessage = service.validateRecharge(this.number, totalAmount, user, pin, vendor.cacInterno);
				// In validation mode, any message that does not start with "error" counts as
				// success. For example, "ok" gives true and "error: x" gives false.
				if (resultMessage.startsWith("error"))
					return false;
				return true;
			}else{
				resultMessage = service.recharge(this.number, totalAmount, user, pin, vendor.cacInterno);
			}
			// In recharge mode, a null message is success. A non-null message succeeds only if it
			// starts with the fixed deferred-recharge text; any other text gives false and is
			// passed to onStatus.
			if (resultMessage ==null)
				return true;
			return resultMessage.startsWith("La recarga se hará efectiva en el momento del cambio de operadora,");
		} catch (Exception ex) {
			// The exception message becomes the text handed to onStatus.
			resultMessage = ex.getMessage();
			return false;
		}
	}
	
	@Override
	protected final Object doInBackground(Object[] p1) {
		return performRecharge();
	}
    
	@Override
	protected final void onPostExecute(Object response) {
		Boolean result = (Boolean) response;
		listener.onStatus(result, resultMessage);
	}
	
	@Override
	protected final void onPreExecute() {
		listener.onReady();
	}
}
