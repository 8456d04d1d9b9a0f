package SelneNor;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.QuickBooksStandIn;

/** The HTTP client (through UrlFetcher) against a small local server. */
class NetHttpClientTest {
    private HttpServer server;
    private String base;

    static class Config implements HttpClientConfig {
        final String user, password;
        Config(String user, String password) { this.user = user; this.password = password; }
        public boolean hasCredentials() { return user != null; }
        public String getUserName() { return user; }
        public String getPassword() { return password; }
        public String getCertStore() { return ""; }
        public String getCertSubject() { return ""; }
        public void processEvents() { }
        public void recordRequest(String url, String path) { }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int code, byte[] body, boolean chunked) throws Exception {
        ex.sendResponseHeaders(code, chunked ? 0 : (body.length == 0 ? -1 : body.length));
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    private static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /** UrlFetcher fetches in a thread of its own: waits for it, then throws what went wrong. */
    private static void fetch(UrlFetcher fetcher, String url) throws Exception {
        fetcher.fetch(url, 10);
        for (int i = 0; i < 500 && !fetcher.isDone(); i++) Thread.sleep(10);
        assertTrue(fetcher.isDone());
        fetcher.throwLastError();
    }

    @BeforeEach
    void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/basic", ex -> {
            try {
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                String good = "Basic " + java.util.Base64.getEncoder().encodeToString("user:secret".getBytes(StandardCharsets.UTF_8));
                if (!good.equals(auth)) {
                    ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"qb\"");
                    reply(ex, 401, "Authorization Required".getBytes(StandardCharsets.UTF_8), false);
                    return;
                }
                byte[] in = readAll(ex.getRequestBody());
                String text = ex.getRequestMethod() + " " + ex.getRequestURI() + " [" + new String(in, StandardCharsets.UTF_8) + "]";
                boolean chunked = ex.getRequestURI().getQuery() != null && ex.getRequestURI().getQuery().contains("chunked");
                reply(ex, 200, text.getBytes(StandardCharsets.UTF_8), chunked);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        server.createContext("/digest", ex -> {
            try {
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                if (auth == null || !auth.startsWith("Digest ")) {
                    ex.getResponseHeaders().add("WWW-Authenticate", "Digest realm=\"qb\", nonce=\"abc123\", qop=\"auth\", algorithm=MD5");
                    reply(ex, 401, new byte[0], false);
                    return;
                }
                Map<String, String> p = new HashMap<>();
                Matcher m = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))").matcher(auth.substring(7));
                while (m.find()) p.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
                String ha1 = md5("user:qb:secret");
                String ha2 = md5(ex.getRequestMethod() + ":" + p.get("uri"));
                String want = md5(ha1 + ":abc123:" + p.get("nc") + ":" + p.get("cnonce") + ":auth:" + ha2);
                reply(ex, want.equals(p.get("response")) ? 200 : 403, "digest ok".getBytes(StandardCharsets.UTF_8), false);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterEach
    void stop() {
        server.stop(0);
    }

    @Test
    void basicAuthGetPostAndChunkedBodies() throws Exception {
        UrlFetcher fetcher = new UrlFetcher(new Config("user", "secret"), new Object());
        fetch(fetcher, base + "/basic/file?x=1");
        assertEquals(200, fetcher.getStatusCode());
        assertEquals("GET /basic/file?x=1 []", new String(fetcher.getResponseBody(), StandardCharsets.UTF_8));

        byte[] body = "<QBXML>ok</QBXML>".getBytes(StandardCharsets.UTF_8);
        assertEquals("POST /basic/post [<QBXML>ok</QBXML>]", new String(fetcher.post(base + "/basic/post", body), StandardCharsets.UTF_8));

        // a chunked request body and a chunked reply
        fetcher.setChunkedRequest(true);
        byte[] got = fetcher.post(base + "/basic/echo?chunked", body);
        assertEquals("POST /basic/echo?chunked [<QBXML>ok</QBXML>]", new String(got, StandardCharsets.UTF_8));
        assertEquals("chunked", fetcher.getResponseHeader("Transfer-Encoding"));

        // wrong password: the 401 reply is an error carrying the status
        UrlFetcher wrong = new UrlFetcher(new Config("user", "bad"), new Object());
        EncodingException e = assertThrows(EncodingException.class, () -> fetch(wrong, base + "/basic/file"));
        assertTrue(e.getMessage().contains("401"), e.getMessage());
        assertEquals(401, wrong.getStatusCode());
    }

    @Test
    void digestChallengeIsAnswered() throws Exception {
        UrlFetcher fetcher = new UrlFetcher(new Config("user", "secret"), new Object());
        fetch(fetcher, base + "/digest/x");
        assertEquals(200, fetcher.getStatusCode());
        assertEquals("digest ok", new String(fetcher.getResponseBody(), StandardCharsets.UTF_8));
    }

    /** An HTTPS server on a loopback port with a new self-signed certificate for localhost (kept in ks). */
    static HttpsServer tlsServer(File ks) throws Exception {
        ks.delete();
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "srv", "-keyalg", "RSA",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", ks.getPath(), "-storepass", "changeit", "-keypass", "changeit").redirectErrorStream(true).start();
        readAll(p.getInputStream());
        assertEquals(0, p.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new FileInputStream(ks), "changeit".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "changeit".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        HttpsServer tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tls.setHttpsConfigurator(new HttpsConfigurator(ctx));
        return tls;
    }

    @Test
    void untrustedServerCertificateNeedsTheReceiversConsent() throws Exception {
        File ks = File.createTempFile("tls", ".p12");
        HttpsServer tls = tlsServer(ks);
        tls.createContext("/", ex -> {
            try {
                reply(ex, 200, "secure".getBytes(StandardCharsets.UTF_8), false);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        tls.start();
        try {
            String url = "https://localhost:" + tls.getAddress().getPort() + "/q";
            EncodingException refused = assertThrows(EncodingException.class, () -> new HttpTransfer(null, new Object()).get(url));
            assertEquals(305, refused.getCode());

            String[] subject = { null };
            HttpTransfer accepting = new HttpTransfer(new FileOperations() {
                public void onStart(String status) { }
                public void onData(byte[] cert, String subj, String issuer, String status, boolean[] accept) {
                    subject[0] = subj;
                    accept[0] = true;
                }
            }, new Object());
            assertEquals("secure", new String(accepting.get(url), StandardCharsets.UTF_8));
            assertEquals("CN=localhost", subject[0]);
        } finally {
            tls.stop(0);
            ks.delete();
        }
    }

    /** The driver reaches a Remote Connector over https whose certificate SSLAcceptServerCert accepts, and no other. */
    @Test
    void remoteConnectorOverTlsNeedsSslAcceptServerCert() throws Exception {
        QuickBooksStandIn qb = new QuickBooksStandIn(0, "u", "p");
        File ks = File.createTempFile("tls", ".p12");
        HttpsServer tls = tlsServer(ks);
        tls.createContext("/", ex -> {
            try {
                // each QBXML request is handed on to the stand-in
                java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(qb.getUrl()).openConnection();
                http.setDoOutput(true);
                http.setRequestProperty("Authorization", ex.getRequestHeaders().getFirst("Authorization"));
                http.getOutputStream().write(readAll(ex.getRequestBody()));
                reply(ex, http.getResponseCode(), readAll(http.getInputStream()), false);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        tls.start();
        try {
            String url = "jdbc:quickbooks:URL=https://localhost:" + tls.getAddress().getPort() + ";User=u;Password=p;ConnectOnOpen=false;";
            cdata.jdbc.quickbooks.QuickBooksConnection c = (cdata.jdbc.quickbooks.QuickBooksConnection) java.sql.DriverManager.getConnection(url + "SSLAcceptServerCert=*");
            java.sql.Statement st = c.createClassFactory().createStatement(c);
            assertEquals(1, st.executeUpdate("INSERT INTO Customers (Name) VALUES ('Abc Corp')"));
            java.sql.ResultSet rs = st.executeQuery("SELECT Name FROM Customers");
            assertTrue(rs.next());
            assertEquals("Abc Corp", rs.getString(1));
            cdata.jdbc.quickbooks.QuickBooksConnection strict = (cdata.jdbc.quickbooks.QuickBooksConnection) java.sql.DriverManager.getConnection(url);
            assertThrows(java.sql.SQLException.class, () -> strict.createClassFactory().createStatement(strict).executeQuery("SELECT Name FROM Customers"));
        } finally {
            tls.stop(0);
            ks.delete();
            qb.stop();
        }
    }

    /**
     * A firewall on a loopback port, SOCKS5 or an HTTP tunnel (CONNECT): checks the user fw and password
     * secret, connects to the host asked for (recorded in targets) and copies the bytes both ways.
     */
    static java.net.ServerSocket firewall(boolean tunnel, java.util.List<String> targets) throws Exception {
        java.net.ServerSocket server = new java.net.ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    java.net.Socket client = server.accept();
                    java.io.DataInputStream in = new java.io.DataInputStream(client.getInputStream());
                    OutputStream out = client.getOutputStream();
                    String target;
                    if (tunnel) {
                        String request = readLine(in), auth = "";
                        for (String h = readLine(in); h.length() > 0; h = readLine(in))
                            if (h.startsWith("Proxy-Authorization: ")) auth = h.substring(21);
                        boolean ok = auth.equals("Basic " + java.util.Base64.getEncoder().encodeToString("fw:secret".getBytes("UTF-8")));
                        out.write((ok ? "HTTP/1.1 200 Connection established\r\n\r\n" : "HTTP/1.1 407 Proxy Authentication Required\r\n\r\n").getBytes("ISO-8859-1"));
                        if (!ok) { client.close(); continue; }
                        target = request.split(" ")[1];
                    } else {
                        in.readFully(new byte[in.read() == 5 ? in.read() : 0]);
                        out.write(new byte[] { 5, 2 });
                        in.read();
                        byte[] user = new byte[in.read()];
                        in.readFully(user);
                        byte[] password = new byte[in.read()];
                        in.readFully(password);
                        boolean ok = new String(user, "UTF-8").equals("fw") && new String(password, "UTF-8").equals("secret");
                        out.write(new byte[] { 1, (byte) (ok ? 0 : 1) });
                        if (!ok) { client.close(); continue; }
                        in.readFully(new byte[4]);
                        byte[] host = new byte[in.read()];
                        in.readFully(host);
                        target = new String(host, "UTF-8") + ":" + in.readUnsignedShort();
                        out.write(new byte[] { 5, 0, 0, 1, 127, 0, 0, 1, 0, 0 });
                    }
                    targets.add(target);
                    java.net.Socket to = new java.net.Socket(target.split(":")[0], Integer.parseInt(target.split(":")[1]));
                    for (java.net.Socket[] pipe : new java.net.Socket[][] { { client, to }, { to, client } })
                        new Thread(() -> {
                            try {
                                InputStream from = pipe[0].getInputStream();
                                OutputStream into = pipe[1].getOutputStream();
                                byte[] buf = new byte[4096];
                                for (int n; (n = from.read(buf)) > 0;) into.write(buf, 0, n);
                                pipe[1].shutdownOutput();
                            } catch (Exception e) {
                                // the other side closed
                            }
                        }).start();
                } catch (Exception e) {
                    // the server closed
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        return server;
    }

    private static String readLine(InputStream in) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int c; (c = in.read()) != '\n' && c >= 0;) if (c != '\r') sb.append((char) c);
        return sb.toString();
    }

    /** The driver reaches the Remote Connector through the SOCKS5 or tunnel firewall the Firewall* properties name. */
    @Test
    void remoteConnectorThroughAFirewall() throws Exception {
        QuickBooksStandIn qb = new QuickBooksStandIn(0, "u", "p");
        try {
            for (String type : new String[] { "SOCKS5", "TUNNEL" }) {
                java.util.List<String> targets = new java.util.concurrent.CopyOnWriteArrayList<String>();
                java.net.ServerSocket firewall = firewall(type.equals("TUNNEL"), targets);
                try {
                    String url = "jdbc:quickbooks:URL=" + qb.getUrl() + ";User=u;Password=p;ConnectOnOpen=false;FirewallType=" + type
                        + ";FirewallServer=127.0.0.1;FirewallPort=" + firewall.getLocalPort() + ";FirewallUser=fw;FirewallPassword=";
                    cdata.jdbc.quickbooks.QuickBooksConnection c = (cdata.jdbc.quickbooks.QuickBooksConnection) java.sql.DriverManager.getConnection(url + "secret");
                    java.sql.Statement st = c.createClassFactory().createStatement(c);
                    assertEquals(1, st.executeUpdate("INSERT INTO Customers (Name) VALUES ('Abc " + type + "')"));
                    assertTrue(targets.contains(qb.getUrl().substring("http://".length())), type + " " + targets);
                    cdata.jdbc.quickbooks.QuickBooksConnection refused = (cdata.jdbc.quickbooks.QuickBooksConnection) java.sql.DriverManager.getConnection(url + "wrong");
                    java.sql.SQLException e = assertThrows(java.sql.SQLException.class, () -> refused.createClassFactory().createStatement(refused).executeQuery("SELECT Name FROM Customers"));
                    assertTrue(e.getMessage().contains("refused"), e.getMessage());
                } finally {
                    firewall.close();
                }
            }
        } finally {
            qb.stop();
        }
    }
}
