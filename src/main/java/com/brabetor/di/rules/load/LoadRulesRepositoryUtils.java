/*
 * Fills a map from configuration key strings to rule factories used during loading. addLoadRules
 * is the entry point: it first lets TechEntityRulesRepositoryUtils and
 * GipsLoadRulesRepositoryUtils add their keys, then calls one private helper per feature. Each
 * helper puts a lambda that builds a Rule array only when invoked. That array ties a functor or
 * filter to a phase: BeforeLoadRule, AfterCreationRule, AfterUpdateRule, CleanRule or
 * ByPassCreationRule. Because Map.put replaces entries, a key put later wins over an earlier one
 * with the same string.
 */
package com.brabetor.di.rules.load;

import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RulesRepository.RuleFactory;
import com.brabetor.di.rules.check.portfolio.PortfolioCheckRulesRepositoryUtils;
import com.brabetor.di.rules.load.beforeload.DeleteBeforeLoadFunctor;
import com.brabetor.di.rules.load.beforeload.LinkedTransactionIdToTransactionCashFunctor;
import com.brabetor.di.rules.load.beforeload.QuoteRevaluationFunctor;
import com.brabetor.di.rules.load.beforeload.TransactionRevaluationFunctor;
import com.brabetor.di.rules.load.bypass.ByPassCreationConfigurationFilter;
import com.brabetor.di.rules.load.bypass.ByPassCreationRule;
import com.brabetor.di.rules.load.gips.GipsLoadRulesRepositoryUtils;
import com.brabetor.di.rules.modification.calendar.CalendarDaysCancelAndReplaceRuleFunctor;
import com.brabetor.metamodel.di.DIPtfClassificationOverrideType;
import com.brabetor.metamodel.di.DITypologyType;

import java.util.Map;

public class LoadRulesRepositoryUtils {

	public static final String CHECK_EMPTY_EXTERNAL_CODES = "check.external.codes";
	private static final String DEFAULT_PORTFOLIO_CONFIG = "portfolio.config.default";
	private static final String BY_PASS_CREATION_CONFIGURATION = "byPass.creation.configuration";
	private static final String DEFAULT_SHARE = "portfolio.share.default";
	private static final String DISPATCH_TYPOLOGY = "dispatch.typologyTable";
	private static final String INSTR_EXTERNAL_CODE_CREATION = "instr.external.code.creation";
	private static final String LINKED_TRANSACTION_ID_TO_TRANSACTION_CASH = "linked.transaction.id.to.transaction.cash";
	private static final String QUOTE_REVALUATION = "quote.revaluation";
	private static final String TRANSACTION_REVALUATION = "transaction.revaluation";
	private static final String UPDATE_INSTRUMENT_MODIFICATION_DATE = "update.instrument.modification.date";
	private static final String CLEAN_TYPOLOGY = "clean.typologyTable";
	private static final String CLEAN_CLASSIFICATION_EXCEPTION = "clean.classification.exception";
	private static final String CLASSIFICATION_EXCEPTION = "dispatch.classification.exception";
	private static final String OPEN_CLOSE = "open.and.close";
	static final String CREATE_PTF_VERSIONNING = "portfolio.versionning";
    public static final String BY_PASS_CREATION = "byPass.creation";
	private static final String DEFAULT_LANGUAGE_CREATION = "default.language.creation";
	private static final String CALENDAR_DAYS_CANCEL_AND_REPLACE = "calendar.days.cancel.and.replace";


	/**
	 * The order of calls decides the final map. A key also added by the two delegated helpers
	 * would be overwritten by the later put here. Calling this twice on one map just stores
	 * equivalent factories again.
	 */
	public static void addLoadRules(Map<String,RuleFactory> rulesFactories) {
		TechEntityRulesRepositoryUtils.addTechEntityRules(rulesFactories);
		GipsLoadRulesRepositoryUtils.addGipsLoadRules(rulesFactories);

		addDeleteBeforeCreateRule(rulesFactories);
		addLinkedTransactionIdToTransactionCashRule(rulesFactories);
		addDefaultShareRule(rulesFactories);
		addDefaultPortfolioConfigRules(rulesFactories);
		addInstrExternalCodeCreationRule(rulesFactories);
		addTransactionRevaluationRule(rulesFactories);
		addUpdateInstrumentModificationDateRule(rulesFactories);
		addQuoteRevaluationRule(rulesFactories);
		addDispatchTypologyRule(rulesFactories);
		addCreatePortfolioVersionningRule(rulesFactories);
		addOpenCloseRule(rulesFactories);
		addCleanTypologyRule(rulesFactories);
		addCleanClassificationExceptions(rulesFactories);
		addClassificationExceptionsRule(rulesFactories);
	    addBypassCreationRule(rulesFactories);
		addDefaultPortfolioLanguage(rulesFactories);
		addCalendarDaysCancelAndReplaceRule(rulesFactories);
	}

	private static void addDefaultPortfolioConfigRules(Map<String,RuleFactory> rulesFactories) {
		// Each factory call creates a fresh functor, so rules built by separate calls never share
		// functor state. This factory uses only key.
		rulesFactories.put(DEFAULT_PORTFOLIO_CONFIG, (key, v, dico, os, u, s) ->
				new Rule[] { new AfterCreationRule(key, new DefaultPortfConfigFunctor()) });
		// Also puts the matching check rule, under a key defined in
		// PortfolioCheckRulesRepositoryUtils, so both are always registered together.
		PortfolioCheckRulesRepositoryUtils.addDefaultPortfolioConfigCheckRule(rulesFactories);
	}

	private static void addDefaultShareRule(Map<String, RuleFactory> rulesFactories) {
		// The functor is built from both key and v; the rule runs after creation only.
		rulesFactories.put(DEFAULT_SHARE, (key, v, dico, os, u, s) ->
				new Rule[] { new AfterCreationRule(key, new DefaultPortfShareFunctor(key, v)) });
	}

	/**
	 * One key builds two rules, for creation and for update. Both rules share one functor
	 * instance, so a portfolio queued by either rule is not queued again before the commit.
	 */
	private static void addDefaultPortfolioLanguage(Map<String, RuleFactory> rulesFactories) {
		rulesFactories.put(DEFAULT_LANGUAGE_CREATION, (key, v, dico, os, u, s) -> {
				DefaultPortfolioLanguageFunctor functor = new DefaultPortfolioLanguageFunctor(v, os);
				return new Rule[] {
						new AfterCreationRule(key, functor),
						new AfterUpdateRule(key, functor)
		 		};
		});
	}

	private static void addDeleteBeforeCreateRule(Map<String, RuleFactory> rulesFactories) {
		// This key is a string literal rather than one of the constants above. The rule runs
		// before loading, giving v and key to DeleteBeforeLoadFunctor.
		rulesFactories.put("cancel.and.replace", (key,v,dico,os,u,s) ->
				new Rule[] {
						new BeforeLoadRule(key, new DeleteBeforeLoadFunctor(v, key))
				});
	}

	private static void addDispatchTypologyRule(Map<String, RuleFactory> rulesFactories) {
		// Runs after creation; the functor takes no arguments, so v, os and the other inputs go
		// unused.
		rulesFactories.put(DISPATCH_TYPOLOGY, (key,v,dico,os,u,s) ->
				new Rule[] {
						new AfterCreationRule(key, new DispatchTypologyFunctor())
				});
	}

	private static void addInstrExternalCodeCreationRule(Map<String, RuleFactory> rulesFactories) {
		rulesFactories.put(INSTR_EXTERNAL_CODE_CREATION, (key,v,dico,os,u,s) ->
				new Rule[] {
						new AfterCreationRule(key, new InstrExternalCodeCreationFunctor())
				});
	}

	private static void addLinkedTransactionIdToTransactionCashRule(Map<String, RuleFactory> rulesFactories) {
		// Runs before loading with v and os.
		rulesFactories.put(LINKED_TRANSACTION_ID_TO_TRANSACTION_CASH, (key,v,dico,os,u,s) ->
				new Rule[] {
						new BeforeLoadRule(key, new LinkedTransactionIdToTransactionCashFunctor(v, os))
				});
	}

	private static void addCreatePortfolioVersionningRule(Map<String, RuleFactory> rulesFactories) {
		// Update-only: no AfterCreationRule is built, so a newly created object gets nothing from
		// this key.
		rulesFactories.put(CREATE_PTF_VERSIONNING, (key,v,dico,os,u,s) ->
				new Rule[] {
						new AfterUpdateRule(key, new PortfolioVersionningFunctor(v, os, key))
				});
	}

	private static void addQuoteRevaluationRule(Map<String, RuleFactory> rulesFactories) {
		// Runs before loading with a functor that takes no arguments, whereas the transaction
		// variant below receives v, os and key.
		rulesFactories.put(QUOTE_REVALUATION, (key,v,dico,os,u,s) ->
				new Rule[] {
						new BeforeLoadRule(key, new QuoteRevaluationFunctor())
				});
	}

	private static void addTransactionRevaluationRule(Map<String, RuleFactory> rulesFactories) {
		rulesFactories.put(TRANSACTION_REVALUATION, (key,v,dico,os,u,s) ->
				new Rule[] {
						new BeforeLoadRule(key, new TransactionRevaluationFunctor(v, os, key))
				});
	}

	private static void addUpdateInstrumentModificationDateRule(Map<String, RuleFactory> rulesFactories) {
		// Unlike the default-language key, creation and update each get their own functor
		// instance, so no functor state is shared between the two rules.
		rulesFactories.put(UPDATE_INSTRUMENT_MODIFICATION_DATE, (key,v,dico,os,u,s) ->
				new Rule[] {
						new AfterCreationRule(key, new UpdateInstrumentModificationDateRuleFunctor()),
						new AfterUpdateRule(key, new UpdateInstrumentModificationDateRuleFunctor())
				});
	}

	private static void addCleanTypologyRule(Map<String, RuleFactory> rulesFactories) {
		// CleanRule takes a field instead of a functor. Here it is the typology type's session id;
		// the next key uses the classification override type's session id.
		rulesFactories.put(CLEAN_TYPOLOGY, (key,v,dico,os,u,s) ->
				new Rule[] {
						new CleanRule(key, DITypologyType.SESSION_ID)
				});
	}


	private static void addCleanClassificationExceptions(Map<String, RuleFactory> rulesFactories) {
		rulesFactories.put(CLEAN_CLASSIFICATION_EXCEPTION, (key,v,dico,os,u,s) ->
				new Rule[] {
						new CleanRule(key, DIPtfClassificationOverrideType.SESSION_ID)
				});
	}

	private static void addClassificationExceptionsRule(Map<String, RuleFactory> rulesFactories) {
		// Runs after creation with a functor that takes no arguments.
		rulesFactories.put(CLASSIFICATION_EXCEPTION, (key,v,dico,os,u,s) ->
				new Rule[] {
						new AfterCreationRule(key, new ClassificationExceptionsFunctor())
				});
	}

	private static void addOpenCloseRule(Map<String, RuleFactory> rulesFactories) {
		// Runs after creation; ClosePeriodFunctor receives key and v.
		rulesFactories.put(OPEN_CLOSE, (key,v,dico,os,u,s) ->
				new Rule[] {
						new AfterCreationRule(key, new ClosePeriodFunctor(key,v))
				});
	}

	private static void addBypassCreationRule(Map<String, RuleFactory> rulesFactories) {
		// All three keys in this helper build a ByPassCreationRule and differ only in the
		// MoFilter. This one passes MoFilter.ALL.
		rulesFactories.put(BY_PASS_CREATION, (key, parameters, dictionary, objectService, rulesManager, servicesRepository) ->
			     new Rule[] {
				         new ByPassCreationRule(key, MoFilter.ALL)
				       });
		// Its filter is built from the servicesRepository passed to the factory, so each factory
		// call gets its own filter instance.
		rulesFactories.put(BY_PASS_CREATION_CONFIGURATION, (key, parameters, dictionary, objectService, rulesManager, servicesRepository) ->
		     new Rule[] {
			         new ByPassCreationRule(key, new ByPassCreationConfigurationFilter(servicesRepository))
			       });
		// Despite its name, this key also yields a ByPassCreationRule, filtered by
		// ExternalCodeMoFilter.
		rulesFactories.put(CHECK_EMPTY_EXTERNAL_CODES, (key, parameters, dictionary, objectService, rulesManager, servicesRepository) ->
				new Rule[] {
					new ByPassCreationRule(key, new ExternalCodeMoFilter())
				});
	}

	private static void addCalendarDaysCancelAndReplaceRule(Map<String, RuleFactory> rulesFactories) {
		rulesFactories.put(CALENDAR_DAYS_CANCEL_AND_REPLACE, (key, v, dico, os, u, s) -> {
					// A new functor, built without arguments, is made on each factory call; the
					// rule runs before loading.
					final CalendarDaysCancelAndReplaceRuleFunctor calendarDaysCancelAndReplaceRuleFunctor = new CalendarDaysCancelAndReplaceRuleFunctor();
                    return new Rule[]{new BeforeLoadRule(key, calendarDaysCancelAndReplaceRuleFunctor)};
                });
	}

}
