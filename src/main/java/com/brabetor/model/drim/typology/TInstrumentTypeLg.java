/*
 * Language row for the instrument-type typology: of reads the id, ISO code and name fields named
 * by TInstrumentTypeType.LG_INSTANCE from one ManagedObject. It wraps the first two in a
 * TInstrumentTypeLgPK and stores the name beside that key.
 */
package com.brabetor.model.drim.typology;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.typology.TInstrumentTypeType;
import com.brabetor.model.commons.AbstractLg;

public class TInstrumentTypeLg extends AbstractLg {

    public TInstrumentTypeLgPK getPk() {
        // Throws ClassCastException if lgPk holds another key type.
        return (TInstrumentTypeLgPK)lgPk;
    }

    public void setPk (TInstrumentTypeLgPK pk) {
        lgPk = pk;
    }

    public static TInstrumentTypeLg of (ManagedObject managedObject) {

        TInstrumentTypeLgPK lgPK = new TInstrumentTypeLgPK();
        lgPK.setId(managedObject.get(TInstrumentTypeType.LG_INSTANCE.getIdField()));
        lgPK.setLanguageIsoCode(managedObject.get(TInstrumentTypeType.LG_INSTANCE.getIsoCodeField()));

        TInstrumentTypeLg lg = new TInstrumentTypeLg();
        lg.lgPk = lgPK;
        lg.name = managedObject.get(TInstrumentTypeType.LG_INSTANCE.getNameField());

        return lg;

    }

}
