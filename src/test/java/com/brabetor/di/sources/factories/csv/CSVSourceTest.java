/*
 * Writes CSV text to a temporary UTF-8 file and reads it through CSVSource. It checks two cases:
 * an empty file that declares a header row, and a column looked up by a header name that the file
 * does not contain.
 */
package com.brabetor.di.sources.factories.csv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brabetor.di.followup.FollowupHandler;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class CSVSourceTest {

	/**
	 * Writes the content to a new temporary file that is removed at JVM exit, and wraps it with
	 * FollowupHandler.NULL and a fixed name, so each test only chooses the text and the FileInfo.
	 */
	private static CSVSource source(String content, FileInfo fileInfo) throws Exception {
		File file = File.createTempFile("csvsource", ".csv");
		file.deleteOnExit();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return new CSVSource(new FileInfo.FileSource(file), fileInfo, FollowupHandler.NULL, "test");
	}

	@Test
	public void emptyFileWithHeaderRowHasNoLine() throws Exception {
		FileInfo fileInfo = new FileInfo();
		fileInfo.setHeaderCount(1);

		// One header row is declared but the file has zero bytes, so next must return false.
		assertFalse(source("", fileInfo).next());
	}

	@Test
	public void optionalHeaderAbsentFromFileGivesNull() throws Exception {
		FileInfo fileInfo = new FileInfo();
		fileInfo.setHeaderCount(1);
		fileInfo.setHeaderLine(1);
		fileInfo.setHeaderBased(true);
		CSVSource source = source("CODE;NAME\nA;Alpha\n", fileInfo);

		assertTrue(source.next());
		assertEquals("Alpha", source.getColumnValue("NAME", 1, false));
		// With the last argument true, a header that is absent from the file (COMMENT here, beside
		// CODE and NAME) is expected to read as null.
		assertNull(source.getColumnValue("COMMENT", 2, true));
	}
}
