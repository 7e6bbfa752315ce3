package com.cyveren.grandvpn.core;

import com.cyveren.grandvpn.util.ByteWriter;

/**
 * Reads fields of IPv4/TCP/UDP packets and fills in their checksums. Packets start at index 0.
 */
class Packets {
    static final int TCP = 6;
    static final int UDP = 17;

    static int readShort(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF);
    }

    static int readInt(byte[] data, int offset) {
        return (readShort(data, offset) << 16) | readShort(data, offset + 2);
    }

    /**
     * Writes a 20-byte IPv4 header and an 8-byte UDP header in front of the payload at 28, with
     * lengths and checksums.
     */
    static void fillUdp(byte[] packet, int src, int srcPort, int dst, int dstPort) {
        packet[0] = 0x45;
        ByteWriter.writeShort(packet, 2, (short) packet.length);
        packet[8] = 64;
        packet[9] = UDP;
        ByteWriter.writeInt(packet, 12, src);
        ByteWriter.writeInt(packet, 16, dst);
        ByteWriter.writeShort(packet, 20, (short) srcPort);
        ByteWriter.writeShort(packet, 22, (short) dstPort);
        ByteWriter.writeShort(packet, 24, (short) (packet.length - 20));
        fillChecksums(packet, 20, packet.length);
    }

    /**
     * Fills the IP header checksum and the TCP or UDP checksum (with the pseudo header).
     */
    static void fillChecksums(byte[] packet, int ihl, int total) {
        ByteWriter.writeShort(packet, 10, (short) 0);
        ByteWriter.writeShort(packet, 10, (short) checksum(0, packet, 0, ihl));
        int protocol = packet[9] & 0xFF;
        int at = ihl + (protocol == TCP ? 16 : 6);
        ByteWriter.writeShort(packet, at, (short) 0);
        long pseudo = protocol + total - ihl;
        for (int i = 12; i < 20; i += 2) {
            pseudo += readShort(packet, i);
        }
        int sum = checksum(pseudo, packet, ihl, total - ihl);
        // a UDP checksum of 0 means none, so 0 is sent as 0xFFFF
        ByteWriter.writeShort(packet, at, (short) (sum == 0 && protocol == UDP ? 0xFFFF : sum));
    }

    static int checksum(long sum, byte[] data, int offset, int len) {
        for (int i = 0; i + 1 < len; i += 2) {
            sum += readShort(data, offset + i);
        }
        if ((len & 1) != 0) {
            sum += (data[offset + len - 1] & 0xFF) << 8;
        }
        while ((sum >> 16) != 0) {
            sum = (sum & 0xFFFF) + (sum >> 16);
        }
        return (int) (~sum & 0xFFFF);
    }
}
