/*
 * Writes and reads strings in app-private files, adding ".txt" to any name that lacks it; read
 * returns the whole file as one string, and I/O errors propagate to the caller.
 */
package com.zendania.xjkb.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class SaveFiles {  
	//把数据存储到手机指定文件中
    public static  void save(String file_name,Context context, String content) throws Exception {
        // For example, "cache" becomes "cache.txt", while "a.txt" stays as it is.
        if(!file_name.endsWith(".txt"))  
            file_name+=".txt";  
        // 把中文字符转换成utf-8编的字节数组  
         byte[] buf = file_name.getBytes("utf-8");  
         // 把字节数组变成字符串传进去  
         file_name = new String(buf, "utf-8");  
        // MODE_PRIVATE replaces any existing content of the file.
        FileOutputStream fos = context.openFileOutput(file_name,Context.MODE_PRIVATE); 
        // Encoded with the platform default charset; baos.toString in read decodes with the same
        // default.
        fos.write(content.getBytes());
        fos.close();
    }  
    //从文件中取出数据
    public static String read(String file_name,Context context) throws Exception {
        if(!file_name.endsWith(".txt"))  
            file_name+=".txt";  
        FileInputStream fis = context.openFileInput (file_name);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len=0;  
        // Copies the file in 1024-byte chunks until read returns -1 at end of file.
        while( (len=fis.read(buf)) != -1 ){
            baos.write(buf,0,len);
        }
        fis.close();  
        baos.close();  
        return baos.toString();//返回的是一个字符串，以后要解析成类，自己进行解析
    }
}
