/*
 * Defines the screen object type for composite check results. It holds an EntitySelectionMode and
 * the Key of a selected object as nullable blobs, plus a date range from FROM_DATE to TO_DATE. A
 * single factory sets all four values in one ManagedObjectBuilder chain, so the frame receives the
 * selection and the period together.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.typology.entities.EntitySelectionMode;

import java.util.Date;

@Screen
public class CompositeCheckResultsIFrameType {
    /**
     * The builder must stay above INSTANCE and the four field constants, since static fields
     * initialize in textual order.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("CompositeCheckResultsIFrame").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final BlobField<EntitySelectionMode> ENTITY_SELECTION_MODE = FieldFactory.init(builder, "entitySelectionMode", "ENTITY_SELECTION_MODE").setNullAllowed(true).asBlob(EntitySelectionMode.class);
    public static final BlobField<Key> SELECTED_MO_KEY = FieldFactory.init(builder, "selectedMoKey", "SELECTED_MO_KEY").setNullAllowed(true).asBlob(Key.class);
    /**
     * Unlike the two blob fields above, the date fields are declared without setNullAllowed(true).
     */
    public static final DateField FROM_DATE = FieldFactory.init(builder, "fromDate", "FROM_DATE").asDate();
    public static final DateField TO_DATE = FieldFactory.init(builder, "toDate", "TO_DATE").asDate();

    /**
     * The arguments are set in the order they are given: mode, key, start date, end date. Swapping
     * fromDate and toDate is not detected here.
     */
    public static ManagedObject frameMo(EntitySelectionMode entitySelectionMode, Key selectedMoKey, Date fromDate, Date toDate) {
        return ManagedObjectBuilder.init(CompositeCheckResultsIFrameType.INSTANCE)
                .set(ENTITY_SELECTION_MODE, entitySelectionMode)
                .set(SELECTED_MO_KEY, selectedMoKey)
                .set(CompositeCheckResultsIFrameType.FROM_DATE, fromDate)
                .set(CompositeCheckResultsIFrameType.TO_DATE, toDate)
                .getMo();
    }
}
