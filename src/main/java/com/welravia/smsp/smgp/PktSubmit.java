/*
 * Builds one outgoing submit request as a fixed-layout byte record and serializes it. reset()
 * loads defaults from SMSPApp.smspcfg, the string setters copy values into fixed-width zero-padded
 * byte fields and reject anything too long, and the destination and content setters grow pktLen by
 * the size of those variable parts. check() confirms that pktLen agrees with the arrays, and
 * toBytes() then writes every field in declaration order. A typical sequence is reset, then the
 * setters, then check, then toBytes.
 */
package com.welravia.smsp.smgp;

import com.welravia.smsp.Helper;
import com.welravia.smsp.SMSPApp;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Date;

public class PktSubmit {
	/**
	 * Size of the fixed fields alone, 126 bytes: three 4-byte ints, 17 bytes of single-byte
	 * fields, and 97 bytes of fixed arrays (10+2+6+6+17+17+21+21+8).
	 */
	public final static int PKT_LEN = 0x7E;
	public final static int REQ_ID = 0x02;
	/**
	 * Number of days from now that setValidTime() uses for the expiry.
	 */
	public final static int VALID_TIME = 2;
	public int pktLen;
	public int reqId;
	public int seqId;
	public byte msgType;
	public byte needReport;
	public byte priority;
	public byte[] serviceId = new byte[10];
	public byte[] feeType = new byte[2];
	public byte[] feeCode = new byte[6];
	public byte[] fixedFee = new byte[6];
	public byte msgFormat;
	public byte[] validTime = new byte[17];
	public byte[] atTime = new byte[17];
	public byte[] srcTermId = new byte[21];
	public byte[] chargeTermId = new byte[21];
	public byte destTermIdCount;
	/**
	 * Holds 21 bytes per destination, so its length must equal destTermIdCount * 21.
	 */
	public byte[] destTermId = null;
	public byte msgLength;
	public byte[] msgContent = null;
	public byte[] reserve = new byte[8];

	public PktSubmit() {
		destTermIdCount = 0;
		destTermId = new byte[0];

		msgLength = 0;
		msgContent = new byte[0];

		pktLen = PKT_LEN;
		reqId = REQ_ID;
		Helper.byteZero(reserve);
	}

	public PktSubmit(int seqId) {
		destTermIdCount = 0;
		destTermId = new byte[0];

		msgLength = 0;
		msgContent = new byte[0];

		pktLen = PKT_LEN;
		reqId = REQ_ID;
		Helper.byteZero(reserve);

		this.seqId = seqId;
	}

	/**
	 * Returns false at the first setter that rejects its configured value, leaving fields before
	 * it already updated. seqId, needReport, msgFormat and srcTermId are not touched here.
	 */
	public boolean reset() {
		destTermIdCount = 0;
		destTermId = new byte[0];

		msgLength = 0;
		msgContent = new byte[0];

		pktLen = PKT_LEN;
		reqId = REQ_ID;
		Helper.byteZero(reserve);
		msgType = SMSPApp.smspcfg.smMsgType;
		priority = SMSPApp.smspcfg.smPriority;
		if (!setServiceId(SMSPApp.smspcfg.smServiceId))
			return false;
		if (!setFeeType(SMSPApp.smspcfg.smFeeType))
			return false;
		if (!setFeeCode(SMSPApp.smspcfg.smFeeCode))
			return false;
		if (!setFixedFee(SMSPApp.smspcfg.smFixedFee))
			return false;
		if (!setChargeTermId(SMSPApp.smspcfg.smChargeTermId))
			return false;
		if (!setValidTime())
			return false;
		if (!setAtTime())
			return false;
		return true;
	}

	public boolean check() {
		if (destTermId == null)
			return false;
		// Rejects a destination array that does not match the count, e.g. count 1 with an empty
		// array.
		if (destTermId.length != destTermIdCount * 21)
			return false;
		if (msgContent == null)
			return false;
		// Example: one destination and 10 content bytes must give pktLen 126 + 21 + 10 = 157.
		if (pktLen != PKT_LEN + destTermId.length + msgContent.length)
			return false;
		return true;
	}

	/**
	 * The output array is sized from pktLen, so call check() first. If pktLen is smaller than the
	 * fields, a put runs past the end and ByteBuffer throws BufferOverflowException.
	 */
	public byte[] toBytes() {
		byte[] bytes = new byte[pktLen];
		ByteBuffer buf = ByteBuffer.wrap(bytes, 0, bytes.length);
		// The configured byte order affects only the three ints; the byte fields are written
		// as-is.
		buf.order(SMSPApp.smspcfg.bo);
		buf.putInt(pktLen);
		buf.putInt(reqId);
		buf.putInt(seqId);
		buf.put(msgType);
		buf.put(needReport);
		buf.put(priority);
		buf.put(serviceId);
		buf.put(feeType);
		buf.put(feeCode);
		buf.put(fixedFee);
		buf.put(msgFormat);
		buf.put(validTime);
		buf.put(atTime);
		buf.put(srcTermId);
		buf.put(chargeTermId);
		buf.put(destTermIdCount);
		buf.put(destTermId);
		buf.put(msgLength);
		buf.put(msgContent);
		buf.put(reserve);
		return bytes;
	}

	public boolean setmsgFormat(int f) {
		try {
			msgFormat = (byte) f;
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean setServiceId(String s) {
		if (s == null)
			return false;
		// Uses the platform default charset, and the limit applies to encoded bytes, not
		// characters.
		byte[] sb = s.getBytes();
		if (sb.length > 10)
			return false;
		Helper.byteZero(serviceId);
		// Clearing first means a shorter value leaves zeros after it rather than bytes from an
		// earlier value.
		return Helper.byteCopy(sb, 0, sb.length, serviceId, 0);
	}

	public boolean setFeeType(String s) {
		if (s == null)
			return false;
		byte[] sb = s.getBytes();
		if (sb.length > 2)
			return false;
		Helper.byteZero(feeType);
		return Helper.byteCopy(sb, 0, sb.length, feeType, 0);
	}

	public boolean setFeeCode(String s) {
		if (s == null)
			return false;
		byte[] sb = s.getBytes();
		if (sb.length > 6)
			return false;
		Helper.byteZero(feeCode);
		return Helper.byteCopy(sb, 0, sb.length, feeCode, 0);
	}

	public boolean setFixedFee(String s) {
		if (s == null)
			return false;
		byte[] sb = s.getBytes();
		if (sb.length > 6)
			return false;
		Helper.byteZero(fixedFee);
		return Helper.byteCopy(sb, 0, sb.length, fixedFee, 0);
	}

	public boolean setValidTime() {
		Calendar cal = Calendar.getInstance();
		// Adds VALID_TIME calendar days to the current local time.
		cal.add(Calendar.DATE, VALID_TIME);
		return setValidTime(cal.getTime());
	}

	/**
	 * Formats the date as twelve digits (two-digit year, month, day, 24-hour hour, minute,
	 * second), each padded to two places. The remaining 5 of the 17 bytes stay zero.
	 */
	public boolean setValidTime(Date t) {
		String s = "";
		String tmp = "";
		if (t == null)
			return false;
		Calendar cal = Calendar.getInstance();
		cal.setTime(t);
		int i = cal.get(Calendar.YEAR);
		// Takes the third and fourth digits of the year, so it relies on a four-digit year.
		tmp = Integer.toString(i).substring(2, 4);
		if (tmp.length() == 1)
			tmp = "0" + tmp;
		s = s + tmp;
		i = cal.get(Calendar.MONTH) + 1;
		tmp = Integer.toString(i);
		if (tmp.length() == 1)
			tmp = "0" + tmp;
		s = s + tmp;
		i = cal.get(Calendar.DAY_OF_MONTH);
		tmp = Integer.toString(i);
		if (tmp.length() == 1)
			tmp = "0" + tmp;
		s = s + tmp;
		i = cal.get(Calendar.HOUR_OF_DAY);
		tmp = Integer.toString(i);
		if (tmp.length() == 1)
			tmp = "0" + tmp;
		s = s + tmp;
		i = cal.get(Calendar.MINUTE);
		tmp = Integer.toString(i);
		if (tmp.length() == 1)
			tmp = "0" + tmp;
		s = s + tmp;
		i = cal.get(Calendar.SECOND);
		tmp = Integer.toString(i);
		if (tmp.length() == 1)
			tmp = "0" + tmp;
		s = s + tmp;

		byte[] sb = s.getBytes();
		if (sb.length > 17)
			return false;
		Helper.byteZero(validTime);
		return Helper.byteCopy(sb, 0, sb.length, validTime, 0);
	}

	public boolean setAtTime() {
		// An all-zero field is what reset() stores; setAtTime(Date) fills in a time instead.
		Helper.byteZero(atTime);
		return true;
	}

	/**
	 * Uses the same twelve-digit layout as setValidTime(Date), written into atTime.
	 */
	public boolean setAtTime(Date t) {
		String s = "";
		String tmp = "";
		if (t == null)
			return false;
		Calendar cal = Calendar.getInstance();
		cal.setTime(t);
		int i = cal.get(Calendar.YEAR);
		tmp = Integer.toString(i).substring(2, 4);
		if (tmp.length() == 1)
			tmp = "0" + tmp;
		s = s + tmp;
		i = cal.get(Calendar.MONTH) + 1;
		tmp = Integer.toString(i);
		if (tmp.length() == 1)
			tmp = "0" + tmp;
		s = s + tmp;
		i = cal.get(Calendar.DAY_OF_MONTH);
		tmp = Integer.toString(i);
		if (tmp.length() == 1)
			tmp = "0" + tmp;
		s = s + tmp;
		i = cal.get(Calendar.HOUR_OF_DAY);
		tmp = Integer.toString(i);
		if (tmp.length() == 1)
			tmp = "0" + tmp;
		s = s + tmp;
		i = cal.get(Calendar.MINUTE);
		tmp = Integer.toString(i);
		if (tmp.length() == 1)
			tmp = "0" + tmp;
		s = s + tmp;
		i = cal.get(Calendar.SECOND);
		tmp = Integer.toString(i);
		if (tmp.length() == 1)
			tmp = "0" + tmp;
		s = s + tmp;

		byte[] sb = s.getBytes();
		if (sb.length > 17)
			return false;
		Helper.byteZero(atTime);
		return Helper.byteCopy(sb, 0, sb.length, atTime, 0);
	}

	public boolean setSrcTermId(String s) {
		if (s == null)
			return false;
		byte[] sb = s.getBytes();
		if (sb.length > 21)
			return false;
		Helper.byteZero(srcTermId);
		return Helper.byteCopy(sb, 0, sb.length, srcTermId, 0);
	}

	public boolean setChargeTermId(String s) {
		if (s == null)
			return false;
		byte[] sb = s.getBytes();
		if (sb.length > 21)
			return false;
		Helper.byteZero(chargeTermId);
		return Helper.byteCopy(sb, 0, sb.length, chargeTermId, 0);
	}

	public boolean setDestTermId(String s) {
		if (s == null)
			return false;
		byte[] sb = s.getBytes();
		if (sb.length > 21)
			return false;
		destTermId = new byte[21];
		// Replaces any existing destinations with exactly one. From count 0 this gives 126 - 0 +
		// 21 = 147, and calling it again leaves pktLen unchanged.
		pktLen = pktLen - destTermIdCount * 21 + 21;
		destTermIdCount = 1;
		Helper.byteZero(destTermId);
		return Helper.byteCopy(sb, 0, sb.length, destTermId, 0);
	}

	public boolean setneedReport(int r) {
		try {
			needReport = (byte) r;
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Keeps only the low 8 bits, so 200 is stored as -56 and still reads 200 as an unsigned byte
	 * on the wire.
	 */
	public boolean setmsgLength(int ml) {
		try {
			msgLength = (byte) ml;
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Encodes with GBK when msgFormat is 15, US-ASCII when it is 0, and UCS-2 otherwise, so set
	 * msgFormat before calling this. msgLength is not updated here; set it separately with
	 * setmsgLength.
	 */
	public boolean setMsgContent(String s, int msgLen) {
		if (s == null)
			return false;
		byte[] sb = new byte[]{};
		try {
			sb = s.getBytes(msgFormat == 15 ? "GBK" : msgFormat == 0 ? "US-ASCII" : "ISO-10646-UCS-2");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Caps the copied length at 255, the most a single length byte can express.
		int msgLengthInt = msgLen > 255 ? 255 : msgLen;
		msgContent = new byte[msgLengthInt];
		// pktLen grows on every call without removing earlier content, so check() only passes
		// after a single content call since reset.
		pktLen += msgLengthInt;
		Helper.byteZero(msgContent);
		return Helper.byteCopy(sb, 0, msgLengthInt, msgContent, 0);
	}

	public boolean setMsgContent(byte[] c) {
		if (c == null)
			return false;
		// Accepts between 1 and 140 bytes.
		if (c.length > 140 || c.length <= 0)
			return false;
		// the length field is sent as an unsigned byte; sizes use the int length
		msgLength = (byte) c.length;
		msgContent = new byte[c.length];
		// As with the string form, the added size is not offset by any content set earlier.
		pktLen += c.length;
		Helper.byteZero(msgContent);
		System.arraycopy(c, 0, msgContent, 0, c.length);
		return true;
	}
}
