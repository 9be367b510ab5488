/*
 * Contract for a group of managed objects that can be queried and changed, and asked whether each
 * object is displayed or enabled.
 */
package com.brabetor.core.mo.utils;

import com.brabetor.core.mo.ManagedObject;

import java.util.List;

public interface MoContainer {

  public boolean isDisplayed(ManagedObject mo);

  public boolean isEnabled(ManagedObject mo);

  public boolean contains(ManagedObject mo);

  public void add(ManagedObject mo);

  public void remove(ManagedObject mo);

  public List<ManagedObject> getMos();
}
