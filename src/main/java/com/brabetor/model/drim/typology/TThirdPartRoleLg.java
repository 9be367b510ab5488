/*
 * Language row for TThirdPartRole; its key is set only through setPk here.
 */
package com.brabetor.model.drim.typology;

import com.brabetor.model.commons.AbstractLg;

public class TThirdPartRoleLg extends AbstractLg {

    public TThirdPartRoleLgPK getPk() {
        return (TThirdPartRoleLgPK)lgPk;
    }

    public void setPk (TThirdPartRoleLgPK pk) {
        lgPk = pk;
    }

}
