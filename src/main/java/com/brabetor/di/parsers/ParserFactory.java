/*
 * Builds a Parser from FormatParameters; each parser here exposes one as FACTORY.
 */
package com.brabetor.di.parsers;

import com.brabetor.di.formats.FormatParameters;

public interface ParserFactory {
	Parser create(FormatParameters fp);
}
