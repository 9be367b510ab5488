/*
 * Reads every source of a format-and-source pair through its format into a data container. The
 * container is applied after each source and completed once at the end, and the total row count is
 * then recorded on the followup handler. Errors are never rethrown; they are turned into followup
 * messages, except for the early-stop signal, which is only logged.
 */
package com.brabetor.di.engine.extractor;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.formats.Format;
import com.brabetor.di.formats.xml.FormatAndSource;
import com.brabetor.di.sources.Source;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExtractorEngine {
  private static final Log log = LogFactory.getLog(ExtractorEngine.class);


  public void launch(FormatAndSource formatAndSource, FormatedDataContainer dataContainer, FollowupHandler followupHandler) {
    try {
      Source[] sources = formatAndSource.getDataImportSources();
      // An empty source array only produces a warning: the loop is skipped, and complete still
      // runs with a row count of zero.
      if (sources.length == 0) {
        followupHandler.addMessage(null, Message.warning("msg.di.load.noSource"), null);
      }

      int rowCount = 0;
      Format format = formatAndSource.getFormat();
      for (int i = 0; i < sources.length; i++) {
        log.info("Extracting source:" + (i + 1) + " / " + sources.length);
        Source source = sources[i];
        // A null entry is logged and skipped, so it adds no rows and does not end the loop.
        if (source == null) {
          log.error("Null source found in sources list");
        } else {
          rowCount += format.read(source, dataContainer, followupHandler);
          log.info("Applying extracted data in base");
          // Each source's rows are written and committed before the next source is read.
          dataContainer.apply();
        }
      }

      dataContainer.complete();
      followupHandler.updateSessionRowCount(rowCount);
      log.info("Source extraction end");
    } catch (FormatedDataContainer.StopExtractingException ignored) {
      log.info("Preview end");
    } catch (MessageException e) {
      followupHandler.addMessage(null, e.getFunctionalMessage(), e);
    } catch (Exception e) {
      log.error(e);
      followupHandler.addMessage(null, Message.error("msg.technicalError").set("MSG", e.getLocalizedMessage()), e);
    }
  }
}
