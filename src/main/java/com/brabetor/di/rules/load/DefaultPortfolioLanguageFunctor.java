/*
 * For each loaded portfolio whose current input line has a non-empty language code in the field
 * named by the "lg" parameter, queues the insert of a default portfolio-language row. No row is
 * queued when the portfolio already has a default language in the database, or when it was already
 * queued in this commit cycle. All inserts go through one lazily built BatchCreator: the three
 * accessors are set just before each create() call, and the commit functor applies the batch and
 * forgets the queued portfolios.
 */
package com.brabetor.di.rules.load;

import java.util.HashSet;
import java.util.Set;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.accessors.UpdatableGenericAccessor;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.core.mo.utils.nextid.NextIdUtils;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.sql.update.BatchCreator;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.RulesRepository;
import com.brabetor.metamodel.portfolio.PortfolioLanguageType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TLanguageType;

public class DefaultPortfolioLanguageFunctor implements LoadFunctor.SimpleLoadFunctor {

    private Db db;
    /**
     * The formatted data field of the stream field named by the "lg" parameter, read from each
     * input line.
     */
    private final Field lgField;

    /**
     * These accessors are bound to the batch creator's columns, so the values they hold when
     * create() is called are the ones used for that row.
     */
    private final UpdatableGenericAccessor<Integer> idAccessor;
    private final UpdatableGenericAccessor<Integer> portfIdAccessor;
    private final UpdatableGenericAccessor<String> lgIsoCodeAccessor;
    /**
     * Built on the first non-empty language code and reused afterwards; while it is null, no row
     * has been queued.
     */
    private BatchCreator batchCreator;
    /**
     * Stops a second default row being queued for a portfolio that shows up again before the batch
     * is applied.
     */
    private final Set<Integer> queuedPortfIds = new HashSet<>();


    DefaultPortfolioLanguageFunctor(Rule.RuleParameter[] parameters, Dictionary.Stream stream) {
        this.lgField = stream.getField(RulesRepository.getParamValue("lg", parameters)).getFormattedDataField();
        this.idAccessor = new UpdatableGenericAccessor<>();
        this.portfIdAccessor = new UpdatableGenericAccessor<>();
        this.lgIsoCodeAccessor = new UpdatableGenericAccessor<>();
    }

    @Override
    public void run(ManagedObject newPortfMo, RulesManager.RulesContext rulesContext) {
        this.db = rulesContext.getDb();
        String lgIsoCode = (String) rulesContext.getCurrentDISLine().getValue(lgField);

        if (StringUtils.isNotEmpty(lgIsoCode)) {
            // Built here rather than in the constructor because it needs the Db, which only the
            // rules context supplies.
            if (batchCreator == null) {
                this.batchCreator = db.getCreateBuilder(PortfolioLanguageType.INSTANCE)
                        .insertWithAccessor(PortfolioLanguageType.ID, idAccessor)
                        .insertWithAccessor(PortfolioLanguageType.PORTF_ID, portfIdAccessor)
                        .insertWithAccessor(PortfolioLanguageType.LANGUAGE_ISO_CODE, lgIsoCodeAccessor)
                        .insert(PortfolioLanguageType.IS_DEFAULT, true)
                        .getBatchCreator();
            }

            Integer portfId = newPortfMo.get(PortfolioType.ID);
            insertDefaultLanguageForPortfolio(lgIsoCode, portfId);
        }
    }

    @Override
    public RulesManager.OnCommitFunctor getOnCommitFunctor() {
        return followupHandler -> {
            if (batchCreator != null) {
                batchCreator.applyAll();
                // Inside the null check is enough: ids are only queued after the batch creator
                // exists.
                queuedPortfIds.clear();
            }
        };
    }

    private void insertDefaultLanguageForPortfolio(String lgIsoCode, Integer portfId) {
        //search if language already exist for this portfolio by default
        MoList portfLanguageMos = db.getQueryBuilder(PortfolioLanguageType.INSTANCE, Constraints.and(
                Constraints.equal(PortfolioLanguageType.PORTF_ID, portfId),
                Constraints.equal(PortfolioLanguageType.IS_DEFAULT, true)))
                .getQuery().executeAsMoList();

        // The set add runs only when no default language exists in the database, so a portfolio
        // that already has one is never recorded as queued.
        if (portfLanguageMos.isEmpty() && queuedPortfIds.add(portfId)) {
            //check if language exist
            ManagedObject languageMo = db.getQueryBuilder(TLanguageType.INSTANCE, Constraints.equal(TLanguageType.ID_ISO_CODE, lgIsoCode))
                    .selectAll().getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT);

            // A provider that hands out one id is fetched for each row inserted.
            NextIdProvider portfolioLanguageIdProvider = NextIdUtils.getNextIdProvider(1, PortfolioLanguageType.INSTANCE, db);
            idAccessor.setValue(portfolioLanguageIdProvider.nextId());
            portfIdAccessor.setValue(portfId);
            lgIsoCodeAccessor.setValue(languageMo.get(TLanguageType.ID_ISO_CODE));
            batchCreator.create();
        }
    }
}
