/*
 * Looks up the filter types allowed for a data type, builds a filter object from its XML form, and
 * reads back which filter type a built filter object uses.
 */
package com.brabetor.interfaces.dataextract.model.filters;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.interfaces.dataextract.model.DataType;

import java.util.List;
import java.util.Set;

public interface AvailableFilterTypes {

    List<FilterType> getFiltersSupportedForType(DataType dataType);

    ManagedObject getValuatedFilter(String xml, DataType dataType, Set<String> promptNames, Set<String> selectedFieldNames);

    FilterType getFilterFor(ManagedObject valuatedFilter);
}
