/*
 * Supplies an array of query constraints for a given user and database; ID is the key under which
 * an object type stores its factory.
 */
package com.brabetor.model.constraints;

import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;

public interface AdditionalConstraint {

  public static final KeyInfo<AdditionalConstraint> ID = TypeKeyInfoGenerator.createKey();

  Constraint[] getConstraints(int userId, Db db);
}
