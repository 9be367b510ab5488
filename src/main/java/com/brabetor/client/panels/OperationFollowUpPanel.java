/*
 * Shows a list of messages in a table that can be filtered by message level. The constructor first
 * lets a Loader fill a MoSet, then turns each Message into a managed object of the private
 * MessageType, holding a sequential id, the formatted text and the level. It adds those objects to
 * the same set before the table is built on it. The table keeps only rows whose status id is in
 * the StatusFilter's set. Three check boxes rebuild that set on every change and refresh the
 * table.
 */
package com.brabetor.client.panels;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.message.ClientSideMessageParamStringifier;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.metamodel.BrabetorObjectTypeProvider;
import com.brabetor.metamodel.typology.TMsgType;
import com.brabetor.metamodel.typology.TStatusType;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Panel that owns the message set, its table and the level filter. The table and the filter read
 * the same MoSet instance.
 */
public class OperationFollowUpPanel extends JPanel {

    private final MoAccess moAccess;
    private final Loader loader;
    private final boolean showCheckBox;
    private final MoDescriptionHandler descriptionHandler;
    private MoSet moSet;
    private final MoSelectionHandler selectionHandler;

    private StatusFilter filter;
    private JMoTable messagesTable;
    private JCheckBox viewInfoChk;
    private JCheckBox viewWarningChk;
    private JCheckBox viewErrorChk;

    /**
     * Hook for putting extra objects into the set before the messages are added, so message
     * parameters can be formatted against them.
     */
    public interface Loader {

        /**
         * No-op loader that leaves the set holding only the messages.
         */
        Loader NULL = new Loader() {
            @Override
            public void loadData(final MoSetBuilder moSetBuilder, final MoAccess moAccess) {
                // NULL
            }
        };

        void loadData(MoSetBuilder moSetBuilder, MoAccess moAccess);
    }

    public OperationFollowUpPanel(final MoAccess moAccess, final List<Message> messages,
                                  final Loader loader, final boolean showCheckBox) {
        super();
        this.moAccess = moAccess;
        this.loader = loader;
        this.showCheckBox = showCheckBox;
        this.descriptionHandler = this.moAccess.getDescriptionHandler();
        this.selectionHandler = new MoSelectionHandler();
        // Must run before createLayout, because the table builder and the Excel support read
        // this.moSet.
        loadData(messages);
        createLayout();
    }

    private void loadData(final List<Message> messages) {
        final MoSetBuilder moSetBuilder = MoSetBuilder.init(this.moAccess.getLocale());
        this.loader.loadData(moSetBuilder, this.moAccess);
        // The set is taken from the builder only after the loader has filled it, so the
        // stringifier built next sees the loaded objects.
        this.moSet = moSetBuilder.getMoSet();
        createMessageMos(messages);
    }

    private void createMessageMos(final List<Message> messages) {
        final List<ManagedObject> messageMos = new ArrayList<>();
        // Keys start at 0 and go up by one per message in list order, so the third message gets
        // key 2. Keys are unique only within this panel's set.
        int messageId = 0;
        final MessageParamStringifier messageParamStringifier
                = ClientSideMessageParamStringifier.get(this.moSet, this.descriptionHandler,
                BrabetorObjectTypeProvider.get(), this.moAccess.getLocale());
        for (final Message message : messages) {
            final ManagedObject messageMo
                    = ManagedObjectBuilder.init(MessageType.INSTANCE,
                            KeyBuilder.createSingle(MessageType.INSTANCE, (messageId++)))
                    .set(MessageType.VALUE, message.format(messageParamStringifier))
                    .set(MessageType.STATUS_ID, message.getLevel())
                    .getMo();
            messageMos.add(messageMo);
        }
        // Puts the built message objects into the set under the message type; an empty message
        // list leaves the table with no rows.
        this.moSet.reset(new ObjectType[]{MessageType.INSTANCE}, messageMos);
    }

    private void createLayout() {
        this.setLayout(new BorderLayout());
        // Starts with an empty status set, so the filter rejects every row until a check box adds
        // a level.
        this.filter = new StatusFilter();

        final JMoTableBuilder jMoTableBuilder
                = JMoTableBuilder.init(MessageType.INSTANCE, this.moSet, this.selectionHandler, this.descriptionHandler,
                        MoStatusProvider.NULL, false)
                .setFilter(this.filter)
                .addColumn("Message", MessageType.VALUE)
                .setDefaultSorted();

        this.messagesTable = jMoTableBuilder.getTable();
        this.messagesTable.setName("messagesTable");
        this.add(new JScrollPane(this.messagesTable), BorderLayout.CENTER);
        // Built even when the boxes are hidden, because selecting them here is what fills the
        // filter; skipping it would leave the table empty.
        final JPanel panel = createCheckBoxPanel();
        if (showCheckBox) {
            this.add(panel, BorderLayout.SOUTH);
        }

        // The popup gets the default table actions plus Excel export over the same set.
        final JMoPopupMenu menu = JMoPopupMenu.getDefaultTablePopupMenu(this.messagesTable);
        ExcelSupportBuilder.addExcelSupportToJMo(this.messagesTable, menu, this.moSet);
        this.messagesTable.setPopupMenu(menu);
    }

    private JPanel createCheckBoxPanel() {
        final GUIGridPanelBuilder guiGridPanelBuilder
                = GUIGridPanelBuilder.init()
                .add(createErrorCheckBox())
                .add(createWarningCheckBox())
                .add(createInfoCheckBox());
        // Listeners are attached before the boxes are selected, so each setSelected(true) below
        // fires an item event that adds that level to the filter.
        this.viewErrorChk.addItemListener(createItemListener());
        this.viewWarningChk.addItemListener(createItemListener());
        this.viewInfoChk.addItemListener(createItemListener());
        // Each selection event recomputes all three levels from the current box states. After the
        // last call the filter holds the info, warning and error ids.
        this.viewInfoChk.setSelected(true);
        this.viewWarningChk.setSelected(true);
        this.viewErrorChk.setSelected(true);
        return guiGridPanelBuilder.getFilledPanel();
    }

    /**
     * Package-private creators that also store the box in its field; the listeners read these
     * fields, so all three must be created before any event fires.
     */
    JCheckBox createErrorCheckBox() {
        this.viewErrorChk = new JCheckBox(ATRResource.getString("CalculErrorPanel.Label.Errors"));
        this.viewErrorChk.setName("viewErrorChk");
        return this.viewErrorChk;
    }

    JCheckBox createWarningCheckBox() {
        this.viewWarningChk = new JCheckBox(ATRResource.getString("CalculErrorPanel.Label.Warnings"));
        this.viewWarningChk.setName("viewWarningChk");
        return this.viewWarningChk;
    }

    JCheckBox createInfoCheckBox() {
        this.viewInfoChk = new JCheckBox(ATRResource.getString("CalculErrorPanel.Label.Infos"));
        this.viewInfoChk.setName("viewInfoChk");
        return this.viewInfoChk;
    }

    private ItemListener createItemListener() {
        return new ItemListener() {

            @Override
            public void itemStateChanged(final ItemEvent e) {
                // Every box state is re-read on each event, whichever box changed, so the filter
                // always matches the three boxes. Adding an id already present or removing an
                // absent one leaves the set unchanged.
                if (OperationFollowUpPanel.this.viewInfoChk.isSelected()) {
                    OperationFollowUpPanel.this.filter
                            .addStatus(TMsgType.MO_MESSAGE_INFO.get(TMsgType.MESSAGE_TYPE_ID));
                } else {
                    OperationFollowUpPanel.this.filter
                            .removeStatus(TMsgType.MO_MESSAGE_INFO.get(TMsgType.MESSAGE_TYPE_ID));
                }

                if (OperationFollowUpPanel.this.viewWarningChk.isSelected()) {
                    OperationFollowUpPanel.this.filter
                            .addStatus(TMsgType.MO_MESSAGE_WARN.get(TMsgType.MESSAGE_TYPE_ID));
                } else {
                    OperationFollowUpPanel.this.filter
                            .removeStatus(TMsgType.MO_MESSAGE_WARN.get(TMsgType.MESSAGE_TYPE_ID));
                }

                if (OperationFollowUpPanel.this.viewErrorChk.isSelected()) {
                    OperationFollowUpPanel.this.filter
                            .addStatus(TMsgType.MO_MESSAGE_ERROR.get(TMsgType.MESSAGE_TYPE_ID));
                } else {
                    OperationFollowUpPanel.this.filter
                            .removeStatus(TMsgType.MO_MESSAGE_ERROR.get(TMsgType.MESSAGE_TYPE_ID));
                }
                // Refresh makes the table apply the updated filter.
                OperationFollowUpPanel.this.messagesTable.refresh();
            }
        };
    }

    /**
     * System object type for the message rows: an integer key, a nullable link to a status type
     * and a text value. Its fields are only used inside this panel.
     */
    @SuppressWarnings("unused")
    private static class MessageType {
        private static final ObjectTypeBuilder builder
                = new ObjectTypeBuilder("TreatmentResult").setTableName("TREATMENT_RESULT").setAsSystem();

        public static final ObjectType INSTANCE = builder.getObjectType();
        public static final IntegerField ID = FieldFactory.init(builder, "id", "ID")
                .setNullAllowed(false).asInteger();
        public static final LinkField STATUS_ID = FieldFactory.init(builder, "statusId", "STATUS_ID")
                .setNullAllowed(true).asLink(TStatusType.INSTANCE);
        public static final StringField VALUE = FieldFactory.init(builder, "serializedMessage", "SERIALIZED_MSG")
                .asText();

        static {
            // Registers ID as the key in static init, after the fields are created, so keys built
            // with KeyBuilder.createSingle use it.
            builder.addKey(ID);
        }
    }

    /**
     * Row filter that accepts a message only when its status id is in a set kept by the check box
     * listener.
     */
    private static class StatusFilter implements MoFilter {

        private final Set<Integer> expectedStatusIds = new HashSet<>();

        @Override
        public boolean accept(final ManagedObject mo) {
            // An empty set rejects everything. With {info id, error id}, info and error rows show
            // and warning rows do not.
            return !this.expectedStatusIds.isEmpty()
                    && this.expectedStatusIds.contains(mo.get(MessageType.STATUS_ID));
        }

        void addStatus(final Integer expectedStatusId) {
            this.expectedStatusIds.add(expectedStatusId);
        }

        void removeStatus(final Integer expectedStatusId) {
            this.expectedStatusIds.remove(expectedStatusId);
        }
    }
}
