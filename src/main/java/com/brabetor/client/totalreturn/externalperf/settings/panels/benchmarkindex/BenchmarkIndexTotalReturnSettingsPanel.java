/*
 * Specializes the total-return settings panel for settings whose entity is a benchmark or an
 * index. The overrides supply the table definition, the toolbar and popup actions, the constraint
 * that limits loaded settings to those two entity types, and a title and filter-panel height.
 * Fields such as moSet, selectionHandler and isRightReadOnly are inherited and passed unchanged to
 * the table builder and the actions provider.
 */
package com.brabetor.client.totalreturn.externalperf.settings.panels.benchmarkindex;

import com.brabetor.client.actions.typologies.OpenTypologyActionBuilder;
import com.brabetor.client.framemanager.types.TotalReturnSettingFrameType;
import com.brabetor.client.totalreturn.externalperf.settings.AbstractTotalReturnSettingsPanel;
import com.brabetor.client.totalreturn.externalperf.settings.action.OpenEntityAction;
import com.brabetor.client.totalreturn.externalperf.settings.action.OpenEntityValueAction;
import com.brabetor.client.totalreturn.externalperf.settings.action.PostModificationFunctor;
import com.brabetor.client.totalreturn.externalperf.settings.action.benchmarkindex.BenchmarkIndexSettingActionsProvider;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.mo.combo.filterable.StringificationSwitchFunctor;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TTotalReturnSettingTagType;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToolBar;

public class BenchmarkIndexTotalReturnSettingsPanel extends AbstractTotalReturnSettingsPanel {

    public BenchmarkIndexTotalReturnSettingsPanel(MoAccess moAccess, boolean isRightReadOnly, boolean enableGroupCreation, OpenMode openMode) {
        super(moAccess, isRightReadOnly, enableGroupCreation, openMode);
    }

    @Override
    public JMoTableBuilder createTableBuilder() {
        // Builds a new table builder on each call from the panel's current inherited state.
        return new BenchmarkIndexSettingsTableBuilder(moSet, selectionHandler, descriptionHandler, statusHandler, isRightReadOnly).get();
    }

    @Override
    public void populateToolBarAndPopupMenu(StringificationSwitchFunctor switchFunctor, PostModificationFunctor postModificationFunctor, JMoPopupMenu popupMenu, JToolBar toolBar) {
        // A single provider creates every setting action here, so they all share the same switch
        // and post-modification functors.
        final BenchmarkIndexSettingActionsProvider benchmarkIndexSettingActionsProvider = new BenchmarkIndexSettingActionsProvider(this, moSet, moAccess, selectionHandler, isRightReadOnly,
                switchFunctor, postModificationFunctor);
        this.addAction(benchmarkIndexSettingActionsProvider.getNewSettingAction(), "newSettingButton", toolBar, popupMenu);
        this.addAction(benchmarkIndexSettingActionsProvider.getEditSettingAction(), "editSettingButton", toolBar, popupMenu);
        this.addAction(benchmarkIndexSettingActionsProvider.getDeleteSettingAction(), "deleteSettingButton", toolBar, popupMenu);
        toolBar.addSeparator();
        popupMenu.addSeparator();

        this.addAction(benchmarkIndexSettingActionsProvider.getDuplicateSettingsFromEntityAction(), "duplicateSettingFromEntityButton", toolBar, popupMenu);
        this.addAction(benchmarkIndexSettingActionsProvider.getDuplicateSettingAction(), "duplicateSettingButton", toolBar, popupMenu);
        toolBar.addSeparator();
        popupMenu.addSeparator();

        this.addAction(benchmarkIndexSettingActionsProvider.getCreateSettingGroupSettingsAction(), "createStaticGroupFromSettingsButton", toolBar, popupMenu);
        toolBar.addSeparator();
        popupMenu.addSeparator();

        // Open-entity style actions also receive their own toolbar button through setButton after
        // it is created.
        this.addActionWithButton(benchmarkIndexSettingActionsProvider.getOpenEntityAction(), "openEntityButton", toolBar, popupMenu);
        // The entity-value action is wired by hand with the same four steps as
        // addActionWithButton: add to toolbar, name the button, add to menu, hand the button back.
        final OpenEntityValueAction openEntityValueAction = benchmarkIndexSettingActionsProvider.getOpenEntityValueAction();
        JButton entityValueButton = toolBar.add(openEntityValueAction);
        entityValueButton.setName("openEntityValueButton");
        popupMenu.add(openEntityValueAction);
        openEntityValueAction.setButton(entityValueButton);
        toolBar.addSeparator();
        popupMenu.addSeparator();

        this.addActionWithButton(benchmarkIndexSettingActionsProvider.getOpenReferenceAction(), "openReferenceButton", toolBar, popupMenu);
        toolBar.addSeparator();
        popupMenu.addSeparator();

        // Follows the setting's tag field to the tag typology's ID. The action starts disabled and
        // enable-status auto-update is requested, so its enabled state is updated after
        // construction rather than fixed here.
        MoOpenFrameAction viewTypoAction = OpenTypologyActionBuilder.init().sourceField(TotalReturnSettingType.TOTAL_RETURN_SETTING_TAG_ID).targetedField(TTotalReturnSettingTagType.ID)
                .activateEnableStatusAutoUpdate().withName().get(moSet, moAccess, selectionHandler);
        viewTypoAction.setEnabled(false);
        toolBar.add(viewTypoAction).setName("viewTypoActionButton");
        popupMenu.add(viewTypoAction);
    }

    @Override
    protected Constraint getConstraintsByEntity() {
        // Accepts a setting when its entity type is BENCHMARK or INDEX, the same two types the
        // table's entity stringifier resolves.
        return Constraints.or(Constraints.equal(TotalReturnSettingType.ENTITY_TYPE_ID, TEntityTypeType.BENCHMARK), Constraints.equal(TotalReturnSettingType.ENTITY_TYPE_ID, TEntityTypeType.INDEX));
    }

    @Override
    protected String getTitle() {
        // The title comes from the setting type, so it follows whatever getSettingType returns.
        return getSettingType().getTitle();
    }

    @Override
    protected int getFilterPanelHeight() {
        return 245;
    }

    @Override
    public TotalReturnSettingFrameType.TotalReturnSettings getSettingType() {
        return TotalReturnSettingFrameType.TotalReturnSettings.BENCHMARK_INDEX;
    }

    /**
     * The same Action object backs both the toolbar button and the menu item, so enabling or
     * disabling it affects both. The button gets a component name.
     */
    private void addAction(Action action, String name, JToolBar toolBar, JMoPopupMenu popupMenu) {
        toolBar.add(action).setName(name);
        popupMenu.add(action);
    }

    /**
     * Works like addAction but also gives the created toolbar button to the action.
     */
    private void addActionWithButton(OpenEntityAction action, String name, JToolBar toolBar, JMoPopupMenu popupMenu) {
        final JButton entityButton = toolBar.add(action);
        entityButton.setName(name);
        popupMenu.add(action);
        action.setButton(entityButton);
    }
}
