/*
 * Builds the form for launching guise indicator calculations: a date picker and a radio choice
 * between a setting group and a portfolio, each with a filterable combo. The candidates for both
 * combos are loaded once, at construction, into one MoSet by two queries. The combos record picks
 * in a shared MoSelectionHandler. commit checks the date and the chosen item, shows an information
 * dialog when one is missing, and otherwise hands the pick and the date to the ActionHandler given
 * by the frame.
 */
package com.brabetor.client.totalreturn.guise;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.SettingGroupCompoType;
import com.brabetor.metamodel.portfolio.SettingGroupType;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TPerfSettingCategoryType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class GuiseIndicatorLauncherPanel extends AbstractJMoPanel {
    private static final Insets INSETS = new Insets(5, 5, 5, 5);

    private final MoAccess moAccess;
    private final MoSelectionHandler selectionHandler;
    private final ActionHandler actionHandler;

    private MoSet moSet;
    private GUIDateComboBox dateCombo;
    private boolean launchFromShareGroup;
    private final MoDescriptionHandler descriptionHandler;
    private final boolean isRightReadOnly;

    public GuiseIndicatorLauncherPanel(MoAccess moAccess, ActionHandler actionHandler, boolean isRightReadOnly) {
        this.moAccess = moAccess;
        // Portfolio filtering and read-only filtering are enabled on the MoAccess before loadData
        // runs, so the portfolio query is issued with them in place.
        this.moAccess.useFiltering(PortfolioType.INSTANCE);
        this.moAccess.useReadOnlyFiltering(PortfolioType.INSTANCE);
        this.selectionHandler = new MoSelectionHandler();
        this.actionHandler = actionHandler;
        this.isRightReadOnly = isRightReadOnly;
        // loadData must run before createLayout, since the combos are built from moSet;
        // descriptionHandler is likewise set before createLayout because the editor factory takes
        // it.
        loadData();
        this.descriptionHandler = moAccess.getDescriptionHandler();
        createLayout();
    }

    protected void createLayout() {
        // Row 0 holds the form with vertical weight 0, while the glue in row 1 has weight 1 both
        // ways. Extra height therefore goes below the form and keeps it at the top.
        add(createSelectionPanel(), new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS, 0, 0));
        add(Box.createGlue(), new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, INSETS, 0, 0));
    }

    private Component createSelectionPanel() {
        dateCombo = new GUIDateComboBox();
        dateCombo.setName("dateCalcul");
        JPanel panel = GUIGridPanelBuilder.init()
                .add(ATRResource.getString("calculDate"), dateCombo)
                .insertBlank()
                .newRow().add(getRadioGroupPanel(), 2)
                .insertBlank().getPanel();
        panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("guiseIndicator")));
        return panel;
    }

    private JPanel getRadioGroupPanel() {
        // Every editor from this factory shares moSet and selectionHandler, so a pick in either
        // combo is what commit later reads with getLastSelectedMo.
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);

        JMoFilterableCombo shareGroupCombo = editorFactory.getFilterableComboBox(JMoFilterableComboBuilder.initWith(SettingGroupType.NAME));
        JMoFilterableCombo portfolioCombo = PortfolioComboBoxBuilder.init(editorFactory).get();

        // Only the share group button updates launchFromShareGroup; the portfolio button's
        // callback is NULL. The portfolio branch of commit is therefore taken whenever the flag is
        // false, including before any button has been chosen.
        JPanel panel = GUIGridRadioButtonPanelBuilder.init(editorFactory)
                .addRadioButton(ATRResource.getString("settingGroup"), shareGroupCombo, new GUIGridRadioButtonPanelBuilder.RadioSelection() {
                    public void select(boolean isSelected) {
                        launchFromShareGroup = isSelected;
                    }
                }).newRow()
                .addRadioButton(ATRResource.getString("Portfolio"), portfolioCombo, GUIGridRadioButtonPanelBuilder.RadioSelection.NULL)
                .getPanel(1);

        // Both combos are passed together so autoAdjustComboBoxSize sizes them as one group.
        MoGuiUtils.autoAdjustComboBoxSize(new JComponent[]{shareGroupCombo, portfolioCombo});
        panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("ApplyTo")));
        return panel;
    }

    /**
     * Both queries run together and their rows go into one MoSet. The first keeps setting groups
     * linked through SettingGroupCompoType to a total return setting of the guise category. The
     * second keeps portfolios with a share class whose guise total return setting is attached to
     * that share class, further limited by getWithoutGipsConstraint. Only the ID and name are
     * selected, plus the code for portfolios.
     */
    protected void loadData() {
        moSet = MoSetBuilder.createFromList(moAccess.runQueries(
                moAccess.startQuery(SettingGroupType.INSTANCE, Constraints.and(
                        Constraints.equal(SettingGroupType.ID, SettingGroupCompoType.SETTING_GROUP_ID),
                        Constraints.equal(SettingGroupCompoType.PERF_SETTING_ID, TotalReturnSettingType.ID),
                        Constraints.equal(TotalReturnSettingType.CATEGORY_ID, TPerfSettingCategoryType.GUISE_ID)
                )).select(SettingGroupType.ID).select(SettingGroupType.NAME),
                moAccess.startQuery(PortfolioType.INSTANCE, Constraints.and(
                        Constraints.equal(PortfolioType.ID, PortfolioShareClassType.PORTF_ID),
                        Constraints.equal(PortfolioShareClassType.PORTF_SHARE_ID, TotalReturnSettingType.ENTITY_ID),
                        // settings attached to a share class entity
                        Constraints.equal(TotalReturnSettingType.ENTITY_TYPE_ID, TEntityTypeType.PORTF_SHARE),
                        Constraints.equal(TotalReturnSettingType.CATEGORY_ID, TPerfSettingCategoryType.GUISE_ID),
                        PortfolioConstraints.getWithoutGipsConstraint()
                )).select(PortfolioType.ID).select(PortfolioType.NAME).select(PortfolioType.CODE)
        ));
    }

    /**
     * Returns false on every path, including after a launch; the launch itself happens through
     * actionHandler before returning. The date is checked first, so without a date there is no
     * target check and no launch.
     */
    public boolean commit() {
        if (dateCombo.getDate() == null) {
            JOptionPane.showMessageDialog(this, ATRResource.getString("Message.UnknownDate"), ATRResource.getString("guiseIndicator"), JOptionPane.INFORMATION_MESSAGE);
            return false;
        }

        // For example, with a date set and the share group button chosen but no group picked,
        // getLastSelectedMo returns null and the noSettingGroup message is shown instead of a
        // launch.
        if (launchFromShareGroup) {
            final ManagedObject groupMo = selectionHandler.getLastSelectedMo(SettingGroupType.INSTANCE);
            if (groupMo == null) {
                JOptionPane.showMessageDialog(this, ATRResource.getString("externalPerf.noSettingGroup"), ATRResource.getString("guiseIndicator"), JOptionPane.INFORMATION_MESSAGE);
                return false;
            } else {
                actionHandler.launchOnShareGroup(groupMo, dateCombo.getDate());
            }
        } else {
            final ManagedObject portfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
            if (portfMo == null) {
                JOptionPane.showMessageDialog(this, ATRResource.getString("externalPerf.noPortfolio"), ATRResource.getString("guiseIndicator"), JOptionPane.INFORMATION_MESSAGE);
                return false;
            } else {
                actionHandler.launchOnPortfolio(portfMo, dateCombo.getDate());
            }
        }
        return false;
    }

    /**
     * Always reports no changes, whatever has been entered in the form.
     */
    public boolean isModified() {
        return false;
    }

    /**
     * Exposes the date combo so callers can read or preset the calculation date.
     */
    public GUIDateComboBox getDateCombo() {
        return dateCombo;
    }

    /**
     * Receives a launch request only after commit has checked it: the date is not null and the
     * object is the last one picked in the matching combo.
     */
    public interface ActionHandler {
        void launchOnShareGroup(ManagedObject shareGroup, Date date);

        void launchOnPortfolio(ManagedObject portfolio, Date date);
    }
}
