/*
 * Produces the text of the composition table's name column from the same id map. A resolved id is
 * rendered by the stringifier registered for the underlying object's type. An id missing from the
 * map shows the localized restricted text followed by the id in brackets.
 */
package com.brabetor.client.datamgt.lots;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.param.GroupUtils;

import java.util.Map;

final class MoCompoStringifier implements MoStringifier {

    private final ObjectType compoObjectType;
    private final Map         underlyingMoByIds;

    MoCompoStringifier(ObjectType compoObjectType, Map underlyingMoByIds) {
        this.compoObjectType = compoObjectType;
        this.underlyingMoByIds = underlyingMoByIds;
    }
    
    @Override
    public String toString(ManagedObject compoMo, ReadOnlyMoSet moSet) {
        Integer underlyingId = compoMo.get(GroupUtils.getSpecificUnderlyingField(compoObjectType));
        ManagedObject underlyingMo = (ManagedObject)underlyingMoByIds.get(underlyingId);
        if (underlyingMo != null) {
            return TypeStringifiers.getStringifier(underlyingMo.getObjectType())
                                   .toString(underlyingMo, moSet);
        } else {
            // Example: an unresolved id 42 yields the "group.management.restricted" text followed
            // by " [42]". A null id yields " [null]".
            return ATRResource.getString("group.management.restricted") + " [" + underlyingId + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
    }
}
