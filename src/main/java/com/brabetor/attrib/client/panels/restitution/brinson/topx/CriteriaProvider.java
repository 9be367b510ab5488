/*
 * Supplies the inputs of a top-X best/worst query: the value field to rank on, the row count, the
 * selected objects with their include or exclude mode, the head-stock and classification options,
 * the result constraint, the date range and the simulation flag.
 */
package com.brabetor.attrib.client.panels.restitution.brinson.topx;

import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.constraints.Constraint;

import java.util.Date;
import java.util.List;

public interface CriteriaProvider
{
    DoubleField getField();
    Integer getTopNumber();
    List<ManagedObject> getSelectedMos();
    boolean showHeadStock();
    boolean isValidInput();
    Constraint getResultConstraint();
    Date getBeginDate();
    Date getEndDate();
    boolean isExcludeAll();
    boolean isIncludeAll();
    boolean isInclude();
    Integer getClassificationLevel();
    boolean isSimulation();
}
