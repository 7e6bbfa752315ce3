/*
 * Parses a raw DNS message from a ByteBuffer into its header and four sections, and decodes domain
 * names, including compression pointers. parse reads forward from the buffer's current position:
 * header, questions, answers, authorities, then additionals. Each parser starts where the previous
 * one stopped, so this order is required.
 */
package com.cyveren.grandvpn.dns;

import java.nio.ByteBuffer;

public class DnsMessage {
    public int length;
    public DnsHeader header;
    public DnsQuestion[] questions;
    public DnsRecord[] answers;
    public DnsRecord[] authorities;
    public DnsRecord[] additionals;

    public static DnsMessage parse(ByteBuffer buffer) {
        // 12 bytes is the fixed header size and 512 the classic UDP DNS limit; any length outside
        // that range returns null.
        if (buffer.limit() < 12 || buffer.limit() > 512)
            return null;

        DnsMessage m = new DnsMessage();
        m.length = buffer.limit();
        m.header = DnsHeader.parse(buffer);

        // Masking reads the counts as unsigned, so a negative short such as 0xFFFF becomes 65535
        // and is rejected. After this check every count lies in 0..50 (questions 0..2) and is safe
        // to use as an array size.
        if ((m.header.questionCount & 0xFFFF) > 2 || (m.header.answerCount & 0xFFFF) > 50
                || (m.header.authorityCount & 0xFFFF) > 50 || (m.header.additionalCount & 0xFFFF) > 50)
            return null;

        m.questions = new DnsQuestion[m.header.questionCount];
        m.answers = new DnsRecord[m.header.answerCount];
        m.authorities = new DnsRecord[m.header.authorityCount];
        m.additionals = new DnsRecord[m.header.additionalCount];

        for (int i = 0; i < m.questions.length; i++)
            m.questions[i] = DnsQuestion.parse(buffer);
        for (int i = 0; i < m.answers.length; i++)
            m.answers[i] = DnsRecord.parse(buffer);
        for (int i = 0; i < m.authorities.length; i++)
            m.authorities[i] = DnsRecord.parse(buffer);
        for (int i = 0; i < m.additionals.length; i++)
            m.additionals[i] = DnsRecord.parse(buffer);

        return m;
    }

    /**
     * offset is the array index where the message starts, and a pointer counts from the message
     * start, so it maps to array index offset + pointer. Example: 3 'a' 'b' 'c' 2 'd' 'e' 0 gives
     * "abc.de", and 0xC0 0x0C jumps to offset + 12.
     */
    public static String readName(ByteBuffer data, int offset) {
        StringBuilder name = new StringBuilder();
        int start = data.arrayOffset() + data.position();
        int len = 0;
        while (data.hasRemaining() && (len = (data.get() & 0xFF)) > 0) {
            if ((len & 0xC0) == 0xC0) // pointer
            {
                int pointer = data.get() & 0xFF;
                pointer |= (len & 0x3F) << 8;

                // a pointer must refer to a name that starts before this one
                if (offset + pointer >= start) {
                    return name.toString();
                }

                ByteBuffer newData = ByteBuffer.wrap(data.array(), offset + pointer, data.arrayOffset() + data.limit() - offset - pointer);
                name.append(readName(newData, offset));
                return name.toString();
            } else {
                while (len > 0 && data.hasRemaining()) {
                    name.append((char) (data.get() & 0xFF));
                    len--;
                }
                name.append('.');
            }
        }
        // Drops the dot appended after the last label.
        if (len == 0 && name.length() > 0) {
            name.deleteCharAt(name.length() - 1);
        }
        return name.toString();
    }
}
