/*
 * Static entry points build each transformer from the dependencies its mode needs. A package-level
 * helper builds the split corporate action that the B-to-A and backfill transformers both append.
 * The B-to-A and backfill transformers have package-private constructors, so code outside this
 * package obtains them only through these methods.
 */
package com.brabetor.functionaltools.corpactions.transformers;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.functionaltools.b2a.B2AContext;
import com.brabetor.functionaltools.backfill.BackfillFactorProvider;
import com.brabetor.functionaltools.classification.services.TypologyManager;
import com.brabetor.functionaltools.corpactions.CorpActionCalculMode;
import com.brabetor.functionaltools.corpactions.CorpActionIdGenerator;
import com.brabetor.functionaltools.corpactions.ReinvestmentStrategy;
import com.brabetor.functionaltools.milrates.MilRatesAggregator;
import com.brabetor.metamodel.instrument.ATTRCorpActionType;
import com.brabetor.metamodel.typology.TCorpActionTypeType;

import java.util.Date;

public class CorpActionTransformerFactory {

    /**
     * The strategy and typology manager are passed straight to the transformer constructor.
     */
    public static CorpActionTransformer createPartialReinvestTransformer(ReinvestmentStrategy reinvestmentStrategy, TypologyManager typologyManager) {
        return new PartialReinvestCorpActionTransformer(reinvestmentStrategy, typologyManager);
    }

    public static CorpActionTransformer createB2ASplitTransformer(B2AContext b2AContext) {
        return new B2ASplitCorpActionTransformer(b2AContext);
    }

    /**
     * All five arguments are forwarded unchanged. The backfill provider here may be the same one
     * given to createBackfillTransformer.
     */
    public static CorpActionTransformer createMilRatesTransformer(MilRatesAggregator milRatesAggregator,
                                                                  MoList shareNetValueMos,
                                                                  boolean withMilRates,
                                                                  CorpActionCalculMode corpActionCalculMode,
                                                                  BackfillFactorProvider backfillFactorProvider) {
        return new MilRatesCorpActionTransformer(milRatesAggregator, shareNetValueMos, withMilRates, corpActionCalculMode, backfillFactorProvider);
    }

    public static CorpActionTransformer createBackfillTransformer(BackfillFactorProvider backfillFactorProvider) {
        return new BackfillSplitCorpActionTransformer(backfillFactorProvider);
    }

    /**
     * The result is a corporate action of split type, dated at date for instrument instrId. It has
     * a first coefficient equal to factor and a second coefficient fixed at 1. Factor 2.5 on date
     * D gives coefficients 2.5 and 1 on D. Each call consumes exactly one id from idGenerator.
     */
    static ManagedObject generateSplitCorpActionMo(Integer instrId, Date date, double factor, CorpActionIdGenerator idGenerator) {
        return ManagedObjectBuilder.init(ATTRCorpActionType.INSTANCE)
                .set((Field) ATTRCorpActionType.CORP_ACTION_TYPE_ID, TCorpActionTypeType.SPLIT_TYPE_ID)
                .set((Field) ATTRCorpActionType.ATCOR_DATE, date)
                .set((Field) ATTRCorpActionType.ATINS_ID, instrId)
                .set(ATTRCorpActionType.ID, idGenerator.next())
                .set(ATTRCorpActionType.ATCOR_FIRST_COEFF, factor)
                .set(ATTRCorpActionType.ATCOR_SEC_COEFF, 1d)
                .getMo();
    }
}
