/*
 * Holds an asset weight that a visit to a forward contract or currency future type sets to 0.0
 * while flagging the instrument as filtered; read both through the getters after visiting.
 */
package com.brabetor.functionaltools.instrument;

import com.brabetor.metamodel.typology.TSysInstrTypeType;

public class AssetWeightTypeVisitor implements TSysInstrTypeType.TypeVisitor {
    private Double assetWeight;
    private boolean isFiltered = false;

    public AssetWeightTypeVisitor(Double weight) {
        this.assetWeight = weight;
    }

    public Double getAssetWeight() {
        return assetWeight;
    }

    public boolean isFiltered() {
        return isFiltered;
    }

    @Override
    public void visitForwardContract() {
        assetWeight = 0.0;
        isFiltered = true;
    }

    @Override
    public void visitCurrencyFuture() {
        assetWeight = 0.0;
        isFiltered = true;
    }
}
