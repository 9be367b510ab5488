/*
 * Builds the panel in two steps: the constructor only stores the object set, description handler
 * and result descriptor, and createInformationPanel must then run once to lay out the components
 * and fill the fields the getters return. Until then the getters return null. Outside simulation,
 * a portfolio block and a classification block with a resegmentation button come first. In every
 * mode the filter block holds the floor box, the hide-off-portfolio checkbox and the caller's
 * refresh button. Callers compare the stored checkbox state with the live one to spot toggles.
 */
package com.brabetor.attribtaux.client.restitution.fixedIncome.classifpanels;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUINumericField;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.results.AttrResult;
import com.brabetor.metamodel.segmentation.UdSegmentType;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Panel with portfolio and classification details, which appear only outside simulation, plus the
 * floor and hide filter criteria.
 */
class InformationPanel extends JPanel {
    /**
     * Supplies the editors' data, the parameter that presets the checkbox, and the result rows
     * scanned by hasOffPortfolioSecurities.
     */
    private final MoSet moSet;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Source of the field descriptors given to the editors, and of the object type and instrument
     * field used to find off-portfolio rows.
     */
    private final AttrResult result;
    
    private JTextField defaultClassificationTxt;
    private GUINumericField floorTextBox;
    private JCheckBox hideOffPortfolioSecuritiesCheckBox;
    private JButton segmBtn;
    /**
     * Outside the initial capture, only the setter changes this value, so it stays fixed until a
     * caller records a new baseline.
     */
    private boolean lastHideOffPortfolioSecuritiesState;
    
    InformationPanel(MoSet moSet, MoDescriptionHandler descriptionHandler, AttrResult result) {
        this.moSet = moSet;
        this.descriptionHandler = descriptionHandler;
        this.result = result;
    }
    
    /**
     * Returns this, so a caller can build and add the panel in one expression. The grid puts the
     * portfolio block in row 0 across columns 0 and 1, the classification block in column 0 of row
     * 1, and the filter block in column 1 of row 1. In simulation only the filter block is added,
     * still at column 1.
     */
    InformationPanel createInformationPanel(MoSelectionHandler selectionHandlerForCharacteristicsLabels, boolean simulation, ActionListener actionListener, JButton refreshButton) {
        setLayout(new GridBagLayout());

        // One factory serves every editor added below, so they all share moSet, this selection
        // handler and the description handler.
        final JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandlerForCharacteristicsLabels, descriptionHandler, false);
        
        setName("Informations");

        // In simulation there is no portfolio context, so defaultClassificationTxt and segmBtn
        // stay null. Their setter and getter must not be used then.
        if (!simulation) {
            defaultClassificationTxt = new JTextField();
            defaultClassificationTxt.setEditable(false);
            defaultClassificationTxt.setEnabled(false);
            defaultClassificationTxt.setName("defaultClassificationTxt");

            // Two rows of two: portfolio and configuration, then benchmark and the default
            // classification field. That field is neither editable nor enabled, so its text
            // changes only through setDefaultClassificationTxt.
            JPanel portfolioPanel = GUIGridPanelBuilder.init()
                    .add(editorFactory, result.getPortfolioField(), false, true)
                    .add(editorFactory, result.getConfigurationField(), false, true)
                    .newRow()
                    .add(editorFactory, result.getBenchmarkField(), false, true)
                    .add(ATRResource.getString("default.classification"), defaultClassificationTxt)
                    .getFilledPanel();
            portfolioPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("portfolio.charac")));
            portfolioPanel.setName("portfolioPanel");

            // Built before the classification panel that embeds it.
            segmBtn = createResegmentationButton(actionListener, moSet, result);

            JPanel classifPanel = GUIGridPanelBuilder.init()
                    .add(editorFactory, result.getUdSegmentField(), false, true)
                    .add(
                            GUIGridPanelBuilder.init()
                                    .add(segmBtn)
                                    .insertGlue()
                                    .getFilledPanel()
                    )
                    .getFilledPanel();
            classifPanel.setBorder(BorderFactory.createTitledBorder(descriptionHandler.getName(UdSegmentType.INSTANCE)));
            classifPanel.setName("classifPanel");

            // The portfolio block spans two columns in row 0; the classification and filter blocks
            // share the width, weighted 0.8 and 0.2.
            add(portfolioPanel,
                    new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
            add(classifPanel,
                    new GridBagConstraints(0, 1, 1, 1, 0.8, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
        }
        
        // initFloorTextBox and createHideOffPortfolioSecuritiesCheckBox also store their
        // components in fields, which is why getFloorTextBox and the checkbox getter return null
        // before this method runs.
        JPanel filterCriteriaPanel = GUIGridPanelBuilder.init()
                .add(ATRResource.getString("stringifier.floor"), initFloorTextBox(refreshButton))
                .add(new JLabel(ATRResource.getString("bps.with.paranthesis")), new Insets(5, 2, 5, 0))
                .add(createHideOffPortfolioSecuritiesCheckBox(moSet), 2)
                .add(GUIGridPanelBuilder.init()
                                .add(refreshButton)
                                .insertGlue()
                                .getFilledPanel()
                ).getFilledPanel();
        filterCriteriaPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("filterCriteria")));
        filterCriteriaPanel.setName("filterCriteriaPanel");
        // Its weight of 0.2 against the classification block's 0.8 gives it the narrower share of
        // row 1 when that row is wider than its content.
        add(filterCriteriaPanel,
                new GridBagConstraints(1, 1, 1, 1, 0.2, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));

        if (!simulation) {
            // The field exists only outside simulation, hence the same guard.
            JComponentUtils.resizeComponent(defaultClassificationTxt, new Dimension(250, 20));
        }
        
        return this;
    }

    private JButton createResegmentationButton(ActionListener actionListener, MoSet moSet, AttrResult result) {
        // The action listener is attached even when the button is disabled; a disabled Swing
        // button fires no action events, so the listener only runs when no off-portfolio row
        // exists.
        JButton button = new JButton(ATRResource.getStringWithEllipse("RestitutionTauxFrame.resegmentation"), IconRepository.CLASSIFICATION_ICON);
        // Resegmentation is disabled once any off-portfolio row exists; the tooltip explains why.
        if (hasOffPortfolioSecurities(moSet, result)) {
            button.setEnabled(false);
            button.setToolTipText(ATRResource.getStringWithEllipse("RestitutionTauxFrame.resegmentation.impossible"));
        }
        button.addActionListener(actionListener);
        return button;
    }

    private GUINumericField initFloorTextBox(final JButton refreshButton) {
        floorTextBox = new GUINumericField();
        // Setting the minimum to the same 80x20 as the preferred size keeps the grid layout from
        // squeezing the box narrower.
        floorTextBox.setPreferredSize(new Dimension(80, 20));
        floorTextBox.setMinimumSize(new Dimension(80, 20));
        floorTextBox.setName("floorTextBox");
        floorTextBox.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Pressing Enter in the floor field triggers a refresh like clicking the button.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    refreshButton.doClick();
                }
            }
        });
        return floorTextBox;
    }

    private JCheckBox createHideOffPortfolioSecuritiesCheckBox(MoSet moSet) {
        hideOffPortfolioSecuritiesCheckBox = new JCheckBox(ATRResource.getString("hide.off.portfolio.securities"));
        hideOffPortfolioSecuritiesCheckBox.setName("hideOffPtfSecuritiesCheckBox");
        // The default comes from a parameter object looked up by its fixed key; its value field
        // holds text, not a boolean.
        ManagedObject paramMo = moSet.findMo(ATTRParamType.MO_DEFAULT_HIDE_OFF_PORTFOLIO_SECURITIES.getKey());
        if (paramMo != null) {
            // Only the text "true", in any case, checks the box; a missing parameter leaves it
            // unchecked.
            hideOffPortfolioSecuritiesCheckBox.setSelected("true".equalsIgnoreCase(paramMo.get(ATTRParamType.ATTR_VALUE)));
        }
        // Records the initial state so later refreshes can tell whether the user toggled it.
        lastHideOffPortfolioSecuritiesState = hideOffPortfolioSecuritiesCheckBox.isSelected();
        return hideOffPortfolioSecuritiesCheckBox;
    }

    /**
     * True when at least one result row has the off-portfolio instrument id.
     */
    boolean hasOffPortfolioSecurities(MoSet moSet, AttrResult result) {
        // Counts rows of the result's own object type whose instrument field equals the
        // off-portfolio id. For example, one matching row among 100 results gives true; an empty
        // set gives false.
        return !moSet.getAll(result.getObjectType(), new MoFieldFilter(result.getInstrumentField(), InstrumentType.OFF_PORTFOLIO_SECURITY_ID)).isEmpty();
    }
    
    GUINumericField getFloorTextBox() {
        return floorTextBox;
    }
    
    JCheckBox getHideOffPortfolioSecuritiesCheckBox() {
        return hideOffPortfolioSecuritiesCheckBox;
    }
    
    boolean isLastHideOffPortfolioSecuritiesState() {
        return lastHideOffPortfolioSecuritiesState;
    }
    
    /**
     * Callers set this after acting on a toggle, so the next comparison with isSelected measures
     * from the new state.
     */
    void setLastHideOffPortfolioSecuritiesState(boolean lastHideOffPortfolioSecuritiesState) {
        this.lastHideOffPortfolioSecuritiesState = lastHideOffPortfolioSecuritiesState;
    }
    
    /**
     * Null in simulation mode, where the button is never created.
     */
    JButton getSegmBtn() {
        return segmBtn;
    }

    void setDefaultClassificationTxt(String defaultClassificationTxt) {
        this.defaultClassificationTxt.setText(defaultClassificationTxt);
    }
}
