/*
 * Digests the string's bytes in the platform default charset with MessageDigest, printing the
 * stack trace and returning null if that fails.
 */
package com.welravia.smsp;

import java.security.MessageDigest;

/*
计算MD5摘要，用于登录包的认证码
*/
public class MD5 {
	/*
	返回字符串s的16字节MD5摘要
	*/
	public byte[] getMD5ofStrToByte(String s) {
		try {
			return MessageDigest.getInstance("MD5").digest(s.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
