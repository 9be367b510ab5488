/*
 * Contract for hooks that run before each object is loaded. A hook receives the incoming object,
 * the existing object, the changed fields, the rule context and a deletion listener, and it also
 * supplies a commit action and a close step that takes the database.
 */
package com.brabetor.di.rules.load.beforeload;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.di.rules.CancelAndReplaceDeletedMo;
import com.brabetor.di.rules.RulesManager;

import java.util.Set;

public interface BeforeLoadFunctor {

  void run(ManagedObject toBeLoadedMo, ManagedObject existingMo, Set<Field> updatedFields, RulesManager.RulesContext rulesContext, CancelAndReplaceDeletedMo listener);

  RulesManager.OnCommitFunctor getOnCommitFunctor();

  void close(Db db);
}
