/*
 * Runs BrabetorFileServiceImpl under a JFig configuration written to a temporary file. Its
 * ROOT_RESOURCE_PATH entry points at a temporary root folder. Setup saves the configuration-file
 * system property and the current JFig instance, then points the property at the new file and
 * initializes JFig through BrabetorConfigLocator. Teardown restores both, so later tests see the
 * earlier configuration. Each test uploads from a local folder outside the root and expects calls
 * naming that local folder to act on the copies under the root.
 */
package com.brabetor.bfw.wservices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brabetor.bfw.config.BOneProperties;
import com.brabetor.bfw.config.BrabetorConfigLocator;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.igfay.jfig.JFig;
import org.igfay.jfig.JFigIF;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The file service under a configuration whose root path is set: the folders and files that the
 * client names are those under the root, where its uploads are written.
 */
public class BrabetorFileServiceImplTest {

	@Rule
	public TemporaryFolder temporaryFolder = new TemporaryFolder();

	private String previousFileName;
	private JFigIF previousConfiguration;

	@Before
	public void configureRootPath() throws Exception {
		// Lives under the TemporaryFolder rule, so it is removed after each test.
		File root = temporaryFolder.newFolder("root");
		Path configuration = temporaryFolder.newFile("configuration.xml").toPath();
		// Holds a single properties entry setting ROOT_RESOURCE_PATH to the root's absolute path.
		Files.write(configuration, ("<configuration><section name=\"properties\"><entry key=\"" + BOneProperties.ROOT_RESOURCE_PATH
				+ "\" value=\"" + root.getAbsolutePath() + "\"/></section></configuration>").getBytes(StandardCharsets.UTF_8));
		// Read before it is overwritten. Null means the property was unset.
		previousFileName = System.getProperty(BrabetorConfigLocator.FILENAME_PROPERTY);
		previousConfiguration = JFig.getInstance();
		// The file is named by its URI.
		System.setProperty(BrabetorConfigLocator.FILENAME_PROPERTY, configuration.toUri().toString());
		JFig.initialize(new BrabetorConfigLocator(null));
	}

	@After
	public void restoreConfiguration() {
		// clearProperty handles the unset case because System.setProperty rejects a null value.
		if (previousFileName == null) {
			System.clearProperty(BrabetorConfigLocator.FILENAME_PROPERTY);
		} else {
			System.setProperty(BrabetorConfigLocator.FILENAME_PROPERTY, previousFileName);
		}
		JFig.setInstance(previousConfiguration);
	}

	private File localFile(File folder, String name) throws Exception {
		File file = new File(folder, name);
		// Each local file holds one short CSV line.
		Files.write(file.toPath(), "a;b\n".getBytes(StandardCharsets.UTF_8));
		return file;
	}

	@Test
	public void aDeleteOfTheUploadFolderAndNameDeletesTheUploadedFileUnderTheRoot() throws Exception {
		File folder = temporaryFolder.newFolder("matrices");
		File local = localFile(folder, "matrix.csv");
		BrabetorFileServiceImpl fileService = new BrabetorFileServiceImpl();
		// Uploaded with the local folder path as its folder name. The returned info gives the full
		// path of the copy under the root.
		ServerDocumentInfo uploaded = fileService.upload(new FileInfo(local, folder.getPath()));

		// Deletes by the local path. The copy under the root is expected to go while the local
		// file stays.
		fileService.delete(local.getPath());

		assertFalse(new File(uploaded.getFullPath()).exists());
		assertTrue(local.exists());
	}

	@Test
	public void aListOfTheUploadFolderGivesTheFilesUploadedUnderTheRoot() throws Exception {
		File folder = temporaryFolder.newFolder("matrices");
		BrabetorFileServiceImpl fileService = new BrabetorFileServiceImpl();
		fileService.upload(new FileInfo(localFile(folder, "matrix.csv"), folder.getPath()));
		// Written locally but never uploaded, so the listing is expected to leave it out.
		localFile(folder, "local.csv");

		// Asks for csv files only and expects just the uploaded one.
		assertArrayEquals(new String[] { "matrix.csv" }, fileService.listFiles(folder.getPath(), "csv"));
	}
}
