/*
 * Checks the helper routines and the file logging used across the program: dated log files that
 * two writers append to, the rolling sequence id, bounds-checked byte copy and zeroing, hex and
 * text rendering of bytes, appending to the bytes file, and response-wait expiry. The tests share
 * no state except the static sequence id and the static config object.
 */
package com.welravia.smsp;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.*;
import org.junit.Test;

public class HelperTest {

	/* MyLog的日志文件名:LOG_FILE + 后缀 + ".log" + 月日 + ".log" */
	static String datedLog(String suffix) throws Exception {
		// The month is formatted with an English locale, so the name is the same on any default
		// locale; with an empty suffix it would end in, for example, ".logJan05.log".
		return new SMSPConfig().logFile + suffix + ".log" + new SimpleDateFormat("MMMdd", Locale.ENGLISH).format(new Date()) + ".log";
	}

	@Test
	public void logLinesAreTimeStampedAndAppendedToTheDatedFile() throws Exception {
		Path file = Paths.get(datedLog("helpertest"));
		// Removing any file left from an earlier run today makes the regex below match exactly
		// these two lines.
		Files.deleteIfExists(file);
		new MyLog("helpertest").writeLog("first");
		new MyLog("helpertest").writeLog("second");
		String log = new String(Files.readAllBytes(file));
		// Two separate MyLog instances must append, not overwrite; each line is "[h:mm:ss]" plus
		// the text and CRLF, with the hour allowed to be one or two digits.
		assertTrue(log, log.matches("\\[\\d{1,2}:\\d\\d:\\d\\d\\]first\r\n\\[\\d{1,2}:\\d\\d:\\d\\d\\]second\r\n"));
		Files.delete(file);
	}

	@Test
	public void seqIdsArePositiveAndWrapToOne() {
		Helper.initSeqId();
		assertTrue(Helper.getSeqId() > 0);
		// getSeqId hands out the current value and then advances, so after MAX_VALUE the next id
		// is 1, never zero or negative.
		Helper.seqId = Integer.MAX_VALUE;
		assertEquals(Integer.MAX_VALUE, Helper.getSeqId());
		assertEquals(1, Helper.getSeqId());
	}

	@Test
	public void byteCopyRefusesRangesOutsideEitherArray() {
		byte[] to = new byte[4];
		assertTrue(Helper.byteCopy(new byte[] {1, 2, 3}, 1, 2, to, 2));
		assertArrayEquals(new byte[] {0, 0, 2, 3}, to);
		assertFalse(Helper.byteCopy(new byte[] {1, 2, 3}, 2, 2, to, 0));
		assertFalse(Helper.byteCopy(new byte[] {1, 2, 3}, 0, 3, to, 2));
		assertFalse(Helper.byteCopy(new byte[0], 0, 0, to, 0));
		// A length of 10 from index 3 is clipped to the array end, so only to[3] is cleared.
		Helper.byteZero(to, 3, 10);
		assertArrayEquals(new byte[] {0, 0, 2, 0}, to);
	}

	@Test
	public void bytesBecomeHexOrText() {
		assertEquals("0x00ff7f", Helper.bytes2String(new byte[] {0, -1, 127}, true));
		// The text form stops at the first newline.
		assertEquals("line one", Helper.bytes2String("line one\nline two".getBytes()));
	}

	@Test
	public void bytesAreAppendedToTheBytesFile() throws Exception {
		File file = new File("./conf/smsp.bytes");
		long before = file.length();
		assertEquals(3, Helper.writeBytes2File(new byte[] {1, 2, 3}));
		assertEquals(before + 3, file.length());
	}

	@Test
	public void waitingResponseExpiresAfterTheWaitTime() throws Exception {
		SMSPApp.smspcfg = new SMSPConfig();
		PktWaitingResp waiting = new PktWaitingResp(1);
		assertFalse(waiting.isExpired());
		// Backdating the timestamp by exactly the wait time already counts as expired, so the
		// limit is inclusive.
		waiting.d = new Date(System.currentTimeMillis() - SMSPApp.smspcfg.smWaitRespTime * 1000L);
		assertTrue(waiting.isExpired());
	}
}
