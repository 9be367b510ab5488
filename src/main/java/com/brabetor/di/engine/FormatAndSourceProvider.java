/*
 * Supplies the format and source to import for a given dictionary.
 */
package com.brabetor.di.engine;

import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.formats.xml.FormatAndSource;

interface FormatAndSourceProvider {
  FormatAndSource getFormatAndSource(Dictionary dictionary);
}
