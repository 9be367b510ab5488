package com.brabetor.di.dictionaries;

/**
 * Supplies additional XML dictionaries.
 */
public interface DictionaryLoader {
  /**
   * @return the XML dictionaries to load
   */
  String[] getXmlDictionaries();
}
