/*
 * Supplies the full lists of data provider, typogen type and indicator type MOs.
 */
package com.brabetor.metamodel.source.rules;

import com.brabetor.core.mo.MoList;

public interface SourceRulesMosProvider {
    MoList getAllDataProviderMos();

    MoList getAllTypogenTypeMos();

    MoList getAllIndicatorTypeMos();
}
