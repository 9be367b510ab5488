/*
 * Language row for the index-class typology: of builds a TIndexClassLgPK from the id and ISO-code
 * fields named by TIndexClassType.LG_INSTANCE, then stores that key and the name field in a new
 * TIndexClassLg. getPk and setPk read and write the same inherited lgPk.
 */
package com.brabetor.model.drim.typology;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.typology.TIndexClassType;
import com.brabetor.model.commons.AbstractLg;

public class TIndexClassLg extends AbstractLg {
    public TIndexClassLgPK getPk() {
        // The cast throws ClassCastException if lgPk was assigned a different key type by code
        // that bypassed setPk.
        return (TIndexClassLgPK)lgPk;
    }

    public void setPk (TIndexClassLgPK pk) {
        lgPk = pk;
    }

    public static TIndexClassLg of (ManagedObject managedObject) {
        // The key is built first so that the row is never returned without one.
        TIndexClassLgPK lgPK = new TIndexClassLgPK();
        lgPK.setId(managedObject.get(TIndexClassType.LG_INSTANCE.getIdField()));
        lgPK.setLanguageIsoCode(managedObject.get(TIndexClassType.LG_INSTANCE.getIsoCodeField()));

        TIndexClassLg lg = new TIndexClassLg();
        lg.lgPk = lgPK;
        lg.name = managedObject.get(TIndexClassType.LG_INSTANCE.getNameField());

        return lg;
    }

}
