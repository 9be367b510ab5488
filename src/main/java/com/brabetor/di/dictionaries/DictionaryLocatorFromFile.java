/*
 * Collects up to ten XML dictionary texts, one for each numbered slot from 0 to 9. For each slot,
 * getDicoFileName picks a URL string, either from a configuration property or, when that property
 * is empty, from a matching file in the working directory. getInputStream opens that URL and
 * getXmlDictionaryFromFile reads the stream as UTF-8 text. A slot with no source is skipped. A
 * slot whose reading fails is logged and then skipped. The returned array holds only the texts
 * found, in slot order.
 */
package com.brabetor.di.dictionaries;

import com.brabetor.core.util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.igfay.util.PropertyUtility;

public class DictionaryLocatorFromFile implements DictionaryLoader {
  private static final Log log = LogFactory.getLog(DictionaryLocatorFromFile.class);
  public static final String DICO_FILE_NAME = "brabetor.dictionary.filename";
  public static final int MAX_DICOS = 10;

  private static final String ROOT_NAME = "dictionary";

  @Override
  public String[] getXmlDictionaries() {
    List<String> dicos = new ArrayList<>();

    // Every slot is tried even after a gap, so slot 5 is still read when slot 2 has no source.
    for (int i = 0; i < MAX_DICOS; i++) {
      String xmlDictionaryFromFile = getXmlDictionaryFromFile(i);
      if (xmlDictionaryFromFile != null)
        dicos.add(xmlDictionaryFromFile);
    }
    // Slot numbers are not kept, and an empty array is returned when no slot yields text.
    return dicos.toArray(new String[0]);
  }

  private String getXmlDictionaryFromFile(int dicoNumber) {
    try {
      InputStream inputStream = getInputStream(dicoNumber);
      if (inputStream == null)
        return null;
      // Lines are joined with '\n' separators, so original line endings are normalised.
      InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");
      BufferedReader bufferedReader = new BufferedReader(reader);
      StringBuilder buffer = new StringBuilder();
      String line = bufferedReader.readLine();
      while (line != null) {
        buffer.append(line).append('\n');
        line = bufferedReader.readLine();
      }
      bufferedReader.close();
      return buffer.toString();
    } catch (Exception e) {
      log.error("An error occured while reading dictionary", e);
      return null;
    }
  }

  /**
   * Slot 0 uses the bare property and "dictionary.xml"; slot 3 uses "brabetor.dictionary.filename.3"
   * and "dictionary_3.xml". Returns a URL string or null.
   */
  private String getDicoFileName(int dicoNumber) throws MalformedURLException {

    String propertyName;
    String fileName;
    if (dicoNumber == 0) {
      propertyName = DICO_FILE_NAME;
      fileName = "dictionary.xml";
    } else {
      propertyName = DICO_FILE_NAME + "." + dicoNumber;
      fileName = "dictionary_" + dicoNumber + ".xml";
    }
    String dicoFileName = PropertyUtility.getProperty(propertyName);
    if (StringUtils.isEmptyString(dicoFileName)) {
      // no property set: fall back to a local file in the working directory
      File file = new File(fileName);
      if (file.exists())
        return file.toURI().toURL().toString();
      else
        return null;
    }
    // A property value is returned unchanged and must itself be a URL string, because
    // getInputStream passes it to new URL; a bare path without a scheme is rejected there as
    // malformed.
    return dicoFileName;

  }

  private InputStream getInputStream(int dicoNumber) throws Exception {
    try {
      String dicoFileName = getDicoFileName(dicoNumber);
      if (dicoFileName == null)
        return null;
      URL url = new URL(dicoFileName);
      return url.openStream();
    } catch (FileNotFoundException e) {
      // getDicoFileName is called a second time only to put the resolved name into the message.
      String msg = "FileNotFoundException for " + getDicoFileName(dicoNumber);
      throw new Exception(msg);
    } catch (MalformedURLException e) {
      throw new Exception("Malformed URL " + e.getMessage());
    } catch (IOException e) {
      throw new Exception("IO Exception " + e.getMessage());
    }
  }
}
