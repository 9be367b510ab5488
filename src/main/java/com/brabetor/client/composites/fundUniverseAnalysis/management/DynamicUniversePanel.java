/*
 * Builds a panel for filtering the portfolio share classes held in a shared MoSet and showing the
 * matching ones. A DynamicUniverseFilterPanel at the top is installed as the row filter of the
 * JMoTable below it, so each table refresh re-applies whatever the filter panel currently accepts.
 * The filter panel gets this panel as its third constructor argument, and owners drive this panel
 * through reInitialize, refreshDynamicSharesTable and setWarningMessage. One MoSelectionHandler
 * links the table's selection to the toolbar's two open actions, and selection listeners enable or
 * show their buttons.
 */
package com.brabetor.client.composites.fundUniverseAnalysis.management;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.entities.OpenEntityActionBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;

public class DynamicUniversePanel extends JPanel {

    private final MoSet moSet;
    private final MoAccess moAccess;
    /**
     * Passed to the table builder as its read-only flag.
     */
    private final boolean isRightReadOnly;
    /**
     * Shared by the table, both open actions and the toolbar listeners, so all of them react to
     * the same selected share.
     */
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;

    private AlertLabel dynamicUniverseAlertLabel;
    private JMoTable dynamicSharesTable;
    private DynamicUniverseFilterPanel dynamicUniverseFilterPanel;

    DynamicUniversePanel(MoSet moSet, MoAccess moAccess, boolean isRightReadOnly) {
        super(new BorderLayout());
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.isRightReadOnly = isRightReadOnly;
        this.selectionHandler = new MoSelectionHandler();
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.setName("dynamicUniversePanel");
        // Runs last because building the layout reads every field assigned above, including the
        // selection and description handlers.
        createLayout();
    }

    /**
     * The filter panel is reinitialized before the refresh, so the table re-filters its rows
     * against the new management's filter state rather than the old one.
     */
    protected void reInitialize(ManagedObject managementMo){
        dynamicUniverseFilterPanel.reInitialize(managementMo);
        dynamicSharesTable.refresh();
    }

    /**
     * An empty string clears the alert label; any other text is shown as a warning under the
     * shares table.
     */
    protected void setWarningMessage(String message){
        if(StringUtils.isEmptyString(message)) {
            dynamicUniverseAlertLabel.clear();
        }else{
            dynamicUniverseAlertLabel.warning(message);
        }
    }

    protected void refreshDynamicSharesTable(){
        dynamicSharesTable.refresh();
    }

    /**
     * Delegates to the filter panel; this panel keeps no copy of the ids.
     */
    public Set<Integer> getFilteredShareIds(){
        return dynamicUniverseFilterPanel.getFilteredShareIds();
    }

    /**
     * The filter panel is created first because the table builder installs it as the table's row
     * filter.
     */
    private void createLayout() {

        // Filter panel
        dynamicUniverseFilterPanel = new DynamicUniverseFilterPanel(moSet, moAccess, this);

        // Result table
        dynamicSharesTable = JMoTableBuilder.init(PortfolioShareClassType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, isRightReadOnly)
                .addColumn(ATRResource.getString("PortfShare.Code"), PortfolioShareClassType.PSH_CODE)
                .addColumn(ATRResource.getString("PortfShare.Name"), PortfolioShareClassType.NAME)
                .addColumn(PortfolioShareClassType.FUA_SOURCE_HOLDING_ID)
                .addColumn(PortfolioShareClassType.FUA_REFERENCE_TYPE_ID)
                .addColumn(PortfolioShareClassType.FUA_REFERENCE_ID, 2)
                .setScrollable(true)
                .setFilter(dynamicUniverseFilterPanel)
                .getTable();
        dynamicSharesTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        dynamicSharesTable.setName("dynamicSharesTable");
        // Columns at indexes 3 and 4 are held at a width of 110, while the remaining columns
        // auto-resize.
        TableUtils.fixSizeColumn(dynamicSharesTable, 3, 110);
        TableUtils.fixSizeColumn(dynamicSharesTable, 4, 110);

        // Alert label
        dynamicUniverseAlertLabel = new AlertLabel();
        dynamicUniverseAlertLabel.setName("dynamicUniverseAlertLabel");

        // Shares panel
        JPanel dynamicUniverseSharesPanel = new JPanel(new BorderLayout());
        dynamicUniverseSharesPanel.add(createToolBar(), BorderLayout.NORTH);
        dynamicUniverseSharesPanel.add(new JScrollPane(dynamicSharesTable), BorderLayout.CENTER);
        dynamicUniverseSharesPanel.add(dynamicUniverseAlertLabel, BorderLayout.SOUTH);
        dynamicUniverseSharesPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("fund.universe.analysis.management.universe.composition")));

        // DynamicUniversePanel
        JSplitPane dynamicUniverseSplitPane = GUISplitPanelBuilder
                .initVertical()
                .setTop(dynamicUniverseFilterPanel)
                .setBottom(dynamicUniverseSharesPanel)
                .setDividerLocation(300)
                .getSplitPane();
        // The vertical split puts the filter panel on top and the shares panel below, with the
        // divider at 300.
        this.add(dynamicUniverseSplitPane, BorderLayout.CENTER);
    }

    /**
     * Both actions open entity type 11 by the share's PORTF_SHARE_ID in SHARE mode. The second one
     * also receives the reference type and reference id fields, so it can open the entity that the
     * selected share refers to.
     */
    private JToolBar createToolBar() {
        final JToolBar toolBar = new JToolBar();

        final OpenEntityActionBuilder.OpenEntityAction openEntityAction = OpenEntityActionBuilder.init(this, moSet, selectionHandler, PortfolioShareClassType.INSTANCE, moAccess)
                .withEntityTypeId(11)
                .withEntityIdField(PortfolioShareClassType.PORTF_SHARE_ID)
                .withDefaultMode(OpenEntityActionBuilder.EntityTypeMode.SHARE)
                .get();

        final OpenEntityActionBuilder.OpenEntityAction openReferenceAction = OpenEntityActionBuilder.init(this, moSet, selectionHandler, PortfolioShareClassType.INSTANCE, moAccess)
                .withEntityTypeId(11)
                .withEntityIdField(PortfolioShareClassType.PORTF_SHARE_ID)
                .withDefaultMode(OpenEntityActionBuilder.EntityTypeMode.SHARE)
                .withReferenceField(PortfolioShareClassType.FUA_REFERENCE_TYPE_ID, PortfolioShareClassType.FUA_REFERENCE_ID)
                .get();

        final JButton openEntityButton = toolBar.add(openEntityAction);
        openEntityButton.setName("openEntityButton");
        // Disabled until the listener below sees a non-null selected share.
        openEntityButton.setEnabled(false);
        selectionHandler.addListener(PortfolioShareClassType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject shareMo) {
                openEntityButton.setEnabled(shareMo != null);
            }
        });

        final Component openReferenceEntityToolbarSeparator = toolBar.add(new JToolBar.Separator(null));
        final JButton openReferenceButton = toolBar.add(openReferenceAction);
        openReferenceButton.setName("openReferenceButton");
        // The reference button and its separator start hidden and are always shown or hidden
        // together.
        openReferenceButton.setVisible(false);
        openReferenceEntityToolbarSeparator.setVisible(false);
        selectionHandler.addListener(PortfolioShareClassType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject shareMo) {
                // The button is visible only when the share has a reference type id that is
                // neither null nor -1. It is enabled unless that id is 32 or 84. For example, a
                // type id of 32 leaves it visible but disabled, and -1 hides it. On a null
                // selection only the visibility changes.
                boolean isVisible;
                if (shareMo == null) {
                    isVisible = false;
                } else {
                    final Integer referenceTypeId = shareMo.get(PortfolioShareClassType.FUA_REFERENCE_TYPE_ID);
                    isVisible = (referenceTypeId != null && !IntegerUtils.equals(Integer.valueOf(-1), referenceTypeId));
                    openReferenceButton.setEnabled(!IntegerUtils.equals(Integer.valueOf(32), referenceTypeId) && !IntegerUtils.equals(Integer.valueOf(84), referenceTypeId));
                }
                openReferenceButton.setVisible(isVisible);
                openReferenceEntityToolbarSeparator.setVisible(isVisible);
            }
        });

        return toolBar;
    }

}
