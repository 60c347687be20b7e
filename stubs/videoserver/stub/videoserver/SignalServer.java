// Stand-in for the intercom signalling server that the vendor's native media library (stubs/jsstnat) logs in to
// and asks for talks; it binds 127.0.0.1 only. Protocol: see stubs/jsstnat/jsstnat.c. Each door device has a
// state: 0 free, or the status code it answers a talk request with (1002 busy, 1005/1011 offline); a device it
// does not know answers 1012, and a talk asked for before LOGIN answers 1003. A device in a talk is busy.
// A free device takes the talk (TALKING) and sends back the sound it hears (AUDIO -> PLAY).
package stub.videoserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SignalServer {
    private final ServerSocket server;
    private final Map<String, Integer> devices = new ConcurrentHashMap<>();
    private volatile Socket phone;
    private volatile String login;
    private volatile String talkingTo;
    private volatile boolean muted;
    private volatile long audioBytes;
    private final ByteArrayOutputStream heard = new ByteArrayOutputStream();

    public SignalServer(int port) throws IOException {
        server = new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::acceptLoop, "signal-server");
        accept.setDaemon(true);
        accept.start();
    }

    public void addDevice(String deviceId, int state) {
        devices.put(deviceId, state);
    }

    public synchronized void reset() {
        devices.clear();
        login = null;
        talkingTo = null;
        muted = false;
        audioBytes = 0;
        heard.reset();
    }

    /** The token of the phone that is logged in, or null. */
    public String login() {
        return login;
    }

    /** The device the phone talks with, or null. */
    public String talkingTo() {
        return talkingTo;
    }

    public boolean isMuted() {
        return muted;
    }

    public long audioBytes() {
        return audioBytes;
    }

    /** The sound the door devices heard from the phone in their talks. */
    public synchronized byte[] heard() {
        return heard.toByteArray();
    }

    /** Sends a status code to the logged-in phone, as the door device would. */
    public synchronized void report(int status) throws IOException {
        if (phone == null) {
            throw new IOException("no phone connected");
        }
        write(phone, "STATUS " + status);
        if (status >= 1000 && talkingTo != null) {
            devices.put(talkingTo, 0);
            talkingTo = null;
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                final Socket socket = server.accept();
                Thread t = new Thread(() -> serve(socket), "signal-phone");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String line;
            while ((line = readLine(in)) != null) {
                String[] parts = line.split(" ");
                synchronized (this) {
                    switch (parts[0]) {
                        case "LOGIN":
                            if (parts.length < 2 || parts[1].isEmpty()) {
                                write(s, "ERR 1003");
                            } else {
                                phone = s;
                                login = parts[1];
                                write(s, "OK");
                            }
                            break;
                        case "TALK":
                            talk(s, parts.length > 1 ? parts[1] : "-");
                            break;
                        case "MUTE":
                            muted = parts.length > 1 && "1".equals(parts[1]);
                            break;
                        case "STOP":
                            endTalk();
                            break;
                        case "AUDIO":
                            byte[] sound = new byte[Integer.parseInt(parts[1])];
                            new DataInputStream(in).readFully(sound);
                            audioBytes += sound.length;
                            if (s == phone && talkingTo != null) {
                                heard.write(sound, 0, sound.length);
                                write(s, "PLAY " + sound.length);
                                s.getOutputStream().write(sound);
                            }
                            break;
                        case "BYE":
                            endTalk();
                            return;
                        default:
                            break;
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            // the phone went away
        } finally {
            synchronized (this) {
                if (phone == socket) {
                    endTalk();
                    phone = null;
                    login = null;
                }
            }
        }
    }

    private void talk(Socket s, String deviceId) throws IOException {
        Integer state = devices.get(deviceId);
        if (s != phone) {
            write(s, "STATUS 1003");
        } else if (state == null) {
            write(s, "STATUS 1012");
        } else if (state != 0) {
            write(s, "STATUS " + state);
        } else {
            endTalk();
            talkingTo = deviceId;
            devices.put(deviceId, 1002);
            write(s, "TALKING");
        }
    }

    private void endTalk() {
        if (talkingTo != null) {
            devices.put(talkingTo, 0);
            talkingTo = null;
        }
        muted = false;
    }

    private static void write(Socket s, String line) throws IOException {
        OutputStream out = s.getOutputStream();
        out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                buf.write(c);
            }
        }
        return c == -1 && buf.size() == 0 ? null : buf.toString("UTF-8");
    }
}
