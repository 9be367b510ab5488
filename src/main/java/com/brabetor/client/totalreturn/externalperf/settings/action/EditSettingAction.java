/*
 * Edits the selected total-return settings in place. The action stays disabled until a selection
 * arrives, then opens a modal OK/Cancel dialog with an edition panel built for all selected
 * settings. On OK, the values of the panel's one dummy setting are written into each selected
 * setting through the shared MoSet. Identity fields, null boolean flags and Integer.MIN_VALUE
 * values are skipped. Some settings take their reference from their share class's benchmark, and
 * settings of one portfolio type get fixed overrides. Last, the filter panel, if there is one, is
 * checked, and the post-modification callback learns whether any edited setting now fails it.
 */
package com.brabetor.client.totalreturn.externalperf.settings.action;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.types.TotalReturnSettingFrameType;
import com.brabetor.client.totalreturn.externalperf.settings.AbstractTotalReturnSettingsPanel;
import com.brabetor.client.totalreturn.externalperf.settings.TotalReturnSettingsUtils;
import com.brabetor.client.totalreturn.externalperf.settings.filter.TotalReturnSettingsFilterPanel;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;
import com.brabetor.metamodel.typology.TNavPriceAssocType;
import com.brabetor.metamodel.typology.TPerfSettingCategoryType;
import com.brabetor.resources.IconsResource;

import java.util.List;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class EditSettingAction extends CustomAbstractAction {

    private final AbstractTotalReturnSettingsPanel parentComponent;

    private final MoAccess moAccess;

    private final MoSet moSet;

    private final MoSelectionHandler externalSelectionHandler;

    private final TotalReturnSettingFrameType.TotalReturnSettings settingsType;

    /**
     * Called once after a confirmed edit, with true when at least one edited setting no longer
     * passes the filter panel.
     */
    private final PostModificationFunctor postModificationFunctor;

    public EditSettingAction(final AbstractTotalReturnSettingsPanel parent, final MoSet moSet,
            final MoAccess moAccess, final MoSelectionHandler externalSelectionHandler,
            final boolean isRightReadOnly, final TotalReturnSettingFrameType.TotalReturnSettings settingsType,
            final PostModificationFunctor postModificationFunctor) {
        this.settingsType = settingsType;
        this.postModificationFunctor = postModificationFunctor;
        putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-edit"));
        String name = ATRResource.getString("setting.edition");
        putValue(Action.NAME, name);
        putValue(Action.SHORT_DESCRIPTION, name + "...");
        putValue(Action.LONG_DESCRIPTION, name + "...");
        this.externalSelectionHandler = externalSelectionHandler;
        this.parentComponent = parent;
        this.moSet = moSet;
        this.moAccess = moAccess;

        // With read-only rights no listener is registered, so the action is never enabled.
        if (!isRightReadOnly) {
            externalSelectionHandler.addListener(TotalReturnSettingType.INSTANCE,
                    new MoSelectionListener() {
                        @Override
                        public void moSelected(final ManagedObject mo) {
                            // A single selection enables the action only when it is non-null.
                            setEnabled(mo != null);
                        }

                        @Override
                        public void mosSelected(final ManagedObject[] mos) {
                            // A multi-selection enables the action only when the array is non-null
                            // and non-empty.
                            setEnabled((mos != null) && (mos.length > 0));
                        }
                    });
        }

        // The action starts disabled whatever the rights, and only the listener can enable it.
        setEnabled(false);
    }

    @Override
    public void actionPerformed() {

        // The selection read here builds the panel, and it is also the list written back to after
        // OK.
        MoList selectedSettingMos = new MoList(externalSelectionHandler
                .getLastSelectedMos(TotalReturnSettingType.INSTANCE));

        SettingEditionPanel settingEditionPanel =
                SettingEditionPanel.Builder.initForMultiEdition(moSet, moAccess, selectedSettingMos)
                        .withSettingsType(settingsType).get();

        JOptionPane optionPane = new JOptionPane(settingEditionPanel, JOptionPane.PLAIN_MESSAGE,
                JOptionPane.OK_CANCEL_OPTION);

        JDialog dialog = optionPane.createDialog(parentComponent, getTitle(selectedSettingMos));

        // JOptionPane.createDialog returns a modal dialog, so this call blocks until the user
        // closes it.
        dialog.setVisible(true);
        dialog.dispose();

        Object dialogValue = optionPane.getValue();
        // getValue holds the clicked option as an Integer and is null when the window is closed.
        // Anything other than OK, including closing, leaves every setting untouched.
        if (!Integer.valueOf(JOptionPane.OK_OPTION).equals(dialogValue)) {
            return;
        }

        // If OK is clicked :

        ManagedObject dummySettingMo = settingEditionPanel.getDummySettingMo();

        // Every selected setting is overwritten from the same dummy, so a multi-edit applies one
        // set of values to all of them.
        for (ManagedObject selectedSettingMo : selectedSettingMos) {
            duplicateSetting(selectedSettingMo, dummySettingMo);

        }
        TotalReturnSettingsFilterPanel filterPanel = parentComponent.getFilterPanel();

        boolean settingOutOfFilter = false;

        if (null != filterPanel) {
            // The expert-mode settings are refreshed before the accept checks below use the
            // filter.
            filterPanel.refreshExpertModeSettings();
            // The loop does not break, but a single rejected setting is enough to set the flag.
            for (ManagedObject newSettingMo : selectedSettingMos) {
                if (!filterPanel.accept(newSettingMo)) {
                    settingOutOfFilter = true;
                }
            }
        }

        postModificationFunctor.modificationFinished(settingOutOfFilter);
    }


    /**
     * The order matters: the generic copy runs first, then the reference type and reference id,
     * and the portfolio-type overrides come last so they win over any copied value.
     */
    private void duplicateSetting(final ManagedObject selectedSettingMo,
            final ManagedObject settingToDuplicate) {

        Key settingKey = selectedSettingMo.getKey();

        // Copy everything except entityId, entityType and name; backfill and valuation to B only when set
        List<Field> fields = TotalReturnSettingType.INSTANCE.getFieldsWithoutKeyFields();
        for (Field field : fields) {
            updateIfChanges(settingToDuplicate, settingKey, field);
        }

        // The reference type is written on its own, ahead of the reference id, whose source
        // depends on the dummy's reference type.
        updateIfChanges(settingToDuplicate, settingKey, TotalReturnSettingType.REF_ENTITY_TYPE_ID);

        // Reference type 32: the reference is the benchmark of the setting's share class
        if (Integer.valueOf(32)
                .equals(settingToDuplicate.get(TotalReturnSettingType.REF_ENTITY_TYPE_ID))) {
            // This reference case needs the target setting's ENTITY_TYPE_ID to be 11. Any other
            // value throws InvalidCodeException, which ends the whole edit.
            if (11 != selectedSettingMo
                    .get(TotalReturnSettingType.ENTITY_TYPE_ID)) {
                throw new InvalidCodeException("Wrong entity type on setting : "
                        + selectedSettingMo.get(TotalReturnSettingType.ENTITY_TYPE_ID));
            }
            // The share class is found by following the setting's ENTITY_ID link in the MoSet. Its
            // BENCHMARK_ID is written directly, bypassing the skip rules.
            ManagedObject shareMo = MoLinkUtils.findTargetMo(selectedSettingMo,
                    TotalReturnSettingType.ENTITY_ID, PortfolioShareClassType.INSTANCE, moSet);
            moSet.update(settingKey, TotalReturnSettingType.REF_ID,
                    shareMo.get(PortfolioShareClassType.BENCHMARK_ID));
        } else {
            // In every other case REF_ID is copied with the usual skip rules.
            updateIfChanges(settingToDuplicate, settingKey, TotalReturnSettingType.REF_ID);
        }

        ManagedObject portfMo = TotalReturnSettingsUtils.getPortfolioFromSetting(selectedSettingMo, moSet);

        // A setting whose portfolio has PORTFOLIO_TYPE 3 gets the fixed values below in place of
        // the copied ones. A setting without a portfolio gets no overrides.
        if ((portfMo != null)
                && IntegerUtils.equals(portfMo.get(PortfolioType.PORTFOLIO_TYPE),
                        Integer.valueOf(3))) {
            moSet.update(settingKey, TotalReturnSettingType.SOURCE_HOLDING_ID, -1);
            moSet.update(settingKey, TotalReturnSettingType.NAV_TYPE_ID, -1);
            moSet.update(settingKey, TotalReturnSettingType.NAV_PRICE_ASSOC_ID,
                    TNavPriceAssocType.MO_UNDEFINED.getId());
            moSet.update(settingKey, TotalReturnSettingType.USE_BACKFILL, Boolean.FALSE);
            moSet.update(settingKey, TotalReturnSettingType.USE_B_TO_A, Boolean.FALSE);
            moSet.update(settingKey, TotalReturnSettingType.CATEGORY_ID,
                    TPerfSettingCategoryType.EXTERNAL_PERF_ID);
        }
    }

    private void updateIfChanges(final ManagedObject settingToDuplicate,
            final Key settingKey, final Field field) {
        // Entity id, entity type and name are never copied, so each setting keeps its own identity
        // and name.
        if (TotalReturnSettingType.ENTITY_ID.equals(field)
                || TotalReturnSettingType.ENTITY_TYPE_ID.equals(field)
                || TotalReturnSettingType.NAME.equals(field)) {
            return;
        }

        Object value = settingToDuplicate.get(field);

        // A null for either boolean flag leaves the target's flag as it is. A null for any other
        // field passes on and is written.
        if ((TotalReturnSettingType.USE_B_TO_A.equals(field) || TotalReturnSettingType.USE_BACKFILL
                .equals(field)) && (null == value)) {
            return;
        }

        // Integer.MIN_VALUE in the dummy means the target keeps its value. For example, MIN_VALUE
        // in NAV_TYPE_ID writes nothing, while 5 writes 5.
        if (!Integer.valueOf(Integer.MIN_VALUE).equals(value)) {
            moSet.update(settingKey, field, value);
        }
    }

    private String getTitle(final MoList selectedSettingMos) {
        // The singular title is used for exactly one setting, and the plural title for any other
        // count.
        return (1 == selectedSettingMos.size()) ? ATRResource.getString("setting.edition")
                : ATRResource.getString("settings.edition");

    }


}
