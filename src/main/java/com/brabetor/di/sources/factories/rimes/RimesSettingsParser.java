/*
 * Reads the Rimes settings XML into connection values, a stream per type and a field mapping per
 * stream, then hands them to a new RimesContext. The static parse uses a fresh parser object for
 * each call, so the mutable fields below are never shared between calls. Elements are matched by
 * name at any depth. Each field element belongs to the most recent type element before it.
 */
package com.brabetor.di.sources.factories.rimes;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xerces.parsers.SAXParser;
import org.saxstack.parser.DefaultXmlNode;
import org.saxstack.parser.SaxStackParser;
import org.saxstack.parser.XmlNode;
import org.xml.sax.Attributes;

public class RimesSettingsParser {
	private static final Log log = LogFactory.getLog(RimesSettingsParser.class);

	private final RimesSettingsLocator rimesLocator;

	private String url;
	private String password;
	private boolean isEncoded;
	private String login;
	/**
	 * Default used when the settings have no datePattern element; an element without a value
	 * attribute sets it to null.
	 */
	private String datePattern = "yyyy-MM-dd";

	private final Map<String, String> streamByRimesType = new HashMap<String, String>();
	private final MultiValuesHashMap<String, RimesField> mappingByStream = new MultiValuesHashMap<String, RimesField>();

	/**
	 * Set by each type element and read by the field elements that follow it; a field before any
	 * type is filed under null.
	 */
	private String currentStream = null;
	private String currentRimesType = null;

	private RimesSettingsParser(RimesSettingsLocator rimesLocator) {
		this.rimesLocator = rimesLocator;
	}

	public static RimesContext parse(RimesSettingsLocator rimesLocator) {
		RimesSettingsParser rimesSettingsParser = new RimesSettingsParser(rimesLocator);
		rimesSettingsParser.parse();
		return rimesSettingsParser.createContext();
	}

	private void parse() {
		try {
			String xmlRimesFileContent = rimesLocator.getXmlRimesFileContent();
			// Null or empty content, as from a locator with no file configured, leaves every value
			// unset except the default date pattern.
			if (StringUtils.isEmptyString(xmlRimesFileContent)) {
				return;
			}
			SAXParser parser = new SAXParser();
			// External entities are never resolved while reading the settings
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SaxStackParser.parse(parser, new DefaultXmlNode() {
				@Override
				public XmlNode getSubNode(String childName, Attributes xmlAttrs) {

					if ("url".equals(childName)) {
						url = xmlAttrs.getValue("value");
					}

					if ("password".equals(childName)) {
						password = xmlAttrs.getValue("value");
						// Only the exact text "true" marks the password as encoded; a missing
						// attribute means false.
						isEncoded = "true".equals(xmlAttrs.getValue("isEncoded"));
					}

					if ("login".equals(childName)) {
						login = xmlAttrs.getValue("value");
					}

					if ("datePattern".equals(childName)) {
						datePattern = xmlAttrs.getValue("value");
					}

					if ("type".equals(childName)) {
						currentRimesType = xmlAttrs.getValue("name");
						currentStream = xmlAttrs.getValue("stream");
						streamByRimesType.put(currentRimesType, currentStream);
						// Returning this keeps the same node for child elements, so field elements
						// nested under the type reach the field branch.
						return this;
					}

					if ("field".equals(childName)) {
						String name = xmlAttrs.getValue("rimes");
						String stream = xmlAttrs.getValue("dataimport");
						// A missing or non-numeric pos throws here and ends up as the
						// msg.rimes.parse error below.
						int pos = Integer.parseInt(xmlAttrs.getValue("pos"));
						mappingByStream.add(currentStream, new RimesField(name, stream, pos));
						return super.getSubNode(childName, xmlAttrs);
					}

					return this;
				}
			}, new StringReader(xmlRimesFileContent));
		} catch (Exception e) {
			log.error("An error occured while reading Rimes settings", e);
			throw new MessageException(Message.error("msg.rimes.parse"), e);
		}
	}

	private RimesContext createContext() {
		return new RimesContext(url, login, password, isEncoded, streamByRimesType, mappingByStream, datePattern);
	}

	/**
	 * Maps one service field name to a data-import field, ordered by pos; for example, positions
	 * 3, 1, 2 sort as 1, 2, 3.
	 */
	public static class RimesField implements Comparable<RimesField> {
		private final String rimesField;
		private final String dataImportField;
		private final int pos;

		RimesField(String rimesField, String dataImportField, int pos) {
			super();
			this.rimesField = rimesField;
			this.dataImportField = dataImportField;
			this.pos = pos;
		}

		String getRimesField() {
			return rimesField;
		}

		String getDataImportField() {
			return dataImportField;
		}

		public int getPos() {
			return pos;
		}

		@Override
		public int compareTo(RimesField otherAttribute) {
			return Integer.compare(this.getPos(), otherAttribute.getPos());
		}
	}
}
