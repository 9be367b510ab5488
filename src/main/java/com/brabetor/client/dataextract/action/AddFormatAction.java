/*
 * Lets the user create a data-extract format in the selected folder through a modal dialog.
 * CreatePanel keeps the user's input in a scratch object inside its own MoSet, and selection
 * listeners keep the chosen universe and template model consistent. Once the input passes
 * validation, actionPerformed creates the format in parentMoSet and writes its code, name, empty
 * description, folder id and XML. The XML comes from the template model with placeholders filled
 * in, or from a generated empty document. Instrument prompts are added when the universe has
 * security-typogen fields, and the new key is then passed to the callback.
 */
package com.brabetor.client.dataextract.action;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dataextract.prompt.DEPromptUtils;
import com.brabetor.client.dataextract.utils.DataExtractUtils;
import com.brabetor.client.dataextract.utils.SelectionHelper;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.LikeMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.rights.Access;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.utils.JComboUtils;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.interfaces.dataextract.model.DataType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxFormatType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxPromptType;
import com.brabetor.interfaces.dataextract.model.universes.DEFieldType;
import com.brabetor.interfaces.dataextract.model.universes.DETemplateModelType;
import com.brabetor.interfaces.dataextract.model.universes.DEUniverseType;
import com.brabetor.metamodel.dataextract.DETemplateType;
import com.brabetor.metamodel.misc.FolderType;
import com.brabetor.metamodel.reporting.input.RepQueryType;
import com.brabetor.metamodel.typology.TDataProviderType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.StringWriter;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.saxstack.utils.XmlUtils;
import org.saxstack.writer.RootXmlTag;

public class AddFormatAction extends MoAction {

    /**
     * Substring used in a LIKE filter on field unique names; any match within the chosen universe
     * makes the new format get instrument prompts.
     */
    private static final String SECURITY_TYPOGEN_STRING = "security-typogen";
    private final MoDescriptionHandler descriptionHandler;
    private final MoSet parentMoSet;
    private final Component parent;
    private final OnValidateFunctor onValidateFunctor;
    private final MoAccess moAccess;

    public AddFormatAction(final ImageIcon addFormatIcon, final MoSelectionHandler selectionHandler,
            final MoDescriptionHandler descriptionHandler, MoSet parentMoSet, boolean rightReadOnly, final Component parent,
            final OnValidateFunctor onValidateFunctor, final MoAccess moAccess) {
        // The action is bound to format (DETemplateType) objects; a read-only right gives
        // Access.NONE, otherwise Access.FULL.
        super(DETemplateType.INSTANCE, selectionHandler, rightReadOnly ? Access.NONE : Access.FULL);
        this.descriptionHandler = descriptionHandler;
        this.parentMoSet = parentMoSet;
        this.parent = parent;
        this.onValidateFunctor = onValidateFunctor;
        this.moAccess = moAccess;
        // One localized text serves as tooltip, long description and displayed name.
        final String label = ATRResource.getString("deformat.create");
        this.putValue(SHORT_DESCRIPTION, label);
        this.putValue(LONG_DESCRIPTION, label);
        this.putValue(NAME, label);
        this.putValue(SMALL_ICON, addFormatIcon);
    }

    @Override
    public void actionPerformed() {
        // Does nothing unless the action's object type is the format type.
        if (!DETemplateType.INSTANCE.equals(getObjectType())) {
            return;
        }
        final CreatePanel addFormatPanel = new CreatePanel(this.parentMoSet, this.descriptionHandler);

        final JOptionPane opt = new JOptionPane(addFormatPanel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        final JDialog dialog = opt.createDialog(this.parent, ATRResource.getString("deFormat.addFormat.title"));
        opt.selectInitialValue();
        // The dialog is shown again until isOk passes. Option value 0 is JOptionPane.OK_OPTION, so
        // Cancel or closing the window (a null value) disposes the dialog and abandons creation.
        // isOk writes its reason into the alert label, so the reopened dialog shows why.
        do {
            dialog.pack();
            dialog.setVisible(true);
            if (!Integer.valueOf(0).equals(opt.getValue())) {
                dialog.dispose();
                return;
            }
        }
        while (!addFormatPanel.isOk());
        dialog.dispose();
        // The id comes from the data access sequence; the key must exist in parentMoSet before any
        // of its fields are updated.
        final Integer formatNextId = this.moAccess.getNextId(DETemplateType.INSTANCE);
        final Key formatKey = KeyBuilder.createSingle(DETemplateType.INSTANCE, formatNextId);
        this.parentMoSet.create(formatKey);
        this.parentMoSet.update(formatKey, DETemplateType.CODE, addFormatPanel.getFormatCode());
        this.parentMoSet.update(formatKey, DETemplateType.NAME, addFormatPanel.getFormatName());
        this.parentMoSet.update(formatKey, DETemplateType.DESCRIPTION, "");
        // The folder is the last selected folder; with none selected, FOLDER_ID is stored as null.
        final ManagedObject folder = this.selectionHandler.getLastSelectedMo(FolderType.INSTANCE);
        Integer folderId = null;
        if (folder != null) {
            folderId = folder.get(FolderType.ID);
        }
        this.parentMoSet.update(formatKey, DETemplateType.FOLDER_ID, folderId);
        final Integer universeId = addFormatPanel.getUniverseId();
        // isOk guarantees a non-null universe id, and the universe objects shown in the dialog
        // come from parentMoSet, so getFirst finds the chosen universe here. Loading runs before
        // the prompt lookup, which reads this universe's DEField rows from parentMoSet.
        final ManagedObject universeMo = this.parentMoSet.find(DEUniverseType.INSTANCE, DEUniverseType.ID, universeId).getFirst();
        DataExtractUtils.loadUniverseIfNecessary(this.moAccess, this.parentMoSet, this.parent, universeMo);
        final String instrumentPrompts = getInstrumentPromptValueXml(universeId);
        String xml;
        if (addFormatPanel.getTemplateId() != null) {
            final ManagedObject templateMo = this.parentMoSet.find(DETemplateModelType.INSTANCE, DETemplateModelType.ID,
                    addFormatPanel.getTemplateId()).getFirst();
            // Replaces every $$CODE$$ and $$NAME$$ placeholder with the entity-converted code and
            // name. For example, with code EQ1, code="$$CODE$$" becomes code="EQ1".
            xml = templateMo.get(DETemplateModelType.XML).replace("$$CODE$$",
                    XmlUtils.convertEntities(addFormatPanel.getFormatCode())).replace("$$NAME$$",
                    XmlUtils.convertEntities(addFormatPanel.getFormatName()));

            // Only a literal empty <prompts/> element is replaced, so a template written any other
            // way keeps its own prompts section unchanged.
            if (StringUtils.isNotEmpty(instrumentPrompts)) {
                xml = xml.replace("<prompts/>", instrumentPrompts);
            }
        } else {
            // Without a template model, the utility builds the document from code, name, universe
            // and the prompt XML, which may be an empty string.
            xml = DataExtractUtils.createEmptyXml(this.parentMoSet, addFormatPanel.getFormatCode(),
                    addFormatPanel.getFormatName(), universeId, instrumentPrompts);
        }
        this.parentMoSet.update(formatKey, DETemplateType.XML, xml);
        // Called only after the XML is stored, so the callback sees a complete format.
        this.onValidateFunctor.validate(formatKey);
    }

    /**
     * Returns "" unless the universe has at least one field whose unique name contains
     * "security-typogen". On a match, the data source prompt always comes first. The validity date
     * prompt is appended unless the universe's unique name is in the excluded list. Example: a
     * matching universe that is not excluded yields two prompts, data source then validity date.
     */
    private String getInstrumentPromptValueXml(Integer universeId) {
        final MoList deFieldMos = this.parentMoSet.getAll(DEFieldType.INSTANCE,
                new AndFilter(new MoFilter[] { new MoFieldFilter(DEFieldType.UNIVERSE_ID, universeId),
                        new LikeMoFilter(DEFieldType.UNIQUE_NAME, "%" + SECURITY_TYPOGEN_STRING + "%") }));
        if (deFieldMos.isNotEmpty()) {
            final MoList promptMos = new MoList();
            promptMos.add(getDataSourcePrompt());
            final ManagedObject deUniverseMo = this.parentMoSet.getAll(DEUniverseType.INSTANCE,
                    new AndFilter(new MoFilter[] { new MoFieldFilter(DEUniverseType.ID, universeId),
                            new InMoFilter(DEUniverseType.UNIQUE_NAME,
                                    DEUniverseType.EXCLUDED_UNIVERSES_FOR_INSTRUMENT_VALIDITY_DATE) }))
                    .getFirstOrNull();
            if (deUniverseMo == null) {
                promptMos.add(getValidityDatePrompt());
            }
            return dumpPromptXmlString(promptMos);
        }
        return "";
    }

    /**
     * Builds a detached date prompt whose id is the next value DEPromptUtils computes over
     * parentMoSet's prompts.
     */
    private ManagedObject getValidityDatePrompt() {
        return ManagedObjectBuilder.init(DEGfxPromptType.INSTANCE)
                .set(DEGfxPromptType.ID,
                        DEPromptUtils.getNextValue(DEGfxPromptType.INSTANCE, DEGfxPromptType.ID, this.parentMoSet))
                .set(DEGfxPromptType.TYPE_ID, DataType.DATE).set(DEGfxPromptType.NAME, "Instrument Validity Date")
                .getMo();
    }

    /**
     * Builds a detached string prompt whose list of values is the data source query and whose
     * default is the external code of the undefined data provider.
     */
    private ManagedObject getDataSourcePrompt() {
        return ManagedObjectBuilder.init(DEGfxPromptType.INSTANCE)
                .set(DEGfxPromptType.ID,
                        DEPromptUtils.getNextValue(DEGfxPromptType.INSTANCE, DEGfxPromptType.ID, this.parentMoSet))
                .set(DEGfxPromptType.TYPE_ID, DataType.STRING).set(DEGfxPromptType.NAME, "Instrument Data Source")
                .set(DEGfxPromptType.LIST_OF_VALUE_ID, RepQueryType.MO_DATA_SOURCE_QUERY_SQL)
                .set(DEGfxPromptType.DEFAULT_VALUE, TDataProviderType.MO_UNDEFINED.get(TDataProviderType.EXT_CODE))
                .getMo();
    }

    /**
     * Serializes the prompts through a RootXmlTag into a StringWriter. Any exception is swallowed
     * and "" is returned, which callers treat the same as having no prompts.
     */
    private String dumpPromptXmlString(MoList promptMos) {
        String instrumentPromptXml = "";
        try {
            final StringWriter writer = new StringWriter();
            final RootXmlTag rootXmlTag = new RootXmlTag(writer);
            DataExtractUtils.dumpPrompts(promptMos, rootXmlTag);
            instrumentPromptXml = writer.toString();
        } catch (Exception ignore) {
        }
        return instrumentPromptXml;
    }

    @Override
    protected boolean specificallyEnabled() {
        // Enabled only when the selection helper reports that nothing but a folder is selected.
        return SelectionHelper.onlyFolderSelected(this.selectionHandler);
    }

    /**
     * Callback that receives the key of the newly created format once all its fields, including
     * the XML, are written.
     */
    public interface OnValidateFunctor {

        void validate(Key formatKey);
    }

    /**
     * Dialog content. Its private MoSet holds the parent set's universes and template models plus
     * one scratch object with id 0. The editors and combos work through the panel's own selection
     * handler, so edits never touch parentMoSet.
     */
    private static class CreatePanel extends JPanel {

        private final MoSelectionHandler selectionHandler;
        private final MoSet creationMoSet;
        private final MoSet parentMoSet;
        private final MoDescriptionHandler descriptionHandler;
        private final AlertLabel alertLabel = new AlertLabel();
        /**
         * Key of the scratch object; every getter, filter and listener reads the current input
         * through it.
         */
        private final Key fakeKey;
        private JComponent codeEditor;

        private CreatePanel(final MoSet parentMoSet, final MoDescriptionHandler descriptionHandler) {
            super(new BorderLayout());
            this.parentMoSet = parentMoSet;
            this.descriptionHandler = descriptionHandler;

            this.selectionHandler = new MoSelectionHandler();
            // Id 0 is harmless because the scratch object exists only in creationMoSet and is
            // never written to parentMoSet.
            final ManagedObject fakeMo = ManagedObjectBuilder.init(DEFormatCreationType.INSTANCE)
                    .set(DEFormatCreationType.ID, 0).getMo();
            this.fakeKey = fakeMo.getKey();
            this.creationMoSet = MoSetBuilder.init(parentMoSet.getCurrentLocale())
                    .addAll(parentMoSet.getAll(DEUniverseType.INSTANCE)).addAll(parentMoSet.getAll(DETemplateModelType.INSTANCE))
                    .add(fakeMo).getMoSet();
            add(createEditionPanel(), BorderLayout.CENTER);
            add(this.alertLabel, BorderLayout.SOUTH);
            // Selects the scratch object in the panel's selection handler, which the editor
            // factory was built with, so the editors start on it.
            this.selectionHandler.forceSelect(this.creationMoSet.getMo(this.fakeKey));
        }

        @Override
        public void requestFocus() {
            this.codeEditor.requestFocus();
        }

        private JPanel createEditionPanel() {
            final JMoEditorFactory factory = new JMoEditorFactory(this.creationMoSet, this.selectionHandler, this.descriptionHandler,
                    false);
            this.codeEditor = factory.getEditor(DEFormatCreationType.CODE);

            final JMoFilterableComboBuilder universComboBuilder = JMoFilterableComboBuilder.initWith(DEUniverseType.UNIQUE_NAME)
                    .withName(MoGuiUtils.getFieldFullName(DEGfxFormatType.UNIVERSE_UNIQUE_NAME))
                    .withMaximumWidth(JComboUtils.NO_MAXIMUM_WIDTH);
            final JMoFilterableCombo universeCombo = factory.getFilterableComboBox(universComboBuilder);

            final JMoFilterableComboBuilder templateModelComboBuilder = JMoFilterableComboBuilder
                    .initWith(DETemplateModelType.NAME).withName(MoGuiUtils.getFieldFullName(DETemplateModelType.NAME))
                    .withMoFilter(templateModelMo -> {
                        final String universeUniqueName = templateModelMo.get(DETemplateModelType.UNIVERSE_UNIQUE_NAME);
                        final ManagedObject fakeMo = creationMoSet.getMo(fakeKey);
                        final Integer universeId = fakeMo.get(DEFormatCreationType.UNIVERSE_ID);
                        final ManagedObject universeMo = creationMoSet.find(DEUniverseType.INSTANCE, DEUniverseType.ID, universeId)
                                .getFirstOrNull();

                        if (universeMo == null) {
                            return true;
                        }

                        final boolean isUniverseOfSelectedModel =
                                universeUniqueName.equals(universeMo.get(DEUniverseType.UNIQUE_NAME));

                        if (isUniverseOfSelectedModel) {
                            creationMoSet.update(fakeKey, DEFormatCreationType.UNIVERSE_ID,
                                    universeMo.get(DEUniverseType.ID));
                        }

                        return isUniverseOfSelectedModel;
                    }).withMaximumWidth(JComboUtils.NO_MAXIMUM_WIDTH);
            final JMoFilterableCombo templateModelCombo = factory.getFilterableComboBox(templateModelComboBuilder);

            // When a universe is picked, a chosen template belonging to another universe is
            // cleared, the universe id is stored, and the template combo is refreshed so its
            // filter runs again. Example: a template for U1 is chosen and the user picks U2, so
            // TEMPLATE_ID becomes null and only U2 templates are listed.
            this.selectionHandler.addListener(DEUniverseType.INSTANCE, (MoSingleSelectionListener) mo -> {
                if (mo == null) {
                    return;
                }
                final Integer universeId = mo.get(DEUniverseType.ID);
                final Integer templateId = creationMoSet.getMo(fakeKey).get(DEFormatCreationType.TEMPLATE_ID);
                final ManagedObject templateMo = templateId == null ? null : creationMoSet
                        .find(DETemplateModelType.INSTANCE, DETemplateModelType.ID, templateId).getFirstOrNull();
                if (templateMo != null && !Utils.equals(mo.get(DEUniverseType.UNIQUE_NAME),
                        templateMo.get(DETemplateModelType.UNIVERSE_UNIQUE_NAME))) {
                    creationMoSet.update(fakeKey, DEFormatCreationType.TEMPLATE_ID, (Integer) null);
                }
                creationMoSet.update(fakeKey, DEFormatCreationType.UNIVERSE_ID, universeId);
                templateModelCombo.refresh();
            });

            // When a template model is picked, its universe is looked up by unique name (getFirst
            // expects it to exist). Both ids are stored and the universe combo is set to that
            // universe.
            this.selectionHandler.addListener(DETemplateModelType.INSTANCE, (MoSingleSelectionListener) mo -> {
                if (mo == null) {
                    return;
                }
                final Integer modelTemplateId = mo.get(DETemplateModelType.ID);
                final String universeName = mo.get(DETemplateModelType.UNIVERSE_UNIQUE_NAME);
                final ManagedObject universeMo = creationMoSet
                        .find(DEUniverseType.INSTANCE, DEUniverseType.UNIQUE_NAME, universeName).getFirst();
                creationMoSet.update(fakeKey, DEFormatCreationType.UNIVERSE_ID, universeMo.get(DEUniverseType.ID));
                creationMoSet.update(fakeKey, DEFormatCreationType.TEMPLATE_ID, modelTemplateId);
                universeCombo.setSelectedItem(universeMo);
                universeCombo.refresh();
            });

            // Two-column grid in this row order: code, name, universe, template model, then the
            // alert label.
            GUIGridPanelBuilder builder = GUIGridPanelBuilder.init(2, true);
            builder.add(this.descriptionHandler.getName(DEFormatCreationType.CODE), this.codeEditor).newRow()
                    .add(factory, DEFormatCreationType.NAME).newRow()
                    .add(this.descriptionHandler.getName(DEGfxFormatType.UNIVERSE_UNIQUE_NAME), universeCombo).newRow()
                    .add(this.descriptionHandler.getName(DETemplateModelType.NAME), templateModelCombo).newRow()
                    .add(this.alertLabel, 6).insertBlank();
            return builder.getPanel();
        }

        /**
         * Fails with a localized error when universe, name or code is missing. It also fails when
         * any existing format in parentMoSet already has this exact code; otherwise the dialog may
         * close.
         */
        boolean isOk() {
            final ManagedObject fakeMo = this.creationMoSet.getMo(this.fakeKey);
            final String name = fakeMo.get(DEFormatCreationType.NAME);
            final String code = fakeMo.get(DEFormatCreationType.CODE);
            final Integer universeId = fakeMo.get(DEFormatCreationType.UNIVERSE_ID);
            if (universeId == null || StringUtils.isEmptyString(name) || StringUtils.isEmptyString(code)) {
                this.alertLabel.error(ATRResource.getString("data.extract.set.all.fields"));
                return false;
            }
            final MoList formatMosWithSameCode = this.parentMoSet.getAll(DETemplateType.INSTANCE,
                    new MoFieldFilter(DETemplateType.CODE, code));
            if (formatMosWithSameCode.isNotEmpty()) {
                this.alertLabel.error(ATRResource.getString("data.extract.code.already.used"));
                return false;
            }
            return true;

        }

        /**
         * These getters read the scratch object and are meaningful after isOk has returned true.
         */
        String getFormatCode() {
            return this.creationMoSet.getMo(this.fakeKey).get(DEFormatCreationType.CODE);
        }

        String getFormatName() {
            return this.creationMoSet.getMo(this.fakeKey).get(DEFormatCreationType.NAME);
        }

        Integer getUniverseId() {
            return this.creationMoSet.getMo(this.fakeKey).get(DEFormatCreationType.UNIVERSE_ID);
        }

        Integer getTemplateId() {
            return this.creationMoSet.getMo(this.fakeKey).get(DEFormatCreationType.TEMPLATE_ID);
        }
    }

    /**
     * Metamodel for the dialog's scratch object. Code (up to 20 chars) and name (up to 80) are
     * non-null. The universe and template links allow null so the form can start empty and the
     * template stays optional.
     */
    public static class DEFormatCreationType {

        private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("DEFormatCreation")
                .setTableName("DE_FORMAT_CREATION");
        static final ObjectType INSTANCE = builder.getObjectType();

        static final IntegerField ID = FieldFactory.init(builder, "id", "FORMAT_ID").setNullAllowed(false).asInteger();
        public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").setNullAllowed(false).asString(80);
        public static final StringField CODE = FieldFactory.init(builder, "code", "CODE").setNullAllowed(false).asString(20);
        static final LinkField UNIVERSE_ID = FieldFactory.init(builder, "universeId", "UNIVERSE_ID").setNullAllowed(true)
                .asLink(DEUniverseType.INSTANCE);
        static final LinkField TEMPLATE_ID = FieldFactory.init(builder, "templateId", "TEMPLATE_ID").setNullAllowed(true)
                .asLink(DETemplateModelType.INSTANCE);

        static {
            // Registers ID as the key, so the scratch object's getKey is derived from its id.
            builder.addKey(ID);
        }
    }
}
