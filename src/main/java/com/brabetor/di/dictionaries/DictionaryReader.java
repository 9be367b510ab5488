/*
 * Builds one Dictionary from several XML texts. A single DictionaryBuilder is bound to the shared
 * types repository and to a message handler that forwards to the given DILogger. Each text is
 * parsed into that builder in array order, so later texts add to what earlier ones built. get() is
 * called once at the end. Any exception is logged through the DILogger as an unexpected-error
 * message carrying its cause, then rethrown as BsmSystemException.
 */
package com.brabetor.di.dictionaries;

import com.brabetor.bfw.exception.BsmSystemException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.di.dictionaries.xml.XmlDictionaryParser;
import com.brabetor.di.engine.DILogger;
import com.brabetor.di.followup.MessageHandlerToLogger;
import com.brabetor.metamodel.BrabetorTypesRepository;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DictionaryReader {
  private static final Log log = LogFactory.getLog(DictionaryReader.class);

  public static Dictionary readDictionary(String[] xmlData, DILogger logger) {
    log.info("Dictionary read");
    try {
      MessageHandlerToLogger messageHandler = new MessageHandlerToLogger(logger);
      final ObjectTypesRepository objectTypesRepository = BrabetorTypesRepository.get();

      DictionaryBuilder dictionaryBuilder = DictionaryBuilder.init(messageHandler, objectTypesRepository);
      // An empty array skips parsing entirely but still reaches get().
      for (String dico : xmlData) {
        XmlDictionaryParser.parse(dico, dictionaryBuilder, messageHandler, objectTypesRepository);
      }
      return dictionaryBuilder.get();
    } catch (Exception e) {
      Message message = Message.error("msg.unexpectedError").set("CAUSE", e.getLocalizedMessage());
      logger.log(message, e);
      throw new BsmSystemException(message, e);
    }
  }

}
