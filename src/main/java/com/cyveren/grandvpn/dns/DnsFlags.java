package com.cyveren.grandvpn.dns;

/*
The Flags field

The Flags field contains a number of sub-fields numbers :

QR         1 bit
Query (0), or a response (1).

opcode     4 bits
Typically 0 (QUERY), but can be 1 (IQUERY) or 2 (STATUS).

AA         1 bit
Authoritative Answer (applies only to responses). Valid in responses, and specifies that the responding name server is an authority for the domain name in question section.

TC         1 bit
Truncation

RD         1 bit
Recursion Desired. If the RD bit is set in a request, then recursion should be carried out.

RA         1 bit
Recursion Available. This bit is set or cleared in a response, and denotes whether recursive query support is available in the name server.

R          3 bits
Reserved for future use. They must be zero in all queries and responses.

RCODE      4 bits
Response code. Possible values are: 0 (No error), 1 (Format error), 2(Server failure), 3 (Name error - only meaningful in responses from an authoritative name server), 4(Not implemented) and 5 (Refused).
*/

/*
 0 1 2 3 4 5 6 7 8 9 a b c d e f
/----------------------------------/
|QR  | Opcode  |AA |TC |RD |RA |zero | RCODE |
*/

public class DnsFlags {
    public boolean recursionAvailable;
    public int responseCode;
    public boolean authoritative;
    public boolean truncated;
    public boolean recursionDesired;
    public boolean response;
    public int opcode;
    public int reserved;

    public static DnsFlags parse(short value) {
        // Masking with 0xFFFF stops a negative short from sign-extending. For example,
        // (short)0x8180 becomes 33152 instead of -32384, so v >> 15 below is exactly 0 or 1.
        int v = value & 0xFFFF;
        DnsFlags h = new DnsFlags();

        h.recursionAvailable = ((v >> 7) & 0x1) == 1;
        h.responseCode = v & 0xF;

        h.authoritative = ((v >> 10) & 0x1) == 1;
        h.truncated = ((v >> 9) & 0x1) == 1;
        h.recursionDesired = ((v >> 8) & 0x1) == 1;
        h.response = ((v >> 15) == 1);
        h.opcode = (v >> 11) & 0xF;
        h.reserved = (v >> 4) & 0x7;
        return h;
    }

}
