/*
 * Typology entry with only constructors; TTransactionType holds an instance of it as its category.
 */
package com.brabetor.model.drim.typology;

import com.brabetor.model.commons.AbstractTypologyLg;

public class TTransactionCategory  extends AbstractTypologyLg {

   public TTransactionCategory() {

    }

    public TTransactionCategory(Integer id, String extCode, String extName) {
        super(id, extCode, extName);
    }
}
