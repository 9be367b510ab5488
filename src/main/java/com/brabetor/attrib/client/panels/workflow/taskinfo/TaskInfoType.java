/*
 * Defines the three kinds of workflow task information (deadline, role and priority) that the
 * category editor can manage. Each constant pairs a description field with an association object
 * type and a default name for new categories. From the description field it derives the main
 * object type and its language-dependent type. The association fields are not stored here but
 * looked up on the association type's additional data when asked for.
 */
package com.brabetor.attrib.client.panels.workflow.taskinfo;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.workflow.deadlines.WFDeadlineEntityAssocType;
import com.brabetor.metamodel.workflow.deadlines.WFDeadlineTypeType;
import com.brabetor.metamodel.workflow.priorities.WFPriorityEntityAssocType;
import com.brabetor.metamodel.workflow.priorities.WFPriorityTypeType;
import com.brabetor.metamodel.workflow.roles.WFRoleEntityAssocType;
import com.brabetor.metamodel.workflow.roles.WFRoleTypeType;
import com.brabetor.metamodel.workflow.utils.WFKeyInfos;

enum TaskInfoType {

	DEADLINE(WFDeadlineTypeType.DESCRIPTION, WFDeadlineEntityAssocType.INSTANCE ,
			ATRResource.getString("workflow.deadline.new")),
	ROLE(WFRoleTypeType.DESCRIPTION, WFRoleEntityAssocType.INSTANCE, ATRResource.getString("workflow.role.new")),

	PRIORITY(WFPriorityTypeType.DESCRIPTION, WFPriorityEntityAssocType.INSTANCE, ATRResource
			.getString("workflow.priority.new"));

	private final StringField descriptionField;

	private final ObjectType currentObjectType;

	private final ObjectType assocObjectType;

	private final String defaultCategoryName;

	private final ObjectType currentLgObjectType;
	/**
	 * The main object type is read from the description field rather than passed in, and it must
	 * be assigned before the language-dependent type is derived from it.
	 */
	TaskInfoType(StringField descriptionField, ObjectType assocObjectType, String defaultCategoryName) {
		this.assocObjectType = assocObjectType;
		this.defaultCategoryName = defaultCategoryName;
		currentObjectType = descriptionField.getObjectType();
		currentLgObjectType = TypeStringifiers.getLgType(currentObjectType);
		this.descriptionField = descriptionField;
	}

	public StringField getDescriptionField() {
		return descriptionField;
	}

	public StringField getNameField() {
		// Looked up on each call rather than stored, through the naming stringifier of the main
		// object type.
		return TypeStringifiers.getNamingField(currentObjectType);
	}

	public ObjectType getObjectType() {
		return currentObjectType;
	}

	public ObjectType getLgObjectType() {
		return currentLgObjectType;
	}

	public ObjectType getAssocObjectType() {
		return assocObjectType;
	}

	public IntegerField getAssocEntityIdField() {
		// Looked up in the association type's additional data under the entity key; the other
		// association getters below work the same way with their own keys.
		return assocObjectType.getAdditionalData(WFKeyInfos.ENTITY_KEY);
	}

	public LinkField getAssocEntityTypeIdField() {
		return assocObjectType.getAdditionalData(WFKeyInfos.ENTITY_TYPE_KEY);
	}

	public LinkField getAssocInfoIdField() {
		return assocObjectType.getAdditionalData(WFKeyInfos.ASSOC_INFO_KEY);
	}

	public Field getAssocValueField() {
		return assocObjectType.getAdditionalData(WFKeyInfos.ASSOC_VALUE_KEY);
	}

	public String getDefaultCategoryName() {
		return defaultCategoryName;
	}
}
