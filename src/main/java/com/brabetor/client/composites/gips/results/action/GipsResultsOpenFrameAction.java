package com.brabetor.client.composites.gips.results.action;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.GipsFirmResultsFrameType;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.action.ActionInfoBuilder;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.util.Date;

/**
 * Open results frame
 * 
 */
public class GipsResultsOpenFrameAction extends MoOpenFrameAction {

    private final GipsResultCriteria gipsResultCriteria;

    /**
     * 
     * @param moAccess
     *            the access
     * @param gipsResultCriteria
     *            the criteria of the results to open
     */
    public GipsResultsOpenFrameAction(MoAccess moAccess, GipsResultCriteria gipsResultCriteria) {
        super(ActionInfoBuilder.init().withLabel(ATRResource.getStringWithEllipse("gips.results.view"))
                .withIcon(IconsResource.getImageIcon("gips.results.chained")).get());

        this.gipsResultCriteria = gipsResultCriteria;

        // The action is usable only with the GIPS results right.
        changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.GIPS_RESULTS));
    }

    /**
     * Run action with given period id
     * 
     * @param periodId
     *            period id
     */
    public void runAction(Integer periodId) {
        // Without a firm there is nothing to show, so the action silently does nothing.
        if (gipsResultCriteria.getFirmId() == null) {
            return;
        }

        // Every criteria value except the firm id may be null and is passed through unchanged to
        // the frame.
        FrameManager.open(GipsFirmResultsFrameType.frameMo(gipsResultCriteria.getFirmId(), periodId,
                gipsResultCriteria.getCurrencyId(), gipsResultCriteria.getReturnSettingId(),
                gipsResultCriteria.getReferenceSlotId(), gipsResultCriteria.getEndDate()));
    }

    @Override
    public void actionPerformed() {
        // The plain button click has no period, so the frame opens with a null period id.
        runAction(null);
    }

    /**
     * Interface to get results by firm.
     */
    public interface GipsResultCriteria {
        /**
         * Method to get firm id.
         * @return firm id
         */
        Integer getFirmId();

        /**
         * Method to get return settings id.
         * @return return settings id
         */
        Integer getReturnSettingId();

        /**
         * Method to get reference slot id.
         * @return reference slot id
         */
        Integer getReferenceSlotId();

        /**
         * Method to get end date.
         * @return end date
         */
        Date getEndDate();

        /**
         * Method to get currency id.
         * @return currency id
         */
        Integer getCurrencyId();
    }
}
