/*
 * Builds an editor for a fund universe management, with an available-entities panel above a split
 * divider and a filterable table of composition objects from the shared moSet below. reInitialize
 * stores the management and resets the child panel, the table selection and the filters, then
 * refreshes the table and the filter action; getManagementId reads that stored management. The
 * table and the edit, delete and two open actions share one MoSelectionHandler, and two listeners
 * on it show or hide the open controls as the selection changes. getFilteredShareIds reads moSet
 * directly and collects share ids from every loaded composition.
 */
package com.brabetor.client.composites.fundUniverseAnalysis.management;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.entities.OpenEntityActionBuilder;
import com.brabetor.client.composites.fundUniverseAnalysis.management.actions.CompositionsFilterAction;
import com.brabetor.client.composites.fundUniverseAnalysis.management.actions.DeleteManagementCompoAction;
import com.brabetor.client.composites.fundUniverseAnalysis.management.actions.EditManagementCompoAction;
import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.metamodel.fua.FUAManagementCompoType;
import com.brabetor.metamodel.fua.FUAManagementType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Collections;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;

/**
 * Static universe editor: available entities on top, the management's composition table below,
 * with actions whose visibility follows the single selected composition.
 */
public class StaticUniversePanel extends JPanel {

  /**
   * Shared object store passed to the available-entities panel, the table, every action and the
   * two open-action builders; getFilteredShareIds also reads it directly.
   */
  private final MoSet moSet;
  private final MoAccess moAccess;
  /**
   * Passed unchanged to the child panel, the table builder and each action, so a single flag
   * controls whether the whole panel can edit.
   */
  private final boolean isRightReadOnly;
  private final MoStatusProvider statusProvider;

  /**
   * Created here and handed to the table and the edit, delete and open actions; the two listeners
   * registered in createToolBarAndPopupMenu react to the selection it reports.
   */
  private final MoSelectionHandler selectionHandler;
  private final MoDescriptionHandler descriptionHandler;

  /**
   * These three fields are assigned only during createLayout, which the constructor calls, so they
   * are null until that method has reached them.
   */
  private AvailableEntitiesPanel availableEntitiesPanel;
  private JMoTable universeCompositionTable;
  private CompositionsFilterAction compositionsFilterAction;

  /**
   * Null until the first reInitialize call and replaced on each later call; nothing in the
   * constructor sets it.
   */
  private ManagedObject managementMo;

  /**
   * The whole layout is built here, so every field except managementMo is set once the constructor
   * returns.
   */
  StaticUniversePanel(MoSet moSet, MoAccess moAccess, boolean isRightReadOnly, MoStatusProvider statusProvider) {
    super(new BorderLayout());
    this.moSet = moSet;
    this.moAccess = moAccess;
    this.isRightReadOnly = isRightReadOnly;
    this.statusProvider = statusProvider;

    selectionHandler = new MoSelectionHandler();
    // Fetched once from moAccess and reused by the composition table.
    descriptionHandler = moAccess.getDescriptionHandler();

    // Component names set here and below give each control a fixed identifier that can be looked
    // up by name.
    setName("staticUniversePanel");
    createLayout();
  }

  /**
   * Valid only after reInitialize has set managementMo; before that this throws a
   * NullPointerException.
   */
  public Integer getManagementId() {
    // Reads ID from the current management on every call, so the result follows the latest
    // reInitialize without caching.
    return managementMo.get(FUAManagementType.ID);
  }

  /**
   * Order matters: the new management is stored first so the refresh at the end reads it, and
   * selection and filters are reset so nothing from the previous management carries over.
   */
  void reInitialize(ManagedObject managementMo) {
    this.managementMo = managementMo;
    // Takes no argument; the child panel was given this panel as a back reference at construction.
    availableEntitiesPanel.reInitialize();
    universeCompositionTable.clearSelection();
    compositionsFilterAction.clearFilters();
    refreshUniverseComposition();
  }

  public void refreshUniverseComposition() {
    // Null checks allow a call while createLayout is still running, before the table or filter
    // action exist.
    if (universeCompositionTable != null) {
      universeCompositionTable.refresh();
    }
    if (compositionsFilterAction != null) {
      compositionsFilterAction.refresh();
    }
  }

  private void createLayout() {
    // Built before the composition panel, so universeCompositionTable and compositionsFilterAction
    // are still null while its constructor runs; it receives this panel as a back reference.
    availableEntitiesPanel = new AvailableEntitiesPanel(moSet, moAccess, isRightReadOnly, this);
    JPanel universeCompositionPanel = createUniverseCompositionPanel();

    // Vertical split with available entities on top and the composition panel below.
    final JSplitPane splitPane = GUISplitPanelBuilder.initVertical()
                                                     .setTop(availableEntitiesPanel)
                                                     .setBottom(universeCompositionPanel)
                                                     .setDividerLocation(350).getSplitPane();
    // The split pane is the only child of this BorderLayout panel and fills its centre.
    add(splitPane, BorderLayout.CENTER);
  }

  private JPanel createUniverseCompositionPanel() {
    final JPanel universeCompositionPanel = new JPanel(new BorderLayout());

    // Must run before the table is built: it creates compositionsFilterAction, whose filter is
    // passed to the table builder below.
    final JMoPopupMenu popupMenu = createToolBarAndPopupMenu(universeCompositionPanel);

    // Rows are the FUAManagementCompoType objects in moSet. The first two columns resolve each
    // row's linked share through ShareMoStringifier, and the others show composition fields
    // directly. Multiple selection is allowed, while the open controls react through
    // MoSingleSelectionListener, whose callback receives either one composition or null.
    universeCompositionTable = JMoTableBuilder.init(
        FUAManagementCompoType.INSTANCE, moSet, selectionHandler, descriptionHandler, statusProvider, isRightReadOnly)
                                              .differentiateEditedObject()
                                              .addColumn(ATRResource.getString("PortfShare.Code"),
                                                         new ShareMoStringifier(PortfolioShareClassType.PSH_CODE))
                                              .addColumn(ATRResource.getString("PortfShare.Name"),
                                                         new ShareMoStringifier(PortfolioShareClassType.NAME))
                                              .addColumn(FUAManagementCompoType.SOURCE_HOLDING_ID)
                                              .addColumn(FUAManagementCompoType.REFERENCE_TYPE_ID)
                                              .addColumn(FUAManagementCompoType.REFERENCE_ID, 2)
                                              .addColumn(FUAManagementCompoType.BEGIN_DATE)
                                              .addColumn(FUAManagementCompoType.END_DATE)
                                              .setSelectionMultiple(true)
                                              .setFilter(compositionsFilterAction.getFilter())
                                              .getTable();
    // Swing resizes every column whenever the table width changes, rather than only the last one.
    universeCompositionTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

    // The popup holds the edit, delete and both open items, all built in
    // createToolBarAndPopupMenu.
    universeCompositionTable.setPopupMenu(popupMenu);
    universeCompositionTable.setName("universeCompositionTable");
    // The toolbar was already placed at NORTH by createToolBarAndPopupMenu, so the table takes the
    // centre.
    universeCompositionPanel.add(new JScrollPane(universeCompositionTable), BorderLayout.CENTER);
    universeCompositionPanel.setBorder(
        BorderFactory.createTitledBorder(ATRResource.getString("fund.universe.analysis.management.universe.composition")));
    return universeCompositionPanel;
  }

  /**
   * Builds the toolbar and the popup menu. As a side effect it assigns compositionsFilterAction,
   * which the table builder needs next, and it adds the toolbar to the given panel before
   * returning the popup.
   */
  private JMoPopupMenu createToolBarAndPopupMenu(JPanel universeCompositionPanel) {
    final JMoPopupMenu popupMenu = new JMoPopupMenu();
    final JToolBar toolBar = new JToolBar();

    // The refresh callback only refreshes the table, not the filter action itself, and guards
    // against being called before the table exists.
    compositionsFilterAction = new CompositionsFilterAction(moAccess, moSet, isRightReadOnly, this,
                                                            new RefreshFunctor() {
                                                                                    @Override
                                                                                    public void refresh() {
                                                                                      if (universeCompositionTable != null) {
                                                                                        universeCompositionTable.refresh();
                                                                                      }
                                                                                    }
                                                                                  });

    // Delete and edit both receive the selection handler, which gives them the selected
    // compositions, and this panel as a back reference.
    final DeleteManagementCompoAction deleteManagementCompoAction = new DeleteManagementCompoAction(selectionHandler, moSet,
                                                                                                    isRightReadOnly, this);
    final EditManagementCompoAction editManagementCompoAction = new EditManagementCompoAction(selectionHandler, moAccess, moSet,
                                                                                              isRightReadOnly, this);
    // Opens the composition's own entity from its ENTITY_TYPE_ID and ENTITY_ID.
    final OpenEntityActionBuilder.OpenEntityAction openEntityAction = OpenEntityActionBuilder.init(this, moSet, selectionHandler,
                                                                           FUAManagementCompoType.INSTANCE, moAccess)
                                                                     .withEntityTypeField(FUAManagementCompoType.ENTITY_TYPE_ID)
                                                                     .withEntityIdField(FUAManagementCompoType.ENTITY_ID)
                                                                     .get();
    // Same entity fields, plus REFERENCE_TYPE_ID and REFERENCE_ID so this action opens the
    // referenced entity.
    final OpenEntityActionBuilder.OpenEntityAction openReferenceAction = OpenEntityActionBuilder.init(this, moSet, selectionHandler,
                                                                              FUAManagementCompoType.INSTANCE, moAccess)
                                                                        .withEntityTypeField(FUAManagementCompoType.ENTITY_TYPE_ID)
                                                                        .withEntityIdField(FUAManagementCompoType.ENTITY_ID)
                                                                        .withReferenceField(FUAManagementCompoType.REFERENCE_TYPE_ID,
                                                                                            FUAManagementCompoType.REFERENCE_ID)
                                                                        .get();

    // JToolBar.add(Action) returns the JButton it creates. The filter action goes only into the
    // toolbar, while edit, delete and open go into both toolbar and popup, so one action instance
    // backs two components.
    final JButton compositionsFilterButton = toolBar.add(compositionsFilterAction);
    compositionsFilterButton.setName("compositionsFilterButton");

    final JButton editManagementCompoButton = toolBar.add(editManagementCompoAction);
    editManagementCompoButton.setName("editManagementCompoButton");
    popupMenu.add(editManagementCompoAction);

    final JButton deleteManagementCompoButton = toolBar.add(deleteManagementCompoAction);
    deleteManagementCompoButton.setName("deleteManagementCompoButton");
    popupMenu.add(deleteManagementCompoAction);

    // Open-entity controls start hidden and are shown by the selection listener only while one
    // composition is selected.
    final Component openEntityToolbarSeparator = toolBar.add(new JToolBar.Separator(null));
    // The separators are kept as components so their visibility can be toggled together with the
    // button and menu item they precede.
    final Component openEntityPopupSeparator = popupMenu.add(new JPopupMenu.Separator());
    final JButton openEntityButton = toolBar.add(openEntityAction);
    openEntityButton.setName("openEntityButton");
    final JMenuItem openEntityMenuItem = popupMenu.add(openEntityAction);
    // Visibility is set on each component, not on the Action, so the button, menu item and both
    // separators must each be hidden here.
    openEntityMenuItem.setVisible(false);
    openEntityButton.setVisible(false);
    openEntityToolbarSeparator.setVisible(false);
    openEntityPopupSeparator.setVisible(false);

    // Both listeners register on the same handler for FUAManagementCompoType, and each one toggles
    // only its own group of four components.
    selectionHandler.addListener(FUAManagementCompoType.INSTANCE, new MoSingleSelectionListener() {
      @Override
      public void moSelected(final ManagedObject compoMo) {
        final boolean isVisible = compoMo != null;
        openEntityButton.setVisible(isVisible);
        openEntityMenuItem.setVisible(isVisible);
        openEntityToolbarSeparator.setVisible(isVisible);
        openEntityPopupSeparator.setVisible(isVisible);
      }
    });

    final Component openReferenceEntityToolbarSeparator = toolBar.add(new JToolBar.Separator(null));
    final Component openReferenceEntityPopupSeparator = popupMenu.add(new JPopupMenu.Separator());
    final JButton openReferenceButton = toolBar.add(openReferenceAction);
    openReferenceButton.setName("openReferenceButton");
    final JMenuItem openReferenceMenuItem = popupMenu.add(openReferenceAction);
    openReferenceButton.setVisible(false);
    openReferenceMenuItem.setVisible(false);
    openReferenceEntityToolbarSeparator.setVisible(false);
    openReferenceEntityPopupSeparator.setVisible(false);

    // This listener controls the second group independently of the first, so a selection can show
    // open-entity while hiding open-reference.
    selectionHandler.addListener(FUAManagementCompoType.INSTANCE, new MoSingleSelectionListener() {
      @Override
      public void moSelected(final ManagedObject compoMo) {
        // Hidden with no selection; otherwise shown unless the reference type is -1, and disabled
        // for types 32 and 84.
        boolean isVisible;
        if (compoMo == null) {
          isVisible = false;
        }
        else {
          // Worked cases: 32 gives isVisible true and enabled false, so the controls are shown but
          // greyed. -1 gives isVisible false, and enabled is recomputed to true while hidden. Any
          // other value such as 5 is shown and enabled.
          final Integer referenceTypeId = compoMo.get(FUAManagementCompoType.REFERENCE_TYPE_ID);
          // -1 means no reference; types 32 and 84 cannot be opened
          isVisible = !IntegerUtils.equals(Integer.valueOf(-1), referenceTypeId);
          // Enabled state is only updated when a composition is selected; with none it keeps its
          // last value but the button is hidden anyway.
          openReferenceButton.setEnabled(!IntegerUtils.equals(Integer.valueOf(32), referenceTypeId)
                                         && !IntegerUtils.equals(Integer.valueOf(84), referenceTypeId));
          // Enabled state is set on the components, not on openReferenceAction. The menu item
          // copies the button state read back just after it was set, so the two stay matched.
          openReferenceMenuItem.setEnabled(openReferenceButton.isEnabled());
        }
        // Applied after either branch, so a null selection always hides all four reference
        // components.
        openReferenceButton.setVisible(isVisible);
        openReferenceMenuItem.setVisible(isVisible);
        openReferenceEntityToolbarSeparator.setVisible(isVisible);
        openReferenceEntityPopupSeparator.setVisible(isVisible);
      }
    });

    // The toolbar sits above the table, and the popup is returned so the caller can attach it to
    // the table once the table exists.
    universeCompositionPanel.add(toolBar, BorderLayout.NORTH);
    return popupMenu;
  }

  /**
   * Collects the distinct ENTITY_ID values of every composition in moSet, not just the selected
   * rows; returns an immutable empty set when there are none.
   */
  public Set<Integer> getFilteredShareIds() {
    // The default covers both a null list and an empty one; the returned set cannot be modified.
    Set<Integer> filteredShareIds = Collections.emptySet();
    // Despite the variable name, this holds every composition in moSet, not the table selection.
    MoList selectedCompoMos = moSet.getAll(FUAManagementCompoType.INSTANCE);
    if (selectedCompoMos != null && selectedCompoMos.isNotEmpty()) {
      // For example, compositions whose ENTITY_ID values are 5, 5 and 7 give the set {5, 7}.
      filteredShareIds = selectedCompoMos.getUniqueValues(FUAManagementCompoType.ENTITY_ID);
    }
    return filteredShareIds;
  }

  /**
   * Shows a text field of the share linked through ENTITY_ID in a composition column.
   */
  private static class ShareMoStringifier implements MoStringifier {

    /**
     * Set per column to PSH_CODE or NAME, so one class serves both share columns.
     */
    private final StringField shareField;

    ShareMoStringifier(StringField shareField) {
      this.shareField = shareField;
    }

    @Override
    public String toString(ManagedObject compoMo, ReadOnlyMoSet moSet) {
      // Follows ENTITY_ID as a link to a PortfolioShareClassType object in the read-only set
      // handed in by the table.
      final ManagedObject shareMo = MoLinkUtils.findTargetMo(compoMo, FUAManagementCompoType.ENTITY_ID,
                                                             PortfolioShareClassType.INSTANCE, moSet);
      // A composition without a resolvable share shows as an empty cell rather than failing.
      if (shareMo == null) {
        return "";
      }
      else {
        // Returns the share field's value as stored, with no formatting applied.
        return shareMo.get(shareField);
      }
    }

  }
}
