/*
 * Language row with a typed key accessor; it has no of factory, so its key arrives through setPk.
 */
package com.brabetor.model.drim.typology;

import com.brabetor.model.commons.AbstractLg;

public class TLanguageLg extends AbstractLg {

    public TLanguageLgPK getPk() {
        return (TLanguageLgPK)lgPk;
    }

    public void setPk (TLanguageLgPK pk) {
        lgPk = pk;
    }

}
