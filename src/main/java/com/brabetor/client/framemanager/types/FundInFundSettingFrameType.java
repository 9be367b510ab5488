/*
 * Defines the "FundInFundSettingFrame" object type, which carries one
 * FundInFundSettingsPanelContext as a blob. frameMo builds a frame object around a given context.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;

@Screen
public class FundInFundSettingFrameType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("FundInFundSettingFrame").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Unlike most frame fields here, this one is not marked null-allowed;
     * FundInFundSettingsPanelContext.NULL is an instance whose name id getter returns null.
     */
    public static final BlobField<FundInFundSettingsPanelContext> CONTEXT = init(builder, "context", "CONTEXT").asBlob(FundInFundSettingsPanelContext.class);

    public static ManagedObject frameMo(FundInFundSettingsPanelContext context) {
        // ManagedObjectBuilder is called by class name because only FieldFactory.init is
        // statically imported in this file.
        return ManagedObjectBuilder.init(INSTANCE).set(CONTEXT, context).getMo();
    }

}
