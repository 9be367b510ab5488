package com.brabetor.core.services;

/**
 * traitements sans etats = stateless
 * service sur un objet / ou objetType
 * instancier via ServicesRepository
 */
public interface StatelessService<T> {
	// marker only
}
