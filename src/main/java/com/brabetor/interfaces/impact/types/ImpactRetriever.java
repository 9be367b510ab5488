/*
 * Declares one method that returns a list of Impact objects.
 */
package com.brabetor.interfaces.impact.types;

import java.util.List;

public interface ImpactRetriever {
    List<Impact> retrieveImpacts();
}
