/*
 * Bundles a language object type with its id link, ISO code and name fields, in the form
 * TypologyTypeBuilder.createLgInstance returns. The getters return what the constructor received.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;

public class LgObjectType {
	
	private ObjectType objectType;
	
	private final LinkField idField;
	
	private final StringField isoCodeField;
	
	private final StringField nameField;

	
	public LgObjectType(ObjectType objectType, LinkField idField, StringField isoCodeField, StringField nameField) {
		this.objectType = objectType;
		this.idField = idField;
		this.isoCodeField = isoCodeField;
		this.nameField = nameField;
	}
	
	public ObjectType getObjectType() {
		return objectType;
	}
	
	public LinkField getIdField() {
		return idField;
	}
	
	public StringField getIsoCodeField() {
		return isoCodeField;
	}
	
	public StringField getNameField() {
		return nameField;
	}
}
