/*
 * Lets a vendor reserve a line for a prepaid portability request, check the reservation, and then
 * go on to commercial data. onCreate requires the logged-in vendor to have a doCode. It pre-fills
 * the phone number and ICC from the request held in the session's catalogBean, and runs UpdateTask
 * straight away when a temporary MSISDN is already stored. onReserve and onUpdate validate the two
 * fields into phoneNumber and iccNumber, then start ReserveTask or UpdateTask; their onPostExecute
 * methods switch the status text, the ICC field and the Reserve, Next and Update buttons. onNext
 * copies the form back into the request, calls generate and opens CommercialDataActivity.
 */
package es.calteto.pc.mobile.activity.temm.portability.prepaid;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;

import es.calteto.pc.mobile.R;
import es.calteto.pc.mobile.activity.SPNvActivity;

import unnamed.SessionState;
import unnamed.BooleanCallback;
import unnamed.CurpUtils;
import unnamed.PortabilityLine;
import unnamed.PrepaidPortabilityRequest;
import unnamed.PortabilityService;
import unnamed.PreferencesStore;
import unnamed.ProgressDialogHelper;
import unnamed.ReferenceData;
import unnamed.SignatureList;
import unnamed.Vendor;

/**
 * As a BooleanCallback, onResult hides the no-op-code row when given true and shows it when given
 * false.
 */
public class DSAReserveActivity extends SPNvActivity implements BooleanCallback {

	private static final String TAG = "DSAReserveActivity";

	/**
	 * Shared through the session: read from SessionState catalogBean in onCreate and written back
	 * there in onNext. When the session holds none it is null, and onCreate then skips both the
	 * pre-fill and the update.
	 */
	private PrepaidPortabilityRequest request = null;

	/**
	 * Set only by validateInput and then handed to the tasks, so they hold the values from the
	 * last validation, not the live field text.
	 */
	private String phoneNumber;
	private String iccNumber;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null doCode finishes the activity before any layout is set, so none of the view
		// lookups below run. The cast assumes the session's userBean is a Vendor.
		if (((Vendor) SessionState.getInstance().userBean).doCode == null) {
			showToastLong(getString(R.string.errorEstablishmentRequired));
			DSAReserveActivity.this.finish();
			return;
		} else {
			setContentView(R.layout.dsareserve_activity);
		}

		// Bean
		request = (PrepaidPortabilityRequest) SessionState.getInstance().catalogBean;

		// Runs before the request pre-fill below, so when a request exists its ICC is applied
		// after this demo value.
		if (PreferencesStore.getInstance().isDemoMode()) {
			setDefaultTextById(R.id.editTextIcc, CurpUtils.getDemoIcc());
		}

		if (request != null) {
			// Only the first entry of request.lines feeds the form.
			setTextValue(R.id.editTextTelephoneNumber, -1, request.lines.get(0).msisdn);
			setTextValue(R.id.editTextIcc, -1, request.lines.get(0).icc);

		}

		// All three values must be non-empty. The task is given the request's stored number and
		// ICC, not whatever is currently typed in the fields.
		if (request != null
				&& !TextUtils.isEmpty(request.msisdnTemp)
				&& !TextUtils.isEmpty(request.lines.get(0).msisdn)
				&& !TextUtils.isEmpty(request.lines.get(0).icc)) {
			// Si existe msisdn temporal ya se ha reservado hacemos un update de
			// la informacion por si obtenemos el imsi
			new UpdateTask(this).execute(request.lines.get(0).msisdn, request.lines.get(0).icc);

		}

	}

	/**
	 * Stores the typed temporary MSISDN and IMSI (filled in by a successful UpdateTask) on the
	 * request. It then replaces request.lines with one new line built from the current phone and
	 * ICC fields, discarding any earlier lines.
	 */
	public void onNext(final View view) {

		EditText msisdnTemp = (EditText) findViewById(R.id.editTextMsisdnTemp);
		EditText imsi = (EditText) findViewById(R.id.editTextImsi);

		request.msisdnTemp = msisdnTemp.getText().toString();
		request.imsi = imsi.getText().toString();

		final SignatureList signatureList = new SignatureList();

		EditText editTextTelephoneNumber = (EditText) findViewById(R.id.editTextTelephoneNumber);
		PortabilityLine line = new PortabilityLine(editTextTelephoneNumber.getText().toString());

		EditText editTextIcc = (EditText) findViewById(R.id.editTextIcc);
		line.icc = editTextIcc.getText().toString();

		signatureList.add(line);
		request.lines = signatureList;

		// Written back so the next screen reads the updated request from the session.
		SessionState.getInstance().catalogBean = request;

		try {
			// CommercialDataActivity starts only after generate succeeds; if it throws, this
			// screen stays open and shows the XML error toast.
			request.generate();

			Intent intent = new Intent(getApplicationContext(), CommercialDataActivity.class);
			startActivity(intent);

			DSAReserveActivity.this.finish();
		} catch (Exception e) {
			showToastLong(getString(R.string.errorMessageXML));
		}

	}

	/**
	 * Reads both fields into phoneNumber and iccNumber. An empty phone number shows the field
	 * error and returns before the ICC check runs; otherwise the result is whatever
	 * validateIccField returns. Both tasks therefore start only with fields that passed.
	 */
	private boolean validateInput() {

		phoneNumber = readTextField(this, -1, R.id.editTextTelephoneNumber);
		iccNumber = readTextField(this, -1, R.id.editTextIcc);

		if (TextUtils.isEmpty(phoneNumber)) {
			showFieldError((EditText) findViewById(R.id.editTextTelephoneNumber),
					getString(R.string.inputFieldEmptyErrorMessage));
			return false;
		}

		return validateIccField(null);
	}

	/**
	 * Starts a reservation request with the validated number and ICC; the service only accepts it
	 * here, and the outcome is fetched by UpdateTask.
	 */
	public void onReserve(final View view) {

		if (validateInput()) {
			new ReserveTask(this).execute(phoneNumber, iccNumber);
		}

	}

	/**
	 * Queries the reservation status for the validated number and ICC.
	 */
	public void onUpdate(final View view) {

		if (validateInput()) {
			new UpdateTask(this).execute(phoneNumber, iccNumber);
		}

	}

	/**
	 * Solicita la reserva DSA en segundo plano.
	 */
	public final class ReserveTask extends AsyncTask<String, Void, Boolean> {

		private Context context = null;
		/**
		 * Text shown in the failure toast: the part after the colon, a fixed gateway text, or an
		 * exception message.
		 */
		private String message = null;
		private String resultCode = null;

		public ReserveTask(final Context context) {
			super();
			this.context = context;
		}

		@Override
		protected final Boolean doInBackground(final String... params) {

			try {

				final String phoneNumber = params[0];
				final String iccNumber = params[1];

				final String result = PortabilityService.getInstance().reserveDsa(phoneNumber,
						iccNumber);

				// The service answer is read as code:text. For example, "0:OK" splits to
				// ["0","OK"] and returns true, while "2:a:b" sets message to "a" and returns
				// false. An answer with no colon counts as a gateway error with code 1. For a
				// non-zero code with nothing after the colon, such as "3:", split yields one
				// element, so reading index 1 throws and the catch supplies the message.
				if (result.indexOf(":") != -1) {

					String[] resultSplit = result.split(":");

					if ("0".equals(resultSplit[0])) {
						resultCode = resultSplit[0];

						return true;
					}
					message = resultSplit[1];
					resultCode = resultSplit[0];

				} else {
					message = "Error en el servidor GW";
					resultCode = "1";
				}

				return false;
			} catch (Exception e) {
				// Any exception, including one from a null service result, ends as a failure that
				// carries the exception's message.
				message = e.getMessage();
				resultCode = "1";
				return false;
			}

		}

		/**
		 * Success only means the reservation was accepted for processing: status reads processing,
		 * ICC and Next are locked, and Reserve stays visible. On failure ICC is unlocked, Next is
		 * enabled and Reserve is hidden.
		 */
		@Override
		protected final void onPostExecute(final Boolean result) {

			// Closes the dialog opened in onPreExecute, on both outcomes.
			ProgressDialogHelper.LoadingDialogFragment.hide();

			if (result) {

				final EditText editTextStatus = (EditText) findViewById(R.id.editTextStatus);
				editTextStatus.setText("Procesando Reserva");
				editTextStatus.setEnabled(false);
				EditText editTextIcc = (EditText) findViewById(R.id.editTextIcc);
				editTextIcc.setEnabled(false);

				showToastShort("Su peticion se esta procesando");

				Button reserve = (Button) findViewById(R.id.buttonReserve);
				reserve.setVisibility(View.VISIBLE);

				Button next = (Button) findViewById(R.id.buttonNext);
				next.setEnabled(false);

			} else {
				EditText editTextStatus = (EditText) findViewById(R.id.editTextStatus);
				editTextStatus.setText("Error al solicitar reserva");
				editTextStatus.setEnabled(false);
				showToastShort("Error: " + message);

				Button next = (Button) findViewById(R.id.buttonNext);
				next.setEnabled(true);

				Button reserve = (Button) findViewById(R.id.buttonReserve);
				reserve.setVisibility(View.GONE);

				final EditText editTextIcc = (EditText) findViewById(R.id.editTextIcc);
				editTextIcc.setEnabled(true);
			}

		}

		@Override
		protected final void onPreExecute() {
			// The task is built with the activity itself, which must be a FragmentActivity for
			// this cast.
			ProgressDialogHelper.showLoading((FragmentActivity) context);
		}

	}

	/**
	 * Consulta el estado de la reserva DSA en segundo plano.
	 */
	public final class UpdateTask extends AsyncTask<String, Void, Boolean> {

		private Context context = null;
		private String message = null;
		private String resultCode = null;
		private String msisdnTemp = null;
		private String imsi = null;

		public UpdateTask(final Context context) {
			super();
			this.context = context;
		}

		@Override
		protected final Boolean doInBackground(final String... params) {

			try {

				final String phoneNumber = params[0];
				final String iccNumber = params[1];

				// A null result gives code -1 with no message; an exception gives -1 with its
				// message.
				final ReferenceData result = PortabilityService.getInstance().reserveDsaUpdate(
						phoneNumber, iccNumber);

				// msisdnTemp holds the temporary MSISDN and imsi the IMSI. Only a code of "0" counts
				// as a completed reservation.
				if (result != null) {

					if ("0".equals(result.code)) {
						msisdnTemp = result.msisdnTemp;
						imsi = result.imsi;
						resultCode = result.code;
						message = result.message;

						return true;
					}
					resultCode = result.code;
					message = result.message;

				} else {
					resultCode = "-1";
				}

				return false;
			} catch (Exception e) {
				message = e.getMessage();
				resultCode = "-1";
				return false;
			}

		}

		/**
		 * Code 0 shows the temporary MSISDN and IMSI rows filled from the service, locks ICC and
		 * Next, and shows Reserve and Update. Any other outcome empties and hides those two rows
		 * before choosing a branch by code.
		 */
		@Override
		protected final void onPostExecute(final Boolean result) {

			ProgressDialogHelper.LoadingDialogFragment.hide();

			if (result) {

				final EditText editTextStatus = (EditText) findViewById(R.id.editTextStatus);
				editTextStatus.setText("Reserva realizada");
				editTextStatus.setEnabled(false);

				final TableRow checkboxRowTelephoneNumber = (TableRow) findViewById(R.id.checkboxRowMsisdnTemp);
				checkboxRowTelephoneNumber.setVisibility(View.VISIBLE);
				final TableRow checkboxRowImsi = (TableRow) findViewById(R.id.checkboxRowImsi);
				checkboxRowImsi.setVisibility(View.VISIBLE);

				final EditText editTextMsisdnTemp = (EditText) findViewById(R.id.editTextMsisdnTemp);
				// These two fields are what onNext later copies into request.msisdnTemp and
				// request.imsi.
				editTextMsisdnTemp.setText(msisdnTemp);

				final EditText editTextImsi = (EditText) findViewById(R.id.editTextImsi);
				editTextImsi.setText(imsi);

				EditText editTextIcc = (EditText) findViewById(R.id.editTextIcc);
				editTextIcc.setEnabled(false);

				showToastShort("Reserva realizada correctamente");

				Button reserve = (Button) findViewById(R.id.buttonReserve);
				reserve.setVisibility(View.VISIBLE);

				Button next = (Button) findViewById(R.id.buttonNext);
				next.setEnabled(false);

				Button actualizar = (Button) findViewById(R.id.buttonUpdate);
				actualizar.setVisibility(View.VISIBLE);

			} else {

				final TableRow checkboxRowTelephoneNumber = (TableRow) findViewById(R.id.checkboxRowMsisdnTemp);
				checkboxRowTelephoneNumber.setVisibility(View.GONE);
				final TableRow checkboxRowImsi = (TableRow) findViewById(R.id.checkboxRowImsi);
				checkboxRowImsi.setVisibility(View.GONE);

				final EditText editTextMsisdnTemp = (EditText) findViewById(R.id.editTextMsisdnTemp);
				editTextMsisdnTemp.setText("");

				final EditText editTextImsi = (EditText) findViewById(R.id.editTextImsi);
				editTextImsi.setText("");

				// Code 2 is a failed reservation: ICC is unlocked, Next is enabled and Reserve is
				// hidden so the user can change the ICC. Code 1 keeps ICC locked and Next
				// disabled. Any other code, including -1 from a null result or an exception,
				// blanks the status and keeps Next disabled.
				if ("2".equals(resultCode)) {

					EditText editTextStatus = (EditText) findViewById(R.id.editTextStatus);
					editTextStatus.setText("Error en Reserva");
					editTextStatus.setEnabled(false);

					showToastLong("Error en la reserva: " + message);

					Button next = (Button) findViewById(R.id.buttonNext);
					next.setEnabled(true);

					Button reserve = (Button) findViewById(R.id.buttonReserve);
					reserve.setVisibility(View.GONE);

					final EditText editTextIcc = (EditText) findViewById(R.id.editTextIcc);
					editTextIcc.setEnabled(true);

				} else if ("1".equals(resultCode)) { // RH = 1 Reserva En Curso

					EditText editTextStatus = (EditText) findViewById(R.id.editTextStatus);
					editTextStatus.setText("Procesando Reserva");
					editTextStatus.setEnabled(false);

					showToastShort("Procesando Reserva: " + message);

					Button next = (Button) findViewById(R.id.buttonNext);
					next.setEnabled(false);

					Button reserve = (Button) findViewById(R.id.buttonReserve);
					reserve.setVisibility(View.VISIBLE);

					final EditText editTextIcc = (EditText) findViewById(R.id.editTextIcc);
					editTextIcc.setEnabled(false);

				} else { // RH Desconocido (Cualquier otro significa error)

					EditText editTextStatus = (EditText) findViewById(R.id.editTextStatus);
					editTextStatus.setText("");
					editTextStatus.setEnabled(false);

					showToastLong("Error en servicio: " + message);

					Button next = (Button) findViewById(R.id.buttonNext);
					next.setEnabled(false);

					Button reserve = (Button) findViewById(R.id.buttonReserve);
					reserve.setVisibility(View.VISIBLE);

				}

				// Runs for every failed query, so Update is hidden after any result other than
				// code 0.
				Button update = (Button) findViewById(R.id.buttonUpdate);
				update.setVisibility(View.GONE);

			}

		}

		@Override
		protected final void onPreExecute() {
			ProgressDialogHelper.showLoading((FragmentActivity) context);
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * unnamed.BooleanCallback#onResult(java.lang.Boolean)
	 */
	@Override
	public final void onResult(final Boolean result) {
		((TableRow) findViewById(R.id.checkboxRowNoOpCode)).setVisibility(result ? View.GONE
				: View.VISIBLE);
	}

}
