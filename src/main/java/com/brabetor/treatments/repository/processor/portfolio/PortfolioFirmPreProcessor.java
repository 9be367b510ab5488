/*
 * Expands a firm treatment into a sequence with one parallel block holding a treatment per (firm,
 * portfolio) pair. resolve selects one firm or, for the ALL_FIRMS id, every firm the retriever
 * returns for the user. For each firm it asks GipsPreProcessorFactory for portfolios over the
 * treatment's date range, filtered by a shared portfolio constraint. createInternalExecMo builds
 * each treatment on the type owning portfIdField, copies fields shared by name with the firm
 * treatment type, and sets the firm, portfolio and signature.
 */
package com.brabetor.treatments.repository.processor.portfolio;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.KeyPair;
import com.brabetor.metamodel.gips.GipsFirmAssocType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.model.constraints.AuthorizedMoRetriever;
import com.brabetor.treatments.ParallelTreatments;
import com.brabetor.treatments.Sequence;
import com.brabetor.treatments.SequenceBuilder;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencialTreatments;
import com.brabetor.treatments.repository.processor.gips.GipsPreProcessorFactory;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class PortfolioFirmPreProcessor implements SequencePreProcessor {

	private final LinkField firmIdField;
	private final LinkField portfIdField;
	private final DateField beginDateField;
	private final DateField endDateField;
	/**
	 * Written into the signature field of every generated treatment.
	 */
	private final int signaturePtfId;
	private final Db db;

	public PortfolioFirmPreProcessor(final LinkField firmIdField, final LinkField portfIdField,
			final DateField beginDateField, final DateField endDateField, final int signaturePtfId, final Db db) {
		super();
		this.firmIdField = firmIdField;
		this.portfIdField = portfIdField;
		this.beginDateField = beginDateField;
		this.endDateField = endDateField;
		this.signaturePtfId = signaturePtfId;
		this.db = db;
	}

	@Override
	public Sequence resolve(final ManagedObject treatmentByFirmMo, final Long taskExecId, final int userId)
			throws MessageException {
		final Integer firmId = treatmentByFirmMo.get(firmIdField);
		final Date beginDate = treatmentByFirmMo.get(beginDateField);
		final Date endDate = treatmentByFirmMo.get(endDateField);
		String firmName = "" + firmId;
		Constraint firmConstraint = Constraints.equal(GipsFirmType.ID, firmId);
		if (IntegerUtils.equals(GipsFirmType.ALL_FIRMS, firmId)) {
			// NULL_CONSTRAINT removes the id filter, so the query returns every firm row the
			// retriever gives back for this user, under a fixed label.
			firmConstraint = Constraint.NULL_CONSTRAINT;
			firmName = "All Firms";
		}
		final Collection<ManagedObject> firmMos = AuthorizedMoRetriever
				.executeAsMoList(GipsFirmType.INSTANCE, firmConstraint, userId, db);
		// For a single firm the name comes from the first row found; with no row the label stays
		// the id text and no portfolios are gathered.
		if (IntegerUtils.notEquals(GipsFirmType.ALL_FIRMS, firmId) && !firmMos.isEmpty()) {
			firmName = firmMos.iterator().next().get(GipsFirmType.NAME);
		}
		// Built once and reused for every firm: it joins association rows to portfolios by
		// portfolio id and keeps only standard GIPS-used portfolios.
		final Constraint portfolioConstraint = Constraints.and(
				Constraints.equal(GipsFirmAssocType.PORTFOLIO_ID, PortfolioType.ID),
				PortfolioConstraints.getStandardGipsUsedConstraint());
		final Set<KeyPair<Integer, Integer>> firmPortfolioIds = new HashSet<KeyPair<Integer, Integer>>();
		for (final ManagedObject firmMo : firmMos) {
			final int currentFirmId = firmMo.get(GipsFirmType.ID);
			// Every firm is queried with the same date range, constraint and user id; only the
			// firm id changes between calls.
			final Set<Integer> firmPtfIds = GipsPreProcessorFactory
					.getFirmPtfIds(currentFirmId, beginDate, endDate, portfolioConstraint, userId, db);
			for (final Integer ptfId : firmPtfIds) {
				// Each portfolio stays paired with its firm, so a portfolio associated with two
				// firms yields one treatment per firm.
				firmPortfolioIds.add(new KeyPair<Integer, Integer>(currentFirmId, ptfId));

			}
		}

		// Build the sequence
		final SequencialTreatments sequencialTreatments = SequenceBuilder.init(firmName, treatmentByFirmMo,
				taskExecId);
		final ParallelTreatments parallelTreatments = sequencialTreatments.inParallel();
		// When no firm has matching portfolios, a named sequence with an empty, closed parallel
		// block is returned.
		if (firmPortfolioIds.isEmpty()) {
			// No portfolio in firm
			parallelTreatments.endParallel();
			return sequencialTreatments.get();
		}
		// Add all portfolios as parallel treatments
		for (final KeyPair<Integer, Integer> firmPortfolioId : firmPortfolioIds) {
			final ManagedObject execMo = createInternalExecMo(firmPortfolioId.getFirst(),
					firmPortfolioId.getSecond(), treatmentByFirmMo);
			parallelTreatments.addTreatment(execMo);
		}
		return parallelTreatments.endParallel().get();
	}

	/**
	 * Create an internal execution Mo for the target treatment type based
	 * on the firm treatment Mo
	 */
	private ManagedObject createInternalExecMo(final Integer firmId, final Integer portfolioId,
			final ManagedObject treatmentByFirmMo) {
		// Generated treatments use the type that owns portfIdField, which is looked up separately
		// from the incoming type that owns firmIdField.
		final ObjectType internalTreatmentType = portfIdField.getObjectType();
		final ObjectType firmTreatmentType = firmIdField.getObjectType();
		final ManagedObjectBuilder managedObjectBuilder = ManagedObjectBuilder.init(internalTreatmentType);
		// copy all properties defined in both treatment types
		for (final Field field : internalTreatmentType.getFields()) {

			// Only names present in both types are copied; other fields of the internal type stay
			// unset by this loop.
			if (firmTreatmentType.hasField(field.getName())) {
				final Field lotField = firmTreatmentType.getField(field.getName());
				managedObjectBuilder.set(field, treatmentByFirmMo.get(lotField));
			}
		}
		// Set the firm and portfolio ids
		managedObjectBuilder.set(firmIdField, firmId);
		// These sets follow the copy loop, so they override any same-named values copied from the
		// firm treatment.
		managedObjectBuilder.set(portfIdField, portfolioId);
		// Set the signature to the client signature
		managedObjectBuilder.set(TreatmentsUtils.<Integer> getSignatureField(internalTreatmentType), signaturePtfId);
		return managedObjectBuilder.getMo();
	}

}
