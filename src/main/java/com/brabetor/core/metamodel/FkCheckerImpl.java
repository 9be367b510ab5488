/*
 * Builds foreign key names as FK_ plus the from table, an underscore and the to table, cut to 23
 * characters. It adds _1, _2 and so on until the name is not among those already generated.
 * checkFkNameIsReallyUnique keeps a separate record and throws InvalidCodeException on a repeat.
 * Each set has its own lock.
 */
package com.brabetor.core.metamodel;

import com.brabetor.core.exception.InvalidCodeException;

import java.util.HashSet;
import java.util.Set;

public class FkCheckerImpl implements FkChecker {
	
	private final Set<String> fks = new HashSet<String>();
	private final Set<String> generatedFks = new HashSet<String>();
	
	@Override
	public String getUniqueFkName(final ObjectType from, final ObjectType to) {
	    synchronized (generatedFks) {
            final String result = generateFkName(from, to);
            generatedFks.add(result);
            
            return result;
        }
	}

    @Override
    public void checkFkNameIsReallyUnique(final String fkName) {
        synchronized (fks) {
            if (fks.contains(fkName)) {
                throw new InvalidCodeException(fkName + " already exists");
            }
            fks.add(fkName);
        }
    }

    @Override
    public void clear() {
        fks.clear();
        generatedFks.clear();
    }

    /**
     * For example, tables ORDERS and CUSTOMER give FK_ORDERS_CUSTOMER, a second request gives
     * FK_ORDERS_CUSTOMER_1, and a third gives FK_ORDERS_CUSTOMER_2.
     */
    private String generateFkName(final ObjectType fromType, final ObjectType toType) {
        final String fullFkName = getFullFkName(fromType, toType);
        if (!generatedFks.contains(fullFkName)) {
            return fullFkName;
        }
        int i = 1;
        String result = fullFkName + "_" + i;
        while (generatedFks.contains(result)) {
            i++;
            result = fullFkName + "_" + i;
        }
        return result;
    }

    private String getFullFkName(final ObjectType fromType, final ObjectType toType) {
        final String result = "FK_" + fromType.getTableName() + "_" + toType.getTableName();
        // The cut happens before any suffix: PURCHASE_ORDER_LINE to PRODUCT gives
        // FK_PURCHASE_ORDER_LINE_.
        if (result.length() > 23) {
            return result.substring(0, 23);
        } else {
            return result;
        }
    }
}
