/*
 * Checks comment association dates: for each entity and comment pair, periods sorted by begin date
 * must each have an end date when a later one follows, and must not overlap the next. runCheck
 * checks portfolio associations first, then user-defined group associations, and stops at the
 * first error. As a result, at most one message is held after a run. Callers run the check, ask
 * hasMessages, and may call showDialog to list the result.
 */
package com.brabetor.client.reporting.commentaries.disclosurefootnote;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.ReportMessage;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.KeyPair;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.metamodel.comments.CommentAssocType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.UdGroupType;

import com.brabetor.metamodel.typology.TEntityTypeType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.JComponent;

public class DisclosureFootNoteAssocStatusProvider {

	private final MoSet moSet;
	private final MoDescriptionHandler descriptionHandler;
	/**
	 * Keyed by the offending association's key and cleared at the start of each runCheck, so it
	 * reflects only the latest run.
	 */
	private final MultiValuesHashMap<Key, ReportMessage> reportMessages = new MultiValuesHashMap<Key, ReportMessage>();
	private final MoStringifier disclosureStringifier;

	public static DisclosureFootNoteAssocStatusProvider init(MoSet moSet, MoDescriptionHandler descriptionHandler) {
		return new DisclosureFootNoteAssocStatusProvider(moSet, descriptionHandler);
	}

	private DisclosureFootNoteAssocStatusProvider(MoSet moSet, MoDescriptionHandler descriptionHandler) {
		super();
		this.moSet = moSet;
		this.descriptionHandler = descriptionHandler;
		disclosureStringifier = descriptionHandler.getStringifier((Field) CommentAssocType.COMMENT_ID);
	}

	public void runCheck() {
		reportMessages.clear();
		// entity type 1: portfolios
		List<ManagedObject> assocMosForPortfolio = moSet.getAll(CommentAssocType.INSTANCE, new MoFieldFilter(CommentAssocType.ENTITY_TYPE_ID, Integer.valueOf(TEntityTypeType.PORTFOLIO)));
		// Grouping by entity id and comment id means only associations of the same comment on the
		// same portfolio are compared.
		MultiValuesHashMap<KeyPair<Integer, Integer>, ManagedObject> assocMoByPortfolio = new MultiValuesHashMap<KeyPair<Integer, Integer>, ManagedObject>();
		for (ManagedObject assocMo : assocMosForPortfolio) {
			Integer ptfId = assocMo.get(CommentAssocType.ENTITY_ID);
			KeyPair<Integer, Integer> keyPair = new KeyPair<Integer, Integer>(ptfId, assocMo.<Integer> get(CommentAssocType.COMMENT_ID));
			assocMoByPortfolio.add(keyPair, assocMo);
		}
		// A portfolio error ends the run, so group associations are checked only when all
		// portfolio periods pass.
		if (!checkDates(assocMoByPortfolio, PortfolioType.INSTANCE)) {
			return;
		}
		
		// entity type 43: user-defined groups
		List<ManagedObject> assocMosForBucket = moSet.getAll(CommentAssocType.INSTANCE, new MoFieldFilter(CommentAssocType.ENTITY_TYPE_ID, Integer.valueOf(TEntityTypeType.BUCKET)));
		MultiValuesHashMap<KeyPair<Integer, Integer>, ManagedObject> assocMoByUdGroup = new MultiValuesHashMap<KeyPair<Integer, Integer>, ManagedObject>();
		for (ManagedObject assocMo : assocMosForBucket) {
			Integer udGroupId = assocMo.get(CommentAssocType.ENTITY_ID);
			KeyPair<Integer, Integer> keyPair = new KeyPair<Integer, Integer>(udGroupId, assocMo.<Integer> get(CommentAssocType.COMMENT_ID));
			assocMoByUdGroup.add(keyPair, assocMo);
		}
		checkDates(assocMoByUdGroup, UdGroupType.INSTANCE);
	}

	private boolean checkDates(MultiValuesHashMap<KeyPair<Integer, Integer>, ManagedObject> assocMoByEntityKeyPair, ObjectType entityObjectType) {
		for (KeyPair<Integer, Integer> keyPair : assocMoByEntityKeyPair.keySet()) {
			Integer entityId = keyPair.getFirst();
			List<ManagedObject> assocMos = assocMoByEntityKeyPair.get(keyPair);
			// Sorting a copy leaves the list stored in the map in its original order.
			List<ManagedObject> filteredAssocMos = new ArrayList<ManagedObject>();
			filteredAssocMos.addAll(assocMos);
			Collections.sort(filteredAssocMos, new MoFieldComparator(CommentAssocType.BEGIN_DATE));
			// Null for the first period of each pair, so the earliest association is never
			// rejected.
			ManagedObject previousMo = null;
			for (ManagedObject filteredAssocMo : filteredAssocMos) {
				// Example: periods A (day 1 to day 10) and B (from day 5) for the same pair sort
				// as A then B; B is checked against A's end, fails the overlap test, and false is
				// returned at once.
				if (!checkAssocMo(filteredAssocMo, previousMo, entityId, entityObjectType)) {
					return false;
				}
				previousMo = filteredAssocMo;
			}
		}
		return true;
	}

	/**
	 * Looks the entity up in the same MoSet and reads its type's naming field; an entity absent
	 * from the set gives an empty name in the message.
	 */
	private String getEntityName(Integer entityId, ObjectType objectType) {
		ManagedObject mo = moSet.findMo(KeyBuilder.createSingle(objectType, entityId));
		if (mo != null) {
			return mo.<String> get(TypeStringifiers.getNamingField(objectType));
		}
		return "";
	}

	/**
	 * Compares only against the immediately preceding period; the first failing rule adds one
	 * error for the current association and returns false.
	 */
	private boolean checkAssocMo(ManagedObject assocMo, ManagedObject previousAssocMo, int entityId, ObjectType entityObjectType) {
		Date currentBeginDate = assocMo.<Date> get(CommentAssocType.BEGIN_DATE);
		if (previousAssocMo != null) {
			Date previousEndDate = previousAssocMo.<Date> get(CommentAssocType.END_DATE);
			// A missing end date is an error only when a later period follows; the message is
			// keyed by the later association but attached to END_DATE.
			if (previousEndDate == null) {
				reportMessages.add(assocMo.getKey(), new ReportMessage(assocMo.getKey(), CommentAssocType.END_DATE,
				        Message.error("msg.gips.association.check.dates.end.date.missing").set("ENTITY_NAME", getEntityName(entityId, entityObjectType))
				                .set("DISCLOSURE_NAME", disclosureStringifier.toString(previousAssocMo, moSet))));
				return false;
			}
			// Flags the later association's BEGIN_DATE when DateUtils.isAfter reports the previous
			// end after the current begin.
			if (DateUtils.isAfter(previousEndDate, currentBeginDate)) {
				reportMessages.add(assocMo.getKey(),
				        new ReportMessage(assocMo.getKey(), CommentAssocType.BEGIN_DATE, Message.error("msg.gips.association.check.dates.begin.date.invalid")
				                .set("ENTITY_NAME", getEntityName(entityId, entityObjectType))
				                .set("DISCLOSURE_NAME", descriptionHandler.getStringifier(CommentAssocType.COMMENT_ID).toString(assocMo, moSet))));
				return false;
			}
		}
		return true;
	}

	public boolean hasMessages() {
		return !reportMessages.isEmpty();
	}

	/**
	 * Shows every recorded message in a status table built over the same MoSet and description
	 * handler.
	 */
	public void showDialog(JComponent parent) {
		JMoStatusTableDialog.init(moSet, new ArrayList<ReportMessage>(reportMessages.values()), descriptionHandler, parent).get().showDialog();
	}
}
