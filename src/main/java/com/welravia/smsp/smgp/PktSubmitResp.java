/*
 * Encodes and decodes a fixed 26-byte submit response (4+4+4+10+4: length, request id, sequence
 * id, message id, status) in the byte order set in the shared configuration. The constructor and
 * reset preset the length and request id, toBytes writes the fields in that order, and fromBytes
 * reads them back and checks the header.
 */
package com.welravia.smsp.smgp;

import com.welravia.smsp.SMSPApp;

import java.nio.ByteBuffer;

public class PktSubmitResp {
	public final static int REQ_ID = 0x80000002;
	public final static int PKT_LEN = 0x1A;
	public int pktLen;
	public int reqId;
	public int seqId;
	public byte[] msgId = new byte[10];
	public int status;

	public PktSubmitResp() {
		pktLen = PKT_LEN;
		reqId = REQ_ID;
	}

	/**
	 * Only the header fields are restored; seqId, msgId and status keep their previous values.
	 */
	public void reset() {
		pktLen = PKT_LEN;
		reqId = REQ_ID;
	}

	public byte[] toBytes() {
		byte[] bytes = new byte[PKT_LEN];
		ByteBuffer buf = ByteBuffer.wrap(bytes, 0, bytes.length);
		buf.order(SMSPApp.smspcfg.bo);
		buf.putInt(pktLen);
		buf.putInt(reqId);
		buf.putInt(seqId);
		buf.put(msgId);
		buf.putInt(status);
		return bytes;
	}

	public boolean fromBytes(byte[] bytes) {
		return fromBytes(bytes, 0, bytes.length);
	}

	public boolean fromBytes(byte[] bytes, int off, int len) {
		try {
			if (len != PKT_LEN)
				return false;
			ByteBuffer buf = ByteBuffer.wrap(bytes, off, len);
			buf.order(SMSPApp.smspcfg.bo);
			pktLen = buf.getInt();
			reqId = buf.getInt();
			seqId = buf.getInt();
			buf.get(msgId);
			status = buf.getInt();
			// The fields are already overwritten here, so a false result still leaves them
			// changed.
			if (pktLen != PKT_LEN)
				return false;
			if (reqId != REQ_ID)
				return false;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
