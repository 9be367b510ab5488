/*
 * Turns a data import treatment into a parallel or sequential sequence of per-source sub
 * treatments. resolve reads the preprocessor context stored on the treatment and reports any
 * message it carries. It then picks the format XML and, only in MULTI_SESSIONS_CLUSTERED mode,
 * asks the context's SourceContext for sub treatments, which sequenceForAllSubSources wraps with
 * SequenceBuilder. A null result from resolve means no sequence is built, and changeFile is the
 * helper FileSource uses to point a copy of the XML at one file.
 */
package com.brabetor.di.engine.parallel;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.util.xml.XmlCopier;
import com.brabetor.di.utils.SpecificDIFormatChecker;
import com.brabetor.metamodel.di.DIExecutionMode;
import com.brabetor.metamodel.di.DIFormatType;
import com.brabetor.treatments.ParallelTreatments;
import com.brabetor.treatments.Sequence;
import com.brabetor.treatments.SequenceBuilder;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencialTreatments;
import com.brabetor.treatments.repository.di.DataImportTreatmentType;
import com.brabetor.treatments.repository.processor.MessageCollector;

import org.intellij.lang.annotations.Language;

public class DataImportPreProcessor implements SequencePreProcessor {

  private final Db db;
  private final MessageCollector messageCollector;

  public DataImportPreProcessor(Db db, MessageCollector messageCollector) {
    this.db = db;
    this.messageCollector = messageCollector;
  }

  @Override
  public Sequence resolve(ManagedObject treatmentParentMo, Long taskExecId, int userId) throws MessageException {
    Integer formatId = treatmentParentMo.get(DataImportTreatmentType.FORMAT_ID);
    String xml = treatmentParentMo.get(DataImportTreatmentType.XML);
    DataImportPreprocessorContext preprocessorContext =
            (DataImportPreprocessorContext) treatmentParentMo.get(DataImportTreatmentType.INSTANCE.getPreprocessorContextBlobField());
    if (preprocessorContext == null) {
      return null;
    }
    Message message = preprocessorContext.getMessage();
    // Checked before any database work, so an error found during preprocessing ends resolution
    // without querying the format.
    if (message != null) {
      messageCollector.addMessage(message);
      return null;
    }
    // Fall back to the stored format XML when the treatment does not carry its own
    if (!SpecificDIFormatChecker.isServerToParseXML(xml)) {
      ManagedObject formatMo = db.getQueryBuilder(DIFormatType.INSTANCE, Constraints.equal(DIFormatType.ID, formatId)).
              select(DIFormatType.XML).getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
      if (formatMo != null) {
        xml = formatMo.get(DIFormatType.XML);
      }
    }
    DIExecutionMode executionMode = treatmentParentMo.get(DataImportTreatmentType.EXECUTION_MODE);
    // ONE_SESSION and every other mode take the else branch and yield null.
    if (executionMode == DIExecutionMode.MULTI_SESSIONS_CLUSTERED) {
      Boolean allowsParallelRuns = treatmentParentMo.get(DataImportTreatmentType.ALLOWS_PARALLEL_RUNS);
      SourceContext sourceContext = preprocessorContext.getSourceContext();
      if (sourceContext == null) {
        return null;
      }
      return createParallelSequence(treatmentParentMo, xml, sourceContext, allowsParallelRuns, taskExecId);
    } else {
      return null;
    }
  }

  private Sequence createParallelSequence(ManagedObject treatmentParentMo, @Language("XML") String xml,
                                          SourceContext sourceContext, Boolean allowsParallelRuns, Long taskExecId) {
    return sequenceForAllSubSources(treatmentParentMo, xml, allowsParallelRuns, sourceContext, taskExecId);
  }

  private Sequence sequenceForAllSubSources(ManagedObject treatmentParentMo, @Language("XML") String xml, Boolean allowsParallelRuns, SourceContext sourceContext, Long taskExecId) {
    MoList subTreatments = sourceContext.createSubTreatments(treatmentParentMo, xml);
    // An empty list, for instance when FileSource saw no CSV or XML source, yields null rather
    // than an empty sequence.
    if (subTreatments.size() < 1) {
      return null;
    }
    SequencialTreatments sequencialTreatments = SequenceBuilder.init("DataImport", treatmentParentMo, taskExecId);
    // Boolean.TRUE.equals treats a null flag as false. Example: three sub treatments with TRUE
    // become one parallel block of three; with null or FALSE they are added one after another,
    // with allowsError set before any is added.
    if (Boolean.TRUE.equals(allowsParallelRuns)) {
      ParallelTreatments parallelTreatments = sequencialTreatments.inParallel();
      for (ManagedObject subTreatmentMo : subTreatments) {
        parallelTreatments.addTreatment(subTreatmentMo);
      }
      parallelTreatments.endParallel();
    } else {
      sequencialTreatments.allowsError();
      for (ManagedObject treatmentMo : subTreatments) {
        sequencialTreatments.addTreatment(treatmentMo);
      }
    }
    return sequencialTreatments.get();
  }

  /**
   * Copies the format XML through an XmlCopier set on "source", with the namingConvention value
   * changed to fileName; package-private so FileSource can build one XML per file.
   */
  static String changeFile(@Language("XML") String xml, String fileName) {
    return XmlCopier.init("source", true, null).change("namingConvention", fileName).get().
            copyAndChange(xml);

  }
}
