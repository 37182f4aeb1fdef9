/*
 * Keeps one TCP connection to the gateway address given at construction. connect() closes any
 * earlier socket and streams and reopens them, retrying a bounded number of times; send() writes a
 * whole buffer; receive() reads an exact byte count. Every public method is synchronized, so skt,
 * is and os are swapped and read under one lock. Progress is logged through SMSPApp.myLog, which
 * must be set before connect() runs.
 */
package com.welravia.smsp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/*
  接受/发送socket消息
*/
public class MySocket {
	/*
	连接SMGW的socket
	*/
	Socket skt = null;

	/**
	 * Streams taken from skt are closed and nulled along with it, and checkSocket() treats either
	 * one being null as a broken connection.
	 */
	InputStream is = null;
	OutputStream os = null;

	/*
	建立socket的IP地址
	*/
	String gwIp;

	/*
	建立socket的端口
	*/
	int gwPort;

	/*
	如果连接无效，重新连接的次数
	*/
	public static final int RETRY = 3;	//重新连接次数

	/*
	每次连接等待的时间
	*/
	public static final int SLEEP_TIME = 3000;	//重新连接时间间隔

	/*
	当前重新连接的次数,初始值为RETRY
	*/
	int retry;

	/*
	当前重新连接的间隔,初始值为SLEEP_TIME
	*/
	int sleepTime;

	/*
	构造方法
	@param ip - 远程地址
	@param port - 远程地址端口
	*/
	public MySocket(String ip, int port) {
		gwIp = ip;
		gwPort = port;

		retry = MySocket.RETRY;
		sleepTime = MySocket.SLEEP_TIME;

	}

	/*
	建立到服务器的连接连接
	*/
	public synchronized void connect() throws Exception {
		/*
		关闭现有的流和socket
		*/
		try {
			//关闭输入流
			if (is != null) {
				is.close();
				is = null;
			}

			//关闭输出流
			if (os != null) {
				os.close();
				os = null;
			}

			//关闭socket
			if (skt != null && !skt.isClosed()) {
				skt.close();
				skt = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		/*
		重新连接
		*/
		SMSPApp.myLog.writeLog("开始建立socket");
		System.out.println("开始建立socket");
		// With RETRY 3 and SLEEP_TIME 3000, a failing connect is tried four times (retry 3, 2, 1,
		// 0) with a 3 s sleep after each failure, about 12 s in all, ending with retry at -1; the
		// failure is not thrown, so callers learn of it through checkSocket().
		boolean flag = true;
		retry = MySocket.RETRY;
		while (flag) {
			try {
				skt = new Socket(gwIp, gwPort);
				is = skt.getInputStream();
				os = skt.getOutputStream();
				flag = false;
				retry = MySocket.RETRY;
			} catch (IOException e) {
				if (retry == 0) {
					flag = false;
					SMSPApp.myLog.writeLog("建立socket失败!");
					System.out.println("建立socket失败!" + e.toString());
				}
				retry--;
				try {
					Thread.sleep(sleepTime);
				} catch (Exception ex) {
					System.out.println("sleep失败!" + ex.toString());
				}
			} catch (Exception e) {
				flag = false;
				SMSPApp.myLog.writeLog("建立socket失败!");
				System.out.println("建立socket失败!" + e.toString());
			}
		}

		// retry is reset to RETRY on success and ends at -1 after the last IO failure, which is
		// how the two outcomes are told apart here.
		if (retry > 0) {
			SMSPApp.myLog.writeLog("建立socket成功!");
			System.out.println("建立socket成功!");
		}
	}

	/*
	检查连接正常
	*/
	public synchronized boolean checkSocket() {
		if (skt == null)
			return false;
		if (skt.isClosed() || !skt.isConnected())
			return false;
		if (is == null)
			return false;
		if (os == null)
			return false;
		return true;
	}

	/*
	发送数据
	@param b - 发送的数据
	@return 实际发送的字节数, 如果返回负数表示有错误发生
	*/
	public synchronized int send(byte[] b) {
		try {
			os.write(b);
			os.flush();
		} catch (IOException e) {
			SMSPApp.myLog.writeLog("发送数据失败");
			e.printStackTrace();
			return -1;
		}

		return b.length;
	}

	/*
	接收数据,直到收满规定的字节数为止
	*/
	public synchronized int receive(byte[] b, int off, int len, boolean isBlock) {
		int left = len;	//剩余要接收的字节数
		int begin = off;
		int ret;

		// Non-blocking mode reads nothing and returns 0 unless all len bytes are already
		// available, so a partly arrived message stays in the stream for a later call.
		try {
			//如果是block方式，或数据准备好，就接收数据
			if (isBlock == false && is.available() < len)
				return 0;

			while (left > 0) {
				ret = is.read(b, begin, left);
				if (ret < 0)
					return -1;
				begin += ret;
				left -= ret;
			}
		} catch (IOException e) {
			SMSPApp.myLog.writeLog("接收数据失败");
			e.printStackTrace();
			return -1;
		}
		return len;
	}

	/**
	关闭socket
	**/
	public synchronized void closeSocket() {
		try {
			//关闭输入流
			if (is != null) {
				is.close();
				is = null;
			}

			//关闭输出流
			if (os != null) {
				os.close();
				os = null;
			}

			//关闭socket
			if (skt != null && !skt.isClosed()) {
				skt.close();
				skt = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
