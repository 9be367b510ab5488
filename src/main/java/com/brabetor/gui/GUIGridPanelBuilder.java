package com.brabetor.gui;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.gui.calendar.DateComponent;
import com.brabetor.gui.calendar.GUIMonthComboBox;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.field.JMoDelayDayAndHours;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.jetbrains.annotations.PropertyKey;

/**
 * A helper class for building panels.
 *
 * <b>Example of using.</b>
 *
 * <pre>
 * GUIGridPanelBuilder builder = GUIGridPanelBuilder.init();
 * JPanel panel = builder
 *    .add(&quot;Label&quot;, aComponent)
 *    .add(&quot;Label2&quot;, aComponent2)
 *    .newRow()
 *      .add(null, aComponent3)
 *    .resizeAllComboBox()
 *    .getPanel();
 * </pre>
 *
 */
public class GUIGridPanelBuilder {
  public static final Insets NULL_INSETS = new Insets(0, 0, 0, 0);
  public static final int DEFAULT_HEIGHT = 20;

  private static final Dimension DEFAULT_TEXT_BOX_MIN_SIZE = new Dimension(120, DEFAULT_HEIGHT);

  private final JPanel panel;
  private int yPos;
  private int xPos;
  private int insetHeight;
  private int maxWidth;
  private int resizeConstraint;
  private boolean forceConstraintToAllComponents;

  private final List<JComponent> resizableComponents;
  private int maxSizeForCombo = 400;
  private boolean forceOffsetForLabel = true;
  private boolean excludeOfAutoResize = false;
  private Dimension minSizeForTextBox = DEFAULT_TEXT_BOX_MIN_SIZE;
  private Integer minSizeForCombo = null;

  /**
   * Initializes a GUIGridPanelBuilder object.
   *
   * @see #init(int, boolean)
   */
  public static GUIGridPanelBuilder init() {
    return init(GridBagConstraints.BOTH);
  }


  /**
   * Initializes a GUIGridPanelBuilder object.
   *
   * @see #init(int, boolean)
   */
  public static GUIGridPanelBuilder init(int resizeConstraint) {
    return init(resizeConstraint, false);
  }

  /**
   * Initializes a GUIGridPanelBuilder object. The fill value (resizeConstraint) for the GridBagConstraints of
   * the panel can be specified with this function.
   *
   * @param resizeConstraint          fill value. Possible values:
   * <ul>
   * <li> GridBagConstraints.HORIZONTAL
   * <li> GridBagConstraints.VERTICAL
   * <li> GridBagConstraints.BOTH
   * </ul>
   * <p>If fill is set to GridBagConstraints.NONE for some item, it will use this constraint.</p>
   * @param forceConstraintToAllComponents boolean force this constraint (resizeConstraint) to all components,
   * even NONE
   * @return new GUIGridPanelBuilder object
   */
  public static GUIGridPanelBuilder init(int resizeConstraint, boolean forceConstraintToAllComponents) {
    GUIGridPanelBuilder guiGridPanelBuilder = new GUIGridPanelBuilder();
    guiGridPanelBuilder.resizeConstraint = resizeConstraint;
    guiGridPanelBuilder.forceConstraintToAllComponents = forceConstraintToAllComponents;
    return guiGridPanelBuilder;
  }

  /**
   * Initializes a GUIGridPanelBuilder object with a glue in the first column, so that the following
   * components are pushed to the right.
   *
   * @return new GUIGridPanelBuilder object
   */
  public static GUIGridPanelBuilder initAnchorRight() {
    GUIGridPanelBuilder guiGridPanelBuilder = init();
    // The glue in column 0 has weightx 1 and takes the horizontal slack. Because xPos starts at 1,
    // later components are pushed to the right.
    guiGridPanelBuilder.panel.add(Box.createGlue(), new GridBagConstraints(0, 0, 1, 1, 1d, 0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.BOTH, NULL_INSETS, 0, 0));
    guiGridPanelBuilder.xPos++;

    return guiGridPanelBuilder;
  }

  public static GUIGridPanelBuilder initAnchorBottom() {
    GUIGridPanelBuilder guiGridPanelBuilder = init();
    // Same idea vertically: the row 0 glue takes the vertical slack and content starts on row 1.
    guiGridPanelBuilder.panel.add(Box.createGlue(), new GridBagConstraints(0, 0, 1, 1, 0, 1, GridBagConstraints.NORTHWEST,
            GridBagConstraints.BOTH, NULL_INSETS, 0, 0));
    guiGridPanelBuilder.yPos++;

    return guiGridPanelBuilder;
  }

  public GUIGridPanelBuilder() {
    yPos = 0;
    xPos = 0;
    insetHeight = 0;
    maxWidth = 1;
    panel = new JPanel(new GridBagLayout());
    resizableComponents = new ArrayList<JComponent>();
  }

  /**
   * Forces the resize function to exclude the components added after the calling of this function.
   *
   * @param exclude If true, will exclude all components added after that calling of this function, of the autoresize.
   * If false, these components are normalized
   * @return the current GUIGridPanelBuilder object.
   */
  public GUIGridPanelBuilder excludeOfAutoResize(boolean exclude) {
    excludeOfAutoResize = exclude;
    return this;
  }

  /**
   * Inserts a glue element at the current cursor position, cursor is increased.
   *
   * @return the current GUIGridPanelBuilder object.
   */
  public GUIGridPanelBuilder insertGlue() {
    panel.add(Box.createGlue(), new GridBagConstraints(xPos, yPos, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL, NULL_INSETS, 0, 0));
    xPos++;
    return this;
  }

  /**
   * Adds two elements in the panel, a label and the component next to it.
   *
   * @return the current GUIGridPanelBuilder object.
   */
  public GUIGridPanelBuilder add(String label, JComponent component) {
    return add(label, component, 1);
  }

  /**
   * Adds two elements in the panel, a label and the component next to it.
   *
   * @return the current GUIGridPanelBuilder object.
   */
  public GUIGridPanelBuilder addWithResourceLabel(@PropertyKey(resourceBundle = "com.brabetor.resources.properties.ATTRIB_TEXT") String label, JComponent component) {
    return add(ATRResource.getString(label), component, 1);
  }

  /**
   * Adds two elements in the panel, a label and the component next to it. The component is extended with xOffset columns.
   *
   * @return the current GUIGridPanelBuilder object.
   */
  public GUIGridPanelBuilder add(String label, JComponent component, int xOffset) {
    add(new JLabel(label));
    add(component, xOffset);
    return this;
  }

  /**
   * Adds a label without having a space at left of it.
   *
   * @param l        the label to add
   * @param xOffset, the xOffset for the label.
   * @return the current GUIGridPanelBuilder object.
   */
  public GUIGridPanelBuilder addLabelWithoutOffset(JLabel l, int xOffset) {
    // The flag is restored right after the add, so only this label skips the 30 px gap.
    forceOffsetForLabel = false;
    add(l, xOffset);
    forceOffsetForLabel = true;
    return this;
  }

  /**
   * Increases the xPos of one.
   *
   * @return the current GUIGridPanelBuilder object.
   */
  public GUIGridPanelBuilder insertBlank() {
    xPos++;
    return this;
  }


  /**
   * Increases the xPos of xOffset.
   *
   * @param xOffset the xOffset, the size of places to increase the xPos.
   * @return the current GUIGridPanelBuilder object.
   */
  public GUIGridPanelBuilder insertBlank(int xOffset) {
    xPos += xOffset;
    return this;
  }

  /**
   * Starts a new row and inserts a glue spanning the whole width of the panel.
   *
   * @return the current GUIGridPanelBuilder object, the next components should be put on the next line.
   */
  public GUIGridPanelBuilder insertFiller() {
    // The glue has weight 1 both ways, so it takes all spare space and keeps the real rows packed
    // at the top-left.
    newRow();
    panel.add(Box.createGlue(), new GridBagConstraints(xPos, yPos, maxWidth, 1, 1, 1, GridBagConstraints.NORTHWEST,
            GridBagConstraints.BOTH, NULL_INSETS, 0, 0));
    return this;
  }

  /**
   * Adds a label to the current position, the xPos is increased.
   *
   * @param label the caption for the label.
   * @return the current GUIGridPanelBuilder for adding more components.
   */
  public GUIGridPanelBuilder addLabel(String label) {
    add(new JLabel(label));
    return this;
  }

  /**
   * Adds a component to the panel at the current position, the following elements will be located after this
   * component. The xPos is increased by one.
   *
   * @param component the component to add.
   * @return the current GUIGridPanelBuilder for adding more components.
   */
  public GUIGridPanelBuilder add(JComponent component) {
    return add(component, 1);
  }

  /**
   * Adds a component to the panel at the current position with a given inset, the following elements will be
   * located after this component. The xPos is increased by one.
   *
   * @param component the component to add.
   * @param insets    the inset for this component.
   * @return the current GUIGridPanelBuilder for adding more components.
   */
  public GUIGridPanelBuilder add(JComponent component, Insets insets) {
    return add(component, 1, insets);
  }

  /**
   * Adds a component to the panel at the current position only if the given
   * condition is <code>true</code>. The xPos is increased by one.
   *
   * @param condition if <code>true</code>, <code>component</code> will be added, otherwise not.
   * @param component the component to add.
   * @param insets    the inset for this component.
   * @return the current GUIGridPanelBuilder for adding more components.
   */
  public GUIGridPanelBuilder addWithCondition(boolean condition, JComponent component, Insets insets) {
    if (!condition) {
      return this;
    }
    return add(component, insets);
  }

  /**
   * Adds a component associated with the given MoField in two columns (label + editor).
   *
   * @param factory the factory that will build the editor
   * @param field   the MoField for which to build the editor
   * @return the current GUIGridPanelBuilder for adding more components.
   */
  public GUIGridPanelBuilder add(JMoEditorFactory factory, Field field) {
    return add(factory, field, true, 1);
  }

  /**
   * Adds a component associated with the given MoField in two columns (label + editor), allowing null values
   * only if the field allows them.
   *
   * @param factory the factory that will build the editor
   * @param field   the MoField for which to build the editor
   * @return the current GUIGridPanelBuilder for adding more components.
   */
  public GUIGridPanelBuilder addField(JMoEditorFactory factory, Field field) {
    return add(factory, field, field.isNullAllowed(), 1);
  }

  /**
   * Adds a component associated with the given MoField in two columns (label + editor), applying the given
   * filter to all choiceboxes that may lie in there.
   *
   * @param factory the factory that will build the editor
   * @param field   the MoField for which to build the editor
   * @param filter  the filter to apply
   * @return the current GUIGridPanelBuilder for adding more components.
   */
  public GUIGridPanelBuilder add(JMoEditorFactory factory, Field field, MoFilter filter) {
    return add(factory, field, true, false, filter, 1);
  }

  /**
   * Adds a component associated with the given MoField in two columns (label + editor), applying the given
   * filter to all choiceboxes that may lie in there.
   *
   * @param factory     the factory that will build the editor
   * @param field       the MoField for which to build the editor
   * @param nullAllowed whether the editor allows null values
   * @param filter      the filter to apply
   * @return the current GUIGridPanelBuilder for adding more components.
   */
  public GUIGridPanelBuilder add(JMoEditorFactory factory, Field field, boolean nullAllowed, MoFilter filter) {
    return add(factory, field, nullAllowed, false, filter, 1);
  }

  /**
   * Adds a component associated with the given MoField in two columns (label + editor).
   *
   * @param factory     the factory that will build the editor
   * @param field       the MoField for which to build the editor
   * @param nullAllowed whether the editor allows null values
   * @return the current GUIGridPanelBuilder for adding more components.
   */
  public GUIGridPanelBuilder add(JMoEditorFactory factory, Field field, boolean nullAllowed) {
    return add(factory, field, nullAllowed, 1);
  }

  /**
   * Adds a component associated with the given MoField in two columns (label + editor).
   *
   * @param factory     the factory that will build the editor
   * @param field       the MoField for which to build the editor
   * @param nullAllowed whether the editor allows null values
   * @param isReadOnly  whether the editor is read only
   * @return the current GUIGridPanelBuilder for adding more components.
   */
  public GUIGridPanelBuilder add(JMoEditorFactory factory, Field field, boolean nullAllowed, boolean isReadOnly) {
    return add(factory, field, nullAllowed, isReadOnly, 1);
  }


  /**
   * Adds a component associated with the given MoField in two columns (label + editor).
   *
   * @param factory     the factory that will build the editor
   * @param field       the MoField for which to build the editor
   * @param nullAllowed whether the editor allows null values
   * @return the current GUIGridPanelBuilder for adding more components.
   */
  public GUIGridPanelBuilder add(JMoEditorFactory factory, Field field, boolean nullAllowed, int size) {
    return add(factory, field, nullAllowed, false, size);
  }


  public GUIGridPanelBuilder add(JMoEditorFactory factory, Field field, boolean nullAllowed, boolean isReadOnly, int size) {
    return add(factory, field, nullAllowed, isReadOnly, MoFilter.ALL, size);
  }

  /**
   * Boolean fields get no separate label and their editor spans one extra column to take its
   * place. For example, size 1 becomes a 2-column editor, which keeps the row aligned with label +
   * editor pairs.
   */
  private GUIGridPanelBuilder add(JMoEditorFactory factory, Field field, boolean nullAllowed, boolean isReadOnly, MoFilter filter, int size) {
    if (!BooleanField.class.isInstance(field)) {
      add(factory.getLabel(field));
    }
    else {
      ++size;
    }
    add(factory.getEditor(field, nullAllowed, isReadOnly, filter), size);

    return this;
  }

  /**
   * Adds components in a panel at the end of the current line.
   */
  public GUIGridPanelBuilder addComponentAtEndOfTheLine(Component... components) {
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridwidth = maxWidth;
    gridBagConstraints.gridx = xPos;
    gridBagConstraints.gridy = yPos;
    gridBagConstraints.insets = new Insets(5, 10, 5, 10);
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    JPanel buttonPanel = new JPanel();
    for (Component button : components) {
      buttonPanel.add(button);
    }
    panel.add(buttonPanel, gridBagConstraints);
    // Jumping xPos to maxWidth means a later add on this row is placed after the panel's span.
    xPos = maxWidth;

    return this;
  }

  /**
   * The panel spans from row 0 down to the current row, so it must be added after the rows it
   * should sit next to. Rows added afterwards are not covered.
   */
  public GUIGridPanelBuilder addColumnWithFillBothConstraint(JPanel categoryDefinitionPanel) {

    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridwidth = 1;
    // Example: after two newRow calls, yPos is 2, so the panel spans rows 0 to 2.
    gridBagConstraints.gridheight = yPos + 1;
    gridBagConstraints.gridx = xPos;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.insets = new Insets(5, 5, 5, 10);
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.fill = resizeConstraint;
    gridBagConstraints.weighty = 1;
    gridBagConstraints.weightx = 1;

    panel.add(categoryDefinitionPanel, gridBagConstraints);

    ++xPos;

    return this;
  }

  /**
   * Adds a component to the panel at the current position specifying xOffset, the following elements will be
   * located after this component. The xPos is increased by xOffset.
   *
   * @param component the component to add.
   * @param size      the xOffset for the component.
   * @return the current GUIGridPanelBuilder object.
   */
  public GUIGridPanelBuilder add(JComponent component, int size) {
    return add(component, size, null);
  }


  public GUIGridPanelBuilder add(JComponent component, Insets insets, boolean shouldGrowInHeight) {
    return add(component, 1, insets, GridBagConstraints.CENTER, shouldGrowInHeight ? 1d : 0d);
  }


  public GUIGridPanelBuilder add(JComponent component, boolean shouldGrowInHeight) {
    return add(component, 1, null, GridBagConstraints.CENTER, shouldGrowInHeight ? 1d : 0d);
  }


  public GUIGridPanelBuilder add(JComponent component, int size, boolean shouldGrowInHeight) {
    return add(component, size, null, GridBagConstraints.CENTER, shouldGrowInHeight ? 1d : 0d);
  }

  /**
   * Adds a component to the panel at the current position with custom insets and horizontal weight, the following
   * elements will be located after this component. The xPos is increased by xOffset.
   *
   * @param component the component to add.
   * @param size      the xOffset for the component.
   * @param insets    the insets.
   * @param weightX   the horizontal weight.
   * @return the current GUIGridPanelBuilder object.
   */
  public GUIGridPanelBuilder add(JComponent component, int size, Insets insets, double weightX) {
    return add(component, size, insets, GridBagConstraints.WEST, weightX, 0);
  }

  /**
   * Adds a component to the panel at the current position with custom insets, the following elements
   * will be located after this component. The xPos is increased by xOffset.
   *
   * @param component the component to add.
   * @param size      the xOffset for the component.
   * @param insets    the insets.
   * @return the current GUIGridPanelBuilder object.
   */
  public GUIGridPanelBuilder add(JComponent component, int size, Insets insets) {
    return add(component, size, insets, GridBagConstraints.WEST, 0);
  }

  /**
   * Adds a component to the panel at the current position with custom insets and anchor, the following elements
   * will be located after this component. The xPos is increased by xOffset.
   *
   * @param component the component to add.
   * @param size      the xOffset for the component.
   * @param insets    the insets.
   * @param anchor    the anchor value.
   * @return the current GUIGridPanelBuilder object.
   */
  public GUIGridPanelBuilder add(JComponent component, int size, Insets insets, int anchor, double weightY) {
    return add(component, size, insets, anchor, 1.0, weightY);
  }

  /**
   * Adds a component to the panel at the current position with custom insets and anchor, the following elements
   * will be located after this component. The xPos is increased by xOffset.
   *
   * @param component the component to add.
   * @param size      the xOffset for the component.
   * @param insets    the insets.
   * @param anchor    the anchor value.
   * @return the current GUIGridPanelBuilder object.
   */
  private GUIGridPanelBuilder add(JComponent component, int size, Insets insets, int anchor, double weightX, double weightY) {
    int constr = resizeConstraint;
    int xLeftOffset = 5;

    // Labels never stretch and take no horizontal weight, so extra width goes to the editors. A
    // label that is not in column 0 gets a 30 px left gap to separate it from the previous
    // label/editor pair, unless addLabelWithoutOffset has cleared forceOffsetForLabel.
    if (component instanceof JLabel) {
      constr = GridBagConstraints.NONE;
      weightX = 0;
      if (xPos > 0 && forceOffsetForLabel) {
        xLeftOffset = 30;
      }
      // Newlines are replaced by spaces so a plain JLabel stays on one line. MultiLineLabel keeps
      // its text as given.
      if (!(component instanceof MultiLineLabel)) {
        JLabel label = (JLabel) component;
        String text = label.getText();
        if (text != null) {
          label.setText(text.replaceAll("\n", " "));
        }
      }

    }
    else
    if (component instanceof JCheckBox) {
      constr = GridBagConstraints.NONE;
      weightX = 0;
      if (xPos > 0) {
        xLeftOffset = 30;
      }
      // The checkbox is wrapped in a panel with a glue that takes the spare width. The wrapper,
      // not the checkbox, is what gets placed and recorded for auto-resize.
      component = getFilledPanelAfterComponent(component);
    }
    else if
            (component instanceof JButton) {
      weightX = 0;
    }
    else if (component instanceof JComboBox || component instanceof JMoDelayDayAndHours || component instanceof
            DateComponent) {
      weightX = 0;
      constr = GridBagConstraints.NONE;
    }
    else if (component instanceof JTextField) {
      weightX = 0;
      constr = GridBagConstraints.NONE;
      ((JTextField) component).setCaretPosition(0);
    }
    else if (component instanceof JTextArea) {
      weightX = 0;
      constr = GridBagConstraints.BOTH;
    }
    else if (component instanceof JRadioButton) {
      component = getFilledPanelAfterComponent(component);
    }

    // Runs on the component actually placed, so a wrapped checkbox or radio button, now a JPanel,
    // matches none of the size branches.
    resizeComponent(component, maxSizeForCombo, minSizeForTextBox, minSizeForCombo);

    // Default insets are 2 px top, right and bottom, plus the row's extra insetHeight at the top,
    // and xLeftOffset on the left (5, or 30 before a label or checkbox that is not in column 0).
    // Explicit insets replace all four sides, so that left gap and the insetHeight are lost.
    Insets tmpInsets = new Insets(2 + insetHeight, xLeftOffset, 2, 2);
    if (insets != null) {
      tmpInsets = insets;
    }

    // Applied last, so it overrides every per-type choice above, including NONE for labels,
    // combos, text fields and checkboxes. Only the fill is affected; the weights stay as set
    // above.
    if (forceConstraintToAllComponents) {
      constr = this.resizeConstraint;
    }

    panel.add(component, new GridBagConstraints(xPos, yPos, size, 1, weightX, weightY, anchor, constr, tmpInsets, 0, 0));
    xPos += size;
    // The exclusion flag is read at add time. Components added while it is set are never seen by
    // the resizeAll* methods or applyToAllComponents, even if the flag is cleared later.
    if(!excludeOfAutoResize) {
      resizableComponents.add(component);
    }

    return this;
  }

  public static JComponent getFilledPanelAfterComponent(JComponent component) {
    JPanel panel = new JPanel(new GridBagLayout());
    panel.add(component, new GridBagConstraints(0, 0, 1, 1, 0, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL, NULL_INSETS, 0, 0));
    panel.add(Box.createGlue(), new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, NULL_INSETS, 0, 0));
    return panel;
  }

  /**
   * Begins a new row in the builder.
   *
   * @return the current GUIGridPanelBuilder, the next components should be put on the next line.
   */
  public GUIGridPanelBuilder newRow() {
    return newRow(0);
  }

  /**
   * Increases the xpos with n cell.
   *
   * @return the current GUIGridPanelBuilder
   */
  public GUIGridPanelBuilder newEmptyCell(int n) {
    xPos += n;
    return this;
  }

  /**
   * Begins a new row in the builder with an additional offset between the old and this row.
   *
   * @param insetHeight the number of extra pixels between this and the other rows.
   * @return the current GUIGridPanelBuilder, the next components should be put on the next line.
   */
  public GUIGridPanelBuilder newRow(int insetHeight) {
    // maxWidth keeps the widest row seen so far. Fillers, end-of-line panels and default
    // separators span it. It only grows when a row is closed, so it lags behind the row that is
    // currently being filled.
    maxWidth = Math.max(xPos, maxWidth);
    // The inset is kept until the next newRow, so it adds to the top inset of every default-inset
    // component on this row, not just the first.
    this.insetHeight = insetHeight;
    yPos++;
    xPos = 0;
    return this;
  }

  /**
   * Inserts an empty row.
   *
   * @param insetHeight the number of extra pixels between this and the other rows.
   * @return the current GUIGridPanelBuilder.
   */
  public GUIGridPanelBuilder newEmptyRow(int insetHeight) {
    // The empty label holds the row in the grid, since the layout does not reserve space for a row
    // with no components.
    newRow(insetHeight).add(new JLabel());
    newRow();
    return this;
  }

  /**
   * Inserts a separator with the given text into the panel.
   *
   * @param separator the text of the label in the separator.
   * @return the current GUIGridPanelBuilder for adding more components.
   */
  public GUIGridPanelBuilder insertSeparator(String separator) {
    return insertSeparator(separator, 0);
  }

  /**
   * Inserts a separator with the given text into the panel.
   *
   * @param separator the text of the label in the separator.
   * @param offset    a number of pixels of an extra offset.
   * @return the current GUIGridPanelBuilder for adding more components.
   */
  public GUIGridPanelBuilder insertSeparator(String separator, int offset) {
    return insertSeparator(separator, offset, maxWidth);
  }

  public GUIGridPanelBuilder insertSizedSeparator(String separator, int size) {
    return insertSeparator(separator, 0, size);
  }

  /**
   * Starts and ends a fresh row, so the separator is always alone on its row. The offset applies
   * to the separator row only, because the closing newRow resets the inset to 0.
   */
  private GUIGridPanelBuilder insertSeparator(String separator, int offset, int size) {
    newRow(offset);
    FormLayout layout = new FormLayout("fill:pref:grow", "fill:pref:grow");
    PanelBuilder builder = new PanelBuilder(layout);
    CellConstraints cc = new CellConstraints();

    builder.addSeparator(separator, cc.xyw(1, 1, 1));

    add(builder.getPanel(), size);

    return newRow(0);
  }


  /**
   * Gets the panel to show.
   *
   * @return the panel.
   */
  public JPanel getPanel() {
    return panel;
  }

  /**
   * Gets the panel to show with a titled border.
   *
   * @param title the title of the border.
   * @return the panel.
   */
  public JPanel getPanel(String title) {
    // The border is set on the builder's own panel, so every call changes the same shared
    // instance.
    JPanel thePanel = getPanel();
    thePanel.setBorder(BorderFactory.createTitledBorder(title));
    return thePanel;
  }

  /**
   * Gets the panel to show with a titled border. A glue will be added to the end of the panel.
   *
   * @param title the title of the border.
   * @return the panel.
   */
  public JPanel getFilledPanel(String title) {
    // Each call adds another filler row, so calling this more than once stacks extra glue rows.
    insertFiller();
    panel.setBorder(BorderFactory.createTitledBorder(title));
    return panel;
  }

  public JPanel getSectionPanel(@PropertyKey(resourceBundle = "com.brabetor.resources.properties.ATTRIB_TEXT") String panelName, boolean filled) {
    if (filled) {
      insertFiller();
    }
    panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString(panelName)));
    // The name is the unresolved resource key, while the border shows the resolved text.
    panel.setName(panelName);
    return panel;
  }

  /**
   * Gets the panel to show. A glue will be added to the end of the panel.
   *
   * @return the panel.
   */
  public JPanel getFilledPanel() {
    insertFiller();
    return panel;
  }

  /**
   * Gives combos, text fields, date/month combos and text areas a fixed starting preferred and
   * minimum size. JMoComboBox also gets its width bounds and auto-resize. Returns true only when a
   * size was applied.
   */
  private static boolean resizeComponent(JComponent component, int maxSizeForCombo, Dimension minSizeForTextBox, Integer minSizeForCombo) {
    if (component instanceof JComboBox) {
      component.setPreferredSize(new Dimension(160, DEFAULT_HEIGHT));
      component.setMinimumSize(new Dimension(160, DEFAULT_HEIGHT));
      if (component instanceof JMoComboBox) {
        JMoComboBox jMoComboBox = ((JMoComboBox) component);
        jMoComboBox.setMaxComboWidth(maxSizeForCombo);
        if (minSizeForCombo != null) {
          jMoComboBox.setMinComboWidth(minSizeForCombo);
        }
        jMoComboBox.setAutoResize();
        jMoComboBox.resize();
        return true;
      } else if (component instanceof JMoFilterableCombo) {
        JMoFilterableCombo jMoComboBox = ((JMoFilterableCombo) component);
        jMoComboBox.resize();
        return true;
      }
    } else if (component instanceof JTextField || component instanceof GUIDateComboBox || component instanceof
            GUIMonthComboBox) {
      // Copies are taken so later changes to the shared builder dimension do not alter components
      // that were already sized.
      component.setPreferredSize(new Dimension(minSizeForTextBox));
      component.setMinimumSize(new Dimension(minSizeForTextBox));
      return true;
    } else if (component instanceof JTextArea) {
      component.setPreferredSize(new Dimension(150, DEFAULT_HEIGHT));
      component.setMinimumSize(new Dimension(150, DEFAULT_HEIGHT));
      return true;
    }
    return false;
  }

  /**
   * Resizes a component using the default minimum size for text boxes.
   *
   * @param component        the component
   * @param maxSizeForCombos the maximum width for combo boxes
   */
  static boolean resizeComponent(JComponent component, int maxSizeForCombos) {
    return resizeComponent(component, maxSizeForCombos, DEFAULT_TEXT_BOX_MIN_SIZE, null);
  }

  /**
   * Resize all the combo box to the biggest size.
   *
   * @return the current GUIGridPanelBuilder object.
   */
  public GUIGridPanelBuilder resizeAllComboBox() {
    // First pass: the widest minimum width among JMoComboBox only. Auto-resize is turned off so
    // the widths set next are not recomputed.
    int max = 0;

    for (JComponent component : resizableComponents) {
      if (component instanceof JMoComboBox) {
        ((JMoComboBox) component).setAutoResize(false);
        if (component.getMinimumSize().width > max) {
          max = component.getMinimumSize().width;
        }
      }
    }

    for (JComponent component : resizableComponents) {
      if (component instanceof JMoComboBox || component instanceof JMoFilterableCombo) {
        // In the second pass max can still grow, and each combo is sized to the max at the moment
        // it is reached. A wider combo later in the list leaves the earlier ones narrower.
        // Filterable combos only set max here if no JMoComboBox was seen.
        if (max == 0 || component.getMinimumSize().width > max) {
          max = component.getMinimumSize().width;
        }
        setComponentSize(max, component);
      }
    }

    return this;
  }

  /**
   * Resize all the combo box to a given size.
   *
   * @return the current GUIGridPanelBuilder object.
   */
  public GUIGridPanelBuilder resizeAllComboBox(int max) {
    // Both loops size the JMoComboBox entries again with the same value. The second loop is the
    // one that also reaches JMoFilterableCombo.
    for (JComponent component : resizableComponents) {
      if (component instanceof JMoComboBox) {
        ((JMoComboBox) component).setAutoResize(false);
        setComponentSize(max, component);
      }
    }

    for (JComponent component : resizableComponents) {
      if (component instanceof JMoComboBox || component instanceof JMoFilterableCombo) {
        setComponentSize(max, component);
      }
    }
    return this;
  }

  /**
   * Resize all the components to the biggest size.
   *
   * @return the current GUIGridPanelBuilder object.
   */
  public GUIGridPanelBuilder resizeAllComponents() {
    int max = 0;

    // Labels and wrapper panels are counted too, so a long label can widen every component.
    for (JComponent component : resizableComponents) {
      if (component instanceof JMoComboBox) {
        ((JMoComboBox) component).setAutoResize(false);
      }
      if (component.getMinimumSize().width > max) {
        max = component.getMinimumSize().width;
      }
    }

    for (JComponent component : resizableComponents) {
      setComponentSize(max, component);
    }

    return this;
  }

  /**
   * Resize all the components to the biggest size, except the labels.
   *
   * @return the current GUIGridPanelBuilder object.
   */
  public GUIGridPanelBuilder resizeAllComponentsWithoutLabels() {
    int max = 0;

    for (JComponent component : resizableComponents) {
      // JPanels are skipped only when taking the maximum, but are still resized in the second loop
      // below.
      if (component instanceof JLabel || component instanceof JPanel) {
        continue;
      }
      if (component instanceof JMoComboBox) {
        ((JMoComboBox) component).setAutoResize(false);
      }
      if (component.getMinimumSize().width > max) {
        max = component.getMinimumSize().width;
      }
    }

    for (JComponent component : resizableComponents) {
      if (component instanceof JLabel) {
        continue;
      }
      setComponentSize(max, component);
    }

    return this;
  }

  /**
   * Sets the maximum size for combos to a given size.
   *
   * @return the current GUIGridPanelBuilder object.
   */
  public GUIGridPanelBuilder setMaxSizeForCombo(int maxSizeForCombo) {
    this.maxSizeForCombo = maxSizeForCombo;
    return this;
  }

  /**
   * Sets the size of the component to a given value.
   *
   * @param size      the new size.
   * @param component the component.
   */
  private void setComponentSize(int size, JComponent component) {
    // Preferred, minimum and maximum are all fixed to the same width and to DEFAULT_HEIGHT, so the
    // layout cannot stretch or shrink the component.
    component.setPreferredSize(new Dimension(size, DEFAULT_HEIGHT));
    component.setMinimumSize(new Dimension(size, DEFAULT_HEIGHT));
    component.setMaximumSize(new Dimension(size, DEFAULT_HEIGHT));
  }

  /**
   * Sets the minimum size for text fields to a given size.
   *
   * @return the current GUIGridPanelBuilder object.
   */
  public GUIGridPanelBuilder setMinSizeForTextBox(Dimension minSizeForTextBox) {
    this.minSizeForTextBox = minSizeForTextBox;
    return this;
  }

  /**
   * Sets the minimum size for text fields to the hardcoded default.
   *
   * @return the current GUIGridPanelBuilder object.
   */
  public GUIGridPanelBuilder resetDefaultMinSizeForTextBox() {
    this.minSizeForTextBox = DEFAULT_TEXT_BOX_MIN_SIZE;
    return this;
  }

  /**
   * Sets the minimum size for combo boxes to a given size.
   *
   * @return the current GUIGridPanelBuilder object.
   */
  public GUIGridPanelBuilder setMinSizeForComboBox(int minSizeForCombo) {
    this.minSizeForCombo = minSizeForCombo;
    return this;
  }

  /**
   * Clears the minimum size for combo boxes.
   *
   * @return the current GUIGridPanelBuilder object.
   */
  public GUIGridPanelBuilder resetMinSizeForCombo() {
    this.minSizeForCombo = null;
    return this;
  }

  /**
   * Applies a given functor to all components.
   *
   * @return the current GUIGridPanelBuilder object.
   */
  public GUIGridPanelBuilder applyToAllComponents(Functor functor) {
    // Only reaches components that were recorded for auto-resize. Checkboxes and radio buttons
    // arrive as their wrapper panels.
    for (JComponent component : resizableComponents) {
      functor.apply(component);
    }

    return this;
  }

  public GUIGridPanelBuilder setResizeConstraint(int resizeConstraint) {
    this.resizeConstraint = resizeConstraint;
    return this;
  }

  public interface Functor {
    void apply(JComponent component);
  }

}
