/*
 * Tells whether a given managed object counts as a direct association.
 */
package com.brabetor.client.reporting.commentaries.utils;

import com.brabetor.core.mo.ManagedObject;

public interface AssociationInformationProvider {
    boolean isDirectAssociation(ManagedObject mo);
}
