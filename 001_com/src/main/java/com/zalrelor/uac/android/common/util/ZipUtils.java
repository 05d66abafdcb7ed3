/*
 * Compresses and restores data in two formats: zlib streams via Deflater and Inflater for UTF-8
 * strings, and gzip via GZIP streams for byte arrays. deflater pairs with inflater, and gz pairs
 * with ungz. The methods keep no shared state apart from the TAG string passed to each log call.
 * Errors are logged and reported to the caller as a null return rather than thrown.
 */
package com.zalrelor.uac.android.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;

/**
 *
 *  zip工具类
 */
public class ZipUtils {
    private static final String TAG = "ZipUtils";
    /**
     * 将字符串压缩成byte[]
     * @param buffer 要压缩的字符串
     * @return 压缩后的byte[]
     */
    public static byte[] deflater(String buffer){
        // A null or zero-length string returns null, the same value as a failed compression, so
        // callers cannot tell the two apart.
        if(isEmpty(buffer)){
            LOG.e(TAG,"buffer is empty while deflatering");
            return null;
        }
        //对源数据进行压缩
        try{
            byte[] input = buffer.getBytes("UTF-8");
            // This is only a scratch buffer for each deflate call. Output larger than the input,
            // as a one-character string gives once the zlib header and checksum are added, is
            // still collected in full over several loop passes.
            byte[] output = new byte[input.length];
            Deflater compresser = new Deflater();
            compresser.setInput(input);
            compresser.finish(); //终止压缩，缺了这句则返回的byte[]长度为0
            //使用默认压缩级别deflate，循环直到全部输出
            ByteArrayOutputStream bos = new ByteArrayOutputStream(input.length);
            // finished() turns true only after finish() was called and every compressed byte has
            // been taken out, so the loop drains the whole stream whatever the size of the chunks.
            while(!compresser.finished()){
                int n = compresser.deflate(output);
                bos.write(output, 0, n);
            }
            int len = bos.size();
            //释放内部资源
            compresser.end();
            //且检测压缩是否返回长度为0
            if(len > 0){
                return bos.toByteArray();
            }else{
                LOG.e(TAG,"deflate length is 0, failed");
            }
        } catch (UnsupportedEncodingException e) {
            LOG.e(TAG,"deflate failed(UnsupportedEncodingException)",e);
        }
        return null;
    }
    /**
     * 将压缩的byte[]转换为字符串
     * @param buffer 要解压的byte[]
     * @return 解压后的字符串
     */
    public static String inflater(byte[] buffer){
        // A null or empty array returns null before any Inflater is created, so the finally block
        // never sees an unallocated one.
        if(isEmpty(buffer)){
            LOG.e(TAG,"buffer is empty while inflatering");
            return null;
        }
        Inflater decompresser = new Inflater();
        try{
            // This scratch buffer is the size of the compressed input. Inflated text is usually
            // longer, so it arrives over several passes of the loop and is gathered in bos.
            byte[] output = new byte[buffer.length];
            decompresser.setInput(buffer,0,buffer.length);
            //循环解压，累计解压缩后的大小
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int len = 0;
            while(!decompresser.finished()){
                int n = decompresser.inflate(output);
                // When inflate makes no progress because it needs more input or a preset
                // dictionary, further calls would keep returning 0. Breaking here stops the loop
                // from spinning forever on a truncated or dictionary-based stream.
                if(n == 0 && (decompresser.needsInput() || decompresser.needsDictionary())){
                    break;
                }
                bos.write(output, 0, n);
                len += n;
            }
           
            if(len > 0){
                // len is the sum of every chunk written, so it equals bos.size(), and the whole
                // buffer is decoded as UTF-8.
                return new String(bos.toByteArray(),0,len,"UTF-8");
            }else{
                LOG.e(TAG,"inflate length is 0, failed");
            }
        
        } catch (UnsupportedEncodingException e) {
            LOG.e(TAG,"inflate failed(UnsupportedEncodingException)",e);
        } catch (DataFormatException e) {
            LOG.e(TAG,"inflate failed(DataFormatException)",e);
        }finally{
            //释放内部资源
            decompresser.end();
        }
        return null;
    }
  //gz压缩方法
    public static byte[] gz(byte[] data)
    {

        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPOutputStream gos = null;
        try {
            gos = new GZIPOutputStream(baos);
            gos.write(data);
            // Closing writes the gzip trailer before the bytes are read out; without it the result
            // would be missing its end.
            gos.close();
            return baos.toByteArray();
        } catch (IOException e) {
            LOG.e(TAG,"gzip failed(IOException)",e);
            // On an IOException the method returns null, and the finally block still runs its
            // cleanup.
            return null;
        }finally{
            try {
                if(null != gos){
                    gos.close();
                }
            } catch (Exception e) {
                LOG.e(TAG,"close GZIPOutputStream failed(Exception)",e);
            }
            try {
                if(null != bais){
                    bais.close();
                }
            } catch (Exception e) {
                LOG.e(TAG,"close ByteArrayInputStream failed(Exception)",e);
            }
            try {
                if(null != baos){
                    baos.close();
                }
            } catch (Exception e) {
                LOG.e(TAG,"close ByteArrayOutputStream failed(Exception)",e);
            }
            bais = null;
            baos = null;
            gos = null;
        }

    }

    //gz解压方法
    public static byte[] ungz(byte[] data){
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPInputStream gis = null;
        try {
            gis = new GZIPInputStream(bais);
            int n = 0;
            byte[] buffer = new byte[1024];
            // read returns -1 at end of stream, so a result of 0 or below ends the copy.
            while((n = gis.read(buffer)) > 0){
                baos.write(buffer, 0, n);
            }
            return baos.toByteArray();
        } catch (IOException e) {
            // Input that is not valid gzip fails here, either in the constructor's header check or
            // while reading, and yields null.
            LOG.e(TAG,"ungzip failed(IOException)",e);
            return null;
        }finally{
            try {
                if(null != gis){
                    gis.close();
                }
            } catch (Exception e) {
                LOG.e(TAG,"close GZIPInputStream failed(Exception)",e);
            }
            try {
                if(null != bais){
                    bais.close();
                }
            } catch (Exception e) {
                LOG.e(TAG,"close ByteArrayInputStream failed(Exception)",e);
            }
            try {
                if(null != baos){
                    baos.close();
                }
            } catch (Exception e) {
                LOG.e(TAG,"close ByteArrayOutputStream failed(Exception)",e);
            }
            bais = null;
            baos = null;
            gis = null;
        }
    }

	/**
	 * Shared by deflater to treat null and zero-length input the same way.
	 */
	private static boolean isEmpty(String s) {
		return null == s || s.length() <= 0;
	}

	 private static boolean isEmpty(byte[] b) {
	    	return null == b || b.length <= 0;
	    }
}
