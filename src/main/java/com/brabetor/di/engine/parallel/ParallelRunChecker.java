/*
 * Parses a data import format's XML to learn whether and how its import can run in parallel. The
 * overloads differ in database and error handling: those taking a Db leave it to the caller and
 * let exceptions through. The one opening its own Db turns any failure into ParallelRunInfo.NULL.
 * Every path ends in getFormatAndSourcesWithCustomFormatXML, which reads the dictionaries, chooses
 * the XML, parses it and closes the parsed sources.
 */
package com.brabetor.di.engine.parallel;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.DbFactory;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.dictionaries.DictionaryLoader;
import com.brabetor.di.dictionaries.DictionaryReader;
import com.brabetor.di.engine.DIBatchLogger;
import com.brabetor.di.engine.DILogger;
import com.brabetor.di.engine.RimesDataProviderService;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.followup.MessageHandlerToLogger;
import com.brabetor.di.formats.xml.FormatAndSource;
import com.brabetor.di.formats.xml.XmlSourceParser;
import com.brabetor.di.sources.Source;
import com.brabetor.di.utils.SpecificDIFormatChecker;
import com.brabetor.metamodel.di.DIFormatType;
import com.brabetor.treatments.TechnicalMessageHandler;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ParallelRunChecker {

  private static final Log log = LogFactory.getLog(ParallelRunChecker.class);

  /**
   * Passes no specific XML, so the choice is left to isServerToParseXML with null.
   */
  public static ParallelRunInfo getFormatAndSources(Integer formatId, DictionaryLoader dictionaryLoader) {
    return getFormatAndSources(formatId, dictionaryLoader, (String) null);
  }

  /**
   * The Db is always rolled back and closed in finally, so nothing written while parsing is kept.
   */
  public static ParallelRunInfo getFormatAndSources(Integer formatId, DictionaryLoader dictionaryLoader, String specificFormatXml) {
    Db db = DbFactory.getDb();
    try {
      return getFormatAndSourcesWithCustomFormatXML(formatId, dictionaryLoader, db, specificFormatXml);
    } catch (Exception e) {
      log.error("Error while reading format ", e);
      return ParallelRunInfo.NULL;
    } finally {
      db.rollbackAndClose();
    }
  }

  public static ParallelRunInfo getFormatAndSources(Integer formatId, DictionaryLoader dictionaryLoader, Db db) {
    return getFormatAndSourcesWithCustomFormatXML(formatId, dictionaryLoader, db, null);
  }

  public static ParallelRunInfo getFormatAndSourcesWithCustomFormatXML(Integer formatId,
                                                                       DictionaryLoader dictionaryLoader,
                                                                       Db db, String specificXml) {
    DILogger diLogger = new DIBatchLogger(TechnicalMessageHandler.DEFAULT);
    Dictionary localDictionary = DictionaryReader.readDictionary(dictionaryLoader.getXmlDictionaries(), diLogger);
    ManagedObject formatMo = db.getQueryBuilder(DIFormatType.INSTANCE, Constraints.equal(DIFormatType.ID, formatId)).
            selectAll().getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
    String xmlToBeParsed;
    // A specific XML accepted by isServerToParseXML replaces the stored format XML; the format row
    // is queried in both cases.
    if (SpecificDIFormatChecker.isServerToParseXML(specificXml)) {
      xmlToBeParsed = specificXml;
    } else {
      xmlToBeParsed = formatMo.get(DIFormatType.XML);
    }
    FormatAndSource formatAndSource = null;
    try {
      formatAndSource = XmlSourceParser.parse(xmlToBeParsed, localDictionary, FollowupHandler.NULL,
              new MessageHandlerToLogger(diLogger), RimesDataProviderService.NULL, db);
      formatAndSource.setFormatId(formatId);
      Dictionary.Stream stream = localDictionary.getStream(formatAndSource.getFormat().getStreamName());
      // The result is built inside the try, before the finally block closes the parsed sources.
      return new ParallelRunInfoImpl(formatAndSource, stream, db);
    } finally {
      closeFormatAndSources(formatAndSource);
    }
  }

  /**
   * formatAndSource is still null when parsing threw, and then nothing is closed.
   */
  private static void closeFormatAndSources(FormatAndSource formatAndSource) {
    if (formatAndSource != null) {
      Source[] sources = formatAndSource.getDataImportSources();
      for (Source source : sources) {
        source.close();
      }
    }
  }
}
