/*
 * Builds the Swing editor for one typogen type managed object: a grid of identifying fields,
 * editable code, name and comment, optional indicator-type, characteristic-type and segmentable
 * rows, then a language table. createTypogenTypeValueEditionPanel is the entry point; it builds
 * the grid, then places it in a vertical split above a value editor for default typogen
 * characteristics, or wraps it alone otherwise. A local selection handler ties the editors and the
 * language table to the edited object. Each key release in the name field writes the text into the
 * language row for the current locale. The segmentable checkbox is kept in a field so callers can
 * reach it after a build.
 */
package com.brabetor.client.datamgt.typology.typogenvalues;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.typologies.OpenTypologyActionBuilder;
import com.brabetor.client.components.lg.LgTableBuilder;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.treecombo.JMoCategoryComboBox;
import com.brabetor.gui.mo.treecombo.JMoCategoryComboBoxBuilder;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;

class TypogenTypeEditionPanel {
    private final FreeTypologiesPanel freeTypologiesPanel;
    private final MoSetStatusHandler statusHandler;
    /**
     * Set only in createSegmentableCheckBox, so it stays null until a panel is built for an
     * INSTRUMENT, AGGREGATED_PTF_CATEGORY or PORTFOLIO type.
     */
    private JCheckBox segmentableChk;

    private final MoPanelContext panelContext;

    TypogenTypeEditionPanel(FreeTypologiesPanel freeTypologiesPanel, MoSetStatusHandler statusHandler, MoPanelContext panelContext) {
        this.freeTypologiesPanel = freeTypologiesPanel;
        this.panelContext = panelContext;
        this.statusHandler = statusHandler;
    }

    /**
     * Default typogen characteristics get the edition grid on top and a TypogenValueEditorPanel
     * below, with the divider at 300 px and a resize weight of 0.5 so extra height is shared
     * evenly; other types get the grid wrapped alone.
     */
    private Component getTypogenPanel(ManagedObject typogenTypeMo, JPanel typogenTypeEditionPanel) {
        Component typogenPanel;
        if (FreeTypoUtils.isDefaultTypogenCharac(typogenTypeMo)) {
            typogenPanel = GUISplitPanelBuilder.initVertical()
                    .setTop(typogenTypeEditionPanel)
                    .setBottom(new TypogenValueEditorPanel(
                            typogenTypeMo,
                            panelContext.getMoSet(),
                            panelContext.getMoAccess(),
                            statusHandler,
                            panelContext.isReadOnly()
                    ))
                    .setDividerLocation(300)
                    .setResizeWeight(0.5)
                    .getSplitPane();
        } else {
            typogenPanel = GUIGridPanelBuilder.init()
                    .add(typogenTypeEditionPanel)
                    .getFilledPanel();
        }
        return typogenPanel;
    }

    /**
     * The edition grid is built first and passed to getTypogenPanel, which decides whether a value
     * editor is added below it.
     */
    JPanel createTypogenTypeValueEditionPanel(ManagedObject typogenTypeMo) {
        JPanel rightPanel = new JPanel(new BorderLayout());
        rightPanel.add(getTypogenPanel(typogenTypeMo, createTypogenTypeEditionPanel(typogenTypeMo)), BorderLayout.CENTER);
        rightPanel.setName("rightPanel");
        return rightPanel;
    }

    /**
     * This returns null when the last built panel's entity type was not INSTRUMENT, AGGREGATED_PTF_CATEGORY or PORTFOLIO, or when no
     * panel has been built yet.
     */
    JCheckBox getSegmentableChk() {
        return segmentableChk;
    }

    private JPanel createTypogenTypeEditionPanel(ManagedObject typogenTypeMo) {
        // One local handler is shared by both editor factories and the language table; the
        // forceSelect at the end of this method makes all of them show typogenTypeMo.
        MoSelectionHandler localSelectionHandler = new MoSelectionHandler();
        MoDescriptionHandler descriptionHandler = panelContext.getDescriptionHandler();
        // This factory is always read-only and serves the entity type and characteristic type
        // rows; the second one follows the context's read-only flag.
        JMoEditorFactory readOnlyEditorFactory = new JMoEditorFactory(panelContext.getMoSet(), localSelectionHandler, descriptionHandler, true);
        JMoEditorFactory editorFactory = new JMoEditorFactory(panelContext.getMoSet(), localSelectionHandler, descriptionHandler, panelContext.isReadOnly());
        // These three fields are not bound to the object; their text is set by hand further down.
        JTextField typogenIdTextField = JMoEditorFactory.getJFormattedTextFieldReadOnly("typogenIdTextField");
        JTextField typogenOrderTextField = JMoEditorFactory.getJFormattedTextFieldReadOnly("typogenOrderTextField");
        JTextField typogenClassTextField = JMoEditorFactory.getJFormattedTextFieldReadOnly("typogenClassTextField");
        JTextField typogenTypeNameTxt = (JTextField) editorFactory.getEditor(TTypogenTypeType.EXT_NAME);
        // Fires on every key release, including keys that do not change the text, and each time
        // rewrites the whole name into the language row.
        typogenTypeNameTxt.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                createOrUpdateDefaultTypogenTypeLg(typogenTypeNameTxt);
            }
        });

        JTextField extCodeTextField;

        // Initial objects get an unbound read-only code field, so their code is shown through
        // setText below but cannot be edited.
        if (FreeTypoUtils.isTypeInitialMo(typogenTypeMo)){
            extCodeTextField = JMoEditorFactory.getJFormattedTextFieldReadOnly("extCodeTextField");
        }else{
            extCodeTextField = (JTextField) editorFactory.getEditor(TTypogenTypeType.EXT_CODE);
        }

        GUIGridPanelBuilder guiGridPanelBuilder = GUIGridPanelBuilder.init();
        guiGridPanelBuilder.add(descriptionHandler.getName(TTypogenTypeType.ID), typogenIdTextField)
                .add(readOnlyEditorFactory, TTypogenTypeType.ENTITY_TYPE_ID)
                .newRow()
                .add(descriptionHandler.getName(TTypogenTypeType.ORDER), typogenOrderTextField)
                .add(descriptionHandler.getName(TTypogenTypeType.TYPOGEN_CLASS_ID), typogenClassTextField)
                .newRow()
                .add(descriptionHandler.getName(TTypogenTypeType.EXT_CODE), extCodeTextField, 3)
                .newRow()
                .add(descriptionHandler.getName(TTypogenTypeType.EXT_NAME), typogenTypeNameTxt, 3)
                .newRow()
                .setMinSizeForTextBox(new Dimension(240, 20))
                .add(editorFactory, TTypogenTypeType.COMMENT, false, 3)
                .newRow();
        // Row order after the common fields: indicator type (free indicators on INSTRUMENT only),
        // characteristic type (INSTRUMENT only), segmentable checkbox, then the language table.
        int entityTypeId = typogenTypeMo.get(TTypogenTypeType.ENTITY_TYPE_ID);
        if (TEntityTypeType.INSTRUMENT == entityTypeId && TTypogenTypeType.isFreeIndicator(typogenTypeMo)) {
            createIndicatorTypeComboBox(guiGridPanelBuilder, typogenTypeMo.get(TTypogenTypeType.INDICATOR_TYPE_ID));
        }
        if (TEntityTypeType.INSTRUMENT == entityTypeId) {
            guiGridPanelBuilder.add(readOnlyEditorFactory, TTypogenTypeType.CHARAC_TYPE_ID);
        }
        // The segmentable checkbox is added for entity types INSTRUMENT, AGGREGATED_PTF_CATEGORY and PORTFOLIO only.
        if (TEntityTypeType.INSTRUMENT == entityTypeId
                || TEntityTypeType.AGGREGATED_PTF_CATEGORY == entityTypeId
                || TEntityTypeType.PORTFOLIO == entityTypeId) {
            createSegmentableCheckBox(guiGridPanelBuilder);
        }

        // The language table spans 4 columns, and the titled panel is produced only after every
        // row has been added.
        JPanel typogenTypeEditionPanel = guiGridPanelBuilder.add(getTypogenTypeLgTable(localSelectionHandler), 4, false).getFilledPanel(getTypogenTypeEditionPanelTitle(typogenTypeMo));
        typogenTypeEditionPanel.setName("typeEditionPanel");
        // Resizing happens after getFilledPanel, once the fields already sit in the layout.
        JComponentUtils.resizeComponent(typogenTypeNameTxt, new Dimension(500, 20));
        JComponentUtils.resizeComponent(extCodeTextField, new Dimension(250, 20));

        // The stringifier turns the object's class id into display text, looked up through the
        // context's object set.
        MoStringifier stringifier = descriptionHandler.getStringifier(TTypogenTypeType.TYPOGEN_CLASS_ID);
        typogenIdTextField.setText(typogenTypeMo.get(TTypogenTypeType.ID).toString());
        typogenOrderTextField.setText(typogenTypeMo.get(TTypogenTypeType.ORDER).toString());
        extCodeTextField.setText(typogenTypeMo.get(TTypogenTypeType.EXT_CODE));
        typogenClassTextField.setText(stringifier.toString(typogenTypeMo, panelContext.getMoSet()));

        // Forcing the selection last makes the editors and the language table, built on this
        // handler above, load typogenTypeMo.
        localSelectionHandler.forceSelect(typogenTypeMo);
        return typogenTypeEditionPanel;
    }

    /**
     * Uses the generic name of the typogen type table, except for free indicators, which get the
     * "dynamicTypo" resource text.
     */
    private String getTypogenTypeEditionPanelTitle(ManagedObject typogenTypeMo) {
        String categoryTitle = panelContext.getDescriptionHandler().getName(TTypogenTypeType.INSTANCE);
        if (TTypogenTypeType.isFreeIndicator(typogenTypeMo)) {
            categoryTitle = ATRResource.getString("dynamicTypo");
        }
        return categoryTitle;
    }

    @NotNull
    private JPanel getTypogenTypeLgTable(MoSelectionHandler localSelectionHandler) {
        JPanel typogenTypeLgTable = LgTableBuilder.init(
                TTypogenTypeType.INSTANCE,
                panelContext.getMoSet(),
                localSelectionHandler,
                panelContext.getDescriptionHandler(),
                panelContext.isReadOnly()).withStatusHandler(statusHandler).getWithShowHide(freeTypologiesPanel);
        typogenTypeLgTable.setName("typeLgPanel");
        return typogenTypeLgTable;
    }

    /**
     * The action listener does not read the check state; every toggle makes freeTypologiesPanel
     * rebuild its typology description object and refresh its UI.
     */
    private void createSegmentableCheckBox(GUIGridPanelBuilder guiGridPanelBuilder) {
        segmentableChk = new JCheckBox(ATRResource.getString("free.typo.UsedInClassification"));
        segmentableChk.setName("segmentableChk");
        segmentableChk.addActionListener(e -> {
            freeTypologiesPanel.createTypologyDescriptionMo();
            freeTypologiesPanel.updateUI();
        });
        guiGridPanelBuilder.add(segmentableChk).newRow();
    }

    /**
     * Unlike the main editors, the combo and button use the context's selection handler rather
     * than the local one.
     */
    private void createIndicatorTypeComboBox(GUIGridPanelBuilder guiGridPanelBuilder, Integer indicatorTypeIdToSelect) {
        JMoCategoryComboBox indicatorTypeComboBox = JMoCategoryComboBoxBuilder.init(FieldIndicatorType.TABLE_ID,
                panelContext.getMoSet(),
                panelContext.getSelectionHandler(),
                panelContext.getDescriptionHandler(),
                panelContext.isReadOnly(),
                false
        ).get();
        indicatorTypeComboBox.resize();
        indicatorTypeComboBox.setName("indicatorTypeComboBox");

        // The button opens the typology whose ID matches the indicator type field of the selected
        // row.
        JButton viewTypoBtn = OpenTypologyActionBuilder.init()
                .sourceField(FieldIndicatorType.INDICATOR_TYPE_ID)
                .targetedField(TIndicatorTypeType.ID)
                .getButton(panelContext.getMoSet(), panelContext.getMoAccess(), panelContext.getSelectionHandler());
        viewTypoBtn.setName("viewTypoBtn");
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(indicatorTypeComboBox);
        panel.add(viewTypoBtn);

        // The combo and button share one left-aligned flow panel spanning 3 columns, with 5 px
        // insets top, bottom and right and none on the left.
        guiGridPanelBuilder
                .add(new JLabel(ATRResource.getString("indicator.type")))
                .add(panel, 3, new Insets(5, 0, 5, 5))
                .insertGlue()
                .newRow();

        // The combo is preselected only when a field indicator row keyed by
        // indicatorTypeIdToSelect exists; otherwise it is left with no selection.
        ManagedObject fieldIndicatorMo = panelContext.getMoSet().findMo(KeyBuilder.createSingle(FieldIndicatorType.INSTANCE, indicatorTypeIdToSelect));

        if (fieldIndicatorMo != null) {
            indicatorTypeComboBox.moSelected(fieldIndicatorMo);
        }

        JComponentUtils.resizeComponent(viewTypoBtn, new Dimension(20, 20));
    }

    /**
     * Reads the edited type from the context's selection handler, not the local one, and does
     * nothing when no typogen type is selected there.
     */
    private void createOrUpdateDefaultTypogenTypeLg(JTextField typogenTypeNameTxt) {
        ManagedObject typogenTypeMo = panelContext.getSelectionHandler().getLastSelectedMo(TTypogenTypeType.INSTANCE);
        if (typogenTypeMo == null) {
            return;
        }
        // The language row key is the type ID plus the language code of the access locale, for
        // example "fr" for a French locale.
        Key lgKey = KeyBuilder.init(TTypogenTypeLgType.INSTANCE)
                .set(TTypogenTypeLgType.ID, typogenTypeMo.get(TTypogenTypeType.ID))
                .set(TTypogenTypeLgType.LANGUAGE_ISO_CODE, panelContext.getMoAccess().getLocale().getLanguage())
                .getKey();
        ManagedObject typogenLgMo = panelContext.getMoSet().findMo(lgKey);
        // The row is created on the first key release for that language, so the update below
        // always has a row to write to.
        if (typogenLgMo == null) {
            panelContext.getMoSet().create(lgKey);
        }
        // Writes the field's full text each time, so the stored name always matches the last key
        // release.
        panelContext.getMoSet().update(lgKey, TTypogenTypeLgType.NAME, typogenTypeNameTxt.getText());
    }
}
