/*
 * Declares the metadata for the REP_STANDARD_INPUT table: a non-null integer key, a non-null
 * integer NUMBER_OF_COLUMNS, and two links, one to RepGenerationType and one to
 * RepStandardInputColumnsType. As in that class, statics initialize in textual order, and the
 * static block sets the key and index last.
 */
package com.brabetor.metamodel.reporting.input;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.reporting.generation.RepGenerationType;

public class RepStandardInputType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RepStandardInput").setTableName("REP_STANDARD_INPUT");

    public static final ObjectType INSTANCE = builder.getObjectType();

    // Primärschlüssel
    public static final IntegerField ID = FieldFactory.init(builder, "id", "STANDARD_INPUT_ID").setNullAllowed(false).asInteger();

    // Fields
    public static final IntegerField NUMBER_OF_COLUMNS = FieldFactory.init(builder, "numberOfColumns", "NUMBER_OF_COLUMNS").setNullAllowed(false).asInteger();


    // Links
    public static final LinkField GENERATION_ID = FieldFactory.init(builder, "generationId", "GENERATION_ID").asLink(RepGenerationType.INSTANCE);
	/**
	 * Stored in the column STANDARD_INPUT_COLUMNS_ID, the same name that
	 * RepStandardInputColumnsType gives its own ID column.
	 */
	public static final LinkField ARRAY_INPUT_COLUMNS_ID = FieldFactory.init(builder, "arrayInputColumnsId", "STANDARD_INPUT_COLUMNS_ID").asLink(RepStandardInputColumnsType.INSTANCE);
    /**
     * Konfiguriert den Primaerschluessel und den Index.
     */
    static {
        builder.addKey((Field) ID);
        builder.createIndexFromPk();

    }
}
