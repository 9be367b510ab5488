/*
 * Orders aliased accessors by their optional variable names so that a name containing another
 * sorts before it: "ab" comes before "a", while names with no containment, such as "b" and "c",
 * fall back to plain string order.
 */
package com.brabetor.core.sql.select.joined;

import com.brabetor.core.util.StringUtils;

import java.util.Comparator;

class TableAliasedAccessorComparator implements Comparator<TableAliasedAccessor> {

    @Override
    public int compare(TableAliasedAccessor o1, TableAliasedAccessor o2) {
        if (StringUtils.equals(o1.getOptionalVariableName(), o2.getOptionalVariableName())){
            return 0;
        }
	    boolean contains = o1.getOptionalVariableName().contains(o2.getOptionalVariableName());
        if (contains){
            return -1;
        }
	    contains = o2.getOptionalVariableName().contains(o1.getOptionalVariableName());
        if (contains){
            return 1;
        }
        return o1.getOptionalVariableName().compareTo(o2.getOptionalVariableName());
    }
}
