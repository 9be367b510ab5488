/*
 * Swing panel that edits one report generation and its output links in a local MoSet, and sends
 * the edits to the backend only on commit. The book constructor receives its set from the caller,
 * while the key constructor builds one in loadData; both then call init, which reads the
 * generation, picks expert or standard mode and builds the tabs. In the output-link table, the
 * chosen format limits which deliveries and pages are offered, and choosing a format clears the
 * delivery. A placeholder page with id -1 stands for "all pages" in the combos and is mapped to a
 * null page id. That placeholder is also filtered out when changes are applied.
 */
package com.brabetor.attrib.client.panels.reporting.generation;

import com.brabetor.attrib.client.panels.reporting.DeliveryStringifier;
import com.brabetor.attrib.client.panels.reporting.action.ReportingOpenFrameAction;
import com.brabetor.attrib.client.panels.reporting.generation.actions.OpenDeliveryFrameAction;
import com.brabetor.attrib.client.panels.reporting.generation.actions.PreviewQueryFrameAction;
import com.brabetor.attrib.client.panels.reporting.generation.fusion.GenerationFusionPanel;
import com.brabetor.attrib.client.panels.reporting.lov.LOVHelper;
import com.brabetor.attrib.client.panels.reporting.query.ResultQueryPanel;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ConfirmationDeletion;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.core.message.ClientSideMessageParamStringifier;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.metadescription.TFieldTypeType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Changes;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoChangesListener;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.utils.DeleteMoFunctor;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.field.JMoTextField;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.model.MoSelectionComboModel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.editor.AbstractCellEditorProvider;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.metamodel.BrabetorObjectTypeProvider;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryBPortalType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryFileSystemType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryMailType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryOnTheFlyType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryPrinterType;
import com.brabetor.metamodel.reporting.delivery.TDeliveryTypeType;
import com.brabetor.metamodel.reporting.format.RepFormatType;
import com.brabetor.metamodel.reporting.format.TFormatTypeType;
import com.brabetor.metamodel.reporting.generation.RepGenerationFusionVariableType;
import com.brabetor.metamodel.reporting.generation.RepGenerationOutputLinkType;
import com.brabetor.metamodel.reporting.generation.RepGenerationType;
import com.brabetor.metamodel.reporting.generation.TGenerationTypeType;
import com.brabetor.metamodel.reporting.generation.book.RepBookDocumentType;
import com.brabetor.metamodel.reporting.generation.book.TBookCategoryLgType;
import com.brabetor.metamodel.reporting.generation.book.TBookCategoryType;
import com.brabetor.metamodel.reporting.generation.book.TBookDocumentTypeType;
import com.brabetor.metamodel.reporting.input.RepExpertInputType;
import com.brabetor.metamodel.reporting.input.RepExpertVariableType;
import com.brabetor.metamodel.reporting.input.RepQueryType;
import com.brabetor.metamodel.reporting.input.RepStandardInputColumnsType;
import com.brabetor.metamodel.reporting.input.RepStandardInputType;
import com.brabetor.metamodel.reporting.input.RepStandardInputValuesType;
import com.brabetor.metamodel.reporting.input.TDataInputTypeType;
import com.brabetor.metamodel.reporting.input.TRepQueryTypeType;
import com.brabetor.metamodel.reporting.input.TVariableTypeType;
import com.brabetor.metamodel.reporting.template.RepListOfValueType;
import com.brabetor.metamodel.reporting.template.RepTemplateLgType;
import com.brabetor.metamodel.reporting.template.RepTemplatePageType;
import com.brabetor.metamodel.reporting.template.RepTemplateType;
import com.brabetor.metamodel.reporting.template.RepTemplateVariableType;
import com.brabetor.metamodel.reporting.template.TTemplateCategoryLgType;
import com.brabetor.metamodel.reporting.template.TTemplateCategoryType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.workflow.WFProcessTemplateType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.mail.internet.InternetAddress;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

/**
 * The main class used to edit a RepGenerationType mo.
 *
 * The main tab contains the 'standard' parameter fields of a RepGenerationType :
 * <br/> - name
 * <br/> - description
 * <br/> - RepTemplateType
 * <br/> - namingConvention
 * <br/> - hasToBeValidated
 * <br/> - validation emails
 * <br/> - versioningFile
 *
 * It also contains a table with rows associated to instances of RepGenerationOutputLinkType.
 * <br/> Editable cells :
 * <br/>  - RepFormatType
 * <br/>  - RepDeliveryType
 * <br/>  - page (not for books)
 *
 * When the panel is loaded every instance of RepDeliveryType are loaded.
 */
public class GenerationEditionPanel extends AbstractJMoPanel implements SelectionChange {

    /**
     * Position of the fusion tab, which is the third tab in both modes; createLayout's change
     * listener compares the selected index with it.
     */
    private static final int FUSION_PANEL_INDEX = 2;

    /**
     * Position of the query result tab, which createLayout adds fourth and only in expert mode;
     * the preview button switches to it.
     */
    private static final int SQL_PREVIEW_INDEX = 3;

    private final MoAccess moAccess;

    /**
     * Shared selection handler: its output-link selection drives the delete button, the format and
     * delivery view buttons and FormatFrameAction, and its query selection drives the query
     * buttons.
     */
    private final MoSelectionHandler selectionHandler;

    private final MoDescriptionHandler descriptionHandler;

    /**
     * Built in init from the set in use, then handed to the ResultQueryPanel created in expert
     * mode.
     */
    private MessageParamStringifier messageStringifier;

    /**
     * Runs checks over generation and output-link objects in the set, including EmailCheck; the
     * table and variable panels receive it, and commit refreshes it and stops when it reports
     * messages.
     */
    private MoSetStatusHandler statusProvider;

    /**
     * The <code>MoSet</code> used to manipulate the generation parameters.
     */
    private MoSet moSet;

    /**
     * Indicates whether this generation is edited in read only mode.
     * <br/> The default value is <code>false</code>.
     */
    private boolean isRightReadOnly;

    /**
     * Key of the edited generation; init re-reads generationMo from the set with it, and commit
     * writes the modifier user and date under it.
     */
    private final Key generationKey;

    private ManagedObject generationMo;

    /**
     * Placeholder template page with id -1 whose name is ALL_PAGES; the page editor always lists
     * it and maps it back to a null page id. The book constructor assigns it only when the set
     * holds no such page yet.
     */
    private ManagedObject allPagesMo;

    /**
     * Expert input row of this generation, assigned in createLayout only when exactly one is
     * found; it stores the chosen query id and owns the expert variables that selected rewrites.
     */
    private ManagedObject queryInputMo;

    private JButton deleteDeliveryBtn;

    private JButton previewQueryBtn;

    private JMoTextField generationName;

    /**
     * Created only by createQueryCombo in expert mode and null otherwise; selected returns early
     * while it is null.
     */
    private JMoComboBox selectionComboQueries;

    private ExpertVariablePanel expertVariablePanel;

    private ResultQueryPanel resultQueryPanel;

    /**
     * Created and registered only by the key constructor, after init; dispose unregisters it.
     */
    private ChangesListener listener;

    /**
     * True when the generation's data input type is the SQL query type; it decides which tabs are
     * built, whether the query row appears and whether deleted queries are handled.
     */
    private boolean expertMode;

    private String modeName;

    private static final String ALL_PAGES = ATRResource.getString("ReportGenerator.generation.allPages");

    /**
     * Read from the key in loadData, or from the generation object in the book constructor; passed
     * to the fusion panel.
     */
    private Integer generationId;

    private GenerationFusionPanel generationFusionPanel;

    /**
     * Set only by the book constructor, before init runs; it hides the template editor and page
     * column and limits formats to the two PDF types.
     */
    private boolean isBook = false;

    /**
     * Created by createEditQueryButton, and retargeted by the query combo listener and by the
     * initial query selection, so it must exist before either of them runs.
     */
    private ReportingOpenFrameAction editQueryAction;

    private JTabbedPane tabbedPane;

    private class DeleteDeliveryAction extends CustomAbstractAction {

        private DeleteDeliveryAction() {
            putValue(CustomAbstractAction.SMALL_ICON, IconsResource.getImageIcon("button-delete"));
            putValue(CustomAbstractAction.SHORT_DESCRIPTION,
                    ATRResource.getString("button.Remove"));
        }

        /**
         * Deletes the last selected output link from the local set behind a confirmation dialog;
         * no change reaches the backend until commit applies the set.
         */
        @Override
        public void actionPerformed() {
            ManagedObject deliveryMo = selectionHandler.getLastSelectedMo(RepGenerationOutputLinkType.INSTANCE);
            ConfirmationDeletion confirmationDeletion = new ConfirmationDeletion(new DeleteMoFunctor(moSet),
                    GenerationEditionPanel.this, descriptionHandler);
            confirmationDeletion.accept(deliveryMo);
            revalidate();
        }
    }

    private class CreateDeliveryAction extends CustomAbstractAction {

        private CreateDeliveryAction() {
            putValue(CustomAbstractAction.SMALL_ICON, IconsResource.getImageIcon("button-new"));
            putValue(CustomAbstractAction.SHORT_DESCRIPTION,
                    ATRResource.getString("button.New"));
        }

        /**
         * Takes the next id for output links from the backend so the new row's key does not clash,
         * then creates the row in the local set.
         */
        @Override
        public void actionPerformed() {
            Key key = KeyBuilder.createSingle(RepGenerationOutputLinkType.INSTANCE,
                    moAccess.getNextId(RepGenerationOutputLinkType.INSTANCE, 1));
            moSet.create(key);
            // A null page id means every page, as PageEditorProvider's stringifier shows.
            moSet.update(key, RepGenerationOutputLinkType.PAGE_ID, null);
            // The table filter shows only links whose generation id equals this generation's, so
            // the new row stays hidden until this field is set.
            moSet.update(key, RepGenerationOutputLinkType.GENERATION_ID,
                    generationMo.get(RepGenerationType.ID));
        }
    }

    /**
     * Cell editor for an output link's format column; it offers a combo only while the link has no
     * format yet, otherwise the cell shows the format as a plain label.
     */
    private class FormatEditorProvider extends AbstractCellEditorProvider {

        private JMoComboBox specificEditor;

        // label shown when the format is already set
        private JLabel jLabel;

        @Override
        public MoStringifier getValueStringifier(MoDescriptionHandler descriptionHandler) {
            return descriptionHandler.getStringifier(RepGenerationOutputLinkType.FORMAT_ID);
        }

        @Override
        public MoStringifier getSpecificToolTipStringifier(MoDescriptionHandler descriptionHandler) {
            return null;
        }

        @Override
        public Component getEditor(MoSet moSet, MoSelectionHandler isolatedSelectionHandler,
                                   MoDescriptionHandler descriptionHandler) {
            JMoEditorFactory factory = new JMoEditorFactory(moSet, isolatedSelectionHandler, descriptionHandler, false);

            ManagedObject outputMo = isolatedSelectionHandler.getLastSelectedMo(RepGenerationOutputLinkType.INSTANCE);
            ManagedObject formatMo = MoLinkUtils.findTargetMo(outputMo, RepGenerationOutputLinkType.FORMAT_ID, moSet);
            // When the link has no format, a combo is built. Its filter depends on whether a book
            // is being edited.
            if (formatMo == null) {
                jLabel = null;
                MoFilter filter;
                // For books only formats whose type is expert PDF or standard PDF are listed; a
                // format without a type in the set, or a null entry, is rejected.
                if (isBook) {
                    filter = repFormatMo -> {
                        if (repFormatMo == null) {
                            return false;
                        }
                        ManagedObject formatTypeMo = MoLinkUtils.findTargetMo(repFormatMo, RepFormatType.FORMAT_TYPE_ID, moSet);
                        return formatTypeMo != null && (formatTypeMo.get(TFormatTypeType.ID) == TFormatTypeType.EXPERT_PDF_TYPE_ID || formatTypeMo.get(TFormatTypeType.ID) == TFormatTypeType.STANDARD_PDF_TYPE_ID);
                    };
                }
                else {
                    filter = MoFilter.ALL;
                }
                // The combo is built with the field's own null rule and the filter chosen above;
                // this provider listens to its focus and action events to end editing.
                specificEditor = (JMoComboBox) factory.getEditor(RepGenerationOutputLinkType.FORMAT_ID,
                        RepGenerationOutputLinkType.FORMAT_ID.isNullAllowed(), filter);
                specificEditor.setSize(16, 20);
                specificEditor.setOpaque(true);
                specificEditor.setForeground(Color.BLACK);
                specificEditor.setEnabled(true);

                // Listeners
                specificEditor.addFocusListener(this);
                specificEditor.addActionListener(this);
                return specificEditor;
            }
            else {
                // With a format already set, the editor is null and the label holds the format
                // text, so getEditorValue returns null and updateValue leaves the stored format
                // untouched.
                specificEditor = null;
                jLabel = new JLabel(getValueStringifier(descriptionHandler).toString(outputMo, moSet));
                return null;
            }
        }

        @Override
        public void editionStopped(Component editor) {
            // Either the combo or the label is active, never both; whichever exists is closed or
            // hidden here.
            if (specificEditor != null) {
                specificEditor.hidePopup();
            }
            if (jLabel != null) {
                jLabel.setVisible(false);
            }
        }

        @Override
        protected JComponent getCurrentEditor() {
            if (specificEditor != null) {
                return specificEditor;
            }
            if (jLabel != null) {
                return jLabel;
            }
            return null;
        }

        @Override
        public Object getEditorValue() {
            if (specificEditor != null) {
                return specificEditor.getSelectedItem();
            }
            return null;
        }

        @Override
        public void updateValue(MoSet moSet, ManagedObject currentMo, Object value) {
            // A null value comes from the label case or an empty combo and changes nothing.
            if (value == null) {
                // nothing selected
                return;
            }

            ManagedObject formatMo = (ManagedObject) value;
            moSet.update(currentMo.getKey(), RepGenerationOutputLinkType.FORMAT_ID,
                    formatMo.get(RepFormatType.ID));
            // Choosing a format resets the delivery to null with type -1, because
            // DeliveryEditorProvider.accept decides which deliveries fit from the format; a
            // printer kept after leaving standard PDF would no longer be offered.
            moSet.update(currentMo.getKey(), RepGenerationOutputLinkType.DELIVERY_ID, null);
            moSet.update(currentMo.getKey(), RepGenerationOutputLinkType.DELIVERY_TYPE_ID, -1);
        }
    }

    /**
     * Editor provider for MO RepGenerationOutputLinkType.
     *
     * Creates a JMoComboBox combobox with the possible delivery mos defined in its model.
     *
     */
    private class DeliveryEditorProvider extends AbstractCellEditorProvider implements MoFilter, SelectionChange {

        private JMoComboBox specificEditor;

        private ManagedObject currentDeliveryMo;

        @Override
        public MoStringifier getValueStringifier(MoDescriptionHandler descriptionHandler) {
            return new DeliveryStringifier(moAccess);
        }

        @Override
        public MoStringifier getSpecificToolTipStringifier(MoDescriptionHandler descriptionHandler) {
            return null;
        }

        @Override
        public Component getEditor(MoSet moSet, MoSelectionHandler isolatedSelectionHandler,
                                   MoDescriptionHandler descriptionHandler) {
            // The link being edited is captured first because the combo's filter, accept, reads
            // its format while the combo is built.
            currentDeliveryMo = isolatedSelectionHandler.getLastSelectedMo(RepGenerationOutputLinkType.INSTANCE);
            JMoEditorFactory factory = new JMoEditorFactory(moSet, isolatedSelectionHandler, descriptionHandler, false);

            // One combo lists the deliveries of all four stored kinds by name, plus the on-the-fly
            // object that loadData adds; this provider serves as both the filter and the selection
            // listener.
            specificEditor = factory.getSelectionComboBox(
                    new Field[] { RepDeliveryFileSystemType.NAME, RepDeliveryPrinterType.NAME,
                            RepDeliveryMailType.NAME, RepDeliveryBPortalType.NAME },
                    this, false, this);
            specificEditor.setSize(16, 20);
            specificEditor.setOpaque(true);
            specificEditor.setForeground(Color.BLACK);
            specificEditor.setEnabled(true);

            // Listeners
            specificEditor.addFocusListener(this);
            specificEditor.addActionListener(this);

            // Preselects the link's current delivery. For a mail type id with delivery id 5, the
            // mail delivery with key 5 is looked up in the set and selected if present; otherwise
            // the combo keeps its default item.
            Integer typeId = currentDeliveryMo.get(RepGenerationOutputLinkType.DELIVERY_TYPE_ID);
            Integer deliveryId = currentDeliveryMo.get(RepGenerationOutputLinkType.DELIVERY_ID);

            if (TDeliveryTypeType.DELIVERY_FILE_SYSTEM_ID.equals(typeId)) {
                ManagedObject deliveryMo = moSet
                        .findMo(KeyBuilder.createSingle(RepDeliveryFileSystemType.INSTANCE, deliveryId));
                if (deliveryMo != null) {
                    specificEditor.setSelectedItem(deliveryMo);
                }
            }
            if (TDeliveryTypeType.DELIVERY_MAIL_ID.equals(typeId)) {
                ManagedObject deliveryMo = moSet
                        .findMo(KeyBuilder.createSingle(RepDeliveryMailType.INSTANCE, deliveryId));
                if (deliveryMo != null) {
                    specificEditor.setSelectedItem(deliveryMo);
                }
            }
            if (TDeliveryTypeType.DELIVERY_PRINTER_ID.equals(typeId)) {
                ManagedObject deliveryMo = moSet
                        .findMo(KeyBuilder.createSingle(RepDeliveryPrinterType.INSTANCE, deliveryId));
                if (deliveryMo != null) {
                    specificEditor.setSelectedItem(deliveryMo);
                }
            }
            if (TDeliveryTypeType.DELIVERY_B_PORTAL_ID.equals(typeId)) {
                ManagedObject deliveryMo = moSet
                        .findMo(KeyBuilder.createSingle(RepDeliveryBPortalType.INSTANCE, deliveryId));
                if (deliveryMo != null) {
                    specificEditor.setSelectedItem(deliveryMo);
                }
            }
            // On-the-fly delivery has no stored rows, so its shared constant object is selected
            // instead of a lookup.
            if (TDeliveryTypeType.DELIVERY_ON_THE_FLY_ID.equals(typeId)) {
                specificEditor.setSelectedItem(RepDeliveryOnTheFlyType.MO_ON_THE_FLY);
            }
            return specificEditor;
        }

        @Override
        public void editionStopped(Component editor) {
            specificEditor.hidePopup();
        }

        @Override
        public Object getEditorValue() {
            return specificEditor.getSelectedItem();
        }

        @Override
        public void updateValue(MoSet moSet, ManagedObject currentMo, Object value) {
            // An empty selection changes nothing.
            if (value == null) {
                // nothing selected
                return;
            }
            ManagedObject deliverySelectedMo = (ManagedObject) value;
            ObjectType deliveryType = deliverySelectedMo.getObjectType();

            // Field ID of the TDeliveryType value and FieldId of the selected delivery.
            if (RepDeliveryFileSystemType.INSTANCE.equals(deliveryType)) {
                moSet.update(currentMo.getKey(), RepGenerationOutputLinkType.DELIVERY_TYPE_ID,
                        TDeliveryTypeType.MO_FILE_SYSTEM.get(TDeliveryTypeType.ID));

                moSet.update(currentMo.getKey(), RepGenerationOutputLinkType.DELIVERY_ID,
                        deliverySelectedMo.get(RepDeliveryFileSystemType.ID));

            }
            else if (RepDeliveryPrinterType.INSTANCE.equals(deliveryType)) {
                moSet.update(currentMo.getKey(), RepGenerationOutputLinkType.DELIVERY_TYPE_ID,
                        TDeliveryTypeType.MO_PRINTER.get(TDeliveryTypeType.ID));

                moSet.update(currentMo.getKey(), RepGenerationOutputLinkType.DELIVERY_ID,
                        deliverySelectedMo.get(RepDeliveryPrinterType.ID));

            }
            else if (RepDeliveryMailType.INSTANCE.equals(deliveryType)) {
                moSet.update(currentMo.getKey(), RepGenerationOutputLinkType.DELIVERY_TYPE_ID,
                        TDeliveryTypeType.MO_MAIL.get(TDeliveryTypeType.ID));

                moSet.update(currentMo.getKey(), RepGenerationOutputLinkType.DELIVERY_ID,
                        deliverySelectedMo.get(RepDeliveryMailType.ID));
            }
            else if (RepDeliveryBPortalType.INSTANCE.equals(deliveryType)) {
                moSet.update(currentMo.getKey(), RepGenerationOutputLinkType.DELIVERY_TYPE_ID,
                        TDeliveryTypeType.MO_B_PORTAL.get(TDeliveryTypeType.ID));

                moSet.update(currentMo.getKey(), RepGenerationOutputLinkType.DELIVERY_ID,
                        deliverySelectedMo.get(RepDeliveryBPortalType.ID));

            }
            else if (RepDeliveryOnTheFlyType.INSTANCE.equals(deliveryType)) {
                moSet.update(currentMo.getKey(), RepGenerationOutputLinkType.DELIVERY_TYPE_ID,
                        TDeliveryTypeType.MO_ON_THE_FLY.get(TDeliveryTypeType.ID));

                moSet.update(currentMo.getKey(), RepGenerationOutputLinkType.DELIVERY_ID,
                        deliverySelectedMo.get(RepDeliveryOnTheFlyType.ID));
            }
        }

        /**
         * Filter for the delivery combo. A delivery is listed only when the edited link's format
         * is present in the set; printers also need that format's type to be standard PDF. A link
         * with an expert PDF format lists every kind except printers; a link with no format lists
         * nothing.
         */
        @Override
        public boolean accept(ManagedObject deliveryMo) {
            if (currentDeliveryMo != null) {
                Integer formatId = currentDeliveryMo.get(RepGenerationOutputLinkType.FORMAT_ID);
                ManagedObject formatMo = moSet
                        .findMo(KeyBuilder.createSingle(RepFormatType.INSTANCE, formatId));
                if (formatMo == null) {
                    return false;
                }
                if (RepDeliveryPrinterType.INSTANCE.equals(deliveryMo.getObjectType())) {
                    // accept generation to printer (only with Standard Format)
                    Integer formatTypeId = formatMo.get(RepFormatType.FORMAT_TYPE_ID);
                    return TFormatTypeType.MO_STANDARD_PDF.get(TFormatTypeType.ID).equals(formatTypeId);
                }
                return true;
            }
            // Before getEditor has captured a link, no delivery is accepted.
            return false;
        }

        /**
         * Each combo selection is written at once into the edited link, using the panel's own set
         * rather than the table's parameter.
         */
        @Override
        public void selected(ManagedObject mo) {
            updateValue(moSet, currentDeliveryMo, mo);
        }

        @Override
        protected JComponent getCurrentEditor() {
            return specificEditor;
        }
    }

    private class PageEditorProvider extends AbstractCellEditorProvider {

        private JMoComboBox specificEditor;

        private ManagedObject currentDeliveryMo;

        /**
         * A null page id is shown as the ALL_PAGES text, because links never store the
         * placeholder's id; other pages use the standard stringifier for the field.
         */
        @Override
        public MoStringifier getValueStringifier(MoDescriptionHandler descriptionHandler) {
            return new MoStringifier() {
                @Override
                public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
                    Integer page = mo.get(RepGenerationOutputLinkType.PAGE_ID);
                    return page == null ? ALL_PAGES
                            : descriptionHandler.getStringifier(RepGenerationOutputLinkType.PAGE_ID).toString(mo,
                                    moSet);
                }
            };
        }

        @Override
        public MoStringifier getSpecificToolTipStringifier(MoDescriptionHandler descriptionHandler) {
            return null;
        }

        @Override
        public Component getEditor(MoSet moSet, MoSelectionHandler isolatedSelectionHandler,
                                   MoDescriptionHandler moDescriptionHandler) {
            currentDeliveryMo = isolatedSelectionHandler.getLastSelectedMo(RepGenerationOutputLinkType.INSTANCE);
            JMoEditorFactory factory = new JMoEditorFactory(moSet, isolatedSelectionHandler, moDescriptionHandler,
                    false);
            // The placeholder is always listed. Real pages appear only when the link's format is
            // in the set and its type is not expert PDF, so a link with an expert PDF format, or
            // with no format, can only target all pages.
            specificEditor = (JMoComboBox) factory.getEditor(RepGenerationOutputLinkType.PAGE_ID, false, mo -> {
                if (mo.equals(allPagesMo)) {
                    return true;
                }

                ManagedObject formatMo = MoLinkUtils.findTargetMo(currentDeliveryMo,
                        RepGenerationOutputLinkType.FORMAT_ID,
                        moSet);
                if (formatMo == null)
                    return false;

                Integer formatTypeId = formatMo.get(RepFormatType.FORMAT_TYPE_ID);
                Integer expert = TFormatTypeType.MO_EXPERT_PDF.get(TFormatTypeType.ID);
                return !expert.equals(formatTypeId);
            });

            specificEditor.setSize(16, 20);
            specificEditor.setOpaque(true);
            specificEditor.setForeground(Color.BLACK);
            specificEditor.setEnabled(true);

            // Listeners
            specificEditor.addFocusListener(this);
            specificEditor.addActionListener(this);

            ManagedObject pageMo = MoLinkUtils.findTargetMo(currentDeliveryMo,
                    RepGenerationOutputLinkType.PAGE_ID, moSet);

            // A link with no page preselects the placeholder, which matches how the cell is
            // displayed.
            specificEditor.setSelectedItem(pageMo == null ? allPagesMo : pageMo);
            return specificEditor;
        }

        @Override
        public void editionStopped(Component editor) {
            specificEditor.hidePopup();
        }

        @Override
        protected JComponent getCurrentEditor() {
            return specificEditor;
        }

        public Object getEditorValue() {
            return specificEditor.getSelectedItem();
        }

        public void updateValue(MoSet moSet, ManagedObject currentMo, Object value) {
            if (value == null) {
                // nothing selected
                return;
            }
            // The placeholder maps back to a null page id, so the id -1 is never stored in a link.
            if (value.equals(allPagesMo)) {
                moSet.update(currentMo.getKey(), RepGenerationOutputLinkType.PAGE_ID, null);
                return;
            }
            ManagedObject formatMo = (ManagedObject) value;

            // Any other selection is a template page, and its id is stored.
            moSet.update(currentMo.getKey(), RepGenerationOutputLinkType.PAGE_ID,
                    formatMo.get(RepTemplatePageType.ID));
        }
    }

    /**
     * Creation of <code>GenerationEditionPanel</code> for book edition
     *
     * @param moAccess
     *            MoAccess
     * @param bookMo
     *            the ManagedObject of type RepGenerationType
     * @param moSelectionHandler
     *            SelectionHandler for RepGenerationType
     * @param moSet
     *            the MoSet containing the RepGenerationType
     * @param isRightReadOnly
     *            true if user rights are read only
     *
     */
    public GenerationEditionPanel(MoAccess moAccess, ManagedObject bookMo, MoSelectionHandler moSelectionHandler,
                                  MoSet moSet, boolean isRightReadOnly) {
        // Used for books: the caller's set is edited directly, no data is loaded here and no
        // backend change listener is registered.
        this.moAccess = moAccess;
        this.selectionHandler = moSelectionHandler;
        this.generationMo = bookMo;
        this.moSet = moSet;
        this.isRightReadOnly = isRightReadOnly;
        this.descriptionHandler = moAccess.getDescriptionHandler();

        // Enables the delete button whenever the output-link selection changes.
        selectionHandler.addListener(RepGenerationOutputLinkType.INSTANCE, new DeliverySelection());

        this.generationKey = generationMo.getKey();

        this.generationId = generationMo.get(RepGenerationType.ID);

        // The placeholder page is added only if the shared set does not already hold one, so
        // reopening a book does not create a duplicate key.
        Key moKey = KeyBuilder.createSingle(RepTemplatePageType.INSTANCE, -1);
        if (this.moSet.findMo(moKey) == null) {
            this.allPagesMo = this.moSet.create(moKey);
            this.moSet.update(moKey, RepTemplatePageType.NAME, ALL_PAGES);
        }
        // Set before init because createLayout and the table builder read it.
        isBook = true;
        init();
    }

    /**
     * Simple constructor to create the <code>GenerationEditionPanel</code>.
     *
     * @param moAccess
     *            The <code>MoAccess</code>
     * @param generationKey
     *            the <code>Key</code> of {@link RepGenerationType}
     * @param moSelectionHandler
     *            the <code>MoselectionHandler</code> for query selection
     */
    GenerationEditionPanel(MoAccess moAccess, Key generationKey, MoSelectionHandler moSelectionHandler) {
        // Used for plain generations: loadData builds a private set, then init builds the panel on
        // it.
        this.moAccess = moAccess;
        this.selectionHandler = moSelectionHandler;
        this.generationKey = generationKey;
        this.descriptionHandler = moAccess.getDescriptionHandler();

        selectionHandler.addListener(RepGenerationOutputLinkType.INSTANCE, new DeliverySelection());
        // Must come before init, which reads moSet and generationKey.
        loadData();
        init();

        // Registered after the layout exists, because the handlers touch the query combo and the
        // set.
        listener = new ChangesListener();
        moAccess.registerChangesListener(listener);
    }

    private void init() {
        // Depends on moSet, so it runs only after a constructor has provided the set.
        messageStringifier = ClientSideMessageParamStringifier.get(moSet, descriptionHandler,
                BrabetorObjectTypeProvider.get(), moAccess.getLocale());

        // listener can be still present if this method is called by the constructor
        selectionHandler.addListener(RepGenerationOutputLinkType.INSTANCE, new DeliverySelection());

        // Created before createLayout because the variable panels and the delivery table receive
        // it; EmailCheck adds the validation-address rule.
        statusProvider = new MoSetStatusHandler(moSet, new ObjectType[] { RepGenerationType.INSTANCE,
                RepGenerationOutputLinkType.INSTANCE }, descriptionHandler);
        statusProvider.addCheck(new EmailCheck());

        // Re-reads the generation from the set. With the key constructor this is the first place
        // generationMo is assigned, and getMo is expected to find it since loadData queried that
        // id.
        generationMo = moSet.getMo(generationKey);
        Integer mode = generationMo.get(RepGenerationType.DATA_INPUT_TYPE_ID);
        // expertMode is true only when the data input type id equals the SQL query type's id; a
        // null or any other id gives standard mode.
        expertMode = TDataInputTypeType.MO_SQL_QUERY_TYPE.get(TDataInputTypeType.ID).equals(mode);
        modeName = expertMode ? GUIResource.getGuiString("generation.wizard.mode.expert")
                : GUIResource.getGuiString("generation.wizard.mode.standard");

        createLayout();

        // Selecting the generation last lets editors bound to the selection handler show its
        // values.
        selectionHandler.select(generationMo);
    }

    @Override
    protected void createLayout() {

        // Looks up the expert input rows of this generation in the set; standard generations
        // normally have none.
        MoList list = moSet.find(RepExpertInputType.INSTANCE, RepExpertInputType.GENERATION_ID,
                generationMo.get(RepGenerationType.ID));

        // Only in expert mode : There is one expertinputtype for each generation.
        if (list.size() == 1) {
            queryInputMo = list.getFirstOrNull();
            // With zero or several rows, queryInputMo stays null and the query combo is later
            // disabled.
            selectionHandler.select(queryInputMo);
        }

        tabbedPane = new JTabbedPane();
        // Selecting the fusion tab first commits any pending edits and then shows the preview. The
        // preview still runs if commit returns false.
        tabbedPane.addChangeListener(e -> {
            if (FUSION_PANEL_INDEX == tabbedPane.getSelectedIndex()) {
                // save pending modifications before the preview
                if (isModified()) {
                    commit();
                }
                generationFusionPanel.displayFusionPreview();
            }
        });
        // One list-of-values helper is shared by the fusion panel and the variable panel of the
        // active mode.
        LOVHelper lovHelper = LOVHelper.initForGeneration(moAccess, moSet, generationKey);
        generationFusionPanel = new GenerationFusionPanel(moSet, moAccess, selectionHandler,
                generationId, isBook, lovHelper, isRightReadOnly);

        // Expert tab order is main, expert input, fusion, results, which places the fusion panel
        // at index 2 and the results at index 3, matching the two constants.
        if (expertMode) {
            JComponent expertVariablePanel = getExpertVariablePanel(lovHelper);
            // The result panel is created before the main panel because createQueryCombo registers
            // this panel as the combo's listener, and selected calls into it.
            resultQueryPanel = new ResultQueryPanel(messageStringifier, moAccess, this);

            tabbedPane.addTab(modeName, getMainFrontPanel());

            tabbedPane.addTab(descriptionHandler.getName(RepExpertInputType.INSTANCE), expertVariablePanel);

            tabbedPane.addTab(ATRResource.getString("ReportGenerator.fusion"), generationFusionPanel);

            tabbedPane.addTab(ATRResource.getString("reporter.query.result"),
                    IconsResource.getImageIcon("resultset"), resultQueryPanel.createResultsPanel());

            // previewQueryBtn is created inside getMainFrontPanel through createQueryCombo, so
            // these listeners must be added after that call on the line above.
            previewQueryBtn.addActionListener(resultQueryPanel.getAction());
            previewQueryBtn.addActionListener(e -> tabbedPane.setSelectedIndex(SQL_PREVIEW_INDEX));

        }
        else {
            // Standard mode has three tabs, so the fusion panel is still at index 2 and no results
            // tab exists.
            tabbedPane.addTab(modeName, getMainFrontPanel());
            tabbedPane.addTab(descriptionHandler.getName(RepStandardInputType.INSTANCE),
                    getStandardVariablePanel(lovHelper));
            tabbedPane.addTab(ATRResource.getString("ReportGenerator.fusion"), generationFusionPanel);
        }

        tabbedPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setLayout(new BorderLayout());
        add(tabbedPane, BorderLayout.CENTER);
    }

    private JComponent getExpertVariablePanel(LOVHelper lovHelper) {
        // generationMo may not be assigned yet, so it falls back to a lookup by key.
        if (generationMo == null) {
            generationMo = moSet.findMo(generationKey);
        }
        expertVariablePanel = new ExpertVariablePanel(generationMo, queryInputMo, lovHelper,
                selectionHandler, moSet, moAccess, statusProvider, isRightReadOnly, this);
        // queryId stays null when there is no expert input row or it has no query; the variable
        // panel then gets no query.
        Integer queryId = null;
        if (queryInputMo != null) {
            queryId = queryInputMo.get(RepExpertInputType.QUERY_ID);
        }
        if (queryId == null) {
            expertVariablePanel.setQuery(null);
        }
        else {
            // getMo is used for the stored query id, since every query was loaded into the set.
            ManagedObject queryMo = moSet.getMo(KeyBuilder.createSingle(RepQueryType.INSTANCE, queryId));
            expertVariablePanel.setQuery(queryMo);
        }
        Component variables = expertVariablePanel.createLayout();
        JPanel panel = new JPanel(new GridBagLayout());

        panel.add(variables, new GridBagConstraints(0, 0, 1, 1, 1.0d, 1.0d, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        return new JScrollPane(panel);
    }

    private JPanel getStandardVariablePanel(LOVHelper lovHelper) {
        return new StandardVariablePanel(generationMo, lovHelper, moSet,
                selectionHandler, statusProvider, moAccess, isRightReadOnly);
    }

    /**
     * Creates the main front panel of the generation panel
     *
     * @return the front panel inside a scroll pane
     */
    private JComponent getMainFrontPanel() {
        // Editors built by this factory follow the read-only flag, so a user without write rights
        // can only view the fields.
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);
        // set description panel
        JComponent description = editorFactory.getEditor(RepGenerationType.DESCRIPTION,
                RepGenerationType.DESCRIPTION.isNullAllowed());
        description.setMinimumSize(new Dimension(150, 75));
        description.setPreferredSize(new Dimension(150, 75));
        // The name field is built apart from the grid because commit reads its text for the
        // uniqueness check.
        generationName = editorFactory.getJMoTextField(RepGenerationType.NAME, moSet, selectionHandler,
                descriptionHandler, false);
        GUIGridPanelBuilder guiGridPanelBuilder = GUIGridPanelBuilder.init()
                .add(editorFactory.getLabel(RepGenerationType.NAME)).add(generationName)
                .add(editorFactory, RepGenerationType.HAS_TO_BE_VALIDATED).newRow();

        guiGridPanelBuilder
                .add(editorFactory.getLabel(RepGenerationType.DESCRIPTION)).add(description, 3)
                .newRow();
        // Books hide the template editor, since their templates come from book documents.
        if (!isBook) {
            guiGridPanelBuilder
                    .add(editorFactory, RepGenerationType.TEMPLATE_ID,
                            RepGenerationType.TEMPLATE_ID.isNullAllowed(), true, 3)
                    .newRow();
        }
        guiGridPanelBuilder
                .add(editorFactory, RepGenerationType.NAMING_CONVENTION,
                        RepGenerationType.NAMING_CONVENTION.isNullAllowed(), 3).newRow()
                .add(editorFactory, RepGenerationType.VALIDATION_EMAILS,
                        RepGenerationType.VALIDATION_EMAILS.isNullAllowed(), 3).newRow();

        // Adds the query row only in expert mode; in standard mode the grid continues directly
        // with the versioning field.
        createQueryCombo(editorFactory, guiGridPanelBuilder);

        guiGridPanelBuilder.add(editorFactory, RepGenerationType.IS_VERSIONNING_FILE);
        JPanel front = new JPanel(new GridBagLayout());
        JPanel panel = guiGridPanelBuilder.getFilledPanel();

        panel.setBorder(BorderFactory.createTitledBorder(getTitle()));

        generationName.setPreferredSize(new Dimension(250, 20));
        generationName.setMinimumSize(new Dimension(250, 20));

        // The parameter grid only stretches horizontally, while the deliveries panel below gets
        // all extra height (weighty 1).
        front.add(panel, new GridBagConstraints(0, 0, 1, 1, 1.0d, 0.0d, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        front.add(getDeliveriesPanel(editorFactory), new GridBagConstraints(0, 1, 1, 1, 1.0d, 1.0d,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        return new JScrollPane(front);
    }

    /**
     * Builds the border title from the generation type and id. A book with id 12 gets "Book '12'";
     * any other type gets the type's display name followed by '12'. It is empty when no generation
     * is set.
     */
    private String getTitle() {
        String title = "";
        if (generationMo != null) {
            if (TGenerationTypeType.BOOK_TYPE_ID == generationMo.get(RepGenerationType.TYPE)) {
                title = "Book ";
            }
            else {
                title = descriptionHandler.getName(RepGenerationType.INSTANCE);
            }
            title += "'" + generationMo.get(RepGenerationType.ID) + "'";
        }
        return title;
    }

    /**
     * Creates the query combobox panel (Only if expert mode activated)
     *
     * @param editorFactory
     *            an instance of JMoEditorFactory
     * @param guiGridPanelBuilder
     *            An instance of the GridPanelBuilder
     */
    private void createQueryCombo(JMoEditorFactory editorFactory, GUIGridPanelBuilder guiGridPanelBuilder) {
        // Query selection Panel
        if (expertMode) {
            JPanel panQuery = new JPanel(new GridBagLayout());

            // Lists the empty choice and the queries of the expert-generation type only; this
            // panel receives selection changes through selected.
            selectionComboQueries = editorFactory.getSelectionComboBox(RepQueryType.NAME,
                    queryMo -> queryMo == null || TRepQueryTypeType.EXPERT_GENERATION_TYPE_ID
                            .equals(queryMo.get(RepQueryType.TYPE)),
                    isBook, this);

            // Building the preview and edit buttons here sets previewQueryBtn and editQueryAction,
            // which the listener and initial selection below need.
            panQuery.add(createPreviewQueryButton(),
                    new GridBagConstraints(0, 0, 1, 1, 0d, 0d, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
                            new Insets(5, 5, 5, 5), 0, 0));
            panQuery.add(createEditQueryButton(),
                    new GridBagConstraints(1, 0, 1, 1, 0d, 0d, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
                            new Insets(5, 5, 5, 5), 0, 0));
            guiGridPanelBuilder.newRow().add(editorFactory.getLabel(RepQueryType.NAME))
                    .add(selectionComboQueries).add(panQuery);
            // Only non-null selections retarget the edit action, so clearing the combo leaves it
            // on the previous query.
            selectionComboQueries.addActionListener(e -> {
                ManagedObject queryMo = (ManagedObject) selectionComboQueries.getSelectedItem();
                if (queryMo != null) {
                    // when switching queries the edit link references the new one
                    editQueryAction.setSelectedMo(queryMo, false, moSet);
                }
            });
            // Shows the query already stored on the expert input and points the edit action at it.
            if (queryInputMo != null) {
                Integer queryId = queryInputMo.get(RepExpertInputType.QUERY_ID);

                if (queryId != null) {
                    ManagedObject queryMo = moSet.getMo(KeyBuilder.createSingle(RepQueryType.INSTANCE, queryId));
                    selectionComboQueries.getModel().setSelectedItem(queryMo);
                    editQueryAction.setSelectedMo(queryMo, false, moSet);
                }
            }
            // The combo is usable only with an expert input row to write into and with write
            // rights.
            selectionComboQueries.setEnabled(queryInputMo != null && !isRightReadOnly);

            guiGridPanelBuilder.newRow();
        }
    }

    /**
     * <p>
     * getDeliveriesPanel
     * </p>
     *
     * @param editorFactory
     *            a {@link JMoEditorFactory} object.
     * @return a {@link JComponent} object.
     */
    private JComponent getDeliveriesPanel(JMoEditorFactory editorFactory) {

        // Generation delivery table buttons panel
        JToolBar toolBar = new JToolBar();
        // Toolbar order: create and delete output links, then open the selected link's format or
        // delivery.
        toolBar.add(createNewDeliveryButton(editorFactory));
        toolBar.add(createDeleteDeliverButton(editorFactory));
        toolBar.addSeparator();
        toolBar.add(createViewFormatButton());
        toolBar.add(createViewDeliveryButton());

        JPanel deliveriesPanel = new JPanel(new BorderLayout());
        deliveriesPanel.add(toolBar, BorderLayout.NORTH);
        deliveriesPanel.add(getDeliveryTablePanel(), BorderLayout.CENTER);

        String title = descriptionHandler.getName(RepGenerationOutputLinkType.INSTANCE);
        deliveriesPanel.setBorder(BorderFactory.createTitledBorder(title));
        return deliveriesPanel;
    }

    /**
     * The delivery table edits output links straight in the shared set with the shared selection
     * handler and status checks.
     */
    private JComponent getDeliveryTablePanel() {
        JMoTableBuilder moTableBuilder = JMoTableBuilder.init(RepGenerationOutputLinkType.INSTANCE, moSet,
                selectionHandler, descriptionHandler, statusProvider, isRightReadOnly);
        // Format and delivery columns always get custom editors; the page column exists only for
        // plain generations.
        moTableBuilder.addEditableColumn(RepGenerationOutputLinkType.FORMAT_ID, new FormatEditorProvider());
        moTableBuilder.addEditableColumn(RepGenerationOutputLinkType.DELIVERY_ID, new DeliveryEditorProvider());
        if (!isBook) {
            moTableBuilder.addEditableColumn(RepGenerationOutputLinkType.PAGE_ID, new PageEditorProvider());
        }


        // Filter on Generation id
        moTableBuilder.setFilter(mo -> {
            Integer generationId = mo.get(RepGenerationOutputLinkType.GENERATION_ID);
            return generationMo.get(RepGenerationType.ID).equals(generationId);
        });

        JMoTable table = moTableBuilder.getTable();
        table.setRowHeight(24);
        table.setName("tableDeliveries");
        JScrollPane scrollPane = new JScrollPane(table);

        scrollPane.getViewport().setPreferredSize(new Dimension(150, 180));
        return scrollPane;
    }

    private JButton createDeleteDeliverButton(JMoEditorFactory editorFactory) {
        DeleteDeliveryAction deleteDeliveryAction = new DeleteDeliveryAction();
        deleteDeliveryBtn = editorFactory.getJButton(JButtonBuilder.init().withAbstractAction(deleteDeliveryAction));
        deleteDeliveryBtn.setName("removeButton");
        // Starts disabled; DeliverySelection enables it once a link is selected and editing is
        // allowed.
        deleteDeliveryBtn.setEnabled(false);
        return deleteDeliveryBtn;
    }

    private JMoFrameButton createViewDeliveryButton() {
        // Button opening the delivery of the selected output link
        OpenDeliveryFrameAction OpenDeliveryFrameAction = new OpenDeliveryFrameAction(moAccess, selectionHandler, moSet);
        JMoFrameButton viewDeliveyButton = new JMoFrameButton(OpenDeliveryFrameAction,
                RepGenerationOutputLinkType.INSTANCE, selectionHandler);
        viewDeliveyButton.setName("viewDelivey");
        return viewDeliveyButton;
    }

    /**
     * Opens the format of the selected output link, guarded by the output-format right; the label
     * is removed so only the icon and tooltip remain.
     */
    private class FormatFrameAction extends ReportingOpenFrameAction {
        private FormatFrameAction(MoSelectionHandler selectionHandler) {
            super(RepGenerationOutputLinkType.INSTANCE, RepGenerationOutputLinkType.ID, selectionHandler,
                    IconsResource.getImageIcon("format"), GenerationEditionPanel.this.moAccess,
                    TechUnitRightType.REPORTING_OUTPUT_FORMAT);
            removeLabel();
            putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("view.format"));
            putValue(Action.LONG_DESCRIPTION, ATRResource.getString("view.format"));
        }

        @Override
        public void actionPerformed() {
            // Reads the format id from the last selected link and asks the inherited converter to
            // open that format.
            ManagedObject outputLinkMO = selectionHandler.getLastSelectedMo(RepGenerationOutputLinkType.INSTANCE);
            Integer formatId = outputLinkMO.get(RepGenerationOutputLinkType.FORMAT_ID);

            fixActionConverter.processOpenAction(RepFormatType.INSTANCE, formatId);
        }
    }

    private JButton createViewFormatButton() {
        FormatFrameAction frameAction = new FormatFrameAction(selectionHandler);
        JMoFrameButton viewFormatButton = new JMoFrameButton(frameAction,
                RepGenerationOutputLinkType.INSTANCE, selectionHandler);
        viewFormatButton.setName("viewFormat");
        return viewFormatButton;
    }

    private JButton createPreviewQueryButton() {
        PreviewQueryFrameAction previewQueryAction = new PreviewQueryFrameAction(selectionHandler, moAccess, this);
        // Frame button bound to query selection, so it follows the query chosen in the combo.
        previewQueryBtn = new JMoFrameButton(previewQueryAction, RepQueryType.INSTANCE,
                selectionHandler);
        previewQueryBtn.setName("viewQuery");
        return previewQueryBtn;
    }

    private JButton createEditQueryButton() {
        // Opens the chosen query for editing, guarded by the queries right; its target is set
        // through setSelectedMo from the combo.
        editQueryAction = new ReportingOpenFrameAction(RepQueryType.INSTANCE, RepQueryType.ID, selectionHandler,
                IconsResource.getImageIcon("button-edit"), ATRResource.getString("button.Edit") + "...", moAccess,
                TechUnitRightType.REPORTING_QUERIES);

        JMoFrameButton editQueryButton = new JMoFrameButton(editQueryAction, RepQueryType.INSTANCE,
                selectionHandler);
        editQueryButton.setName("editQuery");
        return editQueryButton;

    }

    private JButton createNewDeliveryButton(JMoEditorFactory editorFactory) {
        CreateDeliveryAction action = new CreateDeliveryAction();
        // Unlike the delete button, this one keeps the factory's default enabled state.
        JButton createDeliveryBtn = editorFactory.getJButton(JButtonBuilder.init().withAbstractAction(action));
        createDeliveryBtn.setName("createButton");
        return createDeliveryBtn;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadData() {
        // The generation id filters almost every query in the batch that follows. The batch loads
        // reference tables whole, joins template, page, variable and list-of-value rows through
        // this generation, and adds every delivery plus the on-the-fly delivery objects.
        generationId = generationKey.getValue(RepGenerationType.ID);
        // loads from the Backend all the necessary mos in a new moset
        moSet = MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess
                        .runQueries(new MoQuery[] {
                                moAccess.startQuery(ATTRParamType.INSTANCE).selectAll(),
                                moAccess.startQuery(TFormatTypeType.INSTANCE).selectAll(),
                                moAccess.startQuery(TTemplateCategoryType.INSTANCE).selectAll(),
                                moAccess.startQuery(TTemplateCategoryLgType.INSTANCE).selectAll(),
                                moAccess.startQuery(RepTemplateLgType.INSTANCE).selectAll(),
                                moAccess.startQuery(TFieldTypeType.INSTANCE).selectAll(),
                                moAccess.startQuery(TBookCategoryType.INSTANCE).selectAll(),
                                moAccess.startQuery(TBookCategoryLgType.INSTANCE).selectAll(),
                                moAccess.startQuery(RepTemplateType.INSTANCE,
                                        Constraints.and(
                                                Constraints.equal(RepGenerationType.TEMPLATE_ID, RepTemplateType.ID),
                                                Constraints.equal(RepGenerationType.ID, generationId)))
                                        .selectAll(),
                                moAccess.startQuery(RepGenerationType.INSTANCE,
                                        Constraints.equal(RepGenerationType.ID, generationId)).selectAll(),
                                moAccess.startQuery(RepGenerationOutputLinkType.INSTANCE, Constraints
                                        .equal(RepGenerationOutputLinkType.GENERATION_ID, generationId)).selectAll(),

                                moAccess.startQuery(RepTemplateVariableType.INSTANCE,
                                        Constraints.and(
                                                Constraints.equal(RepGenerationType.TEMPLATE_ID,
                                                        RepTemplateVariableType.TEMPLATE_ID),
                                                Constraints.equal(RepGenerationType.ID, generationId)))
                                        .selectAll(),
                                moAccess.startQuery(RepGenerationFusionVariableType.INSTANCE,
                                        Constraints.and(
                                                Constraints.equal(RepGenerationFusionVariableType.GENERATION_ID,
                                                        RepGenerationType.ID),
                                                Constraints.equal(RepGenerationType.ID, generationId)))
                                        .selectAll(),

                                moAccess.startQuery(RepListOfValueType.INSTANCE,
                                        Constraints.and(Constraints.equal(RepTemplateVariableType.LIST_OF_VALUE_ID,
                                                RepListOfValueType.ID), Constraints
                                                .equal(RepGenerationType.TEMPLATE_ID, RepTemplateVariableType.TEMPLATE_ID),
                                                Constraints.equal(RepGenerationType.ID, generationId)))
                                        .selectAll(),

                                moAccess.startQuery(RepTemplatePageType.INSTANCE,
                                        Constraints.and(Constraints.equal(RepGenerationType.TEMPLATE_ID,
                                                RepTemplatePageType.TEMPLATE_ID),
                                                Constraints.equal(RepGenerationType.ID, generationId)))
                                        .selectAll(),

                                moAccess.startQuery(RepExpertInputType.INSTANCE,
                                        Constraints.equal(RepExpertInputType.GENERATION_ID, generationId)).selectAll(),

                                moAccess
                                        .startQuery(RepExpertVariableType.INSTANCE,
                                                Constraints.and(
                                                        Constraints.equal(RepExpertInputType.ID,
                                                                RepExpertVariableType.EXPERT_INPUT_ID),
                                                        Constraints.equal(RepExpertInputType.GENERATION_ID,
                                                                generationId)))
                                        .selectAll(),

                                moAccess
                                        .startQuery(RepStandardInputType.INSTANCE,
                                                Constraints.equal(RepStandardInputType.GENERATION_ID, generationId))
                                        .selectAll(),

                                moAccess.startQuery(RepStandardInputColumnsType.INSTANCE,
                                        Constraints.and(Constraints.equal(
                                                RepStandardInputType.ARRAY_INPUT_COLUMNS_ID,
                                                RepStandardInputColumnsType.ID),
                                                Constraints.equal(RepStandardInputType.GENERATION_ID,
                                                        generationId)))
                                        .selectAll(),

                                moAccess.startQuery(RepStandardInputValuesType.INSTANCE,
                                        Constraints.and(Constraints.equal(RepStandardInputType.ID,
                                                RepStandardInputValuesType.ARRAY_INPUT_ID),
                                                Constraints.equal(RepStandardInputType.GENERATION_ID, generationId)))
                                        .selectAll(),

                                moAccess.startQuery(RepQueryType.INSTANCE).selectAll(),

                                moAccess.startQuery(RepFormatType.INSTANCE,
                                        Constraints.notEqual(RepFormatType.ID, -4))
                                        .selectAll(),
                                // All the instances of the delivery
                                moAccess.startQuery(RepDeliveryFileSystemType.INSTANCE).selectAll(),
                                moAccess.startQuery(RepDeliveryPrinterType.INSTANCE).selectAll(),
                                moAccess.startQuery(RepDeliveryMailType.INSTANCE).selectAll(),
                                moAccess.startQuery(RepDeliveryBPortalType.INSTANCE).selectAll(),
                                moAccess.startQuery(WFProcessTemplateType.INSTANCE).selectAll() }))
                // On the fly delivery
                .addAll(RepDeliveryOnTheFlyType.INSTANCE.getInitialMos()).getMoSet();
        // Template variables are loaded a second time by a mode-specific query. Plain generations
        // reach them through the generation's template, and books through their template-type book
        // documents.
        List<ManagedObject> repTemplateVariableMos;
        if (!isBook) {
            repTemplateVariableMos = moAccess.runQueries(new MoQuery[] {
                    moAccess.startQuery(RepTemplateVariableType.INSTANCE,
                            Constraints.and(Constraints.equal(RepGenerationType.TEMPLATE_ID,
                                    RepTemplateVariableType.TEMPLATE_ID),
                                    Constraints.equal(RepGenerationType.ID, generationId)))
                            .selectAll() });
        }
        else {
            repTemplateVariableMos = moAccess.runQueries(new MoQuery[] {
                    moAccess.startQuery(RepTemplateVariableType.INSTANCE,
                            Constraints.and(
                                    Constraints.and(
                                            Constraints.equal(RepBookDocumentType.BOOK_ID,
                                                    generationMo.get(RepGenerationType.ID)),
                                            Constraints.equal(RepBookDocumentType.TYPE,
                                                    TBookDocumentTypeType.TEMPLATE_DOCUMENT_TYPE_ID)),
                                    Constraints.equal(RepTemplateVariableType.TEMPLATE_ID,
                                            RepBookDocumentType.TEMPLATE_ID)))
                            .selectAll() });
        }
        // Replaces the template variable rows from the batch with the list just read, so only this
        // result stays in the set.
        moSet.reset(new ObjectType[] { RepTemplateVariableType.INSTANCE }, repTemplateVariableMos);

        // Adds the all-pages placeholder with id -1, which the page combo lists; commit leaves it
        // out when applying changes.
        Key moKey = KeyBuilder.createSingle(RepTemplatePageType.INSTANCE, -1);
        allPagesMo = moSet.create(moKey);
        moSet.update(moKey, RepTemplatePageType.NAME, ALL_PAGES);

        moSet.rebase();
    }

    @Override
    public boolean isModified() {
        // Any pending create, update or delete in the set counts, including edits made by the
        // variable and fusion panels that share it.
        return moSet.containsChanges();
    }

    @Override
    public boolean commit() {
        // check unicity of name
        List<ManagedObject> generationMos = moAccess.startQuery(RepGenerationType.INSTANCE,
                Constraints.and(Constraints.equal(RepGenerationType.NAME, generationName.getText()),
                        Constraints.notEqual(RepGenerationType.ID, generationMo.get(RepGenerationType.ID))))
                .selectAll().execute();

        // Another generation already using the typed name (its id differs) stops the commit with
        // an error dialog before anything is sent.
        if (!generationMos.isEmpty()) {
            // Show modal dialog:
            MessageDialog.showMessageDialog(this, Message.error("msg.reportGenerator.generationNameAlreadyExists")
                    .set("NAME", generationName.getText()).format(MessageParamStringifier.NULL));
            return false;
        }

        // The modifier user and date are written into the set before the checks, so they stay
        // there even when validation fails.
        moSet.update(generationKey, RepGenerationType.MODIF_USER_ID, moAccess.getUserId());
        moSet.update(generationKey, RepGenerationType.REC_MODIF_DATE, new Date());

        // Reruns every registered check, EmailCheck included; any message opens the status dialog
        // and stops the commit.
        statusProvider.refresh();
        if (statusProvider.hasMessages()) {
            // Echec de la validation de l'assistant
            JMoStatusTableDialog.init(moSet, statusProvider.getReportMessages(), descriptionHandler, this).get()
                    .showDialog();
            return false;
        }
        // Object types the fusion panel reports as excluded are passed to applyChanges to keep
        // them out of this commit.
        Set<ObjectType> excludedObjectTypes = generationFusionPanel.getExcludedObjectTypes();

        return moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT,
                moKey -> {
                    // The key filter skips only the placeholder page. A template page key with id
                    // -1 returns false and is not sent, while a page with id 7 or a key of any
                    // other type returns true.
                    return !moKey.getObjectType().equals(RepTemplatePageType.INSTANCE)
                            || !moKey.getValue(RepTemplatePageType.ID).equals(Integer.valueOf(-1));
                }, excludedObjectTypes.toArray(new ObjectType[0]));
    }

    @Override
    public void selected(ManagedObject mo) {
        // The result panel always receives the new query, even when there is no expert input to
        // update.
        resultQueryPanel.setQuery(mo);
        if (queryInputMo == null || selectionComboQueries == null) {
            return;
        }
        // Keeps the handler's query selection in step with the combo, so the query buttons follow
        // the current choice.
        if (mo == null) {
            selectionHandler.clearSelection(RepQueryType.INSTANCE);
        }
        else {
            selectionHandler.select(mo);
        }
        Integer newQueryId = mo == null ? null : (Integer) mo.get(RepQueryType.ID);
        Integer previousQueryId = queryInputMo.get(RepExpertInputType.QUERY_ID);

        // Choosing the query already stored returns early; a null choice always goes on to the
        // update, even if no query was stored.
        if (newQueryId != null && newQueryId.equals(previousQueryId)) {
            return; // No Changes on selected values
        }
        moSet.update(queryInputMo.getKey(), RepExpertInputType.QUERY_ID, mo == null ? null : newQueryId);

        // if the query is changed then the dynamic variables become static
        Integer dynamicType = TVariableTypeType.MO_DYNAMIC.get(TVariableTypeType.ID);
        Integer staticType = TVariableTypeType.MO_STATIC.get(TVariableTypeType.ID);

        List<ManagedObject> allVariables = moSet.getAll(RepExpertVariableType.INSTANCE,
                new MoFieldFilter(RepExpertVariableType.EXPERT_INPUT_ID,
                        queryInputMo.get(RepExpertInputType.ID)));
        for (ManagedObject expertVariableMo : allVariables) {
            Integer integer = expertVariableMo.get(RepExpertVariableType.VARIABLE_TYPE_ID);
            if (dynamicType.equals(integer)) {
                moSet.update(expertVariableMo.getKey(), RepExpertVariableType.VARIABLE_TYPE_ID, staticType);
                moSet.update(expertVariableMo.getKey(), RepExpertVariableType.VARIABLE_VALUE, null);
            }
        }
        // The variable panel is updated last, after its variables have been rewritten.
        expertVariablePanel.setQuery(mo);
        revalidate();
    }

    /**
     * Stops backend change updates, then empties the set of the object types the fusion panel
     * excludes.
     */
    public void dispose() {
        moAccess.unregisterChangesListener(listener);
        int size = generationFusionPanel.getExcludedObjectTypes().size();
        moSet.reset(generationFusionPanel.getExcludedObjectTypes().toArray(new ObjectType[size]),
                Collections.emptyList());
    }

    /**
     * Status check for generations that need validation: a validation email list must be present
     * and parseable.
     */
    private static class EmailCheck implements MoCheck {

        @Override
        public ObjectType getTargetType() {
            return RepGenerationType.INSTANCE;
        }

        @Override
        public ObjectType[] getOtherExpectedTypes() {
            return new ObjectType[] { };
        }

        @Override
        public void process(ManagedObject mo, Date beginDate, Date today, ReadOnlyMoSet moSet,
                            QueryBuilderFactory queryBuilderFactory, MoReport moReport) {

            Boolean hasToBeValidated = mo.get(RepGenerationType.HAS_TO_BE_VALIDATED);

            // Nothing is checked when validation is off.
            if (hasToBeValidated) {
                String emails = mo.get(RepGenerationType.VALIDATION_EMAILS);
                // An empty address list gets the missing-address error; otherwise the list is
                // parsed.
                if (StringUtils.isEmptyString(emails)) {
                    moReport.addMessage(mo.getKey(), RepGenerationType.VALIDATION_EMAILS,
                            Message.error("msg.reportGenerator.nullValidationAdress"));
                }
                else {
                    try {
                        if (StringUtils.isEmptyString(emails)) {
                            moReport.addMessage(mo.getKey(), RepGenerationType.VALIDATION_EMAILS,
                                    Message.error("msg.reportGenerator.invalidValidationAdress").set("CAUSE", ""));
                        }
                        // Parses a comma-separated address list in non-strict mode; any parse
                        // exception becomes the invalid-address error, with the exception's
                        // message as CAUSE.
                        InternetAddress.parse(emails, false);
                    }
                    catch (Exception e) {
                        moReport.addMessage(mo.getKey(), RepGenerationType.VALIDATION_EMAILS,
                                Message.error("msg.reportGenerator.invalidValidationAdress")
                                        .set("CAUSE", e.getLocalizedMessage()));
                    }
                }
            }
        }

        @Override
        public void reset() {
        }
    }

    /**
     * Keeps the delete button in step with the output-link selection; read-only users never get it
     * enabled.
     */
    private class DeliverySelection implements MoSingleSelectionListener {
        @Override
        public void moSelected(ManagedObject mo) {
            deleteDeliveryBtn.setEnabled(mo != null && !isRightReadOnly);
        }
    }

    /**
     * Keeps the local set in step with backend changes and repairs links to rows deleted
     * elsewhere; getFilter returns this listener itself, so only the object types registered in
     * the constructor are passed on.
     */
    private class ChangesListener implements MoChangesListener, MoChangesListener.ChangesFilter {

        private final Set<ObjectType> requestedObjectTypes = new HashSet<>();

        /**
         * Twenty types are requested, covering templates, the generation, its links, inputs,
         * queries, formats and the four stored delivery kinds; changes to other loaded types are
         * not passed on.
         */
        private ChangesListener() {
            requestedObjectTypes.add(TTemplateCategoryType.INSTANCE);
            requestedObjectTypes.add(TTemplateCategoryLgType.INSTANCE);
            requestedObjectTypes.add(RepTemplateLgType.INSTANCE);
            requestedObjectTypes.add(TFieldTypeType.INSTANCE);
            requestedObjectTypes.add(RepTemplateType.INSTANCE);
            requestedObjectTypes.add(RepGenerationType.INSTANCE);
            requestedObjectTypes.add(RepGenerationOutputLinkType.INSTANCE);
            requestedObjectTypes.add(RepTemplateVariableType.INSTANCE);
            requestedObjectTypes.add(RepTemplatePageType.INSTANCE);

            requestedObjectTypes.add(RepExpertInputType.INSTANCE);
            requestedObjectTypes.add(RepExpertVariableType.INSTANCE);
            requestedObjectTypes.add(RepStandardInputType.INSTANCE);
            requestedObjectTypes.add(RepStandardInputColumnsType.INSTANCE);
            requestedObjectTypes.add(RepStandardInputValuesType.INSTANCE);

            requestedObjectTypes.add(RepQueryType.INSTANCE);
            requestedObjectTypes.add(RepFormatType.INSTANCE);

            requestedObjectTypes.add(RepDeliveryFileSystemType.INSTANCE);
            requestedObjectTypes.add(RepDeliveryPrinterType.INSTANCE);
            requestedObjectTypes.add(RepDeliveryMailType.INSTANCE);
            requestedObjectTypes.add(RepDeliveryBPortalType.INSTANCE);
        }

        @Override
        public void changesOccured(Changes changes) {
            // Rebases the set on the incoming changes first; the invalidation steps after it then
            // search the updated set.
            moSet.rebase(changes);
            invalidateDeletedFormats(changes.getDeleteKeys(RepFormatType.INSTANCE));
            // Output links that point to a deleted delivery are reset to the "no delivery" state:
            // delivery id null and type -1.
            invalidateDeletedDeliveries(changes.getDeleteKeys(RepDeliveryFileSystemType.INSTANCE),
                    RepDeliveryFileSystemType.ID,
                    TDeliveryTypeType.DELIVERY_FILE_SYSTEM_ID);
            invalidateDeletedDeliveries(changes.getDeleteKeys(RepDeliveryPrinterType.INSTANCE),
                    RepDeliveryPrinterType.ID,
                    TDeliveryTypeType.DELIVERY_PRINTER_ID);
            invalidateDeletedDeliveries(changes.getDeleteKeys(RepDeliveryMailType.INSTANCE),
                    RepDeliveryMailType.ID,
                    TDeliveryTypeType.DELIVERY_MAIL_ID);
            invalidateDeletedDeliveries(changes.getDeleteKeys(RepDeliveryBPortalType.INSTANCE),
                    RepDeliveryBPortalType.ID,
                    TDeliveryTypeType.DELIVERY_B_PORTAL_ID);
            // Runs last, after formats and deliveries have been repaired.
            invalidateDeletedQueries(changes.getDeleteKeys(RepQueryType.INSTANCE));
            revalidate();
        }

        private void invalidateDeletedQueries(Collection<Key> deleteKeys) {
            // An empty collection, or standard mode, leaves everything unchanged.
            if (deleteKeys.isEmpty()) {
                return;
            }
            if (expertMode) {
                // Refreshes the combo's items; then every expert input still pointing at a deleted
                // query id has its query cleared.
                MoSelectionComboModel model = (MoSelectionComboModel) selectionComboQueries.getModel();
                model.update(); // We cannot use those keys as selected item in the model has already been set to
                                // null on deletion

                // some of the deleted mos may have been selected by an inputexpert mo : these relations must be updated
                for (Key key : deleteKeys) {
                    MoList inputMos = moSet.find(RepExpertInputType.INSTANCE, RepExpertInputType.QUERY_ID,
                            key.getValue(RepQueryType.ID));
                    for (ManagedObject inputMo : inputMos) {
                        moSet.update(inputMo.getKey(), RepExpertInputType.QUERY_ID, null);
                    }
                }
            }
        }

        /**
         * Resets the links that point to one kind of deleted delivery. Both id and type must
         * match, because ids from different delivery tables can be equal. If mail delivery 7 is
         * deleted, a link to mail 7 is reset, but a link to printer 7 stays.
         */
        private void invalidateDeletedDeliveries(Collection<Key> deleteKeys, IntegerField idField,
                                                 Integer deliveryTypeId) {
            if (deleteKeys.isEmpty()) {
                return;
            }
            for (Key deletedKey : deleteKeys) {
                List<ManagedObject> list = moSet.getAll(RepGenerationOutputLinkType.INSTANCE, mo -> {
                    Integer typeId = mo.get(RepGenerationOutputLinkType.DELIVERY_TYPE_ID);
                    Integer id = mo.get(RepGenerationOutputLinkType.DELIVERY_ID);
                    return deletedKey.getValue(idField).equals(id) && (deliveryTypeId.equals(typeId));
                });
                for (ManagedObject mo : list) {
                    moSet.update(mo.getKey(), RepGenerationOutputLinkType.DELIVERY_ID, null);
                    moSet.update(mo.getKey(), RepGenerationOutputLinkType.DELIVERY_TYPE_ID, -1);
                }
            }
        }

        /**
         * Clears the format of every link that used a deleted format, so FormatEditorProvider
         * offers its combo again for that row.
         */
        private void invalidateDeletedFormats(Collection<Key> deleteKeys) {
            if (deleteKeys.isEmpty()) {
                return;
            }
            for (Key deleteKey : deleteKeys) {
                MoList list = moSet.find(RepGenerationOutputLinkType.INSTANCE,
                        RepGenerationOutputLinkType.FORMAT_ID, deleteKey.getValue(RepFormatType.ID));
                for (ManagedObject mo : list) {
                    moSet.update(mo.getKey(), RepGenerationOutputLinkType.FORMAT_ID, null);
                }
            }
        }

        @Override
        public ChangesFilter getFilter() {
            return this;
        }

        /**
         * A change is passed on when its key's object type is one of the requested types.
         */
        @Override
        public boolean shouldPropagate(Key key, ManagedObject initialMo) {
            return requestedObjectTypes.contains(key.getObjectType());
        }
    }
}
