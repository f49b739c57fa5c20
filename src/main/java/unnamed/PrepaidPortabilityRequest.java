/*
 * Holds the data of a prepaid number portability request and manages the files that belong to it
 * in the portability directory. generate writes the request as JSON under the name from
 * resolvePath("JSON_DATA"). loadDocument reads such a file back through GsonCtrl and takes
 * documentId from the file name, while the image pages are named from documentId by resolvePath.
 * save runs isComplete first, then uploads whichever of the form, ID photos, JSON and signature
 * files exist, and on success stores the folio from the response and calls clear to delete the
 * local files. Every file method rebuilds its paths from PathCache's portability directory and
 * documentId, so documentId must be set before any of them is called.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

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
 * Prepago Portability Snapshot
 */

public class PrepaidPortabilityRequest extends ElectronicForm {

    /**
     * Tag for the log line written when a saved request is read back.
     */
    private static final String TAG = PrepaidPortabilityRequest.class.getSimpleName();

    /**
     * Root JSON member name, used by both the serializer and the deserializer. Changing it means
     * saved JSON written with the old key is read back as an empty request.
     */
    public static String portabilityKey = "prepaidPortability";
  /**
   * Stored under the JSON key "msisdn.change" by both adapters.
   */
  public boolean msisdnChange = false;
  /**
   * documents stays null until the first addDocument call, so readers must handle null as well as
   * empty.
   */
  public ArrayList<Attachment> documents;
  /**
   * isPrepaidLine treats "0" as prepaid, and isComplete requires a non-empty value when no CURP is
   * given.
   */
  public String typeLine;
  public String segment;

  public String msisdnTemp;

  public String imsi;

  public String rfcVendor;

  /**
   * When true, the serializer also writes vendor.idPdvOnix.
   */
  public boolean onix = false;

  public boolean reinject = false;
  public boolean migration;

  /**
   * When no CURP is given, isComplete requires username, diCode, doCode and idCode. The serializer
   * reads its fields without a null check.
   */
  public Vendor vendor;


    /**
     * isOnixRecord compares stateId with "AREC" and subStateId with "ONIX".
     */
    public String stateId;
    public String subStateId;
    public String portId;
    public String reinjectedPortId;

    /**
     * Package-private, unlike the other fields. It is the request-level rfc under the "rfc" key,
     * kept apart from personalData.rfc.
     */
    String rfc;

  public boolean transientDn;

  /**
   * When true, isComplete also requires personalData.email before the line checks run.
   */
  public boolean emailToClient;



  public boolean itx;

  /**
   * Starts at 1 and is moved along its sequence by advanceStateCode. Neither JSON adapter reads or
   * writes it.
   */
  protected int stateCode = 1;

  // Recharge Data
  public RechargeData recharge;

  /**
   * Required by isComplete when no CURP is given.
   */
  public String nip;
  public String fvcSuggest;
  public String idRequestData;
  /**
   * operatorReceiver, contactMsisdn, vendorCode and onixSent have no JSON member in either
   * adapter.
   */
  public String operatorReceiver;
  public String contactMsisdn;
  public String vendorCode;
  public boolean onixSent;

    /**
     * Creates the list on first use. Duplicates are not filtered.
     */
    public final void addDocument(Attachment aDocument) {
    if (documents == null) {
      documents = new ArrayList<>();
    }

    documents.add(aDocument);
  }

  @Override
  public final boolean save(final SaveCallback aCallback) throws ApiException {

    // Nothing is uploaded unless isComplete passes. On failure isComplete has already set
    // errorMessage and this returns false.
    if (isComplete()) {
      // These go as text fields beside the files. REQUESTID is the documentId that also begins
      // every image file name.
      Map<String, String> args = new HashMap<>();
      args.put("REQUESTID", documentId);
      args.put("deviceInfo", getDeviceInfo());

      final File sendDir = new File(PathCache.getInstance().getPortabilityDir());
      final List<File> uploadList = new ArrayList<>();
      final File formFile = new File(sendDir, resolvePath("PFORM"));
      final File idCard = new File(sendDir, resolvePath("ICARD"));
      final File idCardRev = new File(sendDir, resolvePath("ICARD_REV"));
      final File jsonData = new File(sendDir, resolvePath("JSON_DATA"));
      // The signature file is named by getFileName, not resolvePath, and is the same file
      // isPrinted checks.
      final File signed = new File(sendDir, getFileName("portability"));

      // Only files that exist are attached, in a fixed order: form, ID front, ID back, JSON data,
      // signature.
      if (formFile.exists()) {
        uploadList.add(formFile);
      }

      if (idCard.exists()) {
        uploadList.add(idCard);
      }

      if (idCardRev.exists()) {
        uploadList.add(idCardRev);
      }

      if (jsonData.exists()) {
        uploadList.add(jsonData);
      }

      if (signed.exists()) {
        uploadList.add(signed);
      }

      // The raw response text is the only success signal this method examines. aCallback is passed
      // straight through to the uploader.
      String serverRespond = MultipartUploader.uploadMultipartSecure( aCallback,
              uploadList,
              args,
              PreferencesStore.getInstance().getUploadUrl(),
              BuildFlags.certificateValidation );

      // Success needs a non-empty response that contains "SUCCESS". Any other response, including
      // null, is stored as errorMessage.
      if ( TextUtils.isEmpty( serverRespond ) == false && serverRespond.contains( "SUCCESS" ) ) {

        try {
          // Takes the text after the last colon, so "SUCCESS:4711" gives "4711". With no colon,
          // lastIndexOf returns -1 and the whole response is kept.
          folioId = serverRespond.substring( serverRespond.lastIndexOf( ':' ) + 1 );
        } catch ( Exception ex ) {
          // do nothing
        }

        // Local files are deleted only after a successful upload. After a failure they stay in
        // place so the upload can be retried.
        clear();

        return true;
      }

      // A failed upload leaves folioId unchanged, and the local files remain for the next attempt.
      errorMessage = serverRespond;
    }

    return false;
  }

  @Override
  public final String resolvePath(String aKey) {
    // Keys are matched ignoring case. An unknown key returns null, and File(File, String) throws
    // NullPointerException for a null child.
    if (aKey.equalsIgnoreCase("PFORM")) {
      // Example: documentId "42" gives "42_formPortability.jpg". All three image names begin with
      // documentId, which is what the prefix deletes in clear and deleteFiles depend on.
      return documentId + "_formPortability.jpg";
    }

    if (aKey.equalsIgnoreCase("ICARD")) {
      return documentId + "_identityCard.jpg";
    }

    if (aKey.equalsIgnoreCase("ICARD_REV")) {
      return documentId + "_identityCardReverse.jpg";
    }

    if (aKey.equalsIgnoreCase("JSON_DATA")) {
      // loadDocument strips this prefix and the "." + format suffix to recover documentId, so both
      // sides must stay in step.
      return ApiGateway.PREFIX_POR_PRE + documentId + "." + ApiGateway.FORMAT_JSON;
    }

    return null;
  }

  @Override
  public final Document loadDocument(String aDocumentPath) throws ApiException {

    // Loading fills a new instance and returns it. The receiver's own fields are not changed.
    PrepaidPortabilityRequest doc = null;
    FileInputStream fis = null;
    ByteArrayOutputStream bos = null;

    try {

      final File loaddir = new File(PathCache.getInstance().getPortabilityDir());
      File jsonFile = new File(loaddir, aDocumentPath);

      // A missing file returns null instead of throwing.
      if (jsonFile.exists()) {
        // Example: for PREFIX_POR_PRE + "42." + FORMAT_JSON this leaves "42". A name of any other
        // shape can throw StringIndexOutOfBoundsException, which ends up as an ApiException below.
        String cleanId = aDocumentPath.substring(ApiGateway.PREFIX_POR_PRE.length());
        // The extra 1 removes the dot that resolvePath places between documentId and FORMAT_JSON.
        int size = cleanId.length() - ApiGateway.FORMAT_JSON.length() - 1;
        cleanId = cleanId.substring(0, size);
        fis = new FileInputStream(jsonFile);
        // The buffer is sized from available(). The bytes then pass through bos to become a String
        // in the platform default charset, the same charset generate uses in getBytes().
        byte[] buffer = new byte[fis.available()];
        fis.read(buffer);
        bos = new ByteArrayOutputStream();
        bos.write(buffer);
        Log.e(TAG, "Reading from file " + jsonFile.getName());
        // getClass() keeps the subclass type when a subclass loads itself.
        doc = GsonCtrl.getInstance().fromJson(bos.toString(), getClass());
        // documentId is taken from the file name, not from the JSON contents.
        doc.documentId = cleanId;
      }

    } catch (Exception e) {
      // Any failure, whether I/O, parsing or a bad name, is rethrown as ApiException.
      throw new ApiException("Unable to load JSON File " + e, e);
    } finally {
      if (fis != null) {
        try {
          fis.close();
        } catch (IOException e) {
          // ignore
        }
      }
      if (bos != null) {
        try {
          bos.close();
        } catch (IOException e) {
          // ignore
        }
      }
    }

    return doc;
  }

  /**
   * Sequence is 1 -> 10 -> 20 -> 30 -> 40. 99 restarts at 10, and any other value, including 40,
   * goes back to 1.
   */
  public final void advanceStateCode() {
    switch (stateCode) {
      case 1:
        stateCode = 10;
        break;
      case 10:
        stateCode = 20;
        break;
      case 20:
        stateCode = 30;
        break;
      case 30:
        stateCode = 40;
        break;
      case 99:
        stateCode = 10;
        break;
      default:
        stateCode = 1;
        break;
    }
  }

  /**
   * Unlike clear, this has no separate delete for the JSON data file named by
   * resolvePath("JSON_DATA").
   */
  public final void deleteFiles() {
    File saved = new File( PathCache.getInstance().getPortabilityDir() );
    // Removes every file whose name starts with documentId.
    List<File> files = findFilesByPrefix( saved, documentId );
    for ( File f : files ) {
      f.delete();
    }
  }

  /** Deletes the identity card photos, the temporary files of a request whose holder is identified by the CURP. */
  public final void deleteTempFiles() {
    // File.delete returns false for a file that is not there, so calling this when either photo is
    // missing raises no error.
    final File sendDir = new File(PathCache.getInstance().getPortabilityDir());
    new File(sendDir, resolvePath("ICARD")).delete();
    new File(sendDir, resolvePath("ICARD_REV")).delete();
  }

  public final boolean isPrepaidLine() {
    // "0" marks a prepaid line. A null typeLine counts as not prepaid.
    return typeLine != null && "0".equals( typeLine );
  }

  @Override
  public boolean isComplete() {
    // Debug mode skips every check, so save() may upload an empty list.
    if ( PreferencesStore.getInstance().isAppDebugMode() ) {
      return true;
    }

    final File sendDir = new File(PathCache.getInstance().getPortabilityDir());
    final File formFile = new File(sendDir, resolvePath("PFORM"));
    final File jsonData = new File(sendDir, resolvePath("JSON_DATA"));

    final File idCard = new File(sendDir, resolvePath("ICARD"));
    final File idCardRev = new File(sendDir, resolvePath("ICARD_REV"));

    // e holds the first failing message. Each later stage runs only while it is still null, so a
    // single message is reported.
    String e = null;

    // Without a CURP both ID photos are mandatory, and the front is reported before the back.
    if ( personalData != null && TextUtils.isEmpty( personalData.curp ) ) {

      if ( idCard.exists() == false) {
        e = "Falta la fotografia de la cedula de identidad";
      } else if (idCardRev.exists() == false) {
        e = "Falta la fotografia del reverso de la cedula de identidad";
      }
    }

    // Without a CURP, or with personalData null, the chain below checks in order and stops at the
    // first failure: saved JSON, line type, NIP, vendor fields, personal data, lines. A null
    // personalData can pass the earlier checks but always fails at the personal data check.
    if ( e == null ) {
      // with a CURP the identity photos are optional and the request data checks are skipped, all but
      // the line list, which the line checks below go through
      if ( personalData != null && TextUtils.isEmpty( personalData.curp ) == false ) {
        // With a CURP the photos are optional but must come as a pair.
        if ( idCard.exists() && idCardRev.exists() == false ) {
          e = "Fotografia cedula identidad opcional. Falta el reverso";
        } else if ( idCard.exists() == false && idCardRev.exists() ) {
          e = "Fotografia cedula identidad opcional. Existe reverso pero falta fotografia";
        } else if ( lines == null || lines.size() == 0 ) {
          e = "Faltan informar los datos de lineas";
        }
      } else if ( jsonData.exists() == false ) {
              e = "Falta guardar la solicitud antes de enviarla";
      } else if ( TextUtils.isEmpty( typeLine ) ) {
              e = "El tipo de linea no esta informado";
      } else if ( TextUtils.isEmpty( nip ) ) {
              e = "El NIP no esta informado";
      } else if ( vendor == null || TextUtils.isEmpty( vendor.username ) || TextUtils.isEmpty( vendor.diCode ) || TextUtils.isEmpty( vendor.doCode ) || TextUtils.isEmpty( vendor.idCode ) ) {
              e = "Faltan datos basicos del vendedor";
      } else if ( personalData == null || TextUtils.isEmpty( personalData.name ) || TextUtils.isEmpty( personalData.surname1 ) || TextUtils.isEmpty( personalData.surname2 ) || TextUtils.isEmpty( personalData.phoneContact1 ) || TextUtils.isEmpty( personalData.phoneContact2 ) || TextUtils.isEmpty( personalData.sex ) ) {
              e = "Faltan datos personales de la solicitud";
      } else if ( lines == null || lines.size() == 0 ) {
              e = "Faltan informar los datos de lineas";
      }
    }

    if ( e == null ) {
      // personalData is non-null here, because both branches above require it.
      if ( emailToClient && TextUtils.isEmpty(personalData.email) ) {
              e = "Falta informar el email del cliente para realizar el envio";
      } else {
        // all lines validations
        for ( PortabilityLine line : lines ) {
          // lines is non-null and non-empty here, because both branches reject a null or empty
          // list. The first incomplete line breaks the loop, so later lines are not examined.
          if (TextUtils.isEmpty( line.commercialPlanCode ) ) {
            e = "Falta informar el plan comercial a la linea";
            break;
          }

          if (TextUtils.isEmpty( line.msisdn ) ) {
            e = "Faltan informar el MSISDN asociado a la linea";
            break;
          }

          if (TextUtils.isEmpty( line.equipmentType ) ) {
            e = "Falta informar el tipo de equipo asociado a la linea";
            break;
          }

          if (TextUtils.isEmpty( line.icc ) ) {
            e = "Falta informar el ICC asociado a la linea";
            break;
          }

          // Equipment type "0" also needs an equipment code and an IMEI.
          if ("0".equals( line.equipmentType ) && TextUtils.isEmpty( line.equipmentCode ) ) {
            e = "Falta informar el equipo asociado a la linea";
            break;
          }

          // Example: a line with equipmentType "1" and no equipmentCode or imei passes, while "0"
          // with a code but no IMEI stops here.
          if ("0".equals( line.equipmentType ) && TextUtils.isEmpty( line.imei ) ) {
            e = "Falta informar el IMEI asociado a la linea";
            break;
          }
        }
      }
    }

    if ( e == null ) {
      return true;
    }

    // errorMessage is set only on failure. A passing check leaves any earlier message untouched.
    errorMessage = e;

    return false;
  }

  @Override
  public final void generate() throws ApiException {
    try {
      File savedir = new File( PathCache.getInstance().getPortabilityDir() );

      // Creates the directory on first use. The JSON file is overwritten on every call.
      if ( savedir.exists() == false ) {
        savedir.mkdirs();
      }

      // The whole object is written through GsonCtrl and replaces any earlier file of the same
      // name.
      File dataFile = new File(savedir, resolvePath("JSON_DATA"));
      FileOutputStream fout = new FileOutputStream(dataFile);
      fout.write(GsonCtrl.getInstance().toJson(this).getBytes());
      fout.close();
    } catch (Exception e) {
      // If the directory still does not exist, FileOutputStream throws, and that error is wrapped
      // here as ApiException.
      throw new ApiException("Unable to save file " + e.getMessage(), e);
    }
  }

  @Override
  public final void clear() {
    File dir = new File( PathCache.getInstance().getPortabilityDir() );
    // Prefix match on documentId removes the images. The JSON file starts with PREFIX_POR_PRE, so
    // it is deleted separately by name below.
    List<File> files = findFilesByPrefix( dir, documentId );

    // Borrado de imagenes
    for ( File file : files ) {
      file.delete();
    }

    // Borrado de Json
    File jsonFile = new File( dir, resolvePath("JSON_DATA") );
    // The exists check only skips a needless delete. delete on a missing file would simply return
    // false.
    if ( jsonFile.exists() ) {
      jsonFile.delete();
    }
  }

  @Override
  public final ArrayList<String> listPages() {
    // Only the three image pages are listed. The JSON data and the signature file are left out.
    ArrayList<String> array = new ArrayList<String>();
    // Pages are listed as form, front, back, the same order save attaches them in. Names are
    // returned whether or not the files exist.
    array.add(resolvePath("PFORM"));
    array.add(resolvePath("ICARD"));
    array.add(resolvePath("ICARD_REV"));
    return array;
  }

  @Override
  public final boolean isPrinted() {
    final File base = new File(PathCache.getInstance().getPortabilityDir());
    // "Printed" means the signature file exists. The serializer writes this as "signed".
    final File fileToUpload = new File(base, getFileName("portability"));
    return fileToUpload.exists();
  }

  public final boolean isOnixRecord() {
    // Both stateId and subStateId must match. A null in either gives false.
    return "AREC".equals(stateId) && "ONIX".equals(subStateId);
  }

}
