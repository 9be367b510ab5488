/*
 * Abstracts the row queries the impact retriever runs: all rows of a type, rows matching a
 * constraint, or the first match or null.
 */
package com.brabetor.interfaces.impact.types.di;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.constraints.Constraint;

public interface MoRetriever {

    MoList getMos(ObjectType objectType);

    MoList getMos(ObjectType objectType, Constraint constraint);

    ManagedObject getFirstOrNull(ObjectType objectType, Constraint constraint);

}
