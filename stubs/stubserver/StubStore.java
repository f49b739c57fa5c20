package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Data and state of the stand-in backend (see StubServer). Users, catalogs, numbering plan, equipment and
 * prices, SIM inventory, requests started on the PC and broadcast texts come from the JSON files of the data
 * directory. Requests, NIPs, reservations, blocked ICCs, activations, recharges, notifications and orders
 * exist only because calls created them. Each public method answers one remote method; a Fault becomes a
 * JSON-RPC error whose message is shown to the user.
 */
public final class StubStore {

    /** A business failure reported as a JSON-RPC error. */
    public static final class Fault extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fault(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final class Request {
        long id;
        String portId, kind, username, diCode, doCode, curp, rfc, nip, sclClient, fvc;
        String state, subState, stateDescription, cause, transientDn, imsi, idCharge, amountCharge, statusCharge;
        boolean onix, itx, reinject;
        Date created, updated;
        final List<JsonObject> lines = new ArrayList<>();
        final List<String> files = new ArrayList<>();
        JsonObject data;
    }

    static final class Order {
        long id;
        Request request;
        JsonObject line;
    }

    static final class Message {
        long id;
        String type, title, body;
        boolean read, deleted;
    }

    static final class Activation {
        long id;
        String icc, nir, login, status, msisdn;
    }

    static final class Reservation {
        String phone, icc, msisdnTemp, imsi;
        long created;
    }

    private final File dataDir;
    private final File uploadDir;
    private final JsonObject settings;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final JsonObject catalogs;
    private final Map<String, JsonObject> operators = new HashMap<>();
    private final JsonArray ranges;
    private final JsonArray models;
    private final Map<String, String> iccStatus = new LinkedHashMap<>();
    private final JsonArray pcRequests;

    private final List<Request> requests = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final Map<String, List<Message>> mailboxes = new HashMap<>();
    private final Map<String, String> nips = new HashMap<>();
    private final Map<String, Long> nipExpiry = new HashMap<>();
    private final Map<String, List<String>> clients = new HashMap<>();
    private final Map<String, String> iccBlockedBy = new HashMap<>();
    private final Map<String, String[]> iccAllocation = new HashMap<>();
    private final List<Reservation> reservations = new ArrayList<>();
    private final List<Activation> activations = new ArrayList<>();
    /** Accepted direct recharges: transaction id -> "number $amount". */
    private final Map<String, String> recharges = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long sequence = 1000;
    /** Address the server answers on, for the download links of stored documents. */
    String baseUrl = "";

    public StubStore(File dataDir, File uploadDir) throws IOException {
        this.dataDir = dataDir;
        this.uploadDir = uploadDir;
        settings = load("settings.json").getAsJsonObject();
        for (JsonElement user : load("users.json").getAsJsonArray()) {
            users.put(user.getAsJsonObject().get("username").getAsString(), user.getAsJsonObject());
        }
        catalogs = load("catalogs.json").getAsJsonObject();
        JsonObject numbering = load("numbering.json").getAsJsonObject();
        for (JsonElement operator : numbering.getAsJsonArray("operators")) {
            operators.put(operator.getAsJsonObject().get("code").getAsString(), operator.getAsJsonObject());
        }
        ranges = numbering.getAsJsonArray("ranges");
        models = load("equipment.json").getAsJsonArray();
        for (JsonElement sim : load("inventory.json").getAsJsonArray()) {
            iccStatus.put(sim.getAsJsonObject().get("icc").getAsString(), sim.getAsJsonObject().get("status").getAsString());
        }
        pcRequests = load("pc-requests.json").getAsJsonArray();
        for (JsonElement broadcast : load("broadcasts.json").getAsJsonArray()) {
            for (String username : users.keySet()) {
                notify(username, "BROADCAST", text(broadcast, "title"), text(broadcast, "body"));
            }
        }
    }

    private JsonElement load(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- dispatch

    public synchronized JsonElement call(String method, JsonArray p) {
        switch (method) {
            case "getUserDataOnixAndSCL": return login(p);
            case "getEquipmentsFastList": return equipmentList(s(p, 0));
            case "getCalculateFCVSuggest": return changeWindowDates();
            case "getOperatorByMsisdn": return operatorOf(s(p, 0));
            case "getRangeType": return rangeTypeOf(s(p, 0));
            case "getPvpEquipment": return new JsonPrimitive(price(s(p, 7), s(p, 6)));
            case "isImeiToEquipment": return new JsonPrimitive(imeiMatches(s(p, 0), s(p, 1)));
            case "checkITX": return checkItx(s(p, 0));
            case "checkRFCVendor": return checkRfcVendor(s(p, 0));
            case "onixInventoryValidation": return new JsonPrimitive(inventoryValidation(s(p, 1)));
            case "getMsisdnData": return msisdnData(p);
            case "getSolicitudNIP": return new JsonPrimitive(requestNip(s(p, 0)));
            case "getReload": return reload(s(p, 0), s(p, 1), bool(p, 2), s(p, 3), s(p, 4));
            case "directCharge": return directCharge(s(p, 1), bool(p, 2), s(p, 3), s(p, 4), s(p, 5));
            case "validateRecharge": return validateRecharge(s(p, 1), s(p, 2), bool(p, 3), s(p, 4), s(p, 5));
            case "blockedICCOnix": return blockIcc(s(p, 0), s(p, 1), s(p, 2));
            case "blockedIccOnixUpdate": return blockIccUpdate(s(p, 0), s(p, 1));
            case "reserveDSA": return reserveDsa(s(p, 0), s(p, 1));
            case "reserveDSAUpdate": return reserveDsaUpdate(s(p, 0), s(p, 1));
            case "getImportDataV2": return tracking(p);
            case "getConsultIncompleteImport": return pcRequest(s(p, 2));
            case "getRejectedRequests": return rejected(p);
            case "getRequestData": return requestData(s(p, 2));
            case "checkNotifications": return counter(s(p, 0));
            case "getNotifications": return notifications(s(p, 0), s(p, 1), s(p, 2), s(p, 3));
            case "readingNotification": return new JsonPrimitive(readNotification(s(p, 0), s(p, 1)));
            case "deleteNotification": return new JsonPrimitive(deleteNotifications(s(p, 0), s(p, 1)));
            case "getPcpReport": return report(s(p, 0), s(p, 1), bool(p, 2), s(p, 3), s(p, 4), s(p, 5));
            case "getPcpReportEmail": return new JsonPrimitive(reportEmail(s(p, 0), s(p, 1), bool(p, 3)));
            case "prepaidPreactivation": return preactivate(map(p, 0));
            case "expressActivation": return activate(map(p, 0), null);
            case "prepaidConfirmation": return confirm(map(p, 0));
            case "prepaidActivationCancel": return closeActivation(map(p, 0), "CANCELADA", "cancelada");
            case "prepaidActivationCec": return closeActivation(map(p, 0), "ENVIADA_CEC", "enviada a CEC");
            default:
                if (catalogs.has(method)) {
                    return catalog(method, p);
                }
                throw new Fault(-32601, "Método desconocido: " + method);
        }
    }

    // ---------------------------------------------------------------- catalogs and lookups

    /** Catalog entries are keyed by the call's arguments joined with "|" ("" without arguments). */
    private JsonArray catalog(String method, JsonArray p) {
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < p.size(); i++) {
            String arg = s(p, i);
            key.append(i == 0 ? "" : "|").append(arg == null ? "" : arg);
        }
        JsonArray result = new JsonArray();
        JsonElement entries = catalogs.getAsJsonObject(method).get(key.toString());
        if (entries != null) {
            for (JsonElement entry : entries.getAsJsonArray()) {
                result.add(option(entry.getAsJsonArray().get(0).getAsString(), entry.getAsJsonArray().get(1).getAsString()));
            }
        }
        return result;
    }

    private JsonArray equipmentList(String type) {
        JsonArray result = new JsonArray();
        for (JsonElement model : models) {
            if (text(model, "type").equals(type)) {
                result.add(option(text(model, "code"), text(model, "name")));
            }
        }
        return result;
    }

    /** The next three working days, the dates a port can be scheduled for. */
    private JsonArray changeWindowDates() {
        JsonArray result = new JsonArray();
        Calendar day = Calendar.getInstance();
        while (result.size() < 3) {
            day.add(Calendar.DAY_OF_MONTH, 1);
            if (day.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && day.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
                String date = new SimpleDateFormat("dd/MM/yyyy").format(day.getTime());
                result.add(option(date, date));
            }
        }
        return result;
    }

    /** The numbering-plan range of a number: the longest matching prefix. */
    private JsonObject range(String msisdn) {
        JsonObject best = null;
        if (msisdn != null) {
            for (JsonElement range : ranges) {
                String prefix = text(range, "prefix");
                if (msisdn.startsWith(prefix) && (best == null || prefix.length() > text(best, "prefix").length())) {
                    best = range.getAsJsonObject();
                }
            }
        }
        return best;
    }

    private boolean isOwn(JsonObject range) {
        return range != null && text(range, "operator").equals(text(settings, "ownOperator"));
    }

    private JsonArray operatorOf(String msisdn) {
        JsonArray result = new JsonArray();
        JsonObject range = range(msisdn);
        if (range != null) {
            JsonObject operator = operators.get(text(range, "operator"));
            result.add(option(text(operator, "code"), text(operator, "name")));
        }
        return result;
    }

    private JsonArray rangeTypeOf(String msisdn) {
        JsonArray result = new JsonArray();
        JsonObject range = range(msisdn);
        if (range != null) {
            result.add(option(text(range, "rangeType"), text(range, "rangeType")));
        }
        return result;
    }

    private JsonObject model(String code) {
        for (JsonElement model : models) {
            if (text(model, "code").equals(code)) {
                return model.getAsJsonObject();
            }
        }
        return null;
    }

    /** Price in cents of a model under a plan, or its general price ("*"); 0 when it has none. */
    private int price(String plan, String modelCode) {
        JsonObject model = model(modelCode);
        if (model == null) {
            return 0;
        }
        JsonObject prices = model.getAsJsonObject("prices");
        JsonElement price = plan != null && prices.has(plan) ? prices.get(plan) : prices.get("*");
        return price == null ? 0 : price.getAsInt();
    }

    /** A 15-digit IMEI with a valid check digit whose TAC (first 8 digits) belongs to the model. */
    private boolean imeiMatches(String imei, String modelCode) {
        JsonObject model = model(modelCode);
        if (model == null || imei == null || !imei.matches("\\d{15}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 15; i++) {
            int digit = imei.charAt(14 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0 && model.getAsJsonArray("tacs").contains(new JsonPrimitive(imei.substring(0, 8)));
    }

    private JsonObject checkItx(String msisdn) {
        JsonObject range = range(msisdn);
        if (range == null) {
            return codeMsg("2", "Número fuera del plan de numeración");
        }
        return range.get("itx").getAsBoolean() ? codeMsg("1", "El número pertenece a un operador con interconexión (ITX)")
                : codeMsg("0", "El número no requiere interconexión");
    }

    private JsonObject checkRfcVendor(String diCode) {
        return settings.getAsJsonArray("rfcRequiredDi").contains(new JsonPrimitive(diCode))
                ? codeMsg("1", "El distribuidor requiere el RFC del vendedor") : codeMsg("0", "El distribuidor no requiere RFC del vendedor");
    }

    private String inventoryValidation(String icc) {
        String status = iccStatus.get(icc);
        if (status == null) {
            return "El ICC " + icc + " no existe en el inventario";
        }
        if (status.equals("DISPONIBLE") || status.equals("BLOQUEADO") || status.equals("RESERVADO")) {
            return "success";
        }
        return "El ICC " + icc + " no está disponible (" + status + ")";
    }

    // ---------------------------------------------------------------- login and NIP

    private JsonObject login(JsonArray p) {
        JsonObject user = users.get(s(p, 0));
        String password = s(p, 1);
        JsonObject result = new JsonObject();
        if (user == null || password == null || !passwordMatches(text(user, "passwordSha256"), password.trim())) {
            result.addProperty("versionOK", "0");
            return result;
        }
        for (String key : new String[] {"username", "userId", "diCode", "cacInternal", "userReload", "pinReload", "role", "features"}) {
            result.addProperty(key, text(user, key));
        }
        boolean outdated = compareVersions(s(p, 4), text(settings, "minVersion")) < 0;
        result.addProperty("versionOK", outdated ? "1" : "0");
        if (outdated) {
            result.addProperty("urlUpdateApp", text(settings, "updateUrl"));
        }
        return result;
    }

    /** The app sends the SHA-256 hex of the password, or (Onix) the password in Base64. */
    private static boolean passwordMatches(String sha256, String sent) {
        if (sent.equalsIgnoreCase(sha256)) {
            return true;
        }
        try {
            return sha256(new String(Base64.getMimeDecoder().decode(sent), StandardCharsets.UTF_8)).equals(sha256);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int compareVersions(String version, String minimum) {
        String[] a = version == null ? new String[0] : version.split("\\.");
        String[] b = minimum.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length && a[i].matches("\\d+") ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length && b[i].matches("\\d+") ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    /** Sets the lowest app version allowed to sign in (settings.json minVersion); returns the one it replaces. */
    public synchronized String setMinVersion(String version) {
        String old = text(settings, "minVersion");
        settings.addProperty("minVersion", version);
        return old;
    }

    /** Issues a 4-digit NIP for a number of another operator; the SMS to the customer is the console line. */
    private String requestNip(String number) {
        if (number == null || !number.trim().matches("\\d{10}")) {
            return "Error: el número debe tener 10 dígitos";
        }
        number = number.trim();
        JsonObject range = range(number);
        if (range == null) {
            return "Error: el número no pertenece al plan de numeración";
        }
        if (isOwn(range)) {
            return "Error: el número ya pertenece a " + text(operators.get(text(range, "operator")), "name");
        }
        String nip = String.format("%04d", random.nextInt(10000));
        long expiry = System.currentTimeMillis() + settings.get("nipValidityHours").getAsLong() * 3600000L;
        nips.put(number, nip);
        nipExpiry.put(number, expiry);
        System.out.println("[SMS " + number + "] Su NIP de portabilidad es " + nip);
        return "NIP enviado por SMS al número " + number + ", vigente hasta " + format(new Date(expiry));
    }

    /** The NIP issued for a number and still valid, or null. */
    public synchronized String issuedNip(String msisdn) {
        Long expiry = nipExpiry.get(msisdn);
        return expiry != null && expiry > System.currentTimeMillis() ? nips.get(msisdn) : null;
    }

    /** The number and amount of an accepted direct recharge ("number $amount"), or null. */
    public synchronized String recharge(String transaction) {
        return recharges.get(transaction);
    }

    // ---------------------------------------------------------------- requests

    private JsonObject msisdnData(JsonArray p) {
        JsonArray numbers = p.get(0).isJsonArray() ? p.get(0).getAsJsonArray() : new JsonArray();
        JsonArray data = new JsonArray();
        for (JsonElement number : numbers) {
            String msisdn = number.getAsString();
            JsonObject range = range(msisdn);
            JsonObject line = new JsonObject();
            line.addProperty("msisdn", msisdn);
            line.addProperty("noOperator", range != null);
            line.addProperty("noCoverage", range != null && range.get("coverage").getAsBoolean());
            line.addProperty("numberMovistar", isOwn(range));
            line.addProperty("exists", activeRequest(msisdn) != null);
            line.addProperty("errorNip", nipExpiry.containsKey(msisdn) && issuedNip(msisdn) == null);
            data.add(line);
        }
        JsonArray clientList = new JsonArray();
        String curp = s(p, 1);
        if (curp != null && clients.containsKey(curp)) {
            for (String client : clients.get(curp)) {
                clientList.add(client);
            }
        }
        if (bool(p, 2) || clientList.size() > 0) {
            clientList.add("NUEVO");
        }
        JsonObject result = new JsonObject();
        result.add("msisdnData", data);
        result.add("clientList", clientList);
        return result;
    }

    private Request activeRequest(String msisdn) {
        for (Request request : requests) {
            if (request.state.equals("EN_PROCESO")) {
                for (JsonObject line : request.lines) {
                    if (msisdn.equals(text(line, "msisdn"))) {
                        return request;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Stores an uploaded request (its files and the POR-PRE / POR-POS JSON) and answers SUCCESS:id. A prepaid
     * request goes on only with a valid NIP issued for its number (and equal to the one it carries, if any),
     * or, for Onix, with a CURP of the holder or both sides of the identity card; otherwise it is rejected and
     * its vendor notified.
     */
    public synchronized String upload(Map<String, String> fields, Map<String, byte[]> files) throws IOException {
        JsonObject root = null;
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            if (file.getKey().endsWith(".json")) {
                root = JsonParser.parseString(new String(file.getValue(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        }
        if (root == null || !(root.has("prepaidPortability") || root.has("pospaidPortability"))) {
            return "ERROR: la solicitud no trae sus datos";
        }
        Request request = new Request();
        request.kind = root.has("prepaidPortability") ? "PRE" : "POS";
        JsonObject data = root.getAsJsonObject(request.kind.equals("PRE") ? "prepaidPortability" : "pospaidPortability");
        request.id = ++sequence;
        request.portId = String.valueOf(3000000000L + request.id);
        request.created = request.updated = new Date();
        request.data = data;
        JsonObject vendor = obj(data, "vendor");
        JsonObject personal = obj(data, "personalData");
        request.username = text(vendor, "username");
        request.diCode = text(vendor, "di");
        request.doCode = text(vendor, "do");
        request.curp = text(personal, "curp");
        request.rfc = text(data, "rfc");
        request.nip = text(data, "nip");
        request.sclClient = text(data, "sclClient");
        request.fvc = text(data, "fvcSuggest");
        request.transientDn = text(data, "transientDn");
        request.imsi = text(data, "imsi");
        request.onix = flag(data, "onix");
        request.itx = flag(data, "itx");
        request.reinject = flag(data, "reinject");
        if (data.has("msisdnList") && data.get("msisdnList").isJsonArray()) {
            for (JsonElement line : data.getAsJsonArray("msisdnList")) {
                request.lines.add(line.getAsJsonObject());
            }
        }
        JsonObject recharge = obj(data, "recharge");
        if (recharge != null) {
            request.idCharge = text(recharge, "recharge_transactionId");
            request.amountCharge = text(recharge, "recharge_amount");
            request.statusCharge = text(recharge, "recharge_responseCode");
        }
        File dir = new File(uploadDir, String.valueOf(request.id));
        dir.mkdirs();
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            String name = new File(file.getKey()).getName();
            Files.write(new File(dir, name).toPath(), file.getValue());
            request.files.add(name);
        }
        if (request.lines.isEmpty()) {
            return "ERROR: la solicitud no trae líneas";
        }
        String msisdn = text(request.lines.get(0), "msisdn");
        // A reinject of a request rejected for its NIP is checked by the NIP again, Onix or not.
        boolean byNip = !request.onix || (request.reinject && nipRejected(data));
        // On Onix the holder is identified by a CURP that agrees with the holder's name, or by both sides of the ID card.
        if (request.kind.equals("PRE") && !byNip && !(hasFile(request, "_identityCard.jpg") && hasFile(request, "_identityCardReverse.jpg"))
                && !curpIdentifies(request.curp, personal)) {
            reject(request, "AREC", "ONIX", empty(request.curp) ? "Falta la identificación oficial del titular" : "La CURP no corresponde al titular");
        } else if (request.kind.equals("PRE") && byNip && issuedNip(msisdn) == null) {
            reject(request, "RECHAZADA", "NIP", "El número " + msisdn + " no tiene un NIP de portabilidad vigente");
        } else if (request.kind.equals("PRE") && byNip && !empty(request.nip) && !request.nip.equals(issuedNip(msisdn))) {
            reject(request, "RECHAZADA", "NIP", "El NIP no coincide con el emitido para el número " + msisdn);
        } else {
            request.state = "EN_PROCESO";
            request.subState = "ENVIADA";
            request.stateDescription = "En proceso de portabilidad";
            if (empty(request.sclClient) || request.sclClient.equals("NUEVO")) {
                request.sclClient = "CLI" + (++sequence);
                if (request.curp != null) {
                    clients.computeIfAbsent(request.curp, k -> new ArrayList<>()).add(request.sclClient);
                }
            }
        }
        if (request.reinject) {
            for (Request original : requests) {
                if (original.portId.equals(text(data, "reinjectedPortId")) || String.valueOf(original.id).equals(text(data, "idRequestData"))) {
                    original.state = "REINYECTADA";
                    original.stateDescription = "Reinyectada en la solicitud " + request.id;
                    original.updated = new Date();
                }
            }
        }
        requests.add(request);
        for (JsonObject line : request.lines) {
            Order order = new Order();
            order.id = ++sequence;
            order.request = request;
            order.line = line;
            orders.add(order);
        }
        return "SUCCESS:" + request.id;
    }

    private boolean nipRejected(JsonObject data) {
        for (Request original : requests) {
            if ((original.portId.equals(text(data, "reinjectedPortId")) || String.valueOf(original.id).equals(text(data, "idRequestData")))
                    && "NIP".equals(original.subState)) {
                return true;
            }
        }
        return false;
    }

    private void reject(Request request, String state, String subState, String cause) {
        request.state = state;
        request.subState = subState;
        request.cause = cause;
        request.stateDescription = "Rechazada";
        JsonObject body = new JsonObject();
        body.addProperty("operation", "reinject");
        body.addProperty("idRequestData", String.valueOf(request.id));
        body.addProperty("message", "La solicitud " + request.id + " (portabilidad " + request.portId + ") fue rechazada: " + cause);
        notify(request.username, "INBOX", "Solicitud " + request.id + " rechazada", body.toString());
    }

    /**
     * A CURP begins with the initial of the first surname and has the initial of a given name fourth; a name
     * that the request leaves empty is not checked.
     */
    private static boolean curpIdentifies(String curp, JsonObject personal) {
        if (empty(curp) || curp.length() < 4) {
            return false;
        }
        String surname = plain(text(personal, "surname1"));
        String names = plain(text(personal, "name")) + " " + plain(text(personal, "name2"));
        return (surname.isEmpty() || surname.charAt(0) == curp.charAt(0))
                && (names.trim().isEmpty() || (" " + names).contains(" " + curp.charAt(3)));
    }

    /** Upper case without accents; "" for none. */
    private static String plain(String text) {
        return text == null ? "" : Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toUpperCase().trim();
    }

    private static boolean hasFile(Request request, String suffix) {
        for (String file : request.files) {
            if (file.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    public synchronized File uploadedFile(long requestId, String name) {
        for (Request request : requests) {
            if (request.id == requestId && request.files.contains(name)) {
                return new File(new File(uploadDir, String.valueOf(requestId)), name);
            }
        }
        return null;
    }

    /**
     * Request tracking: [diCode, idCode, requestId, msisdn, -, -, orderId, portId, onix], newest first, pages of 10.
     * Alone, requestId is the request searched; beside another criterion it is the last row of the previous page.
     */
    private JsonArray tracking(JsonArray p) {
        String diCode = s(p, 0), requestId = s(p, 2), msisdn = s(p, 3), orderId = s(p, 6), portId = s(p, 7);
        boolean after = msisdn != null || orderId != null || portId != null;
        if (requestId == null && !after) {
            throw new Fault(-32602, "Indique al menos un criterio de búsqueda");
        }
        JsonArray result = new JsonArray();
        for (int i = requests.size() - 1; i >= 0 && result.size() < 10; i--) {
            Request request = requests.get(i);
            if ((diCode != null && !diCode.equals(request.diCode)) || (requestId != null && !after && !requestId.equals(String.valueOf(request.id)))
                    || (requestId != null && after && request.id >= Long.parseLong(requestId))
                    || (portId != null && !portId.equals(request.portId)) || (msisdn != null && !hasLine(request, msisdn))
                    || (orderId != null && !hasOrder(request, orderId))) {
                continue;
            }
            JsonObject row = new JsonObject();
            put(row, "portId", request.portId);
            put(row, "requestId", String.valueOf(request.id));
            put(row, "folioId", String.valueOf(request.id));
            put(row, "stateDescription", request.stateDescription);
            put(row, "stateDate", format(request.updated));
            put(row, "creationDate", format(request.created));
            JsonArray numbers = new JsonArray();
            for (JsonObject line : request.lines) {
                numbers.add(text(line, "msisdn"));
            }
            row.add("msisdnList", numbers);
            put(row, "idCharge", request.idCharge);
            put(row, "amountCharge", request.amountCharge);
            put(row, "statusCharge", request.statusCharge);
            put(row, "dnTemporal", request.transientDn);
            put(row, "imsi", request.imsi);
            put(row, "onixOrderId", request.onix ? String.valueOf(firstOrder(request)) : null);
            put(row, "onixStatus", request.onix ? request.state : null);
            put(row, "itx", String.valueOf(request.itx));
            put(row, "reinject", String.valueOf(request.reinject));
            put(row, "cause", request.cause);
            result.add(row);
        }
        return result;
    }

    private static boolean hasLine(Request request, String msisdn) {
        for (JsonObject line : request.lines) {
            if (msisdn.equals(text(line, "msisdn"))) {
                return true;
            }
        }
        return false;
    }

    private boolean hasOrder(Request request, String orderId) {
        for (Order order : orders) {
            if (order.request == request && String.valueOf(order.id).equals(orderId)) {
                return true;
            }
        }
        return false;
    }

    private long firstOrder(Request request) {
        for (Order order : orders) {
            if (order.request == request) {
                return order.id;
            }
        }
        return 0;
    }

    /** A request started on the PC (data file), by its id; {} when there is none. */
    private JsonObject pcRequest(String id) {
        for (JsonElement draft : pcRequests) {
            if (text(draft, "id").equals(id)) {
                JsonObject result = new JsonObject();
                for (String key : new String[] {"listMsisdnData", "requestData", "operatorData", "personalData"}) {
                    result.add(key, draft.getAsJsonObject().get(key).deepCopy());
                }
                // A draft without a NIP carries the one issued to the customer for its first number.
                JsonObject requestData = result.getAsJsonObject("requestData");
                if (empty(text(requestData, "nip"))) {
                    put(requestData, "nip", issuedNip(text(result.getAsJsonArray("listMsisdnData").get(0), "dn")));
                }
                return result;
            }
        }
        return new JsonObject();
    }

    /**
     * Rejected requests, newest first: [lastOnes, diCode, userId, profile, msisdn, portId, from, to, requestId,
     * reference, pageSize]. Up to pageSize + 1 rows, the extra one telling the client another page exists;
     * reference is the id of the last row of the previous page ("-1" first page, "0" no more).
     */
    private JsonArray rejected(JsonArray p) {
        boolean lastOnes = bool(p, 0);
        String diCode = s(p, 1), msisdn = s(p, 4), portId = s(p, 5), from = s(p, 6), to = s(p, 7), requestId = s(p, 8);
        long reference = s(p, 9) == null ? -1 : Long.parseLong(s(p, 9));
        int pageSize = s(p, 10) == null ? 10 : Integer.parseInt(s(p, 10));
        if (!empty(from) && !empty(to) && parseDay(to, 0).before(parseDay(from, 0))) {
            throw new Fault(-32602, "La fecha final es anterior a la inicial");
        }
        JsonArray result = new JsonArray();
        if (reference == 0) {
            return result;
        }
        long weekAgo = System.currentTimeMillis() - 7L * 24 * 3600000L;
        for (int i = requests.size() - 1; i >= 0 && result.size() <= pageSize; i--) {
            Request request = requests.get(i);
            if (!(request.state.equals("RECHAZADA") || request.state.equals("AREC")) || (reference > 0 && request.id >= reference)
                    || (diCode != null && !diCode.equals(request.diCode)) || (!empty(msisdn) && !hasLine(request, msisdn))
                    || (!empty(portId) && !portId.equals(request.portId)) || (!empty(requestId) && !requestId.equals(String.valueOf(request.id)))
                    || (lastOnes && request.updated.getTime() < weekAgo)
                    || (!empty(from) && request.updated.before(parseDay(from, 0))) || (!empty(to) && request.updated.after(parseDay(to, 1)))) {
                continue;
            }
            JsonObject row = new JsonObject();
            put(row, "idRequestData", String.valueOf(request.id));
            put(row, "portId", request.portId);
            put(row, "state", request.state);
            put(row, "subState", request.subState);
            put(row, "stateOnix", request.onix ? request.subState : null);
            put(row, "cause", request.cause);
            put(row, "applicantType", "1");
            put(row, "portType", request.kind.equals("PRE") ? "PREPAGO" : "POSPAGO");
            put(row, "requestDate", format(request.created));
            put(row, "rfc", request.rfc);
            result.add(row);
        }
        return result;
    }

    /** The stored prepaid request by id, with its current state and its documents. */
    private JsonObject requestData(String id) {
        for (Request request : requests) {
            if (String.valueOf(request.id).equals(id) && request.kind.equals("PRE")) {
                JsonObject result = request.data.deepCopy();
                result.addProperty("idRequestData", String.valueOf(request.id));
                result.addProperty("stateId", request.state);
                result.addProperty("subStateId", request.subState);
                result.addProperty("portId", request.portId);
                JsonArray documents = new JsonArray();
                int n = 0;
                for (String file : request.files) {
                    JsonObject document = new JsonObject();
                    document.addProperty("documentationId", String.valueOf(++n));
                    document.addProperty("documentationType", file.substring(file.lastIndexOf('.') + 1).toUpperCase());
                    document.addProperty("documentationDesc", file);
                    document.addProperty("downloadUrl", baseUrl + "/document/" + request.id + "/" + file);
                    document.addProperty("fileName", file);
                    documents.add(document);
                }
                result.add("documentDataList", documents);
                return result;
            }
        }
        throw new Fault(-32000, "No existe la solicitud " + id);
    }

    /** Order report of a vendor: one order per line, paged by order id after requestId ("-1" first page). */
    private JsonArray report(String diCode, String username, boolean all, String portId, String msisdn, String after) {
        long last = after == null ? -1 : Long.parseLong(after);
        long dayAgo = System.currentTimeMillis() - 24L * 3600000L;
        boolean search = !empty(portId) || !empty(msisdn);
        int pageSize = settings.get("reportPageSize").getAsInt();
        JsonArray result = new JsonArray();
        for (Order order : orders) {
            Request request = order.request;
            if (result.size() >= pageSize || order.id <= last
                    || !(eq(username, request.username) || (request.username == null && eq(diCode, request.diCode)))
                    || (!empty(portId) && !portId.equals(request.portId)) || (!empty(msisdn) && !msisdn.equals(text(order.line, "msisdn")))
                    || (!all && !search && request.updated.getTime() < dayAgo)) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("busiSeqOrderId", order.id);
            put(row, "portId", request.portId);
            put(row, "msisdn", text(order.line, "msisdn"));
            put(row, "icc", text(order.line, "icc"));
            put(row, "curp", request.curp);
            put(row, "orderStatus", request.state);
            put(row, "onixOrderStatus", request.onix ? request.state : null);
            put(row, "dnTmp", request.transientDn);
            JsonObject donor = operators.get(range(text(order.line, "msisdn")) == null ? "" : text(range(text(order.line, "msisdn")), "operator"));
            if (donor != null) {
                row.addProperty("donor", donor.get("id").getAsLong());
                put(row, "donorDescription", text(donor, "name"));
            }
            JsonObject own = operators.get(text(settings, "ownOperator"));
            row.addProperty("ido", own.get("id").getAsLong());
            put(row, "idoDescription", text(own, "name"));
            put(row, "fvc", request.fvc);
            put(row, "creationDate", format(request.created));
            put(row, "insertDate", format(request.created));
            put(row, "updateDate", format(request.updated));
            put(row, "subscriberType", request.kind.equals("PRE") ? "PREPAGO" : "POSPAGO");
            put(row, "diCode", request.diCode);
            put(row, "doCode", request.doCode);
            put(row, "primaryOffer", text(order.line, "commercialPlan"));
            put(row, "source", "MOVIL");
            put(row, "channel", "PDV");
            put(row, "username", request.username);
            row.addProperty("empty", false);
            result.add(row);
        }
        return result;
    }

    private boolean reportEmail(String email, String userId, boolean detailed) {
        for (JsonObject user : users.values()) {
            if (text(user, "userId").equals(userId)) {
                int count = 0;
                for (Order order : orders) {
                    count += eq(text(user, "username"), order.request.username) ? 1 : 0;
                }
                System.out.println("[correo " + email + "] Informe " + (detailed ? "detallado" : "resumido") + " de "
                        + text(user, "username") + ": " + count + " órdenes");
                return true;
            }
        }
        throw new Fault(-32000, "Usuario desconocido: " + userId);
    }

    // ---------------------------------------------------------------- recharges

    /** The recharge user whose user and PIN (Base64 when isRUN is false) are these, or null. */
    private JsonObject recharger(String user, String pin, boolean isRUN) {
        if (user == null || pin == null) {
            return null;
        }
        if (!isRUN) {
            try {
                pin = new String(Base64.getMimeDecoder().decode(pin.trim()), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        for (JsonObject candidate : users.values()) {
            if (user.equals(text(candidate, "userReload")) && pin.equals(text(candidate, "pinReload"))) {
                return candidate;
            }
        }
        return null;
    }

    private boolean validAmount(String amount) {
        for (JsonElement value : catalog("getRecValuesList", new JsonArray())) {
            if (text(value, "key").equals(amount)) {
                return true;
            }
        }
        return false;
    }

    private JsonObject reload(String msisdn, String amount, boolean isRUN, String user, String pin) {
        JsonObject result = new JsonObject();
        Request request = msisdn == null ? null : activeRequest(msisdn);
        if (recharger(user, pin, isRUN) == null) {
            result.addProperty("responseDescription", "Usuario o PIN de recarga incorrectos");
        } else if (!validAmount(amount)) {
            result.addProperty("responseDescription", "Importe de recarga no válido: " + amount);
        } else if (request == null) {
            result.addProperty("responseDescription", "El número " + msisdn + " no tiene una portabilidad en curso");
        } else {
            request.idCharge = "R" + (++sequence);
            request.amountCharge = amount;
            request.statusCharge = "PENDIENTE";
            result.addProperty("responseDescription", "La recarga se hará efectiva en el momento del cambio de operadora, transacción "
                    + request.idCharge);
        }
        return result;
    }

    /** Direct recharge of a number (or of the line being ported for a CURP). */
    private JsonObject directCharge(String target, boolean isRUN, String amount, String user, String pin) {
        JsonObject result = new JsonObject();
        Request request = null;
        for (Request candidate : requests) {
            if (candidate.state.equals("EN_PROCESO") && target != null && (target.equals(candidate.curp) || hasLine(candidate, target))) {
                request = candidate;
            }
        }
        if (recharger(user, pin, isRUN) == null) {
            result.addProperty("responseCode", "error");
            result.addProperty("responseCodeDescription", "Usuario o PIN de recarga incorrectos");
        } else if (!validAmount(amount)) {
            result.addProperty("responseCode", "error");
            result.addProperty("responseCodeDescription", "Importe de recarga no válido");
        } else if (request != null) {
            request.idCharge = "R" + (++sequence);
            request.amountCharge = amount;
            request.statusCharge = "PENDIENTE";
            recharges.put(request.idCharge, target + " $" + amount);
            result.addProperty("responseCode", "success");
            result.addProperty("responseCodeDescription", "Recarga " + request.idCharge + " de $" + amount
                    + " registrada; se aplicará al portarse el número " + text(request.lines.get(0), "msisdn"));
        } else if (target != null && isOwn(range(target))) {
            recharges.put("R" + (++sequence), target + " $" + amount);
            result.addProperty("responseCode", "success");
            result.addProperty("responseCodeDescription", "Recarga R" + sequence + " de $" + amount + " aplicada al número " + target);
        } else {
            result.addProperty("responseCode", "error");
            result.addProperty("responseCodeDescription", "El número " + target + " no es de " + text(settings, "ownOperator")
                    + " ni tiene una portabilidad en curso");
        }
        return result;
    }

    private JsonObject validateRecharge(String msisdn, String amount, boolean isRUN, String user, String pin) {
        JsonObject result = new JsonObject();
        if (recharger(user, pin, isRUN) == null) {
            result.addProperty("responseCode", "error");
            result.addProperty("responseDescription", "Usuario o PIN de recarga incorrectos");
        } else if (!validAmount(amount)) {
            result.addProperty("responseCode", "error");
            result.addProperty("responseDescription", "Importe de recarga no válido");
        } else if (range(msisdn) == null) {
            result.addProperty("responseCode", "error");
            result.addProperty("responseDescription", "El número " + msisdn + " no pertenece al plan de numeración");
        } else {
            result.addProperty("responseCode", "00");
            result.addProperty("responseDescription", "R" + (++sequence));
        }
        return result;
    }

    // ---------------------------------------------------------------- ICC block and DSA reservation

    /** Blocks an ICC of the inventory for the number being ported (the app sends the number, then the ICC). */
    private JsonObject blockIcc(String msisdn, String icc, String vendorId) {
        String status = iccStatus.get(icc);
        JsonObject result;
        if (range(msisdn) == null) {
            result = codeMsg("1", "El número " + msisdn + " no pertenece al plan de numeración");
        } else if (status == null) {
            result = codeMsg("1", "El ICC no existe en el inventario");
        } else if (status.equals("DISPONIBLE") || (status.equals("BLOQUEADO") && eq(vendorId, iccBlockedBy.get(icc)))) {
            iccStatus.put(icc, "BLOQUEADO");
            iccBlockedBy.put(icc, vendorId);
            result = codeMsg("0", "ICC bloqueado");
        } else {
            result = codeMsg("2", "Estado del ICC no admitido");
        }
        put(result, "iccStatus", iccStatus.get(icc));
        return result;
    }

    private JsonObject blockIccUpdate(String msisdn, String icc) {
        String status = iccStatus.get(icc);
        if (status == null) {
            return codeMsg("3", "ICC no encontrado");
        }
        // the app sends a corrected ICC again through this call
        if (status.equals("DISPONIBLE")) {
            iccStatus.put(icc, status = "BLOQUEADO");
        }
        if (!status.equals("BLOQUEADO")) {
            return codeMsg("1", "El ICC no está bloqueado (" + status + ")");
        }
        String[] allocation = iccAllocation.computeIfAbsent(icc, k -> allocate());
        JsonObject result = codeMsg("0", "ICC bloqueado");
        result.addProperty("msisdnTemp", allocation[0]);
        result.addProperty("imsi", allocation[1]);
        return result;
    }

    /** A temporary number and an IMSI from the ranges of the settings. */
    private String[] allocate() {
        long n = ++sequence;
        String prefix = text(settings, "temporaryMsisdnPrefix");
        String imsi = text(settings, "imsiPrefix");
        return new String[] {prefix + String.format("%0" + (10 - prefix.length()) + "d", n), imsi + String.format("%0" + (15 - imsi.length()) + "d", n)};
    }

    private JsonObject reserveDsa(String phone, String icc) {
        String status = iccStatus.get(icc);
        if (phone == null || !phone.matches("\\d{10}")) {
            return codeMsg("1", "El número debe tener 10 dígitos");
        }
        if (status == null) {
            return codeMsg("3", "El ICC no existe en el inventario");
        }
        if (reservation(phone, icc) != null) {
            return codeMsg("0", "Reserva en proceso");
        }
        if (!status.equals("DISPONIBLE")) {
            return codeMsg("2", "El ICC no está disponible (" + status + ")");
        }
        Reservation reservation = new Reservation();
        reservation.phone = phone;
        reservation.icc = icc;
        reservation.created = System.currentTimeMillis();
        reservations.add(reservation);
        iccStatus.put(icc, "RESERVADO");
        return codeMsg("0", "Reserva en proceso");
    }

    private Reservation reservation(String phone, String icc) {
        for (Reservation reservation : reservations) {
            if (reservation.phone.equals(phone) && reservation.icc.equals(icc)) {
                return reservation;
            }
        }
        return null;
    }

    /** A reservation is processed dsaProcessingMillis after it was made; then it has its temporary number. */
    private JsonObject reserveDsaUpdate(String phone, String icc) {
        Reservation reservation = reservation(phone, icc);
        if (reservation == null) {
            return codeMsg("2", "No existe una reserva para ese número e ICC");
        }
        if (System.currentTimeMillis() - reservation.created < settings.get("dsaProcessingMillis").getAsLong()) {
            return codeMsg("1", "Reserva en proceso");
        }
        if (reservation.msisdnTemp == null) {
            String[] allocation = allocate();
            reservation.msisdnTemp = allocation[0];
            reservation.imsi = allocation[1];
        }
        JsonObject result = codeMsg("0", "Reserva completada");
        result.addProperty("msisdnTemp", reservation.msisdnTemp);
        result.addProperty("imsi", reservation.imsi);
        return result;
    }

    // ---------------------------------------------------------------- prepaid activation

    private static JsonObject credentials(boolean success, String message) {
        JsonObject result = new JsonObject();
        result.addProperty("username", success ? "success" : "error");
        result.addProperty("password", message);
        return result;
    }

    private JsonObject preactivate(JsonObject params) {
        String icc = text(params, "icc");
        if (!users.containsKey(text(params, "login"))) {
            return credentials(false, "Usuario no válido");
        }
        if (!"DISPONIBLE".equals(iccStatus.get(icc))) {
            return credentials(false, "El ICC " + icc + " no está disponible");
        }
        if (empty(text(params, "nir")) || "0".equals(text(params, "nir"))) {
            return credentials(false, "Seleccione el NIR");
        }
        Activation activation = new Activation();
        activation.id = ++sequence;
        activation.icc = icc;
        activation.nir = text(params, "nir");
        activation.login = text(params, "login");
        activation.status = "PREACTIVADA";
        activations.add(activation);
        iccStatus.put(icc, "PREACTIVADO");
        JsonObject body = new JsonObject();
        body.addProperty("operation", "confirm");
        body.addProperty("icc", icc);
        body.addProperty("nir", activation.nir);
        body.addProperty("message", "El ICC " + icc + " está preactivado. Complete la activación con los datos del cliente.");
        notify(activation.login, "PREACT", "Preactivación " + activation.id, body.toString());
        return credentials(true, "Preactivación registrada con folio " + activation.id);
    }

    private JsonObject confirm(JsonObject params) {
        String icc = text(params, "icc");
        for (Activation activation : activations) {
            if (activation.icc.equals(icc) && activation.status.equals("PREACTIVADA")) {
                return activate(params, activation);
            }
        }
        return credentials(false, "El ICC " + icc + " no tiene una preactivación pendiente");
    }

    /** Express activation (preactivated null) or completion of a preactivation: assigns the number and recharges. */
    private JsonObject activate(JsonObject params, Activation preactivated) {
        String icc = text(params, "icc");
        String nir = empty(text(params, "nir")) || "0".equals(text(params, "nir")) ? (preactivated == null ? null : preactivated.nir) : text(params, "nir");
        if (!users.containsKey(text(params, "login"))) {
            return credentials(false, "Usuario no válido");
        }
        if (preactivated == null && !"DISPONIBLE".equals(iccStatus.get(icc))) {
            return credentials(false, "El ICC " + icc + " no está disponible");
        }
        if (empty(nir)) {
            return credentials(false, "Seleccione el NIR");
        }
        for (String key : new String[] {"name", "surname1", "surname2", "birthDate"}) {
            if (empty(text(params, key))) {
                return credentials(false, "Faltan los datos del cliente (" + key + ")");
            }
        }
        Calendar adult = Calendar.getInstance();
        adult.add(Calendar.YEAR, -18);
        if (!text(params, "birthDate").matches("\\d{2}/\\d{2}/\\d{4}") || parseDay(text(params, "birthDate"), 0).after(adult.getTime())) {
            return credentials(false, "Fecha de nacimiento no válida: " + text(params, "birthDate") + " (el cliente debe ser mayor de edad)");
        }
        if (!validAmount(text(params, "amount"))) {
            return credentials(false, "Importe de recarga no válido");
        }
        if (recharger(text(params, "userRecharge"), text(params, "pinRecharge"), true) == null) {
            return credentials(false, "Usuario o PIN de recarga incorrectos");
        }
        Activation activation = preactivated;
        if (activation == null) {
            activation = new Activation();
            activation.id = ++sequence;
            activation.icc = icc;
            activation.login = text(params, "login");
            activations.add(activation);
        }
        activation.nir = nir;
        activation.status = "ACTIVADA";
        activation.msisdn = nir + String.format("%0" + (10 - nir.length()) + "d", ++sequence);
        iccStatus.put(icc, "ACTIVADO");
        JsonObject body = new JsonObject();
        body.addProperty("operation", "prepaidActivationCancel");
        body.addProperty("idRequestData", String.valueOf(activation.id));
        body.addProperty("message", "Activación " + activation.id + " del número " + activation.msisdn
                + " realizada. Puede cancelarla o enviarla a CEC.");
        notify(activation.login, "PREACT", "Activación " + activation.id, body.toString());
        return credentials(true, "Activación " + activation.id + " realizada. Número asignado: " + activation.msisdn
                + ". Recarga de $" + text(params, "amount") + " aplicada.");
    }

    private JsonObject closeActivation(JsonObject params, String status, String done) {
        String id = text(params, "requestId");
        for (Activation activation : activations) {
            if (String.valueOf(activation.id).equals(id)) {
                if (!activation.status.equals("ACTIVADA")) {
                    return credentials(false, "La activación " + id + " no admite cambios (" + activation.status + ")");
                }
                activation.status = status;
                if (status.equals("CANCELADA")) {
                    iccStatus.put(activation.icc, "BAJA");
                }
                return credentials(true, "Activación " + id + " " + done);
            }
        }
        return credentials(false, "No existe la activación " + id);
    }

    // ---------------------------------------------------------------- notifications

    private void notify(String username, String type, String title, String body) {
        if (username == null) {
            return;
        }
        Message message = new Message();
        message.id = ++sequence;
        message.type = type;
        message.title = title;
        message.body = body;
        mailboxes.computeIfAbsent(username, k -> new ArrayList<>()).add(message);
    }

    private List<Message> mailbox(String username) {
        List<Message> mailbox = mailboxes.get(username);
        return mailbox == null ? new ArrayList<Message>() : mailbox;
    }

    /** minId: newest BROADCAST id, lastSeen: newest PREACT id, newestId: newest INBOX id. */
    private JsonObject counter(String username) {
        long broadcast = 0, preact = 0, inbox = 0, max = 0, total = 0, read = 0;
        for (Message message : mailbox(username)) {
            broadcast = message.type.equals("BROADCAST") ? Math.max(broadcast, message.id) : broadcast;
            preact = message.type.equals("PREACT") ? Math.max(preact, message.id) : preact;
            inbox = message.type.equals("INBOX") ? Math.max(inbox, message.id) : inbox;
            max = Math.max(max, message.id);
            total += message.deleted ? 0 : 1;
            read += !message.deleted && message.read ? 1 : 0;
        }
        JsonObject result = new JsonObject();
        result.addProperty("minId", broadcast);
        result.addProperty("lastSeen", preact);
        result.addProperty("newestId", inbox);
        result.addProperty("maxId", max);
        result.addProperty("version", 1);
        result.addProperty("total", total);
        result.addProperty("readCount", read);
        return result;
    }

    private JsonArray notifications(String username, String type, String after, String upTo) {
        long from = after == null ? -1 : Long.parseLong(after);
        long to = upTo == null ? Long.MAX_VALUE : Long.parseLong(upTo);
        JsonArray result = new JsonArray();
        for (Message message : mailbox(username)) {
            if (message.type.equals(type) && !message.deleted && message.id > from && message.id <= to) {
                JsonObject row = new JsonObject();
                row.addProperty("messageId", message.id);
                row.addProperty("parentId", 0);
                row.addProperty("size", 1);
                row.addProperty("priority", 1);
                row.addProperty("type", message.type);
                row.addProperty("title", message.title);
                row.addProperty("body", message.body);
                row.addProperty("read", message.read);
                result.add(row);
            }
        }
        return result;
    }

    private boolean readNotification(String username, String id) {
        for (Message message : mailbox(username)) {
            if (String.valueOf(message.id).equals(id) && !message.deleted) {
                message.read = true;
                return true;
            }
        }
        return false;
    }

    private boolean deleteNotifications(String username, String ids) {
        boolean found = false;
        for (String id : (ids == null ? "" : ids).split("\\|")) {
            for (Message message : mailbox(username)) {
                if (!id.isEmpty() && String.valueOf(message.id).equals(id.trim())) {
                    message.deleted = true;
                    found = true;
                }
            }
        }
        return found;
    }

    // ---------------------------------------------------------------- helpers

    /** Argument i as text: a string, number or boolean as written, null when absent or JSON null. */
    static String s(JsonArray p, int i) {
        if (p == null || i >= p.size() || p.get(i).isJsonNull()) {
            return null;
        }
        return p.get(i).isJsonPrimitive() ? p.get(i).getAsString() : p.get(i).toString();
    }

    static boolean bool(JsonArray p, int i) {
        return Boolean.parseBoolean(s(p, i));
    }

    /** Argument i as an object, empty when absent or not an object. */
    static JsonObject map(JsonArray p, int i) {
        return i < p.size() && p.get(i).isJsonObject() ? p.get(i).getAsJsonObject() : new JsonObject();
    }

    static String text(JsonElement object, String key) {
        if (object == null || !object.isJsonObject()) {
            return null;
        }
        JsonElement value = object.getAsJsonObject().get(key);
        return value == null || value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    private static JsonObject obj(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : null;
    }

    private static boolean flag(JsonObject object, String key) {
        return Boolean.parseBoolean(text(object, key));
    }

    private static void put(JsonObject object, String key, String value) {
        if (value != null) {
            object.addProperty(key, value);
        }
    }

    private static JsonObject option(String key, String value) {
        JsonObject option = new JsonObject();
        option.addProperty("key", key);
        option.addProperty("value", value);
        return option;
    }

    private static JsonObject codeMsg(String code, String msg) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("msg", msg);
        return result;
    }

    private static boolean empty(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static boolean eq(String a, String b) {
        return a != null && a.equals(b);
    }

    private static String format(Date date) {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(date);
    }

    private static Date parseDay(String day, int plusDays) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat("dd/MM/yyyy").parse(day));
            calendar.add(Calendar.DAY_OF_MONTH, plusDays);
            return calendar.getTime();
        } catch (java.text.ParseException e) {
            throw new Fault(-32602, "Fecha no válida: " + day);
        }
    }
}
