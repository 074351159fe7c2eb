/*
 * Tests EncryptUtil round trips: text and byte encryption, encrypted object files, key
 * regeneration and the output of main. It also checks that data which was never encrypted comes
 * back as null. The tests share the classpath key file contract.zs. One test hides every copy of
 * it, and another replaces the key, so each test checks only results made with whatever key is
 * current.
 */
package com.evvotra.app.commons.encrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EncryptUtilTest {

	/**
	 * Mixes ASCII and Chinese characters so the round trips also cover multi-byte characters.
	 */
	private static final String TEXT = "hello world 你好";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void encryptThenDecryptGivesTheTextBack() {
		String encrypted = EncryptUtil.encrypt(TEXT);
		assertNotEquals(TEXT, encrypted);
		assertEquals(TEXT, EncryptUtil.decrypt(encrypted));
	}

	@Test
	public void encryptToBytesThenDecryptBytesGivesTheTextBack() {
		assertEquals(TEXT, EncryptUtil.decryptBytes(EncryptUtil.encryptToBytes(TEXT)));
	}

	@Test
	public void decryptOfTextOrBytesThatWereNotEncryptedReturnsNull() throws Exception {
		// Input that encrypt did not produce must yield null rather than throw or return garbage.
		assertNull(EncryptUtil.decrypt("aGVsbG8="));
		assertNull(EncryptUtil.decryptBytes("not encrypted at all".getBytes("UTF-8")));
	}

	@Test
	public void withoutTheKeyFileEncryptReturnsNullAndAnExistingFileIsKept() throws Exception {
		ArrayList<File> keys = new ArrayList<File>();
		// getResources returns every copy of the key file on the classpath, so all of them are
		// hidden and not just the first found.
		for (URL url : Collections.list(getClass().getClassLoader().getResources(
				"com/evvotra/app/commons/encrypt/contract.zs"))) {
			File key = new File(url.toURI());
			// Asserting the rename fails the test at once if a key file cannot be moved aside.
			assertTrue(key.renameTo(new File(key.getPath() + ".moved")));
			keys.add(key);
		}
		try {
			assertNull(EncryptUtil.encrypt(TEXT));
			File f = tmp.newFile("kept.des");
			Files.write(f.toPath(), "kept".getBytes("UTF-8"));
			// Writing while no key exists must leave the file's earlier content untouched.
			EncryptUtil.writeEncryptedObject(f.getPath(), TEXT);
			assertEquals("kept", new String(Files.readAllBytes(f.toPath()), "UTF-8"));
		} finally {
			// Restoring in finally gives later tests their key back even when an assertion above
			// fails.
			for (File key : keys)
				assertTrue(new File(key.getPath() + ".moved").renameTo(key));
		}
	}

	@Test
	public void writeThenReadEncryptedObjectGivesTheObjectBack() throws Exception {
		ArrayList<String> list = new ArrayList<String>(Arrays.asList("plain-secret", TEXT));
		File f = new File(tmp.getRoot(), "list.des");
		EncryptUtil.writeEncryptedObject(f.getPath(), list);
		// ISO-8859-1 maps each byte to exactly one char, so this searches the raw file bytes for
		// the plaintext.
		assertFalse(new String(Files.readAllBytes(f.toPath()), "ISO-8859-1").contains("plain-secret"));
		assertEquals(list, EncryptUtil.readEncryptedObject(f.getPath()));
	}

	@Test
	public void generateKeyFileWritesANewKeyThatTheNextEncryptUses() {
		String before = EncryptUtil.encrypt(TEXT);
		EncryptUtil.generateKeyFile();
		String after = EncryptUtil.encrypt(TEXT);
		// A different ciphertext after generateKeyFile shows that the next encrypt call picks up
		// the new key.
		assertNotEquals(before, after);
		assertEquals(TEXT, EncryptUtil.decrypt(after));
	}

	@Test
	public void mainPrintsTheUrlOfTheKeyFile() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Redirects System.out into a buffer with autoflush so that everything main prints is
		// captured.
		System.setOut(new PrintStream(buf, true));
		try {
			EncryptUtil.main(new String[0]);
		} finally {
			// Restored in finally so other tests do not lose console output.
			System.setOut(out);
		}
		String printed = buf.toString();
		assertTrue(printed, printed.startsWith("file:"));
		assertTrue(printed, printed.contains("com/evvotra/app/commons/encrypt/contract.zs"));
	}

	@Test
	public void readEncryptedObjectOfAPlainFileReturnsNull() throws Exception {
		File f = new File(tmp.getRoot(), "plain.txt");
		FileOutputStream out = new FileOutputStream(f);
		out.write("not encrypted at all".getBytes("UTF-8"));
		out.close();
		// A file with no encryption must give null rather than an exception.
		assertNull(EncryptUtil.readEncryptedObject(f.getPath()));
	}
}
