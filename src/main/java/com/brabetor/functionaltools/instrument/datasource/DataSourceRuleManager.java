package com.brabetor.functionaltools.instrument.datasource;

import com.brabetor.core.services.CloseableService;
import com.brabetor.core.services.StatelessService;
import com.brabetor.metamodel.source.rules.SourceRuleDefinition;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.util.List;

/**
 * Récupération des règles contextuelles de sélection de la source
 */
public interface DataSourceRuleManager extends StatelessService<DataSourceRuleManager>, CloseableService {
	/**
	 * Construit la liste des SourceRuleDefinition
	 * @param messageHandler le gestionnaire de livraison de messages techniques
	 * @return la liste de SourceRuleDefinitions
	 */
	List<SourceRuleDefinition> getSourceRuleDefinitions(
		final TechnicalMessageHandler messageHandler);

	/**
	 * Variant of the method above that receives a list of mixed source ids as well; the ids are
	 * handed to the rule accessor unchanged.
	 */
	List<SourceRuleDefinition> getSourceRuleDefinitions(final List<Integer>mixedSourceIds, final TechnicalMessageHandler messageHandler);
}
