/*
 * Polls one shared app object in an endless loop: each pass pings the gateway, calls receivePkt,
 * then asks in turn for a submit response, a status report and an uplink message, printing the
 * fields of whichever are present. The loop has no exit condition, so the thread keeps polling for
 * the life of the process.
 */
package callalin;

import com.welravia.smsp.Helper;
import com.welravia.smsp.SMSPApp;
import com.welravia.smsp.smgp.PktDeliver;
import com.welravia.smsp.smgp.PktSubmitResp;

import java.io.UnsupportedEncodingException;

class TestThread  implements Runnable{
	/**
	 * The same instance is used by the thread that created this one, which sends and later exits
	 * on it.
	 */
	private SMSPApp mySMSPApp;
	
	public TestThread(SMSPApp _mySMSPApp){
		mySMSPApp = _mySMSPApp;		
	}
	
	public void run(){
		while(true){
			mySMSPApp.pingGateway();		
			mySMSPApp.receivePkt();
			
			//接收submit的回应
			PktSubmitResp packet = mySMSPApp.recvSmgpSubmitRsp();
			// A null result skips the printing for that kind of packet only; the later polls in
			// the pass still run.
			if (packet != null) {
				System.out.println("pktLen:" + packet.pktLen);
				// The request id is shown in hexadecimal.
				System.out.println("reqId:" + Integer.toHexString(packet.reqId));
				System.out.println("seqId:" + packet.seqId);
				System.out.println("msgId:" + Helper.bytes2String(packet.msgId, false));
				System.out.println("status:" + packet.status);
			}

			//接收submit的状态报告
			PktDeliver report = mySMSPApp.recvSmgpSubmitRpt();
            if(report != null){
            	System.out.println("收到Deliver消息包(状态报告)!!!!!");
            	System.out.println("pktLen:" + report.pktLen);
            	System.out.println("reqId:" + Integer.toHexString(report.reqId));
            	System.out.println("seqId:" + report.seqId);
            	System.out.println("msgId:" + Helper.bytes2String(report.msgId, false));
            	System.out.println("isReport:" + report.isReport); 
            	System.out.println("msgFormat:" + report.msgFormat); 
            	System.out.println("recvTime:" + Helper.bytes2String(report.recvTime)); 
            	System.out.println("srcTermId:" + Helper.bytes2String(report.srcTermId)); 
            	System.out.println("destTermId:" + Helper.bytes2String(report.destTermId)); 
            	System.out.println("msgLength:" + report.msgLength); 

            	System.out.println("msgContent:" + report.msgContent); 

            	System.out.println("reserve:" + Helper.bytes2String(report.reserve)); 

            	System.out.println("getId():" + Helper.bytes2String(report.getId(), false));
        		System.out.println("getsub():" + report.getsub());
        		System.out.println("getDlvrd():" + report.getDlvrd());
        		System.out.println("getSubmit_date():" + report.getSubmit_date());
        		System.out.println("getdone_date():" + report.getdone_date());
        		System.out.println("getStat():" + report.getStat());
        		System.out.println("getErr():" + report.getErr());
        		System.out.println("getText():" + report.getText());
        	}
				
           //收到上行消息	
	 			PktDeliver deliver = mySMSPApp.recvSmgpDeliver();
	 			if(deliver != null){			   
	 			    System.out.println("收到Deliver消息包!!!!!");
	 			    System.out.println("pktLen:" + deliver.pktLen);
	 			    System.out.println("reqId:" + Integer.toHexString(deliver.reqId));
	 			    System.out.println("seqId:" + deliver.seqId);
		 			System.out.println("msgId:" + Helper.bytes2String(deliver.msgId, false));
		 			System.out.println("isReport:" + deliver.isReport); 
		 			System.out.println("msgFormat:" + deliver.msgFormat); 
		 			System.out.println("recvTime:" + Helper.bytes2String(deliver.recvTime)); 
		 			System.out.println("srcTermId:" + Helper.bytes2String(deliver.srcTermId)); 
		 			System.out.println("destTermId:" + Helper.bytes2String(deliver.destTermId)); 
		 			System.out.println("msgLength:" + deliver.msgLength); 
			 		// Format 0 content is turned into a hex string and each pair of digits becomes
			 		// one char holding that byte value, e.g. "4142" gives 'A' and 'B'; an odd
			 		// trailing digit is dropped by the integer division.
			 		if(deliver.msgFormat == 0){
			 		   String bs = Helper.bytes2String(deliver.msgContent, false);
			 		   StringBuffer sbc = new StringBuffer();
			 		   for(int i = 0;i < bs.length() / 2;i++){
			 			   sbc.append((char)Integer.parseInt(bs.substring(i * 2, (i + 1) * 2), 16));
			 		   }
			 		   try {
						// getBytes() encodes with the platform default charset before the bytes
						// are decoded as GBK.
						System.out.println("msgContent:" + new String(sbc.toString().getBytes(), "GBK")); 
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} 
			 		}else if(deliver.msgFormat == 8){
			 			String bs = Helper.bytes2String(deliver.msgContent, false);
			 		    StringBuffer sbc = new StringBuffer();
			 			// Format 8 takes four hex digits per char, so each char is one 16-bit code
			 			// unit, e.g. "4F60" gives '你'.
			 			for(int i = 0;i < bs.length() / 4;i++){
			 				sbc.append((char)Integer.parseInt(bs.substring(i * 4, (i + 1) * 4), 16));
			 			}
			 			try {
							// The chars are encoded to GBK and decoded from GBK again, so the
							// printed text is the chars as built above.
							System.out.println("msgContent:" + new String(sbc.toString().getBytes("GBK"), "GBK")); 
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} 	
			 		}else if(deliver.msgFormat == 15){
			 			// Format 15 content goes through the one-argument bytes2String; any other
			 			// format prints no content line.
			 			System.out.println("msgContent:" + Helper.bytes2String(deliver.msgContent)); 		 			
			 		} 			 		
	 			}
		}
	}
}
