/*
 * Builds the panel that purges instrument check results for one chosen check template between a
 * begin and an end date. It loads every template into moSet, then lays out a template combo with a
 * view button above a performance end date panel. checkOther refuses to go on without a selected
 * template, and launchPurge sends that template's id, the dates and the user id to the purge
 * batch. Entity selection is not used, so that check always passes.
 */
package com.brabetor.client.datamgt.purge.checks.instrument;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.checks.instrument.settings.actions.InstrumentCheckTemplateOpenAction;
import com.brabetor.client.datamgt.PurgeBatchWrapper;
import com.brabetor.client.datamgt.purge.AbstractPurgePanel;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckTemplateType;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

class InstrumentCheckPurgePanel extends AbstractPurgePanel {

    InstrumentCheckPurgePanel(MoAccess moAccess) {
        // The GIPS-alone flag is always false for instrument checks.
        super(false, moAccess);
        // Loads the templates before the layout so moSet is filled when the editors are created.
        loadData();
        createLayout();
    }

    @Override
    protected void loadData() {
        // Loads only the id, code and name of each template, which covers the combo display and
        // the id sent to the purge.
        this.moSet = MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.runQueries(moAccess.startQuery(InstrumentCheckTemplateType.INSTANCE)
                        .select(InstrumentCheckTemplateType.ID)
                        .select(InstrumentCheckTemplateType.CODE)
                        .select(InstrumentCheckTemplateType.NAME)))
                .getMoSet();
    }

    protected void createLayout() {
        final JPanel performanceEndDatePanel = createPerformanceEndDatePanel(false);
        performanceEndDatePanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("purge.performance.end.date")));
        final JPanel mainPanel = GUIGridPanelBuilder.init()
                .add(createTemplatePanel())
                .newRow()
                .add(performanceEndDatePanel)
                .getFilledPanel();
        mainPanel.setBorder(BorderFactory.createTitledBorder(""));
        this.add(mainPanel, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

    }

    @Override
    protected String getTitle() {
        return ATRResource.getString("purge.instrumentCheckDataControls.confirm.dialog-title");
    }

    @Override
    protected boolean checkAllEntitiesAreSelected() {
        // No entity is involved, so this check always passes.
        return true;
    }

    @Override
    protected boolean checkOther() {
        // The last template selected through the combo's selection handler. Null means none was
        // chosen, which shows an error and stops the purge.
        ManagedObject templateMo = selectionHandler
                .getLastSelectedMo(InstrumentCheckTemplateType.INSTANCE);
        if (templateMo == null) {
            MessageDialog.showMessageDialog(this, Message.error(ATRResource.getString("checks.data.templates.empty")));
            return false;
        }
        return true;
    }

    @Override
    protected void launchPurge() throws Exception {
        ManagedObject templateMo = selectionHandler.getLastSelectedMo(InstrumentCheckTemplateType.INSTANCE);
        // Reads the same last-selected template that checkOther has confirmed is present.
        PurgeBatchWrapper.getInstance().launchPurgeInstrumentCheck(templateMo.get(InstrumentCheckTemplateType.ID),  getBeginDate(), getEndDate(), moAccess.getUserId());
    }

    private JPanel createTemplatePanel() {

        // Each selection change goes to selectionHandler, which is where checkOther, launchPurge
        // and the view action read the chosen template.
        JMoComboBox templateCombo = editorFactory
                .getSelectionComboBox(InstrumentCheckTemplateType.NAME,
                        MoFilter.ALL, false,
                        new SelectionChange.Default(InstrumentCheckTemplateType.INSTANCE, selectionHandler), null);
        final JButton viewTemplateButton = createViewTemplateButton();

        JPanel templatePanel = GUIGridPanelBuilder.init()
                .add(new JLabel(descriptionHandler.getName(InstrumentCheckTemplateType.INSTANCE)))
                .add(templateCombo)
                .add(viewTemplateButton)
                .insertBlank()
                .getFilledPanel();
        templatePanel
                .setBorder(BorderFactory.createTitledBorder(ATRResource.getString("checks.data.templates")));

        return templatePanel;
    }

    private JButton createViewTemplateButton() {
        Action viewTemplateAction = InstrumentCheckTemplateOpenAction.create(selectionHandler, moAccess);

        JButton viewTemplateBtn = new JButton(viewTemplateAction);
        // Clears the text so the action's name is not shown on the button, and the name set next
        // lets the button be found by its component name.
        viewTemplateBtn.setText("");
        viewTemplateBtn.setName("viewTemplateBtn");
        // The button starts disabled.
        viewTemplateBtn.setEnabled(false);
        return viewTemplateBtn;
    }

}
