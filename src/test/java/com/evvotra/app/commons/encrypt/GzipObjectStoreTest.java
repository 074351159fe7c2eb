/*
 * Tests that GzipObjectStore stores a serializable object as a gzip file and reads it back by path
 * or from a stream, saving by path or by URI. It also checks that a missing file gives null. Each
 * test builds a fresh map with sample() and compares by equals.
 */
package com.evvotra.app.commons.encrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GzipObjectStoreTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private HashMap<String, Integer> sample() {
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		// Uses a non-ASCII key so serialization of multi-byte strings is covered.
		map.put("一", 1);
		map.put("two", 2);
		return map;
	}

	@Test
	public void saveFileThenLoadFileGivesTheObjectBackFromAGzipFile() throws Exception {
		File f = new File(tmp.getRoot(), "map.gz");
		GzipObjectStore.saveFile(sample(), f.getPath());
		InputStream in = new FileInputStream(f);
		try {
			// 0x1f followed by 0x8b are the gzip magic bytes, which shows the file is really
			// compressed.
			assertEquals(0x1f, in.read());
			assertEquals(0x8b, in.read());
		} finally {
			in.close();
		}
		assertEquals(sample(), GzipObjectStore.loadFile(f.getPath()));
	}

	@Test
	public void saveFileUriThenLoadStreamGivesTheObjectBack() throws Exception {
		File f = new File(tmp.getRoot(), "map.gz");
		GzipObjectStore.saveFileUri(sample(), f.toURI());
		assertEquals(sample(), GzipObjectStore.loadStream(new FileInputStream(f)));
	}

	@Test
	public void loadFileOfAMissingFileReturnsNull() {
		// Loading a missing file returns null rather than throwing.
		assertNull(GzipObjectStore.loadFile(new File(tmp.getRoot(), "none.gz").getPath()));
	}
}
