/*
 * Writes the fixed fields of an IPv4 DNS answer record in place into a byte array. Each setter
 * writes at a fixed offset from the record start: name pointer 0, type 2, class 4, TTL 6, data
 * length 10, address 12.
 */
package com.cyveren.grandvpn.dns;

import com.cyveren.grandvpn.util.ByteWriter;

public class AnswerRecordWriter {
    byte[] buffer;
    int offset;

    public AnswerRecordWriter(byte[] buffer, int offset) {
        this.buffer = buffer;
        this.offset = offset;
    }

    public void setNamePointer(short value) {
        ByteWriter.writeShort(this.buffer, this.offset + 0, value);
    }

    public void setType(short value) {
        ByteWriter.writeShort(this.buffer, this.offset + 2, value);
    }

    public void setClass(short value) {
        ByteWriter.writeShort(this.buffer, this.offset + 4, value);
    }

    public void setTtl(int value) {
        ByteWriter.writeInt(this.buffer, this.offset + 6, value);
    }

    public void setRdLength(short value) {
        ByteWriter.writeShort(this.buffer, this.offset + 10, value);
    }

    /**
     * The record spans 16 bytes, so the buffer must hold at least offset + 16 bytes.
     */
    public void setIpv4Address(int value) {
        ByteWriter.writeInt(this.buffer, this.offset + 12, value);
    }
}
