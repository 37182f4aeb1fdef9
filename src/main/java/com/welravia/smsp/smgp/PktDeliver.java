/*
 * Decodes an inbound variable-length packet: an 89-byte fixed part plus msgLength content bytes
 * placed before the 8-byte reserve. fromBytes must succeed before the getters are used; they all
 * return null for ordinary messages (isReport 0) and otherwise read fixed-offset slices of
 * msgContent as text. Byte order comes from SMSPApp.smspcfg.
 */
package com.welravia.smsp.smgp;

import com.welravia.smsp.Helper;
import com.welravia.smsp.SMSPApp;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;

public class PktDeliver {
    /**
     * Fixed part without content: 12 header + 10 msgId + 1 isReport + 1 msgFormat + 14 recvTime +
     * 21 + 21 term ids + 1 msgLength + 8 reserve = 89.
     */
    public static final int PKT_LEN = 89;
    public static final int REQ_ID = 3;

    public static final byte STAT_REPORT = 0x7a;// 状态报告标识符
    public int pktLen;
    public int reqId;
    public int seqId;
    public byte[] msgId;// 10字节
    public byte isReport;// 0: 普通短信, 1: 状态报告
    public byte msgFormat;// 短信格式
    public byte[] recvTime;// 接收短信时间 CHAR[14]
    public byte[] srcTermId;// 短信源号码
    public byte[] destTermId;// 目的号码
    public byte  msgLength;   // 短信内容长度 <= 254
    public byte[]  msgContent;  //短信内容，以字节为单位
    public byte[] reserve;

    public PktDeliver() {
        this.msgId = new byte[10];
        this.isReport = 0;
        this.msgFormat = 0;
        this.recvTime = new byte[14];
        this.srcTermId = new byte[21];
        this.destTermId = new byte[21];
        this.msgLength = 0; //以字节为单位
        this.msgContent = new byte[0];
        this.reserve = new byte[8];

        this.pktLen = PKT_LEN;
        this.reqId = REQ_ID;
        Helper.byteZero(this.reserve);
    }

    /**
     * Leaves msgId, isReport, msgFormat, recvTime and both term ids holding the last decoded
     * values.
     */
    public boolean reset() {
        this.msgLength = 0; //以字节为单位
        this.msgContent = new byte[0];

        this.pktLen = PKT_LEN;
        this.reqId = REQ_ID;
        Helper.byteZero(this.reserve);
        return true;
    }

    public boolean fromBytes(byte[] b) {
        return fromBytes(b, 0, b.length);
    }

    public boolean fromBytes(byte[] b, int off, int len) {
        try {
            // Checked first so the fixed fields can be read without running past the slice.
            if (len < PKT_LEN)
                return false;

            ByteBuffer bb = ByteBuffer.wrap(b, off, len);
            bb.order(SMSPApp.smspcfg.bo);
            pktLen = bb.getInt();
            // The declared length must equal the whole slice, so any trailing bytes after the
            // packet make this fail.
            if (pktLen != len)
                return false;
            reqId  = bb.getInt();
            seqId  = bb.getInt();
            // These bulk gets fill the existing arrays, so each field takes exactly its
            // preallocated length.
            bb.get(msgId);
            isReport = bb.get();
            if (isReport != 0x0 && isReport != 0x1)
                return false;
            msgFormat = bb.get();
            bb.get(recvTime);
            bb.get(srcTermId);
            bb.get(destTermId);
            msgLength = bb.get();
            int iml = 0;
            // Ordinary messages read the length unsigned (0xC8 gives 200, needing pktLen 289);
            // reports keep it signed, so a report length byte of 0x80 or above becomes negative
            // and is rejected below.
            if (isReport == 0x0)
                iml = msgLength & 0xff;
            else  // status report
                iml = msgLength;

            // An unsigned value of 255 is the only one the upper bound rejects.
            if (iml < 0 || iml > 254)
                return false;
            if (pktLen != PKT_LEN + iml)
                return false;
            msgContent = new byte[iml];
            bb.get(msgContent);
            bb.get(reserve);
            // The command id is checked only after the whole body is read, so a failed decode has
            // already overwritten the fields.
            if (reqId != REQ_ID)
                return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    public byte[] getId()
    {
        // 普通短信
        if (isReport == 0x00)
            return null;

        // Copies content bytes 3 through 12; returns null when Helper.byteCopy returns false.
        byte[] b = new byte[10];
        if (Helper.byteCopy(msgContent,3,10,b,0) == true)
           return b;
        return null;
    }

    public String getsub()
    {
        // 普通短信
        if (isReport == 0x00)
            return null;

        try {
            // ByteArrayInputStream clamps the slice to the array end, so content shorter than 21
            // bytes yields a shorter string or, past the end, null from readLine; decoding uses
            // the platform default charset.
            ByteArrayInputStream bain = new ByteArrayInputStream(msgContent, 18, 3);
            BufferedReader in = new BufferedReader(new InputStreamReader(bain));
            // readLine stops at any line terminator inside the slice, so the string can be shorter
            // than the slice.
            String str = in.readLine();
            in.close();

            return str;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public String getDlvrd()
    {
        // 普通短信
        if (isReport == 0x00)
            return null;

        try {
            ByteArrayInputStream bain = new ByteArrayInputStream(msgContent, 28, 3);
            BufferedReader in = new BufferedReader(new InputStreamReader(bain));
            String str = in.readLine();
            in.close();

            return str;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }


   public String getSubmit_date()
    {
        // 普通短信
        if (isReport == 0x00)
            return null;

        try {
            ByteArrayInputStream bain = new ByteArrayInputStream(msgContent, 44, 10);
            BufferedReader in = new BufferedReader(new InputStreamReader(bain));
            String str = in.readLine();
            in.close();

            return str;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

   public String getdone_date()
    {
        // 普通短信
        if (isReport == 0x00)
            return null;

        try {
            ByteArrayInputStream bain = new ByteArrayInputStream(msgContent, 65, 10);
            BufferedReader in = new BufferedReader(new InputStreamReader(bain));
            String str = in.readLine();
            in.close();

            return str;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public String getStat()
    {
        // 普通短信
        if (isReport == 0x00)
            return null;

        try {
            ByteArrayInputStream bain = new ByteArrayInputStream(msgContent, 81, 7);
            BufferedReader in = new BufferedReader(new InputStreamReader(bain));
            String str = in.readLine();
            in.close();

            return str;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

     public String getErr()
    {
        // 普通短信
        if (isReport == 0x00)
            return null;

        try {
            ByteArrayInputStream bain = new ByteArrayInputStream(msgContent, 93, 3);
            BufferedReader in = new BufferedReader(new InputStreamReader(bain));
            String str = in.readLine();
            in.close();

            return str;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public String getText()
    {
        // 普通短信
        if (isReport == 0x00)
            return null;

        try {
            // This slice ends at offset 122, so only reports whose content is at least 122 bytes
            // give this field in full; report content is capped at 127 bytes by the signed length
            // check.
            ByteArrayInputStream bain = new ByteArrayInputStream(msgContent, 102, 20);
            BufferedReader in = new BufferedReader(new InputStreamReader(bain));
            String str = in.readLine();
            in.close();

            return str;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

}
