/*
 * Stand-in for the provisioning server (APCS), which can't be had here: TLS on 127.0.0.1:443 with
 * the self-signed certificate in apcs.p12 (localhost, 127.0.0.1). GET /VoLTE/Config without
 * Authorization gets a 401 digest challenge with a fresh nonce; with it, the response is checked
 * against MD5(nonce ":" SHA-256 hex of the subscriber's IMSI) for a nonce that this server issued,
 * and a match gets the subscriber's provisioning document, anything else a 403. Set busy, it
 * answers 503 with Retry-After. Subscribers are the data in subscribers.properties and
 * <line number>.xml. Each connection is closed after its answer. A test may set another answer
 * to a matching digest, one more header line for every answer, or a stall after the headers.
 */
package apcs;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApcsServer implements Closeable {
    private static final char[] PASSWORD = "apcs-stand-in".toCharArray();
    private static final String REALM = "apcs.example.net";
    private static final Pattern PARAMETER = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    private final File data;
    private final Properties subscribers = new Properties();
    private final Set<String> nonces = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();
    private final ServerSocket socket;
    private volatile String retryAfter;
    /** The status code of each answer, in order. */
    public final List<Integer> answers = new CopyOnWriteArrayList<>();
    /** The status that a matching digest gets: 200 with the document, or another code without it. */
    public volatile int digestCode = 200;
    /** One more header line, with its CRLF, in every answer. */
    public volatile String header = "";
    /** When set, a 200 stops after its headers and the connection is held until the client hangs up. */
    public volatile boolean stall;

    public ApcsServer(File data) throws IOException, GeneralSecurityException {
        this.data = data;
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(data, "subscribers.properties"));
             InputStream store = new FileInputStream(new File(data, "apcs.p12"))) {
            subscribers.load(in);
            keys.load(store, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        socket = tls.getServerSocketFactory().createServerSocket(443, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::serve, "apcs");
        thread.setDaemon(true);
        thread.start();
    }

    /** Answers 503 with the header "Retry-After:" + value while value is not null. */
    public void setBusy(String value) {
        retryAfter = value;
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                answer(client);
            } catch (IOException e) {
                // the server was closed, or the client dropped its connection
            }
        }
    }

    private void answer(Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
        String request = in.readLine();
        Map<String, String> headers = new HashMap<>();
        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
        }
        String user = headers.get("x-volte-user-id");
        String imsi = user == null ? null : subscribers.getProperty(user);
        String authorization = headers.get("authorization");
        int code;
        String extra = "";
        byte[] body = new byte[0];
        if (request == null || !request.startsWith("GET /VoLTE/Config")) {
            code = 404;
        } else if (retryAfter != null) {
            code = 503;
            extra = "Retry-After:" + retryAfter + "\r\n";
        } else if (authorization == null) {
            String nonce = new BigInteger(128, random).toString(16);
            nonces.add(nonce);
            code = 401;
            extra = "WWW-Authenticate: Digest realm=\"" + REALM + "\", nonce=\"" + nonce + "\"\r\n";
        } else if (imsi != null && authorized(authorization, imsi)) {
            code = digestCode;
            if (code == 200) {
                extra = "Content-Type: text/xml\r\n";
                body = Files.readAllBytes(new File(data, user + ".xml").toPath());
            }
        } else {
            code = 403;
        }
        answers.add(code);
        OutputStream out = client.getOutputStream();
        out.write(("HTTP/1.1 " + code + " " + reason(code) + "\r\n" + extra + header
                + "Content-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        while (stall && code == 200 && in.read() != -1) {
            // held until the client hangs up
        }
        out.write(body);
        out.flush();
    }

    private boolean authorized(String authorization, String imsi) {
        Map<String, String> digest = new HashMap<>();
        for (Matcher m = PARAMETER.matcher(authorization); m.find(); ) {
            digest.put(m.group(1), m.group(2));
        }
        String nonce = digest.get("nonce");
        return nonce != null && nonces.remove(nonce)
                && hex("MD5", nonce + ":" + hex("SHA-256", imsi)).equals(digest.get("response"));
    }

    private static String hex(String algorithm, String text) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%0" + digest.length * 2 + "x", new BigInteger(1, digest));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String reason(int code) {
        switch (code) {
            case 200: return "OK";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 503: return "Service Unavailable";
            default: return "Not Found";
        }
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
