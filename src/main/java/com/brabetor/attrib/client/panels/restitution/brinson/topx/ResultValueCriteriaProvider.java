package com.brabetor.attrib.client.panels.restitution.brinson.topx;

import com.brabetor.core.mo.ManagedObject;

/**
 * Holds a selected criteria object; the implementation returns null before initSelectedCriteria
 * runs.
 */
public interface ResultValueCriteriaProvider {

    ManagedObject getSelectedCriteria();

    void initSelectedCriteria();
}
