/*
 * Shows a portability form as HTML in a WebView, built by filling an asset template with data from
 * the Form that the subclass returns from getRequest(). When the screen is not read-only, a long
 * press opens SignActivity with a new temporary image name. Leaving the screen with the back
 * button renames that temporary image to the form's own signature file name. The fileName field
 * links these steps: the long-press handler changes it, fillFormTemplate reads it to find the
 * signature image, and onBackPressed renames the file it names. onRestart rebuilds the page so a
 * signature made while away shows up.
 */
package es.calteto.pc.mobile.activity.temm;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import es.calteto.pc.mobile.R;
import es.calteto.pc.mobile.activity.SPNvActivity;
import es.calteto.pc.mobile.activity.SignActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.SessionState;
import unnamed.Address;
import unnamed.PersonalData;
import unnamed.Form;
import unnamed.PortabilityLine;
import unnamed.PathCache;
import unnamed.PortabilityRequest;
import unnamed.PrepaidPortabilityRequest;

/**
 * Abstract because subclasses must supply the Form through getRequest().
 */
public abstract class PortabilityTEMMFormActivity extends SPNvActivity {

	/**
	 * Intent extra key; when it is true, no long-press listener is set and onBackPressed leaves
	 * the signature files alone.
	 */
	public static String PARAM_READONLY = "PARAM_READONLY";

	private WebView webView;
	/**
	 * Starts as the form's saved signature name and becomes a "temp_" name on each long press.
	 */
	private String fileName;
	private boolean readOnly = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_portability_tem);

		webView = (WebView) findViewById(R.id.webview);

		// With no extras at all, readOnly keeps its default of false.
		if (getIntent().getExtras() != null) {
			readOnly = getIntent().getExtras().getBoolean(PARAM_READONLY);
		}

		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.clearCache(true);
		webView.clearHistory();
		webView.clearMatches();

		Form form = getRequest();
		// The first render looks for the saved signature, so an existing one is shown at once.
		fileName = form.getFileName("portability");
		if (!readOnly) {
			webView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					PortabilityTEMMFormActivity.this
							.showToastLong(getString(R.string.sign_pdf_load));
					Intent sgn = new Intent(getApplicationContext(),
							SignActivity.class);
					// Borramos la firma temporal anterior si existiera; la firma guardada
					// se sustituye solo al volver con una nueva (onBackPressed)
					File f = new File(PathCache.getInstance()
							.getPortabilityDir(), fileName);
					// A file whose name lacks "temp" is kept, so this can only remove an earlier
					// temporary signature, never the saved one.
					if (f.exists() && f.getName().contains("temp"))
						f.delete();
					// Asociamos un fichero temporal
					fileName = "temp_";
					// The name is built from the current time in milliseconds, e.g. 123456 gives
					// "temp_123456.png".
					fileName += String.valueOf((Calendar.getInstance()
							.getTimeInMillis() + ".png"));
					// SignActivity gets the target name under the extra key "fileName".
					sgn.putExtra("fileName", fileName);
					startActivity(sgn);
					return true;
				}
			});
		}
		// The asset base URL lets relative paths in the page, such as css/images/checkYes.gif,
		// load from the app's assets.
		webView.loadDataWithBaseURL("file:///android_asset/", fillFormTemplate(form),
				"text/html", "UTF-8", null);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// By now fileName may point to the temporary image, so the new signature shows before it
		// is renamed.
		webView.loadDataWithBaseURL("file:///android_asset/", fillFormTemplate(getRequest()),
				"text/html", "UTF-8", null);
	}

	/**
	 * Called in onCreate and again on every onRestart to rebuild the page.
	 */
	public abstract Form getRequest();

	@Override
	public void onBackPressed() {
		// Cambiamos el nombre del fichero temporal por el de la firma
		// y borramos el anterior
		if (!readOnly) {
			System.gc();

			// The cast expects the session's catalogBean to be a Form.
			Form form = (Form) SessionState.getInstance().catalogBean;
			File file = new File(PathCache.getInstance()
					.getPortabilityDir(), fileName);
			// Only runs when fileName names an existing temporary image, that is, a signature was
			// made after the last long press.
			if (file.exists() && file.getName().contains("temp")) {
				// Hemos pulsado firmar y guardar
				File fileBorrado = new File(PathCache.getInstance()
						.getPortabilityDir(),
						form.getFileName("portability"));
				// Deleting the old signature first frees its name as the rename target.
				if (fileBorrado.exists()&&!fileBorrado.delete()) {
					Log.e(getClass().getSimpleName(), "Can't delete the file: "
							+ fileBorrado.getName());
				}

				File fileRenombrado = new File(PathCache.getInstance()
						.getPortabilityDir(), form.getFileName("portability"));
				if (!file.renameTo(fileRenombrado)) {
					Log.e(getClass().getSimpleName(), "Can't rename the file: "
							+ file.getName() + " to sign name"
							+ form.getFileName("portability"));
				}
				// After a successful rename nothing is left under the temporary name, so this
				// delete acts only when the rename failed, and the temporary signature is then
				// lost.
				if (file.exists()&&!file.delete()) {
					Log.e(getClass().getSimpleName(), "Can't delete the file: "
							+ file.getName());
				}
			}
		}
		super.onBackPressed();
	}

	/**
	 * Metodo que rellena la plantilla del formulario con los datos de la request
	 * @param request
	 * @return HTML del formulario
	 */
	private String fillFormTemplate(Form request) {
		// Stays empty if reading or decoding the template throws an IOException, so the WebView
		// then gets an empty page.
		String strHtmlForm = "";
		InputStream is = null;
		ByteArrayOutputStream baos = null;
		try {
			// Obtenemos la plantilla html del formulario
			is = getResources().getAssets().open("form_portability_mex.html");
			byte[] htmlForm = null;

			// The buffer is sized from available() and filled with a single read, which takes the
			// whole asset to be readable in one call.
			htmlForm = new byte[is.available()];
			is.read(htmlForm);

			baos = new ByteArrayOutputStream();
			baos.write(htmlForm);

			// ISO-8859-1 turns each template byte into one char.
			strHtmlForm = baos.toString("ISO-8859-1");
			
			if (strHtmlForm != null) {
				// With no personal data, both name fields stay empty.
				String pFullName = (request.personalData != null)? request.personalData.getFullName().toUpperCase():"";
				String pFullNameInv = "";
				if (request.personalData != null) {
					PersonalData personalData = request.personalData;
					// Builds the name surnames first, skips null parts and adds a space after each
					// part. For example, surname1 "Lopez" and name "Ana" give "LOPEZ ANA " with a
					// trailing space.
					StringBuffer inv = new StringBuffer("");
					if (personalData.surname1 != null) {
						inv.append(personalData.surname1 + " ");
					}
					if (personalData.surname2 != null) {
						inv.append(personalData.surname2 + " ");
					}
					if (personalData.name != null) {
						inv.append(personalData.name + " ");
					}
					if (personalData.name2 != null) {
						inv.append(personalData.name2 + " ");
					}
					pFullNameInv = inv.toString().toUpperCase();
				}
				Calendar c = Calendar.getInstance(); 
				// Gives six digits: day, month and two-digit year.
				SimpleDateFormat sdf = new SimpleDateFormat(
						"ddMMyy");
				String date = sdf.format(c.getTime());
				// MSISDN info
				int count = 0;
				String msisdn = "";
				if ((request.lines != null)
						&& (request.lines.size() > 0)) {
					// Each number is HTML-encoded and followed by "<br/>", so "600" and "700" give
					// "600<br/>700<br/>" and a count of 2. A null msisdn is appended as the text
					// "null".
					for (PortabilityLine msisdnData : request.lines) {
						msisdn += htmlText(msisdnData.msisdn) + "<br/>";
						count++;
					}
				}
				HashMap<String, String> params = new HashMap<String, String>();
				
				// signature image path
				String sign = "";
				// Points at whichever image fileName names, saved or temporary. If it is missing,
				// URI_SIGN stays empty.
				File file = new File(PathCache.getInstance()
						.getPortabilityDir(), fileName);
				if (file.exists()) {
					sign = Uri.fromFile(file).getPath();
				}
				
				String fixPrepaid = "";
				String fixPospaid = "";
				String mvPospaid = "";
				String mvPrepaid = "";
				String operReceipCode = "";
				String operReceipDesc = "";
				String pin = "";
				String donorName = "";
				String donorId = "";
				String cpp = "";
				String mpp = "";
				
				// Other Form types leave all of these fields as empty strings.
				if (request instanceof PortabilityRequest || request instanceof PrepaidPortabilityRequest) {
					if (request instanceof PortabilityRequest) {
						operReceipCode = ((PortabilityRequest)request).operReceipt;
						operReceipDesc = ((PortabilityRequest)request).operatorDescription;
						
						// typeLine "1" checks the fixed postpaid box and "0" the mobile one. Any
						// other value, or null, shows both as unchecked images.
						fixPospaid = (((PortabilityRequest)request).typeLine!=null && "1".equals(((PortabilityRequest)request).typeLine))?"css/images/checkYes.gif":"css/images/checkNo.gif";
						mvPospaid = (((PortabilityRequest)request).typeLine!=null && "0".equals(((PortabilityRequest)request).typeLine))?"css/images/checkYes.gif":"css/images/checkNo.gif";
					} else {
						pin = (((PrepaidPortabilityRequest)request).nip);
						
						// The prepaid template uses "X" text marks instead of checkbox images.
						fixPrepaid = (((PrepaidPortabilityRequest)request).typeLine!=null && "1".equals(((PrepaidPortabilityRequest)request).typeLine))?"X":"";
						mvPrepaid = (((PrepaidPortabilityRequest)request).isPrepaidLine())?"X":"";
						// isPrepaidLine() picks between the two operator codes: true gives 118
						// (mobile) and false gives 119 (fixed).
						operReceipCode = (((PrepaidPortabilityRequest)request).isPrepaidLine())?"118":"119";
						operReceipDesc =  (((PrepaidPortabilityRequest)request).isPrepaidLine())?"118 - TELEFONIA MOVIL":"119 - TELEFONIA FIJA";
						// This branch needs at least one entry in lines. get(0) throws on an
						// empty or null list.
						donorId = request.lines.get(0).donorOperator !=null?request.lines.get(0).donorOperator.code:"";
						donorName = request.lines.get(0).donorOperator !=null?request.lines.get(0).donorOperator.description:"";
						String pType = request.lines.get(0).portabilityType;
						// portabilityType "4" marks MPP. Any other value, null included, marks
						// CPP, since equalsIgnoreCase(null) is false.
						mpp =  "4".equalsIgnoreCase(pType)?"X":"";
						cpp =  "4".equalsIgnoreCase(pType)?"":"X";
						
					}
				}
				
				// With exactly one line, msisdn 600111222 and documentId 42 give "600111222-42". A
				// null, empty or multi-line list gives "MOV-42".
				if (request.lines != null
						&& request.lines.size() == 1) {
					params.put(
							"REQUESTID",
							htmlText(request.lines.get(0).msisdn
									+ "-" + request.documentId));
				} else {
					params.put("REQUESTID", htmlText("MOV-" + request.documentId));
				}
				params.put("FULLNAME", htmlText(pFullName));
				params.put("FULLNAME_INV", htmlText(pFullNameInv));
				params.put("FECHA", date);

				// These images are fixed for every request.
				params.put("IMG_PF", "css/images/checkYes.gif");
				params.put("IMG_PM", "css/images/checkNo.gif");
				params.put("IMG_GB", "css/images/checkNo.gif");

				params.put("FIX_POSPAID", fixPospaid);
				params.put("FIX_PREPAID",fixPrepaid);
				params.put("MV_POSPAID",mvPospaid);
				params.put("MV_PREPAID",mvPrepaid);
				
				params.put("GEO_NUMBER", "css/images/checkNo.gif");
				params.put("PUBLIC_ACCESS", "css/images/checkNo.gif");
				// htmlText can return null here, for example when operReceipt is null. The
				// replacement loop turns such values into empty text.
				params.put("OPER_RECEIP_DESC", htmlText(operReceipDesc));
				params.put("OPER_RECEIP_CODE", htmlText(operReceipCode));
				params.put("PIN", htmlText(pin));
				
				params.put("MSISDN", msisdn);
				params.put("NUM_MSISDN", String.valueOf(count));
				params.put("URI_SIGN", sign == null ? "" : htmlText(sign));
				params.put("DONOR_NAME", htmlText(donorName));
				params.put("DONOR_ID", htmlText(donorId));
				params.put("CPP", cpp);
				params.put("MPP", mpp);
				
				// Reemplazamos los parametros de la plantilla del formulario
				String patternValue = "#(";
				int cont = 0;
				for (String key : params.keySet()) {
					if (cont == 0) {
						patternValue += key;
					} else {
						patternValue += "|" + key;
					}
					cont++;
				}
				patternValue += ")#";
				Pattern pattern = Pattern.compile(patternValue);
				Matcher matcher = pattern.matcher(strHtmlForm);
				StringBuffer sb = new StringBuffer();
				// Placeholders whose names are not keys do not match and stay in the page as they
				// are.
				while (matcher.find()) {
					String var = matcher.group(1);
					String value = params.get(var);
					// quoteReplacement keeps any "$" or "\" in data as literal text instead of
					// group references.
					matcher.appendReplacement(sb, Matcher.quoteReplacement((value == null) ? "" : value));
				}
				// Copies the rest of the template after the last placeholder.
				matcher.appendTail(sb);
				strHtmlForm = sb.toString();
			}
		} catch (IOException e) {
			Log.e(getClass().getSimpleName(),
					"Error parsing the form portability");
			Log.e(getClass().getSimpleName(), "Error: " + e.getMessage());

		} finally {
			// Close failures are ignored, so the filled HTML is still returned.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// do nothing
				}
			}
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					// do nothing
				}
			}

		}
		return strHtmlForm;
	}

	/**
	 * Passes null through unchanged rather than encoding it.
	 */
	private static String htmlText(String value) {
		return (value == null) ? null : TextUtils.htmlEncode(value);
	}
}
