/*
 * Checks the DNS message parser and the in-place writers against hand-built wire bytes. It covers
 * header flags, question and answer names with compression pointers, null results for oversized
 * counts or buffers, and count and answer-record writes into one shared byte array. Expected
 * values are read straight off the byte arrays each test builds.
 */
package com.cyveren.grandvpn.dns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * JOBS.md 12: parsing DNS messages and writing an answer into one in place.
 */
@RunWith(RobolectricTestRunner.class)
public class DnsMessageTest {
    /**
     * Keeps the low eight bits of each int, so values such as 0xC0 or 0x85 can be listed as plain
     * ints without casts.
     */
    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    @Test
    public void parsesFlagsAndCompressedNames() {
        // "ab.cd" A IN; answer "x" + pointer to the question name, TTL 60, 4 bytes
        byte[] message = bytes(0x12, 0x34, 0x85, 0x03, 0, 1, 0, 1, 0, 0, 0, 0,
                2, 'a', 'b', 2, 'c', 'd', 0, 0, 1, 0, 1,
                1, 'x', 0xC0, 12, 0, 1, 0, 1, 0, 0, 0, 60, 0, 4, 10, 0, 0, 7);
        DnsMessage m = DnsMessage.parse(ByteBuffer.wrap(message));
        // 0x85 sets QR, AA and RD with opcode 0, and 0x03 leaves RA clear with response code 3.
        // The question starts right after the 12-byte header and spans 7 name bytes plus 4 for
        // type and class, which gives length 11.
        DnsFlags flags = m.header.flags;
        assertTrue(flags.response && flags.authoritative && flags.recursionDesired);
        assertFalse(flags.truncated || flags.recursionAvailable);
        assertEquals(0, flags.opcode);
        assertEquals(3, flags.responseCode);
        assertEquals("ab.cd", m.questions[0].name);
        assertEquals(12, m.questions[0].getStartOffset());
        assertEquals(11, m.questions[0].getLength());
        // The answer name is the label x followed by the pointer C0 0C to offset 12, so it
        // resolves to x.ab.cd.
        assertEquals("x.ab.cd", m.answers[0].name);
        assertEquals(60, m.answers[0].ttl);
        assertArrayEquals(bytes(10, 0, 0, 7), m.answers[0].rdata);
    }

    @Test
    public void pointerThatDoesNotPointBackEndsTheName() {
        // The question name is a pointer to offset 12, its own position, so it points nowhere
        // earlier. Parsing yields an empty name yet still reads type 28 from the two bytes after
        // the pointer.
        byte[] message = bytes(0x12, 0x34, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0xC0, 12, 0, 28, 0, 1);
        DnsQuestion q = DnsMessage.parse(ByteBuffer.wrap(message)).questions[0];
        assertEquals("", q.name);
        assertEquals(28, q.type);
    }

    @Test
    public void countsPastTheCapsGiveNull() {
        // A question count of 3, an answer count of 0x8000, and a 513-byte buffer whose counts are
        // all zero each make parse return null.
        assertNull(DnsMessage.parse(ByteBuffer.wrap(bytes(0, 0, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0))));
        assertNull(DnsMessage.parse(ByteBuffer.wrap(bytes(0, 0, 0, 0, 0, 0, 0x80, 0, 0, 0, 0, 0))));
        assertNull(DnsMessage.parse(ByteBuffer.allocate(513)));
    }

    @Test
    public void writesAnswerRecordAndCountsInPlace() {
        byte[] buffer = new byte[4 + 12 + 16];
        // The header is a 12-byte slice at offset 4 of the array, so the answer and additional
        // counts land at array indexes 10-11 and 14-15. The answer writer starts at 16, and its 16
        // bytes, ending in 10, 0xE7, 0, 1 from 0x0AE70001, fill the array to the end.
        DnsHeader header = DnsHeader.parse(ByteBuffer.wrap(buffer, 4, 12).slice());
        header.setAnswerCount((short) 1);
        header.setAdditionalCount((short) 2);
        AnswerRecordWriter answer = new AnswerRecordWriter(buffer, 16);
        answer.setNamePointer((short) 0xC00C);
        answer.setType((short) 1);
        answer.setClass((short) 1);
        answer.setTtl(60);
        answer.setRdLength((short) 4);
        answer.setIpv4Address(0x0AE70001);
        assertArrayEquals(bytes(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 2,
                0xC0, 0x0C, 0, 1, 0, 1, 0, 0, 0, 60, 0, 4, 10, 0xE7, 0, 1), buffer);
    }
}
