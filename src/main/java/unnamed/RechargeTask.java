package unnamed;

import android.os.AsyncTask;

public final class RechargeTask extends AsyncTask{
	private RechargeData request;
	
	private String resultMessage = null;
	private StatusCallback listener = null;
	private String amount = null;
	private boolean isChangeOperator;
	
	/**
	 * Argument order picks the mode: (callback, amount, recharge) recharges, and (callback,
	 * recharge, amount) validates.
	 */
	public RechargeTask(StatusCallback callback, String tempAmount, RechargeData recharge) {
		this.listener = callback;
		this.request = recharge;
		this.amount = tempAmount;
		this.isChangeOperator = false;
	}
	
	/**
	 * To validate recharge
	 * @param listener
	 * @param recharge
	 * @param temmAmount
	 */
	public RechargeTask(StatusCallback listener,RechargeData recharge, String temmAmount) {
		this.listener = listener;
		this.request = recharge;
		this.amount = temmAmount;		
		this.isChangeOperator = true;
	}
	
	private Boolean onReady() {
		try {
			String amount = this.request.amount;
			String user = this.request.user;
			String pin = this.request.pin;
			
			// A non-numeric amount throws here and becomes a failure with the exception message.
			Long totalAmount = Long.valueOf(amount);
			
			PortabilityService service = PortabilityService.getInstance();

			Vendor vendor = ((Vendor) SessionState.getInstance().userBean);
			if (isChangeOperator){
				resultMessage = service.validateRecharge(this.amount, totalAmount, user, pin, vendor.cacInterno);
				// Validation fails only when the message starts with "error".
				if (resultMessage.startsWith("error"))
					return false;
				return true;
			}else{
				resultMessage = service.recharge(this.amount, totalAmount, user, pin, vendor.cacInterno);
			}
			// For a recharge, a null message means success; otherwise only a message starting with
			// the fixed text below counts as success.
			if (resultMessage ==null)
				return true;
			return resultMessage.startsWith("La recarga se hará efectiva en el momento del cambio de operadora,");
		} catch (Exception ex) {
			resultMessage = ex.getMessage();
			return false;
		}
	}
	
	@Override
	protected final Object doInBackground(Object[] p1) {
		return onReady();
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
