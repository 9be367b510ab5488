/*
 * Builds three toolbar buttons for the free typologies tree, each acting on the current selection
 * through a functor: one adds a typology (typogen type) under a class, one adds a free indicator
 * typology under an instrument class, and one adds a group (typogen class) under an entity type or
 * class. Creation gets a new id, creates the object in the shared MoSet by its key, then fills
 * order, parent links, characteristic and a localized name through updates, and finally refreshes
 * the tree and selects the new node. Order is one more than the highest order among the relevant
 * existing objects, or 0 when there is none. For non free indicator instrument typologies a
 * chooser dialog asks for the characteristic type, and cancelling it aborts the creation.
 */
package com.brabetor.client.datamgt.typology.typogenvalues;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenCharacteristicType;
import com.brabetor.metamodel.typology.generic.TTypogenClassType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;

/**
 * Holds the collaborators every button needs; they are set once in the constructor and shared by
 * all three functors, so every button edits the same MoSet and refreshes the same tree.
 */
class FreeTypologiesCreationButtons {

  private final FreeTypologiesPanel freeTypologiesPanel;
  private final MoSet               moSet;
  private final JMoTree             tree;
  private final JMoEditorFactory    editorFactory;
  private final MoSelectionHandler  selectionHandler;
  private final MoAccess            moAccess;

  FreeTypologiesCreationButtons(FreeTypologiesPanel freeTypologiesPanel, MoSet moSet, JMoTree tree, JMoEditorFactory editorFactory, MoSelectionHandler selectionHandler, MoAccess moAccess) {
    this.freeTypologiesPanel = freeTypologiesPanel;
    this.moSet = moSet;
    this.tree = tree;
    this.editorFactory = editorFactory;
    this.selectionHandler = selectionHandler;
    this.moAccess = moAccess;
  }

  /**
   * The button is registered for entity type and typogen class objects, but the functor only acts
   * on a typogen class that FreeTypoUtils reports as an instrument class; selecting an entity type
   * does nothing here.
   */
  JButton createNewFreeIndicatorActionButton(final JCheckBox segmentableChk) {
    // New free indicator button
    MoFunctor createFreeIndicatorFunctor = object -> {
      ManagedObject mo = object;
      if (mo == null) {
        return;
      }
      if (TTypogenClassType.INSTANCE.equals(mo.getObjectType()) && FreeTypoUtils.isInstrumentTypoClass(mo)) {
        this.createNewTypogenType(freeTypologiesPanel, true, moAccess, selectionHandler, moSet, tree);
        // The checkbox may be null; when given, it is forced on and locked after creation, then
        // the panel builds the typology description object.
        if (segmentableChk != null) {
          segmentableChk.setSelected(true);
          segmentableChk.setEnabled(false);
        }
        freeTypologiesPanel.createTypologyDescriptionMo();
      }
    };
    JButton newFreeIndicatorActionButton = editorFactory.getJMoButton(FreeTypoUtils.Icon.NEW_DYNAMIC_TYPE, new ObjectType[]{TEntityTypeType.INSTANCE, TTypogenClassType.INSTANCE}, selectionHandler,
            createFreeIndicatorFunctor, null);
    newFreeIndicatorActionButton.setToolTipText(ATRResource.getString("create.dynamicTypo"));
    newFreeIndicatorActionButton.setName("newFreeIndicatorActionButton");
    return newFreeIndicatorActionButton;
  }

  /**
   * Plain typology creation: the free indicator flag is false, so instrument classes go through
   * the characteristic chooser dialog.
   */
  JButton createNewTypoButton() {
    // New typo button
    MoFunctor createFunctor = object -> {
      ManagedObject mo = object;
      if (mo == null) {
        return;
      }
      if (TTypogenClassType.INSTANCE.equals(mo.getObjectType())) {
        this.createNewTypogenType(freeTypologiesPanel, false, moAccess, selectionHandler, moSet, tree);
      }
    };
    JButton newTypoButton = editorFactory.getJMoButton(FreeTypoUtils.Icon.NEW, new ObjectType[]{TTypogenClassType.INSTANCE}, selectionHandler, createFunctor, null);
    newTypoButton.setToolTipText(ATRResource.getString("freeTypologiesPanel.createCharacteristic"));
    newTypoButton.setName("new");
    return newTypoButton;
  }

  /**
   * An entity type selection creates a root group with a null parent, while a class selection
   * creates a nested group under that class with the class's entity type; the authorized parent
   * set is checked inside createNewTypogenClass.
   */
  JButton createNewGroupButton(final Set<Integer> typogenClassParentIdAuthorized) {
    // New group button
    MoFunctor createFunctor = object -> {
      ManagedObject mo = object;
      if (mo == null) {
        return;
      }
      if (TEntityTypeType.INSTANCE.equals(mo.getObjectType())) {
        this.createNewTypogenClass(mo.get(TEntityTypeType.ID), null, typogenClassParentIdAuthorized);
      } else if (TTypogenClassType.INSTANCE.equals(mo.getObjectType())) {
        this.createNewTypogenClass(mo.get(TTypogenClassType.ENTITY_TYPE_ID), mo.get(TTypogenClassType.ID), typogenClassParentIdAuthorized);
      }
    };
    JButton newGroupButton = editorFactory.getJMoButton(FreeTypoUtils.Icon.NEW_GROUP, new ObjectType[]{TEntityTypeType.INSTANCE, TTypogenClassType.INSTANCE}, selectionHandler, createFunctor, null);
    newGroupButton.setToolTipText(ATRResource.getString("freeTypologiesPanel.createGroup"));
    newGroupButton.setName("newGroup");
    return newGroupButton;
  }

  /**
   * Creates a new typogen type under the selected typo class.
   */
  private void createNewTypogenType(FreeTypologiesPanel freeTypologiesPanel, boolean isFreeIndicator, MoAccess moAccess, MoSelectionHandler selectionHandler, MoSet moSet, JMoTree tree) {
    // Get the last selected Mo, which must be a typo class
    ManagedObject typoClassMo = selectionHandler.getLastSelectedMo(TTypogenClassType.INSTANCE);
    if (typoClassMo == null) {
      return;
    }
    Integer typoClassId = typoClassMo.get(TTypogenClassType.ID);
    // The entity type of the new typogen type is the one of the typogen class
    Integer entityTypeId = typoClassMo.get(TTypogenClassType.ENTITY_TYPE_ID);
    // For non free indicator instrument typologies, the user selects the characteristic type in a combo
    Integer typogenCharacteristicType = this.getTypogenCharacteristicType(entityTypeId, isFreeIndicator);
    // Null means the chooser was cancelled or had no selection; returning here happens before any
    // id is taken or object created.
    if (typogenCharacteristicType == null) {
      return;
    }
    // One id is reserved from moAccess, and the key holds only the ID, so class and entity type
    // links are set afterwards by updates.
    Integer typogenTypeId = moAccess.getNextId(TTypogenTypeType.INSTANCE, 1);
    Key moKey = KeyBuilder.init(TTypogenTypeType.INSTANCE).set(TTypogenTypeType.ID, typogenTypeId).getKey();
    moSet.create(moKey);

    List<ManagedObject> typogenTypeMos = moSet.getAll(TTypogenTypeType.INSTANCE, (ManagedObject mo) -> 
            Utils.equals(typoClassId, mo.get(TTypogenTypeType.TYPOGEN_CLASS_ID)) && 
            Utils.equals(entityTypeId, mo.get(TTypogenTypeType.ENTITY_TYPE_ID))
    );
    // Order counts only typologies sharing this class and entity type, e.g. sibling orders 0, 1
    // and 4 give 5.
    Integer nextTypoOrder = this.getNextOrder(typogenTypeMos, TTypogenTypeType.ORDER);

    moSet.update(moKey, TTypogenTypeType.ORDER, nextTypoOrder);
    moSet.update(moKey, TTypogenTypeType.TYPOGEN_CLASS_ID, typoClassId);
    moSet.update(moKey, TTypogenTypeType.ENTITY_TYPE_ID, entityTypeId);
    moSet.update(moKey, TTypogenTypeType.CHARAC_TYPE_ID, typogenCharacteristicType);
    moSet.update(moKey, TTypogenTypeType.EXT_NAME, this.getNewExtName(isFreeIndicator, entityTypeId));
    // Free indicators get the default indicator type, while other typologies get null.
    moSet.update(moKey, TTypogenTypeType.INDICATOR_TYPE_ID, isFreeIndicator ? TIndicatorTypeType.DEFAULT_TYPE_ID : null);
    // The panel tree is refreshed and the hierarchy rebuilt before expandAndSelect, so the new
    // node is in the tree when it is selected.
    freeTypologiesPanel.refreshTree();
    tree.refreshHierarchy();
    tree.expandAndSelect(moKey);
  }

  /**
   * return a proper name of the new typogenType based on its entity type.
   */
  private String getNewExtName(boolean isFreeIndicator, int entityTypeId) {
    // Entity type INSTRUMENT is the only one whose name depends on the free indicator flag; unknown ids
    // fall back to the generic typology name.
    if (TEntityTypeType.INSTRUMENT == entityTypeId) {
      if (isFreeIndicator) {
        return ATRResource.getString("newDynamic.category");
      }
      return ATRResource.getString("newInstrument.category");
    } else if (TEntityTypeType.PORTFOLIO == entityTypeId) {
      return ATRResource.getString("newPortfolio.category");
    } else if (TEntityTypeType.BENCHMARK == entityTypeId) {
      return ATRResource.getString("newBenchmark.category");
    } else if (TEntityTypeType.INDEX == entityTypeId) {
      return ATRResource.getString("newIndex.category");
    } else if (TEntityTypeType.COMPOSITE == entityTypeId) {
      return ATRResource.getString("newGipsComposite.category");
    } else if (TEntityTypeType.AGGREGATED_PTF_CATEGORY == entityTypeId) {
      return ATRResource.getString("newAggregated.category");
    }
    // Default value
    return ATRResource.getString("freeTypologiesPanel.newTypology");
  }

  /**
   * get the proper typogen characteristic type based on freeIndicator and the entity type id.
   */
  private Integer getTypogenCharacteristicType(Integer entityTypeId, boolean isFreeIndicator) {
    Integer characTypeId;
    // The chooser dialog opens only for non free indicator typologies of entity type INSTRUMENT; every
    // other case uses the default characteristic without asking.
    if (!isFreeIndicator && entityTypeId.equals(TEntityTypeType.INSTRUMENT)) {
      // Open a dialog to select the correct typogen characteristic type
      characTypeId = this.getTypogenCharacteristicTypeChoice();
    } else {
      characTypeId = TTypogenCharacteristicType.TypogenCharacteristic.MO_DEFAULT.getId();
    }
    return characTypeId;
  }

  /**
   * Gets the typogen characteristic type based on user popup choice
   */
  private Integer getTypogenCharacteristicTypeChoice() {
    // The chosen id is read from the dialog's panel once setVisible returns.
    TypogenCharacteristicChooserDialog dialog = new TypogenCharacteristicChooserDialog(moAccess, moSet, freeTypologiesPanel);
    dialog.setVisible(true);
    // A cancelled dialog yields null, which makes createNewTypogenType stop without creating
    // anything.
    if (!dialog.isCancelled()) {
      return dialog.getTypogenCharacteristicTypeId();
    }
    dialog.dispose();

    return null;
  }

  /**
   * Turns the highest existing order into the next one, e.g. a maximum of 3 gives 4.
   */
  private Integer getNextOrder(List<ManagedObject> filteredMos, IntegerField orderField) {
    Integer maxOrder = MoUtils.getMax(filteredMos, orderField);
    Integer nextOrder = 0;
    // A null maximum, as for an empty list, leaves the result at 0, so the first object gets order
    // 0.
    if (maxOrder != null) {
      nextOrder = maxOrder + 1;
    }
    return nextOrder;
  }

  /**
   * Creation of a new typogen class (group).
   */
  private void createNewTypogenClass(Integer entityTypeId, Integer typogenClassParentId, Set<Integer> typogenClassParentIdAuthorized) {
    // Ids are counted per entity type, since the key below combines entity type and id; the same
    // id can exist under different entity types.
    Integer typogenClassId = this.getTypogenClassNextId(entityTypeId);
    // A group can only be created at root level or under an authorized parent class
    if (typogenClassParentId != null && !typogenClassParentIdAuthorized.contains(typogenClassParentId)) {
      return;
    }

    Key moKey = KeyBuilder.init(TTypogenClassType.INSTANCE).set(TTypogenClassType.ENTITY_TYPE_ID, entityTypeId).set(TTypogenClassType.ID, typogenClassId).getKey();
    moSet.create(moKey);

    // The order is computed over all classes of the entity type, not only those under the same
    // parent, so orders keep rising across the whole entity type.
    List<ManagedObject> classTypeMos = moSet.getAll(TTypogenClassType.INSTANCE, new MoFieldFilter(TTypogenClassType.ENTITY_TYPE_ID, entityTypeId));
    Integer nextClassOrder = this.getNextOrder(classTypeMos, TTypogenClassType.ORDER);

    moSet.update(moKey, TTypogenClassType.ORDER, nextClassOrder);
    // For root groups this stores a null parent.
    moSet.update(moKey, TTypogenClassType.PARENT_CLASS, typogenClassParentId);
    moSet.update(moKey, TTypogenClassType.CODE, ATRResource.getString("freeTypologiesPanel.newGroup"));
    freeTypologiesPanel.refreshTree();
    tree.expandAndSelect(moKey);
  }

  /**
   * @return Next typogen class id
   */
  private Integer getTypogenClassNextId(Integer entityTypeId) {
    // Only classes of the same entity type count toward the maximum; null entries are skipped.
    List<ManagedObject> typogenClassesMos = moSet.getAll(TTypogenClassType.INSTANCE, (ManagedObject mo) -> {

      if (mo == null) {
        return false;
      }

      return Utils.equals(entityTypeId, mo.get(TTypogenClassType.ENTITY_TYPE_ID));
    });

    // Starting at 0 makes the first class of an entity type get id 1; existing ids 1, 2 and 5 give
    // 6.
    Integer maxId = 0;
    for (ManagedObject typoClassMo : typogenClassesMos) {
      Integer currentId = typoClassMo.get(TTypogenClassType.ID);
      if (Utils.compare(currentId, maxId) > 0) {
        maxId = currentId;
      }
    }
    return maxId + 1;
  }

  /**
   * Wraps the chooser panel in a dialog sized to its content, fixed in size and placed relative to
   * the typologies panel.
   */
  private static class TypogenCharacteristicChooserDialog extends ATRDialog {

    private final TypogenCharacteristicChooserPanel chooserPanel;

    private TypogenCharacteristicChooserDialog(MoAccess moAccess, MoSet moSet, Component parent) {
      super(JComponentUtils.getParentFrameForComponent(parent), ATRResource.getString("new.userDefinedCategory"), true, 1);
      chooserPanel = new TypogenCharacteristicChooserPanel(moAccess, moSet);
      this.getMainContainer().add(chooserPanel);
      this.pack();
      this.setResizable(false);
      this.setLocationRelativeTo(parent);
    }

    /**
     * Delegates to the panel, so the value is whatever the combo holds when asked.
     */
    Integer getTypogenCharacteristicTypeId() {
      return chooserPanel.getTypogenCharacteristicTypeId();
    }
  }

  /**
   * Shows one combo bound to the characteristic type field; commit and isModified are fixed
   * because the panel edits nothing, and the caller reads the combo selection directly.
   */
  private static class TypogenCharacteristicChooserPanel extends AbstractJMoPanel implements ActionListener {

    private final MoSet               moSet;
    private final MoSelectionHandler  selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    private JMoComboBox               typogenCharacteristicCombo;

    TypogenCharacteristicChooserPanel(MoAccess moAccess, MoSet moSet) {
      this.moSet = moSet;
      // A fresh selection handler, separate from the outer buttons' handler, backs only the combo
      // created here.
      this.selectionHandler = new MoSelectionHandler();
      this.descriptionHandler = moAccess.getDescriptionHandler();
      this.createLayout();
      this.setPreferredSize(new Dimension(300, 50));
    }

    protected void createLayout() {
      this.setLayout(new BorderLayout());
      typogenCharacteristicCombo = createTypogenCharacteristicCombo();
      typogenCharacteristicCombo.setEnabled(true);
      // Preselects the default characteristic found among the characteristic type's initial
      // objects, so confirming without a change gives the same id that other cases use without a
      // dialog.
      typogenCharacteristicCombo.setSelectedItem(TTypogenCharacteristicType.INSTANCE.getInitialMos().findMo(TTypogenCharacteristicType.ID, TTypogenCharacteristicType.TypogenCharacteristic.MO_DEFAULT.getId()));
      GUIGridPanelBuilder builder = GUIGridPanelBuilder.init().add(ATRResource.getMessage("typogenCharac.comboLabel"), typogenCharacteristicCombo);
      this.add(builder.getFilledPanel(ATRResource.getString("typogenCharac.types")), BorderLayout.CENTER);
      this.setBorder(BorderFactory.createLoweredBevelBorder());
    }

    private JMoComboBox createTypogenCharacteristicCombo() {
      // A dedicated editor factory over the shared MoSet and the local handler builds the combo
      // from the link behind the typology's characteristic field.
      return new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false).getJMoComboBoxWithLinkDefaultModel(TTypogenTypeType.CHARAC_TYPE_ID);
    }

    /**
     * Nothing is edited in place, so committing always succeeds.
     */
    @Override
    public boolean commit() {
      return true;
    }

    @Override
    public boolean isModified() {
      return false;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
    }

    Integer getTypogenCharacteristicTypeId() {
      // Returns null when the combo has no selection, which the creation flow treats like a
      // cancel.
      if (typogenCharacteristicCombo.getSelectedItem() != null) {
        return ((ManagedObject) typogenCharacteristicCombo.getSelectedItem()).get(TTypogenCharacteristicType.ID);
      }
      return null;
    }
  }
}
