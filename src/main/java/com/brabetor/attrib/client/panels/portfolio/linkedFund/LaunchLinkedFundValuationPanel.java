/*
 * Builds a panel that collects the parameters for a linked-fund valuation run: a scope and a begin
 * and end date. The scope comes from one of three radio buttons: all linked funds, one linked-fund
 * lot, or one linked fund. The constructor loads lots and linked-fund portfolios into a MoSet,
 * builds an editor factory over it with a shared MoSelectionHandler, then lays out the radio group
 * and the date combos. Radio callbacks keep three boolean flags current, and getSelectedEntity
 * reads those flags together with the selection handler to turn the choice into an id.
 * initialiseSelection can preset one fund and the dates once the layout exists.
 */
package com.brabetor.attrib.client.panels.portfolio.linkedFund;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.EntityRadioSelection;
import com.brabetor.client.components.linkedfund.LinkedFundGroupComboBoxBuilder;
import com.brabetor.client.components.linkedfund.LinkedFundGroupPanel;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioPanel;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.help.HelpContextIDProvider;
import com.brabetor.help.HelpModule;
import com.brabetor.help.ScreenBasedHelpContext;
import com.brabetor.metamodel.param.LinkedFundLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class LaunchLinkedFundValuationPanel extends AbstractJMoPanel {
    private final GUIDateComboBox beginDateCombo = new GUIDateComboBox();
    private final GUIDateComboBox endDateCombo = new GUIDateComboBox();
    private MoSet moSet;
    private final MoAccess moAccess;
    private final JMoEditorFactory editorFactory;
    /**
     * These flags are set only by the radio callbacks in getRadioGroupPanel, and getSelectedEntity
     * tests them in this order: lot, then single fund, then all.
     */
    private boolean lotLinkedFundsSelected;
    private boolean linkedFundSelected;
    private final MoSelectionHandler selectionHandler;
    private boolean allLinkedFunds;
    /**
     * Assigned in createLinkedFundCombo while the layout is built, then sized in
     * getRadioGroupPanel and driven by initialiseSelection.
     */
    private JMoFilterableCombo linkedFundCombo;
    private JRadioButton linkedFundRadioBtn;

    public LaunchLinkedFundValuationPanel(final MoAccess moAccess) {
        this.moAccess = moAccess;
        // Set before loadData so the portfolio query below already runs with this filtering.
        moAccess.useReadOnlyFiltering(new ObjectType[]{PortfolioType.INSTANCE});
        // loadData must come first, because the editor factory is built over moSet and
        // createLayout needs the factory.
        loadData();
        selectionHandler = new MoSelectionHandler();
        editorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), false);
        createLayout();
    }

    public Date getSelectedBeginDate() {
        return beginDateCombo.getDate();
    }

    public Date getSelectedEndDate() {
        return endDateCombo.getDate();
    }

    /**
     * Returns the id of the chosen scope, or 0 when no usable choice exists. With the lot or
     * single-fund button on but nothing picked in its combo, a message is shown and 0 returned.
     * Selected objects come from the shared handler that both combos are bound to. Callers must
     * treat 0 as no valid selection.
     */
    public int getSelectedEntity() {
        if (lotLinkedFundsSelected) {
            ManagedObject lotMo = selectionHandler.getLastSelectedMo(LinkedFundLotType.INSTANCE);
            if (lotMo == null) {
                JOptionPane.showMessageDialog(this, ATRResource.getString("linkedFund.valuation.message.noEmptyLinkedFundGroup"));
                return 0;
            } else {
                return lotMo.get(LinkedFundLotType.ID);
            }
        } else if (linkedFundSelected) {
            ManagedObject linkedFundMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
            if (linkedFundMo == null) {
                JOptionPane.showMessageDialog(this, ATRResource.getString("linkedFund.valuation.message.noEmptyLinkedFund"));
                return 0;
            } else {
                return linkedFundMo.get(PortfolioType.ID);
            }
        } else if (allLinkedFunds) {
            // The all button yields the PortfolioType.ALL_PTF value instead of a real portfolio
            // id.
            return PortfolioType.ALL_PTF;
        }
        // Reached when no radio button has been selected yet.
        return 0;

    }

    public boolean isLot() {
        return lotLinkedFundsSelected;
    }

    protected void createLayout() {
        setLayout(new BorderLayout());
        beginDateCombo.setName("sinceDate");
        endDateCombo.setName("toDate");
        JPanel datePanel = GUIGridPanelBuilder.init()
                .add(new JLabel(ATRResource.getString("Portfolio.from.date")))
                .add(beginDateCombo)
                .add(new JLabel(ATRResource.getString("Portfolio.to.date")))
                .add(endDateCombo)
                .getFilledPanel();
        datePanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("periods")));
        add(GUIGridPanelBuilder.init().add(getRadioGroupPanel()).newRow().add(datePanel).getFilledPanel(), BorderLayout.CENTER);
    }

    /**
     * The panel only gathers launch parameters that callers read through the getters, so it
     * reports no edits and commits nothing.
     */
    public boolean isModified() {
        return false;
    }

    public boolean commit() {
        return false;
    }

    private JPanel getRadioGroupPanel() {
        GUIGridRadioButtonPanelBuilder guiGridRadioButtonPanelBuilder = GUIGridRadioButtonPanelBuilder.init(editorFactory);
        LinkedFundGroupPanel linkedFundLotComboPanel = createLinkedFundLotCombo();
        PortfolioPanel linkedFundComboPanel = createLinkedFundCombo();
        // Each EntityRadioSelection ties a combo panel to a callback that flips one flag, so the
        // button currently on decides which flag getSelectedEntity sees.
        EntityRadioSelection linkedFundRadioSelection = new EntityRadioSelection(linkedFundComboPanel, new GUIGridRadioButtonPanelBuilder.RadioSelection() {
            public void select(boolean isSelected) {
                linkedFundSelected = isSelected;
            }
        });

        EntityRadioSelection linkedFundGroupRadioSelection = new EntityRadioSelection(linkedFundLotComboPanel, new GUIGridRadioButtonPanelBuilder.RadioSelection() {
            public void select(boolean isSelected) {
                lotLinkedFundsSelected = isSelected;
            }
        });
        GUIGridRadioButtonPanelBuilder.RadioSelection allLinkedFundsRadioSelection = new GUIGridRadioButtonPanelBuilder.RadioSelection() {
            public void select(boolean isSelected) {
                allLinkedFunds = isSelected;
            }
        };
        GUIGridRadioButtonPanelBuilder radioButtonPanelBuilder = guiGridRadioButtonPanelBuilder
                .addRadioButton(ATRResource.getString("linkedFund.valuation.allLinkedFunds"), allLinkedFundsRadioSelection)
                .newRow()
                .addRadioButton(ATRResource.getString("linkedFund.valuation.linkedFundGroup"), GUIGridPanelBuilder.init().add(linkedFundLotComboPanel).getFilledPanel(), linkedFundGroupRadioSelection)
                .newRow()
                .addRadioButton(ATRResource.getString("linkedFund.valuation.selectedLinkedFund"), GUIGridPanelBuilder.init().add(linkedFundComboPanel).getFilledPanel(), linkedFundRadioSelection);
        // Taken by position from the rows added above and used by initialiseSelection to select
        // the single-fund row, so reordering the addRadioButton calls changes which button gets
        // preset.
        linkedFundRadioBtn = guiGridRadioButtonPanelBuilder.getRadioButton(2);
        JPanel panel = radioButtonPanelBuilder.getPanel();
        panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Selection")));
        // Adjusts both combos together; it relies on linkedFundCombo, which createLinkedFundCombo
        // assigned earlier in this method.
        MoGuiUtils.autoAdjustComboBoxSize(new JComponent[]{linkedFundCombo, linkedFundLotComboPanel}, 280.0);
        return panel;
    }

    private LinkedFundGroupPanel createLinkedFundLotCombo() {
        LinkedFundGroupComboBoxBuilder linkedFundGroupComboBoxBuilder = LinkedFundGroupComboBoxBuilder.init(editorFactory);
        // The group combo is bound to the shared selectionHandler, which is where
        // getSelectedEntity later finds the last selected lot.
        return linkedFundGroupComboBoxBuilder.get(moAccess, selectionHandler);
    }

    private PortfolioPanel createLinkedFundCombo() {
        PortfolioComboBoxBuilder builder = PortfolioComboBoxBuilder.init(editorFactory).setToDefaultMaximumWidth();
        builder.withoutIconProvider();
        // The first get() result is kept as the combo that initialiseSelection and the size
        // adjustment use. The second, bound to selectionHandler, returns the panel placed in the
        // layout.
        linkedFundCombo = builder.get();
        return builder.get(moAccess, selectionHandler);
    }

    @Override
    protected void loadData() {
        // Loads every field of all linked-fund lots, but only code and name of portfolios that
        // satisfy the linked-fund constraint, in the access locale. The editor factory and
        // initialiseSelection both read objects from this set.
        moSet = MoSetBuilder.init(moAccess.getLocale()).addAll(
                moAccess.runQueries(new MoQuery[]{
                        moAccess.startQuery(LinkedFundLotType.INSTANCE).selectAll(),
                        moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getLinkedFundConstraint()).select(PortfolioType.CODE).select(PortfolioType.NAME)
                        })
                ).getMoSet();
    }

    /**
     * Presets one fund and a period, and needs the layout the constructor built. The fund is
     * looked up in moSet by its portfolio key, so only ids loaded there under the linked-fund
     * constraint can be found.
     */
    public void initialiseSelection(int linkedFundId, Date beginDate, Date endDate) {
        beginDateCombo.setDate(beginDate);
        endDateCombo.setDate(endDate);
        linkedFundRadioBtn.setSelected(true);
        ManagedObject linkedFundMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, linkedFundId));
        linkedFundCombo.setSelectedItem(linkedFundMo);
    }

    public HelpContextIDProvider getHelpIDProvider() {
        return new ScreenBasedHelpContext(HelpModule.PRE_CALC.getModuleName());
    }

}
