package com.brabetor.client.panels.launcher;

import com.brabetor.metamodel.typology.entities.EntitySelectionMode;

/**
 * Gives the periods panel the current entity selection mode, read when it is needed and not fixed
 * at construction.
 */
public interface EntitySelectionModeRetriever
{
	EntitySelectionMode getCurrentSelectionMode();
}
