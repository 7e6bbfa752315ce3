package com.cyveren.grandvpn.core;

import android.content.Intent;
import android.net.VpnService;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.cyveren.grandvpn.R;
import com.cyveren.grandvpn.dns.AnswerRecordWriter;
import com.cyveren.grandvpn.dns.DnsHeader;
import com.cyveren.grandvpn.dns.DnsMessage;
import com.cyveren.grandvpn.dns.DnsQuestion;
import com.cyveren.grandvpn.util.AppInfo;
import com.cyveren.grandvpn.util.ByteWriter;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;

/**
 * The VPN: answers the phone's DNS queries with addresses from a private range of its own and
 * carries its TCP connections through the Shadowsocks server of proxyUrl. TCP packets are rewritten
 * to reach a local proxy (the original destination is kept per source port), and the proxy's replies
 * are rewritten back.
 */
public class LocalVpnService extends VpnService {
    /**
     * Used both as the log tag and as the name of every thread this service starts.
     */
    private static final String TAG = "LocalVpnService";
    /**
     * Sets the tunnel's MTU and the size of the read buffer in readPackets, so a whole packet fits
     * in one read.
     */
    private static final int MTU = 1500;
    // the phone's own address in the tunnel and the DNS server address it is given
    private static final int VPN_ADDRESS = 0x0A080002; // 10.8.0.2
    /**
     * handlePacket treats only UDP sent to this address on port 53 as DNS. Nothing binds the
     * address; the service answers for it directly.
     */
    private static final int DNS_ADDRESS = 0x0A080001; // 10.8.0.1
    // names get addresses from 10.231.0.0/16
    private static final int FAKE_NET = 0x0AE70000;
    /**
     * Seconds the phone may cache an answer before it asks again; fakeIp returns the same address
     * while the name still holds its slot.
     */
    private static final int DNS_TTL = 60;

    /**
     * "ss://method:password@ip:port", set before startService.
     */
    public static String proxyUrl;
    /**
     * True while the tunnel is up; set it false to close everything and stop the service.
     */
    public static volatile boolean isRunning;
    /**
     * The address the local proxy listens on: the tunnel's own address (VPN_ADDRESS) on a device.
     */
    static String proxyHost = "10.8.0.2";

    /**
     * Callbacks run on the main thread, because log and report post them through mainHandler.
     * isConnected is true only together with the "connected" state.
     */
    public interface VpnStateListener {
        void onConnectionChanged(String state, Boolean isConnected);

        void logMessage(String message);
    }

    /**
     * Copy-on-write, so the main-thread loops in log and report can iterate while listeners are
     * added or removed.
     */
    private static final List<VpnStateListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Adding a listener that is already present does nothing, so each listener gets each event
     * once.
     */
    public static void addStateListener(VpnStateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeStateListener(VpnStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * The original destination of a connection the phone opened.
     */
    private static class NatSession {
        /**
         * The destination as read from the phone's packet: the IPv4 address as a big-endian int
         * and the 16-bit port.
         */
        final int ip;
        final int port;

        NatSession(int ip, int port) {
            this.ip = ip;
            this.port = port;
        }
    }

    /**
     * Lets the worker threads post listener callbacks and stopSelf to the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by the phone's TCP source port. rewriteTcp fills it from outgoing packets and matches
     * the proxy's replies by their destination port. relay looks up the accepted socket's remote
     * port.
     */
    private final Map<Integer, NatSession> sessions = new ConcurrentHashMap<>();
    /**
     * fakeIps and fakeNames are kept as inverses of each other under fakeIp's lock: each name maps
     * to one address and each address to one name.
     */
    private final Map<String, Integer> fakeIps = new ConcurrentHashMap<>();
    /**
     * relay's target reads this map so that it sends the server a name instead of an address.
     */
    private final Map<Integer, String> fakeNames = new ConcurrentHashMap<>();
    /**
     * Every open proxy-side and server-side socket, so runVpn can close them all on shutdown;
     * relay removes its own when it ends.
     */
    private final Set<Closeable> sockets = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();
    /**
     * Count of addresses handed out so far; only fakeIp reads or changes it, under its lock.
     */
    private int nextFake;
    private Thread worker;
    private ParcelFileDescriptor tun;
    private FileChannel tunIn;
    private FileOutputStream tunOut;
    private ServerSocket proxy;
    private String method, password, serverIp;
    private int serverPort;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start while the worker is alive does nothing, so a new proxyUrl takes effect only
        // after the tunnel has stopped.
        if (worker == null || !worker.isAlive()) {
            isRunning = true;
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    runVpn();
                }
            }, TAG);
            worker.start();
        }
        // START_NOT_STICKY: the system does not restart the service on its own after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onRevoke() {
        // Called when the system takes the VPN away; the worker's loop sees the cleared flag and
        // tears everything down.
        isRunning = false;
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        super.onDestroy();
    }

    /**
     * Opens the tunnel and the proxy, then waits until isRunning turns false and closes them.
     */
    private void runVpn() {
        Thread reader = null;
        try {
            // String.valueOf turns a null proxyUrl into "null", which fails the match instead of
            // throwing a NullPointerException.
            Matcher m = AppInfo.SS_URL.matcher(String.valueOf(proxyUrl));
            if (!m.matches()) {
                throw new IOException("invalid proxy url");
            }
            // Groups 1 to 4 hold the method, password, server host and port. A port too large for
            // an int makes parseInt throw, which leads into the failure path.
            method = m.group(1);
            password = m.group(2);
            serverIp = m.group(3);
            serverPort = Integer.parseInt(m.group(4));
            tun = new Builder().setSession(getString(R.string.app_name)).setMtu(MTU)
                    .addAddress(address(VPN_ADDRESS), 32)
                    .addRoute(InetAddress.getByName("0.0.0.0"), 0)
                    .addDnsServer(address(DNS_ADDRESS))
                    .establish();
            if (tun == null) {
                throw new IOException("VPN not prepared");
            }
            // Reads and writes use the tunnel's single file descriptor.
            tunIn = new FileInputStream(tun.getFileDescriptor()).getChannel();
            tunOut = new FileOutputStream(tun.getFileDescriptor());
            // the tunnel's address exists only now
            proxy = new ServerSocket(0, 50, InetAddress.getByName(proxyHost));
            // The proxy was bound to port 0, so the system chose its port; rewriteTcp reads it
            // back with getLocalPort for every packet.
            startThread(new Runnable() {
                @Override
                public void run() {
                    acceptConnections();
                }
            });
            // Only the reader thread is kept, so that shutdown can interrupt it. The acceptor ends
            // when closing the proxy makes accept throw.
            reader = startThread(new Runnable() {
                @Override
                public void run() {
                    readPackets();
                }
            });
            log("connected to " + serverIp + ":" + serverPort);
            report("connected", true);
            // Polls every 100 ms. readPackets also clears the flag when the tunnel read ends, so a
            // closed tunnel stops the service as well.
            while (isRunning) {
                Thread.sleep(100);
            }
        } catch (Exception e) {
            // Any setup failure, such as a bad URL or an unprepared VPN, runs the same teardown as
            // a normal stop.
            log("failed: " + e);
        }
        // Cleared again so the other threads also stop after a failure. Closing proxy ends
        // acceptConnections, and closing the sockets ends every relay.
        isRunning = false;
        closeQuietly(proxy);
        for (Closeable socket : sockets) {
            closeQuietly(socket);
        }
        closeQuietly(tunIn);
        closeQuietly(tunOut);
        closeQuietly(tun);
        if (reader != null) {
            reader.interrupt();
        }
        // The stored sessions refer to connections that have just been closed.
        sessions.clear();
        log("disconnected");
        report("disconnected", false);
        // Handler posts run in order, so listeners see "disconnected" before the service stops.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                stopSelf();
            }
        });
    }

    private void readPackets() {
        // One buffer is reused for every packet. handlePacket works on it in place and has written
        // it out before the next read.
        ByteBuffer buffer = ByteBuffer.allocate(MTU);
        try {
            while (isRunning) {
                buffer.clear();
                int length = tunIn.read(buffer);
                // A negative count means end of stream; the loop ends and isRunning is cleared
                // below.
                if (length < 0) {
                    break;
                }
                try {
                    handlePacket(buffer.array(), length);
                } catch (RuntimeException e) {
                    // a malformed packet is dropped
                    Log.i(TAG, "dropped packet: " + e);
                }
            }
        } catch (IOException e) {
            // Closing tunIn during teardown, or interrupting this thread, makes the blocked read
            // throw, which ends the thread here.
            Log.i(TAG, "tunnel closed: " + e);
        }
        isRunning = false;
    }

    private void handlePacket(byte[] packet, int length) throws IOException {
        // Only IPv4 is handled: the version is the high nibble of the first byte, so 0x45 gives 4.
        if (length < 20 || (packet[0] & 0xF0) != 0x40) {
            return;
        }
        // IHL counts 32-bit words, so 0x45 gives 5 × 4 = 20 bytes. The checks need a header of at
        // least 20 bytes, a total that fits in the bytes read, and at least 20 bytes after the
        // header.
        int ihl = (packet[0] & 0x0F) * 4;
        int total = Packets.readShort(packet, 2);
        if (ihl < 20 || total > length || total < ihl + 20) {
            return;
        }
        int protocol = packet[9] & 0xFF;
        // Packets that are neither DNS to the DNS address nor TCP from the phone's own address are
        // never written back, so they are dropped.
        if (protocol == Packets.UDP && Packets.readInt(packet, 16) == DNS_ADDRESS
                && Packets.readShort(packet, ihl + 2) == 53) {
            answerDns(packet, ihl, total);
        } else if (protocol == Packets.TCP && Packets.readInt(packet, 12) == VPN_ADDRESS) {
            rewriteTcp(packet, ihl, total);
        }
    }

    /**
     * Answers an A question with an address of the private range, any other question with an
     * empty answer.
     */
    private void answerDns(byte[] packet, int ihl, int total) throws IOException {
        // ihl + 8 skips the IP and UDP headers, so start is the offset of the DNS message; with a
        // 20-byte IP header it is 28.
        int start = ihl + 8;
        DnsMessage query = DnsMessage.parse(ByteBuffer.wrap(packet, start, total - start).slice());
        // A query that fails to parse or has other than one question gets no reply.
        if (query == null || query.questions.length != 1) {
            return;
        }
        DnsQuestion question = query.questions[0];
        // Measured from the DNS message's start, so it covers the header and the one question. For
        // example, with start 28, a question at offset 40 and 17 bytes long gives 40 + 17 − 28 =
        // 29.
        int questionEnd = question.getStartOffset() + question.getLength() - start;
        // Type 1, class 1 is an IN A question.
        boolean isA = question.type == 1 && question.qclass == 1;
        // Holds 28 bytes for new IP and UDP headers, the query's header and question copied
        // unchanged, then 16 bytes for an A answer: 2 name pointer, 2 type, 2 class, 4 TTL, 2
        // length, 4 address.
        byte[] reply = new byte[28 + questionEnd + (isA ? 16 : 0)];
        System.arraycopy(packet, start, reply, 28, questionEnd);
        // The DNS header sits at 28 in the reply, so the flags are at 30. The copied id matches
        // the reply to its query.
        DnsHeader header = new DnsHeader(reply, 28);
        // a response, recursion desired and available, no error
        ByteWriter.writeShort(reply, 30, (short) 0x8180);
        // The other counts are zeroed because nothing after the question was copied.
        header.setAnswerCount((short) (isA ? 1 : 0));
        header.setAuthorityCount((short) 0);
        header.setAdditionalCount((short) 0);
        if (isA) {
            AnswerRecordWriter answer = new AnswerRecordWriter(reply, 28 + questionEnd);
            // 0xC000 marks a compression pointer to the question's name within the message; a name
            // right after the 12-byte header gives 0xC00C.
            answer.setNamePointer((short) (0xC000 | (question.getStartOffset() - start)));
            answer.setType((short) 1);
            answer.setClass((short) 1);
            answer.setTtl(DNS_TTL);
            answer.setRdLength((short) 4);
            answer.setIpv4Address(fakeIp(question.name));
        }
        // The reply swaps the query's ends: it comes from the DNS address on port 53 and goes back
        // to the phone's address and source port.
        Packets.fillUdp(reply, DNS_ADDRESS, 53, Packets.readInt(packet, 12), Packets.readShort(packet, ihl));
        tunOut.write(reply);
    }

    /**
     * Synchronized so that the counter and both maps change together, even though each map is
     * concurrent on its own.
     */
    private synchronized int fakeIp(String name) {
        // Lowercasing gives "Example.com" and "example.com" the same address.
        name = name.toLowerCase();
        Integer ip = fakeIps.get(name);
        if (ip == null) {
            // 10.231.0.1 to 10.231.255.254, reused from the start when all are given out
            ip = FAKE_NET | (nextFake++ % 0xFFFE + 1);
            // When the counter wraps onto an address that is still held, the old name loses it,
            // and later connections to that address are sent under the new name.
            String old = fakeNames.put(ip, name);
            if (old != null) {
                fakeIps.remove(old);
            }
            fakeIps.put(name, ip);
        }
        return ip;
    }

    /**
     * The phone's packet to D:port goes to the proxy as from D, and the proxy's reply goes back to
     * the phone as from D:port.
     */
    private void rewriteTcp(byte[] packet, int ihl, int total) throws IOException {
        // A packet is taken as the proxy's reply when its source is the proxy port; any other
        // packet is the phone's own outgoing traffic.
        int srcPort = Packets.readShort(packet, ihl);
        int dstPort = Packets.readShort(packet, ihl + 2);
        int dst = Packets.readInt(packet, 16);
        if (srcPort == proxy.getLocalPort()) {
            // In a reply, dstPort is the phone's source port, and the session gives the address
            // and port to show as the source; without a session the packet is dropped.
            NatSession session = sessions.get(dstPort);
            if (session == null) {
                return;
            }
            ByteWriter.writeInt(packet, 12, session.ip);
            ByteWriter.writeShort(packet, ihl, (short) session.port);
        } else {
            NatSession session = sessions.get(srcPort);
            if (session == null || session.ip != dst || session.port != dstPort) {
                sessions.put(srcPort, new NatSession(dst, dstPort));
            }
            ByteWriter.writeInt(packet, 12, dst);
            ByteWriter.writeShort(packet, ihl + 2, (short) proxy.getLocalPort());
        }
        // Both directions are addressed to the phone's address, so the packet written back into
        // the tunnel is delivered on the device itself.
        ByteWriter.writeInt(packet, 16, VPN_ADDRESS);
        // Addresses and ports have changed, so the IP checksum and the TCP checksum with its
        // pseudo header must be computed again.
        Packets.fillChecksums(packet, ihl, total);
        tunOut.write(packet, 0, total);
    }

    private void acceptConnections() {
        try {
            while (isRunning) {
                final Socket local = proxy.accept();
                // Registered before its thread starts, so a shutdown at this moment still closes
                // it.
                sockets.add(local);
                startThread(new Runnable() {
                    @Override
                    public void run() {
                        relay(local);
                    }
                });
            }
        } catch (IOException e) {
            Log.i(TAG, "proxy closed: " + e);
        }
    }

    /**
     * Carries one connection through the server: the IV, then the target and the data, encrypted;
     * the server's IV, then its data, decrypted.
     */
    private void relay(final Socket local) {
        SocketChannel remote = null;
        try {
            // rewriteTcp keeps the phone's source port, so the accepted socket's remote port finds
            // the session.
            NatSession session = sessions.get(local.getPort());
            if (session == null) {
                throw new IOException("no connection from port " + local.getPort());
            }
            remote = SocketChannel.open();
            sockets.add(remote);
            // protect keeps the server connection out of the tunnel; without it, the connection
            // would be routed back into this VPN.
            if (!protect(remote.socket())) {
                throw new IOException("protect failed");
            }
            remote.socket().connect(new InetSocketAddress(serverIp, serverPort), 10000);
            // A fresh random IV for each connection, sent unencrypted ahead of the target.
            byte[] iv = new byte[ShadowsocksCipher.IV_LENGTH];
            random.nextBytes(iv);
            final ShadowsocksCipher encrypt = new ShadowsocksCipher(method, password, iv, true);
            byte[] target = target(session);
            // The target is encrypted in place before it is written, and the cipher's stream
            // position carries on into the data after it, so update calls must follow the order of
            // the writes.
            encrypt.update(target, 0, target.length);
            final OutputStream toServer = remote.socket().getOutputStream();
            toServer.write(iv);
            toServer.write(target);
            final SocketChannel server = remote;
            // Phone-to-server runs on its own thread while this thread carries server-to-phone;
            // each direction has its own cipher state.
            startThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        InputStream in = local.getInputStream();
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            encrypt.update(buffer, 0, n);
                            toServer.write(buffer, 0, n);
                        }
                        // At the end of the phone's input only the sending half is closed, so the
                        // server's reply can still arrive.
                        server.socket().shutdownOutput();
                    } catch (Exception e) {
                        // Closing both sockets makes the read on the other thread fail, which ends
                        // the whole relay.
                        closeQuietly(local);
                        closeQuietly(server);
                    }
                }
            });
            InputStream fromServer = remote.socket().getInputStream();
            byte[] buffer = new byte[8192];
            // readFully waits for all of the server's IV bytes; the buffer is reused for data once
            // the decrypt cipher has been built on them.
            new DataInputStream(fromServer).readFully(buffer, 0, iv.length);
            ShadowsocksCipher decrypt = new ShadowsocksCipher(method, password, buffer, false);
            OutputStream toLocal = local.getOutputStream();
            int n;
            // The loop ends when the server ends the stream; each chunk is decrypted in place
            // before it is written to the phone.
            while ((n = fromServer.read(buffer)) > 0) {
                decrypt.update(buffer, 0, n);
                toLocal.write(buffer, 0, n);
            }
        } catch (Exception e) {
            Log.i(TAG, "connection closed: " + e);
        } finally {
            // Runs on every path; removing the sockets keeps the set to sockets that are still
            // open.
            closeQuietly(local);
            closeQuietly(remote);
            sockets.remove(local);
            if (remote != null) {
                sockets.remove(remote);
            }
        }
    }

    /**
     * The name behind a mapped address (type 3), else the IPv4 address (type 1), then the port.
     */
    private byte[] target(NatSession session) {
        // Found only for an address that this service handed out in a DNS answer; then the server
        // is sent the name to resolve.
        String name = fakeNames.get(session.ip);
        byte[] target;
        if (name != null) {
            // For example, "example.com" is 11 bytes, giving a 15-byte target: 3, 11, the name,
            // then the port.
            byte[] bytes = name.getBytes(StandardCharsets.ISO_8859_1);
            target = new byte[bytes.length + 4];
            target[0] = 3;
            target[1] = (byte) bytes.length;
            System.arraycopy(bytes, 0, target, 2, bytes.length);
        } else {
            target = new byte[7];
            target[0] = 1;
            ByteWriter.writeInt(target, 1, session.ip);
        }
        ByteWriter.writeShort(target, target.length - 2, (short) session.port);
        return target;
    }

    /**
     * Turns a big-endian int into an address; 0x0A080002 gives 10.8.0.2.
     */
    private static InetAddress address(int ip) throws IOException {
        byte[] bytes = new byte[4];
        ByteWriter.writeInt(bytes, 0, ip);
        return InetAddress.getByAddress(bytes);
    }

    private static Thread startThread(Runnable runnable) {
        Thread thread = new Thread(runnable, TAG);
        // Daemon threads do not keep the process alive on their own.
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /**
     * Close errors are ignored so that teardown goes on with the remaining resources.
     */
    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }

    /**
     * Logs at once and delivers the message to listeners later, on the main thread.
     */
    private void log(final String message) {
        Log.i(TAG, message);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (VpnStateListener listener : listeners) {
                    listener.logMessage(message);
                }
            }
        });
    }

    private void report(final String state, final boolean connected) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (VpnStateListener listener : listeners) {
                    listener.onConnectionChanged(state, connected);
                }
            }
        });
    }
}
