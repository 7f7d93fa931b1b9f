package stubserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for an NTRIP caster: NTRIP 1.0 over TCP on loopback. It reads a request head
 * ("GET /mountpoint" with Basic auth); unknown credentials get "HTTP/1.0 401 Unauthorized",
 * others "ICY 200 OK". Then for each GGA sentence the client sends it streams an RTCM 3 frame
 * built from it: a 1005 station message with the GGA position as ECEF (WGS84), framed with
 * 0xD3, the length and CRC-24Q. The credentials it accepts are the ones a test allows.
 */
public final class NtripCaster implements AutoCloseable {

    private final ServerSocket serverSocket;
    private final Map<String, String> accounts = new ConcurrentHashMap<>();
    private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> ggas = new LinkedBlockingQueue<>();
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();

    public NtripCaster() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "NtripCaster");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    public NtripCaster allow(String user, String password) {
        accounts.put(user, password);
        return this;
    }

    /** The next request head (lines joined by "\n"), or null when none came in time. */
    public String nextRequest(long timeoutMs) throws InterruptedException {
        return requests.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    /** The next GGA sentence received, or null when none came in time. */
    public String nextGGA(long timeoutMs) throws InterruptedException {
        return ggas.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                clients.add(socket);
                Thread client = new Thread(() -> serve(socket), "NtripCaster-client");
                client.setDaemon(true);
                client.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            List<String> head = new ArrayList<>();
            for (String line; (line = readLine(in)) != null && !line.isEmpty(); ) {
                head.add(line);
            }
            requests.offer(String.join("\n", head));
            // The path after GET is never checked, so any mountpoint, even a bare "/", gets ICY
            // 200 OK when the credentials are known. An NTRIP 1.0 caster answers a request for "/"
            // or for an unknown mountpoint with its source table (SOURCETABLE 200 OK) instead.
            if (!head.isEmpty() && head.get(0).startsWith("GET /") && authorized(head)) {
                out.write("ICY 200 OK\r\n".getBytes(StandardCharsets.US_ASCII));
            } else {
                out.write("HTTP/1.0 401 Unauthorized\r\nWWW-Authenticate: Basic realm=\"NTRIP\"\r\n\r\n"
                        .getBytes(StandardCharsets.US_ASCII));
                return;
            }
            out.flush();
            // Frames go out only in reply to a GGA line, one frame per line, and each holds only
            // message 1005 with no observations. A caster streams corrections at its own rate (at
            // once for a fixed station, from the first GGA for a network mountpoint) and sends the
            // observation messages an RTK fix needs, so a client here never gets more than the
            // station position.
            for (String line; (line = readLine(in)) != null; ) {
                String[] f = line.trim().split(",");
                if (!line.startsWith("$") || f.length < 10 || !f[0].endsWith("GGA")) {
                    continue;
                }
                ggas.offer(line.trim());
                try {
                    double lat = degrees(f[2]) * ("S".equals(f[3]) ? -1 : 1);
                    double lon = degrees(f[4]) * ("W".equals(f[5]) ? -1 : 1);
                    double alt = f[9].isEmpty() ? 0 : Double.parseDouble(f[9]);
                    out.write(rtcm1005(lat, lon, alt));
                    out.flush();
                } catch (NumberFormatException e) {
                    // no position, no frame
                }
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            clients.remove(socket);
        }
    }

    private boolean authorized(List<String> head) {
        for (String line : head) {
            if (line.regionMatches(true, 0, "Authorization: Basic ", 0, 21)) {
                String[] pair = new String(Base64.getDecoder().decode(line.substring(21).trim()),
                        StandardCharsets.UTF_8).split(":", 2);
                return pair.length == 2 && pair[1].equals(accounts.get(pair[0]));
            }
        }
        return false;
    }

    private static double degrees(String nmea) {
        double value = Double.parseDouble(nmea);
        int deg = (int) (value / 100);
        return deg + (value - deg * 100) / 60;
    }

    /** An RTCM 3 frame of message 1005 (station 0, GPS) at this WGS84 position. */
    static byte[] rtcm1005(double latDeg, double lonDeg, double height) {
        double a = 6378137.0;
        double f = 1 / 298.257223563;
        double e2 = f * (2 - f);
        double lat = Math.toRadians(latDeg);
        double lon = Math.toRadians(lonDeg);
        double n = a / Math.sqrt(1 - e2 * Math.sin(lat) * Math.sin(lat));
        double x = (n + height) * Math.cos(lat) * Math.cos(lon);
        double y = (n + height) * Math.cos(lat) * Math.sin(lon);
        double z = (n * (1 - e2) + height) * Math.sin(lat);
        byte[] payload = new byte[19];
        int[] pos = {0};
        put(payload, pos, 12, 1005);
        put(payload, pos, 12, 0);
        put(payload, pos, 6, 0);
        put(payload, pos, 4, 0b1000);
        put(payload, pos, 38, Math.round(x * 10000));
        put(payload, pos, 2, 0);
        put(payload, pos, 38, Math.round(y * 10000));
        put(payload, pos, 2, 0);
        put(payload, pos, 38, Math.round(z * 10000));
        byte[] frame = new byte[3 + payload.length + 3];
        frame[0] = (byte) 0xD3;
        frame[1] = (byte) ((payload.length >> 8) & 0x03);
        frame[2] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 3, payload.length);
        int crc = crc24q(frame, 3 + payload.length);
        frame[frame.length - 3] = (byte) (crc >> 16);
        frame[frame.length - 2] = (byte) (crc >> 8);
        frame[frame.length - 1] = (byte) crc;
        return frame;
    }

    /** Writes the low bits of value, most significant first, at the bit position. */
    private static void put(byte[] buffer, int[] pos, int bits, long value) {
        for (int i = bits - 1; i >= 0; i--, pos[0]++) {
            if (((value >> i) & 1) != 0) {
                buffer[pos[0] / 8] |= (byte) (0x80 >> (pos[0] % 8));
            }
        }
    }

    static int crc24q(byte[] data, int length) {
        int crc = 0;
        for (int i = 0; i < length; i++) {
            crc ^= (data[i] & 0xff) << 16;
            for (int bit = 0; bit < 8; bit++) {
                crc <<= 1;
                if ((crc & 0x1000000) != 0) {
                    crc ^= 0x1864CFB;
                }
            }
        }
        return crc & 0xFFFFFF;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != '\n'; ) {
            if (b < 0) {
                return line.size() == 0 ? null : line.toString(StandardCharsets.US_ASCII);
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.US_ASCII);
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
        for (Socket client : clients) {
            client.close();
        }
    }
}
