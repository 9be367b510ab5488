package com.brabetor.di.rules.check.gips;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.dis.FormatedDataValueProvider;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.RulesRepository;
import com.brabetor.di.rules.check.CheckRule;
import com.brabetor.metamodel.comments.CommentAssocType;

import java.util.Date;

/**
 * Checks that a comment's associations, once merged with the line being imported, form a chain
 * where each one starts no earlier than the previous one ends.
 */
public class GipsDisclosureAssocChecker implements CheckRule.SimpleMoChecker {
	private final Dictionary.Stream stream;
	private final String compositeCodeField;
	private final String disclosureCodeField;

	public GipsDisclosureAssocChecker(Dictionary.Stream stream, Rule.RuleParameter[] parameters) {
		this.stream = stream;
		// Both values name stream fields, not data; they are resolved through the stream on every
		// check call.
		this.compositeCodeField = RulesRepository.getParamValue("compositeCode", parameters);
		this.disclosureCodeField = RulesRepository.getParamValue("disclosureCode", parameters);
	}

	/**
	 * Vérifie la cohérence entre les assoc d'un commentaire et le fichier d'import
	 * 
	 * @param checkedMo    Le commentaire à contrôler
	 * @param rulesContext Contexte d'exécution des règles
	 * @return FunctionalError.FATAL en cas d'incohérence, FunctionalError.NONE si tout est ok
	 */
	@Override
	public FunctionalError check(ManagedObject checkedMo, RulesManager.RulesContext rulesContext) {
		Db db = rulesContext.getDb();
		FormatedDataValueProvider currentDISLine = rulesContext.getCurrentDISLine();
		FollowupHandler followupHandler = rulesContext.getFollowupHandler();
		// Récupère toutes les assoc du commentaire
		MoList assocMos = db
			.getQueryBuilder(
				CommentAssocType.INSTANCE,
				Constraints.and(
					Constraints.equal(CommentAssocType.ENTITY_TYPE_ID, Integer.valueOf(60)),
					Constraints.equal(CommentAssocType.ENTITY_ID, checkedMo.get(CommentAssocType.ENTITY_ID)),
					Constraints.equal(CommentAssocType.COMMENT_ID, checkedMo.get(CommentAssocType.COMMENT_ID))
				)
			)
			.select(CommentAssocType.BEGIN_DATE)
			.select(CommentAssocType.END_DATE)
			.getQuery()
			.executeAsMoList();
		// The checked association is not yet in the database, so it is added by hand to take part
		// in the ordering check.
		assocMos.add(checkedMo);

		// Sorting by begin date lets each association be compared with its predecessor alone; the
		// sort returns a new list, hence the reassignment.
		assocMos = assocMos.sort(MoSorter.initWithField(CommentAssocType.BEGIN_DATE));

		Field compositeFormatedDataField = stream.getField(compositeCodeField).getFormattedDataField();
		String compositeCode = (String) currentDISLine.getValue(compositeFormatedDataField);
		Field disclosureFormatedDataField = stream.getField(disclosureCodeField).getFormattedDataField();
		String disclosureCode = (String) currentDISLine.getValue(disclosureFormatedDataField);
		// Null for the first association, so the first element is never checked.
		ManagedObject previousAssocMo = null;

		// Pour chaque assoc
		for (ManagedObject assocMo : assocMos) {
			// Stops at the first inconsistency, so at most one error message is logged per checked
			// comment.
			if (!checkAssocMo(assocMo, previousAssocMo, compositeCode, disclosureCode, followupHandler)) {
				return FunctionalError.FATAL;
			}
			previousAssocMo = assocMo;
		}

		return FunctionalError.NONE;
	}

	/**
	 * Vérifie la cohérence entre deux assoc (correspondance entre la date de fin de l'une et la date de début de l'autre)
	 * 
	 * @param assocMo         Assoc à contrôler
	 * @param previousAssocMo Assoc précédente
	 * @param compositeCode   Code de la composition
	 * @param disclosureCode  Code du disclosure
	 * @param logger          Logger
	 * @return false in case of error, else true
	 */
	private boolean checkAssocMo(
		ManagedObject assocMo,
		ManagedObject previousAssocMo,
		String compositeCode,
		String disclosureCode,
		FollowupHandler logger
	) {
		// Rule per adjacent pair: a shared begin date passes, otherwise the earlier one needs an
		// end date not after the later begin date. Example: end 31/12 with next begin 01/01
		// passes, end 15/01 with begin 01/01 fails.
		if (previousAssocMo != null) {
			Date previousAssocBeginDate = previousAssocMo.get(CommentAssocType.BEGIN_DATE);
			Date assocBeginDate = assocMo.get(CommentAssocType.BEGIN_DATE);
			// Même date de début que l'assoc précédente : rien à contrôler
			if (DateUtils.equals(previousAssocBeginDate, assocBeginDate)) {
				return true;
			}
			Date previousEndDate = previousAssocMo.get(CommentAssocType.END_DATE);
			if (previousEndDate == null) {
				// Erreur : date de fin non renseignée
				logErrorMessage(compositeCode, disclosureCode, logger, "msg.gips.association.check.dates.end.date.missing");
				return false;
			}
			// An end date equal to the next begin date passes; only a strictly later end date is
			// rejected.
			if (DateUtils.isAfter(previousEndDate, assocBeginDate)) {
				// Erreur : date de fin incohérente
				logErrorMessage(compositeCode, disclosureCode, logger, "msg.gips.association.check.dates.begin.date.invalid");
				return false;
			}
		}
		return true;
	}

	/**
	 * Ajoute un message d'erreur dans le rapport
	 * 
	 * @param compositeCode  Code de la composition
	 * @param disclosureCode Code du disclosure
	 * @param logger         Logger
	 * @param messageKey     Clé du message
	 */
	private void logErrorMessage(String compositeCode, String disclosureCode, FollowupHandler logger, String messageKey) {
		Message message = Message.error(messageKey)
			.set("ENTITY_NAME", compositeCode)
			.set("DISCLOSURE_NAME", disclosureCode);
		// The message is not tied to a line or object, so only the composite and disclosure codes
		// identify it in the report.
		logger.addMessage(null, message, null);
	}
}
