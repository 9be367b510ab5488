/*
 * Checks a requested association period between one associated entity and a set of portfolios for
 * overlaps with existing association records, asks the user to confirm any overlap, then writes
 * the result into the shared MoSet. The caller invokes checkAndUpdateAssociations, which first
 * runs checkConflicts to collect overlapping records per portfolio id and build warnings. Only if
 * that returns true does it loop over the same list again, choosing applyModification for
 * portfolios without overlap and applyAndResolveConflicts for the others. The mode is fixed at
 * construction: creation adds or widens records, and edition rewrites dates on the selected
 * records. In the min/max helpers a null date counts as an open end.
 */
package com.brabetor.client.components.portfolio.associations;

import com.brabetor.client.dialogs.MessageTableDialog;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MessageHandler;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gips.OverlappingFinder;
import com.brabetor.gips.PortfolioAssoc;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.awt.Component;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

class AssociatedEntityPortfolioAssocUpdater {

    /**
     * In creation mode these are portfolio objects; in edition mode they are existing association
     * records. Each one must carry a portfolio id under portfField, and that id keys the overlap
     * map.
     */
    private final MoList mos;
    private final Field portfField;
    private final MoSet moSet;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Derived once from portfField's object type: true when mos are association records to be
     * re-dated, false when they are portfolios that get new associations.
     */
    private final boolean isEdition;
    /**
     * Selects which of the two date fields updateDates writes; an unselected date is left
     * unchanged even when a merged value was computed for it.
     */
    private final EditionType editionType;
    private final PortfolioAssoc portfolioAssoc;
    /**
     * Read only in creation mode for portfolios without overlap, to key each new association
     * record.
     */
    private final NextIdProvider assocNextIdProvider;

    AssociatedEntityPortfolioAssocUpdater(MoSet moSet,
	    MoDescriptionHandler descriptionHandler,
	    NextIdProvider assocNextIdProvider, MoList mos, Field portfField,
	    EditionType editionType, PortfolioAssoc portfolioAssoc) {
	this.moSet = moSet;
	this.descriptionHandler = descriptionHandler;
	this.assocNextIdProvider = assocNextIdProvider;
	this.mos = mos;
	this.portfField = portfField;
	this.editionType = editionType;
	this.portfolioAssoc = portfolioAssoc;
	// A portfolio field means creation and a field of the association type means edition. Any
	// other type is a programming error and fails at construction.
	if (portfField.getObjectType().equals(PortfolioType.INSTANCE)) {
	    this.isEdition = false;
	} else if (portfField.getObjectType().equals(
		portfolioAssoc.getAssocIdField().getObjectType())) {
	    // Edition
	    this.isEdition = true;
	} else {
	    throw new InvalidCodeException(
		    "Wrong field type!!! Only GipsFirmAssocType or PortfolioManagerAssocType or PortfolioType accepted.");
	}
    }

    public boolean isEdition() {
        return this.isEdition;
    }

    /**
     * Changes nothing if the user declines the warning dialog, whose owner is parent. The same
     * begin and end dates are applied to every object in mos.
     */
    void checkAndUpdateAssociations(Integer associatedId, Date beginDate,
	    Date endDate, Component parent) {

	// Filled by checkConflicts with the overlapping association records of each portfolio that has
	// any; a portfolio missing from the map has no conflict.
	HashMap<Integer, MoList> overlappingAssocMosByPortfId = new HashMap<Integer, MoList>();
	boolean isOk = checkConflicts(associatedId, beginDate, endDate, parent,
		overlappingAssocMosByPortfId);
	// applies modifs and clears up associations
	if (isOk) {
	    // Applying modification on managed objects
	    for (ManagedObject mo : this.mos) {
		Integer portfolioId = (Integer) mo.get(this.portfField);

		MoList assocMos = overlappingAssocMosByPortfId.get(portfolioId);
		if (assocMos == null) {
		    applyModification(associatedId, beginDate, endDate, mo,
			    portfolioId);
		} else {
		    // Overlapping records are merged with the requested period, so no two records for this
		    // portfolio cover the same time.
		    applyAndResolveConflicts(beginDate, endDate, mo, assocMos);
		}
	    }
	}

    }

    /**
     * Returns true when no overlap is found, otherwise the answer to a yes/no dialog listing one
     * warning per conflicting portfolio. The map is filled either way.
     */
    private boolean checkConflicts(Integer associatedId, Date beginDate,
	    Date endDate, Component parent,
	    HashMap<Integer, MoList> overlappingAssocMosByPortfId) {
	MessageHandler messageHandler = new MessageHandler();
	for (ManagedObject mo : this.mos) {
	    Integer portfolioId = (Integer) mo.get(this.portfField);
	    // Creation passes no existing record; edition passes the selected association record. Both
	    // pass every record of the association type held in the MoSet.
	    OverlappingFinder datesValidator = new OverlappingFinder(
		    associatedId,
		    portfolioId,
		    this.portfField.getObjectType().equals(PortfolioType.INSTANCE) ? null
			    : mo, beginDate, endDate, this.moSet
			    .getAll(this.portfolioAssoc.getAssocIdField()
				    .getObjectType()), this.portfolioAssoc);
	    if (!datesValidator.isValid()) {
		overlappingAssocMosByPortfId.put(portfolioId,
			datesValidator.getOverlappingCompositionMos());

		Key portfKey = KeyBuilder.createSingle(PortfolioType.INSTANCE,
			portfolioId);
		ManagedObject portfMo = this.moSet.getMo(portfKey);

		Key associatedKey = KeyBuilder.createSingle(
			this.portfolioAssoc.getAssociatedObjectType(),
			associatedId);
		ManagedObject associatedMo = this.moSet.getMo(associatedKey);

		// Firm associations use the plain message keys; any other associated type uses the keys
		// under the portfolioManager prefix.
		String prefix = GipsFirmType.INSTANCE
			.equals(this.portfolioAssoc.getAssociatedObjectType()) ? ""
			: "portfolioManager.";

		// The variant follows which ends of the requested period are open: both null gives
		// "around", only begin null gives "before" with END_DATE, only end null gives "after" with
		// BEGIN_DATE, and otherwise "between" with both dates.
		if (beginDate == null && endDate == null) {
		    messageHandler.addMessage(
			    portfKey,
			    Message.warning(
				    prefix + "time.periods.overlap.around")
				    .set("ASSOCIATED_NAME",
					    (Serializable) associatedMo
					    .get(this.portfolioAssoc
						    .getAssociatedNameField()))
				    .set("PORTF_NAME",
					    (Serializable) portfMo
					    .get(PortfolioType.NAME)));
		} else if (beginDate == null) {
		    messageHandler.addMessage(
			    portfKey,
			    Message.warning(
				    prefix + "time.periods.overlap.before")
				    .set("ASSOCIATED_NAME",
					    (Serializable) associatedMo
					    .get(this.portfolioAssoc
						    .getAssociatedNameField()))
				    .set("PORTF_NAME",
					    (Serializable) portfMo
					    .get(PortfolioType.NAME))
				    .set("END_DATE", endDate));
		} else if (endDate == null) {
		    messageHandler.addMessage(
			    portfKey,
			    Message.warning(
				    prefix + "time.periods.overlap.after")
				    .set("ASSOCIATED_NAME",
					    (Serializable) associatedMo
					    .get(this.portfolioAssoc
						    .getAssociatedNameField()))
				    .set("PORTF_NAME",
					    (Serializable) portfMo
					    .get(PortfolioType.NAME))
					    .set("BEGIN_DATE", beginDate));
		} else {
		    messageHandler.addMessage(
			    portfKey,
			    Message.warning(
				    prefix + "time.periods.overlap.between")
				    .set("ASSOCIATED_NAME",
					    (Serializable) associatedMo
					    .get(this.portfolioAssoc
						    .getAssociatedNameField()))
				    .set("PORTF_NAME",
					    (Serializable) portfMo
					    .get(PortfolioType.NAME))
				    .set("BEGIN_DATE", beginDate)
				    .set("END_DATE", endDate));
		}
	    }
	}
	// Only warnings are added above, so this is true exactly when at least one portfolio overlaps.
	if (messageHandler.hasWarnings()) {
	    // displaying message
	    MessageTableDialog tableDialog = new MessageTableDialog(
		    messageHandler.getMessages(), this.moSet,
		    this.descriptionHandler, null, MessageTableDialog.Option.YES_NO, parent);
	   // A false answer stops checkAndUpdateAssociations from applying anything.
	   return tableDialog.showDialog();
	}
        return true;
    }

    private void applyAndResolveConflicts(Date beginDate, Date endDate,
	    ManagedObject mo, MoList assocMos) {
	// In edition the selected record survives. It takes the span covering itself, the overlapping
	// records and the requested dates, and the overlapping records are deleted.
	if (this.isEdition) {
	    Date minBeginDate = getMinBeginDate(beginDate, mo, assocMos);
	    Date maxEndDate = getMaxEndDate(endDate, mo, assocMos);
	    for (ManagedObject assocMo : assocMos) {
		this.moSet.delete(assocMo.getKey());
	    }
	    updateDates(minBeginDate, maxEndDate, mo);
	} else {
	    // creation
	    Date minBeginDate = getMinBeginDate(beginDate, assocMos);
	    Date maxEndDate = getMaxEndDate(endDate, assocMos);
	    boolean isFirst = true;
	    for (ManagedObject assocMo : assocMos) {
		if (isFirst) {
		    isFirst = false;
		    this.moSet.update(assocMo.getKey(),
			    this.portfolioAssoc.getBeginDateField(),
			    minBeginDate);
		    this.moSet.update(assocMo.getKey(),
			    this.portfolioAssoc.getEndDateField(),
			    maxEndDate);
		} else {
		    this.moSet.delete(assocMo.getKey());
		}
	    }
	}
    }

    /**
     * Without overlap, edition rewrites the selected dates of the record. Creation adds one record
     * linking portfolioId and associatedId over the requested period, under a fresh key from the
     * id provider.
     */
    private void applyModification(Integer associatedId, Date beginDate,
	    Date endDate, ManagedObject associatedMo, Integer portfolioId) {
	if (this.isEdition) {
	    updateDates(beginDate, endDate, associatedMo);
	} else {
	    Key key = KeyBuilder.createSingle(this.portfolioAssoc
		    .getAssocIdField().getObjectType(), this.assocNextIdProvider
		    .nextId());
	    // The record must exist before the updates below set fields on its key.
	    this.moSet.create(key);
	    this.moSet.update(key, this.portfolioAssoc.getPortfolioIdField(),
		    portfolioId);
	    this.moSet.update(key, this.portfolioAssoc.getAssociatedIdField(),
		    associatedId);
	    this.moSet.update(key, this.portfolioAssoc.getBeginDateField(),
		    beginDate);
	    this.moSet.update(key, this.portfolioAssoc.getEndDateField(),
		    endDate);
	}
    }

    /**
     * BOTH writes both fields; BEGIN_DATE or END_DATE writes only the matching one.
     */
    private void updateDates(Date beginDate, Date endDate, ManagedObject mo) {
        if ((this.editionType == EditionType.BEGIN_DATE)
                || (this.editionType == EditionType.BOTH)) {
            this.moSet.update(mo.getKey(), this.portfolioAssoc
                    .getBeginDateField(), beginDate);
        }
        if ((this.editionType == EditionType.END_DATE)
                || (this.editionType == EditionType.BOTH)) {
            this.moSet.update(mo
                    .getKey(), this.portfolioAssoc.getEndDateField(),
                    endDate);
        }
    }

    /**
     * 
     * @param beginDate
     * @param selectedAssocMo
     * @param assocMos
     * @return <code>null</code> if a date is null
     */
    private Date getMinBeginDate(Date beginDate, ManagedObject selectedAssocMo,
	    MoList assocMos) {
        // A null on the requested date, on the selected record or on any overlapping record makes
        // the merged begin open. Otherwise, requested 10, selected 7 and overlapping 5 and 9 give
        // 5.
        if (beginDate == null) {
            return null;
        } else if (selectedAssocMo.get(this.portfolioAssoc.getBeginDateField()) == null) {
            return null;
        } else if (assocMos.contains(new IsNullFilter(this.portfolioAssoc
                .getBeginDateField()))) {
            return null;
        } else {
            Date minBeginDate = DateUtils.minDate(beginDate, selectedAssocMo
                    .get(this.portfolioAssoc.getBeginDateField()));
            return DateUtils.minDate(minBeginDate, assocMos.findMin(this.portfolioAssoc
                    .getBeginDateField()));
        }

    }

    /**
     * Creation variant with no selected record: requested 10 and overlapping 5 and 12 give 5,
     * unless any of them is null.
     */
    private Date getMinBeginDate(Date beginDate, MoList assocMos) {
        if (beginDate == null) {
            return null;
        }
        if (assocMos.contains(new IsNullFilter(this.portfolioAssoc
                .getBeginDateField()))) {
            return null;
        }
        return DateUtils.minDate(beginDate, assocMos.findMin(this.portfolioAssoc.getBeginDateField()));
    }

    /**
     * 
     * @param endDate
     * @param selectedAssocMo
     * @param assocMos
     * @return <code>null</code> if a date is null
     */
    private Date getMaxEndDate(Date endDate, ManagedObject selectedAssocMo,
	    MoList assocMos) {
        // Any null end makes the merged end open. Otherwise, requested 20, selected 25 and
        // overlapping 22 and 30 give 30.
        if (endDate == null) {
            return null;
        } else if (selectedAssocMo.get(this.portfolioAssoc.getEndDateField()) == null) {
            return null;
        } else if (assocMos.contains(new IsNullFilter(this.portfolioAssoc
                .getEndDateField()))) {
            return null;
        } else {
            Date maxEndDate = DateUtils.maxDate(endDate, selectedAssocMo
                    .get(this.portfolioAssoc.getEndDateField()));
            return DateUtils.maxDate(maxEndDate, assocMos.findMax(this.portfolioAssoc
                            .getEndDateField()));
        }
    }

    /**
     * Creation variant: the requested end is merged with the latest overlapping end, unless any of
     * them is null.
     */
    private Date getMaxEndDate(Date endDate, MoList assocMos) {
        if (endDate == null) {
            return null;
        }
        if (assocMos.contains(new IsNullFilter(this.portfolioAssoc
                .getEndDateField()))) {
            return null;
        }
        return DateUtils.maxDate(endDate, assocMos.findMax(this.portfolioAssoc.getEndDateField()));
    }

}
