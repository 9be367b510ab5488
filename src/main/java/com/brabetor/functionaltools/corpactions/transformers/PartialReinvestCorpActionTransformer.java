/*
 * Adjusts corp actions and their tax decomposition rows when the ReinvestmentStrategy does not
 * reinvest some income categories, and leaves both untouched when it is fully reinvested. Tax
 * types are loaded once from the TypologyManager, and each decomposition row is matched to its
 * type by TAX_ID. processCorpActionMos reads the decomposition rows to reduce values.
 * processTaxDecomposition filters those same rows by the same tax-category rules, so both calls
 * agree on which categories are excluded.
 */
package com.brabetor.functionaltools.corpactions.transformers;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.functionaltools.classification.services.TypologyManager;
import com.brabetor.functionaltools.corpactions.CorpActionIdGenerator;
import com.brabetor.functionaltools.corpactions.ReinvestmentStrategy;
import com.brabetor.metamodel.instrument.ATTRCorpActionType;
import com.brabetor.metamodel.instrument.TaxDecompositionType;
import com.brabetor.metamodel.typology.TTaxType;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * A {@link CorpActionTransformer} allowing to alter the {@link ATTRCorpActionType#ATCOR_VALUE} and/or remove some {@link TaxDecompositionType} linked to
 * {@link ATTRCorpActionType} considering that the {@link ReinvestmentStrategy} indicates not to reinvest some category of {@link TTaxType#T_TAX_CATEGORY_TYPE_ID}.
 * <ul>
 * <li>Based on category of taxes not re-invested information given by {@link ReinvestmentStrategy} the method will remove all category of taxes not reinvested,
 * and the value of those taxes is subtracted from the {@link ATTRCorpActionType#ATCOR_VALUE}.</li>
 * <li>Mil rates {@link ATTRCorpActionType} are dropped when the mil income is not reinvested.</li>
 * </ul>
 *
 */
class PartialReinvestCorpActionTransformer implements CorpActionTransformer {

    private final MoList taxTypeMos;
    private final ReinvestmentStrategy reinvestmentStrategy;

    PartialReinvestCorpActionTransformer(ReinvestmentStrategy reinvestmentStrategy, TypologyManager typologyManager) {
        this.reinvestmentStrategy = reinvestmentStrategy;
        // This is read once at construction, so tax types added later are not seen by this
        // instance. Each lookup then filters the whole list by ID.
        this.taxTypeMos = typologyManager.getAll(TTaxType.INSTANCE);
    }

    @Override
    public Constraint getAdditionalLoadCorpActionConstraint() {
        return Constraint.NULL_CONSTRAINT;
    }

    @Override
    public MoList processCorpActionMos(Integer instrumentId, MoList corpActionMos, Date cacheBeginDate, Date cacheEndDate, CorpActionIdGenerator corpActionIdGenerator,
            MoList onlyLeafDecompositionMos) {

        if (reinvestmentStrategy.isFullyReinvested()) {
            return corpActionMos;
        }

        // The result is a new list, and corp actions are either copied over, reduced, or left out.
        MoList corporateActionSemiReinvestMoList = new MoList();
        MultiValuesHashMap<Integer, ManagedObject> notReinvestedDecompositionMosByCorpAction = getNotReinvestedDecompositionMos(onlyLeafDecompositionMos);
        for (ManagedObject corpActionMo : corpActionMos) {
            // A mil-rate action kept whole when mil income is reinvested. A mil-rate action whose
            // income is not reinvested matches neither branch and is dropped.
            if (acceptReinvestedIncomeMil(corpActionMo)) {
                corporateActionSemiReinvestMoList.add(corpActionMo);
            } else if (!acceptNotReinvestedIncomeMil(corpActionMo)) {
                // Every non-mil-rate action loses the sum of its not-reinvested decomposition
                // values. For example, a value of 100 with not-reinvested income rows of 20 and 10
                // becomes 70. The stored object is left as is, and a clone carries the new value.
                Double notReinvestedTaxValue = computeNotReinvestedTaxValue(corpActionMo, notReinvestedDecompositionMosByCorpAction);
                Double valueWithoutNotReinvestedTaxes = DoubleUtils.substract(corpActionMo.get(ATTRCorpActionType.ATCOR_VALUE), notReinvestedTaxValue);
                corporateActionSemiReinvestMoList.add(corpActionMo.cloneBuilder().set(ATTRCorpActionType.ATCOR_VALUE, valueWithoutNotReinvestedTaxes).getMo());
            }
        }
        return corporateActionSemiReinvestMoList;
    }

    private MultiValuesHashMap<Integer, ManagedObject> getNotReinvestedDecompositionMos(Collection<ManagedObject> loadedDecompositionMos) {

        // Keeps only the rows whose tax type is known and falls into a category the strategy does
        // not reinvest, grouped by CORP_ACTION_ID for lookup per action.
        MoList taxDecompositionMosToRemove = notReinvestedTaxDecomposition(loadedDecompositionMos);
        MultiValuesHashMap<Integer, ManagedObject> decompositionMosByCorpAction = new MultiValuesHashMap<>();
        for (ManagedObject taxDecompositionMo : taxDecompositionMosToRemove) {
            decompositionMosByCorpAction.add(taxDecompositionMo.get(TaxDecompositionType.CORP_ACTION_ID), taxDecompositionMo);
        }
        return decompositionMosByCorpAction;
    }

    private Double computeNotReinvestedTaxValue(ManagedObject corpActionMo, MultiValuesHashMap<Integer, ManagedObject> notReinvestedDecompositionMosByCorpAction) {
        Integer corpActionId = corpActionMo.get(ATTRCorpActionType.ID);
        List<ManagedObject> taxDecompositionMosToRemove = notReinvestedDecompositionMosByCorpAction.get(corpActionId);
        // Starts at 0.0, so a corp action with no matching rows keeps its value unchanged.
        Double total = 0.0;
        for (ManagedObject decompositionToRemove : taxDecompositionMosToRemove) {
            total = DoubleUtils.sum(total, decompositionToRemove.get(TaxDecompositionType.VALUE));
        }
        return total;
    }

    private MoList notReinvestedTaxDecomposition(Collection<ManagedObject> loadedDecompositionMos) {
        return MoUtils.filter(loadedDecompositionMos, mo -> {
            Integer taxTypeId = mo.get(TaxDecompositionType.TAX_ID);
            MoList taxTypeMoList = taxTypeMos.filter(TTaxType.ID, taxTypeId);
            ManagedObject taxTypeMo = taxTypeMoList.getFirstOrNull();
            // A row whose TAX_ID matches no known tax type is not counted here, so it never
            // reduces a corp action value.
            return taxTypeMo != null && (acceptTotalCapitalGainNotReinvested(taxTypeMo) || acceptIncomeDivNotReinvested(taxTypeMo));
        });
    }

    @Override
    public MoList processTaxDecomposition(Integer instrumentId, MoList loadedDecompositionMos, MoList corpActionMos) {

        if (reinvestmentStrategy.isFullyReinvested()) {
            return loadedDecompositionMos;
        }

        // Keeps a row only if its tax type is known and belongs to neither not-reinvested
        // category. Unlike the check above, this drops rows whose tax type is unknown.
        return loadedDecompositionMos.filter(mo -> {
            Integer taxTypeId = mo.get(TaxDecompositionType.TAX_ID);
            MoList taxTypeMoList = taxTypeMos.filter(TTaxType.ID, taxTypeId);
            ManagedObject taxTypeMo = taxTypeMoList.getFirstOrNull();
            return taxTypeMo != null && acceptTotalCapitalGainReinvested(taxTypeMo) && acceptIncomeDivReinvested(taxTypeMo);
        });
    }

    private boolean acceptIncomeDivReinvested(ManagedObject taxTypeMo) {
        return !acceptIncomeDivNotReinvested(taxTypeMo);
    }

    private boolean acceptTotalCapitalGainReinvested(ManagedObject taxTypeMo) {
        return !acceptTotalCapitalGainNotReinvested(taxTypeMo);
    }

    private boolean acceptReinvestedIncomeMil(ManagedObject corpActionMo) {
        // A missing IS_MIL_RATES value is read through BooleanUtils.getBoolean, and this check and
        // acceptNotReinvestedIncomeMil split mil-rate actions by the single isIncomeMilReinvested
        // flag.
        return BooleanUtils.getBoolean(corpActionMo.get(ATTRCorpActionType.IS_MIL_RATES)) && reinvestmentStrategy.isIncomeMilReinvested();
    }

    private boolean acceptTotalCapitalGainNotReinvested(ManagedObject taxTypeMo) {
        return TTaxType.isTotalCapitalGainTaxCategory(taxTypeMo.get(TTaxType.T_TAX_CATEGORY_TYPE_ID)) && !reinvestmentStrategy.isTotalCapitalGainReinvested();
    }

    private boolean acceptIncomeDivNotReinvested(ManagedObject taxTypeMo) {
        return TTaxType.isIncomeTaxCategory(taxTypeMo.get(TTaxType.T_TAX_CATEGORY_TYPE_ID)) && !reinvestmentStrategy.isIncomeDivReinvested();
    }

    private boolean acceptNotReinvestedIncomeMil(ManagedObject corpActionMo) {
        return BooleanUtils.getBoolean(corpActionMo.get(ATTRCorpActionType.IS_MIL_RATES)) && !reinvestmentStrategy.isIncomeMilReinvested();
    }
}
