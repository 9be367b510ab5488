/*
 * Supplies the off-benchmark bet column of the segmentation parameter tree table, plus a read-only
 * field that shows the default value. For each group row, the shared context returns the group's
 * parameter record. Its OFF_BENCHMARK_BET_ID is shown as the text of the matching
 * TOffBenchmarkBetType object, or as the "default" resource string when that object is absent, and
 * the text is colored by ID. When the context grants write rights, a combo box edits the column
 * and writes the chosen ID back through context.updateOrCreateGroupParam.
 * handleSegmentationChanges refills the default field from the current calculation option value.
 */
package com.brabetor.client.eqafia.params.bucketcalculmode;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.eqafia.params.segmentationparams.SegmentationParamContext;
import com.brabetor.client.eqafia.params.segmentationparams.SegmentationParamPlugin;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.table.editor.DefaultCellEditorProvider;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.gui.mo.table.treetable.JMoTreeTableBuilder;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;
import com.brabetor.metamodel.param.AttrUdgroupParamType;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.typology.internaltypology.TOffBenchmarkBetType;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.border.Border;

class OffBenchmarkBetColumnPlugin implements SegmentationParamPlugin {

    /**
     * Foreground colors for the bet IDs 0 and 1 in OBBRendererParameters, each a darker() shade of
     * the given RGB value.
     */
    private static final Color GREEN = new Color(106, 218, 69).darker();
    private static final Color RED = new Color(255, 139, 63).darker();

    /**
     * Name given to the default text field in the constructor; it is package-visible so code in
     * this package can refer to the same name.
     */
    static final String DEFAULT_OFF_BENCHMARK_BET_COMPONENT_NAME = "defaultOffBenchmarkBetText";
    private final SegmentationParamContext context;
    /**
     * A single instance is placed in the panel by addDefaultValuePanel and refreshed by
     * handleSegmentationChanges, so later text changes appear in the panel already built.
     */
    private final JTextField defaultOffBenchmarkBetText = new JTextField();

    OffBenchmarkBetColumnPlugin(final SegmentationParamContext context) {
        this.context = context;
        // The field only displays the inherited calculation option value, so it is never editable
        // here, whatever the rights.
        defaultOffBenchmarkBetText.setEditable(false);
        defaultOffBenchmarkBetText.setBackground(Color.LIGHT_GRAY);
        defaultOffBenchmarkBetText.setName(DEFAULT_OFF_BENCHMARK_BET_COMPONENT_NAME);
    }

    @Override
    public void addDefaultValuePanel(final MoDescriptionHandler descriptionHandler,
            final GUIGridPanelBuilder panelBuilder) {
        // The label is the description of the BRINSON_OFF_BENCHMARK_BET calculation option, the
        // same option whose value handleSegmentationChanges puts in the field.
        panelBuilder.add(descriptionHandler.getName(CalcOptionType.BRINSON_OFF_BENCHMARK_BET),
                defaultOffBenchmarkBetText);
    }

    @Override
    public void addGroupParamColumn(final JMoTreeTableBuilder treeTableBuilder,
            final MoDescriptionHandler descriptionHandler,
            final MoSet moSet,
            final MoSelectionHandler moSelectionHandler) {
        // One renderer parameters object serves both branches, so coloring is the same in
        // read-only and editable mode.
        final OBBRendererParameters rendererParameters = new OBBRendererParameters(moSet);
        // Read-only mode gets a display-only column driven by OffBenchmarkBetStringifier;
        // otherwise the column is editable, keyed on UdGroupType.ID, and edited through the
        // combo-box provider.
        if (context.isRightReadOnly()) {
            treeTableBuilder.addColorColumn(
                    descriptionHandler.getName(AttrUdgroupParamType.OFF_BENCHMARK_BET_ID),
                    new OffBenchmarkBetStringifier(descriptionHandler),
                    rendererParameters);
        } else {
            treeTableBuilder.addEditableColumn(
                    descriptionHandler.getName(AttrUdgroupParamType.OFF_BENCHMARK_BET_ID),
                    UdGroupType.ID,
                    new OffBenchmarkBetCellEditorProvider(moSet, moSelectionHandler, descriptionHandler),
                    rendererParameters);
        }
    }

    @Override
    public void addRightClickMenuAction(final JMoPopupMenu popupMenu,
            final JTreeTableScrollPane treeTableScrollPane,
            final MoSet moSet,
            final MoSelectionHandler moSelectionHandler) {
        // nothing to do here
    }

    @Override
    public void handleSegmentationChanges(final MoSet moSet) {
        // With no selected segment the field is cleared to an empty string instead of showing a
        // stale value.
        String defaultOffBenchmarkBet = "";
        if (context.getSelectedSegmentMo() != null) {
            defaultOffBenchmarkBet =
                    context.getCurrentCalcOptionValueLabel(CalcOptionType.BRINSON_OFF_BENCHMARK_BET, moSet);
        }
        defaultOffBenchmarkBetText.setText(defaultOffBenchmarkBet);
        // Only the enabled state follows the write right; the text stays non-editable because of
        // the constructor.
        defaultOffBenchmarkBetText.setEnabled(!context.isRightReadOnly());
    }

    /**
     * Resolves a group row to display text in three steps: group to parameter record, record to
     * bet ID, ID to bet object; it is shared by the read-only column and the editor provider.
     */
    public class OffBenchmarkBetStringifier implements MoStringifier {

        private final MoDescriptionHandler handler;

        public OffBenchmarkBetStringifier(final MoDescriptionHandler handler) {
            this.handler = handler;
        }

        @Override
        public String toString(final ManagedObject udGroupMo, final ReadOnlyMoSet moSet) {
            final ManagedObject paramMo = context.getGroupParamMo(udGroupMo, moSet);
            // This fallback is returned when any link is missing: no parameter record, a null bet
            // ID, or an ID with no matching object in the set.
            String empty = ATRResource.getString("default");
            if (paramMo == null) {
                return empty;
            }
            final Integer offBenchmarkBetId = paramMo.get(AttrUdgroupParamType.OFF_BENCHMARK_BET_ID);
            if (offBenchmarkBetId == null) {
                return empty;
            }
            // The bet object is found by a single-field key built from the type and the stored ID.
            final ManagedObject offBenchMo =
                    moSet.findMo(KeyBuilder.createSingle(TOffBenchmarkBetType.INSTANCE, offBenchmarkBetId));
            if (offBenchMo == null) {
                return empty;
            }
            return handler.getStringifier(TOffBenchmarkBetType.INSTANCE).toString(offBenchMo,
                    moSet);
        }
    }

    /**
     * Editable-cell support: a combo box of all off-benchmark bet objects whose selection is
     * written to the selected group's parameter record.
     */
    private class OffBenchmarkBetCellEditorProvider extends DefaultCellEditorProvider {

        private final JMoComboBox selectionCombo;

        private OffBenchmarkBetCellEditorProvider(final MoSet moSet,
                final MoSelectionHandler selectionHandler,
                MoDescriptionHandler descriptionHandler) {
            super(AttrUdgroupParamType.OFF_BENCHMARK_BET_ID);

            // The factory gets the context's read-only flag, so the combo follows the same rights
            // as the column choice in addGroupParamColumn.
            final JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler,
                    context.isRightReadOnly());
            selectionCombo = editorFactory.getSelectionComboBox(TOffBenchmarkBetType.EXT_CODE, MoFilter.ALL, true,
                    new SelectionChange() {

                        @Override
                        public void selected(final ManagedObject selectedMo) {
                            // A null selection stores a null ID, which makes the row show
                            // "default" and drop its custom color.
                            Integer newValue = null;
                            if (selectedMo == null) {
                                selectionHandler.clearSelection(TOffBenchmarkBetType.INSTANCE);
                            } else {
                                selectionHandler.select(selectedMo);
                                newValue = selectedMo.get(TOffBenchmarkBetType.ID);
                            }
                            // The group updated is the last selected UdGroup in the selection
                            // handler, not a row argument, so the row must be selected before the
                            // combo fires.
                            final ManagedObject groupMo = selectionHandler.getLastSelectedMo(UdGroupType.INSTANCE);
                            // Unlike updateValue, this call also creates the parameter record when
                            // the group has none yet.
                            context.updateOrCreateGroupParam(groupMo, AttrUdgroupParamType.OFF_BENCHMARK_BET_ID,
                                    newValue, moSet);
                        }
                    },
                    new MoStringifier() {

                        @Override
                        public String toString(final ManagedObject mo, final ReadOnlyMoSet moSet) {
                            // A null combo entry is shown as "default", matching the stringifier's
                            // fallback text.
                            if (mo == null) {
                                return ATRResource.getString("default");
                            }
                            return descriptionHandler.getStringifier(TOffBenchmarkBetType.INSTANCE).toString(mo,
                                    moSet);
                        }
                    });
        }

        @Override
        protected JComponent getCurrentEditor() {
            return selectionCombo;
        }

        @Override
        public MoStringifier getValueStringifier(final MoDescriptionHandler descriptionHandler) {
            // Cell values use the same stringifier as the read-only column, so text looks the same
            // in both modes.
            return new OffBenchmarkBetStringifier(descriptionHandler);
        }

        @Override
        public MoStringifier getSpecificToolTipStringifier(final MoDescriptionHandler descriptionHandler) {
            // no tooltip
            return null;
        }

        @Override
        public Component getEditor(final MoSet moSet,
                final MoSelectionHandler selectionHandler,
                final MoDescriptionHandler descriptionHandler) {
            selectionCombo.addActionListener(this);
            return selectionCombo;
        }

        @Override
        public Object getEditorValue() {
            if (selectionCombo == null) {
                return null;
            }
            // The selected combo item is read as a ManagedObject and turned into its bet ID; no
            // selection yields null.
            final ManagedObject selectedEffectMo = (ManagedObject) selectionCombo.getSelectedItem();
            if (selectedEffectMo == null) {
                return null;
            }
            return selectedEffectMo.get(TOffBenchmarkBetType.ID);
        }

        @Override
        public void updateValue(final MoSet moSet,
                final ManagedObject currentGroupMo,
                final Object editorValue) {
            // Only an existing parameter record is updated; if the group has none, the edited
            // value is not stored by this method.
            ManagedObject currentParamMo = context.getGroupParamMo(currentGroupMo, moSet);
            if (null != currentParamMo) {
                moSet.update(currentParamMo.getKey(), AttrUdgroupParamType.OFF_BENCHMARK_BET_ID, (Integer) editorValue);
            }
        }

        @Override
        public void editionStopped(final Component editor) {
            // Closes the combo popup when editing ends so it does not stay open over the table.
            selectionCombo.hidePopup();
        }
    }

    /**
     * Colors the bet column per row from the group's stored bet ID, using the moSet given at
     * column creation.
     */
    private class OBBRendererParameters implements RendererParameters {

        private final MoSet moSet;

        private OBBRendererParameters(final MoSet moSet) {
            this.moSet = moSet;
        }

        @Override
        public Style getStyle(final ManagedObject udGroupMo) {
            final ManagedObject udGroupParamMo = context.getGroupParamMo(udGroupMo, moSet);
            final Style defaultStyle = Style.NULL;
            // A missing record or null ID returns Style.NULL unchanged, so rows without an
            // explicit bet look like default rows.
            if (udGroupParamMo == null || udGroupParamMo.get(AttrUdgroupParamType.OFF_BENCHMARK_BET_ID) == null) {
                return defaultStyle;
            }
            return new Style() {

                @Override
                public Color getForegroundColor(final boolean isSelected) {

                    // Worked cases: a selected row is white; otherwise ID 0 gives GREEN, ID 1
                    // gives RED, and any other ID (for example 2) gives black.
                    if (isSelected) {
                        return Color.WHITE;
                    } else if (IntegerUtils
                            .equals(udGroupParamMo.get(AttrUdgroupParamType.OFF_BENCHMARK_BET_ID),
                                    Integer.valueOf(0))) {
                        return GREEN;
                    } else if (IntegerUtils
                            .equals(udGroupParamMo.get(AttrUdgroupParamType.OFF_BENCHMARK_BET_ID),
                                    Integer.valueOf(1))) {
                        return RED;
                    }
                    return Color.BLACK;

                }

                @Override
                public Color getBackgroundColor() {
                    // Every property other than the foreground is delegated to Style.NULL, so only
                    // the text color differs from the default look.
                    return defaultStyle.getBackgroundColor();
                }

                @Override
                public int getFontStyle() {
                    return defaultStyle.getFontStyle();
                }

                @Override
                public Color getSelectedBackgroundColor() {
                    return defaultStyle.getSelectedBackgroundColor();
                }

                @Override
                public Border getCellSelectionBorder() {
                    return defaultStyle.getCellSelectionBorder();
                }

                @Override
                public boolean isFullyFilled() {
                    return defaultStyle.isFullyFilled();
                }
            };
        }
    }

}
