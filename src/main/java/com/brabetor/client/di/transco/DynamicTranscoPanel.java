/*
 * Swing panel for editing a dynamic transcoding, with a SQL query editor and a test button on top
 * and an ordered list of external input columns below. Selecting an external transco selects the
 * dynamic transco with the same ID. Each notification for the dynamic transco type rebuilds the
 * inputs list from the shared MoSet. The add and delete buttons change input records and the
 * external transco's INPUT_COUNT in that MoSet, then rebuild the list. The test button runs the
 * stored query through MoAccess with the stored connection details and shows the returned rows.
 */
package com.brabetor.client.di.transco;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.di.format.helper.DisplayResultQueryHelper;
import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.di.engine.transcos.operation.DIQueryOperationContext;
import com.brabetor.gui.GUIDialog;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.field.JMoStyledTextPane;
import com.brabetor.gui.mo.field.syntaxhighlight.SQLStyleUpdater;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.di.DIDynamicTranscoInputType;
import com.brabetor.metamodel.di.DIDynamicTranscoType;
import com.brabetor.metamodel.di.DIExternalTranscoType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.UIManager;

class DynamicTranscoPanel extends JPanel {

    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    private final MoSet moSet;
    /**
     * When true, editors are built read-only and the add and delete actions stay disabled.
     */
    private final boolean isRightReadOnly;
    private final MoAccess moAccess;
    /**
     * Container for the inputs grid, which refreshInputsPanel empties and refills on every
     * rebuild.
     */
    private final JPanel inputsPanel = new JPanel(new BorderLayout(100, 100));
    /**
     * Internal column editor, created once in createLayout and re-added into each rebuilt grid, so
     * it must exist before any refresh runs.
     */
    private JComponent intColumn;

    DynamicTranscoPanel(MoSet moSet, MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler, boolean isRightReadOnly,
            MoAccess moAccess) {
        super(new BorderLayout());
        this.selectionHandler = selectionHandler;
        this.descriptionHandler = descriptionHandler;
        this.moSet = moSet;
        this.isRightReadOnly = isRightReadOnly;
        this.moAccess = moAccess;
        // The layout is built before the listeners are registered, so intColumn is already set
        // when the first selection event triggers a refresh.
        this.add(createLayout(), BorderLayout.CENTER);
        addListeners();
    }

    private void addListeners() {
        // Maps the external transco selection to the dynamic transco keyed by the same ID; when
        // nothing is selected or no matching record exists, the dynamic selection is cleared
        // instead.
        selectionHandler.addListener(DIExternalTranscoType.INSTANCE, (MoSingleSelectionListener) transcoMo -> {
            if (transcoMo == null) {
                selectionHandler.clearSelection(DIDynamicTranscoType.INSTANCE);
                return;
            }
            ManagedObject dynamicTranscoMo = moSet
                    .findMo(KeyBuilder.createSingle(DIDynamicTranscoType.INSTANCE, transcoMo.get(DIExternalTranscoType.ID)));
            if (dynamicTranscoMo == null) {
                selectionHandler.clearSelection(DIDynamicTranscoType.INSTANCE);
                return;
            }
            selectionHandler.select(dynamicTranscoMo);
        });
        selectionHandler.addListener(DIDynamicTranscoType.INSTANCE, (MoSingleSelectionListener) mo -> refreshInputsPanel());
    }

    private JSplitPane createLayout() {
        // This factory is bound to the panel-wide selection handler, so its editors follow
        // whichever dynamic transco is selected.
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);
        JMoStyledTextPane queryTextArea = new JMoStyledTextPane(DIDynamicTranscoType.QUERY, moSet,
                selectionHandler, descriptionHandler, isRightReadOnly, new SQLStyleUpdater(14, false));
        JScrollPane scrollPane = new JScrollPane(queryTextArea);
        intColumn = editorFactory.getEditor(DIDynamicTranscoType.INT_COLUMN, false);

        JPanel dynamicTranscoPanel = new JPanel(new BorderLayout());
        dynamicTranscoPanel.add(scrollPane, BorderLayout.CENTER);
        dynamicTranscoPanel.add(GUIGridPanelBuilder.initAnchorRight().add(createQueryButton()).getPanel(), BorderLayout.SOUTH);
        dynamicTranscoPanel.setName("dynamicTranscoPanel");

        // Gives the query editor a 150x200 size so the split pane does not collapse it.
        JComponentUtils.resizeComponent(scrollPane, new Dimension(150, 200));
        return GUISplitPanelBuilder.initVertical().setTop(dynamicTranscoPanel).setBottom(new JScrollPane(inputsPanel))
                .getSplitPane();
    }

    private void refreshInputsPanel() {
        // Old rows are cleared first, so a null selection leaves the panel empty instead of still
        // showing the previous transco's inputs.
        inputsPanel.removeAll();
        inputsPanel.repaint();
        inputsPanel.revalidate();
        
        ManagedObject dynamicTranscoMo = selectionHandler.getLastSelectedMo(DIDynamicTranscoType.INSTANCE);
        if (dynamicTranscoMo == null)
            return;
        GUIGridPanelBuilder builder = GUIGridPanelBuilder.init().insertBlank().add(descriptionHandler.getName(DIDynamicTranscoType.INT_COLUMN), intColumn).newRow();
        JComponentUtils.resizeComponent(intColumn, new Dimension(160, 20));

        // Inputs are linked through this EXTERNAL_TRANSCO_ID value, which is also passed to the
        // add and delete buttons and used there as the external transco's key.
        Integer dynamicTranscoId = dynamicTranscoMo.get(DIDynamicTranscoType.EXTERNAL_TRANSCO_ID);
        MoList inputMos = moSet.find(DIDynamicTranscoInputType.INSTANCE, DIDynamicTranscoInputType.DYNAMIC_TRANSCO_ID, dynamicTranscoId);
        // Sorting by ORDER makes the displayed labels follow the stored order; for example, stored
        // orders 0, 1 and 2 are shown as numbers 1, 2 and 3.
        inputMos.sort(new MoFieldComparator(DIDynamicTranscoInputType.ORDER));
        int count = 1;
        for (ManagedObject inputMo : inputMos) {
            // Each row gets its own selection handler, so its editor is bound only to that one
            // input record and not to the panel-wide selection.
            MoSelectionHandler tempSelectionHandler = new MoSelectionHandler();
            JMoEditorFactory tempFactory = new JMoEditorFactory(moSet, tempSelectionHandler,
                    descriptionHandler, isRightReadOnly);
            JComponent externalInputTextBox = tempFactory.getEditor(DIDynamicTranscoInputType.EXT_COLUMN);
            builder.add(createDeleteInputQueryButton(dynamicTranscoId, inputMo.getKey(), count))
                    .add(ATRResource.getString("transco.externalCode") + " " + count, externalInputTextBox, 3).newRow();
            externalInputTextBox.setName("externalCode" + count);
            JComponentUtils.resizeComponent(externalInputTextBox, new Dimension(160, 20));
            
            // Selecting the input after its editor is built is what makes the editor show and edit
            // this record.
            tempSelectionHandler.select(inputMo);
            count++;
        }
        // The add button always forms the last row, including when there are no inputs yet.
        builder.add(createAddInputQueryButton(dynamicTranscoId))
                .add(new JLabel(ATRResource.getString("transco.add.externalCode")));
        inputsPanel.add(builder.getFilledPanel(), BorderLayout.CENTER);
        inputsPanel.repaint();
        inputsPanel.revalidate();
    }

    private JButton createAddInputQueryButton(final Integer dynamicTranscoId) {
        CustomAbstractAction addAction = new CustomAbstractAction() {

            public void actionPerformed() {
                Key transcoMoKey = KeyBuilder.createSingle(DIExternalTranscoType.INSTANCE, dynamicTranscoId);
                ManagedObject transcoMo = moSet.getMo(transcoMoKey);
                // INPUT_COUNT serves as the next ORDER. With orders 0 to 2 stored the count is 3,
                // so the new input gets order 3 and the count becomes 4.
                int order = transcoMo.get(DIExternalTranscoType.INPUT_COUNT);
                Key inputKey = KeyBuilder.init(DIDynamicTranscoInputType.INSTANCE)
                        .set(DIDynamicTranscoInputType.ORDER, order)
                        .set(DIDynamicTranscoInputType.DYNAMIC_TRANSCO_ID, dynamicTranscoId).getKey();
                moSet.create(inputKey);
                moSet.update(transcoMoKey, DIExternalTranscoType.INPUT_COUNT, order + 1);
                // Rebuilds the list so the new row appears at once.
                refreshInputsPanel();
            }

            @Override
            public void setEnabled(boolean newValue) {
                // The argument is ignored, so the enabled state depends only on the read-only
                // flag.
                super.setEnabled(!isRightReadOnly);
            }
        };
        // Because of the override, this call still enables the action unless the panel is
        // read-only.
        addAction.setEnabled(false);
        addAction.putValue(Action.SMALL_ICON, IconsResource.getImageIcon("tree.plus16"));
        JButton addButton = new JButton(addAction);
        addButton.setName("addInputBtn");
        addButton.setBorder(BorderFactory.createEtchedBorder());
        return addButton;
    }

    private JButton createDeleteInputQueryButton(final Integer dynamicTranscoId, final Key inputKey, final int count) {
        CustomAbstractAction deleteAction = new CustomAbstractAction() {

            public void actionPerformed() {
                // After removing the input, the remaining inputs are read back in ORDER sequence.
                moSet.delete(inputKey);
                MoList inputMos = moSet.find(DIDynamicTranscoInputType.INSTANCE, DIDynamicTranscoInputType.DYNAMIC_TRANSCO_ID, dynamicTranscoId);
                inputMos.sort(new MoFieldComparator(DIDynamicTranscoInputType.ORDER));
                // renumber the remaining inputs so their orders stay contiguous from 0
                int count = 0;
                for (ManagedObject inputMo : inputMos) {
                    Integer transcoId = inputMo.get(DIDynamicTranscoInputType.DYNAMIC_TRANSCO_ID);
                    // ORDER is part of the key, so a record is renumbered by deleting it and
                    // creating a new key, and only EXT_COLUMN is copied across. For example,
                    // deleting order 1 out of 0, 1, 2 turns order 2 into 1.
                    Key newKey = KeyBuilder.init(DIDynamicTranscoInputType.INSTANCE)
                            .set(DIDynamicTranscoInputType.ORDER, count)
                            .set(DIDynamicTranscoInputType.DYNAMIC_TRANSCO_ID, transcoId).getKey();
                    String extCode = inputMo.get(DIDynamicTranscoInputType.EXT_COLUMN);
                    moSet.delete(inputMo.getKey());
                    moSet.create(newKey);
                    moSet.update(newKey, DIDynamicTranscoInputType.EXT_COLUMN, extCode);
                    count++;
                }
                Key transcoMoKey = KeyBuilder.createSingle(DIExternalTranscoType.INSTANCE, dynamicTranscoId);
                // The loop count equals the number of remaining inputs and becomes the new
                // INPUT_COUNT, which keeps the next add's order right.
                moSet.update(transcoMoKey, DIExternalTranscoType.INPUT_COUNT, count);
                refreshInputsPanel();
            }

            @Override
            public void setEnabled(boolean newValue) {
                super.setEnabled(!isRightReadOnly);
            }
        };
        deleteAction.setEnabled(false);
        deleteAction.putValue(Action.SMALL_ICON, IconsResource.getImageIcon("tree.minus16"));
        JButton deleteButton = new JButton(deleteAction);
        // The name uses the row's 1-based display number, matching the externalCode text box in
        // the same row.
        deleteButton.setName("deleteInputBtn" + count);
        deleteButton.setBorder(BorderFactory.createEtchedBorder());
        return deleteButton;
    }

    private JButton createQueryButton() {
        JButton testQueryBtn = new JButton(ATRResource.getString("reporter.query.test"), IconsResource.getImageIcon("execute-icon-btn"));
        testQueryBtn.setName("testQuery");
        testQueryBtn.addActionListener(e -> {
            try {
                // Nothing runs unless an external transco is selected and a dynamic transco record
                // exists for its ID.
                ManagedObject transcoMo = selectionHandler.getLastSelectedMo(DIExternalTranscoType.INSTANCE);
                if (transcoMo == null)
                    return;
                ManagedObject queryMo = moSet.findMo(KeyBuilder.createSingle(DIDynamicTranscoType.INSTANCE,
                        transcoMo.get(DIExternalTranscoType.ID)));
                if (queryMo == null)
                    return;
                // Forces the selection to this query record before running the preview.
                selectionHandler.forceSelect(queryMo);
                DIQueryOperationContext.ResultSet resultSet = runPreview(queryMo, transcoMo, moAccess);
                // A null result set ends the action without showing any results.
                if (resultSet == null)
                    return;
                DisplayResultQueryHelper.displayResults(this, resultSet, descriptionHandler, moSet.getCurrentLocale());
            } catch (Exception exception) {
                // Any failure, including the InvalidDataException thrown by runPreview, is shown
                // in an error dialog.
                GUIDialog.showDialog(this, exception, GUIResource.getGuiString("error"), UIManager.getIcon("OptionPane.errorIcon"));
            }
        });

        return testQueryBtn;
    }

    private DIQueryOperationContext.ResultSet runPreview(ManagedObject queryMo, ManagedObject transcoMo, MoAccess moAccess) {
        if (queryMo == null)
            return null;
        // The query and its connection details are all read from the dynamic transco record.
        String sql = queryMo.get(DIDynamicTranscoType.QUERY);
        String url = queryMo.get(DIDynamicTranscoType.URL);
        String user = queryMo.get(DIDynamicTranscoType.USER_NAME);
        String password = queryMo.get(DIDynamicTranscoType.USER_PASSWORD);
        try {
            // Errors raised during the operation are reported through a dialog callback attached
            // to this panel.
            DIQueryOperationContext context = new DIQueryOperationContext(sql, url, user, password, new MoOperationErrorCallbackDialog(this));
            moAccess.runOperation(context);
            return context.getResultSet();
        } catch (Exception e) {
            // Any failure is wrapped in a message that puts the transco's name under the SQL
            // parameter.
            throw new InvalidDataException(
                    Message.error("msg.reportGenerator.unableToAnalyseQuery").set("SQL", transcoMo.get(DIExternalTranscoType.NAME)), e);
        }
    }
}
