/*
 * Supplies sort keys for the composition table's name column. It reads a row's underlying id
 * through the field GroupUtils gives for compoObjectType and looks that id up in the shared id
 * map. The underlying object's naming-field value is wrapped in a CompoMoComparable. Ids missing
 * from the map give CompoMoComparable(null), so restricted or unknown objects still sort.
 */
package com.brabetor.client.datamgt.lots;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.param.GroupUtils;

import java.util.Map;

final class MoCompoComparableProvider implements MoComparableProvider {

    private final ObjectType compoObjectType;
    private final Map         underlyingMoByIds;

    MoCompoComparableProvider(ObjectType compoObjectType, Map underlyingMoByIds) {
        this.compoObjectType = compoObjectType;
        this.underlyingMoByIds = underlyingMoByIds;
    }
    
    @Override
    public Comparable get(ManagedObject compoMo, ReadOnlyMoSet moSet, MoDescriptionHandler handler) {
        Integer underlyingId = compoMo.get(GroupUtils.getSpecificUnderlyingField(compoObjectType));
        StringField namingField = GroupUtils.getUnderlyingNamingField(compoObjectType);
        ManagedObject underlyingMo = (ManagedObject)underlyingMoByIds.get(underlyingId);
        if (underlyingMo != null) {
            return new CompoMoComparable(underlyingMo.get(namingField));
        } else {
            return new CompoMoComparable(null);
        }
    }
}
