/*
 * Lists a Brinson result type's fields for weights, performances, effects, contributions, leverage
 * and turnover, plus its ObjectType and the AttrResult holding its attribution roles.
 */
package com.brabetor.metamodel.results;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;

public interface BrinsonResultData {
    public ObjectType getObjectType();

    public AttrResult getAttrResult();

    DoubleField getBenchWeightingField();

    DoubleField getPortfWeightingField();

    DoubleField getBenchPerfField();

    DoubleField getPortfPerfField();

    DoubleField getAssetAllocationAbsField();

    DoubleField getSelectionAbsField();

    DoubleField getInteractionAbsField();

    DoubleField getExcessReturnAbsField();

    DoubleField getPortfContribField();

    DoubleField getBenchContribField();

    DoubleField getLeverageAbsField();

    LinkField getCalculatedEffects();

    DoubleField getPortfTurnover();

    /**
     * getContribPortf and getContribBench return a double for a parent and item row, taking the
     * leverage and aggregated performance fields as arguments rather than fixed columns.
     */
    double getContribPortf(ManagedObject parent, ManagedObject item, DoubleField leverageAbs, DoubleField portfPerfAgg);

    double getContribBench(ManagedObject parent, ManagedObject item, DoubleField leverageAbs, DoubleField benchPerfAgg);
}
