package com.brabetor.functionaltools.util.xmlFilter.accessor;

import com.brabetor.functionaltools.util.xmlFilter.CannotEvaluateFilterException;

import java.util.Date;

/**
 * Interface to get a specific field value for the given TiDtoData and a param type.
 *
 */
public interface XmlDataAccessor<T> {
    /**
     * Returns the field value for the given TiDtoData id and param type at the given date, or
     * throws when the filter cannot be evaluated.
     */
    T getValue(Integer tiDtoDataId, Integer paramTypeId, Date valuationDateIds) throws CannotEvaluateFilterException;

    String getCharacType();
    String getAttributeFieldName();
    String getFieldName();
    String stringifyValue(T finalValue);
    T parseValue(String xmlValue);
}
