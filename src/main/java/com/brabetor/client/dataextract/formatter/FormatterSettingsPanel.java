/*
 * Shows the editors for one formatter settings object, grouped into numeric, date, boolean and
 * other sub-panels, and keeps the settings selection in step with the shared selection handler.
 * Selecting a format selects the setting named by its default-setting link; if that link points at
 * nothing, a new setting is created and linked. Selecting a format field records the field's data
 * type, then finds or creates the field's setting under the next free ID. Every change of the
 * settings selection reruns the visibility logic. That logic shows only the sub-panels that fit
 * the recorded data type, or all or none of them when no type is known.
 */
package com.brabetor.client.dataextract.formatter;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.interfaces.dataextract.model.DataType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxFormatSelectedFieldType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxFormatType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxFormatterSettingsType;

import java.awt.BorderLayout;
import java.util.Collections;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class FormatterSettingsPanel extends JPanel {

    /**
     * Model set in which settings are looked up, created and linked; it is also handed to the
     * editor factory, so the editors write into the same set.
     */
    private final MoSet moSet;

    private final boolean rightReadOnly;

    /**
     * When true, all sub-panels show while no data type is known, and each editor request in this
     * class passes the negation of this flag.
     */
    private final boolean forDefaultFormat;

    private final MoDescriptionHandler descriptionHandler;

    private final MoSelectionHandler externalSelectionHandler;

    /**
     * Data type of the last selected field; it is reset to null on every format or field
     * selection, so selecting a format falls back to the no-type layout.
     */
    private DataType currentDataType;

    /**
     * The four sub-panels are built once in createLayout and only toggled in visibility
     * afterwards, never rebuilt.
     */
    private JPanel numericalSettingsPanel;

    private JPanel dateSettingsPanel;

    private JPanel booleanSettingsPanel;

    private JPanel otherSettingsPanel;

    public FormatterSettingsPanel(MoSet moSet, MoSelectionHandler externalSelectionHandler, MoDescriptionHandler descriptionHandler, boolean rightReadOnly,
                                  boolean forDefaultFormat) {
        this.setLayout(new BorderLayout());
        this.externalSelectionHandler = externalSelectionHandler;
        this.moSet = moSet;
        this.rightReadOnly = rightReadOnly;
        this.forDefaultFormat = forDefaultFormat;
        this.descriptionHandler = descriptionHandler;

        // Must run before the listeners are registered and before showHideSubPanel, which
        // dereferences the sub-panel fields.
        createLayout();

        // A cleared format selection also clears the settings selection; otherwise the format's
        // default setting ID is resolved, and a null ID leaves the settings selection as it is.
        externalSelectionHandler.addListener(DEGfxFormatType.INSTANCE, (MoSingleSelectionListener) formatMo -> {
            currentDataType = null;
            if (formatMo == null) {
                externalSelectionHandler.clearSelection(DEGfxFormatterSettingsType.INSTANCE);
                return;
            }
            // Pre select default setting which belong to selected format.
            Integer settingId = formatMo.get(DEGfxFormatType.DEFAULT_SETTING_ID);
            if (settingId != null) {
                ManagedObject settingMo = moSet.findMo(KeyBuilder.createSingle(DEGfxFormatterSettingsType.INSTANCE, settingId));
                if (settingMo != null) {
                    externalSelectionHandler.forceSelect(settingMo);
                    return;
                }
                // The default ID points at no existing setting, so a new setting is created and
                // the format's default-setting link is rewritten to the new ID.
                selectOrCreateFormatSetting(formatMo, moSet, externalSelectionHandler, DEGfxFormatType.DEFAULT_SETTING_ID);
            }
        });

        externalSelectionHandler.addListener(DEGfxFormatSelectedFieldType.INSTANCE, (MoSingleSelectionListener) fieldMo -> {
            // Reset before the null check, so a cleared field leaves no stale type behind.
            currentDataType = null;
            if (fieldMo == null) {
                externalSelectionHandler.clearSelection(DEGfxFormatterSettingsType.INSTANCE);
                return;
            }
            // Pre select the data type of selected field for showing and hiding the needful settings panel.
            currentDataType = fieldMo.get(DEGfxFormatSelectedFieldType.TYPE_ID);

            // Pre select a format settings that belong to selected format field, and create it if not exist.
            selectOrCreateFormatSetting(fieldMo, moSet, externalSelectionHandler, DEGfxFormatSelectedFieldType.SETTING_ID);
        });

        // Recomputing visibility here relies on the field and format listeners setting
        // currentDataType before they force a settings selection.
        externalSelectionHandler.addListener(DEGfxFormatterSettingsType.INSTANCE,
                (MoSingleSelectionListener) mo -> showHideSubPanel());

        // Initial layout before any selection, with currentDataType still null.
        showHideSubPanel();
    }

    private void showHideSubPanel() {
        // With no known type, a default-format panel shows all four sub-panels and any other panel
        // hides them all.
        if (currentDataType == null) {
            dateSettingsPanel.setVisible(forDefaultFormat);
            numericalSettingsPanel.setVisible(forDefaultFormat);
            booleanSettingsPanel.setVisible(forDefaultFormat);
            otherSettingsPanel.setVisible(forDefaultFormat);
            return;
        }
        // Everything is hidden first so that only the panels the matching case turns on stay
        // visible; for example, INTEGER leaves numeric and other visible, and any type not listed
        // falls to default with all four hidden.
        dateSettingsPanel.setVisible(false);
        numericalSettingsPanel.setVisible(false);
        booleanSettingsPanel.setVisible(false);
        otherSettingsPanel.setVisible(false);
        switch (currentDataType) {
            case DATE:
                dateSettingsPanel.setVisible(true);
                otherSettingsPanel.setVisible(true);
                break;
            case DOUBLE:
            case INTEGER:
                numericalSettingsPanel.setVisible(true);
                otherSettingsPanel.setVisible(true);
                break;
            case STRING:
                otherSettingsPanel.setVisible(true);
                break;
            case BOOLEAN:
                booleanSettingsPanel.setVisible(true);
                otherSettingsPanel.setVisible(true);
                break;
            default:
                break;
        }
    }

    /**
     * Selects the setting linked from fieldMo through settingIdField. If the link is null or
     * dangling, it creates a setting with the next free ID, writes that ID into the link field and
     * selects the new setting. Because the link field is a parameter, the same path serves a
     * field's own setting and a format's default setting.
     */
    private void selectOrCreateFormatSetting(ManagedObject fieldMo, MoSet moSet, MoSelectionHandler moSelectionHandler, LinkField settingIdField) {
        Integer settingId = fieldMo.get(settingIdField);
        if (settingId != null) {
            ManagedObject settingMo = moSet.findMo(KeyBuilder.createSingle(DEGfxFormatterSettingsType.INSTANCE, settingId));
            if (settingMo != null) {
                moSelectionHandler.forceSelect(settingMo);
                return;
            }
        }
        // Create the setting whose ID is the next available setting ID.
        Integer id = getNextSettingId();
        Key createdKey = KeyBuilder.createSingle(DEGfxFormatterSettingsType.INSTANCE, id);
        moSet.create(createdKey);
        // And link the created key to the setting field.
        moSet.update(fieldMo.getKey(), settingIdField, id);
        // Selects the object read back from the set after creation, since only the key was built
        // here.
        moSelectionHandler.forceSelect(moSet.findMo(createdKey));
    }

    /**
     * IDs start at 0 for an empty set and otherwise continue past the current maximum, e.g.
     * existing IDs {0, 3, 7} give 8; gaps are not reused.
     */
    private Integer getNextSettingId() {
        Set<Integer> ids = moSet.getAll(DEGfxFormatterSettingsType.INSTANCE).getUniqueValues(DEGfxFormatterSettingsType.ID);
        if (ids.isEmpty()) return 0;
        Integer max = Collections.max(ids);
        return max + 1;
    }

    private void createLayout() {
        // One factory serves all four sub-panels, so every editor shares the same model set,
        // selection handler and read-only flag.
        JMoEditorFactory jMoEditorFactory = new JMoEditorFactory(moSet, externalSelectionHandler, descriptionHandler, rightReadOnly);

        numericalSettingsPanel = getNumericalSettingsPanel(jMoEditorFactory);
        dateSettingsPanel = getDateSettingsPanel(jMoEditorFactory);
        booleanSettingsPanel = getBooleanSettingsPanel(jMoEditorFactory);
        otherSettingsPanel = getOtherSettingsPanel(jMoEditorFactory);

        // Sub-panels are stacked one per row in a fixed order: numeric, date, boolean, other.
        GUIGridPanelBuilder panelBuilder = GUIGridPanelBuilder.init()
                .add(numericalSettingsPanel).newRow()
                .add(dateSettingsPanel).newRow()
                .add(booleanSettingsPanel).newRow()
                .add(otherSettingsPanel).newRow();

        add(panelBuilder.getFilledPanel(), BorderLayout.CENTER);
    }

    private JPanel getNumericalSettingsPanel(JMoEditorFactory jMoEditorFactory) {
        // These three editors are built separately so each can sit beside its own label from the
        // description handler.
        final JComponent percentSettingCombo = jMoEditorFactory.getEditor(DEGfxFormatterSettingsType.USE_PERCENT, !forDefaultFormat);
        final JComponent decimalCombo = jMoEditorFactory.getEditor(DEGfxFormatterSettingsType.DECIMAL_SEP, !forDefaultFormat);
        final JComponent groupingCombo = jMoEditorFactory.getEditor(DEGfxFormatterSettingsType.GROUPING_SEP, !forDefaultFormat);
        JPanel panel = GUIGridPanelBuilder.init()
                .add(jMoEditorFactory, DEGfxFormatterSettingsType.DECIMAL_PATTERN).newRow()
                .add(jMoEditorFactory, DEGfxFormatterSettingsType.PERCENT_PATTERN).add(descriptionHandler.getName(DEGfxFormatterSettingsType.USE_PERCENT), percentSettingCombo).newRow()
                .add(descriptionHandler.getName(DEGfxFormatterSettingsType.DECIMAL_SEP), decimalCombo).add(descriptionHandler.getName(DEGfxFormatterSettingsType.GROUPING_SEP), groupingCombo).newRow()
                .getFilledPanel();
        panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("data.extract.settings.numerical.formats")));
        // A name is set on each sub-panel so the four can be told apart as components.
        panel.setName("numericalSettingsPanel");
        return panel;
    }

    private JPanel getDateSettingsPanel(JMoEditorFactory jMoEditorFactory) {
        // The title is passed to getFilledPanel here, whereas the numeric panel sets its titled
        // border itself.
        JPanel filledPanel = GUIGridPanelBuilder.init()
                .add(jMoEditorFactory, DEGfxFormatterSettingsType.DATE_PATTERN).newRow()
                .add(jMoEditorFactory, DEGfxFormatterSettingsType.DATE_TIME_PATTERN)
                .getFilledPanel(ATRResource.getString("data.extract.settings.date.formats"));
        filledPanel.setName("dateSettingsPanel");
        return filledPanel;
    }

    private JPanel getBooleanSettingsPanel(JMoEditorFactory jMoEditorFactory) {
        JPanel filledPanel = GUIGridPanelBuilder.init()
                .add(descriptionHandler.getName(DEGfxFormatterSettingsType.BOOLEAN_PATTERN), jMoEditorFactory.getEditor(DEGfxFormatterSettingsType.BOOLEAN_PATTERN, !forDefaultFormat))
                .getFilledPanel(ATRResource.getString("data.extract.settings.boolean.formats"));
        filledPanel.setName("booleanSettingsPanel");
        return filledPanel;
    }

    private JPanel getOtherSettingsPanel(JMoEditorFactory jMoEditorFactory) {
        // The null-pattern editor sits in the one sub-panel that every data type handled in the
        // switch turns on.
        JPanel filledPanel = GUIGridPanelBuilder.init()
                .add(descriptionHandler.getName(DEGfxFormatterSettingsType.NULL_PATTERN), jMoEditorFactory.getEditor(DEGfxFormatterSettingsType.NULL_PATTERN, !forDefaultFormat))
                .getFilledPanel(ATRResource.getString("data.extract.settings.values.formats"));
        filledPanel.setName("otherSettingsPanel");
        return filledPanel;
    }
}
