// Stand-in for the app's backend API, which can't be had here: _checkUpdates (update offer and
// signed app config) and _captureUserAppVersion over HTTPS on 127.0.0.1, offering offer.properties.
package api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.*;
import java.util.*;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.*;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ApiStandIn {
    public static final String CONFIG_PROPERTY = "desawar.config";
    private static final char[] PASS = "standin".toCharArray();
    private static KeyStore keyStore;

    public final Properties offer = new Properties();
    public final String apiKey = UUID.randomUUID().toString(), apiSecret = UUID.randomUUID().toString();
    // Signs app_config; the public half written by writeConfig is what the app trusts.
    public volatile KeyPair signer;
    // Each signed _captureUserAppVersion: userId, fcm_token, appVersion, session_proof, status.
    public final List<Map<String, String>> uploads = Collections.synchronizedList(new ArrayList<>());
    public final int port;
    private final HttpsServer server;

    private ApiStandIn() throws Exception {
        try (InputStream in = new FileInputStream("stubs/api/offer.properties")) { offer.load(in); }
        KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
        g.initialize(256);
        signer = g.generateKeyPair();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore(), PASS);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
        port = server.getAddress().getPort();
    }

    /** Starts the stand-in, makes this JVM trust it, and points SecureConfig at it. */
    public static ApiStandIn startLocal() throws Exception {
        ApiStandIn api = new ApiStandIn();
        trust();
        api.writeConfig(api.host());
        return api;
    }

    public String host() { return "localhost:" + port; }

    /** Writes a SecureConfig file with these API hosts and points desawar.config at it. */
    public void writeConfig(String hosts) throws Exception {
        Properties p = new Properties();
        p.setProperty("api_hosts", hosts);
        p.setProperty("api_path", offer.getProperty("api_path"));
        p.setProperty("api_key", apiKey);
        p.setProperty("api_secret", apiSecret);
        p.setProperty("default_home", "https://sampleapp.example/");
        p.setProperty("config_public_key", Base64.getEncoder().encodeToString(signer.getPublic().getEncoded()));
        File f = File.createTempFile("secure_config", ".properties");
        f.deleteOnExit();
        try (OutputStream out = new FileOutputStream(f)) { p.store(out, "SecureConfig for ApiStandIn"); }
        System.setProperty(CONFIG_PROPERTY, f.getPath());
    }

    /** Stops the server; SecureConfig falls back to the shipped settings. */
    public void stop() {
        server.stop(0);
        System.clearProperty(CONFIG_PROPERTY);
    }

    // A self-signed EC certificate for localhost, made once per run with keytool.
    private static synchronized KeyStore keyStore() throws Exception {
        if (keyStore != null) return keyStore;
        File dir = Files.createTempDirectory("standin").toFile(), file = new File(dir, "api.p12");
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "EC",
                "-alias", "api", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-validity", "30",
                "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", "standin", "-keypass", "standin")
                .redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) throw new IllegalStateException("keytool failed");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) { ks.load(in, PASS); }
        file.delete(); dir.delete();
        return keyStore = ks;
    }

    // As a device owner installs a CA: HTTPS connections in this JVM trust the stand-in's certificate.
    private static void trust() throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), api = offer.getProperty("api_path");
            if (path.equals("/app-update.apk")) {
                reply(ex, 200, "application/vnd.android.package-archive", "stand-in update file\n");
                return;
            }
            Map<String, String> f = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String key = ex.getRequestHeaders().getFirst("X-Api-Key"), ts = ex.getRequestHeaders().getFirst("X-Timestamp");
            String sig = ex.getRequestHeaders().getFirst("X-Signature"), ver = f.getOrDefault("appVersion", "");
            if (apiKey.equals(key) && path.equals(api + "_checkUpdates") && hmac(key + ts + ver).equals(sig)
                    && (!f.containsKey("userId") || hmac(key + ts + ver + f.get("userId")).equals(f.get("uidSig")))) {
                reply(ex, 200, "application/json", checkUpdates(ver).toString());
            } else if (apiKey.equals(key) && path.equals(api + "_captureUserAppVersion")
                    && hmac(key + ts + f.get("userId") + f.get("fcm_token")).equals(sig)) {
                // The session proof must be the token of the user it names.
                boolean ok = f.get("userId").equals(proofUser(f.getOrDefault("session_proof", "")));
                f.put("status", String.valueOf(ok));
                uploads.add(f);
                reply(ex, 200, "application/json", "{\"status\":" + ok + "}");
            } else {
                reply(ex, 401, "application/json", "{\"status\":false}");
            }
        } catch (Exception e) {
            reply(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private JSONObject checkUpdates(String appVersion) throws Exception {
        JSONArray hosts = new JSONArray();
        for (String h : offer.getProperty("inapp_hosts", "").split(",")) if (!h.isEmpty()) hosts.put(h);
        String cfg = new JSONObject().put("v", 1).put("seq", Long.parseLong(offer.getProperty("seq")))
                .put("home_url", offer.getProperty("home_url")).put("share_url", offer.getProperty("share_url"))
                .put("inapp_hosts", hosts).toString();
        Signature s = Signature.getInstance("SHA256withECDSA");
        s.initSign(signer.getPrivate());
        s.update(cfg.getBytes(StandardCharsets.UTF_8));
        int code = Integer.parseInt(offer.getProperty("version_code"));
        return new JSONObject().put("status", true)
                .put("update_available", appVersion.matches("\\d+") && code > Integer.parseInt(appVersion))
                .put("version_name", offer.getProperty("version_name"))
                .put("apk_url", "https://localhost:" + port + "/app-update.apk")
                .put("release_notes", offer.getProperty("release_notes")).put("file_size", offer.getProperty("file_size"))
                .put("is_force_update", Boolean.parseBoolean(offer.getProperty("force")))
                .put("app_config", cfg).put("app_config_sig", Base64.getEncoder().encodeToString(s.sign()));
    }

    private static String proofUser(String proof) {
        String[] jwt = proof.startsWith("jwt:") ? proof.substring(4).split("\\.") : new String[0];
        try {
            long id = new JSONObject(new String(Base64.getUrlDecoder().decode(jwt[1]), StandardCharsets.UTF_8)).optLong("userId");
            return id > 0 ? String.valueOf(id) : null;
        } catch (Exception e) {
            return null;
        }
    }

    private String hmac(String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(apiSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder sb = new StringBuilder();
        for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static Map<String, String> form(String body) {
        Map<String, String> m = new HashMap<>();
        for (String kv : body.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static void reply(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(b); }
    }
}
