/*
 * Holds one translated name of a user-defined group, keyed by a UdGroupLgPK made of group and
 * language ISO code.
 */
package com.brabetor.model.segmentation;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.segmentation.UdGroupLgType;
import com.brabetor.model.commons.AbstractLg;

public class UdGroupLg extends AbstractLg {
    /**
     * Fills the key's id and language code from the ManagedObject and sets the name directly; the
     * key's udGroup link is left unset.
     */
    public static UdGroupLg of(ManagedObject mo) {
        UdGroupLgPK pk = new UdGroupLgPK();
        pk.setId((Integer) mo.get((Field) UdGroupLgType.UD_GROUP_ID));
        pk.setLanguageIsoCode((String) mo.get((Field) UdGroupLgType.LANGUAGE_ISO_CODE));
        UdGroupLg lg = new UdGroupLg();
        lg.setPk(pk);
        lg.name = (String) mo.get((Field) UdGroupLgType.NAME);
        return lg;
    }

    public UdGroupLgPK getPk() {
        return (UdGroupLgPK) lgPk;
    }

    public void setPk(UdGroupLgPK pk) {
        this.lgPk = pk;
    }
}
