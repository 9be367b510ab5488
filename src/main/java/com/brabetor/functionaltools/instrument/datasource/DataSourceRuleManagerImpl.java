/*
 * Supplies source-rule definitions by delegating every call to one DataSourceRuleAccessor built in
 * the constructor. The accessor gets its reference lists through an anonymous provider that
 * queries the TypologyManager for data providers, typogen types and indicator types whenever the
 * accessor calls it. The service keeps no other state, and close does nothing.
 */
package com.brabetor.functionaltools.instrument.datasource;

import com.brabetor.core.mo.MoList;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.functionaltools.classification.services.TypologyManager;
import com.brabetor.metamodel.source.rules.DataSourceRuleAccessor;
import com.brabetor.metamodel.source.rules.SourceRuleDefinition;
import com.brabetor.metamodel.source.rules.SourceRulesMosProvider;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.util.List;

public class DataSourceRuleManagerImpl implements DataSourceRuleManager {
	private final DataSourceRuleAccessor dataSourceRuleAccessor;

	public DataSourceRuleManagerImpl(final ServicesRepository servicesRepository) {
		// The TypologyManager is looked up once and captured by the anonymous provider below, so
		// the repository must already hold it when this service is constructed.
		final TypologyManager typologyManager = servicesRepository.get(TypologyManager.class);
		// Each provider method re-queries the TypologyManager on every call rather than caching,
		// so the accessor always sees the current typology content.
		final SourceRulesMosProvider typogenManagerSourceRulesMosProvider = new SourceRulesMosProvider() {

			@Override
			public MoList getAllDataProviderMos() {
				return typologyManager.getAll(TDataProviderType.INSTANCE);
			}

			@Override
			public MoList getAllTypogenTypeMos() {
				return typologyManager.getAll(TTypogenTypeType.INSTANCE);
			}

			@Override
			public MoList getAllIndicatorTypeMos() {
				return typologyManager.getAll(TIndicatorTypeType.INSTANCE);
			}
		};
		this.dataSourceRuleAccessor = new DataSourceRuleAccessor(typogenManagerSourceRulesMosProvider);
	}

	@Override
	public List<SourceRuleDefinition> getSourceRuleDefinitions(
		final TechnicalMessageHandler messageHandler) {
		return dataSourceRuleAccessor.getSourceRuleDefinitions(messageHandler);
	}

	@Override
	public List<SourceRuleDefinition> getSourceRuleDefinitions(final List<Integer> mixedSourceIds, final TechnicalMessageHandler messageHandler) {
		// Same delegation, but the accessor receives mixedSourceIds and decides itself how they
		// narrow the returned definitions.
		return dataSourceRuleAccessor.getSourceRuleDefinitions(mixedSourceIds, messageHandler);
	}

	@Override
	public boolean isClosed() {
		return true;
	}

	@Override
	public void close() {
	}
}
