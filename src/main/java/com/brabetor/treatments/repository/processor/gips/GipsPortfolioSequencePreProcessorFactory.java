/*
 * Chooses which pre-processor will expand a portfolio-oriented treatment, based on which link
 * fields are set on the treatment object. Cases are tested in a fixed order: firm, then composite,
 * then composite lot, then a non-default portfolio lot. The first match builds its pre-processor,
 * and all-portfolios is the fallback. A firm or composite combined with a specific portfolio
 * produces null instead of any pre-processor. Dates and the signature portfolio id are handed
 * through to the pre-processor that is built.
 */
package com.brabetor.treatments.repository.processor.gips;

import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.functionaltools.lotcomposition.PortfolioLotResolverStrategy;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencePreProcessorFactory;
import com.brabetor.treatments.repository.processor.MessageCollector;
import com.brabetor.treatments.repository.processor.portfolio.AllPortfolioPreProcessor;
import com.brabetor.treatments.repository.processor.portfolio.CompositeLotPreProcessor;
import com.brabetor.treatments.repository.processor.portfolio.PortfolioCompositePreProcessor;
import com.brabetor.treatments.repository.processor.portfolio.PortfolioFirmPreProcessor;
import com.brabetor.treatments.repository.processor.portfolio.PortfolioLotPreProcessor;
import com.brabetor.treatments.taskFunctor.TaskFunctorFactoryRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctorRepository;

public class GipsPortfolioSequencePreProcessorFactory implements SequencePreProcessorFactory {
	private final LinkField portfolioLotField;
	private final LinkField portfolioField;
	private final LinkField firmField;
	private final LinkField compositeField;
	private final LinkField compositeLotField;
	/**
	 * Handed unchanged to every pre-processor built here except the all-portfolios fallback.
	 */
	private final int signaturePtfId;
	private final DateField beginDateField;
	private final DateField endDateField;

	/**
	 * Passes null for the composite and composite-lot fields, so those two branches of create can
	 * never be taken with this factory.
	 */
	public GipsPortfolioSequencePreProcessorFactory(
			LinkField portfolioLotField, LinkField firmField, LinkField portfolioField, DateField beginDateField, DateField endDateField,
			int signaturePtfId) {
		this(portfolioLotField, firmField, null, null, portfolioField, beginDateField, endDateField, signaturePtfId);
	}

	public GipsPortfolioSequencePreProcessorFactory(
			LinkField portfolioLotField, LinkField firmField, LinkField compositeField, LinkField compositeLotField,
			LinkField portfolioField, DateField beginDateField, DateField endDateField, int signaturePtfId) {
		super();
		this.portfolioLotField = portfolioLotField;
		this.portfolioField = portfolioField;
		this.firmField = firmField;
		this.compositeField = compositeField;
		this.compositeLotField = compositeLotField;
		this.beginDateField = beginDateField;
		this.endDateField = endDateField;
		this.signaturePtfId = signaturePtfId;
	}

	@Override
	public SequencePreProcessor create(ManagedObject treatmentMo, ServicesRepository servicesRepository, Db db,
			TaskFunctorRepository taskFunctorRepository, TaskFunctorFactoryRepository taskFunctorFactoryRepository,
			MessageCollector messageCollector) {
		Integer firmId = treatmentMo.get(firmField);
		// Optional fields are read only when configured, and an unconfigured field counts as null.
		// Only firmField is read without a null check.
		Integer compositeId = compositeField != null ? treatmentMo.<Integer>get(compositeField) : null;
		Integer compositeLotId = compositeLotField != null ? treatmentMo.<Integer>get(compositeLotField) : null;
		Integer portfLotId = portfolioLotField != null ? treatmentMo.<Integer>get(portfolioLotField) : null;
		Integer portfId = portfolioField != null ? treatmentMo.<Integer>get(portfolioField) : null;
		// Guard against conflicting selectors: for example, firmId 7 with portfId 42 returns null,
		// while firmId 7 alone reaches the firm branch.
		if ((firmId != null || compositeId != null) && portfId != null) {
			return null;
		}
		// Priority order matters: when both a firm and a composite are set, the firm wins and the
		// composite is ignored.
		if (firmId != null) {
			return new PortfolioFirmPreProcessor(firmField, portfolioField, beginDateField, endDateField, signaturePtfId, db);
		} else if (compositeId != null) {
			return new PortfolioCompositePreProcessor(compositeField, portfolioField, beginDateField, endDateField, signaturePtfId, db);
		} else if (compositeLotId != null) {
			return new CompositeLotPreProcessor(compositeLotField, compositeField, signaturePtfId, false, db);
		} else if (portfLotId != null && !PortfolioLotType.DEFAULT_ID.equals(portfLotId)) {
			// The lambda captures treatmentMo and reads the begin and end dates only when the
			// strategy is invoked, not when the factory runs.
			PortfolioLotResolverStrategy resolverStrategy = (service, userId) ->
					service.resolveForPeriod(portfLotId, treatmentMo.get(beginDateField), treatmentMo.get(endDateField), userId);
			return PortfolioLotPreProcessor.createForGips(portfolioLotField, portfolioField, signaturePtfId,
					resolverStrategy, servicesRepository, db);
		}
		return AllPortfolioPreProcessor.createForGips(portfolioField, db);
	}
}
