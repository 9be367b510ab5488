/*
 * Contract for registering and removing listeners on a managed-object set. Reset, creation,
 * update, deletion and post-deletion listeners are registered per object type, while rebase and
 * edition-scope listeners are registered for the whole set. Removal by type takes the common
 * MoSetListener type. pauseListeners and resumeListeners are a pair that brackets a span of work.
 */
package com.brabetor.core.mo;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.listeners.MoCreationListener;
import com.brabetor.core.mo.listeners.MoDeletionListener;
import com.brabetor.core.mo.listeners.MoRebaseListener;
import com.brabetor.core.mo.listeners.MoResetListener;
import com.brabetor.core.mo.listeners.MoSetEditionScopeListener;
import com.brabetor.core.mo.listeners.MoSetListener;
import com.brabetor.core.mo.listeners.MoUpdateListener;

public interface MoSetEvents {
  void addResetChangeListener(ObjectType objectType, MoResetListener listener);

  void addRebaseListener(MoRebaseListener listener);

  void addCreationChangeListener(ObjectType objectType, MoCreationListener changeListener);

  void addUpdateChangeListener(ObjectType objectType, MoUpdateListener changeListener);

  void addDeletionChangeListener(ObjectType objectType, MoDeletionListener changeListener);

  void addPostDeletionChangeListener(ObjectType objectType, MoDeletionListener changeListener);

  void removeChangeListener(ObjectType objectType, MoSetListener changeListener);

  void addEditionScopeListener(MoSetEditionScopeListener changeListener);

  void removeRebaseListener(MoRebaseListener changeListener);

  void removeEditionScopeListener(MoSetEditionScopeListener changeListener);

  void pauseListeners();

  void resumeListeners();
}
