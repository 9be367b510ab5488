package com.brabetor.gui.mo.panel;

/**
 * Lets components restore and save user preferences keyed by an mo name, and pass child functors
 * up to their parents.
 */
public interface RestoreSaveFunctor {

  /** Restore the user preferences of the component */
  public void restoreComponentPreferences(String moName);
  
  /** Save the user preferences of the component */
  public void saveComponentPreferences(String moName);

  /** Add a restore/save functor to the component */
  public void addRestoreFunctor(RestoreSaveFunctor restoreFunctor);
}
