/*
 * Defines a screen object type that holds an integer entity id and a pair of begin and end dates,
 * and builds one ManagedObject from those three values on each call. Only ENTITY_ID is declared
 * with setNullAllowed(true); the two date fields are not.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;

import java.util.Date;

@Screen
public class ClassificationInspectionPurgeFrameType {
    /**
     * Static initializers run in textual order, so this builder must come before INSTANCE and the
     * fields that register on it.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ClassificationInspectionPurgeFrame").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ENTITY_ID = FieldFactory.init(builder, "entityId", "ENTITY_ID").setNullAllowed(true).asInteger();
    public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asDate();
    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();

    /**
     * The parameter order (begin, end, entity) differs from the order in which the fields are set,
     * so callers must pass the dates first; each call starts its own ManagedObjectBuilder.init
     * chain.
     */
    public static ManagedObject frameMo(Date beginDate, Date endDate, Integer entityId) {
        return ManagedObjectBuilder.init(ClassificationInspectionPurgeFrameType.INSTANCE).set(ENTITY_ID, entityId).set(BEGIN_DATE, beginDate).set(END_DATE, endDate).getMo();
    }
}
