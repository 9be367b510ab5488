/*
 * Finds the top-level result of a Brinson attribution within a MoSet. A result qualifies when its
 * user-defined group equals the classification id, its frequency matches when one is given, and it
 * has no child portfolio and no instrument. The dated variant also requires the calculation date
 * to match when one is given. The first match is returned; otherwise a newly built result of the
 * same type with group -1 is returned.
 */
package com.brabetor.attrib.client.panels.restitution.brinson.utils;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.util.Utils;
import com.brabetor.metamodel.results.AttrResult;

import java.util.Date;
import java.util.List;

public class RestitutionBrinsonUtils {
    public static ManagedObject getRootResultMo(final AttrResult attrResult, MoSet moSet, final Integer frequencyId, final Integer classifId) {
        // A null frequencyId accepts any frequency; for example, classifId 3 with frequencyId null
        // accepts every result of group 3 that has no child portfolio and no instrument.
        List rootResults = moSet.getAll(attrResult.getId().getObjectType(), new MoFilter() {
            @Override
            public boolean accept(ManagedObject resultMo) {
                if (!isRootBucket(resultMo, attrResult, classifId)) {
                    return false;
                }
                if (frequencyId != null && !frequencyId.equals(resultMo.get(attrResult.getFrequencyField()))) {
                    return false;
                }
                // Results carrying a child portfolio are rejected, but only when the result type
                // has that field at all.
                if (attrResult.getChildPortfolioField() != null && resultMo.get(attrResult.getChildPortfolioField()) != null) {
                    return false;
                }
                return resultMo.get(attrResult.getInstrumentField()) == null;
            }
        });
        // When several results match, the first one in the list from getAll wins.
        if (!rootResults.isEmpty()) {
            return (ManagedObject) rootResults.get(0);
        }
        // With no match, callers still get a result MO of the right type, marked with group -1,
        // instead of null.
        return ManagedObjectBuilder.init(attrResult.getId().getObjectType()).set(attrResult.getUserDefinedGroupField(), -1).getMo();
    }
    
    public static ManagedObject getRootResultMoWithCalculDate(final AttrResult attrResult, MoSet moSet, final Integer frequencyId, final Integer classifId, final Date calculDate) {
        List rootResults = moSet.getAll(attrResult.getId().getObjectType(), new MoFilter() {
            @Override
            public boolean accept(ManagedObject resultMo) {
                if (!isRootBucket(resultMo, attrResult, classifId)) {
                    return false;
                }
                if (frequencyId != null && !frequencyId.equals(resultMo.get(attrResult.getFrequencyField()))) {
                    return false;
                }
                if (attrResult.getChildPortfolioField() != null && resultMo.get(attrResult.getChildPortfolioField()) != null) {
                    return false;
                }
                // Date.equals compares the exact millisecond instant, so a date with a different
                // time of day does not match.
                if (calculDate != null && !calculDate.equals(resultMo.get(attrResult.getCalculDateField()))) {
                    return false;
                }
                return resultMo.get(attrResult.getInstrumentField()) == null;
            }
        });
        if (!rootResults.isEmpty()) {
            return (ManagedObject) rootResults.get(0);
        }
        return ManagedObjectBuilder.init(attrResult.getId().getObjectType()).set(attrResult.getUserDefinedGroupField(), -1).getMo();
    }

    /**
     * Shared by both lookups: the result's user-defined group must equal classifId under
     * Utils.equals.
     */
    private static boolean isRootBucket(ManagedObject resultMo, AttrResult attrResult, Integer classifId) {
        return Utils.equals(classifId, resultMo.get(attrResult.getUserDefinedGroupField()));
    }
}
