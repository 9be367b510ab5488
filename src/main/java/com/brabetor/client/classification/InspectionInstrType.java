package com.brabetor.client.classification;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.checks.InspectionResultDetailType;
import com.brabetor.metamodel.checks.InspectionResultType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.typology.TInspectionStatusType;

/**
 * Table des instruments issues du structurel lors d'un contrôle de classification
 * 
 * 
 */
class InspectionInstrType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
			"Instr").setNotInDatabase();

	/**
	 * The type is marked not-in-database, so these rows exist only in the client-side MoSet and
	 * are never read from or written to a table.
	 */
	final static ObjectType INSTANCE = builder.getObjectType();

	/** Identifiant */
	public final static IntegerField ID = FieldFactory.init(builder, "id", "ID")
			.setNullAllowed(false).asInteger();

	/** Lien vers le résultat */
	final static LinkField RESULT_ID = FieldFactory.init(builder, "resultId",
			"RESULT_ID").asLink(InspectionResultType.INSTANCE);

	/** Lien vers la ligne du résultat */
	final static LinkField DETAIL_ID = FieldFactory.init(builder, "detailId",
			"UD_SEGMENT_ID").asLink(InspectionResultDetailType.INSTANCE);

    /**
     * Lien vers le groupe associé à l'instrument.
     */
	final static LinkField GROUP_ID = FieldFactory.init(builder, "groupId",
			"GROUP_ID").asLink(UdGroupType.INSTANCE);

	/** Lien vers l'instrument du structurel */
	final static LinkField INSTR_ID = FieldFactory.init(builder, "instrId",
			"INSTR_ID").asLink(ATTRInstrRefType.INSTANCE);

    /**
     * Le numero de release de l'instrument dans le structurel.
     */
	final static StringField RELEASE_NUMBER = FieldFactory.init(builder,
			"release", "ATINS_RELEASE_NUMBER").setNullAllowed(true).asString();

	/** Nom de l'instrument */
	final static StringField NAME = FieldFactory
			.init(builder, "name", "NAME").asString(255);

	/** Status. Lien vers le type TInspectionStatusType (statut de controle) */
	final static LinkField STATUS_ID = FieldFactory.init(builder, "status",
			"STATUS_ID").asLink(TInspectionStatusType.INSTANCE);

	/** Message éventuel */
	final static StringField MESSAGE = FieldFactory.init(builder, "message",
			"MESSAGE").asText();


	static {
		// ID is the only key, so ID alone identifies a row. NAME is the field used when a row is
		// shown as text.
		builder.addKey(ID);
		TypeStringifiers.setNamingField(builder, NAME);
	}
}
