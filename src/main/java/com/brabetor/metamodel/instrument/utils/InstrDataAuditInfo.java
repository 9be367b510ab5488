/*
 * Audit description for instrument data. The audited entity is identified by an instrument link, a
 * data date, a data-provider link and an optional indicator-type link. The class maps each key
 * column of an audit row to a value taken from the entity's key, builds a readable label for that
 * key, and builds the constraint that ties audit rows to the entity's fields. When no
 * indicator-type field is given, the indicator column is returned as null, left out of the label
 * and required to be null in the constraint.
 */
package com.brabetor.metamodel.instrument.utils;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.functions.audit.AbstractAuditInfo;
import com.brabetor.metamodel.instrument.AuditInstrDataType;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Objet d'audit sur :
 * <ul>
 * <li>instrument</li>
 * <li>date de relevé des données</li>
 * <li>acteur en origine de la donnée</li>
 * <li>type d'indicateur (colonne de clé optionnelle)</li>
 * </ul>
 */
public class InstrDataAuditInfo extends AbstractAuditInfo {

	/**
	 * INDICATOR_TYPE_ID is listed even when no indicator-type field was given; getValue then
	 * returns null for it. ENTITY_TYPE_ID is not read from the key but derived from its object
	 * type.
	 */
	private static final List<Field> MAPPING_FIELDS = Arrays.asList(
			AuditInstrDataType.INSTR_ID,
			AuditInstrDataType.INSTR_DATE,
			AuditInstrDataType.DATA_PROVIDER_ID,
			AuditInstrDataType.ENTITY_TYPE_ID,
			AuditInstrDataType.INDICATOR_TYPE_ID
	);

	private final LinkField instrField;
	private final DateField dateField;
	private final LinkField dataProviderField;
	private final LinkField indicatorTypeField;

	/**
	 * Constructeur.
	 *
	 * @param instrField lien sur l'instrument
	 * @param dateField date de relevé des données
	 * @param dataProviderField lien sur l'acteur origine de la donnée
	 */
	public InstrDataAuditInfo(LinkField instrField, DateField dateField, LinkField dataProviderField) {
		// A null indicator type switches every method below to its no-indicator branch.
		this(instrField, dateField, dataProviderField, null);
	}

	/**
	 * Constructeur.
	 *
	 * @param instrField lien sur l'instrument
	 * @param dateField date de relevé des données
	 * @param dataProviderField lien sur l'acteur origine de la donnée
	 * @param indicatorTypeField lien sur le type d'indicateur
	 */
	public InstrDataAuditInfo(LinkField instrField, DateField dateField, LinkField dataProviderField, LinkField indicatorTypeField) {
		super(9, AuditInstrDataType.FIELD_NAME, AuditInstrDataType.ID, AuditInstrDataType.MODIF_DATE, AuditInstrDataType.TECH_USER_ID, AuditInstrDataType.NEW_VALUE, AuditInstrDataType.OLD_VALUE, AuditInstrDataType.DI_SESSION_ID, AuditInstrDataType.INSTR_ID);
		this.instrField = instrField;
		this.dateField = dateField;
		this.dataProviderField = dataProviderField;
		this.indicatorTypeField = indicatorTypeField;
	}

	public List<Field> getKeyMapping() {
		return MAPPING_FIELDS;
	}

	/**
	 * Picks the entity field that feeds the requested audit column and reads it from the key. Any
	 * column not handled here, or the indicator column when no indicator field exists, gives null.
	 */
	public Object getValue(Key key, Field field) {
		if(AuditInstrDataType.DATA_PROVIDER_ID.equals(field)){
			return key.getValue(dataProviderField);
		} else if(AuditInstrDataType.INSTR_DATE.equals(field)) {
			return key.getValue(dateField);
		} else if(AuditInstrDataType.INSTR_ID.equals(field)) {
			return key.getValue(instrField);
		} else if(indicatorTypeField != null && AuditInstrDataType.INDICATOR_TYPE_ID.equals(field)) {
			return key.getValue(indicatorTypeField);
		} else if(AuditInstrDataType.ENTITY_TYPE_ID.equals(field)) {
			// The entity type id comes from the key's object type, so every key of the same type
			// gets the same value.
			return TEntityTypeType.getEntityTypeFromObjectType(key.getObjectType());
		}
		return null;
	}

	@Override
	public String stringifyKey(Db db, Key key, ManagedObject mo) {
		// Names come from the JVM default locale, not from a locale tied to the request.
		MoDescriptionHandler descHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.getDefault());
		// Overload resolution uses the declared types: dateField is a DateField and is formatted
		// with DateUtils, while the two links print their raw values. The result looks like "Type
		// [ instr = 5 , date = … , provider = 7 ]", with " , indicator = …" appended when present.
		String stringifiedKey = stringifyForKey(descHandler, key, instrField) + " , " + stringifyForKey(descHandler, key, dateField) + " , " + stringifyForKey(descHandler, key, dataProviderField);
		if(indicatorTypeField != null) {
			stringifiedKey += " , " + stringifyForKey(descHandler, key, indicatorTypeField);
		}
		return descHandler.getName(key.getObjectType()) + " [ " + stringifiedKey + " ]";
	}

	private String stringifyForKey(MoDescriptionHandler descHandler, Key key, Field field) {
		return descHandler.getName(field) + " = " + key.getValue(field);
	}

	private String stringifyForKey(MoDescriptionHandler descHandler, Key key, DateField field) {
		return descHandler.getName(field) + " = " + DateUtils.format(key.getValue(field));
	}

	/**
	 * ANDs one equality per key column, plus the entity type id computed from objectType. Without
	 * an indicator field, the isNull branch limits the match to audit rows that have no indicator
	 * type.
	 */
	public Constraint getAuditedEntityConstraints(ObjectType objectType, String streamType) {
		Integer entityTypeId = TEntityTypeType.getEntityTypeFromObjectType(objectType);
		List<Constraint> constraints = new ArrayList<>();
		constraints.add(Constraints.equal(AuditInstrDataType.DATA_PROVIDER_ID, dataProviderField));
		constraints.add(Constraints.equal(AuditInstrDataType.INSTR_DATE, dateField));
		constraints.add(Constraints.equal(AuditInstrDataType.INSTR_ID, instrField));
		constraints.add(Constraints.equal(AuditInstrDataType.ENTITY_TYPE_ID, entityTypeId));
		if(indicatorTypeField != null) {
			constraints.add(Constraints.equal(AuditInstrDataType.INDICATOR_TYPE_ID, indicatorTypeField));
		} else {
			constraints.add(Constraints.isNull(AuditInstrDataType.INDICATOR_TYPE_ID));
		}
		return Constraints.and(constraints);
	}

	@Override
	public Field getEntityTypeIdField() {
		return AuditInstrDataType.ENTITY_TYPE_ID;
	}
}
