/*
 * Builds, in memory, an XML report of bucket-level classification problems under a root "msgs"
 * element opened in the constructor. An "unvalid" marker element can be added, and so can
 * "conflict" elements that may list the typology values two buckets share. Every add returns the
 * writer for chaining and logs, rather than throws, write errors. getXml closes the root and
 * returns the text. The group id given to init is only carried alongside the writer for the caller
 * and is never written into the XML.
 */
package com.brabetor.checks.classif;

import com.brabetor.core.util.collections.MultiValuesHashMap;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.saxstack.writer.XmlTag;
import org.saxstack.writer.XmlWriter;

public class XmlClassificationCheckResultWriter {

	private static final Log LOG = LogFactory
			.getLog(XmlClassificationCheckResultWriter.class);

	private final StringWriter stringWriter = new StringWriter();
	private XmlTag rootTag;
	/**
	 * Holds the conflict element being built so that addError can attach typology children to it;
	 * it is only meaningful during an addConflict call.
	 */
	private XmlTag conflictTag;
	private final Integer udGroupId;

	public static XmlClassificationCheckResultWriter init(Integer udGroupId) {
		return new XmlClassificationCheckResultWriter(udGroupId);
	}

	private XmlClassificationCheckResultWriter(Integer udGroupId) {
		this.udGroupId = udGroupId;
		try {
			rootTag = XmlWriter.startTag(stringWriter, "msgs");
		} catch (IOException e) {
			LOG.error(
					"Error occured while writing classifications check results details",
					e);
			rootTag = null;
		}
	}

	public Integer getUdGroupId() {
		return udGroupId;
	}

	/**
	 * Adds an empty "unvalid" element whose presence alone is the signal; it has no attributes.
	 */
	public XmlClassificationCheckResultWriter addUnvalidBucketTag() {
		try {
			XmlTag unvalidTag = rootTag.createChildTag("unvalid");
			unvalidTag.end();
		} catch (IOException e) {
			LOG.error(
					"Error occured while writing classifications check results details",
					e);
		}
		return this;
	}

	public XmlClassificationCheckResultWriter addConflict(
			Integer bucketConflictId,
			MultiValuesHashMap<Integer, Integer> valuesByTypologyDescrId) {

		try {
			conflictTag = rootTag.createChildTag("conflict");
			conflictTag.addAttribute("bucketConflictId", bucketConflictId);
			// A null map marks a conflict with no common typologies, while a non-null map lists
			// what the buckets share. For example {5: [7, 9]} gives one typology with descrId 5
			// holding value ids 7 and 9.
			if (valuesByTypologyDescrId == null) {
				conflictTag.addAttribute("type",
						"msg.check.classification.noCommonTypologies");
			} else {
				conflictTag.addAttribute("type",
						"msg.check.classification.intersectionNotEmpty");
				addError(valuesByTypologyDescrId);
			}
			conflictTag.end();
		} catch (IOException e) {
			LOG.error(
					"Error occured while writing classifications check results details",
					e);
		}
		return this;
	}

	/**
	 * Has its own try block, so a write error among the typology children is logged here and
	 * addConflict still goes on to end the conflict tag.
	 */
	private void addError(
			MultiValuesHashMap<Integer, Integer> valuesByTypologyDescrId) {

		try {
			for (Integer typoDescrId : valuesByTypologyDescrId.keySet()) {
				List<Integer> typoValues = valuesByTypologyDescrId
						.get(typoDescrId);
				XmlTag typologyTag = conflictTag.createChildTag("typology");
				typologyTag.addAttribute("descrId", typoDescrId);
				for (Integer value : typoValues) {
					XmlTag valueTag = typologyTag.createChildTag("value");
					valueTag.addAttribute("id", value);
					valueTag.end();
				}
				typologyTag.end();
			}
		} catch (IOException e) {
			LOG.error(
					"Error occured while writing classifications check results details",
					e);
		}

	}

	/**
	 * Closing the root writes the final end tag; if construction failed, the buffer is returned as
	 * is.
	 */
	public String getXml() {
		try {
			if (rootTag != null) {
				rootTag.end();
			}
		} catch (IOException e) {
			LOG.error(
					"Error occured while writing classifications check results details",
					e);
		}
		return stringWriter.toString();
	}
}
