/*
 * Keeps a portability request made of header fields, vendor and economic data and inherited
 * fields, stored as one JSON file and several image files in the directory PathCache gives for
 * portability. resolvePath turns each document key into a file name built from documentId.
 * generate, isComplete, save, clear and listPages all find their files through resolvePath.
 * generate writes the JSON. isComplete checks the files and fields and leaves the first failure in
 * errorMessage. save uploads the files that exist only after that check passes, then calls clear
 * to delete them. loadDocument rebuilds a new request from a JSON file name.
 */
package unnamed;

import android.text.TextUtils;

import es.calteto.pc.mobile.ctrl.temm.GsonCtrl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * documentId, name, personalData, lines, errorMessage and the printed flag are inherited, since
 * they are used here without being declared; the overrides below decide where this request's files
 * live and when it may be sent.
 */
public class PortabilityRequest extends PaperForm {

	// ---- Document keys -----------------------------------------
	public static String jsonDataKey = "JSON_DATA";
	/**
	 * Keys handed to resolvePath, which compares them ignoring case; each of these four maps to a
	 * JPEG named documentId plus a fixed suffix.
	 */
	public static String identityCardKey = "ICARD";
	public static String receiptKey = "RECEIPT";
	public static String billKey = "BILL";
	public static String contractKey = "CONTR";
	
	// ---- Attributes --------------------------------------------
	public Vendor vendor;
	/**
	 * isComplete requires paymentMode, nationality and saleModality, and paymentMode "3" or "4"
	 * each makes an extra group of fields required.
	 */
	public EconomicData economicData;

	/**
	 * typeLine, cycle, timeLimit and operReceipt must be non-empty for isComplete; migration and
	 * segment are carried through the serializer but never checked.
	 */
	public String typeLine;
	public String cycle;
	public String timeLimit;
	public boolean migration;
    public String segment;
	public String operReceipt;
	/**
	 * Neither PortabilityRequestSerializer writes nor PortabilityRequestDeserializer reads
	 * operatorDescription or saleChannel, so these two do not survive a write and read through
	 * that pair.
	 */
	public String operatorDescription;
	public String saleChannel;

	// ---- Constructors ------------------------------------------
	public PortabilityRequest() {
		super();
	}

	// ---- Methods -----------------------------------------------

	@Override
	public final String resolvePath(String documentPath) {
		// The argument's equalsIgnoreCase is called, so a null documentPath throws
		// NullPointerException, and a key that matches no branch falls through to null.
		if (documentPath.equalsIgnoreCase(paperFormKey)) {
			// The paper form name comes from the inherited getFileName rather than being built
			// from documentId here.
			return getFileName("portability");

		} else if (documentPath.equalsIgnoreCase(receiptKey)) {
			return documentId + "_receipt.jpg";

		} else if (documentPath.equalsIgnoreCase(billKey)) {
			return documentId + "_bill.jpg";

		} else if (documentPath.equalsIgnoreCase(identityCardKey)) {
			return documentId + "_identityCard.jpg";

		} else if (documentPath.equalsIgnoreCase(contractKey)) {
			return documentId + "_contract.jpg";

		} else if (documentPath.equalsIgnoreCase(jsonDataKey)) {
			// The JSON name is PREFIX_POR_POS, then documentId, then a dot and FORMAT_JSON;
			// loadDocument strips exactly these parts to recover the id.
			return ApiGateway.PREFIX_POR_POS + documentId + "." + ApiGateway.FORMAT_JSON;
		}
		return null;
	}

	@Override
	public final void generate() throws ApiException {

		try {
			// The directory is created on first write; the boolean from mkdirs is not checked, so
			// a failure to create it shows up as the FileOutputStream exception below.
			File dir = new File(PathCache.getInstance().getPortabilityDir());
			if (!dir.exists())
				dir.mkdirs();

			File jsonFile = new File(dir, resolvePath(jsonDataKey));
			FileOutputStream out = new FileOutputStream(jsonFile);
			// The JSON captures the fields as they are now, so later edits reach save only after
			// generate runs again; getBytes uses the platform default charset, the same one
			// loadDocument decodes with.
			out.write(GsonCtrl.getInstance().toJson(this).getBytes());
			out.close();

		} catch (Exception e) {
			// Every failure, I/O included, is wrapped so callers deal only with ApiException.
			throw new ApiException("Unable to save file " + e.getMessage(), e);
		}
	}

	@Override
	public final boolean isComplete() {
		// Debug mode skips every file and field check and reports the request as complete, so save
		// then uploads whatever files happen to exist.
		if (PreferencesStore.getInstance().isAppDebugMode()) {
			return true;
		}
		
		// Only the form, bill and JSON files are required; the receipt, contract and identity card
		// images are optional and are uploaded by save only if present.
		File dir = new File(PathCache.getInstance().getPortabilityDir());		
		File jsonFile = new File(dir, resolvePath(jsonDataKey));
		File formFile = new File(dir, resolvePath(paperFormKey));
		File billFile = new File(dir, resolvePath(billKey));
		// Checks run in order and stop at the first failure, whose message makeIncomplete leaves
		// in errorMessage: files and signature, header fields, vendor, personal data, the three addresses,
		// economic data, then lines.
		if (!formFile.exists()) { return makeIncomplete("Falta adjuntar el formulario de portabilidad"); }
		else if (!this.isPrinted()) { return makeIncomplete("Falta firmar el formulario de portabilidad"); }
		else if (!billFile.exists()) { return makeIncomplete("Falta adjuntar el documento de factura"); }
        else if (!jsonFile.exists()) { return makeIncomplete("Falta guardar la solicitud antes de enviarla"); }
        else if (TextUtils.isEmpty(typeLine)) { return makeIncomplete("El tipo de linea no esta informado"); }
        else if (TextUtils.isEmpty(cycle)) { return makeIncomplete("El ciclo no esta informado"); }
        else if (TextUtils.isEmpty(timeLimit)) { return makeIncomplete("El periodo no esta informado"); }
        else if (TextUtils.isEmpty(operReceipt)) { return makeIncomplete("La operadora receptora no esta informada"); }
        else if (vendor == null || TextUtils.isEmpty(vendor.username) || TextUtils.isEmpty(vendor.diCode) ||
        		TextUtils.isEmpty(vendor.doCode) || TextUtils.isEmpty(vendor.idCode)) {
        	return makeIncomplete("Faltan datos basicos del vendedor"); }
        else if (personalData == null || TextUtils.isEmpty(personalData.name) || TextUtils.isEmpty(personalData.surname1) ||
                TextUtils.isEmpty(personalData.surname2) ||	TextUtils.isEmpty(personalData.phoneContact1) ||
                TextUtils.isEmpty(personalData.phoneContact2) || TextUtils.isEmpty(personalData.sex)) {
            return makeIncomplete("Faltan datos personales de la solicitud"); }
		else if (getPersonalAddress() == null || TextUtils.isEmpty(getPersonalAddress().getCode()) ||
				TextUtils.isEmpty(getPersonalAddress().getName()) || TextUtils.isEmpty(getPersonalAddress().getStreet()) ||
				TextUtils.isEmpty(getPersonalAddress().getNumber()) || TextUtils.isEmpty(getPersonalAddress().getFloor()) ||
				TextUtils.isEmpty(getPersonalAddress().getDoor()) || TextUtils.isEmpty(getPersonalAddress().getCity())) {
			// Address messages name the JSON sections the serializer writes: the shipping address
			// goes to sendAddress.
			return makeIncomplete("Faltan datos de la direccion personal de la solicitud"); }
		else if (getBillingAddress() == null || TextUtils.isEmpty(getBillingAddress().getCode()) ||
                TextUtils.isEmpty(getBillingAddress().getName()) || TextUtils.isEmpty(getBillingAddress().getStreet()) ||
                TextUtils.isEmpty(getBillingAddress().getNumber()) || TextUtils.isEmpty(getBillingAddress().getFloor()) ||
                TextUtils.isEmpty(getBillingAddress().getDoor()) || TextUtils.isEmpty(getBillingAddress().getCity())) {
            return makeIncomplete("Faltan datos de la direccion de facturacion de la solicitud"); }
        else if (getShippingAddress() == null || TextUtils.isEmpty(getShippingAddress().getCode()) ||
                TextUtils.isEmpty(getShippingAddress().getName()) || TextUtils.isEmpty(getShippingAddress().getStreet()) ||
                TextUtils.isEmpty(getShippingAddress().getNumber()) || TextUtils.isEmpty(getShippingAddress().getFloor()) ||
                TextUtils.isEmpty(getShippingAddress().getDoor()) || TextUtils.isEmpty(getShippingAddress().getCity())) {
            return makeIncomplete("Faltan datos de la direccion de envio de la solicitud"); }
        else if (economicData == null || TextUtils.isEmpty(economicData.paymentMode) ||
                TextUtils.isEmpty(economicData.nationality) || TextUtils.isEmpty(economicData.saleModality) ) {
            return makeIncomplete("Faltan datos basicos de los datos economicos"); }
        else if (economicData.hasOtherIncome && TextUtils.isEmpty(economicData.otherIncomeAmount)) {
            // otherIncomeAmount is sent under the JSON key email and hasOtherIncome under
            // electroBill, which is why the message asks for an email.
            return makeIncomplete("Con facturacion electronica es necesario informar el correo"); }
        else if ("3".equals(economicData.paymentMode) &&
                (TextUtils.isEmpty(economicData.clabeBank) || TextUtils.isEmpty(economicData.clabeHolderName) ||
                        TextUtils.isEmpty(economicData.clabeNumber))) {
            return makeIncomplete("Faltan datos de la modalidad de pago CLABE"); }
        else if ("4".equals(economicData.paymentMode) &&
                (TextUtils.isEmpty(economicData.cardBank) || TextUtils.isEmpty(economicData.cardType) ||
                TextUtils.isEmpty(economicData.cardIssuer) || TextUtils.isEmpty(economicData.cardExpiry) ||
                TextUtils.isEmpty(economicData.cardNumber) || economicData.paymentPeriods == null ||
                        economicData.paymentPeriods < 0)) {
            // paymentPeriods must be non-null and not negative, so 0 passes: paymentMode "4" with
            // all five card fields filled and paymentPeriods 0 goes on to the lines check.
            return makeIncomplete("Faltan datos de la modalidad de pago Tarjeta"); }
        else if (lines == null || lines.size() == 0) {
            // Lines are checked only after all non-line data, so an empty list is reported only
            // once everything above is filled.
            return makeIncomplete("Faltan informar los datos de lineas"); }
		else  {
            // True when any line has movistarClub. The personal email check runs only after every
            // line has passed its own checks.
            boolean answer = false;
			// Lines are checked in list order, and the first line that fails ends the whole check.
			for (PortabilityLine line : lines) {
                if (TextUtils.isEmpty(line.msisdn)) {
                    return makeIncomplete("Faltan informar el MSISDN asociado a la linea " + line.msisdn); }
                else if (TextUtils.isEmpty(line.equipmentType)) {
                    return makeIncomplete("Falta informar el tipo de equipo asociado a la linea " + line.msisdn); }
                else if (TextUtils.isEmpty(line.simModality)) {
                    return makeIncomplete("Falta informar la modalidad asociada a la linea " + line.msisdn); }
                else if (TextUtils.isEmpty(line.commercialPlanCode)) {
                    return makeIncomplete("Falta informar el plan comercial asociado a la linea " + line.msisdn); }
                else if (TextUtils.isEmpty(line.icc)) {
                    return makeIncomplete("Falta informar el ICC asociado a la linea " + line.msisdn); }
                // equipment type "0" needs both the equipment code and the IMEI
                else if ("0".equals(line.equipmentType) && TextUtils.isEmpty(line.equipmentCode)) {
                    return makeIncomplete("Falta informar el equipo asociado a la linea " + line.msisdn); }
                else if ("0".equals(line.equipmentType) && TextUtils.isEmpty(line.imei)) {
                    return makeIncomplete("Falta informar el IMEI asociado a la linea " + line.msisdn); }
                else { answer = answer || line.movistarClub; }
            }
            // With two lines where only the second has movistarClub true, answer ends true, so an
            // empty personal email fails here even though both lines passed.
            if (answer && (personalData != null) && TextUtils.isEmpty(personalData.email)) {
                return makeIncomplete("Falta informar el email personal debido a la activacion del club Orvelia");
            } else { return true;} }
	}

    // stores the reason why the request is not complete
    private boolean makeIncomplete(String msg) {
	    // errorMessage holds the last error: the incompletion reason here, or the upload response in save.
	    // Returning false lets callers write return makeIncomplete(...).
	    errorMessage = msg;
        return false;
    }

	@Override
	public final boolean save(SaveCallback callback) throws ApiException {
		// Nothing is uploaded unless isComplete passes; on false, errorMessage holds the reason.
		if (isComplete()) {
			// REQUESTID and deviceInfo travel as form parameters next to the files.
			Map<String, String> params = new HashMap<String, String>();
			params.put("REQUESTID", this.documentId);
			params.put("deviceInfo", getDeviceInfo());
			File dir = new File(PathCache.getInstance().getPortabilityDir());
			List<File> fileList = new ArrayList<File>();

			// save never calls generate, so the JSON sent is the one written last; outside debug
			// mode isComplete has already made sure it exists.
			File jsonFile = new File(dir, resolvePath(jsonDataKey));
			File receiptFile = new File(dir, resolvePath(PortabilityRequest.receiptKey));
			File paperFormFile = new File(dir, resolvePath(paperFormKey));
			File contractFile = new File(dir, resolvePath(contractKey));
			File identityCardFile = new File(dir, resolvePath(identityCardKey));
			File billFile = new File(dir, resolvePath(billKey));
			// Files join the list in the fixed order JSON, receipt, paper form, contract, identity
			// card, bill, each one only if it exists.
			if (jsonFile.exists()) { fileList.add(jsonFile); }
			if (receiptFile.exists()) { fileList.add(receiptFile); }
			if (paperFormFile.exists()) { fileList.add(paperFormFile); }
			if (contractFile.exists()) { fileList.add(contractFile); }
			if (identityCardFile.exists()) { fileList.add(identityCardFile); }
			if (billFile.exists()) { fileList.add(billFile); }

			// The callback, the file list, the parameters and the URL from PreferencesStore go to
			// uploadMultipart, whose text response alone decides the outcome below.
			String body = MultipartUploader.uploadMultipart(callback, fileList, params, PreferencesStore.getInstance().getUploadUrl());
			// Success is detected only by the text SUCCESS anywhere in the body. On success all
			// local files are deleted; otherwise the raw body, possibly null, is kept in errorMessage.
			if (!TextUtils.isEmpty(body) && body.contains("SUCCESS")) {
				this.clear();
				return true;
			} else
				errorMessage = body;
		}
		// false covers both an incomplete request, whose reason makeIncomplete stored, and a
		// failed upload, whose response body was stored just above.
		return false;
	}

	@Override
	public final void clear() {

		File dir = new File(PathCache.getInstance().getPortabilityDir());

		// Deletes each file that findFilesByPrefix returns for documentId, which includes the
		// images named documentId plus a suffix; the results of delete are not checked.
		List<File> fileList = findFilesByPrefix(dir, documentId);
		for (File file : fileList) {
			file.delete();
		}

		// The JSON file is deleted by its resolved name, which begins with PREFIX_POR_POS, so it
		// is removed even when the prefix search does not return it.
		File jsonFile = new File(dir, resolvePath(jsonDataKey));
		if (jsonFile.exists())
			jsonFile.delete();
	}

	@Override
	public final Document loadDocument(String fileName) throws ApiException {

		FileInputStream in = null;
		ByteArrayOutputStream bOutput = null;
		PortabilityRequest item = null;
		try {
			File dir = new File(PathCache.getInstance().getPortabilityDir());
			// fileName is a bare name inside the portability directory, such as one
			// resolvePath(jsonDataKey) produces; a missing file returns null instead of throwing.
			File jsonFile = new File(dir, fileName);
			if (!jsonFile.exists())
				return item;

			// the document id is the file name without prefix and extension
			String docId = fileName.substring(ApiGateway.PREFIX_POR_POS.length());
			// For a name built as PREFIX_POR_POS + abc + "." + FORMAT_JSON, the first substring
			// leaves abc + "." + FORMAT_JSON, and this one drops FORMAT_JSON.length() + 1
			// characters to leave abc; a name too short throws and comes back as ApiException.
			docId = docId.substring(0, docId.length() - ApiGateway.FORMAT_JSON.length() - 1);

			in = new FileInputStream(jsonFile);
			byte[] buffer = new byte[in.available()];
			in.read(buffer);
			bOutput = new ByteArrayOutputStream();
			bOutput.write(buffer);
			// getClass() gives the runtime class, and the parsed result is a new object, so this
			// instance is not changed.
			item = GsonCtrl.getInstance().fromJson(bOutput.toString(), getClass());
			// documentId is taken from the file name because PortabilityRequestSerializer writes
			// no document id into the JSON.
			item.documentId = docId;

		} catch (Exception e) {
			throw new ApiException("Unable to load JSON File " + e, e);

		} finally {
			// Both streams are closed in finally whether or not parsing failed, and close errors
			// are swallowed so they cannot replace the exception already thrown.
			if (in != null)
				try { in.close(); } catch (IOException e) { ; }
			if (bOutput != null)
				try { bOutput.close(); } catch (IOException e) { ; }
		}
		return item;
	}

	@Override
    public final ArrayList<String> listPages() {
        // Returns five names in the order form, identity card, receipt, bill, contract, leaving
        // out the JSON file and not checking that any file exists.
        ArrayList<String> pages = new ArrayList<String>();
        pages.add(resolvePath(paperFormKey));
        pages.add(resolvePath(identityCardKey));
        pages.add(resolvePath(receiptKey));
        pages.add(resolvePath(billKey));
        pages.add(resolvePath(contractKey));
        return pages;
    }	
}
