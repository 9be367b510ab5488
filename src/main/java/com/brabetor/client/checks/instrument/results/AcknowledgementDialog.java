/*
 * Edits one instrument-check acknowledgement in a dialog without touching the caller's data until
 * the result is read. The acknowledgements and rules from the panel context are copied into a
 * private MoSet, the acknowledgement is found there by key or created from the external object's
 * fields, and all editors are bound to that local set. accept warns when the validity end date
 * falls before the parent's check period, and getMo then returns a new object built from the
 * edited values.
 */
package com.brabetor.client.checks.instrument.results;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.field.JMoTextArea;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckRuleType;
import com.brabetor.metamodel.results.instrument.InstrumentCheckAckType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

class AcknowledgementDialog extends ATRDialog {

    private final InstrumentCheckResultPanel parent;
    private final MoPanelContext moPanelContext;
    private MoSet localMoSet;
    private final MoSelectionHandler selectionHandler;
    private ManagedObject ackMo;

    AcknowledgementDialog(InstrumentCheckResultPanel parent, MoPanelContext moPanelContext, ManagedObject externalAckMo, ManagedObject instrumentRefMo) {
        super(JComponentUtils.getParentFrameForComponent(parent), moPanelContext.getDescriptionHandler().getName(
                InstrumentCheckAckType.INSTANCE), true);

        this.parent = parent;
        this.moPanelContext = moPanelContext;
        this.ackMo = externalAckMo;
        selectionHandler = new MoSelectionHandler();
        // Must run before createLayout, because the editors are created over localMoSet; it also
        // replaces the ackMo assigned just above with the local copy.
        loadData(externalAckMo);
        createLayout();
        // Selection happens after the layout exists so the editors show the instrument's code and
        // name and then the acknowledgement's fields.
        selectionHandler.forceSelect(instrumentRefMo);
        selectionHandler.forceSelect(ackMo);
    }

    private void loadData(ManagedObject externalAckMo) {
        MoList ackMos = moPanelContext.getMoSet().getAll(InstrumentCheckAckType.INSTANCE);
        localMoSet = MoSetBuilder.init(moPanelContext.getMoAccess().getLocale())
                .addAll(ackMos)
                .addAll(moPanelContext.getMoSet().getAll(InstrumentCheckRuleType.INSTANCE)).getMoSet();
        Key key = externalAckMo.getKey();
        ackMo = localMoSet.findMo(key);
        // A key missing from the context set, such as an acknowledgement not yet stored there,
        // gets a new local object under the same key, filled from the external object's fields.
        if (ackMo == null) {
            ackMo = localMoSet.create(key);
            localMoSet.update(key, InstrumentCheckAckType.INSTRUMENT_ID, externalAckMo.<Integer>get(InstrumentCheckAckType.INSTRUMENT_ID));
            localMoSet.update(key, InstrumentCheckAckType.TEMPLATE_ID, externalAckMo.<Integer>get(InstrumentCheckAckType.TEMPLATE_ID));
            localMoSet.update(key, InstrumentCheckAckType.RULE_ID, externalAckMo.<Integer>get(InstrumentCheckAckType.RULE_ID));
            localMoSet.update(key, InstrumentCheckAckType.VALIDITY_END_DATE, externalAckMo.<Date>get(InstrumentCheckAckType.VALIDITY_END_DATE));
            localMoSet.update(key, InstrumentCheckAckType.ACK_COMMENT, externalAckMo.<String>get(InstrumentCheckAckType.ACK_COMMENT));
        }
    }


    private void createLayout() {
        JMoEditorFactory editorFactory = new JMoEditorFactory(localMoSet, selectionHandler, moPanelContext.getDescriptionHandler(), false);
        JMoTextArea commentTxt = new JMoTextArea(InstrumentCheckAckType.ACK_COMMENT, localMoSet, selectionHandler,
                moPanelContext.getDescriptionHandler(), false);
        // The comment area gets a fixed preferred size and a scroll pane, so long comments scroll
        // instead of growing the dialog.
        JComponentUtils.resizeComponent(commentTxt, new Dimension(500, 50));
        getMainContainer().add(GUIGridPanelBuilder.init()
                .add(ATRResource.getString("checks.data.results.acknowledgements.code"), editorFactory.getEditor(TypeStringifiers.getCodeField(ATTRInstrRefType.INSTANCE), false, true))
                .add(ATRResource.getString("checks.data.results.acknowledgements.name"), editorFactory.getEditor(TypeStringifiers.getNamingField(ATTRInstrRefType.INSTANCE), false, true)).newRow()
                .add(moPanelContext.getDescriptionHandler().getName(InstrumentCheckAckType.RULE_ID), editorFactory.getEditor(InstrumentCheckAckType.RULE_ID, false, true)).newRow()
                .addField(editorFactory, InstrumentCheckAckType.VALIDITY_END_DATE).newRow()
                .add(moPanelContext.getDescriptionHandler().getName(InstrumentCheckAckType.ACK_COMMENT), new JScrollPane(commentTxt), 3)
                .getPanel(), BorderLayout.CENTER);
        // Packing first gives the dialog its final size, which centerFrame needs to place it
        // correctly.
        pack();
        centerFrame();
    }

    protected boolean accept() {
        // With a validity end one day before the begin of the parent's check period, the user is
        // asked to confirm; Yes accepts, while No or closing the prompt keeps the dialog open.
        if (DateUtils.isBefore(ackMo.<Date>get(InstrumentCheckAckType.VALIDITY_END_DATE), parent.getCheckPeriod().getBeginDate())) {
            int choice = JOptionPane.showConfirmDialog(this, ATRResource.getMessage("ack.warning.validityDateBeforeCheckingDate",
                    DateUtils.formatLocalised(parent.getCheckPeriod().getBeginDate())), ATRResource.getString("answer.message.title"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            return choice == JOptionPane.YES_OPTION;
        }
        // An end date on or after the period's begin needs no confirmation.
        return true;
    }

    /**
     * Builds a new object from the six fields of the local acknowledgement, including its ID, so
     * the caller gets the edited values without a reference into the dialog's private MoSet.
     */
    public ManagedObject getMo() {
        return ManagedObjectBuilder.init(InstrumentCheckAckType.INSTANCE)
                .set(InstrumentCheckAckType.ID, ackMo.<Integer>get(InstrumentCheckAckType.ID))
                .set(InstrumentCheckAckType.INSTRUMENT_ID, ackMo.<Integer>get(InstrumentCheckAckType.INSTRUMENT_ID))
                .set(InstrumentCheckAckType.TEMPLATE_ID, ackMo.<Integer>get(InstrumentCheckAckType.TEMPLATE_ID))
                .set(InstrumentCheckAckType.RULE_ID, ackMo.<Integer>get(InstrumentCheckAckType.RULE_ID))
                .set(InstrumentCheckAckType.VALIDITY_END_DATE, ackMo.<Date>get(InstrumentCheckAckType.VALIDITY_END_DATE))
                .set(InstrumentCheckAckType.ACK_COMMENT, ackMo.<String>get(InstrumentCheckAckType.ACK_COMMENT)).getMo();
    }
}
