/*
 * Builds a per-run copy of the import context: a dictionary read from the XML dictionaries, the
 * impacted stream fields looked up by name in that dictionary, a parameters provider for parallel
 * runs, and a rules manager built on the new dictionary. Instances come only from the static copy
 * method. createFollowupHandler gives each caller a ParallelFollowupHandler whose logging follows
 * the format's debug mode.
 */
package com.brabetor.di.engine.parallel;

import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.dictionaries.DictionaryReader;
import com.brabetor.di.engine.DIBatchLogger;
import com.brabetor.di.engine.DILogger;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.followup.LoadStats;
import com.brabetor.di.followup.ParallelFollowupHandler;
import com.brabetor.di.formats.Format;
import com.brabetor.di.formats.ParametersProvider;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.RulesManagerFactory;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.util.ArrayList;
import java.util.List;

public class ParallelContextCopy {

  private final Dictionary dictionary;
  private final Dictionary.StreamField[] copy;
  private final ParametersProvider parametersProvider;
  private final RulesManager rulesManager;
  private final boolean debugMode;

  private ParallelContextCopy(String[] xmlDictionaries, Dictionary.StreamField[] impactedStreamFields,
                              ParametersProvider paramProvider, Format format, ServicesRepository servicesRepository) {
    DILogger logger = new DIBatchLogger(TechnicalMessageHandler.DEFAULT);
    // Assigned first because copy and RulesManagerFactory.create both use it.
    dictionary = DictionaryReader.readDictionary(xmlDictionaries, logger);
    // The impacted fields belong to a Dictionary the caller already holds, so each is looked up
    // again by name in this dictionary's stream.
    copy = copy(dictionary, format.getStreamName(), impactedStreamFields);
    parametersProvider = ParametersProvidersForParallelRunFactory.create(impactedStreamFields, paramProvider);
    rulesManager = RulesManagerFactory.create(format, dictionary, logger, servicesRepository);
    debugMode = format.isDebugMode();
  }

  public static ParallelContextCopy copy(String[] xmlDictionaries, Dictionary.StreamField[] impactedStreamFields,
                                         ParametersProvider paramProvider, Format format, ServicesRepository servicesRepository) {
    return new ParallelContextCopy(xmlDictionaries, impactedStreamFields, paramProvider, format, servicesRepository);
  }

  public Dictionary getDictionary() {
    return dictionary;
  }

  public Dictionary.StreamField[] getStreamFields() {
    return copy;
  }

  public ParametersProvider getParametersProvider() {
    return parametersProvider;
  }

  public RulesManager getRulesManager() {
    return rulesManager;
  }

  // Resolves the impacted fields against the copied dictionary
  private Dictionary.StreamField[] copy(Dictionary copyOfDictionary, String streamName,
                                        Dictionary.StreamField[] impactedStreamFields) {
    Dictionary.Stream stream = copyOfDictionary.getStream(streamName);
    List<Dictionary.StreamField> tmp = new ArrayList<>();
    for (Dictionary.StreamField impactedStreamField : impactedStreamFields) {
      tmp.add(stream.getField(impactedStreamField.getName()));
    }
    return tmp.toArray(new Dictionary.StreamField[0]);
  }

  /**
   * A new handler on each call; the debug flag was read from the format at construction.
   */
  public FollowupHandler createFollowupHandler(Integer sessionId, LoadStats loadStats, Db db) {
    ParallelFollowupHandler parallelFollowupHandler = new ParallelFollowupHandler(sessionId, loadStats, db);
    parallelFollowupHandler.setLoggingMode(debugMode);
    return parallelFollowupHandler;
  }
}
