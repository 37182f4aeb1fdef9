package callalin;

import com.welravia.smsp.Helper;
import com.welravia.smsp.SMSPApp;
import com.welravia.smsp.smgp.PktDeliver;
import com.welravia.smsp.smgp.PktSubmitResp;

import java.io.UnsupportedEncodingException;

class TestThread  implements Runnable{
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
			if (packet != null) {
				System.out.println("pktLen:" + packet.pktLen);
				System.out.println("reqId:" + Integer.toHexString(packet.reqId));
				System.out.println("seqId:" + packet.seqId);
				System.out.println("msgId:" + Helper.bytes2String(packet.msgId, false));
				System.out.println("status:" + packet.status);
			}

			//接收submit的状态报告
			PktDeliver packet3 = mySMSPApp.recvSmgpSubmitRpt();
            if(packet3 != null){
            	System.out.println("收到Deliver消息包(状态报告)!!!!!");
            	System.out.println("pktLen:" + packet3.pktLen);
            	System.out.println("reqId:" + Integer.toHexString(packet3.reqId));
            	System.out.println("seqId:" + packet3.seqId);
            	System.out.println("msgId:" + Helper.bytes2String(packet3.msgId, false));
            	System.out.println("isReport:" + packet3.isReport); 
            	System.out.println("msgFormat:" + packet3.msgFormat); 
            	System.out.println("recvTime:" + Helper.bytes2String(packet3.recvTime)); 
            	System.out.println("srcTermId:" + Helper.bytes2String(packet3.srcTermId)); 
            	System.out.println("destTermId:" + Helper.bytes2String(packet3.destTermId)); 
            	System.out.println("msgLength:" + packet3.msgLength); 

            	System.out.println("msgContent:" + packet3.msgContent); 

            	System.out.println("reserve:" + Helper.bytes2String(packet3.reserve)); 

            	System.out.println("getId():" + Helper.bytes2String(packet3.getId(), false));
        		System.out.println("getsub():" + packet3.getsub());
        		System.out.println("getDlvrd():" + packet3.getDlvrd());
        		System.out.println("getSubmit_date():" + packet3.getSubmit_date());
        		System.out.println("getdone_date():" + packet3.getdone_date());
        		System.out.println("getStat():" + packet3.getStat());
        		System.out.println("getErr():" + packet3.getErr());
        		System.out.println("getText():" + packet3.getText());
        	}
				
           //收到上行消息	
	 			PktDeliver packet4 = mySMSPApp.recvSmgpDeliver();
	 			if(packet4 != null){			   
	 			    System.out.println("收到Deliver消息包!!!!!");
	 			    System.out.println("pktLen:" + packet4.pktLen);
	 			    System.out.println("reqId:" + Integer.toHexString(packet4.reqId));
	 			    System.out.println("seqId:" + packet4.seqId);
		 			System.out.println("msgId:" + Helper.bytes2String(packet4.msgId, false));
		 			System.out.println("isReport:" + packet4.isReport); 
		 			System.out.println("msgFormat:" + packet4.msgFormat); 
		 			System.out.println("recvTime:" + Helper.bytes2String(packet4.recvTime)); 
		 			System.out.println("srcTermId:" + Helper.bytes2String(packet4.srcTermId)); 
		 			System.out.println("destTermId:" + Helper.bytes2String(packet4.destTermId)); 
		 			System.out.println("msgLength:" + packet4.msgLength); 
			 		if(packet4.msgFormat == 0){
			 		   String bs = Helper.bytes2String(packet4.msgContent, false);
			 		   StringBuffer sbc = new StringBuffer();
			 		   for(int i = 0;i < bs.length() / 2;i++){
			 			   sbc.append((char)Integer.parseInt(bs.substring(i * 2, (i + 1) * 2), 16));
			 		   }
			 		   try {
						System.out.println("msgContent:" + new String(sbc.toString().getBytes(), "GBK")); 
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} 
			 		}else if(packet4.msgFormat == 8){
			 			String bs = Helper.bytes2String(packet4.msgContent, false);
			 		    StringBuffer sbc = new StringBuffer();
			 			for(int i = 0;i < bs.length() / 4;i++){
			 				sbc.append((char)Integer.parseInt(bs.substring(i * 4, (i + 1) * 4), 16));
			 			}
			 			try {
							System.out.println("msgContent:" + new String(sbc.toString().getBytes("GBK"), "GBK")); 
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} 	
			 		}else if(packet4.msgFormat == 15){
			 			System.out.println("msgContent:" + Helper.bytes2String(packet4.msgContent)); 		 			
			 		} 			 		
	 			}
		}
	}
}
