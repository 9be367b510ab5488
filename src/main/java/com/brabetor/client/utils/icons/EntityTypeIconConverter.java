/*
 * IconConverter that reads an entity-type id from a configurable link field and turns it into an
 * icon and into a display string. Four entity types have icons; the stringifier names X_PERF
 * through its own entity-type object and every other type through the name of the object type it
 * maps to.
 */
package com.brabetor.client.utils.icons;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.metamodel.typology.TEntityTypeType;

import javax.swing.ImageIcon;

public class EntityTypeIconConverter implements IconConverter {

    private final LinkField entityTypeFiled;
    private final MoDescriptionHandler descriptionHandler;

    public EntityTypeIconConverter(LinkField entityTypeFiled, MoDescriptionHandler descriptionHandler) {
        this.entityTypeFiled = entityTypeFiled;
        this.descriptionHandler = descriptionHandler;
    }

    @Override
    public ImageIcon toIcon(final ManagedObject mo) {
        // The switch unboxes the field value, so a null entity type throws NullPointerException;
        // ids outside the four cases get no icon (null).
        switch (mo.<Integer>get(entityTypeFiled)) {
            case TEntityTypeType.PORTF_SHARE:
                return IconRepository.PORTF_SHARE_ICON;
            case TEntityTypeType.INDEX:
                return IconRepository.INDEX_ICON;
            case TEntityTypeType.BENCHMARK:
                return IconRepository.BENCHMARK_ICON;
            case TEntityTypeType.X_PERF:
                return IconRepository.X_PERF_ICON;
            default:
                return null;
        }
    }

    @Override
    public MoStringifier getStringifier() {
        return new MoStringifier() {

            @Override
            public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
                // Unboxing to int here also throws on a null field value.
                int entityTypeId = mo.<Integer>get(entityTypeFiled);
                // The X_PERF type is described through its own entity-type object instead of an object
                // type's name, because its description comes from TEntityTypeType.MO_X_PERF.
                if (IntegerUtils.equals(TEntityTypeType.X_PERF, entityTypeId)) {
                    return EntityTypeIconConverter.this.descriptionHandler.getStringifier(TEntityTypeType.INSTANCE).toString(TEntityTypeType.MO_X_PERF, moSet);
                }
                // Non-X_PERF ids are mapped to an object type and described by that type's name
                // from the description handler.
                ObjectType objectType = TEntityTypeType.getObjectTypeFromEntityType(entityTypeId);
                return EntityTypeIconConverter.this.descriptionHandler.getName(objectType);
            }
        };
    }
}
