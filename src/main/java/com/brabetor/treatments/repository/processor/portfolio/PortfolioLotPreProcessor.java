/*
 * Turns a treatment launched on a portfolio lot into a sequence holding one parallel treatment per
 * portfolio of that lot. resolve reads the lot id from the treatment object and looks up the lot's
 * name to label the sequence. It then gets the portfolio ids from the resolver strategy, using the
 * composition service from the services repository, and re-queries them through the database with
 * the constraint chosen at construction. Instances come from three static factories that differ
 * only in that constraint: attribution default, standard GIPS-used, or none. Each surviving id
 * becomes an internal execution object derived from the lot treatment.
 */
package com.brabetor.treatments.repository.processor.portfolio;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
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
import com.brabetor.treatments.repository.processor.SequencePreProcessorUtils;

import java.util.Collection;
import java.util.List;

/**
 * Pretraitement de lancement de lots specifiques Portfolio.
 * Se base sur un lien Ptf Lot et sur un jeu de stratégie de résolution du lot en portefeuilles.
 * Une tache parallelisée par portefeuille est créée.
 * <p/>
 */
public class PortfolioLotPreProcessor implements SequencePreProcessor {

  private final LinkField ptfLotIdField;
  private final LinkField portfIdField;
  private final PortfolioLotResolverStrategy resolverStrategy;
  private final ServicesRepository servicesRepository;
  private final Db db;
  /**
   * Signature given to every per-portfolio execution object built in resolve.
   */
  private final int signaturePtfId;

  /**
   * Set once in the constructor and left null by the create factory, where neither flag is true;
   * it is combined with the id filter in getPortfolioIds.
   */
  private Constraint constraint = null;

  private static final boolean ATTRIB_USED_ONLY = true;
  private static final boolean NOT_ATTRIB_USED_ONLY = false;
  private static final boolean FOR_GIPS = true;
  private static final boolean IS_STANDARD = false;

  private PortfolioLotPreProcessor(final LinkField ptfLotIdField,
                                   final LinkField portfIdField,
                                   final int signaturePtfId,
                                   final boolean isAttribOnly,
                                   final boolean isGips,
                                   final PortfolioLotResolverStrategy resolverStrategy,
                                   final ServicesRepository servicesRepository,
                                   final Db db) {

    this.signaturePtfId = signaturePtfId;
    this.ptfLotIdField = ptfLotIdField;
    this.portfIdField = portfIdField;
    this.resolverStrategy = resolverStrategy;
    this.servicesRepository = servicesRepository;
    this.db = db;

    // isAttribOnly is tested first, so if both flags were true the attribution constraint would
    // win; no factory passes both as true.
    if (isAttribOnly) {
      this.constraint = PortfolioConstraints.getAttribDefault();

    } else if (isGips) {
      this.constraint = PortfolioConstraints.getStandardGipsUsedConstraint();

    }

  }

  @Override
  public Sequence resolve(final ManagedObject treatmentLotMo, final Long taskExecId, final int userId) throws MessageException {

    final Integer ptfLotId = treatmentLotMo.get(ptfLotIdField);
    final Collection<ManagedObject> ptfLotMos = AuthorizedMoRetriever.executeAsMoList(PortfolioLotType.INSTANCE, Constraints.equal(PortfolioLotType.ID, ptfLotId), userId, db);
    // Fallback label when the lot is not found for this user, e.g. lot id 42 with no authorized
    // row gives the label "42".
    String lotName = "" + ptfLotId;
    if (ptfLotMos.isEmpty() == false) {
      // The query is an equality on the lot ID, so only the first returned row is read for its
      // name.
      final ManagedObject ptfLotMo = ptfLotMos.iterator().next();
      lotName = ptfLotMo.get(PortfolioLotType.NAME);
    }

    // The ids are resolved before the sequence is built, so the empty case can be handled before
    // any treatment is added.
    final List<Integer> portfolioIds = getPortfolioIds(userId);
    final SequencialTreatments sequencialTreatments = SequenceBuilder.init(lotName, treatmentLotMo, taskExecId);
    final ParallelTreatments parallelTreatments = sequencialTreatments.inParallel();
    // SI la liste est vide, on ajoute la séquence initiale.
    if (portfolioIds.isEmpty()) {
      // The parallel block is still closed before returning, leaving a sequence with no
      // per-portfolio treatments.
      parallelTreatments.endParallel();
      return sequencialTreatments.get();
    }

    for (Integer portfolioId : portfolioIds) {

      // One execution object per id: ids 3 and 7 give two parallel treatments, each linking its
      // portfolio through portfIdField and the lot through ptfLotIdField, with signaturePtfId as
      // signature.
      ManagedObject execMo = SequencePreProcessorUtils.createInternalExecMo(portfolioId, treatmentLotMo, portfIdField, ptfLotIdField, signaturePtfId);
      parallelTreatments.addTreatment(execMo);
    }

    return parallelTreatments.endParallel().get();
  }

  /**
   * Resolves the lot's portfolios through the strategy, then keeps only those the portfolio table
   * returns under the instance constraint.
   */
  private List<Integer> getPortfolioIds(int userId) {

    final PortfolioLotCompositionService portfolioLotCompositionService = servicesRepository.get(PortfolioLotCompositionService.class);

    final List<Integer> portfolioIds = resolverStrategy.resolve(portfolioLotCompositionService, userId);

    // Ids from the strategy that have no matching portfolio row, or fail the constraint, drop out
    // here.
    return db.getQueryBuilder(PortfolioType.INSTANCE, Constraints.and(Constraints.in(PortfolioType.ID, portfolioIds), constraint)).getQuery().executeAsMoList().getValues(PortfolioType.ID);
  }

  /**
   * Variant that keeps only portfolios meeting the standard GIPS-used constraint.
   */
  public static PortfolioLotPreProcessor createForGips(final LinkField ptfLotIdField,
                                                       final LinkField portfIdField,
                                                       final int signaturePtfId,
                                                       final PortfolioLotResolverStrategy resolverStrategy,
                                                       final ServicesRepository servicesRepository,
                                                       final Db db) {

    return new PortfolioLotPreProcessor(ptfLotIdField, portfIdField, signaturePtfId, NOT_ATTRIB_USED_ONLY, FOR_GIPS, resolverStrategy, servicesRepository, db);
  }

  /**
   * Variant that keeps only portfolios meeting the default attribution constraint.
   */
  public static PortfolioLotPreProcessor createAttribUsedOnly(final LinkField ptfLotIdField,
                                                              final LinkField portfIdField,
                                                              final int signaturePtfId,
                                                              final PortfolioLotResolverStrategy resolverStrategy,
                                                              final ServicesRepository servicesRepository,
                                                              final Db db) {

    return new PortfolioLotPreProcessor(ptfLotIdField, portfIdField, signaturePtfId, ATTRIB_USED_ONLY, IS_STANDARD, resolverStrategy, servicesRepository, db);
  }

  /**
   * Variant with no extra portfolio constraint.
   */
  public static PortfolioLotPreProcessor create(final LinkField ptfLotIdField,
                                                final LinkField portfIdField,
                                                final int signaturePtfId,
                                                final PortfolioLotResolverStrategy resolverStrategy,
                                                final ServicesRepository servicesRepository,
                                                final Db db) {

    return new PortfolioLotPreProcessor(ptfLotIdField, portfIdField, signaturePtfId, NOT_ATTRIB_USED_ONLY, IS_STANDARD, resolverStrategy, servicesRepository, db);
  }
}
