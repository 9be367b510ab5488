/*
 * Static helpers shared by the composite strategy settings screens. They build search fields and
 * case-insensitive filters that read them, rule combos limited by rule type, an audit query, a
 * renderer for inactive portfolios, an add/remove button panel and a view-composite action driven
 * by portfolio selection. checkMasAndScfUnicity reports an error when a composite already has an
 * association with a rule of a given type. createGraphicalAssociationObject flattens a composite's
 * associations and the fixed association groups into one list whose rows are linked through
 * negated group ids. The only state shared between calls is the constant border, icon and message
 * table.
 */
package com.brabetor.client.composites.gips.settings.strategy.utils;

import com.brabetor.client.components.portfolio.PortfolioCharacteristicsAction;
import com.brabetor.client.composites.gips.settings.strategy.model.GraphicalCompositeStrategyAssocType;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MessageHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.renderers.DeletedTableStyle;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.gui.textfield.SearchTextField;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.gips.CompositeStrategyAssocType;
import com.brabetor.metamodel.gips.TStrategyAssocGroupType;
import com.brabetor.metamodel.gips.setting.CompositeStrategyRuleType;
import com.brabetor.metamodel.gips.setting.CompositeStrategyRuleXmlType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class CompositeStrategyUtils {

  /**
   * Insets are 5 px top and bottom and 1 px left and right; this single public instance is shared
   * by every user of the constant.
   */
  public static final EmptyBorder EMPTY_BORDER = new EmptyBorder(5, 1, 5, 1);
  static final ImageIcon RULE_ICON = IconsResource.getImageIcon("instrument.check.rule");

  /**
   * Error message keys indexed by rule type id and read by checkMasAndScfUnicity; only ids 1 and 2
   * have an entry, so any other id makes get return null.
   */
  private static final Map<Integer, String> MESSAGES = new HashMap<Integer, String>();

  static {
    MESSAGES.put(1, "msg.di.composite.check.strategyRuleAssoc.mas.unicity");
    MESSAGES.put(2, "msg.di.composite.check.strategyRuleAssoc.scf.unicity");
  }

  public static SearchTextField buildSearchFilter(String componentName, String hintText) {
    SearchTextField searchField = new SearchTextField();
    searchField.setHintText(hintText + "...");
    searchField.setName(componentName);
    return searchField;
  }

  public static MoFilter buildMoFilter(SearchTextField searchField, ObjectType objectType) {
    // The filter keeps a reference to the search field rather than its text, so each evaluation
    // uses whatever is typed at that moment and the filter need not be rebuilt after edits. An
    // object passes when its code or its naming field contains the text; for example text "eq"
    // matches code "EQ-01". An empty text matches every object with a non-null code or name, since
    // any string contains the empty string.
    return mo -> containsIgnoreCase(searchField, mo.get(TypeStringifiers.getCodeField(objectType)))
        || containsIgnoreCase(searchField, mo.get(TypeStringifiers.getNamingField(objectType)));
  }

  private static boolean containsIgnoreCase(SearchTextField searchField, String value) {
    // Null field values never match. Both sides are upper-cased with the default locale, which is
    // what makes the comparison case-insensitive.
    return value != null && value.toUpperCase().contains(searchField.getText().toUpperCase());
  }

  private static MoFilter buildMoFilterOnlyOnName(SearchTextField searchField,
      ObjectType objectType) {
    // Same as buildMoFilter but without the code field, so only the naming field is searched.
    return mo -> containsIgnoreCase(searchField, mo.get(TypeStringifiers.getNamingField(objectType)));
  }

  public static JMoFilterableCombo createMinimumAccountSizeComboBox(JMoEditorFactory editorFactory,
      MoSelectionHandler localSelectionHandler) {
    // The OrFilter keeps the object whose key equals Key.NULL alongside the rules of TYPE 1, so
    // that entry is not dropped by the type restriction; allowNull lets the selection be cleared.
    return editorFactory.getFilterableComboBox(JMoFilterableComboBuilder.initWith(CompositeStrategyRuleXmlType.ID)
        .withMoFilter(new OrFilter(
            mo -> Key.NULL.equals(mo.getKey()), new MoFieldFilter(CompositeStrategyRuleXmlType.TYPE, 1)
        ))
        .withSelectionHandler(localSelectionHandler)
        .allowNull()
        .withName("minimumAccountSizeStrategyRulesComboBox")
    );
  }

  public static JMoFilterableCombo createSignificantCashFlowsComboBox(JMoEditorFactory editorFactory,
      MoSelectionHandler localSelectionHandler) {
    // Built the same way as the minimum account size combo, with the rule TYPE fixed to 2 and a
    // different component name.
    return editorFactory.getFilterableComboBox(JMoFilterableComboBuilder.initWith(CompositeStrategyRuleXmlType.ID)
        .withMoFilter(new OrFilter(
            mo -> Key.NULL.equals(mo.getKey()), new MoFieldFilter(CompositeStrategyRuleXmlType.TYPE, 2)
        ))
        .withSelectionHandler(localSelectionHandler)
        .allowNull()
        .withName("significantCashFlowsStrategyRulesComboBox")
    );
  }

  public static MoList getAuditMos(MoAccess moAccess) {
    // Selects every column of the audit rows that satisfy both equality constraints, the entity
    // type being TEntityTypeType.COMPOSITE_STRATEGY_RULE, and runs the query at once.
    return moAccess.startQuery(AuditType.INSTANCE,
        Constraints.and(
            Constraints.equal(AuditType.ENTITY_ID, CompositeStrategyRuleType.ID),
            Constraints.equal(AuditType.ENTITY_TYPE_ID, Integer.valueOf(TEntityTypeType.COMPOSITE_STRATEGY_RULE))))
        .selectAll()
        .execute();
  }

  public static RendererParameters inactivePortfolioRenderer() {
    return mo -> {
      // Only an explicit TRUE counts as alive, so both false and null IS_ALIVE values render the
      // row in the deleted style.
      if (!Boolean.TRUE.equals(mo.get(PortfolioType.IS_ALIVE))) {
        return DeletedTableStyle.STYLE;
      }
      return Style.NULL;
    };
  }

  public static ButtonsPanel buildButtonsPanel(Action addAction, Action removeAction) {
    return new ButtonsPanel(addAction, removeAction);
  }

  public static class ButtonsPanel extends JPanel {
    /**
     * Both buttons are exposed through getters so callers can enable them once a selection makes
     * adding or removing meaningful.
     */
    private final JButton addButton = new JButton();
    private final JButton removeButton = new JButton();

    ButtonsPanel(Action addAction, Action removeAction) {
      // setAction copies the action's properties onto the button, so the icon and name set after
      // it override whatever the action carries.
      addButton.setAction(addAction);
      addButton.setIcon(IconsResource.getImageIcon("dual.add"));
      addButton.setName("addButton");
      removeButton.setAction(removeAction);
      removeButton.setIcon(IconsResource.getImageIcon("dual.remove"));
      removeButton.setName("removeButton");
      JPanel btnBox = new JPanel(new GridLayout(2, 1, 5, 5));
      btnBox.add(addButton);
      btnBox.add(removeButton);
      // Buttons start disabled whatever the actions' state. Because a button tracks its action's
      // property changes, a later change of the action's enabled state can switch it back on.
      addButton.setEnabled(false);
      removeButton.setEnabled(false);
      this.setLayout(new BorderLayout());
      this.add(GUIGridPanelBuilder.init().add(btnBox).getPanel(), BorderLayout.CENTER);
      this.setBorder(BorderFactory.createEmptyBorder());
    }

    public JButton getAddButton() {
      return addButton;
    }

    public JButton getRemoveButton() {
      return removeButton;
    }
  }

  public static Action createViewCompositeAction(MoPanelContext panelContext) {
    // The functor is called when the action runs, so the action opens the portfolio selected last
    // at that moment rather than one captured here.
    PortfolioCharacteristicsAction viewCompositeCharacAction = PortfolioCharacteristicsAction.Builder.initialise(
        panelContext.getMoAccess()).forComposite(true).withFunctor(
        () -> panelContext.getSelectionHandler().getLastSelectedMo(PortfolioType.INSTANCE)).getAction();
    // Disabled until a selection arrives. The listener then enables it for a non-null portfolio
    // and disables it again when the selection becomes null.
    viewCompositeCharacAction.setEnabled(false);
    panelContext.getSelectionHandler().addListener(PortfolioType.INSTANCE,
        (MoSingleSelectionListener) mo -> viewCompositeCharacAction.setEnabled(mo != null));
    return viewCompositeCharacAction;
  }

  public static void checkMasAndScfUnicity(ManagedObject compositeMo, Integer ruleTypeId,
      MessageHandler messageHandler, MoPanelContext panelContext) {
    MoSet moSet = panelContext.getMoSet();
    // Ids of all rules in the MO set whose TYPE equals ruleTypeId.
    List<Integer> ruleIds = moSet.getAll(CompositeStrategyRuleXmlType.INSTANCE, new MoFieldFilter(
        CompositeStrategyRuleXmlType.TYPE, ruleTypeId)).getValues(CompositeStrategyRuleXmlType.ID);
    // One existing association between this composite and any of those rules is enough to raise
    // the error. For example, with type-1 rules 10 and 11, a stored association from composite 7
    // to rule 11 adds the type-1 message against the composite's key.
    if (moSet.getAll(CompositeStrategyAssocType.INSTANCE, new AndFilter(
        new MoFieldFilter(CompositeStrategyAssocType.COMPOSITE_ID,
            compositeMo.get(PortfolioType.ID)),
        new InMoFilter(CompositeStrategyAssocType.RULE_ID, ruleIds))).isNotEmpty()) {
      messageHandler.addMessage(compositeMo.getKey(), Message.error(MESSAGES.get(ruleTypeId)));
    }
  }

  /**
   * Only on Rule, not on composite.
   */
  public static AndFilter getCompositeRuleFilter(StrategyRulesManager strategyRulesManager,
      SearchTextField searchField) {
    // Combines a name-only search on the rule with the manager's restriction to rules of type 3,
    // so an object must pass both.
    return new AndFilter(
        buildMoFilterOnlyOnName(searchField, CompositeStrategyRuleXmlType.INSTANCE),
        strategyRulesManager.filterByType(CompositeStrategyRuleXmlType.ID, 3));
  }

  public static MoList createGraphicalAssociationObject(MoSet moSet, ManagedObject compositeMo,
      StrategyRulesManager strategyRulesManager) {
    //get all MOs related to the CompositeMo id
    MoList mos = new MoList();
    // A null composite, or one without a portfolio ID, yields only the group rows added below.
    if (compositeMo != null && compositeMo.get(PortfolioType.ID) != null) {
      // Associations are kept only when their RULE_ID passes the manager's type 3 filter.
      MoFilter ruleTypeCriterionFilter = strategyRulesManager.filterByType(
          CompositeStrategyAssocType.RULE_ID, 3);
      MoList assocMos = moSet.getAll(CompositeStrategyAssocType.INSTANCE,
          new AndFilter(new MoFieldFilter(CompositeStrategyAssocType.COMPOSITE_ID,
              (compositeMo.get(PortfolioType.ID)
              )), ruleTypeCriterionFilter));
      //fill my graphical strategyAssoc MOs custom objects with actual values
      for (ManagedObject managedObject : assocMos) {
        ManagedObjectBuilder managedObjectBuilder = ManagedObjectBuilder.init(
            GraphicalCompositeStrategyAssocType.INSTANCE);
        managedObjectBuilder.set(
            GraphicalCompositeStrategyAssocType.ID,
            managedObject.get(CompositeStrategyAssocType.ID));
        // Each association row points at its group row, whose ID is the negated group id set in
        // the loop below. For example, GROUP_ID 4 gives PARENT_ID -4, which matches the group row
        // with ID -4. Collisions are avoided only while association and group ids are both
        // positive.
        managedObjectBuilder.set(GraphicalCompositeStrategyAssocType.PARENT_ID,
            //parent ID = took negative number to avoid collisions
            // with CompositeStrategyAssocType.ID
            managedObject.get(CompositeStrategyAssocType.GROUP_ID) * -1);
        managedObjectBuilder.set(
            GraphicalCompositeStrategyAssocType.GROUP_ID,
            managedObject.get(CompositeStrategyAssocType.GROUP_ID));
        managedObjectBuilder.set(GraphicalCompositeStrategyAssocType.RULE_ID,
            managedObject.get(CompositeStrategyAssocType.RULE_ID));
        managedObjectBuilder.set(
            GraphicalCompositeStrategyAssocType.COMPOSITE_ID,
            managedObject.get(CompositeStrategyAssocType.COMPOSITE_ID));
        managedObjectBuilder.set(GraphicalCompositeStrategyAssocType.START_DATE,
            managedObject.get(CompositeStrategyAssocType.START_DATE));
        managedObjectBuilder.set(GraphicalCompositeStrategyAssocType.END_DATE,
            managedObject.get(CompositeStrategyAssocType.END_DATE));
        mos.add(managedObjectBuilder.getMo());
      }
    }
    //fill the remaining graphical assoc object with rule grouping initial data
    for (ManagedObject strategyGroupMo : TStrategyAssocGroupType.INSTANCE.getInitialMos()) {
      ManagedObjectBuilder managedObjectBuilder = ManagedObjectBuilder.init(
          GraphicalCompositeStrategyAssocType.INSTANCE);
      Integer groupId = strategyGroupMo.get(TStrategyAssocGroupType.ID);
      // The PARENT_ID of association rows relies on this negation; changing one side without the
      // other detaches the children from their group.
      managedObjectBuilder.set(GraphicalCompositeStrategyAssocType.ID, groupId * -1);
      managedObjectBuilder.set(GraphicalCompositeStrategyAssocType.GROUP_ID, groupId);
      mos.add(managedObjectBuilder.getMo());
    }
    return mos;
  }

}
