/*
 * Wraps a SecuritiesContext in a one-field in-memory screen object for risk-ampere securities
 * restitution. frameMo is the only method that fills it.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;

@Screen
public class RiskAmpereRestitutionSecuritiesFrameType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RiskAmpereRestitutionSecuritiesFrame").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * SecuritiesContext has no import, so it resolves from this same package. The field is
     * declared nullable, so frameMo(null) matches its declaration.
     */
    public static final BlobField<SecuritiesContext> SECURITIES_CONTEXT =
            FieldFactory.init(builder, "securitiesContext", "SECURITIES_CONTEXT").setNullAllowed(true).asBlob(
                    SecuritiesContext.class);

    public static ManagedObject frameMo(final SecuritiesContext securitiesContext) {
        return ManagedObjectBuilder.init(INSTANCE).set(SECURITIES_CONTEXT, securitiesContext).getMo();
    }
}
