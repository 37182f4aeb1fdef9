/*
 * Encodes and decodes a fixed 12-byte packet of three ints (length, command id, sequence id) in
 * the byte order from SMSPApp.smspcfg, which must be loaded before toBytes or fromBytes runs.
 * fromBytes overwrites the fields and reports validity as a boolean instead of throwing.
 */
package com.welravia.smsp.smgp;

import com.welravia.smsp.SMSPApp;

import java.nio.ByteBuffer;

public class PktActiveTestResp {

    public static final int PKT_LEN = 12;
    public static final int REQ_ID = 0x80000004;

    public int pktLen;
    public int reqId;
    public int seqId;

    public PktActiveTestResp() {
        this.pktLen = PKT_LEN;
        this.reqId = REQ_ID;
        this.seqId = 1;
    }

    public PktActiveTestResp(int seqId) {
        this.pktLen = PKT_LEN;
        this.reqId = REQ_ID;
        this.seqId = seqId;
    }

    public void reset() {
        this.pktLen = PKT_LEN;
        this.reqId = REQ_ID;
        this.seqId = 1;
    }

    public byte[] toBytes() {
        byte[] b = new byte[PKT_LEN];
        ByteBuffer bb = ByteBuffer.wrap(b, 0, PKT_LEN);
        bb.order(SMSPApp.smspcfg.bo);
        bb.putInt(pktLen);
        bb.putInt(reqId);
        bb.putInt(seqId);
        return b;
    }

    public boolean fromBytes(byte[] b) {
        return fromBytes(b, 0, b.length);
    }

    /**
     * Rejects any length other than 12 before reading; the fields are assigned before the id
     * checks, so a rejected packet still leaves its values in this object. An off/len range past
     * the array end makes wrap throw, which is caught and returned as false.
     */
    public boolean fromBytes(byte[] b, int off, int len) {
        try {
           if (len != PKT_LEN)
                return false;
           ByteBuffer bb = ByteBuffer.wrap(b, off, len);
           bb.order(SMSPApp.smspcfg.bo);
           this.pktLen = bb.getInt();
           this.reqId  = bb.getInt();
           this.seqId  = bb.getInt();
           if (pktLen != PKT_LEN)
                return false;
           if (reqId != REQ_ID)
                return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        return true;
    }
}
