/*
 * Adds every missing association between the last selected period setting and each pairing of an
 * end-of-period type with a frequency, then repaints the parent panel. It does nothing until a
 * period setting is selected. It first builds candidates for the full cross product, then reads
 * the setting's existing associations from the shared MoSet. Only candidates not already in that
 * list are created in the MoSet.
 */
package com.brabetor.client.datamgt.period.action;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.period.PeriodsSettingUtils;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.action.ActionInfoBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.period.PeriodSettingAssocType;
import com.brabetor.metamodel.period.PeriodSettingType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.period.TEndOfPeriodTypeType;
import com.brabetor.resources.IconsResource;

import javax.swing.JPanel;

/**
 * Action to add all period-link associations for a period setting.
 *
 */
public class SelectAllAction extends CustomAbstractAction {
    /**
     * Only the last selected period setting is read from it, each time the action fires.
     */
    private final MoSelectionHandler selectionHandler;

    /**
     * Serves as the source of frequencies and existing associations, and as the place where new
     * associations are created.
     */
    private final MoSet moSet;

    private final JPanel parent;

    /**
     * Creates new SelectAllAction.
     * @param selectionHandler MoSelectionHandler for the GUI form
     * @param moSet underlying MoSet
     * @param parent parent panel
     */
    public SelectAllAction(MoSelectionHandler selectionHandler, MoSet moSet,
                           JPanel parent) {
        super(ActionInfoBuilder.init()
                .withIcon(IconsResource.getImageIcon("selectAll"))
                .withLabel(ATRResource.getString("selectAll"))
                .get());
        this.selectionHandler = selectionHandler;
        this.moSet = moSet;
        this.parent = parent;
    }

    @Override
    public void actionPerformed() {
        // a selected MO is needed for action to work
        ManagedObject lastPeriodSettingMo = selectionHandler.getLastSelectedMo(PeriodSettingType.INSTANCE);
        if (lastPeriodSettingMo == null) {
            return;
        }

        // This id becomes the PERIOD_SETTING_ID of every candidate built below.
        Integer periodSettingId = lastPeriodSettingMo.get(PeriodSettingType.ID);

        createAllPeriodAssocMos(periodSettingId);

        parent.repaint();
    }

    /**
     * Creates all not-yet-created period-link associations for a period setting.
     * @param periodSettingId Id of the period setting
     */
    private void createAllPeriodAssocMos(Integer periodSettingId) {
        MoList periodSettingAssocMos = new MoList();

        // Cross product: with 3 initial end-of-period types and 2 frequencies returned for the
        // MoSet, 6 candidates are built, each with the setting id and one end-of-period and
        // frequency pair.
        for (ManagedObject endOfPeriods : TEndOfPeriodTypeType.INSTANCE.getInitialMos()) {
            for (ManagedObject frequencyMo : PeriodsSettingUtils.getFrequenciesOfPeriodSetting(moSet)) {
                ManagedObject periodSettingAssoc = ManagedObjectBuilder.init(PeriodSettingAssocType.INSTANCE)
                        .set(PeriodSettingAssocType.PERIOD_SETTING_ID, periodSettingId)
                        .set(PeriodSettingAssocType.END_OF_PERIOD_ID, endOfPeriods.get(TEndOfPeriodTypeType.ID))
                        .set(PeriodSettingAssocType.FREQUENCY_ID, frequencyMo.get(TFrequencyType.ID))
                        .getMo();
                periodSettingAssocMos.add(periodSettingAssoc);
            }
        }

        // Holds this setting's associations only. If 2 of the 6 candidates are in this list, the
        // loop below creates the other 4.
        MoList periodAssocByIdMos = moSet.find(PeriodSettingAssocType.INSTANCE, PeriodSettingAssocType.PERIOD_SETTING_ID, periodSettingId);

        for (ManagedObject periodSettingAssocMo : periodSettingAssocMos) {
            if (!periodAssocByIdMos.contains(periodSettingAssocMo)) {
                // Creation goes through the MoSet, by the candidate's key.
                moSet.create(periodSettingAssocMo.getKey());
            }
        }
    }
}
