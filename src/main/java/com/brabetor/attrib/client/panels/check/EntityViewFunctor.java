/*
 * Callback for processing one check result object, which also exposes the fields that hold the
 * result's linked entity and its id.
 */
package com.brabetor.attrib.client.panels.check;

import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;

public interface EntityViewFunctor
{
    void process(ManagedObject result);

    LinkField getResultEntityIdField();

    IntegerField getResultIdField();
}
