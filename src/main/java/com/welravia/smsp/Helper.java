/*
 * Static helpers for a session sequence counter, bounds-checked byte zeroing and copying, hex and
 * text conversion of bytes, and appending bytes to a file. seqId is shared by the two synchronized
 * methods, and until initSeqId seeds it, getSeqId starts from 1.
 */
package com.welravia.smsp;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.Random;

public class Helper {
	static int seqId = 1;	//下一个要分配的会话序列号
	
	/*
	 * 初始化sessionId
	 */
	public static synchronized void initSeqId() {
		int id;
		
		//用随机数初始化会话id
		id = new Random().nextInt();
		
		//把id变成可用的sessionId  
		if (id < 0) id = -(id + 1);	//变成非负数
		if (id == 0) id = 1;
		
		seqId = id;
	}
	
	/*
	 * 得到一个新的会话id
	 */
	public static synchronized int getSeqId() {
		int id;
		id = seqId;
		// Returns the value before the increment; after MAX_VALUE the counter wraps to 1, never to
		// 0 or a negative.
		if (seqId < Integer.MAX_VALUE) seqId++;
		else seqId = 1;
		
		return id;
	}
	
	/*
	 将数组b全部置0
	*/
	public static void byteZero(byte[] b) {
		if (b == null) return;
		Helper.byteZero(b, 0, b.length);
	}
	
	/*
		将数组b从off开始的len个字节置0  
	*/
	public static void byteZero(byte[] b, int off, int len) {
		int tmpOff = off;
		int tmpLen = len;
		if (b == null) return ;
		if (tmpOff < 0) tmpOff = 0;
		if ( tmpOff >= b.length ) return ;
		if ( tmpLen <= 0) return ;
		int tmpEnd = tmpOff + tmpLen - 1;
		// The end is clamped to the array: with length 10, off 8 and len 5, only indexes 8 and 9
		// are cleared.
		if ( tmpEnd >= b.length) tmpEnd = b.length - 1;
		
		for (int i = tmpOff; i <= tmpEnd; i ++)
			b[i] = 0;
		
		return ;
	}
	
	/*
		将数组from从off开始的len个字节复制到to的begin开始的单元
	 */
	public static boolean byteCopy(byte[] from, int off, int len, byte[] to, int begin) {
		// Any out-of-range argument returns false before a byte is copied; even len 0 needs off
		// and begin inside their arrays.
		if (from == null || to == null) 
			return false;
		if (off < 0 || off >= from.length)
			return false;
		if (len < 0)
			return false;
		if ( off + len > from.length)
			return false;
		if ( begin < 0 || begin >= to.length)
			return false;
		if ( begin + len > to.length)
			return false;
		
		for (int i = 0; i < len; i++) {
			to[begin + i] = from[off + i];
		}
		
		return true;
	}
	
	/*
		将字节数组转换成16进制字符串
	 */
	public static String bytes2String(byte[] b, boolean prefix) {
		String s[] = {"0","1","2","3","4","5","6","7","8","9","a","b","c","d","e","f"};
		String result;
		if (b == null) return null;
		if (prefix) result ="0x";
		else result ="";
		for (int i=0; i<b.length; i++) {
			// Masking after the shift drops sign extension, so byte -1 yields "ff".
			result = result + s[(b[i]>>4) & 0x0f];	/*高四位*/
			result = result + s[b[i] & 0x0f];		/*低四位*/
		}
		return result;
	}
	
	/*
		将字节数组转换成字符串
	*/
	public static String bytes2String(byte[] b) {
		BufferedReader in;
		String line = null;
		try {
			ByteArrayInputStream bain = new ByteArrayInputStream(b);
			in = new BufferedReader(new InputStreamReader(bain));
			// Only the first line is returned, decoded in the platform default charset; empty
			// input or any exception gives null.
			line = in.readLine();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} 
		return line;
	}

	 /*
	 将字节数组追加写入到文件./conf/smsp.bytes中
	 */
	public static int writeBytes2File(byte[] b)
	{
		// Returns 0 for null, -1 on failure, else the byte count; the path is relative to the
		// working directory.
		if (b == null) return 0;
		try
		{
			//以追加方式写入二进制文件
			FileOutputStream fout = new FileOutputStream("./conf/smsp.bytes", true);
			fout.write(b);
			fout.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return -1;
		}

		return b.length;
	}
}
