package com.cyveren.grandvpn.dns;

import com.cyveren.grandvpn.util.ByteWriter;

import java.nio.ByteBuffer;

/*
Header section format
The header contains the following fields:

                                1  1  1  1  1  1
  0  1  2  3  4  5  6  7  8  9  0  1  2  3  4  5
+--+--+--+--+--+--+--+--+--+--+--+--+--+--+--+--+
|                      ID                       |
+--+--+--+--+--+--+--+--+--+--+--+--+--+--+--+--+
|QR|   OpCode  |AA|TC|RD|RA|   Z    |   RCODE   |
+--+--+--+--+--+--+--+--+--+--+--+--+--+--+--+--+
|                    QDCOUNT                    |
+--+--+--+--+--+--+--+--+--+--+--+--+--+--+--+--+
|                    ANCOUNT                    |
+--+--+--+--+--+--+--+--+--+--+--+--+--+--+--+--+
|                    NSCOUNT                    |
+--+--+--+--+--+--+--+--+--+--+--+--+--+--+--+--+
|                    ARCOUNT                    |
+--+--+--+--+--+--+--+--+--+--+--+--+--+--+--+--+
where:

ID              A 16 bit identifier assigned by the program that
generates any kind of query.  This identifier is copied
the corresponding reply and can be used by the requester
to match up replies to outstanding queries.

QR              A one bit field that specifies whether this message is a
query (0), or a response (1).

OPCODE          A four bit field that specifies kind of query in this
message.  This value is set by the originator of a query
and copied into the response.  The values are:

        0               a standard query (QUERY)

        1               an inverse query (IQUERY)

        2               a server status request (STATUS)

        3-15            reserved for future use

AA              Authoritative Answer - this bit is valid in responses,
and specifies that the responding name server is an
authority for the domain name in question section.

Note that the contents of the answer section may have
multiple owner names because of aliases.  The AA bit
corresponds to the name which matches the query name, or
the first owner name in the answer section.

TC              TrunCation - specifies that this message was truncated
due to length greater than that permitted on the
transmission channel.

RD              Recursion Desired - this bit may be set in a query and
is copied into the response.  If RD is set, it directs
the name server to pursue the query recursively.
Recursive query support is optional.

RA              Recursion Available - this be is set or cleared in a
response, and denotes whether recursive query support is
available in the name server.

Z               Reserved for future use.  Must be zero in all queries
and responses.

RCODE           Response code - this 4 bit field is set as part of
responses.  The values have the following
interpretation:

0               No error condition

1               Format error - The name server was
unable to interpret the query.

2               Server failure - The name server was
unable to process this query due to a
problem with the name server.

3               Name Error - Meaningful only for
responses from an authoritative name
server, this code signifies that the
domain name referenced in the query does
not exist.

4               Not Implemented - The name server does
not support the requested kind of query.

5               Refused - The name server refuses to
perform the specified operation for
policy reasons.  For example, a name
server may not wish to provide the
information to the particular requester,
or a name server may not wish to perform
a particular operation (e.g., zone
transfer) for particular data.

6-15            Reserved for future use.

QDCOUNT         an unsigned 16 bit integer specifying the number of
entries in the question section.

ANCOUNT         an unsigned 16 bit integer specifying the number of
resource records in the answer section.

NSCOUNT         an unsigned 16 bit integer specifying the number of name
server resource records in the authority records
section.

ARCOUNT         an unsigned 16 bit integer specifying the number of
resource records in the additional records section.
 */
public class DnsHeader {
    /**
     * The typed fields are a snapshot taken at parse time. The setters below write straight into
     * data at offset and do not update these fields.
     */
    public short id;
    public DnsFlags flags;
    /**
     * Counts are signed shorts, so a wire value above 32767 reads as negative.
     */
    public short questionCount;
    public short answerCount;
    public short authorityCount;
    public short additionalCount;
    /**
     * Absolute index of the header's first byte in data, which is the buffer's backing array.
     */
    public int offset;
    public byte[] data;

    /**
     * Consumes exactly 12 bytes from the buffer's current position. The header object keeps a
     * reference to the backing array, so later setters edit the message in place.
     */
    public static DnsHeader parse(ByteBuffer buffer) {
        DnsHeader h = new DnsHeader(buffer.array(), buffer.arrayOffset() + buffer.position());
        h.id = buffer.getShort();
        h.flags = DnsFlags.parse(buffer.getShort());
        h.questionCount = buffer.getShort();
        h.answerCount = buffer.getShort();
        h.authorityCount = buffer.getShort();
        h.additionalCount = buffer.getShort();
        return h;
    }

    public DnsHeader(byte[] data, int offset) {
        this.offset = offset;
        this.data = data;
    }

    /**
     * Byte offsets follow the fixed header layout: ID at 0, flags at 2, QDCOUNT at 4, ANCOUNT at
     * 6, NSCOUNT at 8, ARCOUNT at 10.
     */
    public void setId(short id) {
        ByteWriter.writeShort(data, offset + 0, id);
    }

    public void setAnswerCount(short count) {
        ByteWriter.writeShort(data, offset + 6, count);
    }

    public void setAuthorityCount(short count) {
        ByteWriter.writeShort(data, offset + 8, count);
    }

    public void setAdditionalCount(short count) {
        ByteWriter.writeShort(data, offset + 10, count);
    }
}
