/*
 * Reads the extended model XML from a location named by a system property, given either as a URL
 * or as a file path. An unset or empty property yields an empty string, and so does a read
 * failure, which is first passed to an ErrorLogger.
 */
package com.brabetor.metamodel;

import com.brabetor.core.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExtendedModelHandlerFromFile implements ExtendedModelHandler {
	private static final Log log = LogFactory.getLog(ExtendedModelHandlerFromFile.class);
	
	public static final String EXTENDED_MODEL_FILE_PATH_KEY = "extended.model.file.path";
	
	public static final String EXTENDED_MODEL_VIEW_FILE_PATH_KEY = "extended.model.view.file.path";
	
	@Override
	public String getExtendedModelXml() {
		return readXmlFile();
	}

	public static String readXmlFile() {
		return readXmlFile((message, throwable) -> log.error(message, throwable));
	}
	
	public static String readViewXmlFile() {
		return readXmlFile((message, throwable) -> log.error(message, throwable), EXTENDED_MODEL_VIEW_FILE_PATH_KEY);
	}

	/**
	 * Package-private variant taking the logger explicitly; the public methods pass one that
	 * writes to this class's log.
	 */
	static String readXmlFile(ErrorLogger errorLogger) {
		return readXmlFile(errorLogger, EXTENDED_MODEL_FILE_PATH_KEY);
	}
	
	/**
	 * try-with-resources closes the stream; IOUtils.toString without a charset decodes with the
	 * platform default.
	 */
	private static String readXmlFile(ErrorLogger errorLogger, String propertyKey) {
		String xmlFilePath = System.getProperty(propertyKey);
		if (StringUtils.isEmptyString(xmlFilePath)) {
			return "";
		}
		
		try (InputStream stream = getStream(xmlFilePath)) {
			return IOUtils.toString(stream);
		} catch (Exception e) {
			errorLogger.error("An error has occurred during Data Model Extensibility reading", e);
		}
		return "";
	}

	// The path is tried as a URL first, then as a local file.
	private static InputStream getStream(String xmlFilePath) throws Exception {
		// Any failure here, including a well-formed URL whose openStream fails, falls back to
		// opening the path as a file.
		try {
			URL url = new URL(xmlFilePath);
			return url.openStream();
		} catch (Exception e) {
			File dataModelFile = new File(xmlFilePath);
			return new FileInputStream(dataModelFile);
		}
	}
	
	interface ErrorLogger {
		void error(String message, Throwable throwable);
	}
}
