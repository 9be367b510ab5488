/*
 * Abstract base for a Swing panel that launches GIPS calculations. It holds the shared MoAccess,
 * MoSet and selection handler, and gives subclasses helpers to build the toolbar actions, the
 * search action, the options panel and the popup menus. Each toolbar helper adds its action
 * disabled and wires it to the shared selectionHandler; ActionStateHandler holds the rules for
 * enabling the actions from the selected row. The constructor does not set moSet, editorFactory or
 * hierarchyManager, so a subclass must assign them before anything that reads them runs. The inner
 * service answers return-setting questions using only the objects already loaded in the MoSet.
 */
package com.brabetor.client.composites.gips.launch;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.ActionPropertiesProvider;
import com.brabetor.client.actions.OpenFrameActionCreatorRepository;
import com.brabetor.client.actions.portfolio.OpenPortfolioFrameAction;
import com.brabetor.client.composites.gips.results.action.GipsCompositeReportingCurrenciesOpenFrameAction;
import com.brabetor.client.composites.gips.utils.GipsActionUtils;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.gips.CompositeAndSettingType;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.jtree.actions.SearchMoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.treetable.JMoTreeTable;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;
import com.brabetor.interfaces.composites.services.AbstractCompositeReturnSettingServiceImpl;
import com.brabetor.metamodel.gips.CompositeReturnSettingAssocType;
import com.brabetor.metamodel.gips.CompositeReturnSettingType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.typology.TFeeCategoryType;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JToolBar;

public abstract class AbstractLaunchGipsCalculationPanel extends AbstractJMoPanel
{
  /**
   * Registration happens once, when the class loads and before any instance exists, so trees built
   * by subclasses already find this stringifier for CompositeAndSettingType objects.
   */
  static
  {
    TypeStringifiers.registerStringifier(CompositeAndSettingType.INSTANCE, new SettingStringifier());
  }


  final MoAccess moAccess;
  final MoDescriptionHandler descriptionHandler;
  final MoSelectionHandler selectionHandler;
  /**
   * Left unset by the constructor; a subclass must assign it because isModified, the toolbar
   * helpers, the search action and the inner service all read it.
   */
  MoSet moSet;
  /**
   * Must be set by a subclass before createOptionsPanel runs, since that method builds its
   * checkbox through this factory.
   */
  JMoEditorFactory editorFactory;
  /**
   * Assigned only by createOptionsPanel, so it stays null until that method has run.
   */
  JCheckBox remakeCalcOptionCheckBox;
  JPanel resultPanel;
  JCheckBox returnsStatsCheckbox;
  JCheckBox aumCheckbox;
  JPanel mainResultPanel;
  /**
   * Read here only by createSearchAction, so it must be assigned before that method is called.
   */
  HierarchyManager hierarchyManager;

  /**
   * The constructor is package-private, so only subclasses in this package can create the panel.
   * Read-only filtering for GipsFirmType is switched on before this access object is used for
   * anything else.
   */
  AbstractLaunchGipsCalculationPanel(final MoAccess moAccess)
  {
    this.descriptionHandler = moAccess.getDescriptionHandler();
    this.moAccess = moAccess;
    this.moAccess.useReadOnlyFiltering(GipsFirmType.INSTANCE);
    selectionHandler = new MoSelectionHandler();
  }

  public abstract void launchCalculation();

  /**
   * Deletes nothing itself: it asks the subclass for the purge frame object and opens that object
   * through FrameManager.
   */
  void deleteCompositeResults()
  {
    final ManagedObject frameMo = createPurgeCompositeResultsFrameMo();
    FrameManager.open(frameMo);
  }

  public abstract void deleteAUMResults();

  /**
   * Reflects unsaved changes in the shared MoSet; it fails with a NullPointerException if a
   * subclass never assigned moSet.
   */
  @Override
  public boolean isModified()
  {
    return moSet.containsChanges();
  }

  /**
   * Returns false without saving anything.
   */
  @Override
  public boolean commit()
  {
    return false;
  }


  /**
   * Takes the firm characteristics action for the firm link field from
   * OpenFrameActionCreatorRepository and adds it to the toolbar under a fixed component name. It
   * starts disabled; ActionStateHandler enables it only for firm rows.
   */
  MoOpenFrameAction createOpenFirmCharacAction(final JToolBar toolBar, final LinkField firmIdField)
  {
    final MoOpenFrameAction openFirmCharacAction = OpenFrameActionCreatorRepository.getOpenFrameAction(firmIdField, selectionHandler, moAccess, moSet, this,
      ActionPropertiesProvider.NULL);
    final JButton openFirmCharacBtn = toolBar.add(openFirmCharacAction);
    openFirmCharacBtn.setName("openFirmCharacAction");
    if (openFirmCharacAction != null)
    {
      openFirmCharacAction.setEnabled(false);
    }
    return openFirmCharacAction;
  }

  /**
   * Follows the same pattern for composites, but casts the repository result to
   * OpenPortfolioFrameAction and runs it through initForGips before adding it, so the button
   * carries the GIPS setup from the start.
   */
  OpenPortfolioFrameAction createOpenGipsCharacAction(final JToolBar toolBar, final LinkField compositeIdField)
  {
    final OpenPortfolioFrameAction openCompositeCharacAction = (OpenPortfolioFrameAction) OpenFrameActionCreatorRepository.getOpenFrameAction(compositeIdField, selectionHandler, moAccess, moSet, this,
      ActionPropertiesProvider.NULL);
    OpenPortfolioFrameAction.initForGips(openCompositeCharacAction, moAccess);
    final JButton openGipsCharacBtn = toolBar.add(openCompositeCharacAction);
    openGipsCharacBtn.setName("openGipsCharacAction");
    if (openCompositeCharacAction != null)
    {
      openCompositeCharacAction.setEnabled(false);
    }
    return openCompositeCharacAction;
  }

  /**
   * Builds the composition action through GipsActionUtils, then overwrites its name and both
   * descriptions with the same localized text with an ellipsis, so the label and tooltips match.
   */
  MoOpenFrameAction createOpenGipsCompositionAction(final JToolBar toolBar, final LinkField compositeIdField)
  {
    final MoOpenFrameAction openCompositeCompositionAction = GipsActionUtils.createOpenCompositeCompositionFrameAction(compositeIdField, selectionHandler, moAccess);
    openCompositeCompositionAction.putValue(Action.NAME, ATRResource.getStringWithEllipse("view.composition"));
    openCompositeCompositionAction.putValue(Action.SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("view.composition"));
    openCompositeCompositionAction.putValue(Action.LONG_DESCRIPTION, ATRResource.getStringWithEllipse("view.composition"));

    final JButton button = toolBar.add(openCompositeCompositionAction);
    button.setName("openCompositeCompositionAction");
    openCompositeCompositionAction.setEnabled(false);
    return openCompositeCompositionAction;
  }


  /**
   * Unlike the other helpers, this one constructs its action directly from both link fields
   * instead of taking it from a repository. The action is added under the name
   * openCompositeSettingAction and starts disabled.
   */
  GipsCompositeReportingCurrenciesOpenFrameAction createOpenCompositeReportingCurrenciesAction(final JToolBar toolBar, final LinkField firmIdField, final LinkField compositeIdField)
  {
    final GipsCompositeReportingCurrenciesOpenFrameAction openCompositeSettingAction = new GipsCompositeReportingCurrenciesOpenFrameAction(moAccess, selectionHandler, firmIdField, compositeIdField);
    final JButton openCompositeSettingBtn = toolBar.add(openCompositeSettingAction);
    openCompositeSettingBtn.setName("openCompositeSettingAction");
    openCompositeSettingAction.setEnabled(false);
    return openCompositeSettingAction;
  }


  /**
   * Searches the tree of the scroll pane's left table through a context built from the panel's
   * hierarchyManager, moSet and descriptionHandler. The given stringifier becomes the search's
   * only node stringifier, and moFilter becomes its filter.
   */
  SearchMoAction createSearchAction(final JTreeTableScrollPane treeTableScrollPane, final JPanel panel, final MoStringifier nodeStringifier, final ObjectType objectType, final MoFilter moFilter)
  {
    final SearchMoAction action = new SearchMoAction(new SearchMoAction.Context(treeTableScrollPane.getLeftTable().getTree(), hierarchyManager, moSet, descriptionHandler), objectType, panel);
    action.setNodeStringifiers(new MoStringifier[] { nodeStringifier });
    action.setMoFilter(moFilter);
    return action;
  }


  /**
   * Builds the checkbox through editorFactory and stores it in remakeCalcOptionCheckBox, so a
   * subclass can read its state when it launches. The checkbox is laid out under an options
   * separator.
   */
  JPanel createOptionsPanel()
  {
    remakeCalcOptionCheckBox = editorFactory.getJCheckBox(ATRResource.getString("RemakeElementaryCalculations"));
    remakeCalcOptionCheckBox.setName("remakeCalcOptionCheckBox");
    return GUIGridPanelBuilder.init()
      .insertSeparator(ATRResource.getString("options"))
      .add(remakeCalcOptionCheckBox)
      .getFilledPanel();
  }


  /**
   * Both halves of the tree table get the same popup menu from the subclass, so the tree side and
   * the data side behave alike.
   */
  void createPopupMenu(final JTreeTableScrollPane treeTableScrollPane)
  {
    addPopupMenu(treeTableScrollPane.getLeftTable());
    addPopupMenu(treeTableScrollPane.getRightTable());
  }

  protected abstract void addPopupMenu(JMoTreeTable treeTable);

  protected abstract ManagedObject createPurgeCompositeResultsFrameMo();

  /**
   * Answers return-setting lookups only from objects already in the outer panel's moSet, so it
   * sees only what has been loaded there.
   */
  protected class ClientCompositeReturnSettingServiceImpl extends AbstractCompositeReturnSettingServiceImpl
  {

    @Override
    protected MoList getCompositeReturnSettingsFor(final Integer compositeId)
    {
      // Joins in two steps: first it takes every association row for the composite, then, for each
      // row, the setting objects whose ID equals that row's SETTING_ID, appended in association
      // order. For composite 5 with associations to settings 10 and 12, the list holds setting
      // 10's objects and then setting 12's. A composite with no associations yields an empty list.
      final MoList compositeReturnSettingAssocMos = moSet.getAll(CompositeReturnSettingAssocType.INSTANCE, new MoFieldFilter(CompositeReturnSettingAssocType.COMPOSITE_ID, compositeId));
      final MoList resultMos = new MoList();
      for (final ManagedObject compositeReturnSettingAssoc : compositeReturnSettingAssocMos)
      {
        final Integer settingId = compositeReturnSettingAssoc.get(CompositeReturnSettingAssocType.SETTING_ID);
        final MoList compositeReturnSettingMos = moSet.getAll(CompositeReturnSettingType.INSTANCE, new MoFieldFilter(CompositeReturnSettingType.ID, settingId));
        resultMos.addAll(compositeReturnSettingMos);
      }
      return resultMos;
    }

    @Override
    protected MoList getFeeCategoryMos()
    {
      return moSet.getAll(TFeeCategoryType.INSTANCE);
    }

    @Override
    public boolean isAssociated(final Integer compositeId, final Integer returnSettingId)
    {
      // True when at least one association row matches both the composite id and the setting id at
      // once.
      final MoList compositeReturnSettingAssocMos = moSet.getAll(CompositeReturnSettingAssocType.INSTANCE, new AndFilter(
        new MoFieldFilter(CompositeReturnSettingAssocType.COMPOSITE_ID, compositeId),
        new MoFieldFilter(CompositeReturnSettingAssocType.SETTING_ID, returnSettingId))
        );
      return compositeReturnSettingAssocMos.isNotEmpty();
    }

  }

}
