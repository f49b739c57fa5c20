package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the operator's backend (PCMOBILE), which cannot be had: a small working server on 127.0.0.1
 * for tests and for running the app on this machine. It answers
 * <ul>
 * <li>POST /PCMOBILE/catalogMobile: JSON-RPC 2.0 (1.0 style accepted), the remote methods the app calls
 * (see StubStore.call);</li>
 * <li>POST /PCMOBILE/uploadFile: the multipart upload of a finished request, answering SUCCESS:&lt;id&gt; once its
 * files are stored;</li>
 * <li>GET /PCMOBILE/document/&lt;id&gt;/&lt;file&gt;: a stored file of a request.</li>
 * </ul>
 * Its data are the JSON files of stubs/data (users: vend01 / Temm2024, vend02 / Movil2024, onix01 / Onix2024;
 * the files keep only the SHA-256 of each password). Start: java -cp ... stubserver.StubServer [port [dataDir]]
 * (port 8082 and stubs/data by default; port 0 takes a free port). The app reaches it through the setting
 * server.url=http://127.0.0.1:PORT/PCMOBILE (assets/app.properties).
 */
public final class StubServer {

    private final HttpServer server;
    private final StubStore store;

    public StubServer(int port) throws IOException {
        this(port, new File("stubs/data"));
    }

    public StubServer(int port, File dataDir) throws IOException {
        File uploads = Files.createTempDirectory("stubserver-uploads").toFile();
        store = new StubStore(dataDir, uploads);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        store.baseUrl = getUrl();
        server.createContext("/PCMOBILE/catalogMobile", this::rpc);
        server.createContext("/PCMOBILE/uploadFile", this::upload);
        server.createContext("/PCMOBILE/document/", this::document);
    }

    public void start() {
        server.start();
    }

    /** The value for the server.url setting. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/PCMOBILE";
    }

    public StubStore getStore() {
        return store;
    }

    private void rpc(HttpExchange exchange) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("jsonrpc", "2.0");
        JsonElement id = JsonNull.INSTANCE;
        try {
            JsonObject request = JsonParser.parseString(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonObject();
            id = request.has("id") ? request.get("id") : JsonNull.INSTANCE;
            String method = request.get("method").getAsString();
            JsonArray params = request.has("params") && request.get("params").isJsonArray() ? request.getAsJsonArray("params") : new JsonArray();
            answer.add("result", store.call(method, params));
        } catch (StubStore.Fault fault) {
            answer.add("error", error(fault.code, fault.getMessage()));
        } catch (RuntimeException e) {
            // Any other failure, unparseable JSON or a missing method included, gets code -32602;
            // JSON-RPC 2.0 keeps that code for invalid params and uses -32700 for a parse error
            // and -32600 for an invalid request.
            answer.add("error", error(-32602, "Petición no válida: " + e));
        }
        // A reply is always sent, with a null id when the request had none; JSON-RPC 2.0 sends no
        // reply to a notification, a request without an id.
        answer.add("id", id);
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        return error;
    }

    /** multipart/form-data: parts with a file name are files, the others text fields. */
    private void upload(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (!boundary.find()) {
            send(exchange, 400, "text/plain", "ERROR: se esperaba multipart/form-data".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // ISO-8859-1 maps every byte to one char, so the parts keep their bytes.
        String body = new String(read(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new LinkedHashMap<>();
        Map<String, byte[]> files = new LinkedHashMap<>();
        for (String part : body.split(Pattern.quote("--" + boundary.group(1)))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            if (headers.contains("filename=")) {
                files.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                fields.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        String answer;
        try {
            answer = store.upload(fields, files);
        } catch (RuntimeException e) {
            answer = "ERROR: " + e;
        }
        send(exchange, 200, "text/plain; charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
    }

    private void document(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        File file = null;
        if (path.length == 5 && path[3].matches("\\d+")) {
            file = store.uploadedFile(Long.parseLong(path[3]), path[4]);
        }
        if (file == null) {
            send(exchange, 404, "text/plain", "No encontrado".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, path[4].endsWith(".json") ? "application/json" : "image/jpeg", Files.readAllBytes(file.toPath()));
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8082;
        StubServer server = new StubServer(port, new File(args.length > 1 ? args[1] : "stubs/data"));
        server.start();
        System.out.println("Servidor de pruebas en " + server.getUrl());
    }
}
