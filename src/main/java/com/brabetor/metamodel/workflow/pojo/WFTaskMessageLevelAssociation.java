/*
 * JAXB view of a managed object that writes one message-level entry as a messageLevel element with
 * id, level and comment attributes. Each getter reads a field from the object held by moBuilder,
 * and each setter writes back through moBuilder, so the XML binding and the managed object share
 * one store.
 */
package com.brabetor.metamodel.workflow.pojo;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.settings.XmlMoWrapper;
import com.brabetor.metamodel.workflow.WFTaskMessageLevelAssociationXmlType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.PROPERTY)
@XmlRootElement(name = "messageLevel")
public class WFTaskMessageLevelAssociation extends XmlMoWrapper {

	/**
	 * JAXB needs a no-argument constructor to unmarshal, so this one starts from the association's
	 * object type instead of an existing object.
	 */
	public WFTaskMessageLevelAssociation() {
		super(WFTaskMessageLevelAssociationXmlType.INSTANCE);
	}

	/**
	 * Wraps an object that already exists, as WFTaskMessageLevels does for each entry it adds.
	 */
	public WFTaskMessageLevelAssociation(ManagedObject mo) {
		super(mo);
	}

	@XmlAttribute
	public Integer getId() {
		return moBuilder.getMo().get(WFTaskMessageLevelAssociationXmlType.MESSAGE_ID);
	}

	public void setId(Integer messageId) {
		moBuilder.set(WFTaskMessageLevelAssociationXmlType.MESSAGE_ID, messageId);
	}

	@XmlAttribute
	public Integer getLevel() {
		return moBuilder.getMo().get(WFTaskMessageLevelAssociationXmlType.OVERWRITTEN_LEVEL_ID);
	}

	public void setLevel(Integer messageLevelId) {
		moBuilder.set(WFTaskMessageLevelAssociationXmlType.OVERWRITTEN_LEVEL_ID, messageLevelId);
	}

	@XmlAttribute
	public String getComment() {
		return moBuilder.getMo().get(WFTaskMessageLevelAssociationXmlType.STATUS_COMMENT);
	}

	public void setComment(String comment) {
		moBuilder.set(WFTaskMessageLevelAssociationXmlType.STATUS_COMMENT, comment);
	}

}
