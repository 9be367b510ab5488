package com.brabetor.di.rules.check.gips;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.AggregateQuery;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.dis.FormatedDataValueProvider;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RuleKey;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.RulesRepository;
import com.brabetor.di.rules.check.CheckRule;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmAssocType;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;

import java.util.Date;
import java.util.Locale;

/**
 * Vérifie que le portfolio d'une association PortfolioHierarchyCompositionType est bien
 * associé par la même firme que la composition à laquelle il est associé.
 * 
 */
public class PortfolioIsInCompositeFirmChecker implements CheckRule.SimpleMoChecker {

	private final RuleKey ruleKey;
	private final Dictionary.Stream stream;
	private final String compositeCode;
	private final String portfolioCode;


	/**
	 * Constructeur
	 *
	 * @param ruleKey L'identifiant de la règle
	 * @param stream Le stream courant
	 * @param parameters Les paramètres de la règle
	 */
	public PortfolioIsInCompositeFirmChecker(RuleKey ruleKey, Dictionary.Stream stream, Rule.RuleParameter[] parameters) {
		this.ruleKey = ruleKey;
		this.stream = stream;
		this.compositeCode = RulesRepository.getParamValue("compositeCode", parameters);
		this.portfolioCode = RulesRepository.getParamValue("portfCode", parameters);
	}

	/**
	 * Vérifie que le portfolio est bien associé par la même firme que la composition à laquelle 
	 * il est associé.
	 *
	 * @param checkedMo L'association
	 * @param rulesContext Contexte d'exécution des règles
	 * @return une erreur in case of error, otherwise FunctionalError.NONE
	 */
	@Override
	public FunctionalError check(ManagedObject checkedMo, RulesManager.RulesContext rulesContext) {
		Db db = rulesContext.getDb();
		FormatedDataValueProvider currentDISLine = rulesContext.getCurrentDISLine();
		FollowupHandler followupHandler = rulesContext.getFollowupHandler();

		// Counts firm associations of the portfolio that belong to the composite's firm and cover
		// the composition's dates; the join comes from comparing the two FIRM_ID fields.
		AggregateQuery<Integer> aggregateQuery = db
			.getAggregateBuilder(
				GipsFirmAssocType.INSTANCE,
				Constraints.and(
					Constraints.equal(GipsFirmAssocType.FIRM_ID, GipsCompositeType.FIRM_ID),
					Constraints.equal(GipsCompositeType.ID, checkedMo.get(PortfolioHierarchyCompositionType.PARENT_PTF_ID)),
					Constraints.equal(GipsFirmAssocType.PORTFOLIO_ID, checkedMo.get(PortfolioHierarchyCompositionType.CHILD_PTF_ID)),
					getFirmAssocConstraints(checkedMo.get(PortfolioHierarchyCompositionType.BEGIN_DATE), checkedMo.get(PortfolioHierarchyCompositionType.END_DATE))
				)
			)
			.getCountQuery();
		Integer count = aggregateQuery.getUniqueValue();

		// Si count == 0, le portfolio n'est pas dans le même groupe de firmes 
		// que la composition à laquelle il est associé, une erreur doit être retournée
		boolean isPortfolioOutOfBounds = count.intValue() == 0;
		if (isPortfolioOutOfBounds) {
			Field compositeCodeField = stream.getField(compositeCode).getFormattedDataField();
			Field portfolioCodeField = stream.getField(portfolioCode).getFormattedDataField();
			// The rule name is translated so the message names the rule as shown to the user.
			String translationKey = ruleKey.getRuleName() + "." + ruleKey.getDrimObjectType().getTableName();
			String translatedRuleName = stream.getI18N().getTranslation(translationKey, Locale.getDefault(), Dictionary.NodeType.RULE);
			Message message = Message.error("msg.di.check.firm.portf.assoc")
					.set("CHECK_RULE", translatedRuleName)
					.set("COMPOSITE_CODE", (String) currentDISLine.getValue(compositeCodeField))
					.set("PORTFOLIO_CODE", (String) currentDISLine.getValue(portfolioCodeField));
			followupHandler.addMessage(null, message, null);
		}

		return isPortfolioOutOfBounds ? FunctionalError.FATAL : FunctionalError.NONE;
	}

	/**
	 * Retourne la contrainte associée aux dates delimitant l'association
	 * entre une firme et une composition
	 * 
	 * @param beginDate Date de début de l'association
	 * @param endDate Date de fin de l'association
	 * @return La contrainte associée aux dates
	 */
	private static Constraint getFirmAssocConstraints(Date beginDate, Date endDate) {
		// A null date means unbounded, so an unbounded composition side needs the firm side to be
		// unbounded too.
		if (beginDate == null && endDate == null) {
			return Constraints.and(Constraints.isNull(GipsFirmAssocType.BEGIN_DATE), Constraints.isNull(GipsFirmAssocType.END_DATE));
		}

		// The firm association must end strictly after the composition ends, or never end. Equal
		// end dates fail.
		Constraint endDateConstraint = Constraints.or(Constraints.greaterThan(GipsFirmAssocType.END_DATE, endDate), Constraints.isNull(GipsFirmAssocType.END_DATE));
		if (beginDate == null) {
			return Constraints.and(Constraints.isNull(GipsFirmAssocType.BEGIN_DATE), endDateConstraint);
		}

		// The firm association must start strictly before the composition begins, or have no begin
		// date. Equal begin dates fail.
		Constraint beginDateConstraint = Constraints.or(Constraints.lesserThan(GipsFirmAssocType.BEGIN_DATE, beginDate), Constraints.isNull(GipsFirmAssocType.BEGIN_DATE));
		if (endDate == null) {
			// With an open-ended composition the firm association must be open-ended as well.
			return Constraints.and(Constraints.isNull(GipsFirmAssocType.END_DATE), beginDateConstraint);
		}

		return Constraints.and(endDateConstraint, beginDateConstraint);
	}
}
