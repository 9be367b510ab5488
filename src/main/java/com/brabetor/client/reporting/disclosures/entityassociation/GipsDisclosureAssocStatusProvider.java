/*
 * Checks that associations sharing an entity and a disclosure follow one another in time, with no
 * overlap and no open end before a later association. Composites are checked first, then firms,
 * and error messages are collected for a status dialog. runCheck clears earlier results, groups
 * associations by entity id and comment id, sorts each group by begin date and compares each
 * association with the one before it. The run stops at the first error, so at most one message is
 * stored per run and a composite error hides any firm errors. hasMessages and showDialog read what
 * the last runCheck left.
 */
package com.brabetor.client.reporting.disclosures.entityassociation;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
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
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import com.brabetor.metamodel.typology.TEntityTypeType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import javax.swing.JComponent;

public class GipsDisclosureAssocStatusProvider {

    private final MoSet moSet;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Messages keyed by the association they concern; filled only by checkAssocMo and emptied at
     * the start of each run.
     */
    private final MultiValuesHashMap<Key, ReportMessage> reportMessages = new MultiValuesHashMap<Key, ReportMessage>();
    private final MoStringifier disclosureStringifier;

    public static GipsDisclosureAssocStatusProvider init(MoSet moSet, MoDescriptionHandler descriptionHandler) {
	return new GipsDisclosureAssocStatusProvider(moSet, descriptionHandler);
    }

    private GipsDisclosureAssocStatusProvider(MoSet moSet, MoDescriptionHandler descriptionHandler) {
	this.moSet = moSet;
	this.descriptionHandler = descriptionHandler;
	// Stringifier for the comment id field, fetched once and used to name the disclosure in the
	// missing end date message.
	this.disclosureStringifier = descriptionHandler.getStringifier((Field) CommentAssocType.COMMENT_ID);

    }

    public void runCheck() {
	// Init
	reportMessages.clear();

	/*
	 * -------------------------------------------------------------------------------
	 * 1) Check date consistency for disclosure associations by composite.
	 * 1.1 : gather all associations & keep only those of entity type composite
	 * 1.2 : group by entity id & disclosure id
	 * 1.3 : check date consistency
	 * -------------------------------------------------------------------------------
	 */
	// 1.1 : gather all associations & keep only those of entityTypeId == 60 (ie composite)
	MoList assocMosForComposite = moSet.getAll(CommentAssocType.INSTANCE,
		new MoFieldFilter((Field) CommentAssocType.ENTITY_TYPE_ID, Integer.valueOf(TEntityTypeType.COMPOSITE)));

	// 1.2 : group by entity id & disclosure id
	MultiValuesHashMap<KeyPair<Integer, Integer>, ManagedObject> assocMosByCompositeAndComment = new MultiValuesHashMap<KeyPair<Integer, Integer>, ManagedObject>();
	// Associations with the same entity and comment form one timeline; associations of one entity
	// with different comments are never compared with each other.
	for (ManagedObject assocMo : assocMosForComposite) {
	    Integer compositeId = (Integer) assocMo.get((Field) CommentAssocType.ENTITY_ID);
	    KeyPair<Integer, Integer> keyPair = new KeyPair<Integer, Integer>(compositeId,
		    (Integer) assocMo.get((Field) CommentAssocType.COMMENT_ID));
	    assocMosByCompositeAndComment.add(keyPair, assocMo);
	}

	// 1.3 : check date consistency

	if (!checkDates(assocMosByCompositeAndComment, PortfolioType.INSTANCE)) {
	    // A composite error ends the run, so firm associations are not checked in this run.
	    return;
	}

	/*
	 * -------------------------------------------------------------------------------
	 * 2) Check date consistency for disclosure associations by firm.
	 * 2.1 : gather all associations & keep only those of entity type firm
	 * 2.2 : group by entity id & disclosure id
	 * 2.3 : check date consistency
	 * -------------------------------------------------------------------------------
	 */
	// 2.1 : gather all associations & keep only those of entityTypeId == 58 (ie firm)
	MoList assocMosForFirm = moSet.getAll(CommentAssocType.INSTANCE,
		new MoFieldFilter((Field) CommentAssocType.ENTITY_TYPE_ID, Integer.valueOf(TEntityTypeType.FIRM)));

	// 2.2 : group by entity id & disclosure id
	MultiValuesHashMap<KeyPair<Integer, Integer>, ManagedObject> assocMosByFirmAndComment = new MultiValuesHashMap<KeyPair<Integer, Integer>, ManagedObject>();
	for (ManagedObject assocMo : assocMosForFirm) {
	    Integer firmId = (Integer) assocMo.get((Field) CommentAssocType.ENTITY_ID);
	    KeyPair<Integer, Integer> keyPair = new KeyPair<Integer, Integer>(firmId,
		    (Integer) assocMo.get((Field) CommentAssocType.COMMENT_ID));
	    assocMosByFirmAndComment.add(keyPair, assocMo);
	}

	// 2.3 : check date consistency
	checkDates(assocMosByFirmAndComment, GipsFirmType.INSTANCE);

    }

    private boolean checkDates(
	    MultiValuesHashMap<KeyPair<Integer, Integer>, ManagedObject> assocMosByEntityAndComment,
	    ObjectType entityObjectType) {
	for (KeyPair<Integer, Integer> entityAndComment : assocMosByEntityAndComment.keySet()) {
	    Integer entityId = entityAndComment.getFirst();
	    // The entity name is looked up once per group and is used only in messages.
	    String entityName = getEntityName(entityId, entityObjectType);

	    List<ManagedObject> assocMos = assocMosByEntityAndComment.get(entityAndComment);

	    MoList filteredAssocMos = new MoList();
	    filteredAssocMos.addAll(assocMos);
	    // Sorting by begin date places each association right after the one it must follow, so
	    // only neighbours need comparing. Example: begins on days 1, 10 and 20 with ends on days
	    // 9, 15 and none; day 10 comes after end 9 and day 20 after end 15, so the group passes,
	    // and the open end of the last association is allowed because nothing follows it.
	    Collections.<ManagedObject>sort(filteredAssocMos, //
		    new MoFieldComparator((Field) CommentAssocType.BEGIN_DATE));

	    // Reset for each group, so the first association of a group is never compared with the
	    // previous group's last one.
	    ManagedObject previousMo = null;
	    for (ManagedObject filteredAssocMo : filteredAssocMos) {
		if (!checkAssocMo(filteredAssocMo, previousMo, entityName)) {
		    // Returning on the first failed association also abandons the remaining groups.
		    return false;
		} else {
		    previousMo = filteredAssocMo;
		}
	    }
	}
	return true;
    }

    private String getEntityName(Integer entityId, ObjectType objectType) {
	// findMo may return null; the Optional turns a missing entity into an empty name instead of a
	// failure.
	Optional<ManagedObject> mo = Optional.ofNullable(moSet.findMo(KeyBuilder.createSingle(objectType, entityId)));
	return mo.map(managedObject -> (String) managedObject.get((Field) TypeStringifiers.getNamingField(objectType)))
		.orElse("");
    }

    private boolean checkAssocMo(ManagedObject assocMo, ManagedObject previousAssocMo,
	    String entityName) {
	Date currentBeginDate = (Date) assocMo.get((Field) CommentAssocType.BEGIN_DATE);
	// the first assoc has no previous one to compare with
	if (previousAssocMo != null) {
	    Date previousEndDate = (Date) previousAssocMo.get((Field) CommentAssocType.END_DATE);
	    // An open-ended association followed by a later one overlaps it. The error is stored under
	    // the later association's key, marks the END_DATE field and names the disclosure of the
	    // earlier association.
	    if (previousEndDate == null) {
		reportMessages.add(assocMo.getKey(), new ReportMessage(assocMo.getKey(), //
			(Field) CommentAssocType.END_DATE, //
			Message.error("msg.gips.association.check.dates.end.date.missing")//
				.set("ENTITY_NAME", entityName)//
				.set("DISCLOSURE_NAME", this.disclosureStringifier.toString(previousAssocMo, moSet))//
		));
		return false;
	    } else {
		// Error when the earlier association ends after the later one begins, for example an end
		// on day 15 and the next begin on day 12.
		if (DateUtils.isAfter(previousEndDate, currentBeginDate)) {
		    reportMessages.add(assocMo.getKey(), new ReportMessage(assocMo.getKey(), //
			    (Field) CommentAssocType.BEGIN_DATE, //
			    Message.error("msg.gips.association.check.dates.begin.date.invalid")//
				    .set("ENTITY_NAME", entityName)//
				    .set("DISCLOSURE_NAME", this.descriptionHandler//
					    .getStringifier((Field) CommentAssocType.COMMENT_ID).toString(assocMo, moSet))//
		    ));
		    return false;
		}
	    }
	}
	return true;
    }

    public boolean hasMessages() {
	// Reflects only the last runCheck, since each run clears the map first.
	return !this.reportMessages.isEmpty();
    }

    public void showDialog(JComponent parent) {
	// Passes a fresh list of all stored messages to the dialog.
	JMoStatusTableDialog.init(this.moSet, new ArrayList<>(reportMessages.values()), this.descriptionHandler,
		parent)//
		.get().showDialog();

    }

}
