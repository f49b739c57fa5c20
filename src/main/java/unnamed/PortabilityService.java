/*
 * Wraps the calls a mobile sales client makes to one remote service whose address is read from
 * preferences into namespace: number portability requests, recharges and charges, login,
 * notifications, reports and many option lists. One shared instance, created on demand by
 * getInstance, holds a WebServiceCaller; the static methods instead call RemoteCall and map the
 * JSON text with Gson. Most mapped replies arrive as a StringMap of flattened dotted keys such as
 * "List.0.value", which the parsers walk by index until the first missing key. Methods needing the
 * user's identity read the Vendor stored as SessionState's userBean, so a login must have filled
 * it first.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import es.calteto.pc.mobile.base.AddressData;
import es.calteto.pc.mobile.base.temm.FilterResult;
import es.calteto.pc.mobile.ctrl.temm.GsonCtrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The parseResultList, getNoElementsList and parseBooleanResult helpers used by the lookups below
 * come from ResponseParser. Errors are handled in several ways: list lookups fall back to
 * getNoElementsList(), several String methods put the error text into their return value, and the
 * rest throw ApiException or ServiceException.
 */
public class PortabilityService extends ResponseParser {

    /**
     * Remote method names kept as static fields. Of these, only the three nir names are passed to
     * the client in this class, by getNirStates, getNirCities and getNirNirs; the other calls name
     * their remote method inline.
     */
    public static String identificationTypeMethod = "getIdentificationTypeList";
    public static String comercialPlanTypeMethod = "getComercialPlanTypeList";
    public static String validityPeriodMethod = "getValidityPeriodList";
    public static String centralMethod = "getCentralList";
    public static String discountCauseMethod = "getDiscountCauseList";
    public static String pospaidModalityMethod = "getPospaidSubscriberModalityList";
    public static String occupationMethod = "getOccupationList";
    public static String nirCitiesMethod = "getNirCitiesList";
    public static String nirStatesMethod = "getNirStatesList";
    public static String nirNirMethod = "getNirNirList";
    /**
     * Holds the single instance built lazily by getInstance; it stays null until the first call.
     */
    private static PortabilityService instance;
    /**
     * Fixed once, when the class is loaded, from PreferencesStore.getCatalogUrl(). A later change
     * to that preference does not reach this field, and every remote call in the class uses it as
     * its target.
     */
    public static final String namespace;
    /**
     * Shared by every instance method; getInstance builds it once through the private constructor.
     */
    public WebServiceCaller client;

    static {
        namespace = PreferencesStore.getCatalogUrl();
    }

    /**
     * Private so that getInstance is the only way to get an instance, and with it the client.
     */
    private PortabilityService() {
        client = new WebServiceCaller();
    }

    private static PrepaidPortabilityRequest parsePrepaidFromPc(StringMap params) throws ApiException {
        PrepaidPortabilityRequest prepaidPortability = new PrepaidPortabilityRequest();
        if (params != null) {
            try {
                SignatureList msisdnLines = new SignatureList();
                boolean exists = true;
                // Walks listMsisdnData.0, listMsisdnData.1, ... and stops at the first index with
                // no ".dn" key. For example, with dn keys for 0 and 1 but not 2, two lines are
                // built. A gap ends the walk, so entries after the gap are ignored.
                for (int lineNumber = 0; exists; lineNumber++) {
                    String line = "listMsisdnData." + lineNumber;
                    if (params.get(line + ".dn") != null) {
                        String msisdn = params.get(line + ".dn");
                        String typeTeminal = params.get(line + ".equipmentType");
                        String productCode = params.get(line + ".comercialPlan");
                        String contractType = params.get(line + ".contractType");
                        String imei = params.get(line + ".imei");
                        // A value of fifteen nines is treated as having no IMEI and stored as
                        // null.
                        if ("999999999999999".equals(imei)) {
                            imei = null;
                        }
                        String icc = params.get(line + ".icc");
                        String clubMvs = params.get(line + ".clubMvs");
                        String materialNumber = params.get(line + ".materialNumber");
                        PortabilityLine portabilityLine = new PortabilityLine(msisdn);
                        portabilityLine.equipmentType = typeTeminal;
                        portabilityLine.commercialPlanCode = productCode;
                        portabilityLine.imei = imei;
                        portabilityLine.icc = icc;
                        portabilityLine.materialNumber = materialNumber;
                        portabilityLine.paymentType = contractType;
                        // Only the exact text "1" turns the flag on; null, empty, "0" or "true"
                        // all give false.
                        if (!TextUtils.isEmpty(clubMvs) && "1".equals(clubMvs)) {
                            portabilityLine.movistarClub = true;
                        } else {
                            portabilityLine.movistarClub = false;
                        }
                        msisdnLines.add(portabilityLine);
                    } else {
                        exists = false;
                    }
                }
                // The request-level and personal fields are copied only when at least one line was
                // found. Several values are read here but not copied onto the request.
                if (!msisdnLines.isEmpty()) {
                    String requestDataId = params.get("requestData.idRequestData");
                    String stateId = params.get("requestData.stateId");
                    String subStateId = params.get("requestData.subStateId");
                    String portId = params.get("requestData.portId");
                    String rfcDn = params.get("requestData.rfc");
                    String nipDn = params.get("requestData.nip");
                    String clientScl = params.get("requestData.clientScl");
                    String source = params.get("requestData.source");
                    String applicantType = params.get("requestData.applicantType");
                    String portType = params.get("requestData.portType");
                    String requestType = params.get("requestData.requestType");
                    String requestPospaid = params.get("requestData.requestPospaid");
                    String contractCycle = params.get("requestData.contractCycle");
                    String operatorReceiver = params.get("requestData.operatorReceiver");
                    String period = params.get("requestData.period");
                    // Becomes "1" when requestType is "1" and "0" for any other value. A null
                    // requestType throws here and ends up as the ApiException below.
                    prepaidPortability.typeLine = requestType.equalsIgnoreCase("1") ? "1" : "0";
                    String operatorDonor = params.get("operatorData.donorOp");
                    String segmentCode = params.get("operatorData.segmentCode");
                    String productCode2 = params.get("operatorData.product");
                    String name1 = params.get("personalData.name1");
                    String name2 = params.get("personalData.name2");
                    String surName1 = params.get("personalData.surname1");
                    String surName2 = params.get("personalData.surname2");
                    String msisdnContact1 = params.get("personalData.msisdnContact1");
                    String msisdnContact2 = params.get("personalData.msisdnContact2");
                    String email = params.get("personalData.email");
                    String sex = params.get("personalData.sex");
                    String birthDate = params.get("personalData.birthDate");
                    String curp = params.get("personalData.curp");
                    PersonalData personal = new PersonalData();
                    personal.setName(name1);
                    personal.setName2(name2);
                    personal.setSurname1(surName1);
                    personal.setSurname2(surName2);
                    personal.phoneContact1 = msisdnContact1;
                    personal.phoneContact2 = msisdnContact2;
                    personal.email = email;
                    personal.sex = sex;
                    personal.birthDate = birthDate;
                    personal.curp = curp;
                    prepaidPortability.personalData = personal;
                    prepaidPortability.idRequestData = requestDataId;
                    prepaidPortability.stateId = stateId;
                    prepaidPortability.subStateId = subStateId;
                    prepaidPortability.portId = portId;
                    prepaidPortability.nip = nipDn;
                    // The request's name takes the clientScl value, not one of the personal names.
                    prepaidPortability.name = clientScl;
                    prepaidPortability.operatorReceiver = operatorReceiver;
                    prepaidPortability.lines = msisdnLines;
                    // The segment is set to "10" without reading it from the map; the builders
                    // below do the same.
                    prepaidPortability.segment = "10";
                }
            } catch (Exception e) {
                throw new ApiException("Unable to create new prepaidPortability From PC " + e.getMessage(), e);
            }
        }
        return prepaidPortability;
    }

    /**
     * Same as preactivate, except that the caller chooses the remote method name. The params array
     * is passed as the only call argument, and the reply's toString() text is mapped by Gson onto
     * Credentials. Any failure, including a null reply or bad JSON, is logged and rethrown as
     * ApiException.
     */
    public static Credentials sendPreactivation(String method, RequestParams params) throws ApiException {
        try {
            Object response = RemoteCall.create(namespace, RemoteConfig.Mode.DEFAULT).call(method, new Object[]{params});
            return GsonCtrl.getInstance().fromJson(response.toString(), Credentials.class);
        } catch (Exception e) {
            Log.e(PortabilityService.class.getSimpleName(), "Error doing prepaidPreactivation request: " + e.getMessage());
            throw new ApiException("prepaidPreactivation error ", e);
        }
    }

    /**
     * Fixed to the remote method prepaidPreactivation; see sendPreactivation for the mapping and
     * the error path.
     */
    public static Credentials preactivate(RequestParams params) throws ApiException {
        try {
            Object response = RemoteCall.create(namespace, RemoteConfig.Mode.DEFAULT).call("prepaidPreactivation", new Object[]{params});
            return GsonCtrl.getInstance().fromJson(response.toString(), Credentials.class);
        } catch (Exception e) {
            Log.e(PortabilityService.class.getSimpleName(), "Error doing prepaidPreactivation request: " + e.getMessage());
            throw new ApiException("prepaidPreactivation error ", e);
        }
    }

    /**
     * Needs a Vendor session: its diCode and username go first, then the history flag boxed as
     * Boolean, portId, msisdn and requestId in that order. The reply's text is mapped by Gson onto
     * PortabilityOrderList.
     */
    public static PortabilityOrderList getPcpReport(boolean allhistory, String portId, String msisdn, String requestId) throws ServiceException {
        try {
            SessionState session = SessionState.getInstance();
            Vendor vendor = (Vendor) session.userBean;
            Object response = RemoteCall.create(namespace, RemoteConfig.Mode.DEFAULT).call("getPcpReport", new Object[]{vendor.diCode, vendor.username, Boolean.valueOf(allhistory), portId, msisdn, requestId});
            return GsonCtrl.getInstance().fromJson(response.toString(), PortabilityOrderList.class);
        } catch (Exception e) {
            Log.e(PortabilityService.class.getSimpleName(), "Error recovering ContractCiclesList: " + e.getMessage());
            // Any failure, including a missing or non-Vendor session, becomes ServiceException.
            // Its text is the fixed prefix directly followed by e.toString(), with no space
            // between them.
            throw new ServiceException("Error al recuperar los datos" + e);
        }
    }

    /**
     * Reads the number stored under the "Integer" key. A null map, a missing key or a non-numeric
     * text all give 0 rather than null. For example, "1500" gives 1500, while "15.5" fails
     * Long.parseLong and gives 0.
     */
    private Long parsePvp(StringMap response) {
        if (response != null) {
            String value = response.get("Integer");
            if (value != null) {
                try {
                    return Long.valueOf(Long.parseLong(value));
                } catch (NumberFormatException e) {
                    Log.e(getClass().getSimpleName(), "No numeric result for Pvp");
                }
            } else {
                Log.w(getClass().getSimpleName(), "No result for Pvp");
            }
        }
        return Long.valueOf(0L);
    }

    /**
     * The first call builds the instance and its client; later calls return that same object.
     */
    public static PortabilityService getInstance() {
        if (instance == null) {
            instance = new PortabilityService();
        }
        return instance;
    }

    /**
     * Built locally without a remote call; each call returns a new list holding the single option
     * with code "1".
     */
    public static Translations getExternalList() {
        Translations list = new Translations();
        list.add(new Option("1", "Externo"));
        return list;
    }

    /**
     * Fills msisdnTemp, imsi, code and message (from msg), and leaves iccStatus unset. A null
     * response gives null, not an empty ReferenceData.
     */
    private static ReferenceData parseMsisdnTemp(StringMap response) {
        ReferenceData referenceData = null;
        if (response != null) {
            String msisdnTemp = response.get("msisdnTemp");
            String imsi = response.get("imsi");
            String code = response.get("code");
            String description = response.get("msg");
            referenceData = new ReferenceData();
            referenceData.msisdnTemp = msisdnTemp;
            referenceData.imsi = imsi;
            referenceData.code = code;
            referenceData.message = description;
        }
        return referenceData;
    }

    /**
     * A local list of two options, with codes "2" and "10" in that order.
     */
    public static Translations getPospaidTypes() {
        Translations modalities = new Translations();
        modalities.add(new Option("2", "Pospago"));
        modalities.add(new Option("10", "Hibrido"));
        return modalities;
    }

    /**
     * A local list of five options keyed by one character each; the last one uses the digit "0" as
     * its code.
     */
    public static Translations getMaritalStatuses() {
        Translations states = new Translations();
        states.add(new Option("S", "Soltero(a)"));
        states.add(new Option("C", "Casado(a)"));
        states.add(new Option("D", "Divorciado(a)"));
        states.add(new Option("V", "Viudo(a)"));
        states.add(new Option("0", "Otro"));
        return states;
    }

    /**
     * Codes are "1" and "0" in that order; the code is the text carried by each Option, not a
     * boolean.
     */
    public static Translations getGenders() {
        Translations genders = new Translations();
        genders.add(new Option("1", "Masculino"));
        genders.add(new Option("0", "Femenino"));
        return genders;
    }

    public static Translations getPrepaidTypes() {
        Translations types = new Translations();
        types.add(new Option("1", "PREPAGO"));
        return types;
    }

    /**
     * Codes "1", "3" and "4"; there is no option with code "2".
     */
    public static Translations getPaymentMethods() {
        Translations methods = new Translations();
        methods.add(new Option("1", "Efectivo"));
        methods.add(new Option("3", "Domiciliacion CLABE"));
        methods.add(new Option("4", "Domiciliacion Tarjeta"));
        return methods;
    }

    /**
     * A local two-option list with codes "2" and "6". The labels are kept exactly as written.
     */
    public static Translations getCardTypes() {
        Translations types = new Translations();
        types.add(new Option("2", "D\u00ef\u00bf\u00bdbito"));
        types.add(new Option("6", "Cr\u00ef\u00bf\u00bddito"));
        return types;
    }

    /**
     * Three options with codes "0", "1" and "2". getLineTypes below repeats the first two.
     */
    public static Translations getPhoneTypes() {
        Translations types = new Translations();
        types.add(new Option("0", "Movil"));
        types.add(new Option("1", "Fija"));
        types.add(new Option("2", "NNG"));
        return types;
    }

    public static Translations getLineTypes() {
        Translations types = new Translations();
        types.add(new Option("0", "Movil"));
        types.add(new Option("1", "Fija"));
        return types;
    }

    /**
     * On ApiException, logs and returns getNoElementsList() instead of throwing, like the other
     * list lookups in this class.
     */
    public final Translations getNirStates() {
        try {
            return parseResultList(this.client.invokeCached(namespace, nirStatesMethod, new Object[0]));
        } catch (ApiException e) {
            Log.e(PortabilityService.class.getSimpleName(), "Error recovering nirList: " + e.getMessage());
            return getNoElementsList();
        }
    }

    /**
     * Asks getPvpEquipment for an amount and returns it as a Long through parsePvp. Missing
     * required inputs, a failed call or an unreadable reply all end as 0, so callers cannot tell 0
     * apart from a failure.
     */
    public final Long getPvpEquipmentValue(String msisdn, String typeTerminal, String plan, String paymentType, String mark, String model, String typeClub, String amount, String pasId, String techCode, String minsPeriod, String numberType) {
        StringMap response = null;
        try {
            // Only msisdn, typeTerminal, plan, mark and model must be non-empty. If any of them is
            // empty, no call is made, response stays null and parsePvp returns 0. The other
            // arguments are sent even when empty.
            if (!(TextUtils.isEmpty(msisdn) || TextUtils.isEmpty(typeTerminal) || TextUtils.isEmpty(plan) || TextUtils.isEmpty(mark) || TextUtils.isEmpty(model))) {
                // Fifteen positional arguments. Slots 4 and 10 are always sent as empty strings
                // and the last slot as null, so the order must match the remote method exactly.
                response = this.client.invokeMapped(namespace, "getPvpEquipment", new Object[]{msisdn, typeTerminal, plan, paymentType, "", mark, model, typeClub, amount, pasId, "", techCode, minsPeriod, numberType, null});
            }
        } catch (ApiException e) {
            Log.e(PortabilityService.class.getSimpleName(), "Error recovering PvpEquipment: " + e.getMessage());
            return Long.valueOf(0);
        }
        return parsePvp(response);
    }

    /**
     * When isRUN is false, the pin is Base64 encoded with flag 0 (DEFAULT), which ends the text
     * with a newline: "1234" is sent as "MTIzNA==\n". When isRUN is true, the pin is sent as
     * given. On ApiException, a missing input included, the method returns the exception message
     * instead of a response description.
     */
    public final String recharge(String msisdn, Long amount, String user, String pin, Boolean isRUN) {
        try {
            StringMap response = null;
            if (!(TextUtils.isEmpty(msisdn) || amount == null || isRUN == null || user == null || pin == null)) {
                if (!isRUN.booleanValue()) {
                    // String.getBytes() uses the platform default charset, which is UTF-8 on
                    // Android, before the bytes are Base64 encoded.
                    pin = Base64.encodeToString(pin.getBytes(), 0);
                }
                // Sends the arguments in the order msisdn, amount, isRUN, user, pin, which differs
                // from the order of this method's parameters.
                response = this.client.invokeMapped(namespace, "getReload", new Object[]{msisdn, amount, isRUN, user, pin});
            } else {
                throw new ApiException("Faltan datos de la recarga");
            }
            // Returns responseDescription, or null when the reply has no such key.
            return response.get("responseDescription");
        } catch (ApiException e) {
            Log.e(PortabilityService.class.getSimpleName(), "Error doing recharge request: " + e.getMessage());
            return e.getMessage();
        }
    }

    /**
     * Same input rule and pin encoding as recharge, with idCharge and password in place of user
     * and pin. channelUser and channelPass are not checked and may be null.
     */
    public final String directCharge(String channelUser, String channelPass, String msisdn, Long amount, String idCharge, String password, Boolean isRUN) {
        try {
            StringMap response = null;
            if (!(TextUtils.isEmpty(msisdn) || amount == null || isRUN == null || idCharge == null || password == null)) {
                if (!isRUN.booleanValue()) {
                    password = Base64.encodeToString(password.getBytes(), 0);
                }
                // The first slot is always null. isRUN goes before amount here, the reverse of
                // recharge's order.
                response = this.client.invokeMapped(namespace, "directCharge", new Object[]{null, msisdn, isRUN, amount, idCharge, password, channelUser, channelPass});
            } else {
                throw new ApiException("Faltan datos de la recarga");
            }
            // Joins code and description with a colon. For example, code "0" and description
            // "Aprobada" give "0:Aprobada". A missing key shows up as the text "null", as in
            // "null:Aprobada".
            return response.get("responseCode") + ":" + response.get("responseCodeDescription");
        } catch (ApiException e) {
            Log.e(PortabilityService.class.getSimpleName(), "Error doing recharge request: " + e.getMessage());
            // On failure the bare exception message is returned, with no code and no colon, so
            // callers cannot split it the way they split a success.
            return e.getMessage();
        }
    }

    /**
     * The remote call is made only when formerOperator is non-empty; otherwise the result is null.
     * An ApiException is logged and rethrown.
     */
    public final String requestNip(String formerOperator, String icc, String idCode, String msisdn) throws ServiceException {
        // Only formerOperator is checked; icc, idCode and msisdn are sent as given, even when
        // null.
        try {
            StringMap response = null;
            if (!TextUtils.isEmpty(formerOperator)) {
                response = this.client.invokeMapped(namespace, "getSolicitudNIP", new Object[]{formerOperator, icc, idCode, msisdn});
            }
            // The reply's "String" key holds the answer; a null map gives null.
            return response != null ? response.get("String") : null;
        } catch (ApiException e) {
            Log.e(PortabilityService.class.getSimpleName(), "Error recovering getSolicitudNIP: " + e.getMessage());
            throw e;
        }
    }

    /**
     * Offline, builds the request locally and marks it valid without any server checks. Online,
     * asks getMsisdnData about the single number, and parsePortability collects any blocking
     * conditions as errors. The same DocumentState is returned in both cases, carrying the request
     * in its document field.
     */
    public final DocumentState buildPortabilityRequest(String typeLine, String msisdn, String icc, boolean msisdnAdded, boolean isOnix) throws ApiException {
        DocumentState portabilityRequest = new DocumentState();
        // The Vendor is read before the try, so a missing or non-Vendor session is not wrapped in
        // ApiException.
        Vendor vendor = (Vendor) SessionState.getInstance().userBean;
        try {
            if (SessionState.getInstance().isNetworkAvailable()) {
                List<String> msisdns = new ArrayList<>();
                msisdns.add(msisdn);
                // Sends the number as a one-element Object array, then icc, then true.
                // buildMultiPortabilityRequest sends false in that last slot.
                StringMap response = this.client.invokeMapped(namespace, "getMsisdnData", new Object[]{msisdns.toArray(), icc, Boolean.valueOf(true)});
                PrepaidPortabilityRequest preactivation = new PrepaidPortabilityRequest();
                // parsePortability places preactivation itself into the returned state's document,
                // so the fields set below land on that document.
                portabilityRequest = parsePortability(preactivation, response);
                // When the state is not ready, the request keeps only the numbers and photos
                // parsed from the reply and none of the fields below, and the state is returned
                // with its errors through the return at the end.
                if (portabilityRequest.isReady()) {
                    preactivation.typeLine = typeLine;
                    preactivation.segment = "10";
                    PersonalData personal = new PersonalData();
                    // Both curp and id carry the identity number, here and in the offline branch.
                    personal.curp = icc;
                    personal.id = icc;
                    preactivation.personalData = personal;
                    preactivation.vendor = vendor;
                    preactivation.msisdnChange = msisdnAdded;
                    preactivation.onix = isOnix;
                    return portabilityRequest;
                }
            } else {
                // The offline branch sets msisdnChange and onix after valid is set, so both
                // branches fill the same request fields.
                PrepaidPortabilityRequest prepaidPortability = new PrepaidPortabilityRequest();
                prepaidPortability.addMsisdn(msisdn);
                prepaidPortability.typeLine = typeLine;
                prepaidPortability.segment = "10";
                PersonalData personal = new PersonalData();
                personal.curp = icc;
                personal.id = icc;
                prepaidPortability.personalData = personal;
                prepaidPortability.vendor = vendor;
                portabilityRequest.document = prepaidPortability;
                portabilityRequest.valid = true;
                prepaidPortability.msisdnChange = msisdnAdded;
                prepaidPortability.onix = isOnix;
            }
            return portabilityRequest;
        } catch (Exception e) {
            // Any exception, including one from the remote call or from parsing, is rethrown as
            // ApiException with the cause's message appended.
            throw new ApiException("Unable to create new prepaidPortability " + e.getMessage(), e);
        }
    }

    /**
     * Multi-number variant built on PortabilityRequest. Unlike the single-number builder, it
     * leaves PersonalData.id unset and does not set msisdnChange or onix. Both branches add three
     * empty AddressData entries typed "3", "1" and "2", in that order.
     */
    public final DocumentState buildMultiPortabilityRequest(String typeLine, List<String> msisdns, String icc) throws ApiException {
        DocumentState portabilityRequest = new DocumentState();
        Vendor vendor = (Vendor) SessionState.getInstance().userBean;
        try {
            if (SessionState.getInstance().isNetworkAvailable()) {
                // Uses invokeWithTimeout with 120000 as the timeout argument and false as the last
                // argument. A null msisdns list throws here inside the try and becomes
                // ApiException.
                StringMap response = this.client.invokeWithTimeout(namespace, "getMsisdnData", 120000, new Object[]{msisdns.toArray(), icc, Boolean.valueOf(false)});
                PortabilityRequest preactivation = new PortabilityRequest();
                portabilityRequest = parsePortability(preactivation, response);
                // The addresses are added through a cast of portabilityRequest.document, which is
                // the same object as preactivation after parsePortability.
                if (portabilityRequest.isReady()) {
                    preactivation.typeLine = typeLine;
                    preactivation.segment = "10";
                    PersonalData personal = new PersonalData();
                    personal.curp = icc;
                    preactivation.personalData = personal;
                    AddressData address = new AddressData();
                    address.setAddressType("3");
                    AddressData addressLegal = new AddressData();
                    addressLegal.setAddressType("1");
                    AddressData addressFiscal = new AddressData();
                    addressFiscal.setAddressType("2");
                    ((PortabilityRequest) portabilityRequest.document).addAddress(address);
                    ((PortabilityRequest) portabilityRequest.document).addAddress(addressLegal);
                    ((PortabilityRequest) portabilityRequest.document).addAddress(addressFiscal);
                    preactivation.vendor = vendor;
                    return portabilityRequest;
                }
            } else {
                // Offline, each number is added in list order, and the request is marked valid
                // without any server validation.
                PortabilityRequest prepaidPortability = new PortabilityRequest();
                for (String msisdn : msisdns) {
                    prepaidPortability.addMsisdn(msisdn);
                }
                prepaidPortability.typeLine = typeLine;
                prepaidPortability.segment = "10";
                PersonalData personal = new PersonalData();
                personal.curp = icc;
                prepaidPortability.personalData = personal;
                AddressData address = new AddressData();
                address.setAddressType("3");
                AddressData addressLegal = new AddressData();
                addressLegal.setAddressType("1");
                AddressData addressFiscal = new AddressData();
                addressFiscal.setAddressType("2");
                prepaidPortability.addAddress(address);
                prepaidPortability.addAddress(addressLegal);
                prepaidPortability.addAddress(addressFiscal);
                prepaidPortability.vendor = vendor;
                portabilityRequest.document = prepaidPortability;
                portabilityRequest.valid = true;
            }
            return portabilityRequest;
        } catch (Exception e) {
            throw new ApiException("Unable to create new prepaidPortability " + e.getMessage(), e);
        }
    }

    /**
     * Copies the numbers and photo file names from a getMsisdnData reply into
     * preactivationRequest, and turns each blocking flag into an error text on the returned state.
     * A null map gives a new DocumentState whose document is not set, so the request is not
     * attached.
     */
    private static DocumentState parsePortability(Document preactivationRequest, StringMap params) throws ApiException {
        DocumentState portabilityRequest = new DocumentState();
        if (params != null) {
            try {
                portabilityRequest.document = preactivationRequest;
                int index = 0;
                boolean morePendingLines = true;
                while (morePendingLines) {
                    // Walks msisdnData.0, msisdnData.1, ... and stops at the first index with no
                    // ".msisdn" key. Every number found is added, including those that also raise
                    // errors.
                    if (params.get("msisdnData." + index + ".msisdn") != null) {
                        String msisdn = params.get("msisdnData." + index + ".msisdn");
                        preactivationRequest.addMsisdn(msisdn);
                        // Boolean.valueOf(String) is true only for "true" in any letter case; null
                        // or any other text gives false.
                        Boolean noOperator = Boolean.valueOf(params.get("msisdnData." + index + ".noOperator"));
                        Boolean noCoverage = Boolean.valueOf(params.get("msisdnData." + index + ".noCoverage"));
                        Boolean alreadyVasion = Boolean.valueOf(params.get("msisdnData." + index + ".numberMovistar"));
                        Boolean existing = Boolean.valueOf(params.get("msisdnData." + index + ".exists"));
                        Boolean errorNip = Boolean.valueOf(params.get("msisdnData." + index + ".errorNip"));
                        // "exists", "numberMovistar" and "errorNip" add an error when true.
                        // "noOperator" and "noCoverage" add one when they are not "true", so a
                        // missing noOperator or noCoverage key also adds an error. For example, a
                        // reply holding only msisdnData.0.msisdn gives one number and two errors.
                        if (existing.booleanValue()) {
                            portabilityRequest.addError("Ya existe un tramite en curso con ese el msisdn " + msisdn);
                        }
                        if (!noOperator.booleanValue()) {
                            portabilityRequest.addError("MSISDN sin operadora asociada: " + msisdn);
                        }
                        if (!noCoverage.booleanValue()) {
                            portabilityRequest.addError("MSISDN sin cobertura: " + msisdn);
                        }
                        if (alreadyVasion.booleanValue()) {
                            portabilityRequest.addError("MSISDN ya en Vasion: " + msisdn);
                        }
                        if (errorNip.booleanValue()) {
                            portabilityRequest.addError("MSISDN no tiene NIP vigente: " + msisdn);
                        }
                        index++;
                    } else {
                        morePendingLines = false;
                    }
                }
                // Collects clientList.0, clientList.1, ... until the first missing key; the walk
                // reuses index after resetting it to 0.
                ArrayList<String> photoList = new ArrayList<>();
                boolean morePendingPhotos = true;
                for (index = 0; morePendingPhotos; index++) {
                    String fileName = params.get("clientList." + index);
                    if (fileName != null) {
                        photoList.add(fileName);
                    } else {
                        morePendingPhotos = false;
                    }
                }
                // pageFiles is always replaced here, with an empty list when the reply has no
                // photos.
                preactivationRequest.pageFiles = photoList;
            } catch (Exception e) {
                throw new ApiException("Unable to create new pospaidPortability " + e.getMessage(), e);
            }
        }
        return portabilityRequest;
    }

    /**
     * Both arguments must be non-empty for the call to be made; otherwise null is passed to
     * parseResultList.
     */
    public final Translations getCities(String nipLocality, String provinceId) {
        try {
            StringMap response = null;
            if (!(TextUtils.isEmpty(nipLocality) || TextUtils.isEmpty(provinceId))) {
                response = this.client.invokeCached(namespace, "getCitiesList", new Object[]{nipLocality, provinceId});
            }
            return parseResultList(response);
        } catch (ApiException e) {
            Log.e(PortabilityService.class.getSimpleName(), "Error recovering CitiesList: " + e.getMessage());
            return getNoElementsList();
        }
    }

    /**
     * Returns List.0.value only when the response has no operatorType. When operatorType is
     * present, the id is empty, or the call fails, it returns null.
     */
    public final String getRangeType(String id) {
        try {
            StringMap response = null;
            if (!TextUtils.isEmpty(id)) {
                response = this.client.invokeCached(namespace, "getRangeType", new Object[]{id});
            }
            // A reply with an operatorType key is answered with null even when it also carries
            // List.0.value.
            if (response != null && response.get("operatorType") == null) {
                return response.get("List.0.value");
            }
            return null;
        } catch (ApiException e) {
            Log.e(PortabilityService.class.getSimpleName(), "Error recovering getRangeTypeByMsisdn: " + e.getMessage());
            return null;
        }
    }

    /**
     * Never throws ApiException. Missing input and remote errors both come back with code "-1"
     * and an error text in message. On success they hold the answer's code, msg and iccStatus.
     */
    public final ReferenceData blockIccOnix(String type, String request, String password) {
        ReferenceData iccStatus = new ReferenceData();
        try {
            if (TextUtils.isEmpty(type) || TextUtils.isEmpty(request) || TextUtils.isEmpty(password)) {
                iccStatus.code = "-1";
                iccStatus.message = "Faltan datos para realizar la llamada al server";
            } else {
                StringMap response = this.client.invokeMapped(namespace, "blockedICCOnix", new Object[]{type, request, password});
                iccStatus.code = response.get("code");
                iccStatus.message = response.get("msg");
                iccStatus.iccStatus = response.get("iccStatus");
            }
        } catch (ApiException e) {
            Log.e(PortabilityService.class.getSimpleName(), "Error doing blocedkICCOnix request: " + e.getMessage());
            iccStatus.code = "-1";
            iccStatus.message = e.getMessage();
        }
        return iccStatus;
    }

    /**
     * Returns "code:msg" on success. Missing input gives the fixed text starting with "1:", while
     * a failed call gives the bare exception message.
     */
    public final String reserveDsa(String msisdn, String pstDocId) {
        try {
            if (TextUtils.isEmpty(msisdn) || TextUtils.isEmpty(pstDocId)) {
                return "1:Faltan Datos para realizar la llamada al server.";
            }
            StringMap response = this.client.invokeMapped(namespace, "reserveDSA", new Object[]{msisdn, pstDocId});
            return response.get("code") + ":" + response.get("msg");
        } catch (ApiException e) {
            Log.e(PortabilityService.class.getSimpleName(), "Error doing reserveDSA request: " + e.getMessage());
            return e.getMessage();
        }
    }

    /**
     * All three arguments must be non-empty for the call to be made; otherwise null goes to
     * parseResultList.
     */
    public final Translations getNeighborhoods(String nipLocality, String provinceId, String municipalityId) {
        try {
            StringMap response = null;
            if (!(TextUtils.isEmpty(nipLocality) || TextUtils.isEmpty(provinceId) || TextUtils.isEmpty(municipalityId))) {
                response = this.client.invokeCached(namespace, "getNeighborhoodList", new Object[]{nipLocality, provinceId, municipalityId});
            }
            return parseResultList(response);
        } catch (ApiException e) {
            Log.e(PortabilityService.class.getSimpleName(), "Error recovering NeighborhoodList: " + e.getMessage());
            return getNoElementsList();
        }
    }

    /**
     * Builds the nine-slot argument array for getImportDataV2, then turns every List.N entry of
     * the reply into a FilterResult, in index order.
     */
    public final FilterResultList getPortInFilter(String diCode, String userCode, Long requestId, String msisdn, String orderId, String portId) throws ApiException {
        try {
            Object[] args = new Object[9];
            args[0] = diCode;
            args[1] = userCode;
            args[2] = requestId;
            // Empty msisdn, orderId and portId are sent as null rather than as empty strings.
            // Slots 4 and 5 are always null.
            args[3] = TextUtils.isEmpty(msisdn) ? null : msisdn;
            args[4] = null;
            args[5] = null;
            args[6] = TextUtils.isEmpty(orderId) ? null : orderId;
            args[7] = TextUtils.isEmpty(portId) ? null : portId;
            // The last slot carries the current Onix flag from preferences.
            args[8] = PreferencesStore.isOnixEnabled();
            StringMap response = this.client.invokeMapped(namespace, "getImportDataV2", args);
            FilterResultList result = new FilterResultList();
            boolean endList = false;
            int position = 0;
            // Stops at the first index with no ".portId" key. An entry missing other keys still
            // gets a FilterResult, with null in those fields.
            while (!endList) {
                String evalField = "List." + position;
                if (response.get(evalField + ".portId") != null) {
                    String portIdField = response.get(evalField + ".portId");
                    String requestIdField = response.get(evalField + ".requestId");
                    String stateDescription = response.get(evalField + ".stateDescription");
                    String stateDate = response.get(evalField + ".stateDate");
                    String creationDate = response.get(evalField + ".creationDate");
                    // Only the first number of each entry's msisdnList is kept.
                    String msisdnField = response.get(evalField + ".msisdnList.0");
                    String idCharge = response.get(evalField + ".idCharge");
                    String amountCharge = response.get(evalField + ".amountCharge");
                    String statusCharge = response.get(evalField + ".statusCharge");
                    String folioId = response.get(evalField + ".folioId");
                    String statusChangeDN = response.get(evalField + ".statusChangeDN");
                    String dnTemporal = response.get(evalField + ".dnTemporal");
                    String imsi = response.get(evalField + ".imsi");
                    String infoMessage = response.get(evalField + ".infoMessage");
                    String onixOrderId = response.get(evalField + ".onixOrderId");
                    String flagInsertSim = response.get(evalField + ".flagInsertSim");
                    String itx = response.get(evalField + ".itx");
                    String reinject = response.get(evalField + ".reinject");
                    String onixStatus = response.get(evalField + ".onixStatus");
                    String cause = response.get(evalField + ".cause");
                    String comments = response.get(evalField + ".comments");
                    FilterResult filterResult = new FilterResult();
                    // Several fields are renamed here: stateDescription goes into status,
                    // stateDate into npDateTime, creationDate into localDateTime and onixOrderId
                    // into orderId.
                    filterResult.portId = portIdField;
                    filterResult.requestId = requestIdField;
                    filterResult.status = stateDescription;
                    filterResult.npDateTime = stateDate;
                    filterResult.localDateTime = creationDate;
                    filterResult.msisdn = msisdnField;
                    filterResult.idCharge = idCharge;
                    filterResult.amountCharge = amountCharge;
                    filterResult.statusCharge = statusCharge;
                    filterResult.folioId = folioId;
                    filterResult.statusChangeDn = statusChangeDN;
                    filterResult.dnTemporal = dnTemporal;
                    filterResult.imsi = imsi;
                    filterResult.infoMessage = infoMessage;
                    filterResult.orderId = onixOrderId;
                    filterResult.flagInsertSim = flagInsertSim;
                    filterResult.itx = itx;
                    filterResult.reinject = reinject;
                    filterResult.onixStatus = onixStatus;
                    filterResult.cause = cause;
                    filterResult.comments = comments;
                    result.add(filterResult);
                    position++;
                } else {
                    endList = true;
                }
            }
            return result;
        } catch (Exception e) {
            Log.e(PortabilityService.class.getSimpleName(), "Error recovering filterPortIn: " + e.getMessage());
            // Any exception, including a null reply, is logged and wrapped in ApiException.
            throw new ApiException(e);
        }
    }

    public final String onixInventoryValidation(String provinceId, String msisdn) throws ApiException {
        try {
            if (TextUtils.isEmpty(provinceId) || TextUtils.isEmpty(msisdn) && TextUtils.isEmpty(null)) {
                throw new ApiException("Faltan datos de entrada ");
            }
            // The third argument is always null, and the answer is read from the reply's "String"
            // key.
            return this.client.invokeMapped(namespace, "onixInventoryValidation", new Object[]{provinceId, msisdn, null}).get("String");
        } catch (ServiceException e) {
            Object message;
            try {
                // The exception's message is parsed as a JSON object. If it parses and has a
                // "message" key, that text becomes a new ApiException; for example,
                // {"message":"Sin inventario"} gives "Sin inventario". If it is not JSON, or has
                // no "message" key, JSONObject throws JSONException and the original exception is
                // rethrown unchanged.
                message = new JSONObject(e.getMessage()).get("message");
            } catch (JSONException jsonException) {
                throw e;
            }
            throw new ApiException(message.toString());
        } catch (Exception e) {
            Log.e(PortabilityService.class.getSimpleName(), "Error doing onixInventoryValidation request: " + e.getMessage());
            // Other failures are logged and replaced by a fixed message, with the cause attached.
            throw new ApiException("Error inesperado en la llamada a Onix", e);
        }
    }

    /**
     * A logged-in Vendor is required, and the response must be a JSONArray. lastOnes is sent first
     * and the other arguments after the Vendor's own codes, in the remote method's order. Any
     * failure becomes ApiException.
     */
    public final RejectedRequestList getRejectedRequests(String portId, String dateFrom, String dateTo, String requestIdInPc, String msisdn, String lastOnes, String reference, String pageSize) throws ApiException {
        RejectedRequestList requestList = new RejectedRequestList();
        SessionState session = SessionState.getInstance();
        Vendor vendor = (Vendor) session.userBean;
        try {
            // The reply is cast to JSONArray; any other reply type fails the cast and ends as
            // ApiException.
            JSONArray array = (JSONArray) this.client.invokeObject(namespace, "getRejectedRequests", new Object[]{lastOnes, vendor.diCode, vendor.userId, vendor.profileCode, requestIdInPc, portId, dateFrom, dateTo, msisdn, reference, pageSize});
            // requestList serves only to name the Gson target class; the mapped result is a new
            // object, not this instance.
            return GsonCtrl.getInstance().fromJson(array.toString(), requestList.getClass());
        } catch (Exception e) {
            throw new ApiException(e.getMessage(), e);
        }
    }

    /**
     * Sends the session user's name and the Long id, and returns parseBooleanResult of the reply.
     * Any failure, including a missing session, reaches the caller unchanged through rethrow, even
     * though the method declares no exceptions.
     */
    public final boolean readNotification(Long notificationId) {
        try {
            SessionState session = SessionState.getInstance();
            Vendor vendor = (Vendor) session.userBean;
            return parseBooleanResult(this.client.invokeSafe(namespace, "readingNotification", new Object[]{vendor.username, notificationId}));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Same flow as readNotification, but takes the id as a String and calls deleteNotification.
     */
    public final boolean deleteNotification(String notificationId) {
        try {
            SessionState session = SessionState.getInstance();
            Vendor vendor = (Vendor) session.userBean;
            return parseBooleanResult(this.client.invokeSafe(namespace, "deleteNotification", new Object[]{vendor.username, notificationId}));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Same shape as getRejectedRequests, with the user name, position, page size and active flag
     * as arguments. Here only ApiException is logged and rethrown; any other failure, such as a
     * non-array reply, propagates as it is.
     */
    public final MessageList getNotifications(String position, String pageSize, String active) throws ServiceException {
        MessageList result = new MessageList();
        SessionState session = SessionState.getInstance();
        Vendor vendor = (Vendor) session.userBean;
        try {
            JSONArray array = (JSONArray) this.client.invokeObject(namespace, "getNotifications", new Object[]{vendor.username, position, pageSize, active});
            return GsonCtrl.getInstance().fromJson(array.toString(), result.getClass());
        } catch (ApiException e) {
            Log.e(PortabilityService.class.getSimpleName(), "Error recovering DistributorList: " + e.getMessage());
            throw e;
        }
    }

    /**
     * The reply's toString() text is mapped onto MessageCounter; counter is only used for its
     * class.
     */
    public final MessageCounter checkNotifications() {
        try {
            MessageCounter counter = new MessageCounter();
            SessionState session = SessionState.getInstance();
            Vendor vendor = (Vendor) session.userBean;
            try {
                return GsonCtrl.getInstance().fromJson(this.client.invokeSafe(namespace, "checkNotifications", new Object[]{vendor.username}).toString(), counter.getClass());
            } catch (ApiException e) {
                // The inner catch rethrows unchanged; the outer rethrow then lets any Throwable,
                // checked ones included, leave the method undeclared.
                throw e;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * msisdn must be non-empty for the call to be made; otherwise null goes to parseResultList.
     */
    public final Translations getDelegations(String msisdn) {
        try {
            StringMap response = null;
            if (!TextUtils.isEmpty(msisdn)) {
                response = this.client.invokeCached(namespace, "getDelegationsList", new Object[]{msisdn});
            }
            return parseResultList(response);
        } catch (ApiException e) {
            Log.e(PortabilityService.class.getSimpleName(), "Error recovering DelegationsList: " + e.getMessage());
            return getNoElementsList();
        }
    }

    /**
     * Empty user or pass means no call is made and null is returned. Only ServiceException from
     * the call is logged and rethrown.
     */
    public final Vendor authenticate(String user, String pass, boolean officePoint, String appVersion) throws ApiException {
        Vendor vendor = null;
        StringMap response = null;
        try {
            if (!(TextUtils.isEmpty(user) || TextUtils.isEmpty(pass))) {
                String di = "";
                if (officePoint) {
                    // The domain from preferences is sent only for office-point logins; otherwise
                    // an empty string is sent.
                    di = PreferencesStore.getDomain();
                }
                // Uses invokeWithTimeout with 15000 as the timeout argument, far below the 120000
                // used by buildMultiPortabilityRequest.
                response = this.client.invokeWithTimeout(namespace, "getUserDataOnixAndSCL", 15000, new Object[]{user, pass, Boolean.valueOf(officePoint), di, appVersion});
            }
        } catch (ServiceException e) {
            Log.e(PortabilityService.class.getSimpleName(), "Error CommunicationException authenticating.... " + e.getMessage());
            throw e;
        }
        // Any reply creates a Vendor with versionOK, role, updateUrl and features set. The
        // identity fields are filled only when username is non-empty, so a Vendor with a null
        // username can be returned.
        if (response != null) {
            String diCode = response.get("diCode");
            String diVendor = response.get("userId");
            String selectedUser = response.get("username");
            String cacInterno = response.get("cacInternal");
            String rechargeUser = response.get("userReload");
            String rechargePin = response.get("pinReload");
            String versionOK = response.get("versionOK");
            String urlUpdateApp = response.get("urlUpdateApp");
            String role = response.get("role");
            vendor = new Vendor();
            vendor.versionOK = versionOK;
            vendor.role = role;
            vendor.updateUrl = urlUpdateApp;
            vendor.setFeatures(response.get("features"));
            if (!TextUtils.isEmpty(selectedUser)) {
                vendor.diCode = diCode;
                vendor.userId = diVendor;
                // userId feeds both userId and idCode.
                vendor.idCode = diVendor;
                vendor.username = selectedUser;
                vendor.rechargeUser = rechargeUser;
                vendor.rechargePin = rechargePin;
                // When a username is present, cacInternal must be present too, or the login fails
                // with ApiException.
                if (cacInterno == null) {
                    throw new ApiException("Incorrect answer......");
                }
                // Only the exact lowercase text "true" gives true; "TRUE" or "1" give false.
                vendor.cacInterno = cacInterno.equals("true");
            }
        }
        return vendor;
    }

    /**
     * Looks the code up in getOperatorReceivers() and returns the first Option label whose code
     * equals it. Entries that are not Option are skipped. If no entry matches, or the list is
     * empty, the key itself is returned; for example, "99" with no match gives "99", and a null
     * key gives null.
     */
    public final String getOperatorReceiverDescription(String keyOperatorReceiver) {
        try {
            Translations operators = getOperatorReceivers();
            if (operators != null && operators.size() > 0) {
                for (LabelValue operator : operators) {
                    if (operator instanceof Option && ((Option) operator).code.equals(keyOperatorReceiver)) {
                        return ((Option) operator).label;
                    }
                }
            }
        } catch (ApiException e) {
            Log.e(PortabilityService.class.getSimpleName(), "Error getting the description of the operator receiver: " + keyOperatorReceiver);
            Log.e(PortabilityService.class.getSimpleName(), "Error message: " + e.getMessage());
        }
        return keyOperatorReceiver;
    }

    /**
     * On failure, returns getNoElementsList() so that getOperatorReceiverDescription falls back to
     * the key.
     */
    public final Translations getOperatorReceivers() {
        try {
            return parseResultList(this.client.invokeCached(namespace, "getOperatorReceiverList", new Object[0]));
        } catch (ApiException e) {
            Log.e(PortabilityService.class.getSimpleName(), "Error recovering getOperatorReceiverList: " + e.getMessage());
            return getNoElementsList();
        }
    }

    public final Translations getBanks() {
        try {
            return parseResultList(this.client.invokeCached(namespace, "getBanksList", new Object[0]));
        } catch (ApiException e) {
            Log.e(PortabilityService.class.getSimpleName(), "Error recovering BanksList: " + e.getMessage());
            return getNoElementsList();
        }
    }

    /**
     * The number must be non-empty, and both List.0.key and List.0.value must be present;
     * otherwise the result is null. Later list entries are ignored.
     */
    public final DonorOperator getOperatorByMsisdn(String msisdn) {
        try {
            StringMap response = null;
            if (!TextUtils.isEmpty(msisdn)) {
                response = this.client.invokeCached(namespace, "getOperatorByMsisdn", new Object[]{msisdn});
            }
            if (response == null || response.get("List.0.key") == null || response.get("List.0.value") == null) {
                return null;
            }
            DonorOperator donorOperator = new DonorOperator();
            donorOperator.code = response.get("List.0.key");
            donorOperator.description = response.get("List.0.value");
            return donorOperator;
        } catch (ApiException e) {
            Log.e(PortabilityService.class.getSimpleName(), "Error recovering getOperatorByMsisdn: " + e.getMessage());
            return null;
        }
    }

    /**
     * Uses invokeMapped, while the other list lookups here go through invokeCached.
     */
    public final Translations getRechargeAmounts() {
        try {
            return parseResultList(this.client.invokeMapped(namespace, "getRecValuesList", new Object[0]));
        } catch (ApiException e) {
            Log.e(PortabilityService.class.getSimpleName(), "Error recovering RechargeAmountList: " + e.getMessage());
            return getNoElementsList();
        }
    }

    /**
     * contractType must be non-empty for the call to be made; otherwise null goes to
     * parseResultList.
     */
    public final Translations getCommercialPlansPospaid(String contractType) {
        try {
            StringMap response = null;
            if (!TextUtils.isEmpty(contractType)) {
                response = this.client.invokeCached(namespace, "getCommercialPlansPospaidList", new Object[]{contractType});
            }
            return parseResultList(response);
        } catch (ApiException e) {
            Log.e(PortabilityService.class.getSimpleName(), "Error recovering CommercialPlansPospaidList: " + e.getMessage());
            return getNoElementsList();
        }
    }

    public final Translations getCommercialPlansPrepaid() {
        try {
            return parseResultList(this.client.invokeCached(namespace, "getCommercialPlansPrepaidList", new Object[0]));
        } catch (ApiException e) {
            Log.e(PortabilityService.class.getSimpleName(), "Error recovering CommercialPlansPrepaidList: " + e.getMessage());
            return getNoElementsList();
        }
    }

    public final Translations getCardEmitters() {
        try {
            return parseResultList(this.client.invokeCached(namespace, "getCardEmittersList", new Object[0]));
        } catch (ApiException e) {
            Log.e(PortabilityService.class.getSimpleName(), "Error recovering CardEmittersList: " + e.getMessage());
            return getNoElementsList();
        }
    }

    public final Translations getContractCicles() {
        try {
            return parseResultList(this.client.invokeCached(namespace, "getContractCiclesList", new Object[0]));
        } catch (ApiException e) {
            Log.e(PortabilityService.class.getSimpleName(), "Error recovering ContractCiclesList: " + e.getMessage());
            return getNoElementsList();
        }
    }

    /**
     * comercialPlan must be non-empty for the call to be made; otherwise null goes to
     * parseResultList.
     */
    public final Translations getEquipmentsFast(String comercialPlan) {
        try {
            StringMap response = null;
            if (!TextUtils.isEmpty(comercialPlan)) {
                response = this.client.invokeCached(namespace, "getEquipmentsFastList", new Object[]{comercialPlan});
            }
            return parseResultList(response);
        } catch (ApiException e) {
            Log.e(PortabilityService.class.getSimpleName(), "Error recovering EquipmentsFastList: " + e.getMessage());
            return getNoElementsList();
        }
    }

    /**
     * Unlike the other filtered lookups, localityCode is sent without an emptiness check, so null
     * or empty values reach the server.
     */
    public final Translations getDos(String localityCode) {
        try {
            return parseResultList(this.client.invokeCached(namespace, "getDosList", new Object[]{localityCode}));
        } catch (ApiException e) {
            Log.e(PortabilityService.class.getSimpleName(), "Error recovering DosList: " + e.getMessage());
            return getNoElementsList();
        }
    }

    public final Translations getStates() {
        try {
            return parseResultList(this.client.invokeCached(namespace, "getStatesList", new Object[0]));
        } catch (ApiException e) {
            Log.e(PortabilityService.class.getSimpleName(), "Error recovering StatesList: " + e.getMessage());
            return getNoElementsList();
        }
    }

    public final Translations getPeriods() {
        try {
            return parseResultList(this.client.invokeCached(namespace, "getPeriodsList", new Object[0]));
        } catch (ApiException e) {
            Log.e(PortabilityService.class.getSimpleName(), "Error recovering PeriodsList: " + e.getMessage());
            return getNoElementsList();
        }
    }

    public final Translations getSellModalities() {
        try {
            return parseResultList(this.client.invokeCached(namespace, "getSellModalitiesList", new Object[0]));
        } catch (ApiException e) {
            Log.e(PortabilityService.class.getSimpleName(), "Error recovering SellModalitiesList: " + e.getMessage());
            return getNoElementsList();
        }
    }

    public final Translations getNationalities() {
        try {
            return parseResultList(this.client.invokeCached(namespace, "getNationalitiesList", new Object[0]));
        } catch (ApiException e) {
            Log.e(PortabilityService.class.getSimpleName(), "Error recovering NationalitiesList: " + e.getMessage());
            return getNoElementsList();
        }
    }

    /**
     * Calls getCalculateFCVSuggest with no arguments and turns the reply into a list, with the
     * same fallback as the other lookups.
     */
    public final Translations getSuggestedFvc() {
        try {
            return parseResultList(this.client.invokeCached(namespace, "getCalculateFCVSuggest", new Object[0]));
        } catch (ApiException e) {
            Log.e(PortabilityService.class.getSimpleName(), "Error recovering getSuggestedFVCList: " + e.getMessage());
            return getNoElementsList();
        }
    }

    /**
     * Every error text here starts with "-1:", so callers can split any result on the first colon.
     * For example, an empty msisdn gives "-1:Falta msisdn para realizar la llamada al server.".
     */
    public final String checkItx(String msisdn) {
        try {
            if (TextUtils.isEmpty(msisdn)) {
                return "-1:Falta msisdn para realizar la llamada al server.";
            }
            StringMap response = this.client.invokeMapped(namespace, "checkITX", new Object[]{msisdn});
            // Missing keys appear as "null" in the joined text.
            return response.get("code") + ":" + response.get("msg");
        } catch (ApiException e) {
            Log.e(PortabilityService.class.getSimpleName(), "Error doing checkITX request: " + e.getMessage());
            return "-1:" + e.getMessage();
        }
    }

    /**
     * Same "code:msg" and "-1:" error convention as checkItx, applied to checkRFCVendor with the
     * DI code.
     */
    public final String checkRfcVendor(String idCode) {
        try {
            if (TextUtils.isEmpty(idCode)) {
                return "-1:Falta DI para realizar la llamada al server.";
            }
            StringMap response = this.client.invokeMapped(namespace, "checkRFCVendor", new Object[]{idCode});
            return response.get("code") + ":" + response.get("msg");
        } catch (ApiException e) {
            Log.e(PortabilityService.class.getSimpleName(), "Error doing checkRFCVendor request: " + e.getMessage());
            return "-1:" + e.getMessage();
        }
    }

    /**
     * Input and remote errors use the same code "-1" and message shape as blockIccOnix. A
     * success is mapped by parseMsisdnTemp.
     */
    public final ReferenceData blockIccOnixUpdate(String requestId, String reference) {
        try {
            if (TextUtils.isEmpty(requestId) || TextUtils.isEmpty(reference)) {
                ReferenceData iccStatus = new ReferenceData();
                iccStatus.code = "-1";
                iccStatus.message = "Faltan datos para realizar la llamada al server";
                return iccStatus;
            }
            // If invokeMapped gives a null map, parseMsisdnTemp returns null and so does this
            // method.
            return parseMsisdnTemp(this.client.invokeMapped(namespace, "blockedIccOnixUpdate", new Object[]{requestId, reference}));
        } catch (ApiException e) {
            Log.e(PortabilityService.class.getSimpleName(), "Error doing blockedICCUpdate request: " + e.getMessage());
            ReferenceData simStatus = new ReferenceData();
            simStatus.code = "-1";
            simStatus.message = e.getMessage();
            return simStatus;
        }
    }

    /**
     * Uses the same ReferenceData error shape as blockIccOnixUpdate, with code "-1" and the
     * error text in message.
     */
    public final ReferenceData reserveDsaUpdate(String requestId, String msisdn) {
        try {
            if (TextUtils.isEmpty(requestId) || TextUtils.isEmpty(msisdn)) {
                ReferenceData msisdnTemp = new ReferenceData();
                msisdnTemp.code = "-1";
                msisdnTemp.message = "Faltan datos para realizar la llamada al server";
                return msisdnTemp;
            }
            // The success path is mapped by parseMsisdnTemp, so a null map again yields null.
            return parseMsisdnTemp(this.client.invokeMapped(namespace, "reserveDSAUpdate", new Object[]{requestId, msisdn}));
        } catch (ApiException e) {
            Log.e(PortabilityService.class.getSimpleName(), "Error doing reserveDSA request: " + e.getMessage());
            ReferenceData result = new ReferenceData();
            result.code = "-1";
            result.message = e.getMessage();
            return result;
        }
    }

    /**
     * A logged-in Vendor is required. The server JSON is placed under
     * PrepaidPortabilityRequest.portabilityKey in a StringMap before Gson maps it, rather than being mapped
     * directly. Any failure becomes ApiException with the same message.
     */
    public final PrepaidPortabilityRequest getRequestData(Long portabilityId) throws ApiException {
        PrepaidPortabilityRequest result = new PrepaidPortabilityRequest();
        SessionState session = SessionState.getInstance();
        Vendor vendor = (Vendor) session.userBean;
        try {
            JSONObject map = (JSONObject) this.client.invokeObject(namespace, "getRequestData", new Object[]{vendor.diCode, vendor.userId, String.valueOf(portabilityId)});
            StringMap response = new StringMap();
            // The server JSON is placed as a String value in the map, and the map's toString()
            // text is what Gson reads.
            response.put(PrepaidPortabilityRequest.portabilityKey, map.toString());
            result = GsonCtrl.getInstance().fromJson(response.toString(), result.getClass());
            return result;
        } catch (Exception e) {
            throw new ApiException(e.getMessage(), e);
        }
    }

    public final PrepaidPortabilityRequest getRequestFromPc(String diCode, String idCode, String requestId) throws ApiException {
        new StringBuilder("Getting getRequestFromPC di[").append(diCode).append("] id[").append(idCode)
                .append("] requestId[").append(requestId).append("]");
        StringMap response;
        try {
            // The last argument is always true. A failed call is logged and gives null instead of
            // an exception.
            response = this.client.invokeMapped(namespace, "getConsultIncompleteImport", new Object[]{diCode, idCode, requestId, Boolean.valueOf(true)});
        } catch (ApiException e) {
            Log.e(PortabilityService.class.getSimpleName(), "Error recovering ContractCiclesList: " + e.getMessage());
            return null;
        }
        // Parsing errors are not caught here: parsePrepaidFromPc throws ApiException, which
        // reaches the caller, while an empty reply gives an empty request.
        PrepaidPortabilityRequest result = parsePrepaidFromPc(response);
        return result;
    }

    /**
     * Both inputs must be non-empty for the call to be made; otherwise null goes to
     * parseBooleanResult. A failed call gives false.
     */
    public final boolean isImeiEquipment(String imei, String productCode) {
        try {
            StringMap response = null;
            if (!(TextUtils.isEmpty(imei) || TextUtils.isEmpty(productCode))) {
                response = this.client.invokeMapped(namespace, "isImeiToEquipment", new Object[]{imei, productCode});
            }
            return parseBooleanResult(response);
        } catch (ApiException e) {
            Log.e(PortabilityService.class.getSimpleName(), "Error recovering isImeiToEquipment: " + e.getMessage());
            return false;
        }
    }

    /**
     * Same cached list flow as the other lookups, calling getMaterialNumberList with no arguments.
     */
    public final Translations getMaterialNumbers() {
        try {
            return parseResultList(this.client.invokeCached(namespace, "getMaterialNumberList", new Object[0]));
        } catch (ApiException e) {
            Log.e(PortabilityService.class.getSimpleName(), "Error recovering EquipmentsFastList: " + e.getMessage());
            return getNoElementsList();
        }
    }

    /**
     * Calls getCellFamily with no arguments; a failure gives getNoElementsList().
     */
    public final Translations getCellFamilies() {
        try {
            return parseResultList(this.client.invokeCached(namespace, "getCellFamily", new Object[0]));
        } catch (ApiException e) {
            Log.e(PortabilityService.class.getSimpleName(), "Error recovering StatesList: " + e.getMessage());
            return getNoElementsList();
        }
    }

    /**
     * pdv is not checked, and there is no msisdn. amount, isRUN, user and pin must be non-null,
     * and the pin is encoded as in recharge when isRUN is false.
     */
    public final String validateRecharge(String pdv, Long amount, String user, String pin, Boolean isRUN) {
        try {
            StringMap response = null;
            if (!(amount == null || isRUN == null || user == null || pin == null)) {
                if (!isRUN.booleanValue()) {
                    pin = Base64.encodeToString(pin.getBytes(), 0);
                }
                // The session Vendor's userId is prepended to the arguments, so a Vendor session
                // is needed. A missing session throws outside the ApiException catch.
                response = this.client.invokeMapped(namespace, "validateRecharge", new Object[]{((Vendor) SessionState.getInstance().userBean).userId, pdv, amount, isRUN, user, pin});
            } else {
                throw new ApiException("Faltan datos de la recarga");
            }
            // Joins with a pipe, not a colon. For example, code "00" and description "OK" give
            // "00|OK", and a failure gives "error|" followed by the message.
            return response.get("responseCode") + "|" + response.get("responseDescription");
        } catch (ApiException e) {
            Log.e(PortabilityService.class.getSimpleName(), "Error doing recharge request: " + e.getMessage());
            return "error|" + e.getMessage();
        }
    }

    /**
     * Passes nirCitiesMethod only when stateId is non-empty; otherwise null goes to
     * parseResultList.
     */
    public final Translations getNirCities(String stateId) {
        try {
            StringMap response = null;
            if (!TextUtils.isEmpty(stateId)) {
                response = this.client.invokeCached(namespace, nirCitiesMethod, new Object[]{stateId});
            }
            return parseResultList(response);
        } catch (ApiException e) {
            Log.e(PortabilityService.class.getSimpleName(), "Error recovering nirList: " + e.getMessage());
            return getNoElementsList();
        }
    }

    /**
     * Same pattern with nirNirMethod and the area code.
     */
    public final Translations getNirNirs(String area) {
        try {
            StringMap response = null;
            if (!TextUtils.isEmpty(area)) {
                response = this.client.invokeCached(namespace, nirNirMethod, new Object[]{area});
            }
            return parseResultList(response);
        } catch (ApiException e) {
            Log.e(PortabilityService.class.getSimpleName(), "Error recovering nirList: " + e.getMessage());
            return getNoElementsList();
        }
    }
}
