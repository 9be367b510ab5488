/*
 * Reads the Rimes settings XML from a location given by a system property. It returns null when
 * the property is unset, so callers can treat Rimes as not configured.
 */
package com.brabetor.di.sources.factories.rimes;

import com.brabetor.di.engine.RimesException;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RimesLocatorFromFile implements RimesSettingsLocator {
	private static final Log log = LogFactory.getLog(RimesLocatorFromFile.class);
	public static final String RIMES_FILE_NAME_PROPERTY = "brabetor.rimes.filename";

	@Override
	public String getXmlRimesFileContent() {
		if (!isRimesSettingEnabled()) {
			return null;
		}
		try (InputStream inputStream = getInputStream()) {
			InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");
			BufferedReader bufferedReader = new BufferedReader(reader);

			StringBuilder buffer = new StringBuilder();

			// Lines are joined without separators, so line breaks are dropped from the returned
			// XML.
			String line = bufferedReader.readLine();

			while (line != null) {
				buffer.append(line);
				line = bufferedReader.readLine();
			}
			bufferedReader.close();
			return buffer.toString();
		} catch (Exception e) {
			log.error("An error occured while reading Rimes settings", e);
			throw new RimesException("Unable to get rimes setting file content", e);
		}
	}

	public static boolean isRimesSettingEnabled() {
		return System.getProperty(RIMES_FILE_NAME_PROPERTY) != null;
	}

	private static InputStream getInputStream() throws Exception {
		String rimesSettingFileName = System.getProperty(RIMES_FILE_NAME_PROPERTY);
		try {
			if (rimesSettingFileName == null) {
				throw new RimesException("the rimes settings file path is not set in the property " + RIMES_FILE_NAME_PROPERTY);
			}

			// The property value is opened as a URL, so a plain path without a scheme such as
			// file: fails as a malformed URL.
			URL url = new URL(rimesSettingFileName);
			return url.openStream();
		} catch (FileNotFoundException e) {
			String msg = "FileNotFoundException for " + rimesSettingFileName;
			throw new Exception(msg);
		} catch (MalformedURLException e) {
			throw new Exception("Malformed URL " + e.getMessage());
		} catch (IOException e) {
			throw new Exception("IO Exception " + e.getMessage());
		}
	}
}
