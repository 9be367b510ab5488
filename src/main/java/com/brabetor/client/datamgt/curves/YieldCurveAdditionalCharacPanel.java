/*
 * Builds a form of free-use yield curve fields in three titled boxes: three free dates, three free
 * numbers and five free characteristics. A DrimHandler for the yield curve type supplies each
 * field's label text. A JMoEditorFactory over the same MoSet supplies the label component and the
 * editor for each field. createLayout then places the boxes in a GridBagLayout, with dates above
 * numbers in the left column and characteristics on the right.
 */
package com.brabetor.client.datamgt.curves;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.functions.rate.YieldCurveType;
import com.brabetor.metamodel.repository.DrimHandler;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

class YieldCurveAdditionalCharacPanel extends JPanel {

    private final DrimHandler drimHandler;
    private final JMoEditorFactory editorFactory;

    /**
     * isRightReadOnly goes only to the editor factory, so every editor it builds carries that
     * flag; the panel itself keeps no copy of it.
     */
    YieldCurveAdditionalCharacPanel(MoSet moSet, MoDescriptionHandler descriptionHandler, MoSelectionHandler selectionHandler, boolean isRightReadOnly) {
        super(new GridBagLayout());

        drimHandler = new DrimHandler(moSet, descriptionHandler, YieldCurveType.INSTANCE);
        editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);

        // Must run after both fields are set, because each create*Panel method reads drimHandler
        // and editorFactory.
        createLayout();
    }

    private void createLayout() {
        add(createFreeDatePanel(), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        add(createFreeNumPanel(), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        // gridheight 2 stretches the characteristic box over rows 0 and 1, so it sits beside the
        // date and number boxes rather than below them.
        add(createFreeCharacPanel(), new GridBagConstraints(1, 0, 1, 2, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        // The glue is the only cell with non-zero weights, so it takes all spare width and height.
        // That keeps the zero-weight boxes at their preferred size in the top-left corner when the
        // panel grows.
        add(Box.createGlue(), new GridBagConstraints(0, 2, 3, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    }

    /**
     * Each row pairs a label, whose text comes from drimHandler.getFreeLabel for that field, with
     * the field's editor. newRow separates the rows, and resizeAllComboBox is called once after
     * the last row, just before the builder returns the filled panel.
     */
    private JPanel createFreeDatePanel() {
        JPanel freeDatePanel = GUIGridPanelBuilder.init()
                .add(editorFactory.getLabel(drimHandler.getFreeLabel(YieldCurveType.FREE_DATE_1), YieldCurveType.FREE_DATE_1)).add(editorFactory.getEditor(YieldCurveType.FREE_DATE_1, false)).newRow()
                .add(editorFactory.getLabel(drimHandler.getFreeLabel(YieldCurveType.FREE_DATE_2), YieldCurveType.FREE_DATE_2)).add(editorFactory.getEditor(YieldCurveType.FREE_DATE_2, false)).newRow()
                .add(editorFactory.getLabel(drimHandler.getFreeLabel(YieldCurveType.FREE_DATE_3), YieldCurveType.FREE_DATE_3)).add(editorFactory.getEditor(YieldCurveType.FREE_DATE_3, false)).resizeAllComboBox()
                .getFilledPanel();

        freeDatePanel.setBorder(new TitledBorder(ATRResource.getString("freeDate")));
        return freeDatePanel;
    }

    /**
     * Same builder pattern as the date box, with five rows instead of three.
     */
    private JPanel createFreeCharacPanel() {
        JPanel freeCharacPanel = GUIGridPanelBuilder.init()
                .add(editorFactory.getLabel(drimHandler.getFreeLabel(YieldCurveType.FREE_CARAC_1), YieldCurveType.FREE_CARAC_1)).add(editorFactory.getEditor(YieldCurveType.FREE_CARAC_1, false)).newRow()
                .add(editorFactory.getLabel(drimHandler.getFreeLabel(YieldCurveType.FREE_CARAC_2), YieldCurveType.FREE_CARAC_2)).add(editorFactory.getEditor(YieldCurveType.FREE_CARAC_2, false)).newRow()
                .add(editorFactory.getLabel(drimHandler.getFreeLabel(YieldCurveType.FREE_CARAC_3), YieldCurveType.FREE_CARAC_3)).add(editorFactory.getEditor(YieldCurveType.FREE_CARAC_3, false)).newRow()
                .add(editorFactory.getLabel(drimHandler.getFreeLabel(YieldCurveType.FREE_CARAC_4), YieldCurveType.FREE_CARAC_4)).add(editorFactory.getEditor(YieldCurveType.FREE_CARAC_4, false)).newRow()
                .add(editorFactory.getLabel(drimHandler.getFreeLabel(YieldCurveType.FREE_CARAC_5), YieldCurveType.FREE_CARAC_5)).add(editorFactory.getEditor(YieldCurveType.FREE_CARAC_5, false)).resizeAllComboBox()
                .getFilledPanel();

        freeCharacPanel.setBorder(new TitledBorder(ATRResource.getString("freeCarac")));
        return freeCharacPanel;
    }

    /**
     * Three numeric fields; this box sits below the date box in grid row 1.
     */
    private JPanel createFreeNumPanel() {
        JPanel freeNumPanel = GUIGridPanelBuilder.init()
                .add(editorFactory.getLabel(drimHandler.getFreeLabel(YieldCurveType.FREE_NUM_1), YieldCurveType.FREE_NUM_1)).add(editorFactory.getEditor(YieldCurveType.FREE_NUM_1, false)).newRow()
                .add(editorFactory.getLabel(drimHandler.getFreeLabel(YieldCurveType.FREE_NUM_2), YieldCurveType.FREE_NUM_2)).add(editorFactory.getEditor(YieldCurveType.FREE_NUM_2, false)).newRow()
                .add(editorFactory.getLabel(drimHandler.getFreeLabel(YieldCurveType.FREE_NUM_3), YieldCurveType.FREE_NUM_3)).add(editorFactory.getEditor(YieldCurveType.FREE_NUM_3, false)).resizeAllComboBox()
                .getFilledPanel();

        freeNumPanel.setBorder(new TitledBorder(ATRResource.getString("freeNum")));
        return freeNumPanel;
    }
}
