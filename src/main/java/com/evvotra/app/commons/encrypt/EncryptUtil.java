/*
 * Encrypts and decrypts strings, byte arrays and serialized objects with a DES secret key that is
 * stored as a gzip-compressed serialized object beside this class on the classpath.
 * generateKeyFile creates the key and writes it through GzipObjectStore.saveFile, and readKey
 * loads it back through GzipObjectStore.loadStream. Every public crypto method reads the key again
 * and builds a fresh Cipher, so no cipher state is shared between calls. Failures are logged or
 * printed rather than thrown, and most methods then return null.
 */
package com.evvotra.app.commons.encrypt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

public class EncryptUtil {
	
	private static Logger log = Logger.getLogger(EncryptUtil.class);
	
	/**
	 * Holds the last path computed by getKeyFilePath.
	 */
	private static String keyFilePath = null;
	
	// 从类路径读取密钥文件
	private static InputStream openKeyStream(){
		// The name is relative, so it resolves inside this class's package directory, which is the
		// same place getKeyFilePath writes to.
		return EncryptUtil.class.getResourceAsStream("contract.zs");
	}
	 
	
	private static String getKeyFilePath(){
		// getResource("") gives the classpath root as a URL; stripping "file:" and decoding only
		// %20 turns, for example, "file:/opt/my%20app/classes/" into "/opt/my app/classes/".
		String fp =EncryptUtil.class.getClassLoader().getResource("").toString().replace("file:", "").replace("%20", " ");
		keyFilePath = fp + "com/evvotra/app/commons/encrypt/contract.zs";
		return keyFilePath;
	}
	
	
	/**
	 * Overwrites any existing key file, so data encrypted under the previous key can no longer be
	 * decrypted with the new one.
	 */
	public static void generateKeyFile( ) {
		KeyGenerator gen = null;
		try {
			gen = KeyGenerator.getInstance("DES");
			gen.init(56);
			SecretKey key = gen.generateKey();
			GzipObjectStore.saveFile( key, getKeyFilePath());
		} catch (NoSuchAlgorithmException e) {
			log.info("no such algorithm");
			log.error(ExceptionTrace.getStackTrace(e));
		}
	}
	
	/**
	 * Returns null when the resource is missing or unreadable; callers then fail in Cipher.init
	 * and land in their own catch blocks.
	 */
	private static SecretKey readKey(){
		SecretKey c = null;
		InputStream in = null;
		try{
			in = openKeyStream();
			c = (SecretKey) GzipObjectStore.loadStream( in);
		}catch (Exception e) {
			log.info("error when read the keyFile");
			log.error(ExceptionTrace.getStackTrace(e));
		}finally{
			if(in!=null){
				try {
					in.close();
				} catch (IOException e) {
					log.error("关闭文件流失败！");
					log.error(ExceptionTrace.getStackTrace(e));
				}
			}
		}
		return c;
	}
	 
	/**
	 * Uses the platform default charset and the provider's default DES mode and padding, then
	 * Base64-encodes the result; with PKCS5 padding, a 5-byte input becomes one 8-byte block (12
	 * Base64 characters), and an 8-byte input becomes 16 bytes (24 characters).
	 */
	public static String encrypt( String src) {
		SecretKey key = readKey();
		Cipher c = null;
		try {
			c = Cipher.getInstance("DES");
			c.init(Cipher.ENCRYPT_MODE, key);
		} catch (Exception e) {
			log.error(ExceptionTrace.getStackTrace(e));
			log.info("Error when create the cipher");
			e.printStackTrace();
			return null;
		}

		byte[] encryResult = null;
		try {
			encryResult = c.doFinal(src.getBytes());
		} catch (IllegalBlockSizeException e) {
			log.error(ExceptionTrace.getStackTrace(e));
		} catch (BadPaddingException e) {
			log.error(ExceptionTrace.getStackTrace(e));
		}
		return new String(Base64.encodeBase64(encryResult));
	}

	/**
	 * Reverses encrypt; input whose decoded length is not a multiple of 8, or whose padding does
	 * not check out under the current key, returns null.
	 */
	public static String decrypt( String src) {
		SecretKey key = readKey();
		Cipher c = null;
		try {
			c = Cipher.getInstance("DES");
			c.init(Cipher.DECRYPT_MODE, key);
		} catch (Exception e) {
			log.info("Error when create the cipher");
			log.error(ExceptionTrace.getStackTrace(e));
			return null;
		}
		// Base64 must be removed before decryption because encrypt applied it last.
		byte[] srcD = Base64.decodeBase64(src.getBytes());
		try {
			srcD = c.doFinal(srcD);
		} catch (IllegalBlockSizeException e) {
			log.error(ExceptionTrace.getStackTrace(e));
			return null;
		} catch (BadPaddingException e) {
			log.error(ExceptionTrace.getStackTrace(e));
			return null;
		}
		return new String(srcD);

	}
	
	/**
	 * Reverses encryptToBytes, so the input must be the raw ciphertext and not the Base64 text
	 * produced by encrypt.
	 */
	public static String decryptBytes( byte[] src) {
		SecretKey key = readKey();
		Cipher c = null;
		try {
			c = Cipher.getInstance("DES");
			c.init(Cipher.DECRYPT_MODE, key);
		} catch (Exception e) {
			log.error(ExceptionTrace.getStackTrace(e));
			log.info("Error when create the cipher");
			return null;
		}
		try {
			src = c.doFinal(src);
		} catch (IllegalBlockSizeException e) {
			log.error(ExceptionTrace.getStackTrace(e));
			return null;
		} catch (BadPaddingException e) {
			log.error(ExceptionTrace.getStackTrace(e));
			return null;
		}
		return new String( src );

	}

	/**
	 * Same as encrypt but returns the raw cipher bytes without Base64.
	 */
	public static byte[] encryptToBytes( String src) {
		SecretKey key = readKey();
		Cipher c = null;
		try {
			c = Cipher.getInstance("DES");
			c.init(Cipher.ENCRYPT_MODE, key);
		} catch (Exception e) {
			log.error(ExceptionTrace.getStackTrace(e));
			log.info("Error when create the cipher");
			return null;
		}

		byte[] encryResult = null;
		try {
			encryResult = c.doFinal(src.getBytes());
		} catch (IllegalBlockSizeException e) {
			log.error(ExceptionTrace.getStackTrace(e));
		} catch (BadPaddingException e) {
			log.error(ExceptionTrace.getStackTrace(e));
		}
		return encryResult;
	}

	/**
	 * Layers serialization over encryption over buffered file output, so the serialized bytes are
	 * encrypted before they reach the file.
	 */
	public static void writeEncryptedObject( String path,
			Object obj) {
		SecretKey key = readKey();
		Cipher c = null;
		try {
			c = Cipher.getInstance("DES");
			c.init(Cipher.ENCRYPT_MODE, key);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Error when create the cipher");
			return;
		}

		ObjectOutputStream fo = null;
		try {
			fo = new ObjectOutputStream(new CipherOutputStream(
					new BufferedOutputStream(new FileOutputStream(path)), c));
			fo.writeObject(obj);
			fo.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();

		}finally{
			// Closing is required and not just the flush: CipherOutputStream writes the final
			// padded block only on close, and the close cascades down to the file.
			try {
				if(fo!=null)
					fo.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Reads exactly one object written by writeEncryptedObject with the same key, and returns null
	 * if opening, decrypting or deserializing fails.
	 */
	public static Object readEncryptedObject(
			String path) {
		Object obj = null;
		SecretKey key = readKey();
		Cipher c = null;
		try {
			c = Cipher.getInstance("DES");
			c.init(Cipher.DECRYPT_MODE, key);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Error when create the cipher");

		}

		ObjectInputStream fi = null;
		FileInputStream in = null;
		try {
			in = new FileInputStream(path);
			fi = new ObjectInputStream(new CipherInputStream(
					new BufferedInputStream(in), c));
			obj = fi.readObject();
		 
		} catch (Exception e) {
			System.out.println("Error when decrypt the file!");
			e.printStackTrace();
		}finally{
			// Closing fi also closes the cipher, buffer and file streams beneath it, so in is
			// closed directly only when the object stream was never built.
			try {
				if(fi!=null)
					fi.close();
				else if(in!=null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return obj;
	}

	/**
	 * Prints where the key resource resolves as both a URL and a URI.
	 */
	public static void main(String[] args) throws URISyntaxException {
		URL url = EncryptUtil.class.getResource("contract.zs");
		System.out.println (url.toString());
		System.out.println(url.toURI());
	}

}
