/*
 * Checks the SMGP packet encoders and decoders without a network. Login packets are built,
 * serialized and read back; status reports and mobile-originated deliveries are parsed from bytes
 * built here; malformed or mismatched packets must be refused. Submit field setters and reset()
 * must reject values that do not fit, and must encode times and content in the chosen formats.
 * Each test starts from a freshly loaded static config, because several tests change its fields.
 */
package com.welravia.smsp.smgp;

import static org.junit.Assert.*;

import com.welravia.smsp.SMSPApp;
import com.welravia.smsp.SMSPConfig;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;

public class PacketCodecTest {

    @Before
    public void settings() throws Exception {
        SMSPApp.smspcfg = new SMSPConfig();
    }

    static byte[] deliver(int isReport, String content) {
        // The length is the fixed part plus one byte per char, so content must be ASCII for the
        // two to agree; the content length is stored in a single byte.
        int len = PktDeliver.PKT_LEN + content.length();
        // Layout: total length, request id, seqId 9, a 10-byte message id, the report flag at
        // offset 22, one zero byte, 56 zero bytes, the content length, the content, then 8 zero
        // bytes.
        return ByteBuffer.allocate(len).putInt(len).putInt(PktDeliver.REQ_ID).putInt(9).put(new byte[10])
                .put((byte) isReport).put((byte) 0).put(new byte[14 + 21 + 21]).put((byte) content.length())
                .put(content.getBytes()).put(new byte[8]).array();
    }

    @Test
    public void loginAuthenticatorIsMd5OfIdZerosPasswordAndTimeStamp() throws Exception {
        SMSPApp.smspcfg.clientId = "sp42";
        SMSPApp.smspcfg.clientPwd = "pass";
        PktLogin login = new PktLogin(7);
        assertTrue(login.reset());
        byte[] expected = MessageDigest.getInstance("MD5")
                .digest(("sp42\0\0\0\0\0\0\0pass" + String.format("%010d", login.timeStamp)).getBytes("US-ASCII"));
        PktLogin read = new PktLogin();
        assertTrue(read.fromBytes(login.toBytes()));
        assertArrayEquals(expected, read.authClient);
        assertEquals("sp42", new String(read.clientId, 0, 4));
    }

    @Test
    public void statusReportFieldsAreParsed() {
        PktDeliver d = new PktDeliver();
        assertTrue(d.fromBytes(deliver(1, "id:ABCDEFGHIJ sub:001 dlvrd:001 Submit_date:2612101530"
                + " done_date:2612101531 stat:DELIVRD err:000 Text:hello world 12345678")));
        assertArrayEquals("ABCDEFGHIJ".getBytes(), d.getId());
        assertEquals("001", d.getsub());
        assertEquals("001", d.getDlvrd());
        assertEquals("2612101530", d.getSubmit_date());
        assertEquals("2612101531", d.getdone_date());
        assertEquals("DELIVRD", d.getStat());
        assertEquals("000", d.getErr());
        assertEquals("hello world 12345678", d.getText());
        // Reusing the same object for a non-report deliver must clear the parsed report fields, so
        // getStat() returns null.
        assertTrue(d.fromBytes(deliver(0, "mo text")));
        assertNull(d.getStat());
    }

    @Test
    public void packetsOfWrongLengthOrTypeAreRefused() {
        byte[] test = new PktActiveTest(5).toBytes();
        assertTrue(new PktActiveTest().fromBytes(test));
        // A packet of another type, a copy resized to 16 bytes, or a response with one header byte
        // changed must all fail to parse.
        assertFalse(new PktExit().fromBytes(test));
        assertFalse(new PktActiveTest().fromBytes(Arrays.copyOf(test, 16)));
        byte[] resp = new PktSubmitResp().toBytes();
        resp[3]++;
        assertFalse(new PktSubmitResp().fromBytes(resp));
        byte[] mo = deliver(0, "mo");
        assertFalse(new PktDeliver().fromBytes(Arrays.copyOf(mo, mo.length + 1)));
        // Offset 22 is the report flag, and 2 is neither 0 nor 1, so parsing must fail.
        mo[22] = 2;
        assertFalse(new PktDeliver().fromBytes(mo));
    }

    @Test
    public void submitRefusesFieldsThatDoNotFit() {
        PktSubmit submit = new PktSubmit(1);
        assertTrue(submit.reset());
        // A 22-character destination is too long, an empty source is refused, and a declared
        // length of 5 does not match the 2 bytes of content.
        assertFalse(submit.setDestTermId("1234567890123456789012"));
        assertFalse(submit.setSrcTermId(""));
        assertFalse(submit.setMsgContent("ab", 5));
        // reset() reads the charge number and service id from config, so an empty charge number or
        // an 11-character service id makes it fail.
        SMSPApp.smspcfg.smChargeTermId = "";
        assertFalse(submit.reset());
        SMSPApp.smspcfg.smChargeTermId = "1";
        SMSPApp.smspcfg.smServiceId = "12345678901";
        assertFalse(submit.reset());
    }

    @Test
    public void submitWritesTimesAndContentInTheirFormats() throws Exception {
        PktSubmit submit = new PktSubmit(1);
        assertTrue(submit.setAtTime(new SimpleDateFormat("yyyyMMddHHmmss").parse("20270102030405")));
        // The time is kept as a two-digit year followed by month, day, hour, minute and second,
        // padded with zero bytes to 17.
        assertArrayEquals(Arrays.copyOf("270102030405".getBytes(), 17), submit.atTime);
        // Format 15 encodes as GBK, where the three characters and "!" take 7 bytes, while format
        // 8 encodes as UTF-16BE, where three characters take 6 bytes.
        assertTrue(submit.setmsgFormat(15) && submit.setMsgContent("大家好!", 7));
        assertArrayEquals("大家好!".getBytes("GBK"), submit.msgContent);
        assertTrue(submit.setmsgFormat(8) && submit.setMsgContent("大家好", 6));
        assertArrayEquals("大家好".getBytes("UTF-16BE"), submit.msgContent);
    }
}
