/*
 * Language row for the weighted-index typology: of builds a TIndexWeightedTypeLgPK from the id and
 * ISO-code fields of TIndexWeightedTypeType.LG_INSTANCE, then attaches it and the name field to a
 * new row.
 */
package com.brabetor.model.drim.typology;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.typology.TIndexWeightedTypeType;
import com.brabetor.model.commons.AbstractLg;

public class TIndexWeightedTypeLg extends AbstractLg {
    public TIndexWeightedTypeLgPK getPk() {
        // The cast fails with ClassCastException if lgPk was set to some other key type.
        return (TIndexWeightedTypeLgPK)lgPk;
    }

    public void setPk (TIndexWeightedTypeLgPK pk) {
        lgPk = pk;
    }


    /**
     * The key is assigned straight to lgPk, which has the same effect as calling setPk.
     */
    public static TIndexWeightedTypeLg of (ManagedObject managedObject) {

        TIndexWeightedTypeLgPK lgPK = new TIndexWeightedTypeLgPK();
        lgPK.setId(managedObject.get(TIndexWeightedTypeType.LG_INSTANCE.getIdField()));
        lgPK.setLanguageIsoCode(managedObject.get(TIndexWeightedTypeType.LG_INSTANCE.getIsoCodeField()));

        TIndexWeightedTypeLg lg = new TIndexWeightedTypeLg();
        lg.lgPk = lgPK;
        lg.name = managedObject.get(TIndexWeightedTypeType.LG_INSTANCE.getNameField());

        return lg;

    }


}
