/*
 * Writes timestamped lines to daily log files named from the configured log path and a caller's
 * suffix. The constructor reads SMSPConfig once to fix the name base, and each writeLog call
 * appends one line to the file for the current month and day.
 */
package com.welravia.smsp;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public class MyLog {
/*
    根据SMSPConfig里面指定的存放日志的路径，生成相应的日志文件
*/	
	String filepath;
	SMSPConfig smspcfg;
	public MyLog(String suffix)
	{
		try
		{
			smspcfg=new SMSPConfig();
			String strLogPath=smspcfg.logFile;   
			filepath=strLogPath+suffix+".log";
		}
		catch( Exception e )
		{
			
		}
	}


	public void writeLog( String msg )
	{
		try
		{
			String filename = filepath;
			
			java.util.Date d = new java.util.Date();
			String strDay=null;
			// Date.getMonth is zero-based, hence the +1 for GetMonthChar.
			String strMonth=GetMonthChar(d.getMonth()+1);
			if(d.getDate()>=10)
				strDay = d.getDate()+"";
			else
				strDay = "0"+d.getDate();
 			// The date goes after the ".log" base, so path "logs/" with suffix "sms" on 5 March
 			// gives "logs/sms.logMar05.log".
 			filename+=strMonth+strDay+".log";
			//开始写入
			File file=new File(filename);
			if (file.exists()==false)
			{
				file.createNewFile();
			}
			FileWriter fw=new FileWriter(filename,true);
			String strTime="[";
			// Hours are not zero-padded, so 9:05:03 is written as "[9:05:03]".
			strTime+=d.getHours()+":";
			if(d.getMinutes()<10)
				strTime+="0"+d.getMinutes()+":";
			else
				strTime+=d.getMinutes()+":";
			if(d.getSeconds()<10)
				strTime+="0"+d.getSeconds()+"]";
			else
				strTime+=d.getSeconds()+"]";

			fw.write( strTime + msg) ;

			// Each entry ends with CR LF.
			fw.write(13);
			fw.write(10);	//换行

			fw.flush();
			fw.close();
		}
		catch ( IOException e )
		{
			System.out.println(e);
		}
	}
	
	/**
	* 获取月份缩写字符串
	*/
	public String GetMonthChar(int month)
	{
		// Maps 1..12 to a three-letter abbreviation; any other value gives an empty string.
		switch (month)
		{
			case 1:
				return "Jan";
			case 2:
				return "Feb";
			case 3:
				return "Mar";
			case 4:
				return "Apr";
			case 5:
				return "May";
			case 6:
				return "Jun";
			case 7:
				return "Jul";
			case 8:
				return "Aug";
			case 9:
				return "Sep";
			case 10:
				return "Oct";
			case 11:
				return "Nov";
			case 12:
				return "Dec";
			}
			return "";
	}
	
}
