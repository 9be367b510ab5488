/*
 * Service that returns a set of SettingParameterProviders, either for a portfolio, a config and a
 * GIPS flag, or for a selection record.
 */
package com.brabetor.functionaltools;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.services.StatelessService;

import java.util.Set;

public interface SettingParameterRetriever extends StatelessService<SettingParameterRetriever> {
	Set<SettingParameterProvider> get(Integer portfolioId, Integer configId, boolean isForGips);
	Set<SettingParameterProvider> get(ManagedObject selection);
}
