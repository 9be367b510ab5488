/*
 * Language row for the index-type typology: of reads the id, ISO code and name fields named by
 * TIndexTypeType.LG_INSTANCE from one ManagedObject. The first two go into a TIndexTypeLgPK and
 * the name sits beside that key in the row.
 */
package com.brabetor.model.drim.typology;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.typology.TIndexTypeType;
import com.brabetor.model.commons.AbstractLg;

public class TIndexTypeLg extends AbstractLg {
        public TIndexTypeLgPK getPk() {
            // Throws ClassCastException if lgPk holds another key type.
            return (TIndexTypeLgPK)lgPk;
        }

        public void setPk (TIndexTypeLgPK pk) {
            lgPk = pk;
        }

        /**
         * The key and the name come from the same object, so the language code in the key matches
         * the name stored with it.
         */
        public static TIndexTypeLg of (ManagedObject managedObject) {
                TIndexTypeLgPK lgPK = new TIndexTypeLgPK();
                lgPK.setId(managedObject.get(TIndexTypeType.LG_INSTANCE.getIdField()));
                lgPK.setLanguageIsoCode(managedObject.get(TIndexTypeType.LG_INSTANCE.getIsoCodeField()));

                TIndexTypeLg lg = new TIndexTypeLg();
                lg.lgPk = lgPK;
                lg.name = managedObject.get(TIndexTypeType.LG_INSTANCE.getNameField());

                return lg;
        }
}
