/*
 * Exercises the gateway client end to end through real sockets and child JVMs. A single stub
 * process is launched once per class, and its stdout is collected into a shared, growing line
 * list; commands are typed into its stdin to make it send packets. Each test gets a fresh SMSPApp
 * that is logged out afterwards. Waiting is done by polling: each round pumps incoming packets
 * into the app, then checks a result supplier until it yields a non-null value.
 */
package com.welravia.smsp;

import static org.junit.Assert.*;

import com.welravia.smsp.smgp.PktDeliver;
import com.welravia.smsp.smgp.PktSubmitResp;
import java.io.*;
import java.net.ServerSocket;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import org.junit.*;

/* Runs the program's jobs against stubs/SmgwStub.java, started here on loopback. */
public class SMSPAppTest {
	/**
	 * Child processes are started with the same JVM that runs the tests, and CLASSES points them
	 * at the compiled main classes.
	 */
	static final String JAVA = System.getProperty("java.home") + "/bin/java";
	static final String CLASSES = new File("target/classes").getAbsolutePath();
	static Process stub;
	static List<String> stubLines;
	SMSPApp app;

	static List<String> follow(Process p) {
		List<String> lines = Collections.synchronizedList(new ArrayList<>());
		// The reader thread ends when the process closes its output; every line is kept, so tests
		// search from an index taken beforehand.
		new Thread(() -> new BufferedReader(new InputStreamReader(p.getInputStream())).lines().forEach(lines::add)).start();
		return lines;
	}

	static void type(Process p, String line) throws IOException {
		p.getOutputStream().write((line + "\n").getBytes());
		// Flushing is needed, because otherwise the stub never sees the command.
		p.getOutputStream().flush();
	}

	/* 一边接收网关的包(app不为null时)一边等待,直到拿到结果 */
	static <T> T await(SMSPApp app, Supplier<T> result) throws InterruptedException {
		// 400 rounds of 50 ms give about 20 seconds before the wait fails.
		for (int i = 0; i < 400; i++) {
			if (app != null)
				app.receivePkt();
			T t = result.get();
			if (t != null)
				return t;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/* 从第from行起以prefix开头的第一行 */
	static Supplier<String> line(List<String> lines, int from, String prefix) {
		return () -> {
			// Streaming a synchronized list is not atomic, so the list is locked while the reader
			// thread may still be adding lines.
			synchronized (lines) {
				return lines.stream().skip(from).filter(l -> l.startsWith(prefix)).findFirst().orElse(null);
			}
		};
	}

	@BeforeClass
	public static void startStub() throws Exception {
		// The stub runs from source with the single-file launcher; the tests start only once its
		// listening line has been printed.
		stub = new ProcessBuilder(JAVA, "stubs/SmgwStub.java").redirectErrorStream(true).start();
		stubLines = follow(stub);
		await(null, line(stubLines, 0, "SMGW stand-in listening"));
	}

	@AfterClass
	public static void stopStub() {
		stub.destroy();
	}

	@Before
	public void create() throws Exception {
		app = new SMSPApp();
	}

	@After
	public void close() {
		app.exitSmgpConn();
	}

	@Test
	public void submitGetsItsResponseAndStatusReport() throws Exception {
		assertTrue(app.initSmgpConn());
		assertEquals(-1, app.sendSmgpSubmit(Helper.getSeqId(), "10659733", "", 8, 6, "大家好", 1));
		int seqId = Helper.getSeqId();
		// A destination is required, and an empty one gives -1 without sending; the accepted
		// packet's length includes the 6 UTF-16 bytes of the three characters in format 8.
		assertEquals(126 + 21 + 6, app.sendSmgpSubmit(seqId, "10659733", "18000000000", 8, 6, "大家好", 1));
		PktSubmitResp resp = await(app, app::recvSmgpSubmitRsp);
		assertEquals(seqId, resp.seqId);
		assertEquals(0, resp.status);
		// Reports for earlier submits may arrive first, so reports are pulled until one carries
		// the message id from this submit's response.
		PktDeliver report = await(app, () -> {
			PktDeliver d = app.recvSmgpSubmitRpt();
			return d != null && Arrays.equals(resp.msgId, d.getId()) ? d : null;
		});
		assertEquals("DELIVRD", report.getStat());
	}

	@Test
	public void wrongPasswordFailsLogin() throws Exception {
		// The config object is static, so this password is seen by the connection attempt made
		// below.
		SMSPApp.smspcfg.clientPwd = "wrong";
		try {
			app.initSmgpConn();
			fail();
		} catch (Exception e) {
			assertEquals("Error:Login fail!", e.getMessage());
		}
	}

	@Test
	public void mobileOriginatedMessageIsQueuedAndAnswered() throws Exception {
		app.initSmgpConn();
		// The stub sends a deliver with this content; matching on the content skips any other
		// deliveries still queued.
		type(stub, "mo 13900000001 10659733 0 hello-mo");
		PktDeliver mo = await(app, () -> {
			PktDeliver d = app.recvSmgpDeliver();
			return d != null && new String(d.msgContent).equals("hello-mo") ? d : null;
		});
		// The app must have answered that deliver with a DeliverResp that echoes its seqId and
		// status 0.
		await(app, line(stubLines, 0, "recv DeliverResp seqId=" + mo.seqId + " status=0"));
	}

	@Test
	public void gatewayActiveTestIsAnswered() throws Exception {
		app.initSmgpConn();
		// Snapshotting the line count keeps responses logged by earlier tests from matching.
		int from = stubLines.size();
		type(stub, "test");
		await(app, line(stubLines, from, "recv ActiveTestResp"));
	}

	@Test
	public void gatewayExitLogsOutAndPingLogsInAgain() throws Exception {
		app.initSmgpConn();
		int from = stubLines.size();
		type(stub, "exit");
		await(app, line(stubLines, from, "recv ExitResp"));
		// After the gateway's Exit has been answered, the app is logged out and a submit is
		// refused with -1.
		assertEquals(-1, app.sendSmgpSubmit(Helper.getSeqId(), "10659733", "18000000000", 8, 6, "大家好", 0));
		// With a keep-alive time of 0, every ping is due: the first one logs in again, and the
		// second must send an ActiveTest; the trailing space in the match excludes
		// "ActiveTestResp".
		SMSPApp.smspcfg.gwKeepAliveTime = 0;
		app.pingGateway();
		from = stubLines.size();
		app.pingGateway();
		await(app, line(stubLines, from, "recv ActiveTest "));
		assertTrue(app.sendSmgpSubmit(Helper.getSeqId(), "10659733", "18000000000", 8, 6, "大家好", 0) > 0);
		app.exitSmgpConn();
		assertEquals(-1, app.sendSmgpSubmit(Helper.getSeqId(), "10659733", "18000000000", 8, 6, "大家好", 0));
	}

	@Test(timeout = 10000)
	public void unreachableGatewayGivesUpOnEveryConnect() throws Exception {
		// Binding port 0 and closing it gives a port with no listener, so every connect fails.
		ServerSocket free = new ServerSocket(0);
		free.close();
		MySocket socket = new MySocket("127.0.0.1", free.getLocalPort());
		// A short sleep between retries lets both connects give up within the 10-second timeout;
		// port 65536 is out of range and must also return rather than hang.
		socket.sleepTime = 10;
		socket.connect();
		socket.connect();
		assertFalse(socket.checkSocket());
		new MySocket("127.0.0.1", 65536).connect();
	}

	@Test
	public void programSendsAndLogsUntilQuit() throws Exception {
		Path log = Paths.get(HelperTest.datedLog("smsp"));
		// Today's log may already hold earlier runs, so only the bytes appended after this size
		// are checked.
		long before = Files.exists(log) ? Files.size(log) : 0;
		Process p = new ProcessBuilder(JAVA, "-cp", CLASSES, "com.welravia.smsp.SMSPApp").redirectErrorStream(true).start();
		try {
			follow(p);
			// The program gets 4 seconds to log in, submit and receive a report before "quit" is
			// typed, and it must exit within 10 seconds.
			Thread.sleep(4000);
			type(p, "quit");
			assertTrue(p.waitFor(10, TimeUnit.SECONDS));
		} finally {
			p.destroy();
		}
		byte[] all = Files.readAllBytes(log);
		String run = new String(all, (int) before, all.length - (int) before);
		assertTrue(run, run.contains("sendSmgpSubmit()") && run.contains("reqId:80000002") && run.contains("isReport:1"));
	}

	@Test
	public void apiExamplePrintsStatusReportAndMobileOriginatedMessage() throws Exception {
		Process p = new ProcessBuilder(JAVA, "-cp", CLASSES, "callalin.APITest").redirectErrorStream(true).start();
		try {
			List<String> out = follow(p);
			await(null, line(out, 0, "getStat():DELIVRD"));
			// This message is sent only after the report line appears, and its format 8 content
			// must print decoded as plain text.
			type(stub, "mo 13900000001 10659733 8 hi-ucs2");
			await(null, line(out, 0, "msgContent:hi-ucs2"));
		} finally {
			p.destroy();
		}
	}

	@Test
	public void missingSettingStopsTheStart() throws Exception {
		// The app reads conf/smsp.Properties relative to its working directory, so a temp
		// directory holding a copy without CLIENT_PWD makes startup fail with that message.
		Path dir = Files.createTempDirectory("smsp");
		Files.createDirectory(dir.resolve("conf"));
		List<String> conf = new ArrayList<>(Files.readAllLines(Paths.get("conf/smsp.Properties")));
		conf.removeIf(l -> l.startsWith("CLIENT_PWD"));
		Files.write(dir.resolve("conf/smsp.Properties"), conf);
		Process p = new ProcessBuilder(JAVA, "-cp", CLASSES, "com.welravia.smsp.SMSPApp").directory(dir.toFile()).redirectErrorStream(true).start();
		List<String> out = follow(p);
		await(null, line(out, 0, "java.lang.Exception: Error:Parameter CLIENT_PWD does not exist!"));
	}
}
