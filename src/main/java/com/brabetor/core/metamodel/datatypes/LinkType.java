package com.brabetor.core.metamodel.datatypes;

import com.brabetor.core.metamodel.DataType;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;

/**
 * Data type of a field that references managed objects of another object type.
 */
public interface LinkType extends DataType {

    /**
     * Type of the managed objects the link points to
     */
    public ObjectType getTargetType();

    /**
     * Indicates whether a link is hard or soft. most common case is hard, concerning unique indexes (i.e. primary keys)
     * of the target type
     */
    boolean isSoftLink();

    /**
     * Looks up, in the given set of target-type objects, the object referenced by the owner.
     */
    ManagedObject findTargetMo(MoSet targetTypeSource, ManagedObject owner);

    Field getTargetField();
}
