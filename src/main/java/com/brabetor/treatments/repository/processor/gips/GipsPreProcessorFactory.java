/*
 * Expands a GIPS treatment into per-portfolio work. When the treatment names a firm, resolve looks
 * up the portfolios associated with that firm over the date range the user may see. It then builds
 * a sequence with one parallel sub-treatment per portfolio through the injected
 * SubTreatmentBuilder. Without a firm, the work is delegated to
 * GipsPortfolioSequencePreProcessorFactory. Static helpers build the firm-association and
 * composite-membership constraints and collect the matching portfolio ids for other callers.
 */
package com.brabetor.treatments.repository.processor.gips;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.gips.GipsFirmAssocType;
import com.brabetor.metamodel.portfolio.PortfolioCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.model.constraints.AuthorizedMoRetriever;
import com.brabetor.model.constraints.GipsCompositeMembershipConstraint;
import com.brabetor.model.constraints.GipsFirmAssocConstraint;
import com.brabetor.treatments.ParallelTreatments;
import com.brabetor.treatments.Sequence;
import com.brabetor.treatments.SequenceBuilder;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencePreProcessorFactory;
import com.brabetor.treatments.SequencialTreatments;
import com.brabetor.treatments.repository.processor.MessageCollector;
import com.brabetor.treatments.taskFunctor.TaskFunctorFactoryRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctorRepository;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import static com.brabetor.core.sql.constraints.Constraint.NULL_CONSTRAINT;
import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;

public class GipsPreProcessorFactory implements SequencePreProcessorFactory {

	private final LinkField firmField;
	private final LinkField lotField;
	private final LinkField ptfField;
	private final DateField startDateField;
	private final DateField endDateField;
	private final BooleanField deleteAllResultsField;
	private final int signaturePtf;

	/**
	 * Supplies the child treatment object created for each firm portfolio in resolve.
	 */
	private final SubTreatmentBuilder subTreatmentBuilder;

	public interface SubTreatmentBuilder {

		public ManagedObject createTreatmentMo(Integer portfolioId, Integer firmId,
				Date beginDate, Date endDate, boolean deleteAllResults, ManagedObject treatmentParentMo);

	}

	public GipsPreProcessorFactory(
			LinkField firmField,
			LinkField lotField,
			LinkField ptfField,
			DateField startDateField,
			DateField endDateField,
			BooleanField deleteAllResultsField,
			int signaturePtf,
			SubTreatmentBuilder subTreatmentBuilder) {
		super();
		this.firmField = firmField;
		this.lotField = lotField;
		this.ptfField = ptfField;
		this.startDateField = startDateField;
		this.endDateField = endDateField;
		this.deleteAllResultsField = deleteAllResultsField;
		this.signaturePtf = signaturePtf;
		this.subTreatmentBuilder = subTreatmentBuilder;
	}

	@Override
	public SequencePreProcessor create(ManagedObject treatmentMo, ServicesRepository servicesRepository, Db db,
			TaskFunctorRepository taskFunctorRepository, TaskFunctorFactoryRepository taskFunctorFactoryRepository,
			MessageCollector messageCollector) {
		// Only the firm selects the firm path here; resolve checks the firm again on the parent
		// object it is given and returns null if it is absent there.
		if (treatmentMo.get(firmField) != null) {
			return new GipsSequencePreProcessor(db);
		} else {
			// Both composite fields are null and this branch only runs when the firm is null. The
			// delegate therefore never takes its firm branch or its null guard, and yields either
			// a portfolio-lot or an all-portfolios pre-processor.
			GipsPortfolioSequencePreProcessorFactory sequencePreProcessorFactory =
					new GipsPortfolioSequencePreProcessorFactory(lotField, firmField, null, null, ptfField, startDateField, endDateField, signaturePtf);
			return sequencePreProcessorFactory.create(treatmentMo, servicesRepository, db, taskFunctorRepository,
					taskFunctorFactoryRepository, messageCollector);
		}
	}

	/**
	 * A non-static inner class, so it reads the outer factory's field definitions and builder.
	 */
	private class GipsSequencePreProcessor implements SequencePreProcessor {

		private final Db db;

		private GipsSequencePreProcessor(Db db) {
			super();
			this.db = db;
		}

		@Override
		public Sequence resolve(ManagedObject treatmentParentMo, Long taskExecId, int userId)
				throws MessageException {

			Integer firmId = treatmentParentMo.get(firmField);
			Date beginDate = treatmentParentMo.get(startDateField);
			Date endDate = treatmentParentMo.get(endDateField);
			// Starts as false when no delete field is configured. A null value read from the field
			// is also treated as false when passed to the builder.
			Boolean deleteAllResults = false;
			if (deleteAllResultsField != null) {
				deleteAllResults = treatmentParentMo.get(deleteAllResultsField);
			}
			if (firmId != null) {
				// The HashSet removes duplicate portfolios, but its iteration order is
				// unspecified, so sub-treatments are added in no guaranteed order.
				Set<Integer> firmPtfIds = getFirmPtfIds(firmId, beginDate, endDate, userId, db);
				// The sequence is named with the firm id in decimal, for example "12" for firm 12.
				String name = "" + firmId;

				SequencialTreatments sequencialTreatments = SequenceBuilder.init(name,
						treatmentParentMo, taskExecId);
				ParallelTreatments parallelTreatments = sequencialTreatments
						.inParallel();
				// With no associated portfolios, the sequence still has an empty parallel block.
				// endParallel must be called before get in both branches.
				if (firmPtfIds.isEmpty()) {
					parallelTreatments.endParallel();
					return sequencialTreatments.get();
				} else {
					for (Integer portfolioId : firmPtfIds) {
						// The Z-PERF portfolio is skipped and gets no sub-treatment.
						if (!IntegerUtils.equals(PortfolioType.ZPERF_PORTFOLIO_ID, portfolioId)) {
							parallelTreatments.addTreatment(subTreatmentBuilder.createTreatmentMo(
									portfolioId, firmId, beginDate, endDate, deleteAllResults != null && deleteAllResults, treatmentParentMo));
						}
					}
					parallelTreatments.endParallel();
					return sequencialTreatments
							.get();
				}
			} else {
				return null;
			}
		}

	}

	/**
	 * Same as the full overload, with NULL_CONSTRAINT as the extra association filter.
	 */
	public static Set<Integer> getFirmPtfIds(int firmId, Date beginDate, Date endDate, int userId, Db db) {
		return getFirmPtfIds(firmId, beginDate, endDate, NULL_CONSTRAINT, userId, db);
	}

	/**
	 * Combines the firm's date-bounded association filter with a join from association
	 * PORTFOLIO_ID to PortfolioType.ID, for queries over portfolios. No user authorization is
	 * applied here.
	 */
	public static Constraint getFirmPortfoliosConstraint(int firmId, Date beginDate, Date endDate) {
		return and(getFirmAssocConstraint(firmId, beginDate, endDate, NULL_CONSTRAINT), 
				equal(GipsFirmAssocType.PORTFOLIO_ID, PortfolioType.ID));
	}

	/**
	 * Runs the association query through AuthorizedMoRetriever for userId and collects
	 * PORTFOLIO_ID values. A portfolio with several matching associations appears once.
	 */
	public static Set<Integer> getFirmPtfIds(int firmId, Date beginDate, Date endDate, Constraint additionalFirmAssocConstraint, int userId, Db db) {
		Set<ManagedObject> firmAssocMos = AuthorizedMoRetriever.executeAsMoList(GipsFirmAssocType.INSTANCE,
				getFirmAssocConstraint(firmId, beginDate, endDate, additionalFirmAssocConstraint), userId, db);
		Set<Integer> firmPtfIds = new HashSet<>();
		for (ManagedObject firmAssocMo : firmAssocMos) {
			firmPtfIds.add(firmAssocMo.get(GipsFirmAssocType.PORTFOLIO_ID));
		}
		return firmPtfIds;
	}

	/**
	 * Collects CHILD_PTF_ID from authorized composition rows whose parent is the composite and
	 * whose membership matches the date window; duplicates are collapsed.
	 */
	public static Set<Integer> getCompositePtfIds(
			int compositeId, Date beginDate, Date endDate, int userId, Db db) {
		Set<ManagedObject> compositeMembershipMos = AuthorizedMoRetriever.executeAsMoList(
				PortfolioCompositionType.INSTANCE, getCompositeMemberConstraint(compositeId, beginDate, endDate), userId, db);
		Set<Integer> compositePtfIds = new HashSet<>();
		for (ManagedObject compositeMembershipMo : compositeMembershipMos) {
			compositePtfIds.add(compositeMembershipMo.get(PortfolioCompositionType.CHILD_PTF_ID));
		}
		return compositePtfIds;
	}

	private static Constraint getCompositeMemberConstraint(int compositeId, Date beginDate, Date endDate) {
		return and(GipsCompositeMembershipConstraint.getCompositeMembershipConstraint(beginDate, endDate),
				equal(PortfolioCompositionType.PARENT_PTF_ID, compositeId));
	}

	/**
	 * Combines the date-window association rule, the firm equality and the caller's extra
	 * constraint with AND. Callers without an extra filter pass NULL_CONSTRAINT.
	 */
	private static Constraint getFirmAssocConstraint(int firmId, Date beginDate, Date endDate, Constraint additionalFirmAssocConstraint) {
		return and(
				GipsFirmAssocConstraint.getFirmAssocConstraints(beginDate, endDate),
				equal(GipsFirmAssocType.FIRM_ID, firmId),
				additionalFirmAssocConstraint
		);
	}

}
