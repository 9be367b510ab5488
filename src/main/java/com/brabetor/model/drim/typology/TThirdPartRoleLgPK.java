/*
 * Key type whose getId override hands back the inherited id unchanged.
 */
package com.brabetor.model.drim.typology;

import com.brabetor.model.commons.AbstractLgPK;

public class TThirdPartRoleLgPK extends AbstractLgPK {
    @Override
    public Integer getId() {
        return id;
    }
}
