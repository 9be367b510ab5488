/*
 * Expands a portfolio treatment into parallel benchmark treatments for the benchmarks linked to
 * that portfolio over the requested period. resolve reads the portfolio id and user period from
 * the parent treatment and loads the portfolio name to label the sequence. It then queries the
 * authorized portfolio-benchmark link rows whose validity overlaps the period. Each row is reduced
 * to a BenchmarkToCompute whose dates are clipped to both the row's validity and the user period.
 * A set removes duplicates by benchmark id and dates, and each remaining entry becomes an
 * execution object carrying the benchmark signature, benchmark id and clipped dates.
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
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.model.constraints.AuthorizedMoRetriever;
import com.brabetor.treatments.ParallelTreatments;
import com.brabetor.treatments.Sequence;
import com.brabetor.treatments.SequenceBuilder;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencialTreatments;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Pretraitement de lancement Benchmark portefeuille.
 * 1 portefeuille courant parmi N. Se base sur la table ATTRLinkAttrPtfBench pour lancer les benchmarks concernés.
 * Si le substitution est à ALL_BENCHMARKS, il n'est pas pris en compte. Seul le benchmark normal saisi est utilisé.
 * <p/>
 */
public class PtfBenchmarkPreProcessor implements SequencePreProcessor {

  private final LinkField portfIdField;
  private final DateField beginDateField;
  private final DateField endDateField;
  private final LinkField benchIdField;
  private final DateField benchBeginDateField;
  private final DateField benchEndDateField;
  /**
   * Written into the signature field of each benchmark execution object; filled from the
   * constructor's signatureBenchId argument.
   */
  private final int benchSignatureId;
  private final Db db;

  public PtfBenchmarkPreProcessor(final LinkField portfIdField,
                                  final DateField beginDateField,
                                  final DateField endDateField,
                                  final LinkField benchIdField,
                                  DateField benchBeginDateField,
                                  DateField benchEndDateField,
                                  final int signatureBenchId,
                                  final Db db) {
    this.portfIdField = portfIdField;
    this.beginDateField = beginDateField;
    this.endDateField = endDateField;
    this.benchIdField = benchIdField;
    this.benchBeginDateField = benchBeginDateField;
    this.benchEndDateField = benchEndDateField;
    this.benchSignatureId = signatureBenchId;
    this.db = db;
  }


  @Override
  public Sequence resolve(final ManagedObject treatmentParentMo, final Long taskExecId, final int userId) throws MessageException {

    final Integer portfId = treatmentParentMo.get(portfIdField);
    final Date userBeginDate = treatmentParentMo.get(beginDateField);
    final Date userEndDate = treatmentParentMo.get(endDateField);
    // The name only labels the sequence; a missing or unauthorized portfolio falls back to its id
    // as text.
    String ptfName = getPortfolioName(portfId, userId, db);

    final Set<ManagedObject> configMos = loadConfigurationMos(portfId, userBeginDate, userEndDate, userId, db);

    final SequencialTreatments sequencialTreatments = SequenceBuilder.init(ptfName, treatmentParentMo, taskExecId);
    // A set of value objects: two link rows for the same benchmark whose clipped periods are equal
    // yield one treatment, while the same benchmark over two different periods yields two.
    Set<BenchmarkToCompute> benchmarkToComputes = new HashSet<BenchmarkToCompute>();
    for (ManagedObject configMo : configMos) {
      collectBenchmarksToCompute(configMo, userBeginDate, userEndDate, benchmarkToComputes);
    }

    final ParallelTreatments parallelTreatments = sequencialTreatments.inParallel();

    // Execution objects take the type that owns benchIdField, so the signature field and both
    // bench date fields must belong to that same type.
    final ObjectType internalTreatmentType = benchIdField.getObjectType();

    // When no link row matches, the loop adds nothing and an empty parallel block is returned.
    for (BenchmarkToCompute benchmarkToCompute : benchmarkToComputes) {

      final ManagedObjectBuilder execMoBuilder = ManagedObjectBuilder
          .init(internalTreatmentType)
          .set(TreatmentsUtils.getSignatureField(internalTreatmentType), benchSignatureId)
          .set(benchIdField, benchmarkToCompute.benchId)
              // ajout des dates au services de lancement de l'attribution sur chaque benchmark
          .set(benchBeginDateField, benchmarkToCompute.beginDate)
          .set(benchEndDateField, benchmarkToCompute.endDate);

      final ManagedObject execMo = execMoBuilder.getMo();
      parallelTreatments.addTreatment(execMo);
    }

    return parallelTreatments.endParallel().get();
  }

  private void collectBenchmarksToCompute(final ManagedObject configMo,
                                          final Date userBeginDate,
                                          final Date userEndDate,
                                          Set<BenchmarkToCompute> benchmarkToComputes) {

    // Rows whose benchmark id is still null are skipped rather than turned into treatments.
    Integer benchId = configMo.get(ATTRLinkAttrPtfBenchType.BENCH_ID); // mandatory
    if (benchId == null) {
      return;
    }

    // on ne traite pas l'indice fictif par une attribution
    if (BenchmarkType.ALL_BENCHMARKS_ID.equals(benchId)) {
      return;
    }

    // Clips the row validity to the user period, e.g. a row valid from day 10 to day 40 with a
    // user period of day 20 to day 50 gives day 20 to day 40.
    final Date beginDate = DateUtils.maxDate(configMo.get(ATTRLinkAttrPtfBenchType.BEGIN_DATE), userBeginDate);
    final Date endDate = DateUtils.minDate(configMo.get(ATTRLinkAttrPtfBenchType.END_DATE), userEndDate);

    benchmarkToComputes.add(new BenchmarkToCompute(benchId, beginDate, endDate));
  }

  private Set<ManagedObject> loadConfigurationMos(final Integer portfId,
                                                  final Date userBeginDate,
                                                  final Date userEndDate,
                                                  final int userId,
                                                  final Db db) {

    // Only link rows of the parent treatment's portfolio are candidates.
    Constraint configConstraint = Constraints.equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfId);
    // With a user begin date, a row is kept only if it is open-ended or ends after that date, so
    // rows that ended before the period are excluded.
    if (userBeginDate != null) {
      configConstraint = Constraints.and(configConstraint,
                                         Constraints.or(Constraints.isNull(ATTRLinkAttrPtfBenchType.END_DATE),
                                                        Constraints.greaterThan(ATTRLinkAttrPtfBenchType.END_DATE, userBeginDate)));
    }
    // With a user end date, a row must begin before it; a missing user date leaves that side of
    // the period unbounded.
    if (userEndDate != null) {
      configConstraint = Constraints.and(configConstraint,
                                         Constraints.lesserThan(ATTRLinkAttrPtfBenchType.BEGIN_DATE, userEndDate));
    }

    // Loads only the three columns that collectBenchmarksToCompute reads.
    Field[] fieldsToLoad = {ATTRLinkAttrPtfBenchType.BENCH_ID, ATTRLinkAttrPtfBenchType.BEGIN_DATE, ATTRLinkAttrPtfBenchType.END_DATE};
    return AuthorizedMoRetriever.executeAsMoList(ATTRLinkAttrPtfBenchType.INSTANCE, fieldsToLoad, configConstraint, userId, db);
  }

  private String getPortfolioName(final Integer portfId, int userId, Db db) {
    Set<ManagedObject> ptfMos = AuthorizedMoRetriever.executeAsMoList(PortfolioType.INSTANCE, new Field[]{PortfolioType.NAME},
                                                                      Constraints.equal(PortfolioType.ID, portfId),
                                                                      userId, db);
    if (ptfMos.isEmpty()) {
      return "" + portfId;
    }

    final ManagedObject ptfMo = ptfMos.iterator().next();
    return ptfMo.get(PortfolioType.NAME);
  }


  /**
   * Value key used to remove duplicate benchmark launches; equality and hash cover all three
   * fields.
   */
  private static final class BenchmarkToCompute {
    private final int benchId;
    private final Date beginDate;
    private final Date endDate;

    private BenchmarkToCompute(int benchId, Date beginDate, Date endDate) {
      this.benchId = benchId;
      this.beginDate = beginDate;
      this.endDate = endDate;
    }

    @Override
    public boolean equals(final Object o) {
      if (this == o) {
        return true;
      }
      if (!(o instanceof BenchmarkToCompute)) {
        return false;
      }

      final BenchmarkToCompute that = (BenchmarkToCompute) o;

      if (benchId != that.benchId) {
        return false;
      }
      // Null-aware date comparison: two null dates count as equal, while a null against a set date
      // does not.
      if (beginDate != null ? !beginDate.equals(that.beginDate) : that.beginDate != null) {
        return false;
      }
      if (endDate != null ? !endDate.equals(that.endDate) : that.endDate != null) {
        return false;
      }

      return true;
    }

    @Override
    public int hashCode() {
      // Built from the same three fields as equals, so equal entries hash alike; a null date adds
      // 0.
      int result = benchId;
      result = 31 * result + (beginDate != null ? beginDate.hashCode() : 0);
      result = 31 * result + (endDate != null ? endDate.hashCode() : 0);
      return result;
    }
  }
}
