/*
 * Turns a typogen type id into text: it finds the matching TTypogenTypeType object in the MoSet
 * and formats it with the stringifier registered for that type.
 */
package com.brabetor.tablemodel.data;

import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.SimpleStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.typology.MoTTypoType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;

public class UserDefinedStringifier implements SimpleStringifier {

    private final Integer typogenTypeId;

    public UserDefinedStringifier(Integer typogenTypeId) {
        this.typogenTypeId = typogenTypeId;
    }

    /**
     * Takes the id from the given type at construction, so later lookups use only that id.
     */
    public UserDefinedStringifier(MoTTypoType typogenType) {
        this.typogenTypeId = typogenType.getId();
    }

    @Override
    public String toString(ReadOnlyMoSet moSet) {
        final MoStringifier stringifier = TypeStringifiers.getStringifier(TTypogenTypeType.INSTANCE);
        // Looked up on every call with a single key built from the type and the id; nothing is
        // cached.
        final ManagedObject typoMo = moSet.findMo(KeyBuilder.createSingle(TTypogenTypeType.INSTANCE, typogenTypeId));
        return stringifier.toString(typoMo, moSet);
    }
}
