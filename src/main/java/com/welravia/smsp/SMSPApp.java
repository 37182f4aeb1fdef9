/*
 * Runs a gateway client loop: the constructor builds the shared config, log and socket, then
 * dowork() logs in and, once per second, submits a fixed message, sends a keep-alive when due,
 * drains incoming packets and checks standard input for quit. initSmgpConn() is the login path,
 * and pingGateway() calls it again whenever the socket check fails or isLogined has been cleared.
 * receivePkt() clears that flag on read errors, bad lengths or an exit packet. Submit responses,
 * uplink messages and status reports are queued in three vectors that the recv methods drain
 * oldest first.
 */
package com.welravia.smsp;

import com.welravia.smsp.smgp.PktActiveTest;
import com.welravia.smsp.smgp.PktActiveTestResp;
import com.welravia.smsp.smgp.PktDeliver;
import com.welravia.smsp.smgp.PktDeliverResp;
import com.welravia.smsp.smgp.PktExit;
import com.welravia.smsp.smgp.PktExitResp;
import com.welravia.smsp.smgp.PktLogin;
import com.welravia.smsp.smgp.PktLoginResp;
import com.welravia.smsp.smgp.PktSubmit;
import com.welravia.smsp.smgp.PktSubmitResp;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/*
短信网关模拟器程序
*/
public class SMSPApp {
	/*
	配置对象
	*/
	public static SMSPConfig smspcfg = null;

	/*
	记录日志
	*/
	public static MyLog myLog = null;

	/*
	网关连接
	*/
	public static MySocket mySocket = null;

	/*
	上次ping短信网关的时间
	*/
	Date gwKeepAliveTime = null;

	/*
	上次发送submit消息的时间
	*/
	Date smSendTime = null;
	/*
	信息报告队列,短信网关主动发送来的信息报告保存在这里
	@see PktSubmitResp 
	*/
	Vector v_SubmitResp = null;
	

	/*
	短信上行接收队列,短信网关主动发送来的短信上行信息报告保存在这里
	@see PktDeliver 
	*/
	Vector v_gw_Deliver = null;	
	
	/*
	短信状态报告接收队列,短信网关主动发送来的等待被取出的状态报告
	@see PktDeliver 
	*/
	Vector v_gw_Deliver_isreport = null;	
	/*
	should I exit?
	*/
	boolean exitFlag =false;
	
	/**
	 * Cleared by receivePkt() on a read error, an out-of-range length or an exit packet; this
	 * stops its loop and makes the next due pingGateway() log in again.
	 */
	boolean isLogined;
	
	/**
	 * Length of a packet whose 4-byte header has been read but whose body has not yet fully
	 * arrived; 0 means the next read is a header. It survives across receivePkt() calls and is
	 * reset on a successful login.
	 */
	int pktLen;
	
	/*
	初始化配置、日志和网关连接
	*/
	public SMSPApp() throws Exception {
		// myLog must exist before any mySocket.connect(), because connect() logs through it.
		smspcfg = new SMSPConfig();
		myLog = new MyLog("smsp");
		mySocket = new MySocket(smspcfg.gwIp, smspcfg.gwPort);
		gwKeepAliveTime=new Date();
		smSendTime=new Date();
		v_SubmitResp=new Vector();
		v_gw_Deliver=new Vector();
		v_gw_Deliver_isreport=new Vector();
		isLogined=false;
		pktLen=0;
		Helper.initSeqId();
	}

/*
ping gateway
*/
	public void pingGateway(){
		Calendar now = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		cal.setTime(gwKeepAliveTime);
		// Keep-alive is throttled: with gwKeepAliveTime set to 30, nothing happens until 30 s
		// after the last ping or login.
		cal.add(Calendar.SECOND, smspcfg.gwKeepAliveTime);
		if ( now.before(cal) ) {	//未过期
			return;
		}

		try {
			if(!mySocket.checkSocket() || !isLogined){
				//连接被关闭或不存在，重新连接
				System.out.println("重新登入！");
				initSmgpConn();
				// Reached only if login did not throw; after a failure the timestamp stays old, so
				// the next call tries to log in again.
				gwKeepAliveTime=new Date();
				return;
			}else{
				
				//发送PktActiveTest包
				PktActiveTest pktActiveTest=new PktActiveTest(Helper.getSeqId());
				myLog.writeLog("pingGateway().发送pktActiveTest包");
				System.out.println("pingGateway().发送pktActiveTest包");
				if(mySocket.send(pktActiveTest.toBytes()) == -1){
					//发送失败，重新登录
					System.out.println("重新登入！");
					initSmgpConn();
					
				}
				gwKeepAliveTime=new Date();
			}
		}catch (Exception e) {
			myLog.writeLog("ping网关失败");
			e.printStackTrace();
		}

	}
	//初始化短信网关连接，发送登录包
	public boolean initSmgpConn() throws Exception{
		PktLogin pktLogin=null;
		myLog.writeLog("开始登录网关");
		
		this.isLogined=false;
		//初始化网关连接
		mySocket.connect();
		
		//发送登陆包
		pktLogin=new PktLogin(Helper.getSeqId());
		//初始化登陆包内容
		if(pktLogin.reset()==false)
		{
			throw new Exception("Error:Reset PktLogin fail!");
		}
		
		if(mySocket.send(pktLogin.toBytes())==-1)
		{
			throw new Exception("Error:Send PktLogin fail!");
		}
		try {
			 // The login response is read without blocking, after waiting smWaitRespTime seconds,
			 // so a reply that arrives later than that makes the login throw.
			 Thread.sleep(smspcfg.smWaitRespTime * 1000);
		} catch (Exception e) {}
		//接收登入应答包
		byte[] b= new byte[PktLoginResp.PKT_LEN];
		//非block方式，数据准备好才接收数据
		System.out.println("接收PktLoginResp包");
		if(mySocket.receive(b, 0, b.length, false)!=PktLoginResp.PKT_LEN)
		{
			throw new Exception("Error:Receive PktLoginResp fail!");
		}
		
		PktLoginResp pktLoginResp=new PktLoginResp();
		if(pktLoginResp.fromBytes(b)==false)
		{
			throw new Exception("Error:Parse PktLoginResp fail!");
		}
		// Login succeeds only when the reply echoes the request's sequence id and has status 0;
		// pktLen is cleared so that packet reading restarts at a length header.
		if(pktLoginResp.seqId == pktLogin.seqId && pktLoginResp.status == 0)
		{
			isLogined=true;
			pktLen=0;
			myLog.writeLog("登录网关成功");
			//登录成功
		}
		else
		{
			throw new Exception("Error:Login fail!");
		}
		return isLogined;
	}

	//用参数seqId作为序列号发送新的submit包。
	//返回写入远程实体的字节数
	public int sendSmgpSubmit(int seqId, String srcAddr, String dstAddr, int msgFmt, int msgLen, String content, int needRpt) {
		// Returns -1 when not connected or logged in, when any field setter fails, or when check()
		// rejects the packet; otherwise it returns the byte count from send().
		PktSubmit pktSubmit;
		int result=-1;
		try {
			if(!mySocket.checkSocket() || !isLogined)
			{	
				//连接被关闭或不存在，不能提交数据
				return result;
			}
			else
			{
				pktSubmit=new PktSubmit(seqId);
				//初始化
				if(pktSubmit.reset()==false)
					return -1;
				//设置源地址
				if(pktSubmit.setSrcTermId(srcAddr)==false)
					return -1;
				//设置目标地址
				if(pktSubmit.setDestTermId(dstAddr)==false)
					return -1;
				//设置请求格式
				if(pktSubmit.setmsgFormat(msgFmt)==false)
					return -1;
				//设置信息长度
				if(pktSubmit.setmsgLength(msgLen)==false)
					return -1;
				//设置短信内容	
				if(pktSubmit.setMsgContent(content,msgLen)==false)
					return -1;
				//设置是否需要Report	
				if(pktSubmit.setneedReport(needRpt)==false)
					return -1;
				//开始发送
				if(pktSubmit.check())
				{
					myLog.writeLog("sendSmgpSubmit().发送pktSubmit包");
					result=mySocket.send(pktSubmit.toBytes());					
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			return result;
		}	
		return result;
	}

	//接收SMGateway发送来的信息包
	public void receivePkt()  {
		byte[] b=new byte[0];
		int reqId=0;
		boolean rst;
		int ret;
		/*
			接收包队列，如果超过10000条将被删除
		*/
		for(int i=v_SubmitResp.size();i>10000;i--)
		{
			// Removes the oldest entry; the loop counts down from the size to 10001, so a queue of
			// 10003 loses three items and ends at 10000.
			v_SubmitResp.remove(0);
			myLog.writeLog("删除队列v_SubmitResp");
		}
		for(int j=v_gw_Deliver.size();j>10000;j--)
		{
			v_gw_Deliver.remove(0);
			myLog.writeLog("删除队列v_gw_Deliver");
		}
		for(int z=v_gw_Deliver_isreport.size();z>10000;z--)
		{
			v_gw_Deliver_isreport.remove(0);
			myLog.writeLog("删除队列v_gw_Deliver_isreport");
		}

		// Two-phase read driven by pktLen: first a 4-byte length header, then the rest of the
		// packet, each taken only when fully available. On an incomplete packet the loop returns
		// and resumes at the same phase on the next call.
		while(mySocket.checkSocket() && isLogined)
		{
			if(pktLen==0)
			{
				b= new byte[4];
				//非block方式，数据准备好才接收数据
				ret=mySocket.receive(b, 0, b.length, false);
				if(ret==-1)
				{
					this.isLogined=false;
					return;
				}
				else if(ret ==0)
				{
					//socket中没有可读的数据就返回;
					return;
				}
				else
				{
					ByteBuffer bb= ByteBuffer.wrap(b,0,4);
					bb.order(smspcfg.bo);
					pktLen=bb.getInt();
				
				}
				// Lengths outside 12..341 clear isLogined, which ends the loop; pktLen keeps the
				// bad value until a successful login resets it.
				if(pktLen<12 || pktLen >341)
				{
					//数据非法
					isLogined=false;
					continue;
				}
				
				//已经取得包的长度了
				continue;
			}
				
			// The body is read in after the first 4 bytes and the length is written back into
			// them, so b holds the whole packet for fromBytes; for pktLen 12, 8 bytes land in
			// b[4..11].
			b= new byte[pktLen];
			//非block方式，数据准备好才接收数据
			ret = mySocket.receive(b, 4, b.length-4, false);
		
			if(ret==-1)
			{
				isLogined=false;
				return;
			}
			else if(ret ==0)
			{
				//socket中没有可读的数据就返回;
				return;
			}

			ByteBuffer bb= ByteBuffer.wrap(b,0,b.length);
			bb.order(smspcfg.bo);
			bb.putInt(pktLen);
			pktLen=0;
			
			// Skip the length field to reach the request id in bytes 4 to 7; a packet whose id
			// matches none of the branches below is consumed and dropped.
			bb.position(0);
			bb.getInt();
			
			reqId=bb.getInt();
			myLog.writeLog("receivePkt().收到reqId:"+Integer.toHexString(reqId));
			if(reqId== PktActiveTest.REQ_ID){				//测试消息
				PktActiveTest pktActiveTest =new PktActiveTest();
				rst=pktActiveTest.fromBytes(b);
				// A packet that fails to parse has already been consumed and is skipped.
				if(rst==false)
					continue;
				PktActiveTestResp pktActiveTestResp=new PktActiveTestResp(pktActiveTest.seqId);
				//发送回应是否测试在线消息等
				if(mySocket.checkSocket() && isLogined)
					mySocket.send(pktActiveTestResp.toBytes());
				System.out.println("receivePkt().收到ActiveTest消息reqId:"+Integer.toHexString(reqId));
			}
			if(reqId== PktExit.REQ_ID){				//对方断开连接
				System.out.println("收到PktExit包");
				PktExit pktExit =new PktExit();
				rst=pktExit.fromBytes(b);
				if(rst==false)
					continue;
				PktExitResp pktExitResp=new PktExitResp(pktExit.seqId);
				//发送回应
				if(mySocket.checkSocket() && isLogined)
				{
					System.out.println("发送pktExitResp包");
					mySocket.send(pktExitResp.toBytes());
				}
				// The peer is leaving, so the loop ends and the next due ping logs in again.
				isLogined=false;
			}
			
			if(reqId==PktSubmitResp.REQ_ID){				//submit响应
				PktSubmitResp pktSubmitResp=new PktSubmitResp();
				rst=pktSubmitResp.fromBytes(b);				
				if(rst==false)
					continue;
				myLog.writeLog("pktSubmitResp接收状态："+pktSubmitResp.status);
				myLog.writeLog("收到PktSubmitResp");
				this.v_SubmitResp.add(pktSubmitResp);
			}

			if(reqId== PktDeliver.REQ_ID){				//Deliver消息
				PktDeliver pktDeliver=new PktDeliver();
				rst=pktDeliver.fromBytes(b);		
				if(rst==false)
					continue;
				PktDeliverResp pktDeliverResp = new PktDeliverResp(pktDeliver.seqId);
				
				// The reply echoes the first 10 bytes of the delivered message id with status 0,
				// and it is sent before the packet is queued.
				Helper.byteCopy(pktDeliver.msgId,0,10,pktDeliverResp.msgId,0);
				pktDeliverResp.status=0;
				if(mySocket.checkSocket() && isLogined)
				{	//发送回应
					mySocket.send(pktDeliverResp.toBytes());
				}
				myLog.writeLog("pktDeliver.isReport:"+pktDeliver.isReport);
				// isReport 0 marks an uplink message; any other value is a status report, which is
				// kept in a separate queue.
				if(pktDeliver.isReport==0)
				{
					this.v_gw_Deliver.add(pktDeliver);
					myLog.writeLog("收到收到PktDeliver短信上行消息包");
				}
				else
				{
					this.v_gw_Deliver_isreport.add(pktDeliver);
					myLog.writeLog("收到收到PktDeliver短信状态报告消息包");
				}
			}
		}
	}

	//取出队列中最早收到的submit响应。
	//队列为空时返回null。
	public PktSubmitResp recvSmgpSubmitRsp(){
		// Queues are FIFO: remove(0) returns the oldest response.
		if(v_SubmitResp!=null && v_SubmitResp.size()>0)
		{
			return (PktSubmitResp) v_SubmitResp.remove(0);
		}
		else
		{
			return null;
		}
	}

	//接受短信息的信息报告。
	//短信网关主动发送来的待处理信息报告队列，如果取不到返回null。
	public PktDeliver recvSmgpSubmitRpt(){
		if(v_gw_Deliver_isreport!=null && v_gw_Deliver_isreport.size()>0)
		{
			return (PktDeliver) v_gw_Deliver_isreport.remove(0);
		}
		else
		{
			return null;
		}
	}
	
	//接受短信上行消息
	//短信网关主动发送来的待处理短信上行消息队列，如果取不到返回null。
	public PktDeliver recvSmgpDeliver(){
		if(v_gw_Deliver!=null && v_gw_Deliver.size()>0)
		{
			return (PktDeliver) v_gw_Deliver.remove(0);
		}
		else
		{
			return null;
		}
	}

	//工作循环。
	//发送短信息，定时发送active_test消息，连接失效时重新登录，接收网关消息，输入quit时退出。
	public void dowork() throws Exception {
		//连接短信网关
		this.initSmgpConn();
 	    BufferedReader in = new BufferedReader(new InputStreamReader(System.in)); 
		//循环函数
		while(!exitFlag)
		{
			// A fixed test message is submitted on every pass; when not logged in, the submit just
			// returns -1.
			try
			{
				//发送短信息
				sendSmgpSubmit(Helper.getSeqId(),"10660001","059100000000",15,7,"大家好!",1);
				//ping网关
				this.pingGateway();
				//接收网关发送来的信息
				this.receivePkt();
				//判断键盘输入
				if(in.ready())
				{
					// Reached only after ready() reports input, so the loop does not wait on an
					// idle keyboard; only the exact line quit stops it.
					String line=in.readLine();
					if( line!=null && line.equals("quit"))
					{
						exitFlag = true;
						in.close();
					}
				}

				//等待 1秒
				Thread.sleep( 1000 );			
			}
			catch(Exception e)
			{
				// Errors in one pass are printed and the loop carries on.
				e.printStackTrace();
			} 
		}
	}

	/*
	exit from gateway
	*/
	public void exitSmgpConn() {
		/*
		close socket
		*/
		System.out.println("开始关闭socket");
		// Only the socket is closed; no exit packet is sent to the gateway.
		if(myLog!=null)
		{
			myLog.writeLog("开始关闭socket");
		}
		if(mySocket!=null)
		{
			mySocket.closeSocket();	
		}
		System.out.println("关闭socket完成");
		if(myLog!=null)
		{
			myLog.writeLog("关闭socket完成");
		}
	}

	//程序主函数
	public static void main(String[] args) {
		SMSPApp mySMSPApp = null;
		try {
			//初始化
			mySMSPApp = new SMSPApp();
			myLog.writeLog("程序开始工作");
			//开始工作
			mySMSPApp.dowork();
			myLog.writeLog("程序正常结束");
		}
		catch (Exception e) {
			// myLog is null if the constructor failed before creating it; in that case mySMSPApp
			// also stays null, so exitSmgpConn() is skipped.
			if(myLog!=null)
			{
				myLog.writeLog("程序异常结束");
			}
			e.printStackTrace();
		}
		//退出
		if (mySMSPApp != null){
			mySMSPApp.exitSmgpConn();
		}	
		if(myLog!=null)
		{
			myLog.writeLog("程序退出");
		}
	}
}
