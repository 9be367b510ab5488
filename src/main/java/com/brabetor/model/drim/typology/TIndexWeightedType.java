/*
 * Typology entry holding id, external code and external name, filled by the constructors or copied
 * from a ManagedObject by the of factory.
 */
package com.brabetor.model.drim.typology;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.typology.TIndexWeightedTypeType;
import com.brabetor.model.commons.AbstractTypologyLg;

public class TIndexWeightedType extends AbstractTypologyLg {

    public TIndexWeightedType() {

    }

    public TIndexWeightedType(Integer id, String extCode, String extName) {
        super(id, extCode, extName);
    }

    /**
     * Each TIndexWeightedTypeType key is read once and stored unchanged, so values missing from
     * the object are not replaced.
     */
    public static TIndexWeightedType of (ManagedObject mo) {
        TIndexWeightedType dto = new TIndexWeightedType();
        dto.id = mo.get(TIndexWeightedTypeType.ID);
        dto.extCode = mo.get(TIndexWeightedTypeType.EXT_CODE);
        dto.extName = mo.get(TIndexWeightedTypeType.EXT_NAME);
        return dto;
    }
}
