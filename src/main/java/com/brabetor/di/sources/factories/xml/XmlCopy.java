/*
 * Serializes one line element and its subtree into a standalone XML string. getNode writes the
 * ancestors' opening tags from a shared stack, starts the line element, and returns a node that
 * copies attributes, children and text as the SAX parser delivers them. getXml then appends the
 * ancestors' closing tags, innermost first, and returns the text. getNode must run before getXml,
 * because getNode creates the writer.
 */
package com.brabetor.di.sources.factories.xml;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Stack;

import org.saxstack.parser.ExceptionHolder;
import org.saxstack.parser.SilentXmlNode;
import org.saxstack.parser.XmlNode;
import org.saxstack.writer.XmlTag;
import org.saxstack.writer.XmlWriter;
import org.xml.sax.Attributes;

class XmlCopy {
	private StringWriter writer;
	private final String tagName;
	private final Attributes attributes;
	/**
	 * These are the converter's live stacks, not snapshots, so their contents at the time getXml
	 * runs decide which closing tags are written.
	 */
	private final Stack<String> previousNodes;
	private final Stack<String> closingNodes;

	XmlCopy(String tagName, Attributes attributes, Stack<String> previousNodes, Stack<String> closingNodes) {
		this.tagName = tagName;
		this.attributes = attributes;
		this.previousNodes = previousNodes;
		this.closingNodes = closingNodes;
	}

	public XmlNode getNode() {
		writer = new StringWriter();
		for (String node : previousNodes) {
			writer.write(node);
		}
		try {
			XmlTag tag = XmlWriter.startTag(writer, tagName);
			return new CopyXmlNode(tag, attributes);
		} catch (IOException e) {
			// If the tag cannot be started, the SilentXmlNode instance is returned in place of a
			// copy node.
			return SilentXmlNode.INSTANCE;
		}
	}

	public String getXml() {
		// Walks from the top of the stack down so the innermost ancestor closes first; for
		// example, [</a>, </b>] writes "</b></a>".
		for (int i = closingNodes.size() - 1; i >= 0; i--) {
			String node = closingNodes.get(i);
			writer.write(node);
		}
		return writer.toString();
	}

	/**
	 * Each child gets its own CopyXmlNode on a child tag. Write failures while adding attributes,
	 * text or the end tag are ignored.
	 */
	private static class CopyXmlNode implements XmlNode {
		private final XmlTag tag;

		private CopyXmlNode(XmlTag tag, Attributes attributes) {
			this.tag = tag;
			try {
				int count = attributes.getLength();
				for (int index = 0; index < count; index++) {
					tag.addAttribute(attributes.getLocalName(index), attributes.getValue(index));
				}
			} catch (IOException ignored) {
			}
		}

		@Override
		public XmlNode getSubNode(String childName, Attributes xmlAttrs) throws ExceptionHolder {
			try {
				return new CopyXmlNode(tag.createChildTag(childName), xmlAttrs);
			} catch (IOException e) {
				return SilentXmlNode.INSTANCE;
			}
		}

		@Override
		public void setValue(String value) throws ExceptionHolder {
			try {
				this.tag.addValue(value);
			} catch (IOException ignored) {
			}
		}

		@Override
		public void complete() throws ExceptionHolder {
			try {
				this.tag.end();
			} catch (IOException ignored) {
			}
		}
	}
}
