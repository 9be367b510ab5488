/*
 * Extra hook that decides, from a mutual-exclusion filter object, task execution id and start
 * time, whether a process may start.
 */
package com.brabetor.treatments;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;

import java.util.Date;

public interface MutualExclusionAdditionalCheck {

    boolean checkProcessCanStart(ManagedObject mutualExclusionFilterMo, Long taskExecId, Date execStartTime, Db db);

}
