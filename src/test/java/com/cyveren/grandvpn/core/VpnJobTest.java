/*
 * Drives the VPN service end to end on loopback. A UDP channel bound to loopback plays the tun
 * device: the shadow hands its descriptor to the service, and the DatagramSocket connected to it
 * sends packets in and reads what the service writes back. Packets are built by hand with IPv4 and
 * UDP or TCP headers. Every reply is checked for valid lengths and checksums before its fields are
 * read. One test walks the main screen's connect flow, and the other sends a DNS query and a TCP
 * connection through a local ss-server to an echo server.
 */
package com.cyveren.grandvpn.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.VpnService;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyveren.grandvpn.R;
import com.cyveren.grandvpn.TestSupport;
import com.cyveren.grandvpn.bean.PointBean;
import com.cyveren.grandvpn.ui.MainActivity;
import com.cyveren.grandvpn.util.AppInjector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileDescriptor;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * JOBS.md 3 and 4: connect from the main screen, and the VPN answering DNS and carrying TCP through
 * a real Shadowsocks server (ss-server), all on loopback. TunShadow stands in for the device's tun
 * interface: establish hands back one end of a loopback UDP pair.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VpnJobTest.TunShadow.class)
public class VpnJobTest {
    @Implements(VpnService.Builder.class)
    public static class TunShadow {
        /**
         * Set in setUp before any service is built, since establish reads it.
         */
        static FileDescriptor fd;

        @Implementation
        protected ParcelFileDescriptor establish() {
            // Returns the tun channel's own descriptor, so the service reads and writes that
            // channel's datagrams.
            return new ParcelFileDescriptor(fd);
        }
    }

    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
    private DatagramChannel tun;
    private DatagramSocket device;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        // The service's static fields carry over between tests, so each test starts from a stopped
        // service.
        LocalVpnService.isRunning = false;
        LocalVpnService.proxyHost = "127.0.0.1";
        // Port 0 picks a free loopback port for each end, and connecting both ends makes each one
        // exchange datagrams only with the other.
        tun = DatagramChannel.open().bind(new InetSocketAddress(LOOPBACK, 0));
        device = new DatagramSocket(0, LOOPBACK);
        device.setSoTimeout(5000);
        device.connect(tun.getLocalAddress());
        tun.connect(device.getLocalSocketAddress());
        // getFD is looked up on the channel's runtime class and made accessible by reflection, to
        // reach its file descriptor.
        java.lang.reflect.Method getFd = tun.getClass().getMethod("getFD");
        getFd.setAccessible(true);
        TunShadow.fd = (FileDescriptor) getFd.invoke(tun);
    }

    @After
    public void tearDown() throws Exception {
        // Cleared again, so a test that stops midway does not leave the flag set for the next one.
        LocalVpnService.isRunning = false;
        device.close();
        tun.close();
    }

    private static int backgroundOf(View view) {
        // Reads the resource id the background drawable was created from, so the button's state is
        // compared by drawable resource.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void connectsThroughAdAndConsentAndDisconnects() throws Exception {
        PointBean point = TestSupport.point("Japan", "secret", false);
        // Marked default so the main screen shows it and connects to it.
        point.setDefault(true);
        AppInjector.providePointRepository(RuntimeEnvironment.getApplication()).save(point).toBlocking().single();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView name = activity.findViewById(R.id.default_point_name);
        // Repository results arrive on the main looper, so the name is polled until it shows.
        assertTrue(TestSupport.idleUntil(() -> "Japan".contentEquals(name.getText())));

        View button = activity.findViewById(R.id.bt_connect);
        button.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs posted work so the next dialog exists before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog ad = ShadowDialog.getLatestDialog();
        // The ad dialog's first content child is the view whose text is Ad, and clicking it moves
        // the flow on to the consent request.
        ViewGroup adContent = (ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Ad", ((TextView) adContent.getChildAt(0)).getText().toString());
        adContent.getChildAt(0).performClick();
        Intent consent = shadowOf(activity).getNextStartedActivity();
        // The consent activity is answered with RESULT_OK, as if the user agreed.
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, null);

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LocalVpnService.class.getName(), started.getComponent().getClassName());
        // The service reads its server from this static URL, built from the point's method,
        // password, IP and port.
        assertEquals("ss://aes-256-cfb:secret@127.0.0.1:8388", LocalVpnService.proxyUrl);
        LocalVpnService service = Robolectric.buildService(LocalVpnService.class, started).create().startCommand(0, 1).get();
        // The button switching to the connected drawable shows the activity saw the service come
        // up.
        assertTrue(TestSupport.idleUntil(() -> backgroundOf(button) == R.drawable.connected));
        assertEquals(activity.getString(R.string.connect_success), ShadowToast.getTextOfLatestToast());

        // A second click disconnects: the running flag drops at once, and the service stops itself
        // later.
        button.performClick();
        assertFalse(LocalVpnService.isRunning);
        assertTrue(TestSupport.idleUntil(() -> backgroundOf(button) == R.drawable.toconnect
                && shadowOf(service).isStoppedBySelf()));
    }

    /**
     * Addresses used in the hand-built packets: queries go to DNS, and VPN is the phone's side.
     */
    private static final int VPN = 0x0A080002, DNS = 0x0A080001;
    // longer than two cipher blocks each way
    private static final String TEXT = "hello from the phone, through the server and back";

    /** An IPv4 packet from src to dst with a UDP (8-byte) or TCP (20-byte) header; no checksums. */
    private static byte[] packet(int protocol, int src, int srcPort, int dst, int dstPort, byte[] data) {
        // 20 bytes of IPv4 header, plus either a 20-byte TCP header or an 8-byte UDP header.
        int header = protocol == 6 ? 40 : 28;
        // Version 4 with a five-word header, then total length, zero id and flags, TTL 64,
        // protocol, a zero checksum, both addresses and the two ports that TCP and UDP both start
        // with.
        ByteBuffer p = ByteBuffer.allocate(header + data.length).put((byte) 0x45).put((byte) 0)
                .putShort((short) (header + data.length)).putInt(0).put((byte) 64).put((byte) protocol)
                .putShort((short) 0).putInt(src).putInt(dst).putShort((short) srcPort).putShort((short) dstPort);
        if (protocol == 6) {
            // Zero sequence and acknowledgment numbers, a data offset of five words, and only the
            // SYN flag.
            p.putLong(0).put((byte) 0x50).put((byte) 0x02);
        } else {
            // The UDP length covers its 8-byte header plus the data; its checksum stays zero.
            p.putShort((short) (8 + data.length));
        }
        // Skips the zeroed rest of the header, such as the TCP window and checksum, before writing
        // the data.
        p.position(header);
        return p.put(data).array();
    }

    private static int sum(ByteBuffer p, int from, int to, int sum) {
        // Adds 16-bit big-endian words; a final odd byte counts as the high byte of a word padded
        // with zero.
        for (int i = from; i < to; i += 2) {
            sum += i + 1 < to ? p.getShort(i) & 0xFFFF : (p.get(i) & 0xFF) << 8;
        }
        // Folds carries back into the low 16 bits; a region that includes a correct checksum sums
        // to 0xFFFF.
        while (sum > 0xFFFF) {
            sum = (sum & 0xFFFF) + (sum >> 16);
        }
        return sum;
    }

    /** Sends a packet into the tunnel and returns the packet the service writes back, checked. */
    private ByteBuffer exchange(byte[] packet) throws Exception {
        device.send(new DatagramPacket(packet, packet.length));
        DatagramPacket reply = new DatagramPacket(new byte[1500], 1500);
        // Waits at most the five-second timeout set in setUp.
        device.receive(reply);
        ByteBuffer p = ByteBuffer.wrap(reply.getData(), 0, reply.getLength());
        int n = reply.getLength();
        // The IPv4 total length must equal the datagram's size.
        assertEquals(n, p.getShort(2));
        // Assumes a 20-byte IPv4 header; summing it together with its checksum must give 0xFFFF.
        assertEquals(0xFFFF, sum(p, 0, 20, 0));
        // Pseudo-header sum: both addresses at 12 to 20, plus the protocol byte and the transport
        // length n minus 20.
        int pseudo = sum(p, 12, 20, (p.get(9) & 0xFF) + n - 20);
        // The UDP or TCP segment with its own checksum, added to the pseudo-header sum, must also
        // give 0xFFFF.
        assertEquals(0xFFFF, sum(p, 20, n, pseudo));
        return p;
    }

    @Test
    public void answersDnsAndCarriesTcpThroughTheServer() throws Exception {
        // Binding port 0 finds a free port, which is then released for ss-server to take.
        ServerSocket probe = new ServerSocket(0, 1, LOOPBACK);
        int ssPort = probe.getLocalPort();
        probe.close();
        Process ss = new ProcessBuilder("ss-server", "-s", "127.0.0.1", "-p", "" + ssPort,
                "-k", "secret", "-m", "aes-256-cfb").redirectErrorStream(true).start();
        BufferedReader ssLog = new BufferedReader(new InputStreamReader(ss.getInputStream()));
        // Waits until the server's output mentions listening, or the output ends, before any
        // traffic is sent.
        for (String line = ""; line != null && !line.contains("listening"); line = ssLog.readLine()) ;
        ServerSocket echo = new ServerSocket(0, 1, LOOPBACK);
        Thread echoing = new Thread(() -> {
            // Accepts one connection, reads exactly TEXT's length and sends those bytes back.
            try (Socket s = echo.accept()) {
                byte[] b = new byte[TEXT.length()];
                new DataInputStream(s.getInputStream()).readFully(b);
                s.getOutputStream().write(b);
            } catch (Exception ignored) {
            }
        });
        echoing.start();
        try {
            LocalVpnService.proxyUrl = "ss://aes-256-cfb:secret@127.0.0.1:" + ssPort;
            // Built without an intent, because the service takes its server from proxyUrl above.
            LocalVpnService service = Robolectric.buildService(LocalVpnService.class).create().startCommand(0, 1).get();

            // a query for localhost: answered with an address of the service's range
            byte[] query = {0x12, 0x34, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 9, 'l', 'o', 'c', 'a', 'l', 'h', 'o', 's', 't', 0, 0, 1, 0, 1};
            // Sent from port 5353 on the VPN side to port 53 at the DNS address.
            ByteBuffer reply = exchange(packet(17, VPN, 5353, DNS, 53, query));
            assertEquals(DNS, reply.getInt(12));
            assertEquals(VPN, reply.getInt(16));
            assertEquals(5353, reply.getShort(22));
            // Offsets past the 28 bytes of IP and UDP header are DNS: the flags word is at 30 and
            // the answer count at 34.
            assertEquals((short) 0x8180, reply.getShort(30));
            assertEquals(1, reply.getShort(34));
            // The 15-byte question (length 9, localhost, the zero end, then type and class) must
            // come back right after the 12-byte DNS header, at 40.
            assertArrayEquals(Arrays.copyOfRange(query, 12, 27), Arrays.copyOfRange(reply.array(), 40, 55));
            // The answer starts at 55 with a name pointer back to the question. After type, class
            // and a 4-byte TTL, offset 65 holds the data length, 4 for the address at 67.
            assertEquals((short) 0xC00C, reply.getShort(55));
            assertEquals(4, reply.getShort(65));
            int mapped = reply.getInt(67);
            // The high 16 bits must match the range the service answers from; the low 16 may vary.
            assertEquals(0x0AE7, mapped >>> 16);
            // Index 24 is the low byte of the query type.
            query[24] = 28; // AAAA: an empty answer
            reply = exchange(packet(17, VPN, 5353, DNS, 53, query));
            assertEquals(0, reply.getShort(34));
            // 55 = 28 header bytes + 12 DNS header bytes + 15 question bytes, so no answer record
            // follows.
            assertEquals(55, reply.limit());

            // the phone's SYN to localhost's address reaches the local proxy
            Socket phone = new Socket();
            // Bound now, so its port is known and matches the port the real connection later comes
            // from.
            phone.bind(new InetSocketAddress(LOOPBACK, 0));
            int port = phone.getLocalPort();
            // An empty SYN from the phone's port to the mapped address, at the echo server's port.
            ByteBuffer syn = exchange(packet(6, VPN, port, mapped, echo.getLocalPort(), new byte[0]));
            assertEquals(mapped, syn.getInt(12));
            assertEquals(VPN, syn.getInt(16));
            assertEquals(port, syn.getShort(20) & 0xFFFF);
            // The rewritten SYN comes back from the mapped address with a changed destination
            // port, and that port is where the local proxy listens.
            int proxyPort = syn.getShort(22) & 0xFFFF;
            // Plays the proxy's answer going back into the tunnel; the service must rewrite it to
            // come from the echo server's port and go to the phone's port.
            ByteBuffer back = exchange(packet(6, VPN, proxyPort, mapped, port, new byte[0]));
            assertEquals(mapped, back.getInt(12));
            assertEquals(echo.getLocalPort(), back.getShort(20) & 0xFFFF);
            assertEquals(port, back.getShort(22) & 0xFFFF);

            // the kernel's part: the phone's connection arrives at the proxy from its port
            phone.setSoTimeout(5000);
            // Connects from the bound port, so the proxy can match this connection to the SYN the
            // tunnel carried.
            phone.connect(new InetSocketAddress(LOOPBACK, proxyPort));
            phone.getOutputStream().write(TEXT.getBytes());
            byte[] echoed = new byte[TEXT.length()];
            InputStream in = phone.getInputStream();
            // Reading TEXT back in full shows it crossed the proxy, ss-server and the echo server
            // both ways.
            new DataInputStream(in).readFully(echoed);
            assertEquals(TEXT, new String(echoed));

            // Clearing the running flag asks the service to stop, and it is expected to stop
            // itself.
            LocalVpnService.isRunning = false;
            assertTrue(TestSupport.idleUntil(() -> shadowOf(service).isStoppedBySelf()));
            // End of stream: stopping the service closed the proxied connection.
            assertEquals(-1, in.read());
        } finally {
            // Kills ss-server and closes the echo socket even when an assertion above throws.
            ss.destroy();
            echo.close();
        }
    }
}
