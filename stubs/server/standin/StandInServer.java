// Stand-in for the app's servers, none of which can be reached here: its backend
// (http://203.0.113.10:705: /shop/listener, /app_shop/applistener, the /pts/ packet server and the
// /theme/ files), its update info (http://app.example:910/sample/sample_info), the offerwall servers
// (http://ads.example:202: TNK /adwall, AdPopcorn /adpopcorn, /img/) and the HTTPS banner-ad server
// (https://ads.example/0/touch/..., reached by CONNECT ads.example:443). It is a plain HTTP proxy
// on 127.0.0.1 that answers every request itself, by path (the host is ignored).
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class StandInServer {
    private static StandInServer instance;

    public final int port;
    public final Backend backend = new Backend();
    public final AdServers ads = new AdServers(backend);
    private final ServerSocket serverSocket;
    private final SSLSocketFactory tls;

    /** One request: path, decoded query and body. */
    static final class Req {
        String method, path;
        Map<String, String> query = new HashMap<>();
        byte[] body;
    }

    /** One answer. */
    static final class Res {
        final int code;
        final String type;
        final byte[] body;

        Res(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Res text(String s) {
            return new Res(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        static Res json(String s) {
            return new Res(200, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        static Res png(byte[] b) {
            return new Res(200, "image/png", b);
        }

        static Res notFound() {
            return new Res(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Starts the server once (per class loader) and points the JVM's proxy settings at it. */
    public static synchronized StandInServer start() {
        if (instance == null) {
            try {
                instance = new StandInServer();
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server failed to start", e);
            }
        }
        String port = String.valueOf(instance.port);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        System.clearProperty("http.nonProxyHosts");
        return instance;
    }

    private StandInServer() throws Exception {
        String ks = System.getProperty("standin.keystore");
        SSLSocketFactory factory = null;
        if (ks != null) {
            char[] pw = "standin".toCharArray();
            KeyStore store = KeyStore.getInstance("JKS");
            try (InputStream in = new FileInputStream(ks)) {
                store.load(in, pw);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(store, pw);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            factory = ctx.getSocketFactory();
        }
        tls = factory;
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        port = serverSocket.getLocalPort();
        Thread t = new Thread(this::acceptLoop, "standin-accept");
        t.setDaemon(true);
        t.start();
    }

    private void acceptLoop() {
        while (true) {
            try {
                Socket s = serverSocket.accept();
                Thread t = new Thread(() -> serve(s), "standin-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            socket.setSoTimeout(20000);
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            String line = readLine(in);
            if (line == null) return;
            Map<String, String> headers = readHeaders(in);
            if (line.startsWith("CONNECT ")) {
                // Unlike a general HTTP proxy, which tunnels CONNECT to whatever host and port it
                // is given, this one accepts only ads.example:443, and only when a keystore was
                // set. Every other target gets 502. The accepted tunnel ends at this server, which
                // does the TLS handshake with its own key. A client reaches the answers only if it
                // trusts that certificate.
                if (tls == null || !line.split(" ")[1].equals("ads.example:443")) {
                    out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    return;
                }
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                SSLSocket ssl = (SSLSocket) tls.createSocket(socket, "ads.example", 443, true);
                ssl.setUseClientMode(false);
                ssl.startHandshake();
                in = ssl.getInputStream();
                out = ssl.getOutputStream();
                line = readLine(in);
                if (line == null) return;
                headers = readHeaders(in);
            }
            exchange(line, headers, in, out);
        } catch (Exception e) {
            // a client that gives up mid-request is no concern of the server
        }
    }

    private void exchange(String line, Map<String, String> headers, InputStream in, OutputStream out) throws IOException {
        String[] parts = line.split(" ");
        Req req = new Req();
        req.method = parts[0];
        String uri = parts[1];
        int scheme = uri.indexOf("://");
        if (scheme >= 0) {
            int slash = uri.indexOf('/', scheme + 3);
            uri = slash < 0 ? "/" : uri.substring(slash);
        }
        int q = uri.indexOf('?');
        req.path = q < 0 ? uri : uri.substring(0, q);
        if (q >= 0) {
            for (String pair : uri.substring(q + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (pair.isEmpty()) continue;
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    req.query.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
                } catch (IllegalArgumentException e) {
                    req.query.put(k, v);
                }
            }
        }
        String len = headers.get("content-length");
        req.body = len == null ? new byte[0] : in.readNBytes(Integer.parseInt(len.trim()));
        Res res;
        try {
            res = answer(req);
        } catch (Exception e) {
            res = new Res(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        String head = "HTTP/1.1 " + res.code + (res.code == 200 ? " OK" : " Error") + "\r\nContent-Type: " + res.type
                + "\r\nContent-Length: " + res.body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        if (!req.method.equals("HEAD")) out.write(res.body);
        out.flush();
    }

    Res answer(Req r) throws Exception {
        String p = r.path;
        if (p.equals("/shop/listener")) return backend.shop(r.query);
        if (p.equals("/app_shop/applistener")) return backend.app(r.query);
        if (p.startsWith("/pts/")) return backend.packet(r.body);
        if (p.startsWith("/theme/")) return backend.themeFile(p.substring("/theme/".length()));
        if (p.equals("/sample/sample_info")) return ads.sampleInfo();
        if (p.equals("/adwall")) return ads.adwall(r.query);
        if (p.equals("/adpopcorn")) return ads.adpopcorn(r.query);
        if (p.startsWith("/0/touch/")) return ads.banner(p.substring("/0/touch/".length()));
        if (p.startsWith("/img/") && p.endsWith(".png")) return Res.png(AdServers.imageFor(p.substring(5, p.length() - 4)));
        return Res.notFound();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') b.write(c);
        }
        return c == -1 && b.size() == 0 ? null : b.toString(StandardCharsets.ISO_8859_1);
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> h = new HashMap<>();
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int c = line.indexOf(':');
            if (c > 0) h.put(line.substring(0, c).trim().toLowerCase(), line.substring(c + 1).trim());
        }
        return h;
    }

    /** A solid-colour RGB PNG. */
    static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                byte[] row = new byte[1 + w * 3];
                for (int x = 0; x < w; x++) {
                    row[1 + x * 3] = (byte) (rgb >> 16);
                    row[2 + x * 3] = (byte) (rgb >> 8);
                    row[3 + x * 3] = (byte) rgb;
                }
                for (int y = 0; y < h; y++) z.write(row);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(w);
            d.writeInt(h);
            d.write(new byte[] {8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    /** Runs the stand-in alone; prints its port. */
    public static void main(String[] args) throws InterruptedException {
        System.out.println("stand-in server on 127.0.0.1:" + start().port);
        Thread.currentThread().join();
    }
}
