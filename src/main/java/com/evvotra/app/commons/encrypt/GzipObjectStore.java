/*
 * Stores a single serializable object as a gzip-compressed Java serialization stream and reads it
 * back from a file path, a file URI or any input stream. The format is an int count followed by
 * that many objects; the writers always put 1, and the readers read count objects and return the
 * last one. All errors are logged, and the readers then return null. Streams are closed from the
 * outermost wrapper inward.
 */
package com.evvotra.app.commons.encrypt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URI;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.log4j.Logger;

public class GzipObjectStore {

	private static Logger log = Logger.getLogger(GzipObjectStore.class);
	 
	public static void saveFile(Object o, String fileName) {
		FileOutputStream fout = null;
		GZIPOutputStream gzout = null;
		ObjectOutputStream oout = null;

		try {
			fout = new FileOutputStream(new File(fileName));
			gzout = new GZIPOutputStream(fout);
			oout = new ObjectOutputStream(gzout);
			// The count header drives the loop in the loaders; a count of 0 makes them return
			// null, and a count of 3 reads three objects and returns the third.
			oout.writeInt(1);
			oout.writeObject(o);
			oout.flush();
		} catch (IOException e) {
			log.error("压缩失败");
			log.error(ExceptionTrace.getStackTrace(e));
		}  finally{
			// 关闭流
			try {
				// Closing oout closes the whole chain and writes the gzip trailer; the separate
				// inner closes cover cases where an outer wrapper was never created, such as a
				// failed GZIPOutputStream constructor.
				if(oout!=null)
				oout.close();
			} catch (IOException e) {
				log.error("关闭文件流失败！");
				log.error(ExceptionTrace.getStackTrace(e));
			}
			try {
				if(gzout!=null)
					gzout.close();
			} catch (IOException e) {
				log.error("关闭文件流失败！");
				log.error(ExceptionTrace.getStackTrace(e));
			}
			try {
				if(fout!=null)
					fout.close();
			} catch (IOException e) {
				log.error("关闭文件流失败！");
				log.error(ExceptionTrace.getStackTrace(e));
			}
		}

	}
	
	/**
	 * Same as saveFile, but the target is given as a URI; new File(URI) throws
	 * IllegalArgumentException for URIs that are not hierarchical file: URIs, and this method does
	 * not catch it.
	 */
	public static void saveFileUri(Object o, URI fileName) {
		FileOutputStream fout = null;
		GZIPOutputStream gzout = null;
		ObjectOutputStream oout = null;

		try {
			fout = new FileOutputStream(new File(fileName));
			gzout = new GZIPOutputStream(fout);
			oout = new ObjectOutputStream(gzout);
			oout.writeInt(1);
			oout.writeObject(o);
			oout.flush();
		} catch (IOException e) {
			log.error("压缩失败");
			log.error(ExceptionTrace.getStackTrace(e));
		}  finally{
			// 关闭流
			try {
				if(oout!=null)
				oout.close();
			} catch (IOException e) {
				log.error("关闭文件流失败！");
				log.error(ExceptionTrace.getStackTrace(e));
			}
			try {
				if(gzout!=null)
					gzout.close();
			} catch (IOException e) {
				log.error("关闭文件流失败！");
				log.error(ExceptionTrace.getStackTrace(e));
			}
			try {
				if(fout!=null)
					fout.close();
			} catch (IOException e) {
				log.error("关闭文件流失败！");
				log.error(ExceptionTrace.getStackTrace(e));
			}
		}

	}

	/**
	 * Reads the format written by saveFile and returns null if the file is missing, is not gzip,
	 * or holds a class that is not on the classpath.
	 */
	public static Object loadFile( String fileName) {
		FileInputStream fin = null;
		GZIPInputStream gzin = null;
		ObjectInputStream oin = null;

		Object returnObj = null;
		try {
			fin = new FileInputStream(new File(fileName));
			gzin = new GZIPInputStream(fin);
			oin = new ObjectInputStream(gzin);
			int i = oin.readInt();
			for (int j = 0; j < i; j++) {
				returnObj = oin.readObject();
			}
		} catch (IOException e) {
			log.error("压缩失败");
			log.error(ExceptionTrace.getStackTrace(e));
		} catch (ClassNotFoundException e) {
			log.error("解压缩失败");
			log.error(ExceptionTrace.getStackTrace(e));
		}finally{
			// 关闭流
			try {
				if(oin!=null)
				oin.close();
			} catch (IOException e) {
				log.error("关闭文件流失败！");
				log.error(ExceptionTrace.getStackTrace(e));
			}
			try {
				if(gzin!=null)
					gzin.close();
			} catch (IOException e) {
				log.error("关闭文件流失败！");
				log.error(ExceptionTrace.getStackTrace(e));
			}
			try {
				if(fin!=null)
					fin.close();
			} catch (IOException e) {
				log.error("关闭文件流失败！");
				log.error(ExceptionTrace.getStackTrace(e));
			}
		}
		return returnObj;
	}
	
	/**
	 * Same as loadFile but for an already-open stream; closing gzin also closes the caller's
	 * stream, so a later close by the caller only repeats it.
	 */
	public static Object loadStream( InputStream inputStream) {
		GZIPInputStream gzin = null;
		ObjectInputStream oin = null;

		Object returnObj = null;
		try {
			gzin = new GZIPInputStream(inputStream);
			oin = new ObjectInputStream(gzin);
			int i = oin.readInt();
			for (int j = 0; j < i; j++) {
				returnObj = oin.readObject();
			}
		} catch (IOException e) {
			log.error("压缩失败");
			log.error(ExceptionTrace.getStackTrace(e));
		} catch (ClassNotFoundException e) {
			log.error("解压缩失败");
			log.error(ExceptionTrace.getStackTrace(e));
		}finally{
			// 关闭流
			try {
				if(oin!=null)
					oin.close();
			} catch (IOException e) {
				log.error("关闭文件流失败！");
				log.error(ExceptionTrace.getStackTrace(e));
			}
			try {
				if(gzin!=null)
					gzin.close();
			} catch (IOException e) {
				log.error("关闭文件流失败！");
				log.error(ExceptionTrace.getStackTrace(e));
			}
		}
		return returnObj;
	}
}
