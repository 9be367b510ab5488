/*
 * Checks that the default.language.creation rule gives a portfolio exactly one default language
 * when the same load creates and then updates it before committing. A one-stream dictionary
 * mapping CODE and LANGUAGE is read from an XML string, and createRule builds the rules for the lg
 * parameter. An anonymous FormatedDataValueProvider stands for the current line. Inside the client
 * block the portfolio is inserted, both load operations are processed, and then both commit
 * functors run, creation first.
 */
package com.brabetor.di.rules.load;

import static org.junit.Assert.assertEquals;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.multitenant.MultiTenantEntryPoint;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.DbFactory;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.di.StandInTestDatabase;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.dictionaries.DictionaryReader;
import com.brabetor.di.engine.DILogger;
import com.brabetor.di.engine.dis.FormatedDataValueProvider;
import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RuleKey;
import com.brabetor.di.rules.RulesContextImpl;
import com.brabetor.di.rules.RulesRepository;
import com.brabetor.metamodel.portfolio.PortfolioLanguageType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.Collections;

import org.junit.Test;

/**
 * The default language of a loaded portfolio, in the stand-in server's database.
 */
public class DefaultPortfolioLanguageFunctorTest {

	@Test
	public void aPortfolioCreatedThenUpdatedInOneCommitGetsOneDefaultLanguage() throws Exception {
		StandInTestDatabase.create("jdbc:hsqldb:mem:di-portfolio-language-test");

		// Only the fields the rule needs are declared: LANGUAGE maps to
		// PORTFOLIO_LANGUAGE.LANGUAGE_ISO_CODE, which the lg parameter names.
		Dictionary dictionary = DictionaryReader.readDictionary(new String[] { "<dictionary><stream type=\"PORTFOLIO\" mainTable=\"PORTFOLIO\">"
				+ "<section name=\"PORTFOLIO\"><field name=\"CODE\" table=\"PORTFOLIO\" column=\"PORTF_CODE\" mandatory=\"true\"/>"
				+ "<field name=\"LANGUAGE\" table=\"PORTFOLIO_LANGUAGE\" column=\"LANGUAGE_ISO_CODE\"/></section></stream></dictionary>" }, DILogger.NULL);
		Dictionary.Stream stream = dictionary.getStream("PORTFOLIO");
		// The returned array must hold at least two rules; index 0 is cast to AfterCreationRule
		// and index 1 to AfterUpdateRule below.
		Rule[] rules = RulesRepository.createRule(new RuleKey(PortfolioType.INSTANCE, "default.language.creation"),
				new Rule.RuleParameter[] { new Rule.RuleParameter("lg", "LANGUAGE", null) }, dictionary, stream, null, null);
		FormatedDataValueProvider line = new FormatedDataValueProvider() {
			public Integer getCurrentSessionId() {
				return 1;
			}

			public Integer getUserId() {
				return 1;
			}

			public Dictionary.Stream getStream() {
				return stream;
			}

			// Every field reads as "fr", whichever is asked, so creation and update propose the
			// same language.
			public Object getValue(Field field) {
				return "fr";
			}
		};

		MultiTenantEntryPoint.DatabasePatcher.runWithEmptyClient(() -> {
			try (Db db = DbFactory.getDb()) {
				// The portfolio row, with id 700, exists before the rules run.
				ManagedObject portfolioMo = ManagedObjectBuilder.initWithDefaultValues(PortfolioType.INSTANCE).set(PortfolioType.ID, 700)
						.set(PortfolioType.CODE, "P700").set(PortfolioType.NAME, "P700").getMo();
				db.insert(portfolioMo);
				// The context carries the Db and the fake line, and its last two arguments are
				// null.
				RulesContextImpl rulesContext = new RulesContextImpl(db, line, null, null);
				// the first line of the file creates the portfolio, the second one updates it, before the commit
				AfterLoadOperation creation = ((AfterCreationRule) rules[0]).getAfterCreationOperation(portfolioMo, Collections.emptySet(), rulesContext);
				// Both drim load operations are processed before either commit functor runs, which
				// reproduces two lines handled inside one commit.
				creation.getDrimLoadOperation().process();
				AfterLoadOperation update = ((AfterUpdateRule) rules[1]).getAfterUpdateOperation(portfolioMo, portfolioMo, Collections.emptySet(), rulesContext);
				update.getDrimLoadOperation().process();
				// The commit functors run in creation-then-update order, each given null.
				creation.getOnCommitFunctor().run(null);
				update.getOnCommitFunctor().run(null);

				// The test passes with one default row for portfolio 700; two would mean the
				// update added a second default on top of the creation's.
				assertEquals(1, db.getQueryBuilder(PortfolioLanguageType.INSTANCE, Constraints.and(Constraints.equal(PortfolioLanguageType.PORTF_ID, 700),
						Constraints.equal(PortfolioLanguageType.IS_DEFAULT, true))).getQuery().executeAsMoList().size());
			} catch (Exception e) {
				// Checked exceptions cannot leave the lambda, so they fail the test as an
				// AssertionError carrying the cause.
				throw new AssertionError(e);
			}
		});
	}
}
