package com.cyveren.grandvpn.dns;

import java.nio.ByteBuffer;

public class DnsQuestion {
    public String name;

    /*
    TYPE            two octets containing one of the RR type codes.  This
    field specifies the meaning of the data in the RDATA
    field.
     */
    public short type;

    /*
    QCLASS           two octets which specify the class of the query.
    For example, the QCLASS field is IN for the Internet.
     */
    public short qclass;

    private int startOffset;
    private int length;

    public int getStartOffset() {
        return startOffset;
    }

    public int getLength() {
        return length;
    }

    /**
     * length spans name, type and class. For "a.b", that is 1 a 1 b 0 (5 bytes) plus 4, so 9. A
     * compressed name counts as 2 bytes.
     */
    public static DnsQuestion parse(ByteBuffer buffer) {
        DnsQuestion q = new DnsQuestion();
        // Absolute index into the backing array, not a buffer position.
        q.startOffset = buffer.arrayOffset() + buffer.position();

        /*
        QNAME           a domain name represented as a sequence of labels, where
        each label consists of a length octet followed by that
        number of octets.  The domain name terminates with the
        zero length octet for the null label of the root.  Note
        that this field may be an odd number of octets; no
        padding is used.
         */

        q.name = DnsMessage.readName(buffer, buffer.arrayOffset());
        q.type = buffer.getShort();
        q.qclass = buffer.getShort();
        q.length = buffer.arrayOffset() + buffer.position() - q.startOffset;
        return q;
    }
}
