/*
 * Language row for TTransactionType; its key is exposed typed through getPk and set only via
 * setPk.
 */
package com.brabetor.model.drim.typology;

import com.brabetor.model.commons.AbstractLg;

public class TTransactionTypeLg extends AbstractLg {

    public TTransactionTypeLgPK getPk() {
        return (TTransactionTypeLgPK)lgPk;
    }

    public void setPk (TTransactionTypeLgPK pk) {
        lgPk = pk;
    }

}
