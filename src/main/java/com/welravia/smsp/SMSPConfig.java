/*
 * Loads the gateway connection, login, logging and message-default settings from a properties file
 * into public fields, checking them as it goes, and fixes the byte order that the packet classes
 * read through SMSPApp.smspcfg.bo when encoding and decoding. Construction either fills every
 * checked field or throws on the first missing or malformed key.
 */
package com.welravia.smsp;

import java.io.FileInputStream;
import java.nio.ByteOrder;
import java.util.Properties;

public class SMSPConfig {

	// 配置参数
	public String gwIp;
	public int	  gwPort;
	public int 	  gwKeepAliveTime;
	public String clientId;
	public String clientPwd;
	public String logFile;
	public int    smWaitRespTime;
	public byte   smMsgType;
	public byte	  smPriority;
	public String smServiceId;
	public String smFeeType;
	public String smFeeCode;
	public String smFixedFee;
	public String smSrcTermId;
	public String smChargeTermId;

	/**
	 * Byte order for all packet encoding and decoding; the constructor always sets big-endian,
	 * whatever the file says.
	 */
	public ByteOrder bo;

	public SMSPConfig()
	throws Exception
	{
		Properties ppty = new Properties();
		FileInputStream fin = null;
		bo = ByteOrder.BIG_ENDIAN;

		try {
			// Relative path, so it resolves against the process working directory.
			fin	= new FileInputStream("./conf/smsp.Properties");
			ppty.load(fin);
			fin.close();
		} catch (Exception ex) {
				throw ex;
		}
		// 读取系统参数配置
		gwIp = ppty.getProperty("GW_IP");
		if (gwIp == null) {
				throw new Exception("Error:Parameter GW_IP does not exist!");
		}
		if (gwIp.equals("")) {
				throw new Exception("Error:Parameter GW_IP is incorrect!");
		}
		// Integer.decode accepts decimal, 0x or # hex and leading-zero octal, so "0x1F" gives 31
		// and "010" gives 8; a missing key hands decode null, which throws.
		gwPort =   Integer.decode(ppty.getProperty("GW_PORT"));
		gwKeepAliveTime = Integer.decode(ppty.getProperty("GW_KEEPALIVE_TIME"));
		// 读取短信网关参数
		clientId = ppty.getProperty("CLIENT_ID");
		if (clientId == null) {
				throw new Exception("Error:Parameter CLIENT_ID does not exist!");
		}
		clientPwd = ppty.getProperty("CLIENT_PWD");
		if (clientPwd == null) {
				throw new Exception("Error:Parameter CLIENT_PWD does not exist!");
		}
		// 日志相关
		logFile = ppty.getProperty("LOG_FILE");
		if (logFile == null) {
				throw new Exception("Error:Parameter LOG_FILE does not exist!");
		}
		if (logFile.equals("")) {
				throw new Exception("Error:Parameter LOG_FILE is incorrect!");
		}
		smWaitRespTime = Integer.decode(ppty.getProperty("SM_WAIT_RESP_TIME"));
		// Byte.decode limits values to -128..127, so "200" throws NumberFormatException.
		smMsgType = Byte.decode(ppty.getProperty("SM_MSG_TYPE"));
		smPriority = Byte.decode(ppty.getProperty("SM_PRIORITY"));
		smServiceId = ppty.getProperty("SM_SERVICE_ID");
		if (smServiceId == null) {
				throw new Exception("Error:Parameter SM_SERVICE_ID does not exist!");
		}
		smFeeType = ppty.getProperty("SM_FEE_TYPE");
		if (smFeeType == null) {
				throw new Exception("Error:Parameter SM_FEE_TYPE does not exist!");
		}
		smFeeCode = ppty.getProperty("SM_FEE_CODE");
		if (smFeeCode == null) {
				throw new Exception("Error:Parameter SM_FEE_CODE does not exist!");
		}
		smFixedFee = ppty.getProperty("SM_FIXED_FEE");
		if (smFixedFee == null) {
				throw new Exception("Error:Parameter SM_FIXED_FEE does not exist!");
		}
		smChargeTermId = ppty.getProperty("SM_CHARGE_TERM_ID");
		if (smChargeTermId == null) {
				throw new Exception("Error:Parameter SM_CHARGE_TERM_ID does not exist!");
		}
	}

	public static void main(String[] args) {

		// Casting 0x0f to byte keeps the value 15, so this prints 15.
		byte MSG_FORMAT = 12;
		int ff = 0x0f;

		MSG_FORMAT = (byte)ff;

		System.out.println(MSG_FORMAT);
	}
}
