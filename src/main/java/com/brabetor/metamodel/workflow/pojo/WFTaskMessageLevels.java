/*
 * Root messageLevels element that groups message-level entries for XML binding. Callers pass
 * managed objects to addMessageLevelAssociationMo, which wraps each one in a
 * WFTaskMessageLevelAssociation, and the getter exposes the same list, each item bound as a
 * messageLevel child.
 */
package com.brabetor.metamodel.workflow.pojo;

import com.brabetor.core.mo.ManagedObject;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.PROPERTY)
@XmlRootElement(name = "messageLevels")
public class WFTaskMessageLevels {

	private List<WFTaskMessageLevelAssociation> messageLevelAssociations = new ArrayList<WFTaskMessageLevelAssociation>();

	@XmlElements({ @XmlElement(name = "messageLevel") })
	public List<WFTaskMessageLevelAssociation> getMessageLevelAssociations() {
		// Returns the live list rather than a copy, so anything added through it lands in this
		// object.
		return messageLevelAssociations;
	}

	public void addMessageLevelAssociationMo(ManagedObject mo) {
		messageLevelAssociations.add(new WFTaskMessageLevelAssociation(mo));
	}

}
