/*
 * Builds the Swing pieces for the results view of one risk calculation object: a date summary
 * panel and the titled borders that head the results. Which panel is built depends on which begin
 * dates are set: a missing ex-post begin date means ex-ante only, a missing ex-ante begin date
 * means ex-post only, and both present means reconciliation. getEndDate applies the same test to
 * pick the results end date used in the border title. The object set, description handler and
 * message stringifier are fixed at construction and shared by every call.
 */
package com.brabetor.client.risk.ampere.restitution;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.message.ClientSideMessageParamStringifier;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.BrabetorObjectTypeProvider;
import com.brabetor.metamodel.results.AttrskAmpereType;
import com.brabetor.metamodel.typology.TFrequencyType;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

class RiskAmpereRestitutionComponentBuilder {

    /**
     * Formats message parameters such as dates in the titles. It is built once with the object
     * set's locale at construction time.
     */
    private final MessageParamStringifier paramStringifier;
    private final MoSet moSet;
    private final MoDescriptionHandler descriptionHandler;
    private final JMoEditorFactory editorFactory;

    /**
     * The only way to get an instance, since the constructor is private.
     */
    static RiskAmpereRestitutionComponentBuilder initialize(MoSet moSet, MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler,
            boolean rightReadOnly) {
        return new RiskAmpereRestitutionComponentBuilder(moSet, selectionHandler, descriptionHandler, rightReadOnly);
    }

    private RiskAmpereRestitutionComponentBuilder(MoSet moSet, MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler,
            boolean rightReadOnly) {
        this.moSet = moSet;
        this.descriptionHandler = descriptionHandler;
        this.editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, rightReadOnly);
        this.paramStringifier = ClientSideMessageParamStringifier.get(moSet, descriptionHandler, BrabetorObjectTypeProvider.get(),
                moSet.getCurrentLocale());
    }

    /**
     * The ex-ante test runs first, so an object with both begin dates null gets the ex-ante panel.
     * The reconciliation panel is reached only when both begin dates are set.
     */
    JPanel getPanel(ManagedObject attrskAmpereMo) {
        if (isOnlyExAnteCalculation(attrskAmpereMo)) {
            return createDateInfosPanelForExAnte(attrskAmpereMo);
        }
        if (isOnlyExPostCalculation(attrskAmpereMo)) {
            return createDateInfosPanelForExPost(attrskAmpereMo);
        }
        return createDateInfosPanelForReconciliation(attrskAmpereMo);
    }

    /**
     * The title is the formatted results message with the results end date, then the calculation
     * frequency and the sampling frequency, joined by " - ". The endDate argument only decides the
     * colour: if it asks for the 31st but the results end on the 30th, the title is drawn red to
     * flag the mismatch.
     */
    TitledBorder createTitledBorder(Date endDate, ManagedObject attrskAmpereMo) {
        Date resultsEndDate = getEndDate(attrskAmpereMo);
        String calculPeriod = getFrequencyName(attrskAmpereMo, AttrskAmpereType.FREQUENCY_ID);
        String samplingFrequency = getFrequencyName(attrskAmpereMo, AttrskAmpereType.SAMPLING_FREQUENCY_ID);
        TitledBorder titledBorder = BorderFactory.createTitledBorder(Message.info("msg.restitution.results").set("DATE", resultsEndDate)
                .format(this.paramStringifier)
                + " - " + calculPeriod + " - " + samplingFrequency);
        if (!DateUtils.equals(endDate, resultsEndDate)) {
            titledBorder.setTitleColor(Color.RED);
        }
        return titledBorder;

    }

    /**
     * Always red, since it reports that no result exists for the requested date.
     */
    TitledBorder createNoResultTitledBorder(Date endDate) {
        TitledBorder titledBorder = BorderFactory.createTitledBorder(Message.info("msg.restitution.noResultFound.at").set("DATE", endDate)
                .format(paramStringifier));
        titledBorder.setTitleColor(Color.RED);
        return titledBorder;
    }

    private JPanel createDateInfosPanelForExAnte(ManagedObject attrskAmpereMo) {
        JTextField beginDateExAnteTxt = JMoEditorFactory.getJTextFieldReadOnly("beginDateExAnteTxt");
        JTextField endDateExAnteTxt = JMoEditorFactory.getJTextFieldReadOnly("endDateExAnteTxt");
        // The fields are placed in the panel before their text is set; this works because the
        // panel holds the same field objects.
        JPanel summaryResultPanel = createSummaryResultPanel(beginDateExAnteTxt, endDateExAnteTxt, AttrskAmpereType.BEGIN_DATE_EX_ANTE, AttrskAmpereType.END_DATE_EX_ANTE);
        beginDateExAnteTxt.setText(DateUtils.formatLocalised(attrskAmpereMo.get(AttrskAmpereType.BEGIN_DATE_EX_ANTE)));
        endDateExAnteTxt.setText(DateUtils.formatLocalised(attrskAmpereMo.get(AttrskAmpereType.END_DATE_EX_ANTE)));
        return summaryResultPanel;
    }

    private JPanel createDateInfosPanelForExPost(ManagedObject attrskAmpereMo) {
        JTextField beginDateExPostTxt = JMoEditorFactory.getJTextFieldReadOnly("beginDateExPostTxt");
        JTextField endDateExPostTxt = JMoEditorFactory.getJTextFieldReadOnly("endDateExPostTxt");
        JPanel summaryResultPanel = createSummaryResultPanel(beginDateExPostTxt, endDateExPostTxt, AttrskAmpereType.BEGIN_DATE_EX_POST, AttrskAmpereType.END_DATE_EX_POST);
        beginDateExPostTxt.setText(DateUtils.formatLocalised(attrskAmpereMo.get(AttrskAmpereType.BEGIN_DATE_EX_POST)));
        endDateExPostTxt.setText(DateUtils.formatLocalised(attrskAmpereMo.get(AttrskAmpereType.END_DATE_EX_POST)));
        return summaryResultPanel;
    }

    /**
     * Lays out label, begin field, label, end field in grid order. The labels come from the
     * description handler's names for the two date fields, so they follow the metamodel's naming.
     */
    private JPanel createSummaryResultPanel(JTextField beginDateText, JTextField endDateText, DateField beginDateField, DateField endDateField) {
        Insets labelInsets = new Insets(0, 5, 10, 0);
        Insets insets = new Insets(0, 5, 10, 10);
        JPanel summaryResultPanel = GUIGridPanelBuilder.init()
                .add(new JLabel(descriptionHandler.getName(beginDateField)), labelInsets)
                .add(beginDateText, insets)
                .add(new JLabel(descriptionHandler.getName(endDateField)), labelInsets)
                .add(endDateText, insets).getFilledPanel();

        // A fixed 80 by 20 size keeps both date fields the same width, whatever date text they
        // hold.
        Dimension dimension = new Dimension(80, 20);
        JComponentUtils.resizeComponent(beginDateText, dimension);
        JComponentUtils.resizeComponent(endDateText, dimension);
        return summaryResultPanel;
    }

    /**
     * Shows three dates: ex-ante begin, ex-ante end and ex-post end. The ex-ante end is labelled
     * with a resource string for the reference date instead of the field's own name. The ex-post
     * begin date is not shown here.
     */
    private JPanel createDateInfosPanelForReconciliation(ManagedObject attrskAmpereMo) {
        JTextField beginDateExAnteTxt = JMoEditorFactory.getJTextFieldReadOnly("beginDateExAnteTxt");
        JTextField endDateExAnteTxt = JMoEditorFactory.getJTextFieldReadOnly("endDateExAnteTxt");
        JTextField endDateExPostTxt = JMoEditorFactory.getJTextFieldReadOnly("endDateExPostTxt");

        Insets labelInsets = new Insets(0, 5, 10, 0);
        Insets insets = new Insets(0, 5, 10, 10);

        JPanel summaryResultPanel = GUIGridPanelBuilder.init().add(new JLabel(descriptionHandler.getName(AttrskAmpereType.BEGIN_DATE_EX_ANTE)), labelInsets)
                .add(beginDateExAnteTxt, insets)
                .add(new JLabel(ATRResource.getString("risk.ampere.dateReference")), labelInsets).add(endDateExAnteTxt, insets)
                .add(new JLabel(descriptionHandler.getName(AttrskAmpereType.END_DATE_EX_POST)), labelInsets)
                .add(endDateExPostTxt, insets).getFilledPanel();

        Dimension dimension = new Dimension(80, 20);
        JComponentUtils.resizeComponent(beginDateExAnteTxt, dimension);
        JComponentUtils.resizeComponent(endDateExAnteTxt, dimension);
        JComponentUtils.resizeComponent(endDateExPostTxt, dimension);

        beginDateExAnteTxt.setText(DateUtils.formatLocalised(attrskAmpereMo.get(AttrskAmpereType.BEGIN_DATE_EX_ANTE)));
        endDateExAnteTxt.setText(DateUtils.formatLocalised(attrskAmpereMo.get(AttrskAmpereType.END_DATE_EX_ANTE)));
        endDateExPostTxt.setText(DateUtils.formatLocalised(attrskAmpereMo.get(AttrskAmpereType.END_DATE_EX_POST)));
        return summaryResultPanel;
    }


    /**
     * Only the ex-post begin date is checked; the ex-post end date may still be set.
     */
    private boolean isOnlyExAnteCalculation(ManagedObject attrskAmpereMo) {
        return attrskAmpereMo.get(AttrskAmpereType.BEGIN_DATE_EX_POST) == null;

    }

    private boolean isOnlyExPostCalculation(ManagedObject attrskAmpereMo) {
        // True also when both begin dates are null, but getPanel and getEndDate test ex-ante
        // first, so that case never reaches here through them.
        return attrskAmpereMo.get(AttrskAmpereType.BEGIN_DATE_EX_ANTE) == null;
 
    }

    /**
     * Mirrors getPanel: ex-ante only gives the ex-ante end date, while ex-post only and
     * reconciliation both give the ex-post end date.
     */
    Date getEndDate(ManagedObject attrskAmpereMo) {
        if (isOnlyExAnteCalculation(attrskAmpereMo)) {
            return attrskAmpereMo.get(AttrskAmpereType.END_DATE_EX_ANTE);
        }
        return attrskAmpereMo.get(AttrskAmpereType.END_DATE_EX_POST);
    }

    /**
     * Reads the frequency id from the given link field, looks up the matching frequency object in
     * the shared set by a single key, and renders it with the frequency type's stringifier.
     */
    private String getFrequencyName(ManagedObject attrskAmpereMo, LinkField frequencyField) {
        Integer frequencyId = attrskAmpereMo.get(frequencyField);
        ManagedObject frequencyMo = moSet.findMo(KeyBuilder.createSingle(TFrequencyType.INSTANCE, frequencyId));
        return TypeStringifiers.getStringifier(TFrequencyType.INSTANCE).toString(frequencyMo, moSet);
    }

}
