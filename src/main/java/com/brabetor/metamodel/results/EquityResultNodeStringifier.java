package com.brabetor.metamodel.results;

import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.utils.CurrencyLgStringifier;

/**
 * Picks the label for a node of the equity result hierarchy: ordinary nodes use the segmentable
 * node label, nodes the hierarchy marks for renaming use the child portfolio label, both followed
 * by the class currency when one is set.
 */
public class EquityResultNodeStringifier implements MoStringifier
{
    private final MoStringifier fiaNodeStringifier;
    private final SegmentableResultHierarchy equityHierarchyFunctor;
    private final MoStringifier childPtfStringifier;

    public EquityResultNodeStringifier(AttrResult result, MoDescriptionHandler descriptionHandler, SegmentableResultHierarchy equityHierarchyFunctor)
    {
        this.equityHierarchyFunctor = equityHierarchyFunctor;

        final LinkField classCurrencyField = result.getClassCurrencyField();

        this.fiaNodeStringifier = new CurrencyStringifier(classCurrencyField, new SegmentableNodeStringifier(result, descriptionHandler));
        // Without a child portfolio field there is nothing to rename to, so renamed nodes fall
        // back to MoStringifier.NULL instead of a currency-wrapped stringifier.
        this.childPtfStringifier = (result.getChildPortfolioField() == null)
            ? MoStringifier.NULL
            : new CurrencyStringifier(classCurrencyField, descriptionHandler.getStringifier(result.getChildPortfolioField()));
    }

    @Override
    public String toString(ManagedObject mo, ReadOnlyMoSet moSet)
    {
        final boolean isToBeRenamed = this.equityHierarchyFunctor.isToBeRenamed(mo);
        // The hierarchy decides per node; only nodes it flags for renaming take the child
        // portfolio label.
        if (isToBeRenamed == false)
        {
            return this.fiaNodeStringifier.toString(mo, moSet);
        }
        return this.childPtfStringifier.toString(mo, moSet);
    }

    /**
     * If the classCurrencyField of the given MO is not null, this will return a String containing
     * the given moStringifier result, followed by the currency pointed by the classCurrencyField of this given mo,
     * as given by the registered {@link TCurrencyType} stringifier, or by a {@link CurrencyLgStringifier}
     * when that one is empty. Eg.: "&lt;default moStringifier result&gt; (&lt;Currency&gt;)"
     * <p>
     * If the given mo has no class currency, this will return only the default moStringifier result.
     */
    private static class CurrencyStringifier implements MoStringifier
    {
        private final MoStringifier moStringifier;
        private final CurrencyLgStringifier currencyNameStringifier;
        private final LinkField classCurrencyIdField;

        private CurrencyStringifier(LinkField classCurrencyIdField, MoStringifier moStringifier)
        {
            this.classCurrencyIdField = classCurrencyIdField;
            this.moStringifier = moStringifier;

            this.currencyNameStringifier = new CurrencyLgStringifier();
        }

        @Override
        public String toString(ManagedObject mo, ReadOnlyMoSet moSet)
        {
            // A null currency id means the node has no class currency, so the plain label is
            // returned without brackets.
            final Integer currencyId = mo.get(this.classCurrencyIdField);
            if (currencyId == null)
            {
                return this.moStringifier.toString(mo, moSet);
            }

            final ManagedObject currencyMo = moSet.findMo(KeyBuilder.createSingle(TCurrencyType.INSTANCE, currencyId));

            // The type's registered currency stringifier is tried first; an empty result falls
            // back to the currency name, so the brackets are never left empty by that first lookup
            // alone.
            String currencyIsoCode = TypeStringifiers.getStringifier(TCurrencyType.INSTANCE).toString(currencyMo, moSet);
            if (StringUtils.isEmptyString(currencyIsoCode))
            {
                currencyIsoCode = this.currencyNameStringifier.toString(currencyMo, moSet);
            }

            // Example: label "Equities" with currency code "EUR" gives "Equities (EUR)".
            return this.moStringifier.toString(mo, moSet) + " (" + currencyIsoCode + ")";
        }
    }
}
