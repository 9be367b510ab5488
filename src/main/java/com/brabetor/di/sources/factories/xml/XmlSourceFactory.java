/*
 * Creates one XML source per input file found through XmlInfo. Each source compiles the XPaths up
 * front. On its first next() call, it converts the whole XML input with Xml2CSV into a temporary
 * CSV file. From then on, line reading, line numbers and column values are delegated to a
 * CSVSource over that file. close() releases the CSV source and deletes the temporary file.
 */
package com.brabetor.di.sources.factories.xml;

import com.brabetor.bfw.config.BOneProperties;
import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.core.multitenant.fileSystem.BOneFileSystem;
import com.brabetor.core.multitenant.fileSystem.BOneFileSystemFactory;
import com.brabetor.di.followup.DIMessageHandler;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.sources.Source;
import com.brabetor.di.sources.SourceType;
import com.brabetor.di.sources.factories.SourceFactory;
import com.brabetor.di.sources.factories.csv.CSVSource;
import com.brabetor.di.sources.factories.csv.FileInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.XPath;
import org.dom4j.xpath.DefaultXPath;

public class XmlSourceFactory implements SourceFactory {
	private final XmlInfo xmlInfo;

	public XmlSourceFactory(XmlInfo xmlInfo) {
		this.xmlInfo = xmlInfo;
	}

	@Override
	public Source[] create(FollowupHandler followupHandler, DIMessageHandler messageHandler) {
		// Uses the file system built from the default properties.
		return create(followupHandler, messageHandler,
				BOneFileSystemFactory.init(BOneProperties.init()));

	}

	public Source[] create(FollowupHandler followupHandler,
			DIMessageHandler messageHandler, BOneFileSystem fileSystem) {
		try {
			List<XmlSource> sources = createSources(followupHandler,fileSystem);
			return sources.toArray(new Source[0]);
		} catch (MessageException e) {
			messageHandler.addMessage(null, e.getFunctionalMessage());
			return new Source[0];
		}
	}

	private List<XmlSource> createSources(FollowupHandler followupHandler,
			BOneFileSystem fileSystem) {
		FileInfo.FileSource[] inputs = xmlInfo.getInputs(fileSystem);
		List<XmlSource> sources = new ArrayList<>();
		for (FileInfo.FileSource input : inputs) {
			try {
				sources.add(new XmlSource(xmlInfo, input, followupHandler,input.getName()));
			} catch (Exception e) {
				Message message = Message.error("msg.technicalError").set("MSG",
						e.getLocalizedMessage());
				throw new MessageException(message, e);
			}
		}
		return sources;
	}
	private static CSVSource createTempCSVFile(InputStreamReader inputStreamReader,
			XPath[] compiledXPaths, String lineTag, File tempFile, FollowupHandler followupHandler, String name) throws Exception {
		// Xml2CSV closes the FileWriter when it finishes, so the CSV file is complete before
		// CSVSource opens it.
		Xml2CSV.dump(inputStreamReader,new FileWriter(tempFile),compiledXPaths, lineTag);
		tempFile.deleteOnExit();
		FileInfo fileInfo = new FileInfo();
		// A new default FileInfo is used for reading the converted file.
		return new CSVSource(new FileInfo.FileSource(tempFile), fileInfo, followupHandler, name);
	}

	private static class XmlSource implements Source {
		private final XmlInfo xmlInfo;
		private final FileInfo.FileSource input;
		private final FollowupHandler followupHandler;
		private final String name;
		private final XPath[] compiledXPaths;
		private CSVSource tempCSVFile = null;
		private File tempFile;

		private XmlSource(XmlInfo xmlInfo, FileInfo.FileSource input,
				FollowupHandler followupHandler,String name) {
			this.xmlInfo = xmlInfo;
			this.input = input;
			this.followupHandler = followupHandler;
			this.name = name;
			try {
				//Compile the XPaths once per source.
				this.compiledXPaths = new XPath[xmlInfo.getXPaths().size()];
				int i =0;
				for(String xPath : xmlInfo.getXPaths()){
					this.compiledXPaths[i++] = new DefaultXPath(xPath);
				}
			} catch (Exception e) {
				throw new MessageException(Message.error("msg.technicalError")
						.set("MSG", e.getLocalizedMessage()));
			}
		}

		@Override
		public String getName() {
			// Returns the constant "XML"; the name given at construction goes to the CSV source
			// instead.
			return "XML";
		}

		@Override
		public int getCurrentLineNumber() {
			// Returns -1 before the first next() and after close.
			return tempCSVFile == null ? -1 : tempCSVFile.getCurrentLineNumber();
		}

		@Override
		public String getCurrentLine() {
			if (tempCSVFile == null) {
				return null;
			}
			return tempCSVFile.getCurrentLine();
		}

		@Override
		public boolean next() {
			try {
				// The conversion happens only on the first call. The file is also deleted at exit
				// if close is never called.
				if (tempCSVFile == null) {
					tempFile = File.createTempFile("xml2csv", "csv");
					tempFile.deleteOnExit();
					tempCSVFile = createTempCSVFile(
							new InputStreamReader(input.getInputStream())
							,compiledXPaths,xmlInfo.getLineTag(),tempFile,followupHandler,name);
				}
				return tempCSVFile.next();
			} catch (Exception e) {
				// Conversion and read errors close the source and are reported to the followup
				// handler instead of being thrown, which ends iteration.
				close();
				followupHandler.addMessage(null,
						Message.error("msg.di.sourceParsingError"), e);
				return false;
			}
		}

		@Override
		public String getColumnValue(Integer position,boolean isOptionalColumn)
				throws InvalidColumnException {
			if (tempCSVFile == null) {
				return null;
			}
			// isOptionalColumn is not passed on; the CSV source is always asked with false.
			return tempCSVFile.getColumnValue(position,false);
		}

		@Override
		public int getColumnCount() {
			// There is one column per configured XPath.
			return compiledXPaths.length;
		}

		@Override
		public SourceType getSourceType() {
			return SourceType.XML;
		}

		@Override
		public void close() {
			if (tempCSVFile != null) {
				tempCSVFile.close();
				tempCSVFile = null;
				// After close, tempCSVFile is null, so a later next() would convert the input
				// again into a new temporary file.
				tempFile.delete();
				tempFile = null;
			}
		}
	}
}
