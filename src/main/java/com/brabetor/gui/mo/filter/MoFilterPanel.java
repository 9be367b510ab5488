/*
 * Builds a Swing panel where the user assembles a filter as OR lines, each holding AND-ed
 * constraints, and turns it into calls on an XmlFilterChange. Choosing a category in the popup on
 * the category button fills the field combo through one FilteringFieldVisitor per field and shows
 * the field editors. The OR or AND buttons then ask the selected FieldItem for a ConstraintFactory
 * and store it in orConstraintsContainer. After that, refresh() redraws the condition grid and
 * recomputeFilter() replays the whole structure. The constructor only gathers fields and
 * operations: initialiseTypeAndCreateLayout must run before refresh(), and createOrCondition
 * before addAndConditionToCurrentLine.
 */
package com.brabetor.gui.mo.filter;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.functionaltools.util.xmlFilter.OperandsByOperation;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.ReadOnlyFunctor;
import com.brabetor.gui.mo.field.DoubleFormatterFactory;
import com.brabetor.gui.mo.filter.component.ExpertFilterComponentFactory;
import com.brabetor.gui.mo.filter.component.panel.ConditionPanel;
import com.brabetor.gui.mo.filter.component.panel.ThresholdPanel;
import com.brabetor.gui.mo.filter.constraintfactory.ConditionFilterConstraintFactory;
import com.brabetor.gui.mo.filter.constraintfactory.ConstraintFactory;
import com.brabetor.gui.mo.filter.constraintfactory.SimpleFilterConstraintFactory;
import com.brabetor.gui.mo.filter.constraintfactory.SimpleFilterWithRatioConstraintFactory;
import com.brabetor.gui.mo.filter.fielditem.DynamicPresenceFieldItem;
import com.brabetor.gui.mo.filter.fielditem.FieldItem;
import com.brabetor.gui.mo.filter.filteringfieldvisitor.FilteringFieldVisitor;
import com.brabetor.gui.mo.filter.filteroperation.FilterOperation;
import com.brabetor.gui.mo.filter.filteroperation.RatioFilterOperation;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComboUtils;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MoFilterPanel extends JPanel {
    /**
     * Key of the blank card in both categoryContentPanel and contextualPanel; the blank contextual
     * card also carries it as its component name.
     */
    private static final String EMPTY_PANEL = "";
    /* **
     * Card identifier to manage the appearance of the content
     * '*/
    private static final String CATEGORY_SELECTED = "CATEGORY_SELECTED";
    /**
     * Link fields whose target object type has no objects in localMoSet. They are gathered when
     * the layout is built and skipped when a category fills the field combo.
     */
    protected final List<Field> fieldsWithoutDistantValue = new ArrayList<>();
    /**
     * One entry per OR line; the constraints inside an entry are AND-ed. The last entry is the
     * line that addAndConditionToCurrentLine appends to.
     */
    protected final List<AndConstraintsContainer> orConstraintsContainer = new ArrayList<>();
    protected final List<FilterMenuItem> firstLevelMenuItems;
    protected final MoSet localMoSet;
    protected final XmlFilterChange filterChange;
    private final List<JButton> menuButtons;
    protected final Set<Field> dateFieldsWithLimitedOperators;
    protected final MoDescriptionHandler descriptionHandler;
    protected final SourceProvider sourceProvider;
    protected JPanel conditionsPanel;
    /**
     * Every field of every category, keyed by its concrete class (field.getClass()), so a subclass
     * is stored under its own class; handed to ExpertFilterComponentFactory.
     */
    protected final MultiValuesHashMap<Class, Field> allFieldsByType;
    /**
     * Keeps the name provider of the first category met for each object type, in depth-first menu
     * order.
     */
    protected final Map<ObjectType, FieldNameProvider> nameProviderByType;
    /**
     * Double operand editors by field, passed to every FilteringFieldVisitor so that
     * overrideOperandFormat can later re-format editors that already exist.
     */
    protected final Map<DoubleField, JFormattedTextField> doubleEditorByField;
    protected JPanel contextualPanel;

    /**
     * Operations offered per field class, looked up by the visitors; specifyOperations replaces a
     * single entry.
     */
    protected Map<Class, FilterOperation[]> operationsByFieldClass;

    protected JComboBox fieldComboBox;
    protected JButton showCategoryButton;
    protected ThresholdPanel thresholdPanel;

    /**
     * When null, each double field keeps its own format instead of an override.
     */
    protected DoubleFormat doubleFormat = null;
    protected Type type = Type.STANDARD;
    /** read only when the frame is opened as read only.*/
    protected ReadOnlyFunctor readOnlyFunctor;
    private JPanel fieldPanel;

    private JPanel categoryContentPanel;

    /**
     * Builds no widgets: it stores the collaborators, sets the default operations and indexes all
     * fields of the menu tree. The read-only state starts as the constant rightReadOnly until
     * setReadOnlyFunctor replaces it.
     */
    protected MoFilterPanel(List<FilterMenuItem> firstLevelMenuItems, XmlFilterChange filterChange,
            List<JButton> menuButtons, SourceProvider sourceProvider, Set<Field> dateFieldsWithLimitedOperators,
            MoSet moSet, MoDescriptionHandler descriptionHandler, boolean rightReadOnly) {
        super(new BorderLayout());
        this.filterChange = filterChange;
        this.sourceProvider = sourceProvider;
        this.menuButtons = menuButtons;
        this.dateFieldsWithLimitedOperators = dateFieldsWithLimitedOperators;
        this.descriptionHandler = descriptionHandler;
        this.firstLevelMenuItems = firstLevelMenuItems;
        this.localMoSet = moSet;
        this.doubleEditorByField = new HashMap<>();
        this.nameProviderByType = new HashMap<>();
        this.allFieldsByType = new MultiValuesHashMap<>();
        fillDefaultOperations();
        retrieveAllFields(firstLevelMenuItems);
        this.readOnlyFunctor = () -> rightReadOnly;
    }


    /**
     * Widgets take their enabled state from the functor when they are created, and in refresh(),
     * so a new functor only shows on those.
     */
    public void setReadOnlyFunctor(ReadOnlyFunctor readOnlyFunctor) {
        this.readOnlyFunctor = readOnlyFunctor;
    }

    /**
     * Replaces the whole operation list for exactly this field class. Visitors read the shared
     * map, so the call takes effect for categories chosen after it.
     */
    public void specifyOperations(Class fieldClass, FilterOperation... operations) {
        operationsByFieldClass.put(fieldClass, operations);
    }

    /**
     * Re-formats every double editor already built: with the override when it is set, or with each
     * field's own formatter when it is null. Editors built later get the stored doubleFormat
     * through the visitor.
     */
    public void overrideOperandFormat(DoubleFormat doubleFormat) {
        this.doubleFormat = doubleFormat;
        for (Map.Entry<DoubleField, JFormattedTextField> entry : doubleEditorByField.entrySet()) {
            if (doubleFormat != null) {
                entry.getValue().setFormatterFactory(DoubleFormatterFactory.createFormatterFactory(doubleFormat, false));
            } else {
                entry.getValue().setFormatterFactory(DoubleFormatterFactory.createFormatterFactory(entry.getKey()));
            }
        }
    }

    /**
     * type must be set first because createLayout reads it (operator mode, single criterion). The
     * source combo must exist before createFieldPanelBuilder asks the provider for it.
     */
    public void initialiseTypeAndCreateLayout(Type type) {
        this.type = type;
        initFirstSourceComboBox();
        createLayout();
    }

    /**
     * Only clears the OR lines; neither the display nor filterChange is updated here.
     */
    public void reset() {
        orConstraintsContainer.clear();
    }

    /**
     * Appends one constraint to the last OR line. createOrCondition must have been called first,
     * or get(size - 1) fails on the empty list. A null operation is ignored. A field that no
     * category contains adds nothing.
     */
    public void addAndConditionToCurrentLine(Field field, String sources, OperandsByOperation operandsByOperation,
            boolean isBenchmarkFromPtfCharac, FilterOperation operation) {
        if (operation == null) {
            return;
        }

        AndConstraintsContainer currentAndConstraintContainer =
                orConstraintsContainer.get(orConstraintsContainer.size() - 1);
        FilterMenuItem.FieldsInfo fieldsInfo = findCategoryItemFromField(field, firstLevelMenuItems, isBenchmarkFromPtfCharac);
        if (fieldsInfo != null) {
            FieldNameProvider fieldNameProvider = fieldsInfo.getFieldNameProvider();
            // retrieve Sources
            this.sourceProvider.setFirstSource(IntegerUtils.getInteger(sources));
            Object[] operands = operandsByOperation.getOperand();

            SimpleFilterConstraintFactory factory;
            // A ratio operation gets the factory variant that also carries the ratio chosen in
            // operandsByOperation.
            if (operation instanceof RatioFilterOperation) {
                factory = new SimpleFilterWithRatioConstraintFactory(field, operation, fieldNameProvider,
                        isBenchmarkFromPtfCharac, localMoSet, sourceProvider, operands, operandsByOperation.getRatioSelected());
            } else {
                factory = new SimpleFilterConstraintFactory(field, operation, fieldNameProvider, isBenchmarkFromPtfCharac,
                        localMoSet, sourceProvider, operands);
            }

            currentAndConstraintContainer.add(factory);
        }
    }

    /**
     * Overridable hook, called before the layout is built.
     */
    protected void initFirstSourceComboBox() {
        this.sourceProvider.createFirstSourceComboBox();
    }

    /**
     * Default operation sets: booleans get only equality and null tests, strings add LIKE, numbers
     * add ordering, dates add BETWEEN and DATE_IS on top of that. Integer, Double and Long share
     * the same array instance.
     */
    protected void fillDefaultOperations() {
        FilterOperation[] booleanOperations = {FilterOperation.EQUALS, FilterOperation.NOT_EQUALS, FilterOperation.IS_NULL, FilterOperation.IS_NOT_NULL};
        FilterOperation[] stringOperations = {FilterOperation.EQUALS, FilterOperation.NOT_EQUALS, FilterOperation.LIKE, FilterOperation.NOT_LIKE,
                FilterOperation.IS_NULL, FilterOperation.IS_NOT_NULL};
        FilterOperation[] numericOperations = {FilterOperation.EQUALS, FilterOperation.NOT_EQUALS, FilterOperation.GREATER, FilterOperation.STRICTLY_GREATER,
                FilterOperation.LESSER, FilterOperation.STRICTLY_LESSER, FilterOperation.IS_NULL, FilterOperation.IS_NOT_NULL};
        FilterOperation[] dateOperations = {FilterOperation.EQUALS, FilterOperation.NOT_EQUALS, FilterOperation.GREATER, FilterOperation.STRICTLY_GREATER,
                FilterOperation.LESSER, FilterOperation.STRICTLY_LESSER, FilterOperation.BETWEEN, FilterOperation.DATE_IS, FilterOperation.IS_NULL, FilterOperation.IS_NOT_NULL};

        // A fresh map, so anything given to specifyOperations before this call is dropped.
        operationsByFieldClass = new HashMap<>();
        operationsByFieldClass.put(BooleanField.class, booleanOperations);
        operationsByFieldClass.put(StringField.class, stringOperations);
        operationsByFieldClass.put(IntegerField.class, numericOperations);
        operationsByFieldClass.put(DoubleField.class, numericOperations);
        operationsByFieldClass.put(LongField.class, numericOperations);
        operationsByFieldClass.put(DateField.class, dateOperations);
    }

    /**
     * Walks the menu tree depth-first. An item with FieldsInfo is a leaf category; any other item
     * is treated as a branch and its children are visited.
     */
    private void retrieveAllFields(List<FilterMenuItem> menuItems) {
        for (FilterMenuItem menuItem : menuItems) {
            FilterMenuItem.FieldsInfo fieldsInfo = menuItem.getFieldsInfo();
            if (fieldsInfo != null) {
                FieldNameProvider fieldNameProvider = fieldsInfo.getFieldNameProvider();
                List<Field> includedFields = fieldsInfo.getIncludedFields();
                for (Field field : includedFields) {
                    allFieldsByType.add(field.getClass(), field);
                    // putIfAbsent: with two categories holding the same object type, the earlier
                    // one in menu order supplies the name provider.
                    nameProviderByType.putIfAbsent(field.getObjectType(), fieldNameProvider);
                }
            } else {
                retrieveAllFields(menuItem.getChildren());
            }
        }
    }

    /**
     * Link fields without targets are recorded before the field panel exists. conditionsPanel has
     * to be created before refresh(), which fills it; with no constraints yet, refresh shows only
     * the add-OR button.
     */
    private void createLayout() {
        removeFieldsWithEmptyLinks(firstLevelMenuItems);
        this.fieldPanel = createFieldPanel();
        add(fieldPanel, BorderLayout.NORTH);

        this.conditionsPanel = new JPanel(new BorderLayout());
        this.conditionsPanel.setName("conditions");
        JScrollPane conditionPanelContainer = new JScrollPane(conditionsPanel);
        add(conditionPanelContainer, BorderLayout.CENTER);
        refresh();
    }

    public void createOrCondition() {
        orConstraintsContainer.add(new AndConstraintsContainer());
    }

    public void addAndConditionToCurrentLine(Field field, String sources, OperandsByOperation operandsByOperation, FilterOperation operation) {
        addAndConditionToCurrentLine(field, sources, operandsByOperation, false, operation);
    }

    public void refresh() {
        // Re-applies the read-only state to every component of the field panel on each refresh.
        JComponentUtils.enableAllComponents(!this.readOnlyFunctor.isReadOnly(), fieldPanel);
        // The grid is rebuilt from orConstraintsContainer on every refresh instead of being
        // patched.
        this.conditionsPanel.removeAll();
        GUIGridPanelBuilder guiGridPanelBuilder = GUIGridPanelBuilder.init();
        int row = 0;
        for (AndConstraintsContainer andConstraintsContainer : orConstraintsContainer) {
            List<ConstraintFactory> constraints = andConstraintsContainer.getConstraints();
            // Empty lines are skipped and use up no row number. For example, lines [empty, A, B]
            // give A row 0 with a blank label and B row 1 with "or".
            if (constraints.isEmpty()) {
                continue;
            }
            createOrElement(guiGridPanelBuilder, row);
            Iterator<ConstraintFactory> iterator = constraints.iterator();
            while (iterator.hasNext()) {
                ConstraintFactory constraintFactory = iterator.next();
                // One bordered panel per constraint; an "and" label goes between two constraints,
                // never after the last one.
                guiGridPanelBuilder.add(getElementaryConditionPanel(constraintFactory, andConstraintsContainer), new Insets(10, 10, 0, 0));

                if (iterator.hasNext()) {
                    guiGridPanelBuilder.add(new JLabel(GUIResource.getGuiString("filter.and")), new Insets(10, 20, 0, 0));
                }
            }
            // add the button associated to this line, only if necessary (non single criterion)
            if (!this.type.isSingleCriterion()) {
                // The row number is used only in the button's component name.
                guiGridPanelBuilder.add(createAddConditionButton(row, andConstraintsContainer), new Insets(10, 10, 0, 0));
            }
            guiGridPanelBuilder.newRow();
            row++;
        }
        // last line: button to add an OR criterion
        guiGridPanelBuilder.add(createAddOrConditionButton());
        conditionsPanel.add(guiGridPanelBuilder.getFilledPanel(), BorderLayout.WEST);
        // refresh ui (removeAll only does not allow to refresh panel)
        conditionsPanel.updateUI();
    }

    /**
     * Only puts back the button text and the blank card. The constraints and the field combo
     * contents stay as they are.
     */
    public void resetFilter() {
        this.showCategoryButton.setText(ATRResource.getString("choose.category"));
        ((CardLayout) categoryContentPanel.getLayout()).show(categoryContentPanel, EMPTY_PANEL);
    }

    /**
     * The first line gets a blank label instead of "or", so every line keeps the same first
     * column.
     */
    private void createOrElement(GUIGridPanelBuilder guiGridPanelBuilder, int row) {
        String beginingLabel = " ";
        if (row != 0) {
            beginingLabel = GUIResource.getGuiString("filter.or");
        }
        guiGridPanelBuilder.add(new JLabel(beginingLabel), new Insets(10, 20, 0, 0));
    }

    /**
     * The combo is resized only after the builder has created and filled it.
     */
    protected JPanel createFieldPanel() {
        GUIGridPanelBuilder builder = createFieldPanelBuilder();
        JPanel panel = builder.getFilledPanel();

        // Resizes the field combo once the builder has created it.
        JComboUtils.resize(this.fieldComboBox);
        panel.setName("fieldPanel");
        return panel;
    }

    /**
     * Only records link fields whose target type has no objects in localMoSet; the menu tree
     * itself is not changed. Branches are searched recursively, like retrieveAllFields.
     */
    private void removeFieldsWithEmptyLinks(List<FilterMenuItem> menuItems) {
        for (FilterMenuItem menuItem : menuItems) {
            FilterMenuItem.FieldsInfo fieldsInfo = menuItem.getFieldsInfo();
            if (fieldsInfo != null) {
                for (Field field : fieldsInfo.getIncludedFields()) {
                    if (field instanceof LinkField) {
                        LinkField linkField = (LinkField) field;
                        ObjectType targetType = linkField.getTargetType();
                        if (!localMoSet.hasObjects(targetType)) {
                            fieldsWithoutDistantValue.add(field);
                        }
                    }
                }
            } else {
                removeFieldsWithEmptyLinks(menuItem.getChildren());
            }
        }
    }

    /**
     * create fields panel (first sub-panel of the main panel)
     *
     * @return builder of the panel containing the category button and the field choice panel
     */
    protected GUIGridPanelBuilder createFieldPanelBuilder() {
        // The field combo starts hidden and is shown when a category is chosen.
        this.fieldComboBox = createFieldCombo();

        this.showCategoryButton = createCategoryButton();

        GUIGridPanelBuilder builder = GUIGridPanelBuilder.init();
        builder.add(this.fieldComboBox);

        // create the box to choose the source for the profile
        if (this.sourceProvider.getFirstSourceComboBox() != null) {
            // The source combo is hidden until a field of certain object types is selected (see
            // createFieldCombo).
            JComboBox sourceComboBox = sourceProvider.getFirstSourceComboBox();
            builder.add(sourceComboBox);
            sourceComboBox.setEnabled(!this.readOnlyFunctor.isReadOnly());
            sourceComboBox.setVisible(false);
        }

        // create threshold panel that allow to select threshold values (beginning and end)
        this.thresholdPanel = new ThresholdPanel();
        // Always added; its visibility is set each time a category is chosen.
        builder.add(this.thresholdPanel);

        // Created even when operators are off, because the category listener and the field combo
        // listener both use it. It is placed in the layout only in operator mode.
        this.contextualPanel = createContextualPanel();
        if (this.type.isWithOperator()) {
            builder.add(this.contextualPanel);
        }

        JPanel filledPanel = createMenuButtonsPanel();
        // No menu-button panel is added when there are no menu buttons.
        if (filledPanel != null) {
            builder.add(filledPanel);
        }

        //Card layout to manage the panel of choosing the field
        CardLayout cardLayout = new CardLayout();
        // Shows the blank card until a category is chosen, then the filled field row (see
        // displayFields).
        categoryContentPanel = new JPanel(cardLayout);
        categoryContentPanel.add(new JPanel(), EMPTY_PANEL);
        categoryContentPanel.add(builder.getFilledPanel(), CATEGORY_SELECTED);
        cardLayout.show(categoryContentPanel, EMPTY_PANEL);

        //Panel containing the category button and the panel for choosing the filter
        return GUIGridPanelBuilder.init()
                .add(this.showCategoryButton, new Insets(0, 0, 5, 0), false)
                .add(categoryContentPanel, new Insets(0, 5, 0, 0), true);
    }

    @Nullable
    private JPanel createMenuButtonsPanel() {
        JPanel filledPanel = null;
        if (menuButtons != null && !menuButtons.isEmpty()) {
            GUIGridPanelBuilder panelBuilder = GUIGridPanelBuilder.initAnchorRight();
            for (JButton menuButton : menuButtons) {
                panelBuilder.add(menuButton);
            }
            filledPanel = panelBuilder.getFilledPanel();
        }
        return filledPanel;
    }

    private JPanel createContextualPanel() {
        // panel that will allow to change values inside it depending on the choice of the user
        CardLayout cardLayout = new CardLayout();
        // The blank card is shown at first. The field combo listener later switches to the card
        // named after the selected field.
        JPanel newContextualPanel = new JPanel(cardLayout);
        // add empty panel
        JPanel comp = new JPanel();
        comp.setName(EMPTY_PANEL);
        newContextualPanel.add(comp, EMPTY_PANEL);
        cardLayout.show(newContextualPanel, EMPTY_PANEL);
        return newContextualPanel;
    }

    /**
     * create menu that will allow choosing the main category of the field the user wants to use in this panel
     *
     * @return the button showing the category menu
     */
    protected JButton createCategoryButton() {
        // create menu content
        JMenu categoryMenu = new JMenu();
        // The menu is built inside a temporary JMenu and then moved into a popup.
        // getMenuComponents returns an array, so moving the items while looping over it does not
        // disturb the loop.
        createCategoryObjectTypesMenu(categoryMenu, firstLevelMenuItems);
        JPopupMenu popupMenu = new JPopupMenu();
        for (Component component : categoryMenu.getMenuComponents()) {
            popupMenu.add(component);
        }
        JButton newShowCategoryButton = new JButton(ATRResource.getString("choose.category"));
        newShowCategoryButton.setName("showCategoryButton");
        newShowCategoryButton.addActionListener(e -> {
            JComponent source = (JComponent) e.getSource();
            // Opens the popup just under the button that was clicked.
            popupMenu.show(source, 0, source.getHeight());
        });
        newShowCategoryButton.setEnabled(!this.readOnlyFunctor.isReadOnly());
        return newShowCategoryButton;
    }

    /**
     * create combo box containing all the possible fields
     *
     * @return JComboBox created
     */
    protected JComboBox createFieldCombo() {
        // Reacts only to SELECTED item events, not to the matching DESELECTED ones.
        JComboBox newFieldComboBox = new JComboBox();
        newFieldComboBox.setEnabled(!this.readOnlyFunctor.isReadOnly());
        newFieldComboBox.setVisible(false);
        newFieldComboBox.setName("newFieldComboBox");
        newFieldComboBox.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                FieldItem selectedItem = (FieldItem) newFieldComboBox.getSelectedItem();
                // first source only for the shown fields
                if ((selectedItem != null) && (this.sourceProvider.getFirstSourceComboBox() != null)) {
                    String fieldObjectTypeName = selectedItem.getField().getObjectType().getName();
                    // Only these four object type names show the first-source combo. For any other
                    // field the first source is set to null, so a source chosen for an earlier
                    // field does not carry over.
                    boolean firstSourceVisible = "typogenTmpType".equals(fieldObjectTypeName) || "indicatorTmpType".equals(fieldObjectTypeName)
                            || "KeyRates".equals(fieldObjectTypeName) || "Quote".equals(fieldObjectTypeName);
                    this.sourceProvider.getFirstSourceComboBox().setVisible(firstSourceVisible);
                    if (!firstSourceVisible) {
                        this.sourceProvider.setFirstSource(null);
                    }
                }
                // update panel on the right of the field combo box
                if ((selectedItem != null) && this.type.isWithOperator() && this.contextualPanel != null) {
                    ((CardLayout) this.contextualPanel.getLayout()).show(this.contextualPanel, selectedItem.getField().getName());
                }
            }
        });
        return newFieldComboBox;
    }

    // create all necessary objects related to a category (OT, source, icon, fields)
    protected void createCategoryObjectTypesMenu(JMenu categoryMenu, Collection<FilterMenuItem> filterMenuItems) {
        for (FilterMenuItem filterMenuItem : filterMenuItems) {
            FilterMenuItem.FieldsInfo fieldsInfo = filterMenuItem.getFieldsInfo();
            if (fieldsInfo != null) {
                // add menu item for this main category
                JMenuItem menuItem = new JMenuItem(filterMenuItem.getName());
                categoryMenu.add(menuItem);

                menuItem.addActionListener(e -> {
                    // reset fields list
                    this.fieldComboBox.setVisible(true);
                    this.fieldComboBox.removeAllItems();

                    List<Field> sortedFields = getSortedFields(fieldsInfo);

                    // create editors (standard editor + editor related to object type)
                    JMoEditorFactory jMoEditorFactory = new JMoEditorFactory(this.localMoSet, new MoSelectionHandler(), this.descriptionHandler, false);
                    ExpertFilterComponentFactory expertFilterComponentFactory = new ExpertFilterComponentFactory(this.sourceProvider, this.nameProviderByType,
                            this.allFieldsByType, this.type);

                    // fill up all fields combo box
                    for (Field field : sortedFields) {
                        // Fields recorded by removeFieldsWithEmptyLinks are left out of the combo.
                        if (!this.fieldsWithoutDistantValue.contains(field)) {
                            boolean limitDateOperators = this.dateFieldsWithLimitedOperators.contains(field);
                            // Each visitor gets the combo, the contextual panel, the shared
                            // operation and editor maps and this panel; safeVisitField sends it to
                            // the method for the field's type.
                            FilteringFieldVisitor visitor = new FilteringFieldVisitor(this.fieldComboBox, this.contextualPanel, fieldsInfo.getFieldNameProvider(),
                                    fieldsInfo.getComparableProvider(), fieldsInfo.isBenchmarkFromPtfCharac(), this.localMoSet, this.type, this,
                                    this.operationsByFieldClass, this.doubleFormat, thresholdPanel, doubleEditorByField, limitDateOperators, null, jMoEditorFactory,
                                    expertFilterComponentFactory);
                            field.safeVisitField(visitor);
                        }
                    }
                    // show threshold panel if object type is a rating one (only in "no operator" filtering mode
                    this.thresholdPanel.setVisible(!this.type.isWithOperator() && fieldsInfo.isRatingClass());
                    JComboUtils.resize(this.fieldComboBox);

                    // show the selected category path on the button
                    this.showCategoryButton.setText(filterMenuItem.getPath());
                    displayFields();
                });
            } else {
                JMenu popupMenu = new JMenu(filterMenuItem.getName());
                createCategoryObjectTypesMenu(popupMenu, filterMenuItem.getChildren());
                categoryMenu.add(popupMenu);
            }
        }
    }

    /**
     * Get sorted fields
     *
     * @param fieldsInfo fields informations of the category
     * @return List of sorted fields
     */
    @NotNull
    protected List<Field> getSortedFields(FilterMenuItem.FieldsInfo fieldsInfo) {
        // Sorts the list returned by getIncludedFields in place, with no copy made here. The order
        // is case-insensitive on the localized names.
        FieldNameProvider nameProvider = fieldsInfo.getFieldNameProvider();
        List<Field> sortedFields = fieldsInfo.getIncludedFields();
        sortedFields.sort((field1, field2) ->
                StringUtils.compareIgnoreCase(nameProvider.getLocalizedName(field1, true), nameProvider.getLocalizedName(field2, true)));
        return sortedFields;
    }

    /**
     * Make visible the fields panel
     */
    protected void displayFields() {
        // Guards calls made before createFieldPanelBuilder has built the card panel.
        if (categoryContentPanel != null) {
            ((CardLayout) categoryContentPanel.getLayout()).show(categoryContentPanel, CATEGORY_SELECTED);
        }
    }

    //----------------------------------------------------------
    // Elementary panels
    //----------------------------------------------------------
    @NotNull
    protected ConditionPanel createConditionPanel() {
        // Visible only in MULTI_CRITERION_WITH_CHARAC; in any other mode a hidden, unset panel is
        // returned.
        ConditionPanel conditionPanel = new ConditionPanel();
        conditionPanel.setVisible(this.type == Type.MULTI_CRITERION_WITH_CHARAC);
        if (!conditionPanel.isVisible()) {
            return conditionPanel;
        }

        // reflect the condition of an already existing filter and lock it
        if (!orConstraintsContainer.isEmpty()) {
            List<ConstraintFactory> andFactories = orConstraintsContainer.get(0).getConstraints();
            if (!andFactories.isEmpty()) {
                ConditionFilterConstraintFactory constraintFactory = (ConditionFilterConstraintFactory) andFactories.get(0);
                conditionPanel.setSelected(!BooleanUtils.getBooleanValue(constraintFactory.getConditionIsSelected()));
                conditionPanel.setEnabled(false);
            }
        }
        return conditionPanel;
    }

    /**
     * Create branch condition button
     *
     * @return the button adding an OR criterion (or applying the criterion in single criterion mode)
     */
    protected JButton createAddOrConditionButton() {
        // Single-criterion mode gets a plain "apply" button; other modes get an iconed "Or..."
        // button with a tooltip. Both run updateFilter.
        JButton addConditionBtn;
        if (this.type.isSingleCriterion()) {
            addConditionBtn = new JButton(GUIResource.getGuiString("button.text.apply"));
        } else {
            addConditionBtn = new JButton(GUIResource.getGuiString("filter.Or") + "...", IconsResource.getImageIcon("filter.plus"));
            addConditionBtn.setToolTipText(GUIResource.getGuiString("add.or.criterion"));
        }
        addConditionBtn.setName("addOrCondition");
        addConditionBtn.setEnabled(!this.readOnlyFunctor.isReadOnly());

        addConditionBtn.addActionListener(e -> updateFilter());
        return addConditionBtn;
    }

    /**
     * Adds the selected field's constraint as a new OR line. Nothing happens when no field is
     * selected, when a required source or threshold is missing, or when a dynamic-presence item is
     * incomplete.
     */
    private void updateFilter() {
        FieldItem selectedItem = (FieldItem) this.fieldComboBox.getSelectedItem();
        // we do nothing if no fields are presents
        if ((selectedItem == null) || sourceProvider.sourceShouldBeSet(selectedItem.getField()) || this.thresholdPanel.shouldBeSet()) {
            return;
        }
        if ((selectedItem instanceof DynamicPresenceFieldItem) && ((DynamicPresenceFieldItem) selectedItem).isNotComplete()) {
            return;
        }

        // select operation
        ConstraintFactory constraintFactory = selectedItem.getConstraint(this.localMoSet, this.sourceProvider);

        // the constraints are only changed if the component gives one
        if (constraintFactory != null) {
            // Single-criterion mode clears all lines first, so exactly one line remains.
            if (type.isSingleCriterion()) {
                // only one element in typeOperator, remove the other elements
                reset();
            }
            AndConstraintsContainer andConstraintsContainer = new AndConstraintsContainer();
            andConstraintsContainer.add(constraintFactory);
            orConstraintsContainer.add(andConstraintsContainer);
            refresh();
        }
        // Runs even when the item returned no constraint, so filterChange is replayed with the
        // unchanged structure.
        recomputeFilter();
    }

    /**
     * Builds one bordered chip: a minus icon, the category icon if the field's category has one,
     * and the constraint text. The "label:", "remove:" and "panel:" names all end with that text.
     */
    protected JPanel getElementaryConditionPanel(ConstraintFactory constraintFactory, AndConstraintsContainer andConstraintsContainer) {
        GUIGridPanelBuilder builder = GUIGridPanelBuilder.init();

        String display = getLabelName(constraintFactory);
        JLabel label = new JLabel(display, SwingConstants.CENTER);
        label.setName("label:" + display);
        label.setEnabled(!this.readOnlyFunctor.isReadOnly());

        // The minus sign is a plain JLabel with no listener of its own. Clicks are handled by the
        // mouse listener on the whole chip.
        JLabel minusButton = new JLabel(IconsResource.getImageIcon("filter.less"));
        minusButton.setMaximumSize(new Dimension(16, 16));
        minusButton.setPreferredSize(new Dimension(16, 16));
        minusButton.setMinimumSize(new Dimension(18, 18));
        minusButton.setName("remove:" + display);
        minusButton.setEnabled(!this.readOnlyFunctor.isReadOnly());
        builder.add(minusButton, new Insets(1, 5, 2, 2));

        // show category icon if any in tree
        Field field = constraintFactory.getField();
        ImageIcon icon = null;
        // The icon comes from the category that owns the field, found with the constraint's
        // benchmark flag.
        FilterMenuItem.FieldsInfo fieldsInfo = findCategoryItemFromField(field, firstLevelMenuItems, constraintFactory.isBenchmarkFromPtfCharac());
        if (fieldsInfo != null) {
            icon = fieldsInfo.getCategoryIcon();
        }
        if (icon != null) {
            JLabel categoryLabel = new JLabel(icon);
            categoryLabel.setEnabled(!this.readOnlyFunctor.isReadOnly());
            builder.add(categoryLabel, new Insets(1, 2, 2, 5));
        }

        builder.add(label, new Insets(1, 5, 2, 5));
        JPanel panel = builder.getFilledPanel();
        panel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        if (!this.readOnlyFunctor.isReadOnly()) {
            // The mouse listener is added only when the panel is editable. It receives the
            // constraint, its AND line and the chip.
            panel.addMouseListener(new ElementaryPanelMouseListener(this, constraintFactory, andConstraintsContainer, panel));
        }
        panel.setEnabled(!this.readOnlyFunctor.isReadOnly());
        panel.setName("panel:" + display);
        return panel;
    }


    /**
     * Replays the whole structure into filterChange. A single empty line sends empty() then end()
     * and skips reset(). Otherwise, for example, [[A, B], [C]] gives reset, enterOr, enterAnd, A,
     * B, leaveAnd, enterAnd, C, leaveAnd, leaveOr, end. Empty lines among several get no AND
     * block, and zero lines give just reset and end.
     */
    protected void recomputeFilter() {

        // empty case
        if (this.orConstraintsContainer.size() == 1) {
            AndConstraintsContainer andConstraintsContainer = this.orConstraintsContainer.get(0);
            if (andConstraintsContainer.getConstraints().isEmpty()) {
                this.filterChange.empty();
                this.filterChange.end();
                return;
            }
        }

        this.filterChange.reset();

        if (this.orConstraintsContainer.size() >= 1) {
            this.filterChange.enterOr();
        }

        for (AndConstraintsContainer andConstraintsContainer : this.orConstraintsContainer) {
            List<ConstraintFactory> constraints = andConstraintsContainer.getConstraints();
            if (constraints.size() >= 1) {
                this.filterChange.enterAnd();
            }
            for (ConstraintFactory constraint : constraints) {
                // Each constraint's operation writes itself into filterChange.
                constraint.getOperation().dump(this.filterChange, constraint);
            }
            if (constraints.size() >= 1) {
                this.filterChange.leaveAnd();
            }
        }
        if (this.orConstraintsContainer.size() >= 1) {
            this.filterChange.leaveOr();
        }
        this.filterChange.end();
    }

    @NotNull
    protected JButton createAddConditionButton(int row, AndConstraintsContainer andConstraintsContainer) {
        String filterAndLabel = GUIResource.getGuiString("filter.And") + "...";
        JButton addConditionBtn = new JButton(filterAndLabel, IconsResource.getImageIcon("filter.plus"));
        addConditionBtn.setEnabled(!this.readOnlyFunctor.isReadOnly());
        addConditionBtn.setToolTipText(GUIResource.getGuiString("add.and.criterion"));
        addConditionBtn.setName("addAndCondition:" + row);
        addConditionBtn.addActionListener(e -> {
            FieldItem selectedItem = (FieldItem) this.fieldComboBox.getSelectedItem();
            if ((selectedItem == null) || sourceProvider.sourceShouldBeSet(selectedItem.getField()) || this.thresholdPanel.shouldBeSet()) {
                return;
            }
            // get constraint
            ConstraintFactory constraintFactory = selectedItem.getConstraint(this.localMoSet, sourceProvider);

            if (constraintFactory == null) {
                return;
            }
            andConstraintsContainer.add(constraintFactory);
            refresh();
            recomputeFilter();
        });
        return addConditionBtn;
    }

    //----------------------------------------------------------------------------
    // ENUMERATION
    //----------------------------------------------------------------------------
    /**
     * Indicates which type of criterion will use this panel:<br>
     * <ul>
     * <li>multiple criteria</li>
     * <li>or only one,</li>
     * <li>with operators (<,>,=) or without.</li>
     * </ul>
     */
    public enum Type {
        /**
         * Arguments in order: singleCriterion, withOperator, withCharacOption.
         */
        STANDARD(false, true, false), SINGLE_CRITERION_WITHOUT_OPERATOR(true, false, false),
        SINGLE_CRITERION_WITH_OPERATOR(true, true, false),
        SINGLE_CRITERION_WITH_CHARAC(true, true, true), MULTI_CRITERION_WITHOUT_OPERATOR(true, false, false), MULTI_CRITERION_WITH_CHARAC(false, true, true);

        /**
         * When set, refresh() leaves out the add-AND buttons, the OR button becomes "apply", and
         * updateFilter clears all lines before adding.
         */
        private final boolean singleCriterion;
        /**
         * When set, the contextual operator panel is placed and switched per field, and the
         * threshold panel stays hidden.
         */
        private final boolean withOperator;
        private final boolean withCharacOption;

        Type(boolean singleCriterion, boolean withOperator, boolean withCharacOption) {
            this.singleCriterion = singleCriterion;
            this.withOperator = withOperator;
            this.withCharacOption = withCharacOption;
        }

        /**
         * Says if this type will used the "single criterion" mode. Meaning that a criterion (described by a {@link ConstraintFactory} will delete any previous criterion
         * that would have been previously saved.
         *
         * @return true in single criterion mode
         */
        public boolean isSingleCriterion() {
            return singleCriterion;
        }

        /**
         * Says if the operators <CODE>< ></CODE>, <CODE>=</CODE> will be displayed to the user.
         *
         * @return true if the operators are displayed
         */
        public boolean isWithOperator() {
            return withOperator;
        }

        public boolean isWithCharacOption() {
            return withCharacOption;
        }

    }

    /**
     * Overridable; by default the chip shows the factory's own display text.
     */
    protected String getLabelName(ConstraintFactory constraintFactory) {
        return constraintFactory.display();
    }

    /**
     * Depth-first search that returns the first category in menu order whose containsField accepts
     * the field under the given benchmark flag, or null. The same field can therefore map to
     * different categories depending on that flag.
     */
    protected FilterMenuItem.FieldsInfo findCategoryItemFromField(Field field, List<FilterMenuItem> menuItems,
            boolean isBenchmarkFromPtfCharac) {
        for (FilterMenuItem firstLevelMenuItem : menuItems) {
            FilterMenuItem.FieldsInfo fieldsInfo = firstLevelMenuItem.getFieldsInfo();
            if (fieldsInfo != null) {
                if (fieldsInfo.containsField(field, isBenchmarkFromPtfCharac)) {
                    return fieldsInfo;
                }
            } else {
                FilterMenuItem.FieldsInfo childFieldsInfo = findCategoryItemFromField(field, firstLevelMenuItem.getChildren(), isBenchmarkFromPtfCharac);
                if (childFieldsInfo != null) {
                    return childFieldsInfo;
                }
            }
        }
        return null;
    }
}
