/*
 * Defines T_AUDIT_ENTITY_TYPE_LG, which holds the localized display names of audit entity types,
 * one row per entity type id and language. The static block first sets a composite key on ID and
 * LANGUAGE_ISO_CODE, then creates fixed rows, each with an English and a French name for the same
 * id. Each row adds itself to the builder when it is constructed, so creating the object is enough
 * to make it part of the type's data.
 */
package com.brabetor.metamodel.audit;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;

public class TAuditEntityTypeLgType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TAuditEntityTypeLg").setTableName("T_AUDIT_ENTITY_TYPE_LG");

	public static final ObjectType INSTANCE = builder.getObjectType();
	/**
	 * A link to TAuditEntityTypeType, so each name belongs to an entity type declared there.
	 */
	public static final LinkField ID = FieldFactory.init(builder, "id", "AUDIT_ENTITY_TYPE_ID").asLink(TAuditEntityTypeType.INSTANCE);
	/**
	 * Holds up to three characters; the rows below use "en" and "fr".
	 */
	public static final StringField LANGUAGE_ISO_CODE = FieldFactory.init(builder, "isoCode", "LANGUAGE_ISO_CODE").setNullAllowed(false).asString(3);
	/**
	 * The French name for id 106 is exactly 40 characters, so any longer name would not fit this
	 * column.
	 */
	public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").setNullAllowed(false).asString(40);

	static {
		// ID and LANGUAGE_ISO_CODE together form the key: one name per entity type per language,
		// so repeating an id with the same language would duplicate a key.
		builder.addKey(ID);
		builder.addKey(LANGUAGE_ISO_CODE);
		builder.createIndexFromPk();

		// Rows come in pairs per id; adding a language means adding one row for each id.
		new MoTAuditEntityTypeLgType(1, "Portfolio", "en");
		new MoTAuditEntityTypeLgType(1, "Portefeuille", "fr");
		new MoTAuditEntityTypeLgType(2, "Benchmark", "en");
		new MoTAuditEntityTypeLgType(2, "Benchmark", "fr");
		new MoTAuditEntityTypeLgType(3, "Instrument", "en");
		new MoTAuditEntityTypeLgType(3, "Instrument", "fr");
		new MoTAuditEntityTypeLgType(4, "Index", "en");
		new MoTAuditEntityTypeLgType(4, "Indice", "fr");
		new MoTAuditEntityTypeLgType(69, "Fee", "en");
		new MoTAuditEntityTypeLgType(69, "Frais de gestion", "fr");
		new MoTAuditEntityTypeLgType(11, "Portfolio Share", "en");
		new MoTAuditEntityTypeLgType(11, "Part de portefeuille", "fr");
		new MoTAuditEntityTypeLgType(19, "Currency", "en");
		new MoTAuditEntityTypeLgType(19, "Devise", "fr");
		new MoTAuditEntityTypeLgType(42, "Classification", "en");
		new MoTAuditEntityTypeLgType(42, "Classification", "fr");
		new MoTAuditEntityTypeLgType(48, "Yield Curve", "en");
		new MoTAuditEntityTypeLgType(48, "Courbe de taux", "fr");
		new MoTAuditEntityTypeLgType(21, "Disclosures & Footnotes", "en");
		new MoTAuditEntityTypeLgType(21, "Commentaires", "fr");
		new MoTAuditEntityTypeLgType(58, "Firm", "en");
		new MoTAuditEntityTypeLgType(58, "Firme", "fr");
		new MoTAuditEntityTypeLgType(60, "Composite", "en");
		new MoTAuditEntityTypeLgType(60, "Composite", "fr");
		new MoTAuditEntityTypeLgType(65, "Disclosure", "en");
		new MoTAuditEntityTypeLgType(65, "Commentaire", "fr");
		new MoTAuditEntityTypeLgType(650, "Management Comment", "en");
		new MoTAuditEntityTypeLgType(650, "Commentaire de gestion", "fr");
		new MoTAuditEntityTypeLgType(73, "Composite Group", "en");
		new MoTAuditEntityTypeLgType(73, "Lot de Composites", "fr");
		new MoTAuditEntityTypeLgType(52, "Index Group", "en");
		new MoTAuditEntityTypeLgType(52, "Lot d'indices", "fr");
		new MoTAuditEntityTypeLgType(49, "Yield Curve Group", "en");
		new MoTAuditEntityTypeLgType(49, "Lot de courbes de taux", "fr");
		new MoTAuditEntityTypeLgType(13, "Portfolio Group", "en");
		new MoTAuditEntityTypeLgType(13, "Lot de portefeuilles", "fr");
		new MoTAuditEntityTypeLgType(15, "Benchmark Group", "en");
		new MoTAuditEntityTypeLgType(15, "Lot de benchmarks", "fr");
		new MoTAuditEntityTypeLgType(94, "Portfolio Manager", "en");
		new MoTAuditEntityTypeLgType(94, "Gérant", "fr");
		new MoTAuditEntityTypeLgType(106, "Instrument Check Rule", "en");
		new MoTAuditEntityTypeLgType(106, "Règle de contrôle de données instruments", "fr");
		new MoTAuditEntityTypeLgType(107, "Instrument Check Template", "en");
		new MoTAuditEntityTypeLgType(107, "Modèle de contrôle de donnée instrument", "fr");
		new MoTAuditEntityTypeLgType(110, "Composite Strategy Rule", "en");
		new MoTAuditEntityTypeLgType(110, "Règle de stratégie du composite", "fr");
	}

	/**
	 * One fixed row of this table; the constructor fills all three fields.
	 */
	static class MoTAuditEntityTypeLgType extends WritableManagedObject {

		MoTAuditEntityTypeLgType(Integer id, String name, String iso) {
			super(INSTANCE);
			set(ID, id);
			set(NAME, name);
			set(LANGUAGE_ISO_CODE, iso);
			// The static block keeps no reference to the new object, so this call is what puts the
			// row into the type.
			builder.add(this);
		}
	}
}
