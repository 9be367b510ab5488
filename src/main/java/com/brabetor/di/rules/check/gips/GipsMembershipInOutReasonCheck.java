package com.brabetor.di.rules.check.gips;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.dis.FormatedDataValueProvider;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.RulesRepository;
import com.brabetor.di.rules.check.CheckRule;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;

/**
 * One class serves both the entry-reason and the exit-reason rule; the factories choose the
 * parameter names, message key and mode.
 */
public class GipsMembershipInOutReasonCheck implements CheckRule.SimpleMoChecker {

	private final boolean outReasonCheck;
	private final Dictionary.StreamField compositeCodeStreamField;
	private final Dictionary.StreamField reasonStreamField;
	private final Dictionary.StreamField reasonHtmlStreamField;

	private final String errorMessage;

	/**
	 * Null means the setting has not been read yet; it is filled on first use and kept for the
	 * life of this checker.
	 */
	private Boolean checkReasonIn;

	public static GipsMembershipInOutReasonCheck forReasonIn(Rule.RuleParameter[] parameters, Dictionary.Stream stream) {
		return new GipsMembershipInOutReasonCheck(
			parameters,
			stream,
			"reasonIn",
			"reasonInHtml",
			"msg.di.gips.membership.reasonInRuleFailed",
			false
		);
	}

	/**
	 * The exit variant checks only associations that have an end date, whatever the setting says.
	 */
	public static GipsMembershipInOutReasonCheck forReasonOut(Rule.RuleParameter[] parameters, Dictionary.Stream stream) {
		return new GipsMembershipInOutReasonCheck(
			parameters,
			stream,
			"reasonOut",
			"reasonOutHtml",
			"msg.di.gips.membership.reasonOutRuleFailed",
			true
		);
	}

	private GipsMembershipInOutReasonCheck(
		Rule.RuleParameter[] parameters,
		Dictionary.Stream stream,
		String reasonParamName,
		String reasonHtmlParamName,
		String errorMessage,
		boolean outReasonCheck
	) {
		this.checkReasonIn = null;
		this.errorMessage = errorMessage;
		this.outReasonCheck = outReasonCheck;

		this.compositeCodeStreamField = stream.getField(RulesRepository.getParamValue("compositeCode", parameters));
		this.reasonStreamField = stream.getField(RulesRepository.getParamValue(reasonParamName, parameters));
		this.reasonHtmlStreamField = stream.getField(RulesRepository.getParamValue(reasonHtmlParamName, parameters));
	}

	/**
	 * Vérifie si une raison d'entrée/sortie est spécifiée pour une composition, en
	 * fonction de sa raison en entrée/sortie dans le paramètre de réglage
	 * MO_COMPOSITE_REASON_IN_MODE
	 * 
	 * @param checkedMo     L'association du membership de la composition
	 * @param rulesContext  Contexte d'exécution des règles
	 * @return FunctionalError.FATAL sur échec, sinon NONE
	 */
	@Override
	public FunctionalError check(ManagedObject checkedMo, RulesManager.RulesContext rulesContext) {
		FormatedDataValueProvider currentDISLine = rulesContext.getCurrentDISLine();
		FollowupHandler followupHandler = rulesContext.getFollowupHandler();
		if (hasToCheck(rulesContext.getDb(), checkedMo)) {
			// Despite the names, these hold the entry reason when the checker was built by
			// forReasonIn.
			String reasonOut = (String) currentDISLine.getValue(reasonStreamField.getFormattedDataField());
			String reasonOutHtml = (String) currentDISLine.getValue(reasonHtmlStreamField.getFormattedDataField());

			// Either the plain or the HTML reason is enough; the error is raised only when both
			// are empty.
			if (StringUtils.isEmptyString(reasonOut) && StringUtils.isEmptyString(reasonOutHtml)) {
				String compositeCode = (String) currentDISLine.getValue(compositeCodeStreamField.getFormattedDataField());
				followupHandler.addMessage(
					null,
					Message.error(errorMessage).set("COMPOSITE", compositeCode),
					null
				);
				return FunctionalError.FATAL;
			}
		}
		return FunctionalError.NONE;
	}

	/**
	 * Vérifie si l'association est à contrôler, c'est à dire:
	 * <ul>
	 * <li>Si le paramètre de réglage MO_COMPOSITE_REASON_IN_MODE vaut 1 ou si la date de fin d'association existe si la règle est un check sur les raisons de sortie</li>
	 * </ul>
	 * 
	 * @param db
	 * @param checkedMo
	 * @return true si l'association doit être contrôlée
	 */
	private boolean hasToCheck(Db db, ManagedObject checkedMo) {
		if (outReasonCheck) {
			// An open association, with no end date, has no exit reason to require.
			return checkedMo.get(PortfolioHierarchyCompositionType.END_DATE) != null;
		} else {
			// Si la règle est un check sur les raisons d'entrées (ou rien -> raison d'entrée)

			// On récupère le paramètre de réglage;
			// on ne l'interroge qu'une fois, mettant le résultat en cache
			// dans checkReasonIn.
			if (checkReasonIn == null) {
				MoList reasonInParamMos = db
					.getQueryBuilder(
						ATTRParamType.INSTANCE,
						Constraints.equal(ATTRParamType.ATTR_NAME, ATTRParamType.MO_COMPOSITE_REASON_IN_MODE.getParamName())
					)
					.select(ATTRParamType.ATTR_VALUE)
					.getQuery()
					.executeAsMoList();
				// Missing setting or any value other than "1" disables the entry check; only the
				// first row returned is read.
				checkReasonIn =
					reasonInParamMos.isNotEmpty() && "1".equals(reasonInParamMos.get(0).get(ATTRParamType.ATTR_VALUE));
			}
			return checkReasonIn;
		}
	}
}
