/*
 * Folds a list of split corporate actions into one coefficient by multiplying their first and
 * second coefficients separately and dividing the two products.
 */
package com.brabetor.functionaltools.corpactions;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.metamodel.instrument.ATTRCorpActionType;

import java.util.List;

public class SplitUtils {

    public static double getSplitCoeff(List<ManagedObject> splitCorpActionMos) {
        Double firstCoeff = 1D;
        Double secondCoeff = 1D;

        // An empty list leaves both products at 1, so the result is 1.
        for (ManagedObject attrCorpActionMo : splitCorpActionMos) {
            Double atcorFirstCoeff = DoubleUtils.convertToDouble(attrCorpActionMo.get(ATTRCorpActionType.ATCOR_FIRST_COEFF));
            Double atcorSecondCoeff = DoubleUtils.convertToDouble(attrCorpActionMo.get(ATTRCorpActionType.ATCOR_SEC_COEFF));

            firstCoeff = DoubleUtils.multiply(firstCoeff, atcorFirstCoeff);
            secondCoeff = DoubleUtils.multiply(secondCoeff, atcorSecondCoeff);

        }
        // For coefficient pairs 2,1 and 3,2 the products are 6 and 2, giving 3; a null quotient
        // falls back to 1 below.
        Double splitCoeff = DoubleUtils.divide(firstCoeff, secondCoeff);

        if(splitCoeff == null) {
            return 1D;
        } else {
            return splitCoeff;
        }
    }

}
