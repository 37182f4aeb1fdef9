/*
 * Stand-in for the operator's SMGP short-message gateway (SMGW), for local runs and tests only.
 * Start it from the project root: java stubs/SmgwStub.java
 * It listens on loopback at GW_PORT from ./conf/smsp.Properties and checks logins against
 * CLIENT_ID and CLIENT_PWD from the same file. It answers Login, ActiveTest and Submit,
 * makes a status report for each Submit that asks for one, and keeps every Deliver until the
 * client answers it with a DeliverResp, sending what is pending again after each new login.
 * Console lines: "mo FROM TO FMT TEXT" (FMT 0 ASCII, 8 UCS-2, 15 GBK), "test", "exit".
 */
import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class SmgwStub {
    static final Map<Integer, String> NAMES = Map.of(1, "Login", 0x80000001, "LoginResp", 2, "Submit",
            0x80000002, "SubmitResp", 3, "Deliver", 0x80000003, "DeliverResp", 4, "ActiveTest",
            0x80000004, "ActiveTestResp", 6, "Exit", 0x80000006, "ExitResp");
    static final List<Link> links = new CopyOnWriteArrayList<>();
    static final Map<Integer, byte[]> pending = Collections.synchronizedMap(new LinkedHashMap<>());
    static final AtomicInteger seq = new AtomicInteger(1);
    static final AtomicLong msgIds = new AtomicLong(System.currentTimeMillis() * 1000);
    static String clientId, clientPwd;

    public static void main(String[] args) throws Exception {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream("./conf/smsp.Properties")) {
            p.load(in);
        }
        clientId = p.getProperty("CLIENT_ID");
        clientPwd = p.getProperty("CLIENT_PWD");
        int port = Integer.decode(p.getProperty("GW_PORT"));
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.out.println("SMGW stand-in listening on 127.0.0.1:" + port);
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Link link = new Link(server.accept());
                    links.add(link);
                    new Thread(link).start();
                } catch (IOException e) {
                    System.out.println("accept failed: " + e);
                }
            }
        });
        acceptor.start();
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = console.readLine()) != null; ) {
            String[] w = line.trim().split(" ", 5);
            if (w[0].equals("mo") && w.length == 5) {
                byte[] text = w[4].getBytes(Charset.forName(w[3].equals("8") ? "UTF-16BE" : w[3].equals("15") ? "GBK" : "US-ASCII"));
                deliver(0, Integer.parseInt(w[3]), w[1], w[2], text);
            } else if (w[0].equals("test") || w[0].equals("exit")) {
                for (Link link : links) {
                    if (link.loggedIn) {
                        link.loggedIn = !w[0].equals("exit");
                        link.send(header(12, w[0].equals("exit") ? 6 : 4, seq.getAndIncrement()), "");
                    }
                }
            } else if (!w[0].isEmpty()) {
                System.out.println("commands: mo FROM TO FMT TEXT | test | exit");
            }
        }
    }

    static ByteBuffer header(int len, int reqId, int seqId) {
        return ByteBuffer.allocate(len).putInt(len).putInt(reqId).putInt(seqId);
    }

    static byte[] field(String s, int len) {
        return Arrays.copyOf(s.getBytes(), len);
    }

    static String text(byte[] b, int off, int len) {
        return new String(b, off, len).replace("\0", "");
    }

    static byte[] newMsgId() {
        return ByteBuffer.allocate(10).putShort((short) 0).putLong(msgIds.incrementAndGet()).array();
    }

    /* Keeps a Deliver until it is answered and sends it on the newest logged-in link. */
    static void deliver(int isReport, int fmt, String src, String dest, byte[] content) {
        int seqId = seq.getAndIncrement();
        ByteBuffer b = header(89 + content.length, 3, seqId).put(newMsgId()).put((byte) isReport).put((byte) fmt)
                .put(field(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()), 14))
                .put(field(src, 21)).put(field(dest, 21)).put((byte) content.length).put(content);
        pending.put(seqId, b.array());
        for (int i = links.size() - 1; i >= 0; i--) {
            if (links.get(i).loggedIn) {
                links.get(i).send(ByteBuffer.wrap(b.array()), "");
                return;
            }
        }
    }

    static class Link implements Runnable {
        final Socket socket;
        volatile boolean loggedIn;

        Link(Socket socket) {
            this.socket = socket;
        }

        synchronized void send(ByteBuffer b, String extra) {
            byte[] pkt = b.array();
            ByteBuffer h = ByteBuffer.wrap(pkt);
            System.out.println("send " + NAMES.get(h.getInt(4)) + " seqId=" + h.getInt(8) + extra);
            try {
                socket.getOutputStream().write(pkt);
            } catch (IOException e) {
                System.out.println("send failed: " + e);
            }
        }

        public void run() {
            try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
                while (true) {
                    int len = in.readInt();
                    byte[] pkt = new byte[len];
                    in.readFully(pkt, 4, len - 4);
                    ByteBuffer b = ByteBuffer.wrap(pkt).putInt(len);
                    int reqId = b.getInt(), seqId = b.getInt();
                    String name = NAMES.getOrDefault(reqId, "reqId 0x" + Integer.toHexString(reqId));
                    System.out.println("recv " + name + " seqId=" + seqId
                            + (reqId == 0x80000003 ? " status=" + b.getInt(22) : ""));
                    if (reqId == 1) {
                        login(b, seqId);
                    } else if (reqId == 4) {
                        send(header(12, 0x80000004, seqId), "");
                    } else if (reqId == 2 && loggedIn) {
                        submit(b, seqId);
                    } else if (reqId == 0x80000003) {
                        pending.remove(seqId);
                    } else if (reqId == 0x80000006) {
                        break;
                    }
                }
            } catch (IOException e) {
                // the client closed the link
            } finally {
                links.remove(this);
                try {
                    socket.close();
                } catch (IOException e) {
                }
                System.out.println("link closed");
            }
        }

        void login(ByteBuffer b, int seqId) throws IOException {
            byte[] id = new byte[8], auth = new byte[16];
            b.get(id).get(auth).get();
            String stamp = String.format("%010d", b.getInt());
            byte version = b.get();
            byte[] expected;
            try {
                expected = MessageDigest.getInstance("MD5").digest((clientId + "\0\0\0\0\0\0\0" + clientPwd + stamp).getBytes());
            } catch (Exception e) {
                throw new IOException(e);
            }
            int status = text(id, 0, 8).equals(clientId) && Arrays.equals(auth, expected) ? 0 : 1;
            // The reply carries 16 zero bytes where a real SMGP gateway puts AuthenticatorServer,
            // an MD5 over the status, the client's authenticator and the shared secret.
            send(header(33, 0x80000001, seqId).putInt(status).put(new byte[16]).put(version), " status=" + status);
            if (status != 0) {
                throw new IOException("login refused");
            }
            loggedIn = true;
            synchronized (pending) {
                for (byte[] pkt : pending.values()) {
                    send(ByteBuffer.wrap(pkt), "");
                }
            }
        }

        void submit(ByteBuffer b, int seqId) {
            byte[] pkt = b.array();
            boolean needReport = pkt[13] == 1;
            String src = text(pkt, 74, 21);
            int count = pkt[116], lenAt = 117 + count * 21, msgLen = pkt[lenAt] & 0xff;
            byte[] msgId = newMsgId();
            // Every Submit that arrives after login gets status 0 here, whatever its contents,
            // while a real gateway can refuse a submission with an error status.
            send(header(26, 0x80000002, seqId).put(msgId).putInt(0), " status=0");
            if (!needReport) {
                return;
            }
            String now = new SimpleDateFormat("yyMMddHHmm").format(new Date());
            // The status report always says DELIVRD with err 000 and is sent at once, unlike a
            // real gateway, whose report gives the actual delivery outcome once the handset has
            // been reached or the attempt has failed.
            ByteBuffer report = ByteBuffer.allocate(122).put("id:".getBytes()).put(msgId)
                    .put((" sub:001 dlvrd:001 Submit_date:" + now + " done_date:" + now + " stat:DELIVRD err:000 Text:").getBytes())
                    .put(Arrays.copyOfRange(pkt, lenAt + 1, lenAt + 1 + Math.min(msgLen, 20)));
            for (int i = 0; i < count; i++) {
                deliver(1, 0, text(pkt, 117 + i * 21, 21), src, report.array());
            }
        }
    }
}
