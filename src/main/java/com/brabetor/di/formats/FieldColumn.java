/*
 * Holds one input column's settings: its position, the raw filter text with its compiled form, the
 * header value and the extraction formula. Both the filter and the formula are compiled once, when
 * the object is built.
 */
package com.brabetor.di.formats;

import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.followup.DIMessageHandler;

class FieldColumn {
    final int position;
    final String filter;
    final ExtractionFormula extractionFormula;
    final Filter compiledFilter;
    final String headerValue;

    /**
     * A null or failing extraction formula leaves ExtractionFormula.NULL here, with compile errors
     * reported through messageHandler.
     */
    FieldColumn(int position, String filter, String extractionFormula, Dictionary.Stream stream,
            DIMessageHandler messageHandler, String headerValue) {
        this.filter = filter;
        this.position = position;
        this.compiledFilter = FilterFactory.compileFilter(filter);
        this.headerValue = headerValue;
        this.extractionFormula = ExtractionFormulaFactory.create(
                extractionFormula,
                stream,
                messageHandler);
    }

}
