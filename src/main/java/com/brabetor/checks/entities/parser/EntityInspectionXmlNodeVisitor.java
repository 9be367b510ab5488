/*
 * Chooses the parser node for one tag, depending on the entity type. The caller builds the visitor
 * with the tag, its attributes and the detail, lets the entity type call one visit method, and
 * only then reads getXmlNode. Each visit method accepts only the tags valid for its type: charac,
 * treatment and msg for all three types, missingCashFlows only for instruments, snapshot for
 * indexes and yield curves, and threshold only for yield curves.
 */
package com.brabetor.checks.entities.parser;

import com.brabetor.checks.entities.EntityInspectionDetail;
import com.brabetor.metamodel.typology.utils.TEntityTypeVisitorAdapter;

import org.saxstack.parser.SilentXmlNode;
import org.saxstack.parser.XmlNode;
import org.xml.sax.Attributes;

public class EntityInspectionXmlNodeVisitor extends TEntityTypeVisitorAdapter {

	private final String tagName;
	private final Attributes xmlAttrs;
	private final EntityInspectionDetail detail;

	/**
	 * Stays in place when no visit method matches, for example a threshold tag under an index.
	 * That tag is then handled by the silent node.
	 */
	private XmlNode xmlNode = SilentXmlNode.INSTANCE;

	public EntityInspectionXmlNodeVisitor(String tagName, Attributes xmlAttrs, EntityInspectionDetail detail) {
		this.tagName = tagName;
		this.xmlAttrs = xmlAttrs;
		this.detail = detail;
	}

	public XmlNode getXmlNode() {
		return this.xmlNode;
	}

	@Override
	public void visitInstrument() {
		// These are separate ifs, but a tag can equal only one literal, so at most one node is
		// built. Some node constructors, such as the one for MissingCashFlowsXmlNode, add data to
		// the detail right here during the visit.
		if ("charac".equals(this.tagName)) {
			this.xmlNode = new CharacXmlNode(this.detail, this.xmlAttrs);
		}
		if ("missingCashFlows".equals(this.tagName)) {
			this.xmlNode = new MissingCashFlowsXmlNode(this.detail);
		}
		if ("treatment".equals(this.tagName)) {
			this.xmlNode = new TreatmentXmlNode(this.detail, this.xmlAttrs);
		}
		if ("msg".equals(this.tagName)) {
			this.xmlNode = new MessageXmlNode(this.detail, this.xmlAttrs);
		}
	}

	@Override
	public void visitIndex() {
		if ("charac".equals(this.tagName)) {
			this.xmlNode = new CharacXmlNode(this.detail, this.xmlAttrs);
		}
		if ("snapshot".equals(this.tagName)) {
			this.xmlNode = new SnapshotXmlNode(this.detail, this.xmlAttrs);
		}
		if ("treatment".equals(this.tagName)) {
			this.xmlNode = new TreatmentXmlNode(this.detail, this.xmlAttrs);
		}
		if ("msg".equals(this.tagName)) {
			this.xmlNode = new MessageXmlNode(this.detail, this.xmlAttrs);
		}
	}

	@Override
	public void visitYieldCurve() {
		if ("charac".equals(this.tagName)) {
			this.xmlNode = new CharacXmlNode(this.detail, this.xmlAttrs);
		}
		if ("snapshot".equals(this.tagName)) {
			this.xmlNode = new SnapshotXmlNode(this.detail, this.xmlAttrs);
		}
		if ("threshold".equals(this.tagName)) {
			this.xmlNode = new ThresholdXmlNode(this.detail, this.xmlAttrs);
		}
		if ("treatment".equals(this.tagName)) {
			this.xmlNode = new TreatmentXmlNode(this.detail, this.xmlAttrs);
		}
		if ("msg".equals(this.tagName)) {
			this.xmlNode = new MessageXmlNode(this.detail, this.xmlAttrs);
		}
	}
}
