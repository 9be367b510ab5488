/*
 * Builds a Swing grid panel that summarises managed objects as labelled rows of headers, labels
 * and read-only value fields, arranged as a collapsible tree of Line nodes. Header calls open a
 * root line. Each newParent, newRow or emptyRow call attaches a new line under the current parent,
 * while leave moves back up. Every added component is recorded on the current line so the tree can
 * later show or hide it. getPanel applies the visible level, wraps the grid in a scroll pane with
 * a toolbar, and getCurrentState records the expanded lines as label paths that can be reapplied
 * to this or another builder.
 */
package com.brabetor.gui.restitution;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.operators.OpStringifierProperties;
import com.brabetor.core.mo.utils.operators.Operation;
import com.brabetor.core.mo.utils.operators.Ops;
import com.brabetor.core.mo.utils.tables.stringifiers.OperationAccessorStringifier;
import com.brabetor.core.mo.utils.tables.stringifiers.TableModelsStringifiers;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.MultiLineLabel;
import com.brabetor.gui.mo.field.JMoStringifiedField;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.utils.ColorUtils;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.resources.IconsResource;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public class SummaryRestitutionPanelBuilder implements SummaryRestitutionStateProvider {

    /**
     * Pixels of extra left inset per tree level for parent and row labels; a parent whose own
     * parent sits at level 2 is indented 5 + 2 * 14 = 33.
     */
    private static final int DECALAGE = 14;

    /**
     * Fixed 80x16 size that limitSize gives to value fields and plain labels.
     */
    private final Dimension dimension = new Dimension(80, 16);
    /**
     * Every component goes through this grid builder, row by row, in the order of the fluent
     * calls.
     */
    private final GUIGridPanelBuilder panelBuilder = GUIGridPanelBuilder.init(1, true);
    /**
     * Set back to true by each row-starting call and by leave, so the next header opens a new grid
     * row and a new root line.
     */
    private boolean isFirstHeader = true;
    private final MoSet moSet;
    private final ObjectType objectType;
    /**
     * Created by the first addDouble call that finds an accessor, then reused for every later
     * accessor-based double field.
     */
    private TableModels.FieldStringifierProvider stringifierProvider = null;
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    private ImageIcon plusIcon;
    private ImageIcon minusIcon;
    private ImageIcon plusRedIcon;
    /**
     * Line that receives newly added components and under which new lines attach; it is null until
     * the first header call creates a root.
     */
    private Line currentLine;
    /**
     * One root per header block, labelled "Root:0", "Root:1" and so on, in creation order.
     */
    private final ArrayList<Line> roots = new ArrayList<>();
    /**
     * Tree level up to which lines stay expanded; the toolbar moves it between 0 and depth - 1.
     */
    private int visibleLevel = 1;
    private final Color defaultColor = Color.WHITE;
    /**
     * Cached by updateNodesVisibility and used by expandOneLevel as its upper bound.
     */
    private int depth;
    /**
     * Suffix counter for generated field names; only add(Field) resets it.
     */
    private int fieldCount = 0;
    private boolean displayOptionalExpandButton = false;
    private JToolBar toolBar;
    /**
     * Maps each object header to its label so the selection listener can highlight the selected
     * object's header.
     */
    private final Map<ManagedObject, MultiLineLabel> headersByMo = new HashMap<>();
    private boolean expandable = true;
    /**
     * Applied to every double and operation stringifier created after it is set.
     */
    private OpStringifierProperties.Floor floor = new OpStringifierProperties.Floor();

    /**
     * Without an object type, addHeader(ManagedObject) throws, and no selection listener or
     * reselection is set up.
     */
    public static SummaryRestitutionPanelBuilder init(MoSet moSet, MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler) {
        return new SummaryRestitutionPanelBuilder(moSet, selectionHandler, descriptionHandler, null);
    }

    public static SummaryRestitutionPanelBuilder init(ObjectType objectType, MoSet moSet, MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler) {
        return new SummaryRestitutionPanelBuilder(moSet, selectionHandler, descriptionHandler, objectType);
    }

    /**
     * Affects only fields added after this call.
     */
    public SummaryRestitutionPanelBuilder setFloor(OpStringifierProperties.Floor floor) {
        this.floor = floor;
        return this;
    }

    /**
     * Swaps all three tree icons for a blank, transparent 9x9 image and stops addClickListener
     * from attaching click handlers, so lines cannot be toggled by the user.
     */
    public SummaryRestitutionPanelBuilder notExpandable() {
        expandable = false;
        final BufferedImage image = new BufferedImage(9, 9, BufferedImage.TYPE_INT_ARGB);
        plusIcon = new ImageIcon(image);
        plusRedIcon = new ImageIcon(image);
        minusIcon = new ImageIcon(image);
        return this;
    }

    /**
     * Takes effect when getPanel or a toolbar action next calls updateNodesVisibility.
     */
    public SummaryRestitutionPanelBuilder setVisibleLevel(int visibleLevel) {
        this.visibleLevel = visibleLevel;
        return this;
    }

    /**
     * Adds a blank, one-cell header followed by an empty filler label. Like the other headers, it
     * opens a new root when a new header block begins.
     */
    public SummaryRestitutionPanelBuilder addEmptyHeader() {
        setFirstHeader();
        JLabel component = new JLabel("");
        panelBuilder.add(component, 1, new Insets(1, 1, 1, 1), 10, 0.);
        currentLine.addComponent(component);
        insertRightGlue();
        return this;
    }

    public SummaryRestitutionPanelBuilder addHeader(String label) {
        return addHeader(label, 1);
    }

    SummaryRestitutionPanelBuilder addHeader(String label, int size) {
        return addHeader(label, size, 1);
    }

    /**
     * The label text is wrapped by truncateLabel. size is the number of grid cells, and leftInset
     * is the left gap in pixels.
     */
    public SummaryRestitutionPanelBuilder addHeader(String rowLabel, int size, int leftInset) {
        MultiLineLabel component = initialiseMultiLineLabel(rowLabel);
        addMultiLine(component, size, leftInset);
        return this;
    }

    /**
     * Requires the builder's object type to equal the object's type. The header text comes from
     * the type's stringifier, and clicking the header selects the object, which the constructor's
     * listener then highlights.
     */
    public SummaryRestitutionPanelBuilder addHeader(final ManagedObject mo) {
        if (objectType == null || !objectType.equals(mo.getObjectType())) {
            throw new InvalidCodeException("Should have same objectType for ManagedObject or one object type defined");
        }
        MoStringifier stringifier = descriptionHandler.getStringifier(objectType);
        String rowLabel = stringifier.toString(mo, moSet);
        MultiLineLabel component = initialiseMultiLineLabel(rowLabel);
        component.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                selectionHandler.select(mo);
            }
        });
        headersByMo.put(mo, component);
        addMultiLine(component, 1, 1);
        return this;
    }

    /**
     * Starts a grid row with a bold label carrying the minus icon and makes a new parent line with
     * the given colour the current line. Later rows nest under this line until leave is called. If
     * the current line is a plain row, the new parent becomes its sibling.
     */
    public SummaryRestitutionPanelBuilder newParent(String rowLabel, Color color) {
        isFirstHeader = true;
        panelBuilder.newRow();
        JLabel component = new JLabel(rowLabel, minusIcon, JLabel.LEADING);
        component.setName(rowLabel);
        Font font = component.getFont();
        component.setFont(font.deriveFont(Font.BOLD));
        panelBuilder.add(component, new Insets(1, 5 + getParentLevel() * DECALAGE, 1, 10));
        Line newCurrentParent = new Line(color, rowLabel);
        newCurrentParent.isParent = true;
        currentLine.addChild(newCurrentParent);
        currentLine = newCurrentParent;
        currentLine.addComponent(component);
        addClickListener(component);
        return this;
    }

    /**
     * Same as the coloured variant, but uses a colour one step lighter than the current parent's
     * colour and does not name the label.
     */
    public SummaryRestitutionPanelBuilder newParent(String rowLabel) {
        isFirstHeader = true;
        panelBuilder.newRow();
        JLabel component = new JLabel(rowLabel, minusIcon, JLabel.LEADING);
        Font font = component.getFont();
        component.setFont(font.deriveFont(Font.BOLD));
        panelBuilder.add(component, new Insets(1, 5 + getParentLevel() * DECALAGE, 1, 10));
        Line newCurrentParent = new Line(getLigtherParentColor(), rowLabel);
        newCurrentParent.isParent = true;
        currentLine.addChild(newCurrentParent);
        currentLine = newCurrentParent;
        currentLine.addComponent(component);
        addClickListener(component);
        return this;
    }

    /**
     * Marks the current line for the optional-expand toggle. While its current state is false,
     * changeVisibility keeps the line collapsed with the red plus icon, and clicks are ignored.
     */
    public SummaryRestitutionPanelBuilder setOptionalExpand() {
        displayOptionalExpandButton = true;
        currentLine.isExpandable = false;
        currentLine.isExpandableCurrentState = false;
        return this;
    }

    /**
     * Adds a plain, non-expandable line under the current parent. Rows start at inset 19, so a row
     * under a level-1 parent is indented 19 + 14 = 33.
     */
    public SummaryRestitutionPanelBuilder newRow(String rowLabel) {
        isFirstHeader = true;
        panelBuilder.newRow();
        JLabel component = new JLabel(rowLabel);
        component.setName(rowLabel);
        panelBuilder.add(component, new Insets(1, 19 + getParentLevel() * DECALAGE, 1, 10));
        Line newCurrentLine = new Line(getLigtherParentColor(), rowLabel);
        currentLine.addChild(newCurrentLine);
        currentLine = newCurrentLine;
        currentLine.addComponent(component);
        return this;
    }

    /**
     * Same as newRow, but the caller chooses the background colour for the row's later labels and
     * fields.
     */
    public SummaryRestitutionPanelBuilder newRowWithColor(String rowLabel, Color color) {
        isFirstHeader = true;
        panelBuilder.newRow();
        JComponent component = new JLabel(rowLabel);
        component.setName(rowLabel);
        panelBuilder.add(component, new Insets(1, 19 + getParentLevel() * DECALAGE, 1, 10));
        Line newCurrentLine = new Line(color, rowLabel);
        currentLine.addChild(newCurrentLine);
        currentLine = newCurrentLine;
        currentLine.addComponent(component);
        return this;
    }

    /**
     * Adds a spacer line with an empty name; the int passed to newRow is forwarded as is.
     */
    public SummaryRestitutionPanelBuilder emptyRow() {
        isFirstHeader = true;
        panelBuilder.newRow(5);
        JLabel component = new JLabel(" ");
        panelBuilder.add(component, new Insets(1, 5 + getParentLevel() * DECALAGE, 1, 10));
        Line newCurrentLine = new Line(getLigtherParentColor(), "");
        currentLine.addChild(newCurrentLine);
        currentLine = newCurrentLine;
        currentLine.addComponent(component);
        return this;
    }

    public SummaryRestitutionPanelBuilder insertNewCell() {
        panelBuilder.insertBlank();
        return this;
    }

    public SummaryRestitutionPanelBuilder insertRightGlue() {
        panelBuilder.add(new JLabel(""));
        return this;
    }


    /**
     * A parent line moves to its own parent, while a plain row moves to its parent's parent.
     * Leaving a root leaves currentLine null.
     */
    public SummaryRestitutionPanelBuilder leave() {
        isFirstHeader = true;
        if (currentLine.isParent) {
            currentLine = currentLine.parent;

        } else {
            currentLine = getCurrentParent().parent;
        }
        return this;
    }

    /**
     * A null field leaves a blank cell. Otherwise the counter is reset, and the field is named by
     * its full name without a numeric suffix.
     */
    public SummaryRestitutionPanelBuilder add(Field field) {
        if (field == null) {
            panelBuilder.insertBlank();
        } else {
            fieldCount = 0;
            add(field, null, selectionHandler, MoGuiUtils.getFieldFullName(field), 1, 1);
        }
        return this;
    }

    public SummaryRestitutionPanelBuilder add(Field field, MoSelectionHandler selectionFilter) {
        return add(field, selectionFilter, 1);
    }

    public SummaryRestitutionPanelBuilder add(Field field, MoStringifier moStringifier, MoSelectionHandler selectionHandler) {
        return add(field, moStringifier, selectionHandler, 1, 1);
    }

    public SummaryRestitutionPanelBuilder add(Field field, MoSelectionHandler selectionFilter, int size) {
        return add(field, null, selectionFilter, size, 1);
    }

    public SummaryRestitutionPanelBuilder add(Field field, MoStringifier moStringifier, MoSelectionHandler selectionFilter, int size) {
        return add(field, moStringifier, selectionFilter, size, 1);
    }

    /**
     * Each call bumps the counter, so the third such call since the last reset names its field
     * "<full name>_3".
     */
    public SummaryRestitutionPanelBuilder add(Field field, MoStringifier stringifier, MoSelectionHandler selectionFilter, int size, int leftInset) {
        fieldCount++;
        String fieldName = MoGuiUtils.getFieldFullName(field) + "_" + fieldCount;
        return add(field, stringifier, selectionFilter, fieldName, size, leftInset);
    }

    /**
     * Creates a bordered label that takes two cells and whose preferred size follows its wrapped
     * text rather than the fixed 80x16.
     */
    public SummaryRestitutionPanelBuilder addResizableLabel(String label, final int leftInset) {
        String header = truncateLabel(label);
        JLabel component = new JLabel(header) {
            @Override
            public Dimension getPreferredSize() {
                Insets insets = getInsets();
                Font ft = getFont();
                String tt = getText();
                FontMetrics fm = getFontMetrics(ft);
                int w = 0, h = 0, i;
                String s;
                // Splits the text at each '\n' that truncateLabel inserted: the widest piece sets
                // the width, and each piece adds one line height.
                while (!tt.equals("")) {
                    i = tt.indexOf('\n');
                    if (i >= 0) {
                        s = tt.substring(0, i);
                        tt = tt.substring(i + 1);
                    } else {
                        s = tt;
                        tt = "";
                    }
                    w = Math.max(w, fm.stringWidth(s));
                    h += fm.getMaxAscent() + fm.getMaxDescent();
                }
                // The extra pixel plus the border insets stop the last glyph or line from being
                // clipped.
                return new Dimension(w + 1 + insets.left + insets.right, h + 1 + insets.top + insets.bottom);
            }
        };
        component.setBorder(BorderFactory.createLineBorder(Color.GRAY, 1));
        component.setHorizontalAlignment(SwingConstants.CENTER);
        component.setVerticalAlignment(SwingConstants.CENTER);
        // Uses the current line's colour, so this must run after a header or row has set
        // currentLine.
        component.setBackground(currentLine.color);
        component.setOpaque(true);
        Font font = component.getFont();
        component.setFont(font.deriveFont(Font.PLAIN));
        panelBuilder.add(component, 2, new Insets(1, leftInset, 1, 1), 10, 0.);
        currentLine.addComponent(component);
        return this;
    }

    public SummaryRestitutionPanelBuilder addLabel(String label, int leftInset) {
        return addLabel(label, 1, leftInset, SwingConstants.CENTER, null);
    }

    public SummaryRestitutionPanelBuilder addLabel(String label, int leftInset, String labelName) {
        return addLabel(label, 2, leftInset, SwingConstants.CENTER, labelName);
    }

    /**
     * The text is wrapped, but limitSize still fixes the label at 80x16, so a long wrapped label
     * may not fit fully.
     */
    public SummaryRestitutionPanelBuilder addLabel(String label, int size, int leftInset, int horizontalAlignment, String labelName) {
        String header = truncateLabel(label);
        JLabel component = new JLabel(header);
        component.setName(labelName);
        component.setBorder(BorderFactory.createLineBorder(Color.GRAY, 1));
        component.setHorizontalAlignment(horizontalAlignment);
        component.setVerticalAlignment(SwingConstants.CENTER);
        component.setBackground(currentLine.color);
        component.setOpaque(true);
        Font font = component.getFont();
        component.setFont(font.deriveFont(Font.PLAIN));
        limitSize(component);
        panelBuilder.add(component, size, new Insets(1, leftInset, 1, 1), 10, 0.);
        currentLine.addComponent(component);
        return this;
    }

    /**
     * A plain row reports its parent, so new lines and indentation are always measured from a
     * parent line.
     */
    private Line getCurrentParent() {
        return currentLine.isParent ? currentLine : currentLine.parent;
    }

    public SummaryRestitutionPanel getPanel() {
        return getPanel(true);
    }

    /**
     * Visibility is applied before the grid is built so the first display respects visibleLevel.
     * When an object type is set, the last selected object is reselected so the headers and fields
     * show it at once.
     */
    public SummaryRestitutionPanel getPanel(boolean displayToolBar) {
        updateNodesVisibility();
        JPanel filledPanel = panelBuilder.getFilledPanel();
        JScrollPane comp = new JScrollPane(filledPanel);
        comp.setBorder(BorderFactory.createEmptyBorder());
        if (objectType != null) {
            ManagedObject lastSelectedMo = selectionHandler.getLastSelectedMo(objectType);
            selectionHandler.forceSelect(lastSelectedMo);
        }
        return new SummaryRestitutionPanel(createTreeToolBar(), displayToolBar, comp, this);
    }

    /**
     * Snapshots the expanded lines now. restore reapplies them to this builder, and apply to any
     * builder whose lines have the same label paths.
     */
    @Override
    public State getCurrentState() {
        final List<DN> expandedLines = getExpandedLines();
        return new State() {
            @Override
            public void restore() {
                apply(SummaryRestitutionPanelBuilder.this);
            }

            @Override
            public void apply(SummaryRestitutionPanelBuilder builder) {
                builder.restoreExpandedLines(expandedLines);
            }
        };
    }

    /**
     * Recomputes the depth and re-derives each root's subtree visibility from visibleLevel; each
     * line's isExpanded flag is overwritten on the way down.
     */
    void updateNodesVisibility() {
        depth = getDepth();
        for (Line root : roots) {
            hideDeepLine(root);
        }
    }

    /**
     * Clamped at 0, where every line directly under a root is collapsed.
     */
    void collapseOneLevel() {
        visibleLevel--;
        if (visibleLevel <= 0) {
            visibleLevel = 0;
        }
        updateNodesVisibility();
    }

    /**
     * Clamped at depth - 1, so with depth 3 the level stops at 2.
     */
    void expandOneLevel() {
        visibleLevel++;
        if (visibleLevel >= depth - 1) {
            visibleLevel = depth - 1;
        }
        updateNodesVisibility();
    }

    /**
     * Root lines are level 0, so a root with a parent holding one row gives a depth of 2.
     */
    public int getDepth() {
        int maxDepth = 0;
        for (Line root : roots) {
            maxDepth = Math.max(maxDepth, root.getDepth());
        }
        return maxDepth;
    }

    public JToolBar getToolBar() {
        return toolBar;
    }

    /**
     * DoubleFields are routed to addDouble. Other fields get the given stringifier, or the
     * description handler's stringifier for the field. Each time an object of the field's type is
     * selected, the tooltip is set to the field's text.
     */
    private SummaryRestitutionPanelBuilder add(Field field, MoStringifier stringifier, MoSelectionHandler selectionFilter, String fieldName, int size, int leftInset) {
        if (field instanceof DoubleField) {
            return addDouble((DoubleField) field, selectionFilter, fieldName, size, leftInset);
        }
        if (stringifier == null) {
            stringifier = descriptionHandler.getStringifier(field);
        }
        ObjectType underlyingType = field.getObjectType();
        JTextField editor = new JMoStringifiedField(fieldName, stringifier, underlyingType, moSet, selectionFilter);
        editor.setBackground(currentLine.color);
        selectionFilter.addListener(underlyingType, (MoSingleSelectionListener) mo -> editor.setToolTipText(editor.getText()));
        panelBuilder.add(editor, size, new Insets(1, leftInset, 1, 1));
        initStyle(editor);
        currentLine.addComponent(editor);
        return this;
    }

    /**
     * With a table-model accessor, the precision comes from the model field when that field is a
     * DoubleField, else it is 4, and the displayed type is the table's underlying type. Without an
     * accessor, the field's own value and precision are used directly.
     */
    private SummaryRestitutionPanelBuilder addDouble(DoubleField field, MoSelectionHandler selectionFilter, String fieldName, int size, int leftInset) {
        TableModels.Accessor accessor = TableModels.getAccessor((Field) field);
        OpStringifierProperties properties = new OpStringifierProperties(4, '.');
        properties.setFloor(floor);
        MoStringifier stringifier;
        ObjectType underlyingType;
        if (accessor != null) {
            Field modelField = accessor.getModelField();
            if (DoubleField.class.isInstance(modelField)) {
                properties.setVisibleFormat(((DoubleField) modelField).getPrecision());
            } else {
                properties.setVisibleFormat(4);
            }
            if (stringifierProvider == null) {
                stringifierProvider = TableModels.getDistantFieldProviderFactory(modelField.getObjectType()).create(descriptionHandler);
            }
            stringifier = TableModelsStringifiers.getStringifier(accessor, properties, descriptionHandler, stringifierProvider);
            underlyingType = TableModels.getUnderlyingType(field.getObjectType());
        } else {
            properties.setVisibleFormat(field.getPrecision());
            stringifier = new OperationAccessorStringifier(Ops.value((Field) field), (Field) field, properties, null);
            underlyingType = field.getObjectType();
        }
        JTextField editor = new JMoStringifiedField(fieldName, stringifier, underlyingType, moSet, selectionFilter);
        editor.setBackground(currentLine.color);
        panelBuilder.add(editor, size, new Insets(1, leftInset, 1, 1));
        initStyle(editor);
        currentLine.addComponent(editor);
        return this;
    }

    /**
     * Shows a computed operation in one cell, formatted with the given precision and format. It is
     * tied to the builder's own selection handler and the given object type.
     */
    public SummaryRestitutionPanelBuilder addOperation(Operation formulaOperation, String name, int precision, DoubleFormat format, ObjectType type) {
        OpStringifierProperties properties = new OpStringifierProperties(4, '.');
        properties.setFloor(floor);
        properties.setVisibleFormat(precision);
        OperationAccessorStringifier stringifier = new OperationAccessorStringifier(formulaOperation, format, properties, null);
        JTextField editor = new JMoStringifiedField(name, stringifier, type, moSet, selectionHandler);
        editor.setBackground(currentLine.color);
        panelBuilder.add(editor, 1, new Insets(1, 1, 1, 1));
        initStyle(editor);
        currentLine.addComponent(editor);
        return this;
    }

    /**
     * Toggles the current expand state of every line marked by setOptionalExpand; the toolbar's
     * optional expand action reaches it.
     */
    void changeOptionnalExpandState() {
        for (Line root : roots) {
            changeOptionnalExpandState(root);
        }
    }

    /**
     * Wraps the text before setFirstHeader, so a new root exists before the caller records the
     * label on currentLine.
     */
    private MultiLineLabel initialiseMultiLineLabel(String rowLabel) {
        String header = truncateLabel(rowLabel);
        setFirstHeader();
        MultiLineLabel component = new MultiLineLabel(header);
        component.setBorder(BorderFactory.createLineBorder(Color.GRAY, 1));
        component.setHorizontalAlignment(JLabel.CENTER);
        component.setVerticalAlignment(JLabel.CENTER);
        component.setFont(component.getFont().deriveFont(Font.BOLD));
        component.setSize(component.getPreferredSize());
        return component;
    }

    /**
     * The blank first cell keeps headers clear of the row-label column. The new root is white, so
     * the lines below it get progressively lighter shades.
     */
    private void setFirstHeader() {
        if (isFirstHeader) {
            panelBuilder.newRow();
            panelBuilder.insertBlank();
            isFirstHeader = false;
            currentLine = new Line(defaultColor, "Root:" + roots.size());
            currentLine.isParent = true;
            roots.add(currentLine);
        }
    }

    private void addMultiLine(MultiLineLabel component, int size, int leftInset) {
        panelBuilder.add(component, size, new Insets(1, leftInset, 1, 1), 10, 0.);
        currentLine.addComponent(component);
    }

    /**
     * Loads the three tree icons. When an object type is given, it listens for selection of that
     * type to highlight the matching header.
     */
    private SummaryRestitutionPanelBuilder(MoSet moSet, MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler, ObjectType objectType) {
        this.selectionHandler = selectionHandler;
        this.descriptionHandler = descriptionHandler;
        this.moSet = moSet;
        this.objectType = objectType;
        this.plusIcon = IconsResource.getImageIcon("plus.icon");
        this.plusRedIcon = IconsResource.getImageIcon("plus_red.icon");
        this.minusIcon = IconsResource.getImageIcon("minus.icon");
        if (objectType != null) {
            selectionHandler.addListener(objectType, (MoSingleSelectionListener) mo -> {
                // Selections of objects that have no header are ignored, and the previous
                // highlight is kept.
                if (mo != null && headersByMo.containsKey(mo)) {
                    MultiLineLabel currentMultiLineLabel = headersByMo.get(mo);
                    // Clears every highlight first so only one header is marked, then repaints
                    // them all.
                    for (MultiLineLabel multiLineLabel : headersByMo.values()) {
                        multiLineLabel.unselect();
                    }
                    currentMultiLineLabel.select();
                    for (MultiLineLabel multiLineLabel : headersByMo.values()) {
                        multiLineLabel.repaint();
                    }
                }
            });
        }
    }

    /**
     * Rejoins the words split on spaces; once a running line passes 8 characters (spaces not
     * counted), the next word starts a new line. "Total net amount due" becomes "Total net
     * amount\ndue", because "Totalnetamount" reaches 14. Runs of spaces collapse to one.
     */
    private String truncateLabel(String header) {
        if (StringUtils.isEmptyString(header)) {
            // Input that StringUtils.isEmptyString accepts is returned unchanged.
            return header;
        }
        StringBuilder buffer = new StringBuilder("");
        StringTokenizer stringTokenizer = new StringTokenizer(header, " ");
        StringBuilder currentLine = new StringBuilder();
        while (stringTokenizer.hasMoreElements()) {
            String str = stringTokenizer.nextToken();
            buffer.append(str);
            currentLine.append(str);
            if (currentLine.length() > 8) {
                if (stringTokenizer.hasMoreElements()) {
                    buffer.append("\n");
                    currentLine.setLength(0);
                }

            } else if (stringTokenizer.hasMoreElements()) {
                buffer.append(" ");
            }
        }
        return buffer.toString();
    }

    /**
     * Descends only through parent lines and toggles those whose isExpandable was cleared. Plain
     * rows are neither toggled nor descended.
     */
    private void changeOptionnalExpandState(Line st) {
        if (st.isParent) {
            if (!st.isExpandable) {
                st.isExpandableCurrentState = !st.isExpandableCurrentState;
            }
            for (Line tmpLine : st.children) {
                changeOptionnalExpandState(tmpLine);
            }
        }
    }

    private List<DN> getExpandedLines() {
        List<DN> expandedLines = new ArrayList<>();
        for (Line root : roots) {
            getExpandedLines(root, expandedLines);
        }
        return expandedLines;
    }

    /**
     * Pre-order walk. Lines start expanded, so any line not collapsed since creation is included,
     * roots and plain rows as well.
     */
    private void getExpandedLines(Line currentLine, List<DN> expandedLines) {
        if (currentLine.isExpanded) {
            expandedLines.add(currentLine.getDn());
        }
        for (Line line : currentLine.children) {
            getExpandedLines(line, expandedLines);
        }
    }

    /**
     * Only lines found in the list are re-expanded; the others keep their current state.
     */
    private void restoreExpandedLines(List<DN> previouslyExpandedIds) {
        for (Line root : roots) {
            restoreExpandedLines(root, previouslyExpandedIds, true);
        }
    }

    /**
     * Roots are passed as first level, so only their descendants, not their own components, change
     * visibility.
     */
    private void restoreExpandedLines(Line currentLine, List<DN> previouslyExpandedIds, boolean isFirstLevel) {
        if (previouslyExpandedIds.contains(currentLine.getDn())) {
            changeVisibility(currentLine, true, isFirstLevel);
        }
        for (Line line : currentLine.children) {
            restoreExpandedLines(line, previouslyExpandedIds, false);
        }
    }

    /**
     * Always adds the less and more detail buttons; the optional expand button is added only after
     * setOptionalExpand was called.
     */
    private JComponent createTreeToolBar() {
        toolBar = new JToolBar();
        JButton lessButton = toolBar.add(new LessDetailsAction(this));
        JButton moreButton = toolBar.add(new MoreDetailsAction(this));
        lessButton.setName("less");
        moreButton.setName("more");
        toolBar.addSeparator();
        if (displayOptionalExpandButton) {
            JButton optionalExpandButton = toolBar.add(new OptionalExpandAction(this));
            optionalExpandButton.setName("optionalExpand");
        }
        return toolBar;
    }


    /**
     * A line deeper than visibleLevel is collapsed: its own components keep their visibility, but
     * its descendants are hidden. With visibleLevel 1, level-1 lines are expanded, level-2 lines
     * show collapsed, and level-3 lines are hidden.
     */
    private void hideDeepLine(Line root) {
        for (Line line : root.children) {
            int level = getLevel(line);
            if (level > visibleLevel) {
                changeVisibility(line, false, true);
            } else {
                changeVisibility(line, true, true);
                // A line forced shut by the optional expand state stays collapsed, so its subtree
                // is not visited.
                if (line.isExpanded) {
                    hideDeepLine(line);
                }
            }
        }
    }

    /**
     * Read-only, but still enabled so the text is not drawn greyed out; numbers are right-aligned.
     */
    private void initStyle(JTextField editor) {
        limitSize(editor);
        editor.setHorizontalAlignment(JTextField.RIGHT);
        editor.setEditable(false);
        editor.setEnabled(true);
        editor.repaint();
    }

    private void limitSize(JComponent component) {
        component.setMinimumSize(dimension);
        component.setPreferredSize(dimension);
    }

    /**
     * Captures the parent line at creation, which is the line just made by newParent, so each
     * click toggles that line.
     */
    private void addClickListener(JLabel component) {
        final Line currentParent = getCurrentParent();
        if (expandable)
            component.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (currentParent.isExpandableCurrentState) {
                        changeVisibility(currentParent);
                    }
                }
            });
    }

    /**
     * Flips the stored state, then applies it without changing the clicked line's own components.
     */
    private void changeVisibility(Line currentParent) {
        currentParent.isExpanded = !currentParent.isExpanded;
        changeVisibility(currentParent, currentParent.isExpanded, true);
    }

    /**
     * An expand request is turned into a collapse while the optional expand state is off.
     * Collapsing hides all descendants recursively and marks them collapsed. Expanding shows only
     * the direct children, so grandchildren reappear only when their own parent is toggled.
     */
    private void changeVisibility(Line line, boolean expanded, boolean firstLevel) {
        if (!line.isExpandableCurrentState && expanded) {
            expanded = false;
        }
        line.isExpanded = expanded;
        changeIcon(line, expanded, line.isExpandableCurrentState);
        if (!firstLevel) {
            changeComponentVisibility(line, expanded);
        }
        if (!expanded) {
            for (Line child : line.children) {
                changeVisibility(child, false, false);
            }
        } else {
            for (Line child : line.children) {
                changeComponentVisibility(child, true);
            }
        }
    }

    /**
     * Only non-root parents carry an icon; their first component is the bold label added by
     * newParent.
     */
    private void changeIcon(Line line, boolean expanded, boolean expandable) {
        if (line.isParent && line.parent != null) {
            JLabel label = (JLabel) line.components.get(0);
            if (!expandable) {
                label.setIcon(plusRedIcon);
            } else if (expanded) {
                label.setIcon(minusIcon);
            } else {
                label.setIcon(plusIcon);
            }
        }
    }

    private void changeComponentVisibility(Line line, boolean visible) {
        for (Component component : line.components) {
            component.setVisible(visible);
        }
    }

    /**
     * Level of the current parent line, used to indent new labels.
     */
    private int getParentLevel() {
        Line line = getCurrentParent();
        return getLevel(line);
    }

    /**
     * Counts ancestors, so a root is level 0 and a line directly under a root is level 1.
     */
    private int getLevel(Line line) {
        int depth = 0;
        while (line.parent != null) {
            line = line.parent;
            depth++;
        }
        return depth;
    }

    /**
     * Colour one step lighter than the current parent's, so each nesting level is shaded lighter
     * than the one above.
     */
    private Color getLigtherParentColor() {
        Color currentParentColor = getCurrentParent().color;
        return ColorUtils.lighter(currentParentColor);
    }

    /**
     * Tree node that holds the components of one grid row. Its name forms part of the path used to
     * save and restore the expanded state.
     */
    private final class Line {
        Line parent = null;
        final List<Line> children = new ArrayList<>();
        final ArrayList<Component> components = new ArrayList<>();
        final Color color;
        private final String rdn;
        boolean isParent;
        boolean isExpanded = true;
        boolean isExpandable = true;
        boolean isExpandableCurrentState = true;

        private Line(Color color, String rdn) {
            this.color = color;
            this.rdn = rdn;
        }

        /**
         * A plain row cannot own children, so a child added to it becomes its sibling under the
         * row's parent.
         */
        private void addChild(Line child) {
            if (isParent) {
                children.add(child);
                child.parent = this;
            } else {
                parent.children.add(child);
                child.parent = parent;
            }
        }

        private void addComponent(Component component) {
            components.add(component);
        }

        /**
         * Returns the absolute level of the deepest line in this subtree, not a height counted
         * from this line.
         */
        public int getDepth() {
            int level = getLevel(this);
            for (Line line : children) {
                level = Math.max(level, line.getDepth());
            }
            return level;
        }

        /**
         * Builds the path of names from the root down, for example ["Root:0", "Costs", "Fuel"].
         */
        private DN getDn() {
            List<String> rdns = new ArrayList<>();
            for (Line current = this; current != null; current = current.parent) {
                rdns.add(0, current.rdn);
            }
            return new DN(rdns);
        }
    }

    /**
     * Identifies a line by its name path. Lines whose paths are equal are treated as the same line
     * when the expanded state is restored.
     */
    private static class DN {
        private final List<String> rdns;

        private DN(List<String> rdns) {
            this.rdns = rdns;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            DN dn = (DN) o;
            return rdns.equals(dn.rdns);
        }

        @Override
        public int hashCode() {
            return rdns.hashCode();
        }
    }
}
