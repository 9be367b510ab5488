/*
 * Collects the names of CSV and XML sources and, for each name, clones the parent treatment into a
 * single-session sub treatment whose XML points at that file through
 * DataImportPreProcessor.changeFile.
 */
package com.brabetor.di.engine.parallel;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.di.sources.Source;
import com.brabetor.di.sources.SourceType;
import com.brabetor.metamodel.di.DIExecutionMode;
import com.brabetor.treatments.repository.di.DataImportTreatmentType;

import java.util.ArrayList;
import java.util.List;

import org.intellij.lang.annotations.Language;

public class FileSource implements SourceContext {

  private final List<String> sourceNames = new ArrayList<>();

  public FileSource(Source[] sources) {
    process(sources);
  }

  /**
   * Other source types are dropped; names keep input order and duplicates are kept, each giving
   * its own sub treatment.
   */
  private void process(Source[] sources) {
    for (Source source : sources) {
      if (source.getSourceType() == SourceType.CSV || source.getSourceType() == SourceType.XML) {
        sourceNames.add(source.getName());
      }
    }
  }

  @Override
  public MoList createSubTreatments(ManagedObject treatmentParentMo, @Language("XML") String xml) {
    MoList subTreatments = new MoList();
    // One single-session sub treatment per file source
    for (String sourceName : sourceNames) {
      subTreatments.add(treatmentParentMo.cloneBuilder().
              set(DataImportTreatmentType.IS_SUB_TREATMENT, true).
              set(DataImportTreatmentType.EXECUTION_MODE, DIExecutionMode.ONE_SESSION).
              set(DataImportTreatmentType.XML, DataImportPreProcessor.changeFile(xml, sourceName)).
              getMo());
    }
    return subTreatments;
  }
}
