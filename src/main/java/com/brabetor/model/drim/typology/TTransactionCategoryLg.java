/*
 * Language row for TTransactionCategory, typed key via getPk; no factory, so setPk supplies it.
 */
package com.brabetor.model.drim.typology;

import com.brabetor.model.commons.AbstractLg;

public class TTransactionCategoryLg   extends AbstractLg {

    public TTransactionCategoryLgPK getPk() {
        return (TTransactionCategoryLgPK)lgPk;
    }

    public void setPk (TTransactionCategoryLgPK pk) {
        lgPk = pk;
    }
}
