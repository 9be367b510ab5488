/*
 * Streams an XML document and writes one CSV line for each element whose slash-joined path from
 * the root equals lineTag. Each such element is copied into a standalone XML string, wrapped in
 * the opening and closing tags of its ancestors. That string is parsed with dom4j, every compiled
 * XPath is evaluated against the line element, and the results are written separated by ";". Three
 * stacks, shared with XmlCopy, track the open ancestor names, their opening tags and their closing
 * tags. The writer is closed when parsing ends, even on failure.
 */
package com.brabetor.di.sources.factories.xml;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.Stack;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xerces.parsers.SAXParser;
import org.dom4j.Document;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.saxstack.parser.DefaultXmlNode;
import org.saxstack.parser.SaxStackParser;
import org.saxstack.parser.XmlNode;
import org.saxstack.writer.XmlTag;
import org.saxstack.writer.XmlWriter;
import org.xml.sax.Attributes;

public class Xml2CSV {
	private static final Log log = LogFactory.getLog(Xml2CSV.class);
	private SAXReader saxReader;
	private XmlCopy xmlCopy;

	private final Reader xmlInputReader;
	private final org.dom4j.XPath[] compiledXPaths;
	private final String lineTag;
	private final Writer tempCSVFileWriter;

	private Xml2CSV(Reader xmlInputReader, Writer tempCSVFileWriter, org.dom4j.XPath[] compiledXPaths, String lineTag) {
		this.xmlInputReader = xmlInputReader;
		this.compiledXPaths = compiledXPaths;
		this.lineTag = lineTag;
		this.tempCSVFileWriter = tempCSVFileWriter;
	}

	public static void dump(Reader xmlInputReader, Writer tempCSVFileWriter, org.dom4j.XPath[] compiledXPaths,
			String lineTag) throws Exception {
		Xml2CSV xml2CSV = new Xml2CSV(xmlInputReader, tempCSVFileWriter,
				compiledXPaths, lineTag);
		xml2CSV.parseAndDump();
	}

	private void parseAndDump() throws Exception {
		saxReader = new SAXReader();
		Reader reader = new BufferedReader(xmlInputReader);
		final Stack<String> previousNodes = new Stack<>();
		final Stack<String> closingNodes = new Stack<>();
		final Stack<String> tags = new Stack<>();
		SAXParser parser = new SAXParser();
		// Do not resolve external entities or external DTDs of the input document
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		try {
		SaxStackParser.parse(parser, new DefaultXmlNode() {
			@Override
			public XmlNode getSubNode(String childName, Attributes xmlAttrs) {
				// The end of a copied line element is handled by its copy node, which does not
				// report back, so a pending copy is flushed here when the next element outside the
				// copy starts.
				if (xmlCopy != null) {
					applyXPaths(xmlCopy.getXml());
					xmlCopy = null;
				}
				tags.push(childName);
				// Example: with lineTag "orders/order", the stack [orders, order] gives
				// "orders/order" and the copy begins.
				if (lineTag.equals(getDn(tags))) {
					// Here xmlCopy is already null, so endCopy only pops the name just pushed. The
					// line element's own end never reaches complete(), so its name must not stay
					// on the stack.
					endCopy(tags);
					xmlCopy = new XmlCopy(childName, xmlAttrs, previousNodes, closingNodes);
					return xmlCopy.getNode();
				}
				previousNodes.push(getXml(childName, xmlAttrs));
				closingNodes.push("</" + childName + ">");
				return this;
			}

			@Override
			public void complete() {
				super.complete();
				// endCopy runs before the pops so that a pending copy is closed while the ancestor
				// tags it was opened with are still on the stacks.
				endCopy(tags);
				previousNodes.pop();
				closingNodes.pop();
			}
		}, reader);
		} finally {
		tempCSVFileWriter.close();
		}
	}

	private String getDn(Stack<String> tags) {
		StringBuilder buffer = new StringBuilder();
		for (Iterator<String> iterator = tags.iterator(); iterator.hasNext();) {
			String tag = iterator.next();
			buffer.append(tag);
			if (iterator.hasNext()) {
				buffer.append("/");
			}
		}
		return buffer.toString();
	}

	private String getXml(String childName, Attributes xmlAttrs) {
		StringWriter stringWriter = new StringWriter();
		try {
			XmlTag tag = XmlWriter.startTag(stringWriter, childName);
			int count = xmlAttrs.getLength();
			for (int index = 0; index < count; index++) {
				tag.addAttribute(xmlAttrs.getLocalName(index), xmlAttrs.getValue(index));
			}
			// The stored string is replayed by XmlCopy as an ancestor opening tag, so it is closed
			// with ">" here.
			return stringWriter.toString() + ">";
		} catch (IOException e) {
			return null;
		}
	}

	private void endCopy(Stack<String> tags) {
		if (xmlCopy != null) {
			String subXml = xmlCopy.getXml();
			applyXPaths(subXml);
			xmlCopy = null;
		}
		tags.pop();
	}

	private void applyXPaths(String subXml) {
		try {
			StringBuilder buffer = new StringBuilder();
			Document document = saxReader.read(new BufferedReader(new StringReader(subXml)));
			// The root of the copied document is the outermost ancestor, so lineTag used as a
			// relative path selects the line element.
			Node node = document.selectSingleNode(lineTag);
			for (org.dom4j.XPath path : compiledXPaths) {
				String s = path.valueOf(node);
				// Each value is followed by ";", including the last, and the line ends with a
				// newline. Example: two XPaths giving "A" and "B" write "A;B;\n".
				buffer.append(s).append(";");
			}
			buffer.append("\n");
			tempCSVFileWriter.write(buffer.toString());
		} catch (Exception e) {
			log.error(
					"Error occured in XML Source Management while transforming XML to CSV using XPath",
					e);
			// Any failure to parse, evaluate or write stops the whole conversion.
			throw new IllegalStateException(
					"Error occured in XML Source Management while transforming XML to CSV using XPath", e);
		}
	}
}
