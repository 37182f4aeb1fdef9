/*
 * Records a sent SUBMIT awaiting its response, keyed by sequence id and stamped with its send
 * time. isExpired compares that time plus SMSPApp.smspcfg.smWaitRespTime seconds against now.
 */
package com.welravia.smsp;

import java.util.Calendar;
import java.util.Date;

//等待应答消息结构
public class PktWaitingResp{
	/*
	seqId是对应的SEQ_ID
	*/
	public int seqId;	//唯一的索引号

	/*
	reqId是对应的请求id：
	0x00000002	SUBMIT
	*/
	public int reqId;
	
	/*
	表示本条信息发出的时间
	*/
	public Date d = null;

	public static final int SUBMIT = 0x00000002;

	public PktWaitingResp(int tmpSeqId){
		reqId = PktWaitingResp.SUBMIT;
		seqId = tmpSeqId;
		d = new Date();
	}
	//是否超时
	public boolean isExpired(){
		if(d==null)
			return true;

		Calendar now = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);
		cal.add(Calendar.SECOND, SMSPApp.smspcfg.smWaitRespTime);
		// A packet exactly at the deadline counts as expired, as does one with a null send time.
		if ( now.before(cal) ) {	//未过期
			return false;
		}else{			//过期了
			return true;
		}
	}
		
}
