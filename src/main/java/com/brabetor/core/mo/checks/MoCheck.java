package com.brabetor.core.mo.checks;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;

import java.util.Date;

/**
 * A validation rule run by MoChecker on objects of its target type.
 */
public interface MoCheck {

    /**
     * @return Le type d'ManagedObject que le check prends en compte dans ses process()
     */
    ObjectType getTargetType();

    /**
     * @return Les autres types d'ManagedObject potentiellement passés à la methode process()
     */
    ObjectType[] getOtherExpectedTypes();

    /**
     * Lance le processus de check sur un ManagedObject
     */
    void process(ManagedObject mo, Date beginDate, Date endDate, ReadOnlyMoSet moSet, QueryBuilderFactory queryBuilderFactory, MoReport report);

    /** Reset the status of the ManagedObject Check between two runs of MoChecker */
    void reset();
}
