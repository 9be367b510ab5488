/*
 * Lets a user pick managed objects from a category combo box and shows each pick as a removable
 * tile in a Swing panel. Construction copies the filtered objects of the field's object and target
 * types into a local set, then lays out the combo above a tile panel. A selection listener on the
 * combo adds the chosen object unless it repeats or the cap is reached. Clicking a tile removes
 * it. Both paths rebuild the tiles from the shared selected list and then notify the registered
 * add or remove listeners.
 */
package com.brabetor.gui.mo;

import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.treecombo.JMoCategoryComboBox;
import com.brabetor.gui.mo.treecombo.JMoCategoryComboBoxBuilder;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class JMoSelectedCategoryElementList extends JPanel {
  protected final LinkField field;
  protected final MoSet externalMoSet;
  protected final MoDescriptionHandler descriptionHandler;
  protected final int numberOfColumn;
  protected final JPanel elementsPanel;
  protected final List<ManagedObject> mosSelected = new ArrayList<>();
  /**
   * Drops objects whose id field holds -1; a null id passes the filter. The cast assumes every
   * filtered type's id field is an IntegerField, otherwise a ClassCastException is thrown.
   */
  private static final MoFilter DEFAULT_FILTER = mo -> {
      Integer id = mo.get((IntegerField) mo.getObjectType().getIdField());
      return !Integer.valueOf(-1).equals(id);
  };
  /**
   * Built once by buildLocalMoSet; the combo box and the tile rendering read from it.
   */
  private MoSet localMoSet;
  private IconProvider iconProvider = IconProvider.NULL;
  /**
   * Upper bound on the selected list, checked by canAddNewElement before every add from the combo.
   */
  private final int maxElements;
  private final boolean withBorder;
  private final List<JMoSelectedElementListBuilder.AddElementListener> addListeners;
  private final List<JMoSelectedElementListBuilder.RemoveElementListener> removeListeners;
  private final String title;
  private JMoCategoryComboBox categoryCombo;

  /**
   * Every field is assigned before buildComponent runs, because createLayout and buildLocalMoSet
   * read them. The listener lists are stored as passed in, so later changes by the caller still
   * take effect.
   */
  JMoSelectedCategoryElementList(final LinkField field, final MoDescriptionHandler descriptionHandler, final MoSet moSet,
                                 final int numberOfColumn, final IconProvider iconProvider, final String title, final int maxElements,
                                 boolean withBorder, final List<JMoSelectedElementListBuilder.AddElementListener> addListeners,
                                 final List<JMoSelectedElementListBuilder.RemoveElementListener> removeListeners) {
    super();
    this.externalMoSet = moSet;
    this.field = field;
    this.descriptionHandler = descriptionHandler;
    this.numberOfColumn = numberOfColumn;
    this.setLayout(new BorderLayout());
    this.elementsPanel = new JPanel(new BorderLayout());
    this.iconProvider = iconProvider;
    this.title = title;
    this.maxElements = maxElements;
    this.withBorder = withBorder;
    this.addListeners = addListeners;
    this.removeListeners = removeListeners;
    buildComponent();
  }

  /**
   * The local set must exist before createLayout, since the combo box is built from it.
   */
  JMoSelectedCategoryElementList buildComponent() {
    buildLocalMoSet();
    createLayout();
    return this;
  }

  /**
   * Empties tiles, combo and list together, but runs no remove listeners.
   */
  public void clearSelection() {
    this.elementsPanel.removeAll();
    categoryCombo.clearSelection();
    mosSelected.clear();
    this.revalidate();
    this.repaint();
  }

  public List<ManagedObject> getSelectedMos() {
    // Returns a copy, so callers cannot alter the internal selection.
    return new ArrayList<>(mosSelected);
  }

  protected void addMo(ManagedObject addedMo) {
    // Duplicates are found with equals and ignored silently, with no repaint and no add listeners
    // run.
    if (mosSelected.contains(addedMo)) {
      return;
    }
    // The old grid is removed first because updateElementsPanel adds a fresh one; without this the
    // grids would stack up.
    elementsPanel.removeAll();
    mosSelected.add(addedMo);
    updateElementsPanel(elementsPanel);
    this.revalidate();
    runAddListeners(addedMo);
  }

  private void runAddListeners(final ManagedObject addedMo) {
    for (JMoSelectedElementListBuilder.AddElementListener addListener : addListeners) {
      addListener.runOnAdd(addedMo);
    }
  }

  private void runRemoveListeners(final ManagedObject removedMo) {
    for (JMoSelectedElementListBuilder.RemoveElementListener removeListener : removeListeners) {
      removeListener.runOnRemove(removedMo);
    }
  }

  /**
   * Remove listeners run even if the object was not in the list.
   */
  protected void removeMo(final ManagedObject removedMo) {
    elementsPanel.removeAll();
    mosSelected.remove(removedMo);
    // Once the last tile goes, the combo selection is cleared as well, and no empty grid is
    // rebuilt.
    if (mosSelected.isEmpty()) {
      categoryCombo.clearSelection();
      this.revalidate();
      this.repaint();
    } else {
      updateElementsPanel(elementsPanel);
      this.revalidate();
      this.repaint();
    }
    runRemoveListeners(removedMo);
  }

  protected void createLayout() {
    GUIGridPanelBuilder builder = GUIGridPanelBuilder.init();
    updateElementsPanel(elementsPanel);
    final MoSelectionHandler selectionHandler = new MoSelectionHandler();
    // The combo offers only what buildLocalMoSet kept, so objects with id -1 never appear.
    categoryCombo = JMoCategoryComboBoxBuilder.init(field, localMoSet, selectionHandler, descriptionHandler, false, false).get();
    // Selections of the field's object type reach MyMoSingleSelectionListener, which adds them
    // through addMo.
    selectionHandler.addListener(field.getObjectType(), new MyMoSingleSelectionListener(categoryCombo));
    categoryCombo.setName("categoryCombo" + MoGuiUtils.getFieldFullName(field));
    builder.add(categoryCombo)
        .insertBlank()
        .newRow()
        .add(elementsPanel);

    JPanel mainPanel = builder.getFilledPanel();
    // Resized only after the grid is filled, once the combo sits in its final container.
    categoryCombo.resize();
    if (withBorder) {
      mainPanel.setBorder(BorderFactory.createTitledBorder(getTitle()));
    }
    mainPanel.setName(MoGuiUtils.getFieldFullName(field));

    add(mainPanel, BorderLayout.CENTER);
  }

  /**
   * A non-empty title wins; otherwise the object type's name from the description handler is used.
   */
  private String getTitle() {
    String borderLabel = this.descriptionHandler.getName(field.getObjectType());
    if (!StringUtils.isEmptyString(title)) {
      borderLabel = title;
    }
    return borderLabel;
  }

  /**
   * Items fill rows left to right, and a row breaks after every numberOfColumn-th item except the
   * last. For example, 5 items and 3 columns give a row of 3 and then a row of 2. The column count
   * must be non-zero once two or more items are selected, or the modulus throws.
   */
  protected void updateElementsPanel(final JPanel panel) {
    int current = 1;
    GUIGridPanelBuilder elementaryBuilder = GUIGridPanelBuilder.init();

    for (Iterator<ManagedObject> iterator = mosSelected.iterator(); iterator.hasNext(); ) {
      ManagedObject mo = iterator.next();
      // A new stringifier is created for each item; it ignores the local set passed here.
      elementaryBuilder.add(getElementsPanel(mo, getMoStringifier(), localMoSet, iconProvider.getIcon(mo)));
      if (iterator.hasNext() && current % numberOfColumn == 0) {
        elementaryBuilder.newRow();
      }
      current++;
    }
    panel.add(elementaryBuilder.getFilledPanel(), BorderLayout.CENTER);
  }

  /**
   * The mouse listener sits on the whole tile panel rather than the minus label, and any click on
   * the tile removes its object.
   */
  protected JPanel getElementsPanel(final ManagedObject mo, final MoStringifier stringifier, final MoSet moSet, final Icon icon) {
    final String moStringified = stringifier.toString(mo, moSet);
    GUIGridPanelBuilder builder = GUIGridPanelBuilder.init();
    JLabel label = getElementLabel(icon, moStringified);
    ImageIcon minusIcon = IconsResource.getImageIcon("minus.icon");
    final JLabel minusButton = new JLabel(minusIcon);
    minusButton.setMaximumSize(new Dimension(16, 16));
    minusButton.setPreferredSize(new Dimension(16, 16));
    minusButton.setMinimumSize(new Dimension(18, 18));
    builder.add(minusButton, new Insets(1, 5, 2, 5));
    builder.add(label, new Insets(1, 5, 2, 5));
    JPanel panel = builder.getFilledPanel();
    // Names built from the displayed text let the tile and label be found by name.
    panel.setName("panel-" + moStringified);
    panel.setBorder(BorderFactory.createEtchedBorder());
    panel.addMouseListener(new ElementaryPanelMouseListener(mo));
    return panel;
  }

  private JLabel getElementLabel(final Icon icon, final String moStringified) {
    JLabel label;
    if (icon == null) {
      label = new JLabel(moStringified, SwingConstants.CENTER);
    } else {
      label = new JLabel(moStringified, icon, SwingConstants.CENTER);
    }
    label.setName(moStringified);
    return label;
  }

  /**
   * Shows a hand cursor while the pointer is over a tile and removes the tile's object on click.
   */
  private class ElementaryPanelMouseListener implements MouseListener {
    private final ManagedObject managedObject;

    private ElementaryPanelMouseListener(ManagedObject managedObject) {
      this.managedObject = managedObject;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
      JMoSelectedCategoryElementList.this.removeMo(managedObject);
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
      e.getComponent().setCursor(new Cursor(Cursor.HAND_CURSOR));
    }

    @Override
    public void mouseExited(MouseEvent e) {
      e.getComponent().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
  }

  /**
   * Keeps the external set's locale so the stringified text matches it. Both the link's object
   * type and its target type are copied, which gives the combo its category and element entries.
   */
  private void buildLocalMoSet() {
    final MoSetBuilder builder = MoSetBuilder.init(externalMoSet.getCurrentLocale());
    builder.addAll(externalMoSet.getAll(field.getObjectType(), DEFAULT_FILTER));
    builder.addAll(externalMoSet.getAll(field.getTargetType(), DEFAULT_FILTER));
    localMoSet = builder.getMoSet();
  }

  /**
   * Always renders with the description handler's stringifier for the field's object type, against
   * the external set rather than the set argument.
   */
  private MoStringifier getMoStringifier() {

    return new MoStringifier() {
      @Override
      public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
        final MoStringifier stringifier = JMoSelectedCategoryElementList.this.descriptionHandler.getStringifier(field.getObjectType());
        return stringifier.toString(mo, externalMoSet);
      }
    };
  }

  private class MyMoSingleSelectionListener implements MoSingleSelectionListener {
    /**
     * Last object reported by the combo, used to ignore repeated notifications.
     */
    private ManagedObject currentMo;
    private final JMoCategoryComboBox categoryCombo;

    private MyMoSingleSelectionListener(final JMoCategoryComboBox categoryCombo) {
      this.categoryCombo = categoryCombo;
    }

    @Override
    public void moSelected(ManagedObject mo) {
      try {
        // Null and the same instance as the previous notification are skipped; identity, not
        // equals, is compared here.
        if (mo == null || mo == currentMo) {
          return;
        }
        if (canAddNewElement()) {
          addMo(mo);
        }
      } finally {
        // Runs even for null, repeats or rejected picks, so after a null the same object can be
        // added again.
        currentMo = mo;
      }
    }

    private boolean canAddNewElement() {
      // With maxElements 3 and 3 selected, 3 >= 3 holds, so the user is warned and nothing is
      // added.
      if (mosSelected.size() >= maxElements) {
        // The popup is closed before the modal dialog opens so it does not stay over the message.
        categoryCombo.setPopupVisible(false);
        JOptionPane.showMessageDialog(
            JMoSelectedCategoryElementList.this,
            GUIResource.getGuiString("maxElements.have.already.been.added")
                + " '"
                + maxElements
                + "' "
                + GUIResource.getGuiString("maxElements.element")
        );
        return false;
      }
      return true;
    }
  }

}
