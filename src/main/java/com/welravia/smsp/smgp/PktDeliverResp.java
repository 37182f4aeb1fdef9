/*
 * Encodes and decodes a 26-byte reply. It is the 12-byte header (length, command ID, sequence
 * number), then a 10-byte message ID copied as raw bytes, then a 4-byte status int. Both
 * directions use the byte order in SMSPApp.smspcfg.bo.
 */
package com.welravia.smsp.smgp;

import com.welravia.smsp.SMSPApp;

import java.nio.ByteBuffer;

public class PktDeliverResp {
    // 响应短信信息结构
    public static final int PKT_LEN = 26;
    public static final int REQ_ID = 0x80000003;

    public int pktLen;
    public int reqId;
    public int seqId;
    /**
     * Must stay exactly 10 bytes, because put and get advance by the array's length; any other
     * size would shift status out of the 26-byte layout.
     */
    public byte[] msgId;  // 10
    public int status;

    public PktDeliverResp() {
      this.pktLen = PKT_LEN;
      this.reqId = REQ_ID;
      this.msgId = new byte[10];
    }

    public PktDeliverResp(int seqId)
    {
      this.pktLen = PKT_LEN;
      this.reqId  = REQ_ID;
      this.seqId  = seqId;
      this.msgId = new byte[10];
    }

    /**
     * Restores only the length and command ID; seqId, msgId and status keep their last values.
     */
    public void reset()
    {
       this.pktLen = PKT_LEN;
       this.reqId  = REQ_ID;
    }

    public byte[] toBytes()
    {
        byte[] b = new byte[PKT_LEN];
        ByteBuffer bb = ByteBuffer.wrap(b, 0, PKT_LEN);
        bb.order(SMSPApp.smspcfg.bo);
        bb.putInt(pktLen);
        bb.putInt(reqId);
        bb.putInt(seqId);
        bb.put(msgId);
        bb.putInt(status);
       return b;
    }

    public boolean fromBytes(byte[] b)
    {
        return fromBytes(b, 0, b.length);
    }

    public boolean fromBytes(byte[] b, int off, int len)
    {
        try
        {
           // Any slice that is not exactly 26 bytes is rejected before a field is read.
           if(len !=PKT_LEN)
                return false;

           ByteBuffer bb = ByteBuffer.wrap(b, off, len);
           bb.order(SMSPApp.smspcfg.bo);
           pktLen = bb.getInt();
           reqId  = bb.getInt();
           seqId  = bb.getInt();
           // Fills the existing msgId array in place, so callers holding that array see the new
           // bytes.
           bb.get(msgId);
           status = bb.getInt();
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
