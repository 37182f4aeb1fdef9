/*
 * Opens the connection, starts a polling thread on it, sends one submit with fixed numbers and
 * text, then closes the connection.
 */
package callalin;

import com.welravia.smsp.Helper;
import com.welravia.smsp.MyLog;
import com.welravia.smsp.SMSPApp;

public class APITest {
	public static SMSPApp mySMSPApp = null;
	public static MyLog myLog = null;
	
	public static void main(String[] args) {
		try {
			mySMSPApp = new SMSPApp();

			if(mySMSPApp.initSmgpConn() == true){
				
				new Thread(new TestThread(mySMSPApp)).start();
				
				mySMSPApp.sendSmgpSubmit(Helper.getSeqId(), "10659733", "18000000000", 8, 6, "大家好", 1);			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after success, failed init or a caught exception alike.
		if (mySMSPApp != null) {
			mySMSPApp.exitSmgpConn();
		}
		if (myLog != null) {
			myLog.writeLog("程序退出");
		}
	}
}
