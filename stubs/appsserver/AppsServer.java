// Stand-in for the apps server (https://apps-server.example/api/apps), which can't be had here: a small
// HTTPS server with only what server/SendWork uses. GET {base}/fsp/{AppCode} hands out Scv values,
// POST {base}/ssp checks the client's Ccv answer by the same formula and issues a token, POST {base}/send
// takes a package only with a valid token, unpacks its Data (Base64 zip holding archive.json) and keeps
// the JSON in memory and as a file in the folder it was given.
// Start: mvn -q compile, then mvn -q exec:java -Dexec.mainClass=appsserver.AppsServer -Dexec.args="8443 target/received"
// The app reaches it with -Dapps.server.url=https://localhost:8443/api/apps and trusts its certificate (keyStore()).
package appsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AppsServer {
    public static final String BASE = "/api/apps";
    public static final char[] STORE_PASSWORD = "changeit".toCharArray();

    private final HttpsServer server;
    private final File keyStoreFile;
    private final File receivedDir;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Integer[]> scvByReqId = new ConcurrentHashMap<>();
    private final Map<String, String> appCodeByToken = new ConcurrentHashMap<>();
    /** The archive.json of each accepted package, in the order received. */
    public final List<String> received = new CopyOnWriteArrayList<>();

    public AppsServer(int port, File receivedDir) throws Exception {
        this.receivedDir = receivedDir;
        receivedDir.mkdirs();
        keyStoreFile = new File(receivedDir, "apps-server.p12");
        if (!keyStoreFile.exists()) {
            // A self-signed certificate for localhost, made by the JDK's keytool.
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "apps", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                    "-storetype", "PKCS12", "-keystore", keyStoreFile.getPath(),
                    "-storepass", new String(STORE_PASSWORD)).inheritIO().start();
            if (p.waitFor() != 0) throw new IOException("keytool failed");
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore(), STORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext(BASE + "/fsp/", this::firstStep);
        server.createContext(BASE + "/ssp", this::secondStep);
        server.createContext(BASE + "/send", this::send);
    }

    /** The server's certificate, for a client that is to trust it. */
    public KeyStore keyStore() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            ks.load(in, STORE_PASSWORD);
        }
        return ks;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void firstStep(HttpExchange ex) throws IOException {
        String appCode = ex.getRequestURI().getPath().substring((BASE + "/fsp/").length());
        Integer[] scv = new Integer[4];
        for (int i = 0; i < 4; i++) scv[i] = 1 + random.nextInt(99);
        String reqId = UUID.randomUUID().toString();
        scvByReqId.put(reqId, scv);
        JsonObject dto = new JsonObject();
        dto.addProperty("AppCode", appCode);
        dto.addProperty("ReqId", reqId);
        // The client's gson reads dates in this form (Helper.convertJSONtoObj).
        dto.addProperty("DateTimeCreate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date()));
        JsonArray a = new JsonArray();
        for (Integer v : scv) a.add(v);
        dto.add("Scv", a);
        JsonArray c = new JsonArray();
        for (int i = 0; i < 4; i++) c.add(0);
        dto.add("Ccv", c);
        dto.addProperty("Tn", "");
        answer(ex, 200, dto.toString());
    }

    private void secondStep(HttpExchange ex) throws IOException {
        try {
            JsonObject dto = JsonParser.parseString(body(ex)).getAsJsonObject();
            Integer[] scv = scvByReqId.remove(dto.get("ReqId").getAsString());
            JsonArray ccv = dto.getAsJsonArray("Ccv");
            int c0 = ccv.get(0).getAsInt(), c1 = ccv.get(1).getAsInt();
            if (scv == null || c0 == 0 || ccv.get(2).getAsInt() != (scv[0] + c0 + scv[1] * scv[2] * scv[3] * c1) / c0) {
                answer(ex, 403, "{}");
                return;
            }
            String token = UUID.randomUUID().toString();
            appCodeByToken.put(token, dto.get("AppCode").getAsString());
            dto.addProperty("Tn", token);
            answer(ex, 200, dto.toString());
        } catch (RuntimeException e) {
            answer(ex, 400, "{}");
        }
    }

    private void send(HttpExchange ex) throws IOException {
        try {
            JsonObject dto = JsonParser.parseString(body(ex)).getAsJsonObject();
            if (appCodeByToken.remove(dto.get("Tn").getAsString()) == null) {
                answer(ex, 403, "{}");
                return;
            }
            byte[] zip = Base64.getMimeDecoder().decode(dto.get("Data").getAsString());
            try (ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(zip))) {
                for (ZipEntry e = zis.getNextEntry(); e != null; e = zis.getNextEntry()) {
                    if (e.getName().equals("archive.json")) {
                        String json = new String(zis.readAllBytes(), StandardCharsets.UTF_8);
                        received.add(json);
                        Files.writeString(new File(receivedDir, dto.get("DataType").getAsString() + "_" + received.size() + ".json").toPath(), json);
                        answer(ex, 200, "{}");
                        return;
                    }
                }
            }
            answer(ex, 400, "{}");
        } catch (RuntimeException e) {
            answer(ex, 400, "{}");
        }
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange ex, int code, String json) throws IOException {
        byte[] b = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    public static void main(String[] args) throws Exception {
        AppsServer s = new AppsServer(Integer.parseInt(args.length > 0 ? args[0] : "8443"),
                new File(args.length > 1 ? args[1] : "target/received"));
        s.start();
        System.out.println("apps server stand-in on https://localhost:" + s.port() + BASE);
    }
}
