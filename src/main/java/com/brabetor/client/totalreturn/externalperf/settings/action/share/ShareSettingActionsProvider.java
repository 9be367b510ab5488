/*
 * Builds and holds the Swing actions offered on a shares total-return settings panel and exposes
 * them through getters. Every action shares the panel's MoSet, MoAccess and selection handler. The
 * create, edit, delete, duplicate, group and info actions are always built. The entity, portfolio,
 * reference, parameters and typology actions are built only when the parent panel is not modal, so
 * their getters return null for a modal panel. The portfolio and parameters actions start
 * disabled, and selection listeners on total-return setting objects toggle them.
 */
package com.brabetor.client.totalreturn.externalperf.settings.action.share;

import com.brabetor.client.actions.typologies.OpenTypologyActionBuilder;
import com.brabetor.client.components.portfolio.PortfolioCharacteristicsAction;
import com.brabetor.client.framemanager.types.TotalReturnSettingFrameType;
import com.brabetor.client.totalreturn.externalperf.settings.AbstractTotalReturnSettingsPanel;
import com.brabetor.client.totalreturn.externalperf.settings.TotalReturnSettingsUtils;
import com.brabetor.client.totalreturn.externalperf.settings.action.CreateSettingGroupFromSettingsAction;
import com.brabetor.client.totalreturn.externalperf.settings.action.DeleteSettingAction;
import com.brabetor.client.totalreturn.externalperf.settings.action.DuplicateSettingAction;
import com.brabetor.client.totalreturn.externalperf.settings.action.DuplicateSettingsFromEntityAction;
import com.brabetor.client.totalreturn.externalperf.settings.action.EditSettingAction;
import com.brabetor.client.totalreturn.externalperf.settings.action.OpenEntityAction;
import com.brabetor.client.totalreturn.externalperf.settings.action.PostModificationFunctor;
import com.brabetor.client.totalreturn.externalperf.settings.action.ViewInfoAction;
import com.brabetor.client.totalreturn.externalperf.settings.action.ViewPortfolioCalculationOptionAction;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.combo.filterable.StringificationSwitchFunctor;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;
import com.brabetor.metamodel.typology.TTotalReturnSettingTagType;

import javax.swing.Action;

/**
 * The actions provider gathering all actions defined for a TR Setting panel.
 * <br><br>
 * The Actions provided are:
 * <ul>
 * <li> Create a new setting
 * <li> Edit a setting
 * <li> Delete a setting
 * <li> Duplicate a setting for another portfolio
 * <li> Duplicate the setting for another type settings
 * <li> Create a setting group from settings
 * <li> View setting info
 * <li> Open the corresponding entity
 * <li> Open the corresponding portfolio
 * <li> Open the setting Reference
 * <li> View setting parameters
 * <li> View settings type
 * </ul>
 * <br><p>
 */
public class ShareSettingActionsProvider {

    /**
     * Actions built unconditionally in the constructor, each assigned exactly once there.
     */
    private final NewShareSettingAction newSettingAction;
    private final EditSettingAction editSettingAction;
    private final DeleteSettingAction deleteSettingAction;
    private final DuplicateSettingsFromEntityAction duplicateSettingsFromEntityAction;
    private final DuplicateSettingAction duplicateSettingAction;
    private final CreateSettingGroupFromSettingsAction createSettingGroupSettingsAction;
    private final ViewInfoAction viewInfoAction;
    /**
     * These stay null when the parent panel is modal because only the non-modal branch of the
     * constructor assigns them, which is also why they are not final.
     */
    private OpenEntityAction openEntityAction;
    private PortfolioCharacteristicsAction portfolioCharacteristicsAction;
    private OpenEntityAction openReferenceAction;
    private ViewPortfolioCalculationOptionAction viewParametersAction;
    private MoOpenFrameAction viewTypoAction;

    public ShareSettingActionsProvider(AbstractTotalReturnSettingsPanel parent, MoSet moSet, MoAccess moAccess, MoSelectionHandler selectionHandler,
            boolean isRightReadOnly, StringificationSwitchFunctor switchFunctor, PostModificationFunctor postModificationFunctor) {

        newSettingAction = new NewShareSettingAction(parent, moSet, moAccess, selectionHandler, isRightReadOnly, switchFunctor, postModificationFunctor);
        // Edit, duplicate-from-entity and group creation take the setting type from the parent
        // panel, whereas the duplicate action below is fixed to SHARES.
        editSettingAction = new EditSettingAction(parent, moSet, moAccess, selectionHandler, isRightReadOnly, parent.getSettingType(), postModificationFunctor);
        deleteSettingAction = new DeleteSettingAction(parent, moSet, moAccess, selectionHandler, isRightReadOnly, postModificationFunctor, selectionHandler);
        duplicateSettingsFromEntityAction = new DuplicateSettingsFromEntityAction(parent, moSet, moAccess, selectionHandler, isRightReadOnly,
                switchFunctor, postModificationFunctor, parent.getSettingType());
        duplicateSettingAction = new DuplicateSettingAction(parent, moSet, moAccess, selectionHandler, isRightReadOnly, switchFunctor, postModificationFunctor,
                TotalReturnSettingFrameType.TotalReturnSettings.SHARES);
        createSettingGroupSettingsAction = new CreateSettingGroupFromSettingsAction(selectionHandler, moAccess, moSet, isRightReadOnly, parent, parent.getSettingType());
        viewInfoAction = new ViewInfoAction(parent, moSet, selectionHandler, moAccess);

        // Navigation actions are skipped in a modal panel, so callers of the matching getters must
        // handle null.
        if (!parent.isModal) {
            // Opens the entity a setting belongs to through its ENTITY_ID and ENTITY_TYPE_ID
            // fields; the reference action below reads REF_ID and REF_ENTITY_TYPE_ID and passes
            // true instead of false as the last flag.
            openEntityAction = new OpenEntityAction(parent, TotalReturnSettingType.ENTITY_ID, TotalReturnSettingType.ENTITY_TYPE_ID, moSet, selectionHandler, moAccess,
                    parent.getSettingType(), false);

            // Assigns portfolioCharacteristicsAction itself rather than returning it, unlike
            // createViewParametersAction.
            createPortfolioCharacteristicsAction(moSet, moAccess, selectionHandler);

            openReferenceAction = new OpenEntityAction(parent, TotalReturnSettingType.REF_ID, TotalReturnSettingType.REF_ENTITY_TYPE_ID, moSet, selectionHandler, moAccess,
                    parent.getSettingType(), true);

            viewParametersAction = createViewParametersAction(moSet, moAccess, selectionHandler);

            // Follows TOTAL_RETURN_SETTING_TAG_ID to the ID of the tag typology, and is disabled
            // right after being built so it starts inactive.
            viewTypoAction = OpenTypologyActionBuilder.init().sourceField(TotalReturnSettingType.TOTAL_RETURN_SETTING_TAG_ID)
                    .targetedField(TTotalReturnSettingTagType.ID).activateEnableStatusAutoUpdate().withName().get(moSet, moAccess, selectionHandler);
            viewTypoAction.setEnabled(false);
        }
    }

    public Action getNewSettingAction() {
        return newSettingAction;
    }

    public Action getEditSettingAction() {
        return editSettingAction;
    }

    public Action getDeleteSettingAction() {
        return deleteSettingAction;
    }

    public Action getDuplicateSettingsFromEntityAction() {
        return duplicateSettingsFromEntityAction;
    }

    public Action getDuplicateSettingAction() {
        return duplicateSettingAction;
    }

    public Action getCreateSettingGroupSettingsAction() {
        return createSettingGroupSettingsAction;
    }

    public Action getViewInfoAction() {
        return viewInfoAction;
    }

    public Action getOpenEntityAction() {
        return openEntityAction;
    }

    public Action getViewPortfolioAction() {
        return portfolioCharacteristicsAction;
    }

    /**
     * Unlike the other getters this returns the concrete OpenEntityAction type; the result is null
     * when the panel is modal.
     */
    public OpenEntityAction getOpenReferenceAction() {
        return openReferenceAction;
    }

    public Action getViewParametersAction() {
        return viewParametersAction;
    }

    public Action getViewTypoAction() {
        return viewTypoAction;
    }

    /**
     * The functor resolves the portfolio lazily, asking TotalReturnSettingsUtils for the portfolio
     * of whichever setting is selected when the action runs, not at construction. The field is
     * assigned before the listener is registered because the listener reads it.
     */
    private void createPortfolioCharacteristicsAction(final MoSet moSet, final MoAccess moAccess, final MoSelectionHandler selectionHandler) {
        final PortfolioCharacteristicsAction.PortfolioCharacteristicsFunctor functor =
                () -> TotalReturnSettingsUtils.getPortfolioFromSelectedSettingMo(selectionHandler, moSet);
        portfolioCharacteristicsAction = PortfolioCharacteristicsAction.Builder.initialise(moAccess).withFunctor(functor).getAction();
        portfolioCharacteristicsAction.setEnabled(false);
        // Enables on any selected setting and disables when the selection is cleared and the
        // listener receives null.
        selectionHandler.addListener(TotalReturnSettingType.INSTANCE, new MoSingleSelectionListener() {

            @Override
            public void moSelected(ManagedObject mo) {
                portfolioCharacteristicsAction.setEnabled(mo != null);
            }
        });
    }

    /**
     * Uses the same lazy portfolio lookup and selection-driven enabling as the portfolio
     * characteristics action. Here the action is returned, and the listener captures the local
     * variable instead of a field.
     */
    private ViewPortfolioCalculationOptionAction createViewParametersAction(final MoSet moSet, final MoAccess moAccess, final MoSelectionHandler selectionHandler) {
        final ViewPortfolioCalculationOptionAction.PortfolioParametersFunctor functor =
                () -> TotalReturnSettingsUtils.getPortfolioFromSelectedSettingMo(selectionHandler, moSet);
        final ViewPortfolioCalculationOptionAction viewPortfolioCalculationOptionAction = new ViewPortfolioCalculationOptionAction(moAccess, functor);
        // Stays disabled until the first non-null setting selection arrives.
        viewPortfolioCalculationOptionAction.setEnabled(false);
        selectionHandler.addListener(TotalReturnSettingType.INSTANCE, new MoSingleSelectionListener() {

            @Override
            public void moSelected(ManagedObject mo) {
                viewPortfolioCalculationOptionAction.setEnabled(mo != null);
            }
        });
        return viewPortfolioCalculationOptionAction;
    }

}
