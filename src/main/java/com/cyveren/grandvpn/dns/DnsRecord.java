package com.cyveren.grandvpn.dns;

import java.nio.ByteBuffer;

public class DnsRecord {
    public String name;

    /*
    TYPE            two octets containing one of the RR type codes.  This
    field specifies the meaning of the data in the RDATA
    field.
     */
    public short type;

    /*
    CLASS           two octets which specify the class of the data in the
    RDATA field.
     */
    public short rclass;

    /*
    TTL             a 32 bit unsigned integer that specifies the time
    interval (in seconds) that the resource record may be
    cached before it should be discarded.  Zero values are
    interpreted to mean that the RR can only be used for the
    transaction in progress, and should not be cached.
     */
    public int ttl;
    public short dataLength;

    /*
    RDATA           a variable length string of octets that describes the
    resource.  The format of this information varies
    according to the TYPE and CLASS of the resource record.
     */
    public byte[] rdata;
    private int startOffset;
    private int length;

    /**
     * After the name come 10 fixed bytes: type 2, class 2, TTL 4, RDLENGTH 2. Then RDLENGTH bytes
     * of data follow.
     */
    public static DnsRecord parse(ByteBuffer buffer) {
        DnsRecord r = new DnsRecord();
        r.startOffset = buffer.arrayOffset() + buffer.position();

        r.name = DnsMessage.readName(buffer, buffer.arrayOffset());
        r.type = buffer.getShort();
        r.rclass = buffer.getShort();
        r.ttl = buffer.getInt();
        r.dataLength = buffer.getShort();
        // Masked so that RDLENGTH values from 32768 to 65535 are read as unsigned instead of
        // negative.
        r.rdata = new byte[r.dataLength & 0xFFFF];
        // Throws BufferUnderflowException when fewer than dataLength bytes remain.
        buffer.get(r.rdata);
        r.length = buffer.arrayOffset() + buffer.position() - r.startOffset;

        return r;
    }
}
