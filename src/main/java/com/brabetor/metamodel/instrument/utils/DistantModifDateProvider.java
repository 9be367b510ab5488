package com.brabetor.metamodel.instrument.utils;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;

public class DistantModifDateProvider {

	/**
	 * Clef pour associer à un type d'entité le fournisseur
	 * de la date de mise à jour distante.
	 */
	public static final KeyInfo<DistantModifDateProvider> DISTANT_MODIF_DATE = TypeKeyInfoGenerator.createKey();

	/**
	 * Field on the distant type; its object type is searched by column name to find linked fields.
	 */
	private final DateField distantModifDateField;
	private final Field[] entityFields;

	public DistantModifDateProvider(DateField distantModifDateField, Field... entityFields) {
		this.distantModifDateField = distantModifDateField;
		this.entityFields = entityFields;
	}

	public DateField getDistantModifDateField() {
		return distantModifDateField;
	}

	/**
	 * Retourne le champ du type de la date distante ayant la même colonne que le champ d'entité donné.
	 */
	public Field getLinkedField(Field field) {
		// Returns the first entity field that matches and has a column counterpart; null when none
		// does.
		for(Field entityField : entityFields) {
			if(field.equals(entityField)){
				Field distantField = distantModifDateField.getObjectType().findFieldForColumn(entityField.getColumnName());
				if(distantField != null) {
					return distantField;
				}
			}
		}
		return null;
	}

	/**
	 * Retourne le champ d'entité ayant la même colonne que le champ donné.
	 */
	public Field getSourceField(Field field) {
		// Matching is by column name only, so a field of any type with the same column matches;
		// field must not be null.
		for(Field entityField : entityFields) {
			if(field.getColumnName().equals(entityField.getColumnName())){
				return entityField ;
			}
		}
		return null ;
	}
}
