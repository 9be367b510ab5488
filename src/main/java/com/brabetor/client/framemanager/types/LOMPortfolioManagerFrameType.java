/*
 * Defines a screen object type that carries a portfolio manager Key as a blob instead of an
 * integer link. frameMo stores a given Key in a new managed object.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;

@Screen
public class LOMPortfolioManagerFrameType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("lomPortfolioManagerFrame").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Typed as BlobField<Key>, so the field holds the Key object itself; setNullAllowed is not
     * called on it.
     */
    public static final BlobField<Key> PORTFOLIO_MANAGER_KEY = FieldFactory
            .init(builder, "portfolioManagerKey", "PORTFOLIO_MANAGER_KEY")
            .asBlob(Key.class);

    /**
     * The key is set as passed on a fresh managed object typed by INSTANCE.
     */
    public static ManagedObject frameMo(Key portfolioManagerKey) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(PORTFOLIO_MANAGER_KEY, portfolioManagerKey)
                .getMo();
    }

}
