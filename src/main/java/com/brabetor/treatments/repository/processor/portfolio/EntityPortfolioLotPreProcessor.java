/*
 * Expands one portfolio-lot treatment into a sequence that holds a single parallel block with one
 * treatment per portfolio. resolve reads the lot id from the incoming treatment and looks up the
 * lot's name. It then asks the resolver strategy for portfolio ids through the lot composition
 * service and keeps only those that pass the stored portfolio constraint. Each remaining id, in
 * ascending order, gets a treatment of the same type from createInternalExecMo. That method copies
 * the lot treatment and then overwrites the entity id, entity type and signature fields.
 */
package com.brabetor.treatments.repository.processor.portfolio;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.functionaltools.lotcomposition.PortfolioLotCompositionService;
import com.brabetor.functionaltools.lotcomposition.PortfolioLotResolverStrategy;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.model.constraints.AuthorizedMoRetriever;
import com.brabetor.treatments.ParallelTreatments;
import com.brabetor.treatments.Sequence;
import com.brabetor.treatments.SequenceBuilder;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencialTreatments;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class EntityPortfolioLotPreProcessor implements SequencePreProcessor {

	private final IntegerField entityIdField;
	private final PortfolioLotResolverStrategy resolverStrategy;
	private final LinkField entityTypeIdField;
	private final ServicesRepository servicesRepository;
	private final Db db;
	/**
	 * Written into the signature field of every generated treatment, replacing whatever value the
	 * lot treatment carried.
	 */
	private final int signaturePtfId;

	public static EntityPortfolioLotPreProcessor create(final IntegerField entityIdField,
			final LinkField entityTypeIdField, final int signaturePtfId,
			final PortfolioLotResolverStrategy resolverStrategy, final ServicesRepository servicesRepository,
			final Db db) {
		// This factory is the only way to build an instance, and it always passes false for the
		// attribute-only flag. So the constraint field always ends up as the without-GIPS
		// constraint.
		return new EntityPortfolioLotPreProcessor(entityIdField, entityTypeIdField, signaturePtfId,
				NOT_ATTRIB_USED_ONLY, resolverStrategy, servicesRepository, db);
	}

	private static final boolean NOT_ATTRIB_USED_ONLY = false;

	/**
	 * Chosen once in the constructor and then applied in getPortfolioIds as an extra filter on the
	 * ids that the resolver strategy returns.
	 */
	private Constraint constraint = null;

	private EntityPortfolioLotPreProcessor(final IntegerField entityIdField, final LinkField entityTypeIdField,
			final int signaturePtfId, final boolean isAttribOnly,
			final PortfolioLotResolverStrategy resolverStrategy, final ServicesRepository servicesRepository,
			final Db db) {
		super();
		this.signaturePtfId = signaturePtfId;
		this.entityIdField = entityIdField;
		this.entityTypeIdField = entityTypeIdField;
		this.resolverStrategy = resolverStrategy;
		this.servicesRepository = servicesRepository;
		this.db = db;
		if (isAttribOnly) {
			constraint = PortfolioConstraints.getAttribDefault();
		} else {
			constraint = PortfolioConstraints.getWithoutGipsConstraint();
		}
	}

	@Override
	public Sequence resolve(final ManagedObject treatmentLotMo, final Long taskExecId, final int userId)
			throws MessageException {
		// On the incoming treatment this field holds the lot id; the same field later receives
		// each portfolio id on the generated treatments.
		final Integer ptfLotId = treatmentLotMo.get(entityIdField);
		final Collection<ManagedObject> ptfLotMos = AuthorizedMoRetriever.executeAsMoList(PortfolioLotType.INSTANCE,
				Constraints.equal(PortfolioLotType.ID, ptfLotId), userId, db);
		// Fallback label used when no lot row is returned for this user, so lot 42 gives a
		// sequence named "42". Only the first match supplies the real name.
		String lotName = "" + ptfLotId;
		if (!ptfLotMos.isEmpty()) {
			final ManagedObject ptfLotMo = ptfLotMos.iterator().next();
			lotName = ptfLotMo.get(PortfolioLotType.NAME);
		}
		// Get all the portfolios of the lot and order it
		final List<Integer> portfolioIds = getPortfolioIds(userId);
		// Sorts in place so the parallel treatments are added in ascending id order; for example,
		// resolver ids [12, 3, 7] become 3, 7, 12.
		Collections.sort(portfolioIds);
		final SequencialTreatments sequencialTreatments = SequenceBuilder.init(lotName, treatmentLotMo, taskExecId);
		// The parallel block is opened before the emptiness check, so both return paths produce a
		// sequence of the same shape.
		final ParallelTreatments parallelTreatments = sequencialTreatments.inParallel();
		// An empty lot still yields a named sequence whose parallel block is closed with no
		// treatments, rather than null or an exception.
		if (portfolioIds.isEmpty()) {
			// No portfolio in lot
			parallelTreatments.endParallel();
			return sequencialTreatments.get();
		}
		// Add all portfolios as parallel treatments
		for (final Integer ptfId : portfolioIds) {
			final ManagedObject execMo = createInternalExecMo(ptfId, treatmentLotMo);
			parallelTreatments.addTreatment(execMo);
		}
		return parallelTreatments.endParallel().get();
	}

	private List<Integer> getPortfolioIds(final int userId) {
		final PortfolioLotCompositionService portfolioLotCompositionService = servicesRepository
				.get(PortfolioLotCompositionService.class);
		// The strategy alone decides which portfolios belong to the lot; only the user id is
		// passed to it, not the lot id read in resolve.
		final List<Integer> portfolioIds = resolverStrategy.resolve(portfolioLotCompositionService, userId);
		// The ids are intersected with the stored constraint in a single query, so an id from the
		// strategy that fails the constraint is silently dropped.
		return db
				.getQueryBuilder(PortfolioType.INSTANCE,
						Constraints.and(Constraints.in(PortfolioType.ID, portfolioIds), constraint))
				.getQuery().executeAsMoList().getValues(PortfolioType.ID);
	}

	private ManagedObject createInternalExecMo(final Integer ptfId, final ManagedObject treatmentLotMo) {
		// Generated treatments use the object type that owns entityIdField, so each one is built
		// with the fields of that type.
		final ObjectType treatmentType = entityIdField.getObjectType();
		final ManagedObjectBuilder managedObjectBuilder = ManagedObjectBuilder.init(treatmentType);
		// copy all properties of the treatment type
		for (final Field field : treatmentType.getFields()) {

			if (treatmentType.hasField(field.getName())) {
				final Field lotField = treatmentType.getField(field.getName());
				// Values copied here are provisional. The entity id, entity type and signature
				// fields set after the loop overwrite them, so the copy must come first.
				managedObjectBuilder.set(field, treatmentLotMo.get(lotField));
			}
		}
		// Set the field depending on the portfolio id
		managedObjectBuilder.set(entityIdField, ptfId);
		// Set The kind of entity to Portfolio (store in Static Data)
		managedObjectBuilder.set(entityTypeIdField, 1); // TODO find static
														// portfolio type

		// Set the signature to the client signature
		managedObjectBuilder.set(TreatmentsUtils.<Integer> getSignatureField(treatmentType), signaturePtfId);
		return managedObjectBuilder.getMo();
	}

}
