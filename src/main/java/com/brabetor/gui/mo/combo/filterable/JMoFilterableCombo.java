/*
 * Editable Swing combo box over a JMoFilterableComboModel of ManagedObjects, shown as text through
 * a StringificationManager and typed into via a custom text field editor. A NEXT entry in the list
 * is never selected: picking it by item or index asks the model to change its filter size and sets
 * preventFromClosingPopup. That flag makes the next setPopupVisible(false) do nothing, and every
 * setPopupVisible call clears it; hiding or cancelling the popup resets the filter size. Width
 * comes from the longest item text or the model's fixed size, capped by maximumWidth. Instances
 * come only from init, which also hands the combo to JMoFilterableComboFlowManager.
 */
package com.brabetor.gui.mo.combo.filterable;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.Stringifier;
import com.brabetor.gui.mo.ReadOnlyFunctor;
import com.brabetor.gui.mo.RestoreSaveComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.RestoreSaveFunctor;
import com.brabetor.gui.mo.utils.ColorUtils;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.JMoComboUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.CellRendererPane;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class JMoFilterableCombo extends JComboBox implements RestoreSaveFunctor {
  
  private final static Color WHITE = Color.white;
  /**
   * Background for odd-indexed rows; even rows are white, so the list alternates.
   */
  private final static Color SABLE = new Color(246, 237, 194);
  /**
   * Height of a one-line JLabel in the current look and feel, measured once when the class loads;
   * every list row is forced to it.
   */
  private final static int DEFAULT_ITEM_HEIGHT;
  private final static String ARROW_BUTTON_NAME = "arrowButton";
  /**
   * Extra pixels added to the measured width of the longest item text in resize.
   */
  private final static int WIDTH_OFFSET = 45;
  static {
    final JLabel label = new JLabel("label to get height");
    DEFAULT_ITEM_HEIGHT = label.getPreferredSize().height;
  }
  private final MoSelectionHandler selectionHandler;
  private final Field field;
  private final StringificationManager stringificationManager;
  private final ReadOnlyFunctor readOnlyFunctor;
  private final ObjectType objectType;
  private final JMoFilterableComboTextFieldEditor customEditor;
  /**
   * Not final: updateUI installs a new button, so the field is looked up again there.
   */
  private JButton arrowButton;
  /**
   * Null means no cap; otherwise getDimension trims wider sizes to it.
   */
  private Integer maximumWidth;
  private JMoFilterableComboCellIconProvider iconProvider = JMoFilterableComboCellIconProvider.NULL;
  private JMoFilterableComboCellStyleProvider styleProvider = JMoFilterableComboCellStyleProvider.NULL;
  /**
   * Starts true, so the first request to hide the popup is ignored; setPopupVisible clears it
   * after each call, so it only ever covers one call.
   */
  private boolean preventFromClosingPopup = true;
  
  private JMoFilterableCombo(final JMoFilterableComboModel model, final MoSelectionHandler selectionHandler, final Field field, final ObjectType objectType, final StringificationManager stringificationManager, final ReadOnlyFunctor readOnlyFunctor, final boolean resolveLink) {
    super(model);
    this.selectionHandler = selectionHandler;
    this.field = field;
    this.stringificationManager = stringificationManager;
    this.readOnlyFunctor = readOnlyFunctor;
    this.objectType = objectType;
    setRenderer(new FilterableComboDefaultListCellRenderer());
    // The editor must exist before setEditable below, because that override forwards to it.
    customEditor = new JMoFilterableComboTextFieldEditor(new StringifierManager(), model);
    setEditor(customEditor);
    setEditable(true);
    setEnabled(!readOnlyFunctor.isReadOnly());
    // With this property the Basic look and feel moves the list highlight on arrow keys without
    // making each highlighted item the combo's selection.
    putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);
    // Looked up once the UI has added its children; resize next sizes the combo and editor from
    // the model's items.
    arrowButton = getArrowButton();
    resize();
    // Called after renderer, editor and arrow button are set up, since it is given this combo.
    JMoFilterableComboFlowManager.init(this, resolveLink);
    addPopupMenuListener(new PopupMenuListener() {
      @Override
      public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        
      }
      
      @Override
      public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        // Closing the popup, even after NEXT changed the filter size, restores the model's normal
        // filter size.
        getModel().resetFilterSize();
      }
      
      @Override
      public void popupMenuCanceled(PopupMenuEvent e) {
        getModel().resetFilterSize();
      }
    });
  }
  
  /**
   * The only way to build the combo, as the constructor is private.
   */
  static JMoFilterableCombo init(final JMoFilterableComboModel model, final MoSelectionHandler selectionHandler, final Field field, final ObjectType objectType, final StringificationManager stringificationManager, final ReadOnlyFunctor readOnlyFunctor, final boolean resolveLink) {
    return new JMoFilterableCombo(model, selectionHandler, field, objectType, stringificationManager, readOnlyFunctor, resolveLink);
  }
  
  /**
   * Identity test against the NEXT constant; null and ordinary objects give false.
   */
  private static boolean isNextItem(final Object object) {
    return object == NextPreviousObjectType.NEXT;
  }
  
  public void setMaximumWidth(int maximumWidth) {
    this.maximumWidth = maximumWidth;
  }
  
  public void addKeyListenerOnTextField(KeyListener listener) {
    if (customEditor == null) {
      return;
    }
    customEditor.addKeyListenerOnTextField(listener);
  }
  
  @Override
  public void setVisible(boolean visible) {
    super.setVisible(visible);
    customEditor.setVisible(visible);
  }
  
  public void setIconProvider(final JMoFilterableComboCellIconProvider iconProvider) {
    this.iconProvider = iconProvider;
  }
  
  public void setStyleProvider(final JMoFilterableComboCellStyleProvider styleProvider) {
    this.styleProvider = styleProvider;
  }
  
  public MoSelectionHandler getSelectionHandler() {
    return selectionHandler;
  }
  
  public ObjectType getObjectType() {
    return objectType;
  }
  
  Field getField() {
    return field;
  }
  
  public StringificationManager getStringificationManager() {
    return stringificationManager;
  }
  
  @Override
  public ManagedObject getItemAt(int index) {
    return (ManagedObject) super.getItemAt(index);
  }
  
  @Override
  public void addRestoreFunctor(RestoreSaveFunctor restoreFunctor) {
    // Always throws: this combo saves its selection but takes no restore functors.
    throw new InvalidCodeException("Should not be there");
  }
  
  @Override
  public ManagedObject getSelectedItem() {
    return (ManagedObject) super.getSelectedItem();
  }
  
  @Override
  public void setSelectedItem(Object anObject) {
    // Example: a click on the NEXT row reaches here, the model changes its filter size, and any
    // hide request that follows is skipped once, so the list stays open with the new items.
    if (isNextItem(anObject)) {
      preventFromClosingPopup = true;
      getModel().changeFilterSize();
      return;
    }
    super.setSelectedItem(anObject);
  }
  
  @Override
  public JMoFilterableComboModel getModel() {
    return (JMoFilterableComboModel) super.getModel();
  }
  
  @Override
  public void setPopupVisible(boolean visible) {
    try {
      // A hide request is skipped while the flag is set; showing always proceeds.
      if (!visible && preventFromClosingPopup) {
        return;
      }
      super.setPopupVisible(visible);
    } finally {
      // Runs on every path, including the early return, so one NEXT choice protects exactly one
      // hide request.
      preventFromClosingPopup = false;
    }
  }
  
  @Override
  public void setSelectedIndex(int anIndex) {
    // Same NEXT handling as setSelectedItem, for selection by index such as a keyboard commit.
    final ManagedObject mo = getItemAt(anIndex);
    if (isNextItem(mo)) {
      preventFromClosingPopup = true;
      getModel().changeFilterSize();
      return;
    }
    super.setSelectedIndex(anIndex);
  }
  
  @Override
  public void updateUI() {
    // During the JComboBox constructor this runs before arrowButton is assigned, so nothing is
    // carried over then; later calls copy the old button's action listeners onto the button the
    // new UI creates.
    final boolean reinstallArrowButtonListeners = arrowButton != null;
    final ActionListener[] arrowButtonActionListeners = getArrowButtonListeners(reinstallArrowButtonListeners);
    super.updateUI();
    reinstallArrowButtonListeners(reinstallArrowButtonListeners, arrowButtonActionListeners);
  }
  
  private void reinstallArrowButtonListeners(boolean reinstallArrowButtonListeners, ActionListener[] arrowButtonActionListeners) {
    if (reinstallArrowButtonListeners) {
      arrowButton = getArrowButton();
      for (ActionListener arrowButtonActionListener : arrowButtonActionListeners) {
        arrowButton.addActionListener(arrowButtonActionListener);
      }
    }
  }
  
  private ActionListener[] getArrowButtonListeners(boolean reinstallArrowButtonListeners) {
    if (reinstallArrowButtonListeners) {
      return arrowButton.getActionListeners();
    }
    return new ActionListener[0];
  }
  
  public void clearSelection() {
    getModel().clearSelection();
  }
  
  public Dimension adjustSize() {
    // Measures NEXT by the model's next-items text and gives null for anything that is not a
    // ManagedObject.
    Stringifier stringifier = new Stringifier() {
      @Override
      public String toString(Object object) {
        if (!(object instanceof ManagedObject)) {
          return null;
        }
        ManagedObject mo = (ManagedObject) object;
        if (isNextItem(mo)) {
          return getModel().getNextItems();
        }
        return stringificationManager.stringify(mo);
      }
      
      public String getNonLocalizedPattern() {
        return "";
      }
    };
    return JMoComboUtils.computeMaxDimension(this, stringifier);
  }
  
  public void resize() {
    final int height = getPreferredSize().height;
    final Collection<ManagedObject> allItems = getModel().getAllItems();
    final JMoFilterableComboModel.RenderOptimization renderOptimization = getModel().getRenderOptimization();
    
    // Fixed mode: width is the model's custom size and height the current preferred height, capped
    // by maximumWidth, for the combo and its editor alike.
    if (!renderOptimization.isAutoResizeMode()) {
      JComponentUtils.resizeComponent(this, getDimension(new Dimension(renderOptimization.getCustomSize(), height)));
      JComponentUtils.resizeComponent(customEditor, getDimension(new Dimension(renderOptimization.getCustomSize(), height)));
      return;
    }
    
    // With no items the current size is kept.
    if (allItems.isEmpty()) {
      return;
    }
    // Picks the item with the most characters, then measures that text in pixels with the combo's
    // font; e.g. a 120-pixel text gives width 165, cut to 150 if maximumWidth is 150.
    final ManagedObject maxItemMo = Collections.max(allItems, new StringifiedLengthComparator(stringificationManager));
    CellRendererPane currentValuePane = new CellRendererPane();
    final JLabel label = new JLabel(stringificationManager.stringify(maxItemMo));
    label.setFont(getFont());
    // The pane and label are attached only for measuring and are removed again before returning.
    add(currentValuePane);
    currentValuePane.add(label);
    final int width = label.getPreferredSize().width + WIDTH_OFFSET;
    currentValuePane.remove(label);
    JComponentUtils.resizeComponent(this, getDimension(new Dimension(width, height)));
    JComponentUtils.resizeComponent(customEditor, getDimension(new Dimension(width, height)));
    remove(currentValuePane);
  }
  
  public void refresh() {
    // Reloads the model with the filter that keeps every object.
    getModel().refreshItems(MoFilter.ALL);
  }
  
  @Override
  public void saveComponentPreferences(String screenCode) {
    // Saves the current selection under the screen code and this component's name; restoring does
    // nothing here.
    RestoreSaveComboBox.saveComponentPreferences(screenCode, getName(), objectType, getSelectedItem());
  }
  
  @Override
  public void restoreComponentPreferences(String screenCode) {
  }
  
  @Override
  public JMoFilterableComboTextFieldEditor getEditor() {
    return (JMoFilterableComboTextFieldEditor) super.getEditor();
  }
  
  @Override
  public boolean isEnabled() {
    // readOnlyFunctor is still null while the JComboBox constructor runs, so the null check lets
    // isEnabled be called then; afterwards read-only mode always reads as disabled.
    return super.isEnabled() && ((readOnlyFunctor == null) || !readOnlyFunctor.isReadOnly());
  }
  
  @Override
  public void setEnabled(boolean enabled) {
    // Read-only wins: setEnabled(true) on a read-only combo still disables it.
    super.setEnabled(enabled && !readOnlyFunctor.isReadOnly());
  }
  
  @Override
  public void setEditable(boolean b) {
    super.setEditable(b);
    // Keeps the custom editor's text field in step with the combo's editable state.
    customEditor.setEditable(b);
  }
  
  void addActionListenerOnArrowButton(ActionListener actionListener) {
    // Does nothing when no arrow button was found.
    if (arrowButton != null) {
      arrowButton.addActionListener(actionListener);
    }
  }
  
  String getText() {
    return customEditor.getText();
  }
  
  void setText(String text) {
    customEditor.setText(text);
  }
  
  JButton getArrowButton() {
    return getArrowButton(this);
  }
  
  private Dimension getDimension(Dimension dimension) {
    // Only narrows the width; e.g. maximumWidth 150 turns 200x24 into 150x24 and leaves 120x24 as
    // it is.
    if ((maximumWidth != null) && (maximumWidth < dimension.width)) {
      return new Dimension(maximumWidth, dimension.height);
    }
    return dimension;
  }
  
  private JButton getArrowButton(final Container container) {
    for (final Component component : container.getComponents()) {
      // Depth-first search for the first button not named "switchButton"; the found button is
      // renamed "arrowButton".
      if ((component instanceof JButton) && !"switchButton".equals(component.getName())) {
        final JButton currentArrowButton = (JButton) component;
        currentArrowButton.setName(ARROW_BUTTON_NAME);
        return currentArrowButton;
      }
      if (component instanceof Container) {
        return getArrowButton((Container) component);
      }
    }
    return null;
  }
  
  public void selectFirstItem() {
    getModel().selectFirstItem();
  }
  
  /**
   * Orders by length of the displayed text. NEXT ranks below everything, and so does null text, so
   * Collections.max never picks NEXT.
   */
  private static class StringifiedLengthComparator implements Comparator<ManagedObject> {
    private final StringificationManager stringificationManager;
    
    private StringifiedLengthComparator(StringificationManager stringificationManager) {
      this.stringificationManager = stringificationManager;
    }
    
    @Override
    public int compare(final ManagedObject mo1, final ManagedObject mo2) {
      // If both are NEXT the result is -1, but the model holds at most one NEXT object in practice.
      if (isNextItem(mo1)) {
        return -1;
      }
      if (isNextItem(mo2)) {
        return 1;
      }
      final String mo1Stringified = stringificationManager.stringify(mo1);
      final String mo2Stringified = stringificationManager.stringify(mo2);
      if ((mo1Stringified == null) && (mo2Stringified == null)) {
        return 0;
      }
      if (mo1Stringified == null) {
        return -1;
      }
      if (mo2Stringified == null) {
        return 1;
      }
      // Compares character counts, not pixel widths, so the longest item by characters may not be
      // the widest once drawn.
      return IntegerUtils.compare(mo1Stringified.length(), mo2Stringified.length());
    }
  }
  
  /**
   * Renders each list row with its natural width and the fixed DEFAULT_ITEM_HEIGHT.
   */
  private class FilterableComboDefaultListCellRenderer extends DefaultListCellRenderer {
    
    @Override
    public Component getListCellRendererComponent(final JList list, final Object item, final int index, final boolean isSelected, final boolean cellHasFocus) {
      final ManagedObject mo = (ManagedObject) item;
      if (isNextItem(mo)) {
        // The NEXT row shows the model's next-items text, is never drawn as selected, and has
        // black text on light green with no tooltip.
        JComponent moCellRenderer = (JComponent) super.getListCellRendererComponent(list, getModel().getNextItems(), index, false, cellHasFocus);
        moCellRenderer.setForeground(Color.BLACK);
        moCellRenderer.setBackground(ColorUtils.lighter(Color.GREEN, .2));
        moCellRenderer.setToolTipText(null);
        // The renderer component is reused for each row, so the previous row's fixed size is
        // cleared before measuring this one.
        moCellRenderer.setPreferredSize(null);
        Dimension minimumSize = moCellRenderer.getPreferredSize();
        final Dimension dimension = new Dimension((int) minimumSize.getWidth(), DEFAULT_ITEM_HEIGHT);
        moCellRenderer.setPreferredSize(dimension);
        return moCellRenderer;
      }
      JComponent moCellRenderer = (JComponent) super.getListCellRendererComponent(list, stringificationManager.stringify(mo), index, isSelected, cellHasFocus);
      moCellRenderer.setPreferredSize(null);
      Dimension minimumSize = moCellRenderer.getPreferredSize();
      final Dimension dimension = new Dimension((int) minimumSize.getWidth(), DEFAULT_ITEM_HEIGHT);
      moCellRenderer.setPreferredSize(dimension);
      moCellRenderer.setToolTipText(stringificationManager.stringifyTooltip(mo));
      // Even indexes are white and odd ones SABLE, e.g. rows 0, 1, 2 are white, SABLE, white.
      moCellRenderer.setBackground(((index % 2) == 0) ? WHITE : SABLE);
      // setIcon acts on this renderer, which is the same component super returned.
      setIcon(iconProvider.getIcon(mo));
      moCellRenderer.setFont(moCellRenderer.getFont().deriveFont(styleProvider.getFontStyle(mo)));
      moCellRenderer.setForeground(styleProvider.getForeground(mo));
      // Selection colors replace the alternating background and the style provider's foreground.
      if (isSelected) {
        moCellRenderer.setForeground(list.getSelectionForeground());
        moCellRenderer.setBackground(list.getSelectionBackground());
        if (cellHasFocus) {
          final Border selectedBorder = UIManager.getBorder("List.focusSelectedCellHighlightBorder");
          final Border border = UIManager.getBorder("List.focusCellHighlightBorder");
          // Falls back to the plain focus border when the look and feel has no selected-cell focus
          // border.
          setBorder((selectedBorder != null) ? selectedBorder : border);
        }
      }
      return moCellRenderer;
    }
  }
  
  /**
   * Narrow view of the stringification manager handed to the editor, so it can list, read and
   * switch the label key used for display and register switch functors.
   */
  class StringifierManager {
    
    void updateStringifier(String associatedLabelKey) {
      stringificationManager.setStringifier(associatedLabelKey);
    }
    
    String getCurrentKey() {
      return stringificationManager.getCurrentKey();
    }
    
    List<String> getAllAssociatedLabelKeys() {
      return stringificationManager.getAllAssociatedLabelKeys();
    }
    
    JMoFilterableComboStringifierProvider.KeyGraphicalParametersProvider getDisplayableValueProvider() {
      return stringificationManager.getKeyDisplayableValueProvider();
    }
    
    void addStringificationSwitchFunctor(StringificationSwitchFunctor functor) {
      stringificationManager.addStringificationSwitchFunctor(functor);
    }
  }
}
