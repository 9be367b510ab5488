/*
 * A Swing panel that shows the condition XML of the selected object in a filter panel, optionally
 * with a description editor below it, and writes edits back to the object set. When an object of
 * the XML field's type is selected, the panel is reset and the stored XML is parsed back into
 * filter components through ConditionFilterComponentBuilder. When the filter panel reports an end
 * or empty event, the functor updates the XML field of the last selected object in moSet, storing
 * null when there is nothing to keep. The constructor runs loadData, createLayout and
 * initListeners in that order; createLayout creates typogenTypeManager and filterPanel, which the
 * selection listener uses.
 */
package com.brabetor.client.panels.condition;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.utils.typologies.TypogenTypeManager;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.util.StringUtils;
import com.brabetor.functionaltools.util.xmlFilter.EntityTypeProviderImpl;
import com.brabetor.gips.strategyfilters.xml.XmlConditionFilterParser;
import com.brabetor.gips.strategyfilters.xml.XmlStrategyParser;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.LabelHyperLinkFunctor;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.ReadOnlyFunctor;
import com.brabetor.gui.mo.filter.MoFilterPanel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.StringReader;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class ConditionPanel extends AbstractJMoPanel {

    private final MoDescriptionHandler descriptionHandler;

    private final boolean rightReadOnly;

    private final StringField xmlConditionField;

    private final StringField conditionDescriptionField;

    private final MoAccess moAccess;

    private final MoSelectionHandler selectionHandler;

    private final MoSet moSet;

    private final boolean supportShareConditions;

    private final ReadOnlyFunctor readOnlyFunctor;

    private final LabelHyperLinkFunctor hyperLinkFunctor;

    private final MoAction openWizardAction;

    private final JButton editionButton;

    /**
     * Created in createFilterPanel during layout rather than in the constructor body, so it cannot
     * be final.
     */
    private TypogenTypeManager typogenTypeManager;

    private MoFilterPanel filterPanel;

    ConditionPanel(StringField xmlConditionField, MoAccess moAccess, MoSelectionHandler selectionHandler, MoSet moSet, boolean rightReadOnly,
                   StringField conditionDescriptionField, boolean supportShareConditions, ReadOnlyFunctor readOnlyFunctor, LabelHyperLinkFunctor hyperLinkFunctor,
                   MoAction openWizardAction, JButton editionButton) {
        this.xmlConditionField = xmlConditionField;
        this.moAccess = moAccess;
        this.selectionHandler = selectionHandler;
        this.moSet = moSet;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.rightReadOnly = rightReadOnly;
        this.conditionDescriptionField = conditionDescriptionField;
        this.supportShareConditions = supportShareConditions;
        this.readOnlyFunctor = readOnlyFunctor;
        this.hyperLinkFunctor = hyperLinkFunctor;
        this.openWizardAction = openWizardAction;
        this.editionButton = editionButton;

        // createLayout must run before initListeners because the listener uses filterPanel and
        // typogenTypeManager, which only createLayout assigns.
        this.loadData();
        this.createLayout();
        this.initListeners();
    }

    /**
     * Always reports no pending change; filter edits are written into moSet by the functor as soon
     * as the panel reports them.
     */
    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public boolean commit() {
        return false;
    }

    private void initListeners() {

        this.selectionHandler.addListener(xmlConditionField.getObjectType(), new MoSingleSelectionListener() {

            @Override
            public void moSelected(ManagedObject mo) {
                // Reset first so conditions from the previously selected object do not remain; a
                // null selection or empty XML leaves a blank, refreshed panel.
                filterPanel.reset();
                if (mo == null) {
                    filterPanel.refresh();
                } else {
                    String xml = mo.get(xmlConditionField);

                    if (StringUtils.isEmptyString(xml)) {
                        filterPanel.refresh();
                        return;
                    }

                    // Parses the stored XML and rebuilds its conditions on filterPanel, giving the
                    // builder the typology fields from typogenTypeManager.
                    XmlConditionFilterParser.parse(new StringReader(xml), new ConditionFilterComponentBuilder(filterPanel, typogenTypeManager.getFields()), new EntityTypeProviderImpl());

                    filterPanel.refresh();
                }
            }
        });
    }

    @Override
    protected void createLayout() {
        this.setLayout(new BorderLayout());
        if (conditionDescriptionField != null) {
            // A vertical split with the filter on top and the description below, divider at 350,
            // is used only when a description field was given.
            JSplitPane jSplitPane = GUISplitPanelBuilder.initVertical().setTop(createFilterPanel()).setBottom(createDescriptionPanel()).setDividerLocation(350).getSplitPane();
            this.add(jSplitPane, BorderLayout.CENTER);
        } else {
            this.add(createFilterPanel(), BorderLayout.CENTER);
        }
    }

    private JPanel createFilterPanel() {

        // Must exist before the builder call below, which takes it for the typology field group.
        typogenTypeManager = new TypogenTypeManager(moSet, 1);

        // Only the MoFilterPanel is kept from the decorator; share conditions, edition and wizard
        // buttons and read-only setting come from the constructor arguments.
        filterPanel = ConditionFilterPanelBuilder.init(typogenTypeManager, moAccess)
                .withShareConditions(supportShareConditions)
                .withEditionButton(editionButton)
                .withWizardButton(createWizardButton())
                .setRightReadOnly(rightReadOnly)
                .withFilterChangeFunctor(new ConditionFilterPanelBuilder.FilterChangeFunctor() {

                    @Override
                    public void end(String currentXmlFilter) {
                        // Precondition: an object of the XML field's type has been selected, since
                        // its key is read without a null check.
                        ManagedObject compositeMo = selectionHandler.getLastSelectedMo(xmlConditionField.getObjectType());
                        // XML that XmlStrategyParser does not report as defined is stored as null
                        // instead of its text.
                        if (XmlStrategyParser.isDefined(currentXmlFilter)) {
                            moSet.update(compositeMo.getKey(), xmlConditionField, currentXmlFilter);
                        } else {
                            moSet.update(compositeMo.getKey(), xmlConditionField, null);
                        }
                    }

                    @Override
                    public void empty() {
                        ManagedObject compositeMo = selectionHandler.getLastSelectedMo(xmlConditionField.getObjectType());
                        moSet.update(compositeMo.getKey(), xmlConditionField, null);
                    }

                })
                .getFilterPanel().getMoFilterPanel();
        return filterPanel;
    }

    private JMoButton createWizardButton() {
        // With no wizard action this returns null, and the filter builder then adds no wizard
        // button to its menu.
        if (openWizardAction == null) return null;

        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, true);

        JMoButtonBuilder.JMoButtonBuilderAction wizardBtnBuilder = JMoButtonBuilder.init().withMoAction(openWizardAction).withName("wizardBtn");
        JMoButton wizardBtn = editorFactory.getJMoButton(wizardBtnBuilder);
        wizardBtn.setToolTipText(ATRResource.getString("gips.hierarchy.wizard"));

        return wizardBtn;
    }

    private JPanel createDescriptionPanel() {

        // The description editor follows the supplied read-only and hyperlink functors.
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
        editorFactory.setReadOnlyFunctor(readOnlyFunctor);
        editorFactory.setLabelHyperLinkFunctor(hyperLinkFunctor);

        JPanel descriptionPanel = new JPanel(new BorderLayout(5, 5));

        JLabel label = editorFactory.getLabel(conditionDescriptionField);
        label.setOpaque(true);
        // The label is made opaque and bold to stand out as the heading above the description
        // editor.
        label.setFont(label.getFont().deriveFont(Font.BOLD));

        descriptionPanel.add(label, BorderLayout.NORTH);
        descriptionPanel.add(editorFactory.getEditor(conditionDescriptionField), BorderLayout.CENTER);
        descriptionPanel.setBorder(BorderFactory.createTitledBorder(""));
        descriptionPanel.setName("descriptionPanel");
        return descriptionPanel;
    }

}
