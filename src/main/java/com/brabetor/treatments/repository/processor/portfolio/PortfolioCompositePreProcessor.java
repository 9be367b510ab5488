/*
 * Expands a composite treatment into a sequence with one parallel block holding a treatment per
 * (composite, portfolio) pair. resolve selects either one composite portfolio or, for the
 * ALL_COMPOSITES id, every portfolio matching the standard GIPS-used constraint. It reads the
 * begin and end dates from the incoming treatment and asks GipsPreProcessorFactory for each
 * composite's member portfolios over that period. createInternalExecMo builds each treatment on
 * the type owning portfIdField, copies fields shared by name with the composite treatment type,
 * and sets the composite, portfolio and signature.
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
import com.brabetor.metamodel.gips.GipsCompositeType;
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

public class PortfolioCompositePreProcessor implements SequencePreProcessor {

	private final LinkField compositeIdField;
	private final LinkField portfIdField;
	private final DateField beginDateField;
	private final DateField endDateField;
	/**
	 * Written into the signature field of every generated treatment.
	 */
	private final int signaturePtfId;
	private final Db db;

	public PortfolioCompositePreProcessor(final LinkField compositeIdField, final LinkField portfIdField,
			final DateField beginDateField, final DateField endDateField, final int signaturePtfId, final Db db) {
		super();
		this.compositeIdField = compositeIdField;
		this.portfIdField = portfIdField;
		this.beginDateField = beginDateField;
		this.endDateField = endDateField;
		this.signaturePtfId = signaturePtfId;
		this.db = db;
	}

	@Override
	public Sequence resolve(final ManagedObject treatmentByCompositeMo, final Long taskExecId, final int userId)
			throws MessageException {
		final Integer compositeId = treatmentByCompositeMo.get(compositeIdField);
		final Date beginDate = treatmentByCompositeMo.get(beginDateField);
		final Date endDate = treatmentByCompositeMo.get(endDateField);
		String compositeName = "" + compositeId;
		// Composites are stored as portfolio rows, so a single composite is selected by portfolio
		// id.
		Constraint compositeConstraint = Constraints.equal(PortfolioType.ID, compositeId);
		// The sentinel id replaces the id filter with the standard GIPS-used constraint and a
		// fixed label; the sentinel itself is never looked up as a row.
		if (IntegerUtils.equals(GipsCompositeType.ALL_COMPOSITES, compositeId)) {
			compositeConstraint = PortfolioConstraints.getStandardGipsUsedConstraint();
			compositeName = "All Composites";
		}
		final Collection<ManagedObject> compositePortfolioMos = AuthorizedMoRetriever
				.executeAsMoList(PortfolioType.INSTANCE, compositeConstraint, userId, db);
		// For a single composite the name comes from the first row found. If the user gets no row
		// back, the label stays the id text and no portfolios are gathered.
		if (IntegerUtils.notEquals(GipsCompositeType.ALL_COMPOSITES, compositeId) && !compositePortfolioMos.isEmpty()) {
			compositeName = compositePortfolioMos.iterator().next().get(PortfolioType.NAME);
		}
		final Set<KeyPair<Integer, Integer>> compositePortfolioIds = new HashSet<KeyPair<Integer, Integer>>();
		for (final ManagedObject compositeMo : compositePortfolioMos) {
			// Unboxed to int, so every returned row must carry an id.
			final int currentCompositeId = compositeMo.get(PortfolioType.ID);
			// The same begin and end dates apply to every composite, while membership is computed
			// separately for each one.
			final Set<Integer> portfolioIds = GipsPreProcessorFactory.getCompositePtfIds(currentCompositeId,
					beginDate, endDate, userId, db);
			for (final Integer portfolioId : portfolioIds) {
				// Each portfolio stays paired with its composite, so a portfolio in two composites
				// yields one treatment per composite.
				compositePortfolioIds.add(new KeyPair<Integer, Integer>(currentCompositeId, portfolioId));

			}
		}

		// Build the sequence
		final SequencialTreatments sequencialTreatments = SequenceBuilder.init(compositeName,
				treatmentByCompositeMo, taskExecId);
		final ParallelTreatments parallelTreatments = sequencialTreatments.inParallel();
		// When no composite has members, a named sequence with an empty, closed parallel block is
		// returned.
		if (compositePortfolioIds.isEmpty()) {
			// No portfolio in composite
			parallelTreatments.endParallel();
			return sequencialTreatments.get();
		}
		// Add all portfolios as parallel treatments
		for (final KeyPair<Integer, Integer> compositePortfolioId : compositePortfolioIds) {
			final ManagedObject execMo = createInternalExecMo(compositePortfolioId.getFirst(),
					compositePortfolioId.getSecond(), treatmentByCompositeMo);
			parallelTreatments.addTreatment(execMo);
		}
		return parallelTreatments.endParallel().get();
	}

	/**
	 * Create an internal execution Mo for the target treatment type based
	 * on the composite treatment Mo
	 */
	private ManagedObject createInternalExecMo(final Integer compositeId, final Integer portfolioId,
			final ManagedObject treatmentByCompositeMo) {

		// Generated treatments use the type that owns portfIdField, which is looked up separately
		// from the incoming type that owns compositeIdField.
		final ObjectType internalTreatmentType = portfIdField.getObjectType();
		final ObjectType compositeTreatmentType = compositeIdField.getObjectType();
		final ManagedObjectBuilder managedObjectBuilder = ManagedObjectBuilder.init(internalTreatmentType);
		// copy all properties defined in both treatment types
		for (final Field field : internalTreatmentType.getFields()) {

			// Only names present in both types are copied; fields of the internal type that the
			// composite type lacks are left unset by this loop.
			if (compositeTreatmentType.hasField(field.getName())) {
				final Field lotField = compositeTreatmentType.getField(field.getName());
				managedObjectBuilder.set(field, treatmentByCompositeMo.get(lotField));
			}
		}
		// Set the composite and portfolio ids
		managedObjectBuilder.set(compositeIdField, compositeId);
		// These sets follow the copy loop, so they override any same-named values copied from the
		// composite treatment.
		managedObjectBuilder.set(portfIdField, portfolioId);
		// Set the signature to the client signature
		managedObjectBuilder.set(TreatmentsUtils.<Integer> getSignatureField(internalTreatmentType), signaturePtfId);
		return managedObjectBuilder.getMo();
	}

}
