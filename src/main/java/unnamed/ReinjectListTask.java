/*
 * Loads one page of rejected portability requests and shows it. Filters come from the public
 * fields or, when execute passes six strings, from the arguments in this order: port id, date
 * from, date to, request id, msisdn, last ones. The service receives the current reference and a
 * page size of 10, and reference then holds the cursor for the next page, or 0 when there is none.
 * Rows are appended to an open ReinjectListActivity or passed to a new one together with the
 * filters and the reference.
 */
package unnamed;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import es.calteto.pc.mobile.activity.SPNvActivity;
import es.calteto.pc.mobile.activity.temm.reinject.ReinjectListActivity;
import es.calteto.pc.mobile.base.temm.RejectedRequest;

public final class ReinjectListTask extends AsyncTask {

	public String dateTo;
	public String requestIdInPc;
	public String portId;
	public String msisdn;
	public String lastOnes;
	public String dateFrom;
	/**
	 * Starts at -1. After each load it holds the idRequestData of the last kept row when more rows
	 * exist, and 0 otherwise.
	 */
	public int reference = -1;

	private RejectedRequestList results = null;
	private String errorMessage = null;

	private SPNvActivity activity = null;

	private int pageSize = 10;

	public ReinjectListTask(SPNvActivity activity) {
		this.activity = activity;
	}

	private Boolean loadReinjectList(String... p1) {
		
		if (p1 != null) {
			// With fewer than six arguments, the index exception is swallowed and the fields
			// assigned so far stay set. For example, two arguments set only portId and dateFrom.
			try {
				this.portId = p1[0];
				this.dateFrom = p1[1];
				this.dateTo = p1[2];
				this.requestIdInPc = p1[3];
				this.msisdn = p1[4];
				this.lastOnes = p1[5];
			} catch (Exception ex) {
				
			}
		}

		try {
			this.results = PortabilityService.getInstance().getRejectedRequests(this.portId, this.dateFrom, this.dateTo
				,this.requestIdInPc, this.msisdn, this.lastOnes, "" + this.reference, "" + this.pageSize);

			// A list longer than pageSize loses its last row, and the new last row gives the next
			// reference. For example, 11 rows keep 10 and use row 10's id; 10 or fewer rows set 0.
			if (this.results.size() > this.pageSize) {
				this.results.remove(this.results.size() - 1);
				RejectedRequest rr = (RejectedRequest) this.results.get(this.results.size() - 1);
				// idRequestData must parse as an int, otherwise the catch below turns the whole
				// load into a failure.
				this.reference = Integer.parseInt(rr.idRequestData);
			} else {
				this.reference = 0;
			}

			return true;
		} catch (Exception e) {
			this.errorMessage = e.getMessage();
			return false;
		}
	}

	@Override
    protected final Object doInBackground(Object[] p1) {
        return loadReinjectList(java.util.Arrays.copyOf(p1, p1.length, String[].class));
    } 

    @Override
    protected final void onPostExecute(Object response) {

		Boolean success = (Boolean)response;
		try {

			ProgressDialogHelper.progressDialog.hide();

			if (success) {

				if (this.results != null && this.results.size() == 0) {
					this.activity.showToastLong("No se han encontrado datos");
					return;
				}

				// On the list screen, each further page is appended to the rows already shown.
				if (this.activity instanceof ReinjectListActivity) {
					ReinjectListActivity activity = (ReinjectListActivity) this.activity;

					activity.rejectedRequests.addAll(results);
					RejectedRequestAdapter rejectedAdapter = (RejectedRequestAdapter) activity.getRequestList().getAdapter();
					rejectedAdapter.notifyDataSetChanged();


				} else {

					Intent resultList = new Intent(this.activity.getApplicationContext(), ReinjectListActivity.class);
					Bundle b = new Bundle();

					// Every filter is stored, even when null, along with the reference, so the new
					// screen can request the following page.
					b.putParcelableArrayList("RESULT_LIST", this.results);
					b.putString("PORTID", portId);
					b.putString("DATEFROM", dateFrom);
					b.putString("DATETO", dateTo);
					b.putString("REQUESTID_IN_PC", requestIdInPc);
					b.putString("MSISDN", msisdn);
					b.putString("LASTONES", lastOnes);
					b.putInt("REFERENCE", this.reference);

					resultList.putExtras(b);
					this.activity.startActivity(resultList);
				}

			} else {
				// A failed load shows the exception message, which may be null.
				this.activity.showToastLong(this.errorMessage);
			}
		} catch (Exception e) {
			
		}
	}

    @Override
    protected final void onPreExecute() {
		// Shows the shared progress dialog, which onPostExecute hides.
		ProgressDialogHelper.showLoading(this.activity);
		super.onPreExecute();
	}
}
