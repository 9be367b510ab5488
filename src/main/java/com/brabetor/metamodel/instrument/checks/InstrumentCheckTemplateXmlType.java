/*
 * In-memory system type for the parsed content of a check template's XML. It has defaults for code
 * and name, a folder link excluded from auditing, an optional filter, and a perimeter given as an
 * entity type plus an integer id. It also holds optional static and dynamic table models and a
 * non-null fund-in-fund flag that defaults to false. The static block sets ID as key, picks the
 * display fields and installs a stringifier that reads the two perimeter fields together.
 */
package com.brabetor.metamodel.instrument.checks;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.EntityStringifierUtils;
import com.brabetor.metamodel.misc.FolderType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.tablemodel.TableModelInstanceType;

/**
 * Type utilisé pour la gestion du XML des modèles de contrôle. Ce type n'est pas persiter
 * en base.
 * 
 *
 */
public class InstrumentCheckTemplateXmlType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("InstrumentCheckTemplateXml")
			.setNotInDatabase().setAsSystem();

	/**
	 * Referenced as the TEMPLATE target of InstrumentCheckTemplateRuleAssocXmlType.
	 */
	public static final ObjectType INSTANCE = builder.getObjectType();

	/** ID **/
	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();

	/** CODE **/
	public static final StringField CODE = FieldFactory.init(builder, "code", "CODE").setAsUnique()
			.setDefaultValue("NEW TEMPLATE").asString(40);

	/** NAME **/
	public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").setAsUnique()
			.setDefaultValue("New Template").asString(80);

	/** FOLDER_ID **/
	public static final LinkField FOLDER_ID = FieldFactory.init(builder, "folderId", "FOLDER_ID")
			.setAuditable(false).asLink(FolderType.INSTANCE);
	
	/** FILTER **/
	public static final StringField FILTER = FieldFactory.init(builder, "filter", "FILTER").setNullAllowed(true).asText();
	
	/** PERIMETER **/
	public static final LinkField PERIMETER_TYPE_ID = FieldFactory.init(builder, "perimeterType", "PERIMETER_TYPE_ID").setNullAllowed(false)
			.asLink(TEntityTypeType.INSTANCE);
	/**
	 * A plain integer, not a link; which entity it points to depends on PERIMETER_TYPE_ID, so it
	 * cannot be resolved on its own.
	 */
	public static final IntegerField PERIMETER_ID = FieldFactory.init(builder, "perimeter", "PERIMETER_ID").asInteger();
	
	/** STATIC_TABLE_MODEL_ID **/
	public static final LinkField STATIC_TABLE_MODEL_ID = FieldFactory.init(builder, "staticTableModel", "STATIC_TABLE_MODEL_ID").setNullAllowed(true)
			.asSoftLink(TableModelInstanceType.INSTANCE);
	
	/** DYNAMIC_TABLE_MODEL_ID **/
	public static final LinkField DYNAMIC_TABLE_MODEL_ID = FieldFactory.init(builder, "dynamicTableModel", "DYNAMIC_TABLE_MODEL_ID").setNullAllowed(true)
			.asSoftLink(TableModelInstanceType.INSTANCE);

	/** ACTIVATE_FUND_IN_FUND **/
	public static final BooleanField ACTIVATE_FUND_IN_FUND = FieldFactory.init(builder, "activateFundInFund", "ACTIVATE_FUND_IN_FUND")
			.setDefaultValue(Boolean.FALSE).setNullAllowed(false).asBoolean();

	static {
		// Only ID is the key; the unique flags on CODE and NAME are set on the fields.
		builder.addKey(ID);
		TypeStringifiers.setNamingField(builder, NAME);
		TypeStringifiers.setCodeField(builder, CODE);

		// The perimeter is rendered through EntityStringifier, which gets both the type field and
		// the id field, so the id is labelled according to the chosen entity type.
		FieldStringifiers.registerStringifier(PERIMETER_ID,
				new EntityStringifierUtils.EntityStringifier(PERIMETER_TYPE_ID, PERIMETER_ID, false));
	}
}
