/*
 * Lists the four fields a Brinson input type exposes: portfolio and benchmark performance and
 * weight, plus its ObjectType.
 */
package com.brabetor.metamodel.results;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DoubleField;

public interface BrinsonInputData {
    public ObjectType getObjectType();

    DoubleField getPortfPerfField();

    DoubleField getBenchPerfField();

    DoubleField getPortfWeightField();

    DoubleField getBenchWeightField();
}
