// Stand-in for the loyalty platform's web services (prod.example, api.example, ws.example,
// webservices.example, services.example, rewards-service.example, also over https), for the test
// addresses 203.0.113.10:8090 and 203.0.113.36:8090 (https) that sign-in falls back to, and for the
// card-payment gateway (PaymentGateway). Java and the JDK only.
//
// LoyaltyServer.start() starts it in the running JVM: a SOCKS5 listener on a free loopback port
// becomes the JVM's default proxy for every socket, so each address the app names reaches this
// listener and nothing else (the stand-in opens no sockets of its own). The stand-in hosts file
// (-Djdk.net.hosts.file=stubs/hosts) lets httpclient resolve the names. Ports 443 and 8090 are answered over
// TLS with a certificate that keytool makes at the first start and javax.net.ssl.trustStore
// trusts. Each call of start() seeds the state again from stubs/loyalty-data.json (see Loyalty).
// Every request is logged as host:port, tag and processCode.
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Runs the loyalty, sign-in and card-payment servers inside the JVM. start() builds one instance
 * per JVM, which installs a default ProxySelector that sends every socket through a loopback
 * SOCKS5 listener, and on each call it reseeds the Loyalty state, routes and logs. Each accepted
 * connection runs serve on its own daemon thread: serve reads the SOCKS5 CONNECT and wraps ports
 * 443 and 8090 in server-side TLS. answer then parses one HTTP request and sends it to a
 * registered Route by host name, to Loyalty's logo bytes for /logos/ paths, or else to
 * loyaltyService, which reads the JSON TAG and records the reply's processCode.
 */
public final class LoyaltyServer {

    private static final String STORE_PASSWORD = "standin";
    private static LoyaltyServer running;

    private final ServerSocket listener;
    private final SSLContext tls;
    private final Map<String, Route> routes = new ConcurrentHashMap<String, Route>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, String> lastRequests = new ConcurrentHashMap<String, String>();
    private Loyalty loyalty;

    /** Answers the requests sent to one host. */
    public interface Route {
        Reply handle(Request request) throws IOException;
    }

    public static final class Request {
        public final String host;
        public final String method;
        public final String path;
        public final Map<String, String> headers;
        public final String body;

        Request(String host, String method, String path, Map<String, String> headers, String body) {
            this.host = host;
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }
    }

    public static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /**
     * Starts the stand-in once per JVM and seeds its state again on every call.
     */
    public static synchronized LoyaltyServer start() {
        try {
            if (running == null) {
                running = new LoyaltyServer();
            }
            running.loyalty = new Loyalty(new String(Files.readAllBytes(new File(
                    System.getProperty("standin.data", "stubs/loyalty-data.json")).toPath()), StandardCharsets.UTF_8));
            running.routes.clear();
            running.routes.put("sandbox.dalverel.com", new PaymentGateway());
            running.routes.put("saturn.dalverel.com", new PaymentGateway());
            running.log.clear();
            running.lastRequests.clear();
            return running;
        } catch (Exception e) {
            throw new IllegalStateException("The loyalty server stand-in did not start", e);
        }
    }

    private LoyaltyServer() throws Exception {
        tls = SSLContext.getInstance("TLS");
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore(), STORE_PASSWORD.toCharArray());
        tls.init(keys.getKeyManagers(), null, null);

        listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        final SocketAddress socks = listener.getLocalSocketAddress();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.SOCKS, socks));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        final Socket socket = listener.accept();
                        Thread worker = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        }, "standin-connection");
                        worker.setDaemon(true);
                        worker.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "standin-listener");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * Makes the certificate for the host names of the stand-in hosts file and the two test addresses
     * once per JVM, and trusts it through javax.net.ssl.trustStore.
     */
    private static KeyStore keyStore() throws Exception {
        String path = System.getProperty("javax.net.ssl.trustStore");
        if (path == null || !path.endsWith("standin.p12")) {
            File dir = Files.createTempDirectory("standin").toFile();
            path = new File(dir, "standin.p12").getPath();
            StringBuilder names = new StringBuilder("dns:localhost,ip:203.0.113.10,ip:203.0.113.36");
            for (String line : Files.readAllLines(new File(System.getProperty("jdk.net.hosts.file", "stubs/hosts")).toPath())) {
                if (!line.startsWith("#")) {
                    String[] words = line.trim().split("\\s+");
                    for (int i = 1; i < words.length; i++) {
                        names.append(",dns:").append(words[i]);
                    }
                }
            }
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "365",
                    "-dname", "CN=standin", "-ext", "SAN=" + names, "-storetype", "PKCS12",
                    "-keystore", path, "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD)
                    .redirectErrorStream(true).start();
            keytool.getInputStream().readAllBytes();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            System.setProperty("javax.net.ssl.trustStore", path);
            System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(new File(path).toPath())) {
            store.load(in, STORE_PASSWORD.toCharArray());
        }
        return store;
    }

    /** Replaces how one host is answered. */
    public void route(String host, Route route) {
        routes.put(host, route);
    }

    /** The requests served since the last start, one "host:port TAG processCode" line each. */
    public List<String> log() {
        return new ArrayList<String>(log);
    }

    /** The body of the last request with the given tag, or null. */
    public String lastRequest(String tag) {
        return lastRequests.get(tag);
    }

    private void serve(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            // SOCKS5: no authentication, then one CONNECT
            in.read();
            in.readNBytes(in.read());
            // Picks no authentication without checking that the client offered it, whereas a
            // SOCKS5 server must choose from the methods offered.
            out.write(new byte[] {5, 0});
            byte[] head = in.readNBytes(4);
            String target;
            if (head[3] == 3) {
                target = new String(in.readNBytes(in.read()), StandardCharsets.ISO_8859_1);
            } else {
                target = InetAddress.getByAddress(in.readNBytes(head[3] == 4 ? 16 : 4)).getHostAddress();
            }
            int port = (in.read() << 8) | in.read();
            out.write(new byte[] {5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
            out.flush();
            if (port == 443 || port == 8090) {
                SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(socket, null, port, true);
                secure.setUseClientMode(false);
                in = secure.getInputStream();
                out = secure.getOutputStream();
            }
            answer(new BufferedInputStream(in), out, target + ":" + port);
        } catch (IOException e) {
            // the client went away
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void answer(InputStream in, OutputStream out, String target) throws IOException {
        String[] requestLine = line(in).split(" ");
        Map<String, String> headers = new LinkedHashMap<String, String>();
        for (String header = line(in); !header.isEmpty(); header = line(in)) {
            int colon = header.indexOf(':');
            headers.put(header.substring(0, colon).trim().toLowerCase(Locale.ROOT), header.substring(colon + 1).trim());
        }
        // Only a Content-Length body is read, so a chunked HTTP/1.1 body, which real servers
        // accept, is left unread and taken as empty.
        int length = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0;
        String body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
        String host = headers.containsKey("host") ? headers.get("host") : target;
        if (!host.contains(":")) {
            host += target.substring(target.lastIndexOf(':'));
        }
        Request request = new Request(host, requestLine[0], requestLine[1], headers, body);
        String name = host.substring(0, host.lastIndexOf(':'));
        Reply reply;
        if (routes.containsKey(name)) {
            reply = routes.get(name).handle(request);
            record(host + " " + request.method + " " + request.path + " " + reply.status);
        } else if (request.path.startsWith("/logos/")) {
            reply = new Reply(200, "image/png", loyalty.logo(request.path.substring(7)));
            record(host + " GET " + request.path + " " + reply.status);
        } else {
            reply = loyaltyService(request);
        }
        // Every reply closes the connection after a single request, where an HTTP/1.1 server would
        // normally keep it open for more.
        out.write(("HTTP/1.1 " + reply.status + " " + (reply.status < 300 ? "OK" : "Error") + "\r\nContent-Type: "
                + reply.type + "\r\nContent-Length: " + reply.body.length + "\r\nConnection: close\r\n\r\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        out.write(reply.body);
        out.flush();
    }

    private Reply loyaltyService(Request request) {
        Map<String, Object> answer;
        String tag = "?";
        try {
            @SuppressWarnings("unchecked")
            Map<String, Object> message = (Map<String, Object>) Json.parse(request.body);
            tag = String.valueOf(message.get("TAG"));
            lastRequests.put(tag, request.body);
            answer = loyalty.handle(tag, message, request.host.startsWith("203.0.113."));
        } catch (RuntimeException e) {
            answer = new LinkedHashMap<String, Object>();
            answer.put("error", String.valueOf(e));
        }
        record(request.host + " " + tag + " " + Loyalty.processCode(answer));
        return new Reply(200, "application/json", Json.write(answer).getBytes(StandardCharsets.UTF_8));
    }

    private void record(String entry) {
        log.add(entry);
        System.out.println("[loyalty stand-in] " + entry);
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                bytes.write(c);
            }
        }
        return bytes.toString(StandardCharsets.ISO_8859_1);
    }
}
