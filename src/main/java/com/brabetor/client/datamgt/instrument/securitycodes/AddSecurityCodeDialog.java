/*
 * A dialog collects a begin date, an optional end date, an external code type and a code value for
 * one instrument, then writes them into the shared MoSet as an InstrExternalCodeType record. The
 * form edits a single NewExternalCode row kept in a private local MoSet, reached through the local
 * selection handler, so nothing reaches the shared set until accept runs. accept validates that
 * row and asks for confirmation when records of the same type begin after the chosen date. It then
 * creates or updates the record keyed by instrument, begin date and type, sets the previous
 * record's end date and deletes the later ones. Callers build an instance with init and show it
 * with display.
 */
package com.brabetor.client.datamgt.instrument.securitycodes;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotFilter;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.instrument.InstrExternalCodeType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.typology.TExternalCodeTypeLgType;
import com.brabetor.metamodel.typology.TExternalCodeTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * <p>
 * Dialog for adding a new external security code to an instrument.
 * </p>
 */
public class AddSecurityCodeDialog extends ATRDialog {

    private final Integer instrumentId;
    private final Component parent;
    /**
     * Shared set that accept reads and writes; it must already hold the instrument with
     * instrumentId, whose name the confirmation message uses.
     */
    private final MoSet moSet;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Built by loadData and holding only code type rows, TExternalCodeTypeLgType rows and the
     * single NEW_EXTERNAL_CODE_KEY row the editors change.
     */
    private MoSet localMoSet;
    /**
     * Tracks the selected NewExternalCode row; accept reads the form values from it.
     */
    private final MoSelectionHandler localSelectionHandler;

    public static AddSecurityCodeDialog init(Integer instrumentId, MoDescriptionHandler descriptionHandler, MoSet moSet, Integer externalCodeTypeId, final Component parent) {
        return new AddSecurityCodeDialog(instrumentId, descriptionHandler, moSet, externalCodeTypeId, parent);
    }

    private AddSecurityCodeDialog(Integer instrumentId, MoDescriptionHandler descriptionHandler, MoSet moSet, Integer externalCodeTypeId, final Component parent) {
        super(JComponentUtils.getParentFrameForComponent(parent), ATRResource.getString("securityCodes.addSecurityCode"), true);
        this.instrumentId = instrumentId;
        this.parent = parent;
        this.moSet = moSet;
        this.descriptionHandler = descriptionHandler;
        this.localSelectionHandler = new MoSelectionHandler();

        // loadData must run before createLayout, because the editor factory in createEditionPanel
        // is bound to localMoSet.
        loadData(externalCodeTypeId);
        createLayout();

        // Selecting the new row is what makes accept's getLastSelectedMo return it; this runs
        // after the layout exists so the editors show the row.
        this.localSelectionHandler.select(localMoSet.findMo(NEW_EXTERNAL_CODE_KEY));
    }

    public void display() {
        setVisible(true);
    }

    @Override
    protected boolean accept() {
        // The values come from the local form row, not from moSet.
        ManagedObject selectedNewExternalCodeMo = localSelectionHandler.getLastSelectedMo(NewExternalCodeType.INSTANCE);
        final Date beginDate = selectedNewExternalCodeMo.get(NewExternalCodeType.BEGIN_DATE);
        final Date endDate = selectedNewExternalCodeMo.get(NewExternalCodeType.END_DATE);

        if (beginDate == null) {
            MessageDialog.showMessageDialog(parent, ATRResource.getString("PurgeIFrame.dialog.beginDate.msg"));
            return false;
        }

        // An end date is optional, but when present daysBetween must return a positive count, so a
        // count of zero or below is refused.
        if (endDate != null && DateUtils.daysBetween(beginDate, endDate) <= 0) {
            MessageDialog.showMessageDialog(parent, ATRResource.getString("PurgeIFrame.dialog.wrongDates.msg"));
            return false;
        }

        final Integer externalCodeTypeId = selectedNewExternalCodeMo.get(NewExternalCodeType.EXTERNAL_CODE_TYPE_ID);
        if (externalCodeTypeId == null) {
            MessageDialog.showMessageDialog(parent, ATRResource.getString("securityCodes.selectExternalCode"));
            return false;
        }

        // Check if we will erase data.
        List<Key> instrExternalAfterBeginDateKeys = getInstrExternalCodeKeysAfterDate(externalCodeTypeId, beginDate);

        // The same helper used for deletion below decides whether to warn, so the confirmation
        // names exactly the case in which records will be removed.
        if (!instrExternalAfterBeginDateKeys.isEmpty()) {
            final ManagedObject instrumentMo = moSet.findMo(KeyBuilder.createSingle(InstrumentType.INSTANCE, instrumentId));
            // The stringifier renders the chosen type for the message by resolving the link
            // against localMoSet, where the type rows were copied.
            final MoStringifier externalCodeStringifier = descriptionHandler.getStringifier(NewExternalCodeType.EXTERNAL_CODE_TYPE_ID);
            boolean confirm = MessageDialog.showConfirmDialog(parent, Message
                .warning("msg.securityCodes.codesWillBeErasedAfterDate")
                .set("BEGIN_DATE", DateUtils.format(beginDate))
                .set("SECURITY", (Serializable) instrumentMo.get(InstrumentType.NAME))
                .set("CODE", externalCodeStringifier.toString(selectedNewExternalCodeMo, localMoSet)));

            // Declining leaves moSet untouched, because every write below happens after this
            // point.
            if (!confirm)
                return false;
        }

        // Instrument, begin date and type form the key, so adding a code for a type and begin date
        // that already exist reuses that record and overwrites its code and end date.
        Key instrExternalCodeKey = KeyBuilder.init(InstrExternalCodeType.INSTANCE)
            .set(InstrExternalCodeType.INSTR_ID, instrumentId)
            .set(InstrExternalCodeType.BEGIN_DATE, beginDate)
            .set(InstrExternalCodeType.EXTERNAL_CODE_TYPE_ID, externalCodeTypeId)
            .getKey();

        ManagedObject instrExternalCodeMo = moSet.findMo(instrExternalCodeKey);
        if (instrExternalCodeMo == null)
            moSet.create(instrExternalCodeKey);

        // Update fields.
        moSet.update(instrExternalCodeKey, InstrExternalCodeType.EXTERNAL_CODE, selectedNewExternalCodeMo.get(NewExternalCodeType.EXTERNAL_CODE));
        // The end date is copied as entered, so a null end date clears any end date the reused
        // record had.
        moSet.update(instrExternalCodeKey, InstrExternalCodeType.END_DATE, selectedNewExternalCodeMo.get(NewExternalCodeType.END_DATE));

        // Set END_DATE of previous InstrExternalCode
        updateEndDateOfPrevious(externalCodeTypeId, beginDate);

        // Erase all information after beginDate
        deleteInstrumentCodesAfterBeginDate(externalCodeTypeId, beginDate);
        return true;
    }

    /**
     * Gives the given date as end date to the first record, in the comparator's order on begin
     * date, whose begin date is before that date; it stops after that single update and does
     * nothing when no record qualifies.
     */
    private void updateEndDateOfPrevious(Integer externalCodeTypeId, Date date) {
        List<ManagedObject> instrExternalCodeMos = moSet.getAll(InstrExternalCodeType.INSTANCE, new AndFilter(
            new MoFieldFilter(InstrExternalCodeType.EXTERNAL_CODE_TYPE_ID, externalCodeTypeId),
            new MoFieldFilter(InstrExternalCodeType.INSTR_ID, instrumentId)
        ));

        // The false flag of the comparator fixes which earlier record is met first, and so which
        // one gets the end date.
        instrExternalCodeMos.sort(new MoFieldComparator(InstrExternalCodeType.BEGIN_DATE, false));
        for (ManagedObject instrExternalCodeMo : instrExternalCodeMos) {
            if (DateUtils.isBefore(instrExternalCodeMo.get(InstrExternalCodeType.BEGIN_DATE), date)) {
                moSet.update(instrExternalCodeMo.getKey(), InstrExternalCodeType.END_DATE, date);
                return;
            }
        }
    }

    private void deleteInstrumentCodesAfterBeginDate(Integer externalCodeTypeId, Date beginDate) {
        // The key list is built again rather than passed in from accept, so it reflects moSet as
        // it is after the create and updates.
        List<Key> instrExternalAfterBeginDateKeys = getInstrExternalCodeKeysAfterDate(externalCodeTypeId, beginDate);

        for (Key instrExternalAfterBeginDateKey : instrExternalAfterBeginDateKeys) {
            moSet.delete(instrExternalAfterBeginDateKey);
        }
    }

    /**
     * Returns the keys of this instrument's records of the given type whose begin date is strictly
     * after the given date; the list is empty when there are none.
     */
    private List<Key> getInstrExternalCodeKeysAfterDate(Integer externalCodeTypeId, Date beginDate) {
        List<ManagedObject> instrExternalCodeMos = moSet.getAll(InstrExternalCodeType.INSTANCE, new AndFilter(
            new MoFieldFilter(InstrExternalCodeType.EXTERNAL_CODE_TYPE_ID, externalCodeTypeId),
            new MoFieldFilter(InstrExternalCodeType.INSTR_ID, instrumentId)
        ));

        List<Key> instrExternalAfterBeginDateKeys = new ArrayList<>();
        for (ManagedObject instrExternalCodeMo : instrExternalCodeMos) {
            if (DateUtils.isAfter(instrExternalCodeMo.get(InstrExternalCodeType.BEGIN_DATE), beginDate))
                instrExternalAfterBeginDateKeys.add(instrExternalCodeMo.getKey());
        }
        return instrExternalAfterBeginDateKeys;
    }

    private void loadData(Integer externalCodeTypeId) {
        // The row whose ID equals TExternalCodeTypeType.DEFAULT is left out of the choices offered
        // in the type editor.
        NotFilter withoutDefaultFilter = new NotFilter(new MoFieldFilter(TExternalCodeTypeType.ID, TExternalCodeTypeType.DEFAULT));
        localMoSet = MoSetBuilder.init(moSet.getCurrentLocale())
            .addAll(moSet.getAll(TExternalCodeTypeType.INSTANCE, withoutDefaultFilter))
            .addAll(moSet.getAll(TExternalCodeTypeLgType.INSTANCE))
            .getMoSet();
        // The form row exists before any editor is built; when the caller passes a type ID it is
        // preselected, and when it passes null the user must pick one or accept refuses.
        localMoSet.create(NEW_EXTERNAL_CODE_KEY);
        if (externalCodeTypeId != null)
            localMoSet.update(NEW_EXTERNAL_CODE_KEY, NewExternalCodeType.EXTERNAL_CODE_TYPE_ID, externalCodeTypeId);
    }

    private void createLayout() {

        setSize(new Dimension(290, 210));

        final JPanel panel = new JPanel(new GridBagLayout());
        // Weights of 1 and BOTH fill let the editing panel grow with the dialog, which is made
        // resizable below.
        panel.add(createEditionPanel(), new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));

        getMainContainer().add(panel, BorderLayout.CENTER);

        // The inherited OK button is relabelled Apply; pressing it goes through accept.
        btOk.setText(ATRResource.getString("Apply"));
        btOk.setIcon(IconsResource.getImageIcon("button.ok.icon"));
        btCancel.setIcon(IconsResource.getImageIcon("cancelButton"));
        pack();
        setResizable(true);
        setLocationRelativeTo(parent);
    }

    private JPanel createEditionPanel() {
        // Editors are bound to localMoSet and localSelectionHandler, so they show and edit the
        // selected NewExternalCode row.
        JMoEditorFactory editorFactory = new JMoEditorFactory(localMoSet, localSelectionHandler, descriptionHandler, false);

        // The four editors are laid out one per row in the order begin date, end date, type and
        // code; the type field is added with an extra false flag.
        JPanel panel = GUIGridPanelBuilder.init()
            .add(editorFactory, NewExternalCodeType.BEGIN_DATE).newRow()
            .add(editorFactory, NewExternalCodeType.END_DATE).newRow()
            .add(editorFactory, NewExternalCodeType.EXTERNAL_CODE_TYPE_ID, false).newRow()
            .add(editorFactory, NewExternalCodeType.EXTERNAL_CODE).resizeAllComboBox()
            .getFilledPanel();
        panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("securityCodes.newCode")));

        return panel;
    }

    /**
     * Form-only object type describing the NewExternalCode row; it lives only in localMoSet, keyed
     * by ID.
     */
    private static class NewExternalCodeType {

        private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("NewExternalCode").setTableName("NEW_EXTERNAL_CODE");

        public static final ObjectType INSTANCE = builder.getObjectType();

        public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
        /**
         * Null is not allowed in the type definition, and accept separately checks for a null
         * begin date before doing anything else.
         */
        public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").setNullAllowed(false).asDate();
        public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();
        public static final LinkField EXTERNAL_CODE_TYPE_ID = FieldFactory.init(builder, "externalCodeTypeId", "EXTERNAL_CODE_TYPE_ID").asLink(TExternalCodeTypeType.INSTANCE);
        /**
         * The code value is declared as a string of length 20.
         */
        public static final StringField EXTERNAL_CODE = FieldFactory.init(builder, "externalCode", "EXTERNAL_CODE").asString(20);

        static {
            builder.addKey(ID);
        }
    }

    /**
     * Key of the one NewExternalCode row, with ID 1, that loadData creates and the constructor
     * selects.
     */
    private static final Key NEW_EXTERNAL_CODE_KEY = KeyBuilder.createSingle(NewExternalCodeType.INSTANCE, 1);
}
