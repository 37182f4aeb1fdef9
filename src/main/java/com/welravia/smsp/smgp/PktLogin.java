/*
 * Builds and parses a 42-byte login request. reset reads the client ID and password from
 * SMSPApp.smspcfg, writes the ID into the 8-byte field and stamps the current time. It then sets
 * authClient to the MD5 helper's output for the ID, a seven-byte gap, the password and the
 * timestamp text. The constructors leave clientId, authClient and timeStamp zeroed, so reset must
 * succeed before toBytes produces a usable login.
 */
package com.welravia.smsp.smgp;

import com.welravia.smsp.Helper;
import com.welravia.smsp.MD5;
import com.welravia.smsp.SMSPApp;

import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Date;

public class PktLogin {

    /**
     * 42 = 12-byte header + 8 clientId + 16 authClient + 1 loginMode + 4 timeStamp + 1 version.
     */
    public static final int PKT_LEN    = 42;
    public static final int REQ_ID     = 1;
    public static final byte LOGIN_MODE = 2;
    public static final byte VERSION = 0x14;

    public int pktLen;
    public int reqId;
    public int seqId;
    public byte[] clientId;
    public  byte[] authClient;
    public byte loginMode;
    public int timeStamp;
    /**
     * Holds the same instant as timeStamp, but as ten digits MMDDhhmmss; it feeds the
     * authenticator input.
     */
    private String strtimeStamp;
    public byte version;
    private String strclientId;
    private String strauthClient;

    public PktLogin() {
        this.pktLen = PKT_LEN;
        this.reqId  = REQ_ID;
        this.clientId = new byte[8];
        this.authClient = new byte[16];
        this.loginMode = LOGIN_MODE;
        this.version = VERSION;
    }

    public PktLogin(int seqId) {
        this.pktLen = PKT_LEN;
        this.reqId  = REQ_ID;
        this.clientId = new byte[8];
        this.authClient = new byte[16];
        this.loginMode = LOGIN_MODE;
        this.version = VERSION;
        this.seqId = seqId;
    }

    public boolean reset()
    {
        this.pktLen = PKT_LEN;
        this.reqId  = REQ_ID;
        this.loginMode = LOGIN_MODE;
        this.version = VERSION;
        strclientId = SMSPApp.smspcfg.clientId;
        // A null ID, or one longer than 8 bytes, makes reset return false before the timestamp or
        // authClient change.
        if (setClientId(strclientId) == false) {
            return false;
        }

        if (setTimeStamp() == false) {
            return false;
        }
        // 计算MD5
        strauthClient = strclientId + new String(new byte[7]) + SMSPApp.smspcfg.clientPwd +
                strtimeStamp;

        // strtimeStamp comes from the setTimeStamp call above, so the hash covers this login's
        // time. The input is the client ID, a string built from seven zero bytes, the password and
        // the MMDDhhmmss text.
        authClient = new MD5().getMD5ofStrToByte(strauthClient);

        return true;
    }

    public byte[] toBytes() {
        byte[] b = new byte[PKT_LEN];
        ByteBuffer bb = ByteBuffer.wrap(b, 0, PKT_LEN);
        bb.order(SMSPApp.smspcfg.bo);
        bb.putInt(pktLen);
        bb.putInt(reqId);
        bb.putInt(seqId);
        bb.put(clientId);
        bb.put(authClient);
        bb.put(loginMode);
        // Written as a plain int whose decimal digits read MMDDhhmmss.
        bb.putInt(timeStamp);
        bb.put(version);
        return b;
    }

    public boolean fromBytes(byte[] b) {
        return fromBytes(b,0,b.length);
    }

    public boolean fromBytes(byte[] b, int off, int len) {
        try {
            if (len != PKT_LEN)
                return false;

           ByteBuffer bb = ByteBuffer.wrap(b, off, len);
           bb.order(SMSPApp.smspcfg.bo);
           pktLen = bb.getInt();
           reqId  = bb.getInt();
           seqId  = bb.getInt();
           bb.get(clientId);
           bb.get(authClient);
           loginMode = bb.get();
           timeStamp = bb.getInt();
           version = bb.get();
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

    public boolean setClientId(String s)
    {
        if (s == null)
            return false;
        // getBytes uses the platform default charset, so the 8-byte limit applies to encoded
        // bytes, not characters.
        byte[] b = s.getBytes();
        if (b.length > 8)
            return false;
        // The buffer is passed to Helper.byteZero before copying; only the first b.length bytes
        // are then overwritten, for example 4 bytes for "1234".
        Helper.byteZero(clientId);
        return  Helper.byteCopy(b, 0, b.length, clientId, 0);
    }

    public boolean setAuthClient(String s)
    {
        if (s == null)
            return false;
        byte[] b = s.getBytes();
        // Follows the same rule as setClientId, with a 16-byte cap.
        if (b.length > 16)
            return false;
        Helper.byteZero(authClient);
        return Helper.byteCopy(b,0,b.length,authClient,0);
    }

    public boolean setTimeStamp()
    {
        return setTimeStamp(new Date());
    }

    public boolean setTimeStamp(java.util.Date d)
    {
        if (d == null)
            return false;
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        //Calendar.MONTH is begin from 0
        String str = "";
        String s = "";
        // Calendar.MONTH runs from 0 to 11, hence the +1.
        int month = cal.get(Calendar.MONTH) + 1;
        s =Integer.toString(month);
        // Each part is left-padded to two digits, so 3 becomes "03".
        if (s.length() == 1)
            s = "0" + s;
        str += s;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        s = Integer.toString(day);
        if (s.length() == 1)
            s = "0" + s;
        str += s;
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        s = Integer.toString(hour);
        if (s.length() == 1)
            s = "0" + s;
        str += s;
        int minute = cal.get(Calendar.MINUTE);
        s = Integer.toString(minute);
        if (s.length() == 1)
            s = "0" + s;
        str += s;
        int second = cal.get(Calendar.SECOND);
        s = Integer.toString(second);
        if (s.length() == 1)
            s = "0" + s;
        str += s;
        // For example, 5 March 09:07:02 gives 305090702 and the string "0305090702". The int drops
        // the leading zero that the string keeps, and the largest value, 1231235959, still fits in
        // an int.
        timeStamp = month * 100000000 + day * 1000000 + hour * 10000 +
                    minute * 100 + second;
        strtimeStamp = str;
        return true;
    }
}
