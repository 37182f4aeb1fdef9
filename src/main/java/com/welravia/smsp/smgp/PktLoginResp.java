/*
 * Encodes and decodes a fixed 33-byte packet: four ints (length, command id, sequence id, status),
 * a 16-byte authServer field and a one-byte version, in the byte order from SMSPApp.smspcfg.
 */
package com.welravia.smsp.smgp;

import com.welravia.smsp.SMSPApp;

import java.nio.ByteBuffer;

public class PktLoginResp {

    public static final int PKT_LEN = 33;
    public static final int REQ_ID = 0x80000001;

    public int pktLen;
    public int reqId;
    public int seqId;
    public int status;
    public byte[] authServer;
    public byte version;

    /**
     * seqId, status and version start at zero and authServer at sixteen zero bytes, as Java
     * defaults.
     */
    public PktLoginResp() {
       this.pktLen = PKT_LEN;
       this.reqId  = REQ_ID;
       this.authServer =  new byte[16];
    }

    /**
     * Restores only the length and command id; seqId, status, authServer and version keep their
     * previous values.
     */
    public void reset() {
       this.pktLen = PKT_LEN;
       this.reqId  = REQ_ID;
    }

    public byte[] toBytes() {
       byte[] b = new byte[PKT_LEN];
       ByteBuffer bb = ByteBuffer.wrap(b, 0, PKT_LEN);
       bb.order(SMSPApp.smspcfg.bo);
       bb.putInt(pktLen);
       bb.putInt(reqId);
       bb.putInt(seqId);
       bb.putInt(status);
       // authServer must hold exactly 16 bytes for the 4*4 + 16 + 1 = 33 layout; a longer array
       // overflows the buffer.
       bb.put(authServer);
       bb.put(version);
       return b;
    }

    public boolean fromBytes(byte[] b) {
        return fromBytes(b, 0, b.length);
    }

    public boolean fromBytes(byte[] b, int off, int len)
    {
        try
        {
           if(len != PKT_LEN)
                return false;
           ByteBuffer bb = ByteBuffer.wrap(b, off, len);
           bb.order(SMSPApp.smspcfg.bo);
           pktLen = bb.getInt();
           reqId  = bb.getInt();
           seqId  = bb.getInt();
           status = bb.getInt();
           bb.get(authServer);
           version = bb.get();
           // Fields are assigned before these checks, so a rejected packet still leaves its values
           // here.
           if(pktLen != PKT_LEN)
                return false;
           if(reqId != REQ_ID)
                return false;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
        return true;
    }
}
