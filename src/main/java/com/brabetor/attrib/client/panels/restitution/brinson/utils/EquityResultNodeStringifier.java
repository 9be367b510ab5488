/*
 * Builds the labels for result nodes of the equity hierarchy. For each node, the
 * SegmentableResultHierarchy says whether it is to be renamed. Plain nodes are labelled by a
 * SegmentableNodeStringifier, and renamed ones by the stringifier the description handler gives
 * for the child-portfolio field. Both go through the nested CurrencyStringifier, which appends the
 * node's class currency code in brackets when the node carries one.
 */
package com.brabetor.attrib.client.panels.restitution.brinson.utils;

import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.results.AttrResult;
import com.brabetor.metamodel.results.SegmentableNodeStringifier;
import com.brabetor.metamodel.results.SegmentableResultHierarchy;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.utils.CurrencyLgStringifier;

/**
 * transforms result MO in labels shown in hierarchy.
 * 
 */
public class EquityResultNodeStringifier implements MoStringifier {

    /**
     * Used for nodes the hierarchy does not rename; it wraps the segment label with the currency
     * suffix.
     */
    private final MoStringifier fiaNodeStringifier;
    private final SegmentableResultHierarchy equityHierarchyFunctor;
    private final MoStringifier childPtfStringifier;

    public EquityResultNodeStringifier(AttrResult result, MoDescriptionHandler descriptionHandler, SegmentableResultHierarchy equityHierarchyFunctor) {
        this.equityHierarchyFunctor = equityHierarchyFunctor;
        LinkField classCurrencyField = result.getClassCurrencyField();
        this.fiaNodeStringifier = new CurrencyStringifier(classCurrencyField, new SegmentableNodeStringifier(result, descriptionHandler));
        // Without a child-portfolio field there is nothing to name a renamed node by, so
        // MoStringifier.NULL is used in place of a currency-wrapped stringifier.
        this.childPtfStringifier = result.getChildPortfolioField() == null ? MoStringifier.NULL : new CurrencyStringifier(classCurrencyField, descriptionHandler.getStringifier(result.getChildPortfolioField()));
    }

    @Override
    public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
        // The choice is made on each call, so it follows the functor's current answer for that
        // node.
        boolean isToBeRenamed = equityHierarchyFunctor.isToBeRenamed(mo);
        if (!isToBeRenamed) {
            return fiaNodeStringifier.toString(mo, moSet);
        } else {
            return childPtfStringifier.toString(mo, moSet);
        }
    }
    
    /**
     * Decorates another stringifier with the node's class currency; both stringifiers of the outer
     * class share the one class-currency link field taken from the result.
     */
    private static class CurrencyStringifier implements MoStringifier {

        private final MoStringifier moStringifier;

        private final CurrencyLgStringifier currencyNameStringifier;

        private final LinkField classCurrencyIdField;

        private CurrencyStringifier(LinkField classCurrencyIdField, MoStringifier moStringifier) {
            this.classCurrencyIdField = classCurrencyIdField;
            this.moStringifier = moStringifier;
            this.currencyNameStringifier = new CurrencyLgStringifier();
        }

        @Override
        public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
            Integer currencyId = mo.get(this.classCurrencyIdField);
            // A node with no class currency keeps the inner label unchanged, without brackets.
            if (currencyId == null) {
                return moStringifier.toString(mo, moSet);
            }
            ManagedObject currencyMo = moSet.findMo(KeyBuilder.createSingle(TCurrencyType.INSTANCE, currencyId));
            String currencyIsoCode = TypeStringifiers.getStringifier(TCurrencyType.INSTANCE).toString(currencyMo, moSet);
            // The ISO code from the currency type's stringifier is preferred; only an empty code
            // falls back to the CurrencyLgStringifier label.
            if (StringUtils.isEmptyString(currencyIsoCode)) {
                currencyIsoCode = currencyNameStringifier.toString(currencyMo, moSet);
            }
            // For example, an inner label Equities with code EUR gives Equities (EUR).
            return moStringifier.toString(mo, moSet) + " (" + currencyIsoCode + ")";
        }

    }
}
