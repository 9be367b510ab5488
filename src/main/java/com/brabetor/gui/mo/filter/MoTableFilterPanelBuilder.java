/*
 * Builds a Swing panel in which the user picks a field from a combo box, enters a value with an
 * editor that suits the field's type, and collects conditions that are combined into one
 * Constraint. Conditions on the same field are OR'ed, and the groups of different fields are
 * AND'ed; the view button passes the result to the ConstraintChanged callback. Callers configure
 * the builder with init, add, with, withSimpleFields and addFilterForObjectType, then call
 * createFilterPanel. That call loads the managed objects the link editors offer, drops link fields
 * with no target objects, and creates the FilterPanel. The FilterPanel constructor builds every
 * widget from the state the builder has prepared. The conditions the user picks live in
 * constraintFactoriesByField; the conditions panel, the description text and the view button's
 * constraint are all derived from that map.
 */
package com.brabetor.gui.mo.filter;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.FloatField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.metamodel.fields.ShortField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.LinkedTypesProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.calendar.DateComponent;
import com.brabetor.gui.calendar.GUIMonthComboBox;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.utils.JComboUtils;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class MoTableFilterPanelBuilder {
    /**
     * Receives the combined constraint each time the view button is pressed.
     */
    private final ConstraintChanged constraintChanged;
    /**
     * Holds the managed objects loaded by loadData. It feeds the choices of the link and integer
     * editors and is the context for stringifying a selected object.
     */
    private MoSet moSet;
    private MoSelectionHandler selectionHandler;
    private MoDescriptionHandler descriptionHandler;
    /**
     * Holds one FieldItem per visited field. Its current selection decides which card is shown and
     * which editor the add buttons read.
     */
    private JComboBox fieldComboBox;
    /**
     * Conditions the user has added, grouped by field. Entries on one field become one OR group
     * and groups are AND'ed together. The add button rejects a condition equal to one already
     * listed.
     */
    private final MultiValuesHashMap<Field, ConstraintFactory> constraintFactoriesByField = new MultiValuesHashMap<>();
    /**
     * Created in createFilterPanel and refilled by updateSelectedConditionsPanel; the FilterPanel
     * wraps it in a scroll pane.
     */
    private JPanel conditionsPanel;
    /**
     * Text form of the selected conditions, rebuilt together with conditionsPanel. When it is
     * empty, getDescription falls back to the localized "no filter" text.
     */
    private final StringBuilder description = new StringBuilder();
    /**
     * Fields offered in the combo box, in the order they were added. createFilterPanel may remove
     * link fields from it, and createFieldPanel sorts it by display name.
     */
    private final List<Field> fields = new ArrayList<>();
    private JButton viewBtn;
    /**
     * Extra constraint per field, AND'ed with that field's OR group. It is only looked up for
     * fields that are keys of constraintFactoriesByField when the view button is pressed.
     */
    private final Map<Field, Constraint> additionnalConstraintsByField = new HashMap<>();
    /**
     * Per-field overrides used only by the EQUALS and NOT_EQUALS operations. The other operations
     * ignore them.
     */
    private final Map<Field, ConstraintCustomizer> operationCustomizerMap = new HashMap<>();
    /**
     * Filters applied when loading cached objects per type. It is consulted only if at least one
     * entry exists; types without an entry then use MoFilter.ALL.
     */
    private final Map<ObjectType, MoFilter> filterByObjectType = new HashMap<>();
    /**
     * Passed to LinkedTypesProvider by loadData. It stays an empty map unless with is called.
     */
    private Map<ObjectType, List<? extends Field>> fieldsToLoad = Collections.emptyMap();
    /**
     * Passed to LinkedTypesProvider as simple fields. It stays an empty map unless
     * withSimpleFields is called.
     */
    private Map<ObjectType, List<? extends Field>> simpleFieldsToLoad = Collections.emptyMap();

    /**
     * Only way to obtain a builder, because the constructor is private.
     */
    public static MoTableFilterPanelBuilder init(MoTableFilterPanelBuilder.ConstraintChanged constraintChanged) {
        return new MoTableFilterPanelBuilder(constraintChanged);
    }

    /**
     * Replaces any map given earlier rather than merging into it.
     */
    public MoTableFilterPanelBuilder with(Map<ObjectType, List<? extends Field>> fieldsToLoad) {
        this.fieldsToLoad = fieldsToLoad;
        return this;
    }

    /**
     * Replaces any map given earlier; used by loadData only when fields is non-empty.
     */
    public MoTableFilterPanelBuilder withSimpleFields(Map<ObjectType, List<? extends Field>> simpleFieldsToLoad) {
        this.simpleFieldsToLoad = simpleFieldsToLoad;
        return this;
    }

    /**
     * Appends without checking for duplicates. The order is later replaced by sorting on display
     * names.
     */
    public MoTableFilterPanelBuilder add(Field field) {
        fields.add(field);
        return this;
    }

    /**
     * Registers the field and an extra constraint. A later call for the same field replaces the
     * earlier constraint, because the map is keyed by field.
     */
    public void add(Field field, Constraint additionnalConstraint) {
        add(field);
        additionnalConstraintsByField.put(field, additionnalConstraint);
    }

    /**
     * Registers the field and a customizer for its equality conditions. A later call for the same
     * field replaces the earlier customizer.
     */
    public void add(Field field, MoTableFilterPanelBuilder.ConstraintCustomizer constraintCustomizer) {
        add(field);
        operationCustomizerMap.put(field, constraintCustomizer);
    }

    /**
     * Restricts which cached objects of objectType loadData loads. Once any entry exists, every
     * type without one is loaded with MoFilter.ALL.
     */
    public void addFilterForObjectType(ObjectType objectType, MoFilter moFilter) {
        filterByObjectType.put(objectType, moFilter);
    }

    /**
     * The parameter shadows the field list of the same name. Each element goes through add, so
     * this is the same as calling add repeatedly.
     */
    public MoTableFilterPanelBuilder addAll(List<Field> fields) {
        fields.forEach(this::add);
        return this;
    }

    /**
     * The order of steps matters. loadData fills moSet, removeFieldsWithEmptyLinks reads it, and
     * selectionHandler, descriptionHandler and conditionsPanel must exist before the FilterPanel
     * constructor. That constructor calls createFieldPanel, which builds editors from them and
     * wraps conditionsPanel.
     */
    public MoTableFilterPanelBuilder.FilterPanel createFilterPanel(MoAccess moAccess, ObjectTypesRepository databaseRepository, boolean hideViewButton) {
        loadData(moAccess, databaseRepository);
        this.descriptionHandler = moAccess.getDescriptionHandler();

        removeFieldsWithEmptyLinks();
        selectionHandler = new MoSelectionHandler();

        conditionsPanel = new JPanel(new BorderLayout());
        conditionsPanel.setName("conditions");

        return new MoTableFilterPanelBuilder.FilterPanel(hideViewButton);
    }

    /**
     * Returns null until a FilterPanel has been built. The button is created even when
     * hideViewButton is true, so callers can still reach it here.
     */
    public JButton getViewBtn() {
        return viewBtn;
    }

    /**
     * For example, with one condition on field A and two on field B, the text reads " 'A = 1'\n
     * AND 'B = 2' OR 'B = 3'\n". Here AND and OR stand for the localized filter.and and filter.or
     * strings.
     */
    public String getDescription() {
        if (description.length() == 0) {
            return GUIResource.getGuiString("filter.nofilter");
        }
        return description.toString();
    }

    private MoTableFilterPanelBuilder(MoTableFilterPanelBuilder.ConstraintChanged constraintChanged) {
        this.constraintChanged = constraintChanged;
    }

    /**
     * With no fields, moSet is left as an empty set for the locale. Otherwise LinkedTypesProvider
     * works out which types are needed. The types it reports from getTypoTypes come from the
     * cache, and the remaining types come from the queries it builds, all gathered into one MoSet.
     */
    private void loadData(MoAccess moAccess, ObjectTypesRepository databaseRepository) {
        if (fields.isEmpty()) {
            moSet = MoSetBuilder.init(moAccess.getLocale()).getMoSet();
            return;
        }
        final LinkedTypesProvider provider = LinkedTypesProvider
                .initialise(fields)
                .with(fieldsToLoad)
                .withSimpleField(simpleFieldsToLoad)
                .process(databaseRepository);
        MoSetBuilder builder = MoSetBuilder.init(moAccess.getLocale());
        if (filterByObjectType.isEmpty()) {
            // No per-type filters exist, so all needed types are fetched from the cache in one
            // call.
            builder.addAll(moAccess.getFromCache(provider.getTypoTypes()));
        } else {
            for (ObjectType objectType : provider.getTypoTypes()) {
                MoFilter moFilter = filterByObjectType.get(objectType);
                if (moFilter == null) {
                    moFilter = MoFilter.ALL;
                }
                builder.addAll(moAccess.getFromCache(objectType, moFilter));
            }
        }
        // Results of the other-type queries are added after the cached objects, and the builder
        // then yields the final set.
        moSet = builder
                .addAll(moAccess.runQueries(provider.getOtherTypeQueries(moAccess)))
                .getMoSet();
    }

    /**
     * A link field whose target type has no object in moSet would offer an empty choice editor, so
     * it is dropped. The iterator's remove is used to avoid a ConcurrentModificationException
     * while looping.
     */
    private void removeFieldsWithEmptyLinks() {
        Iterator<Field> iterator = fields.iterator();
        while (iterator.hasNext()) {
            Field field = iterator.next();
            if (field instanceof LinkField) {
                LinkField linkField = (LinkField) field;
                ObjectType targetType = linkField.getTargetType();
                List<ManagedObject> mos = moSet.getAll(targetType);
                if (mos.isEmpty()) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Each card of contextualPanel is named after a field and holds that field's editors. The card
     * named "" is a blank panel shown while no field is selected.
     */
    private JPanel createFieldPanel() {
        fieldComboBox = new JComboBox();

        final CardLayout cardLayout = new CardLayout();
        final JPanel contextualPanel = new JPanel(cardLayout);
        contextualPanel.add(new JPanel(), "");
        cardLayout.show(contextualPanel, "");

        // Sorting uses descriptionHandler, so it requires createFilterPanel to have set it.
        fields.sort(new FieldsComparator());

        // A new visitor, and so a new editor factory, is created per field. Short, float, double,
        // long and long-link fields reach empty visit methods, so they get neither a card nor a
        // combo item.
        for (Field field : fields) {
            field.safeVisitField(new FilteringFieldVisitor(fieldComboBox, contextualPanel));
        }

        fieldComboBox.setName("fieldsComboBox");
        // Only SELECTED events switch the card. The DESELECTED event fired when the selection is
        // cleared is ignored, so the last card stays visible until another field is chosen.
        fieldComboBox.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                MoTableFilterPanelBuilder.FieldItem selectedItem = (MoTableFilterPanelBuilder.FieldItem) fieldComboBox.getSelectedItem();
                if (selectedItem != null) {
                    cardLayout.show(contextualPanel, selectedItem.field.getName());
                }
            }
        });
        // Adding the first item to a JComboBox's default model selects it automatically, before
        // this listener existed. Clearing the selection makes the combo and the blank card agree.
        fieldComboBox.setSelectedIndex(-1);

        final JPanel filledPanel = GUIGridPanelBuilder.init()
                .add(fieldComboBox)
                .add(contextualPanel)
                .getFilledPanel();

        JComboUtils.resize(fieldComboBox);
        return filledPanel;
    }

    /**
     * The button reads the combo box's current selection, not the field it was made for; the field
     * only names it. They match because the button sits on the card of the selected field.
     */
    private JButton createAddConditionButton(final Field field) {
        JButton addConditionBtn = new JButton(IconsResource.getImageIcon("plus.icon"));
        addConditionBtn.setToolTipText(GUIResource.getGuiString("add.criterion"));
        addConditionBtn.setName("addCondition:" + field.getName());
        addConditionBtn.addActionListener(e -> {
            MoTableFilterPanelBuilder.FieldItem selectedItem = (MoTableFilterPanelBuilder.FieldItem) fieldComboBox.getSelectedItem();
            if (selectedItem == null) {
                return;
            }
            // Null means the editor has no value, for example no object chosen in a selection
            // combo, so nothing is added.
            final MoTableFilterPanelBuilder.ConstraintFactory constraintFactory = selectedItem.getConstraint();
            if (constraintFactory != null) {
                List constraintFactories = constraintFactoriesByField.get(constraintFactory.field);
                // The check relies on ConstraintFactory.equals, which compares field, operation
                // and value. Adding "A = 1" twice keeps one entry.
                if (!constraintFactories.contains(constraintFactory)) {
                    constraintFactoriesByField.add(constraintFactory.field, constraintFactory);
                    updateSelectedConditionsPanel();
                }
            }
        });
        return addConditionBtn;
    }

    /**
     * Rebuilds the grid and the description from scratch so they always mirror
     * constraintFactoriesByField. Fields are sorted by display name, giving one row per field that
     * has conditions. The first row starts with a blank label and each later row with the
     * localized "and"; conditions within a row are separated by the localized "or".
     */
    private void updateSelectedConditionsPanel() {
        conditionsPanel.removeAll();
        description.setLength(0);
        final GUIGridPanelBuilder guiGridPanelBuilder = GUIGridPanelBuilder.init();
        List<Field> keys = new ArrayList(constraintFactoriesByField.keySet());
        keys.sort(new FieldsComparator());
        int row = 0;
        for (Field field : keys) {
            List constraints = constraintFactoriesByField.get(field);
            // Fields whose list is empty get no row and do not advance the row count, so the blank
            // label always goes on the first row that is shown.
            if (!constraints.isEmpty()) {
                if (row == 0) {
                    guiGridPanelBuilder.add(new JLabel(" "));
                    description.append(" ");
                } else {
                    final String text = GUIResource.getGuiString("filter.and");
                    guiGridPanelBuilder.add(new JLabel(text));
                    description.append(" ").append(text).append(" ");
                }
                Iterator iterator = constraints.iterator();
                while (iterator.hasNext()) {
                    final MoTableFilterPanelBuilder.ConstraintFactory constraintFactory = (MoTableFilterPanelBuilder.ConstraintFactory) iterator.next();
                    guiGridPanelBuilder.add(getElementaryConditionPanel(constraintFactory));
                    description.append("'").append(constraintFactory.display()).append("'");
                    if (iterator.hasNext()) {
                        final String text = GUIResource.getGuiString("filter.or");
                        guiGridPanelBuilder.add(new JLabel(text));
                        description.append(" ").append(text).append(" ");
                    }
                }
                guiGridPanelBuilder.newRow();
                description.append("\n");
                row++;
            }
        }
        conditionsPanel.add(guiGridPanelBuilder.getFilledPanel(), BorderLayout.WEST);
        // Refreshes the panel after its children were replaced, which may happen while it is on
        // screen.
        conditionsPanel.updateUI();
    }


    /**
     * The minus icon is a plain label. The mouse listener sits on the whole etched panel, so a
     * click anywhere on the condition removes it. Component names are derived from the condition's
     * display text.
     */
    private JPanel getElementaryConditionPanel(final MoTableFilterPanelBuilder.ConstraintFactory constraintFactory) {
        final GUIGridPanelBuilder builder = GUIGridPanelBuilder.init();
        final JLabel label = new JLabel(constraintFactory.display(), SwingConstants.CENTER);
        label.setName("label:" + constraintFactory.display());
        final ImageIcon minusIcon = IconsResource.getImageIcon("minus.icon");
        final JLabel minusButton = new JLabel(minusIcon);
        minusButton.setMaximumSize(new Dimension(16, 16));
        minusButton.setPreferredSize(new Dimension(16, 16));
        minusButton.setMinimumSize(new Dimension(18, 18));
        minusButton.setName("remove:" + constraintFactory.display());
        builder.add(minusButton, new Insets(1, 5, 2, 5));
        builder.add(label, new Insets(1, 5, 2, 5));
        JPanel panel = builder.getFilledPanel();
        panel.setBorder(BorderFactory.createEtchedBorder());
        panel.addMouseListener(new MoTableFilterPanelBuilder.ElementaryPanelMouseListener(constraintFactory));
        return panel;
    }

    /**
     * NULL is a shared instance whose process does nothing.
     */
    public interface Functor {
        static Functor NULL = () -> {
        };

        void process();
    }

    /**
     * Lets callers build their own constraint for equality conditions on a field. Both methods
     * receive the raw editor value, for example the id of a selected object or Boolean.TRUE.
     */
    public interface ConstraintCustomizer {
        Constraint equalsConstraint(Field field, Object editorValue);

        Constraint notEqualsConstraint(Field field, Object editorValue);
    }

    /**
     * empty is true when constraintFactoriesByField has no keys at the time the view button is
     * pressed.
     */
    public interface ConstraintChanged {
        void constraintChanged(Constraint newConstraint, boolean empty);
    }

    /**
     * Removes its condition on click and shows a hand cursor while the pointer is over the panel.
     */
    private class ElementaryPanelMouseListener implements MouseListener {
        private final MoTableFilterPanelBuilder.ConstraintFactory constraintFactory;

        private ElementaryPanelMouseListener(MoTableFilterPanelBuilder.ConstraintFactory constraintFactory) {
            this.constraintFactory = constraintFactory;
        }

        public void mouseClicked(MouseEvent e) {
            // Removal uses equals, so it removes the entry with the same field, operation and
            // value.
            constraintFactoriesByField.remove(constraintFactory.field, constraintFactory);
            updateSelectedConditionsPanel();
        }

        public void mouseEntered(MouseEvent e) {
            e.getComponent().setCursor(new Cursor(Cursor.HAND_CURSOR));
        }

        public void mouseExited(MouseEvent e) {
            e.getComponent().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }

        public void mousePressed(MouseEvent e) {

        }

        public void mouseReleased(MouseEvent e) {

        }

    }

    /**
     * Snapshot of one condition taken when the add button is pressed. Building the Constraint
     * waits until the view button is pressed, so the customizer registered for the field at that
     * moment is used. It is an inner class because create reads operationCustomizerMap.
     */
    private class ConstraintFactory {
        private final Field field;
        private final Operation operation;
        private final Object editorValue;
        private final String editorDisplayValue;

        private ConstraintFactory(Field field, Operation operation, Object editorValue, String editorDisplayValue) {
            this.editorDisplayValue = editorDisplayValue;
            this.field = field;
            this.operation = operation;
            this.editorValue = editorValue;
        }

        Constraint create() {
            return operation.getConstraint(field, editorValue, operationCustomizerMap.get(field));
        }

        private String display() {
            return editorDisplayValue;
        }

        /**
         * Compares value, field and operation, each in a null-safe way, and ignores the display
         * text. The Operation constants do not override equals, so operations match only when they
         * are the same constant.
         */
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (o != null && this.getClass() == o.getClass()) {
                MoTableFilterPanelBuilder.ConstraintFactory that = (MoTableFilterPanelBuilder.ConstraintFactory) o;
                if (this.editorValue != null) {
                    if (!this.editorValue.equals(that.editorValue)) {
                        return false;
                    }
                } else if (that.editorValue != null) {
                    return false;
                }

                if (this.field != null) {
                    if (!this.field.equals(that.field)) {
                        return false;
                    }
                } else if (that.field != null) {
                    return false;
                }

                if (this.operation != null) {
                    return this.operation.equals(that.operation);
                } else {
                    return that.operation == null;
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Gives the operation chosen at the moment of the call, so a FieldItem always reads the live
     * state of its widgets.
     */
    interface OperationProvider {
        MoTableFilterPanelBuilder.Operation getSelectedOperation();
    }

    /**
     * Combo-box entry tying a field to its editors; toString supplies the field's display name
     * shown in the combo.
     */
    private abstract class FieldItem {

        final Field field;
        private final MoDescriptionHandler descriptionHandler;
        private final MoTableFilterPanelBuilder.OperationProvider operationProvider;

        protected FieldItem(Field field, MoDescriptionHandler descriptionHandler, MoTableFilterPanelBuilder.OperationProvider operationProvider) {
            this.field = field;
            this.descriptionHandler = descriptionHandler;
            this.operationProvider = operationProvider;
        }

        public String toString() {
            return this.descriptionHandler.getName(field);
        }

        /**
         * Returns null when the subclass reports no value; the add button then does nothing.
         */
        MoTableFilterPanelBuilder.ConstraintFactory getConstraint() {
            final Object editorValue = getEditorValue();
            if (editorValue == null) {
                return null;
            }
            final MoTableFilterPanelBuilder.Operation operation = operationProvider.getSelectedOperation();
            return new MoTableFilterPanelBuilder.ConstraintFactory(this.field, operation, editorValue, getEditorDisplayValue());
        }

        protected abstract Object getEditorValue();

        protected abstract String getEditorDisplayValue();

        /**
         * Returns the operation's symbol text, such as " = ", which is placed between the field
         * name and the value in display strings.
         */
        String getOperation() {
            final MoTableFilterPanelBuilder.Operation operation = operationProvider.getSelectedOperation();
            return operation.toString();
        }
    }

    /**
     * Each constant's toString includes surrounding spaces because it is concatenated directly
     * between a field name and a value. The operations combos also show that text.
     */
    private interface Operation {
        MoTableFilterPanelBuilder.Operation EQUALS = new MoTableFilterPanelBuilder.Operation() {
            public String toString() {
                return " = ";
            }

            @Override
            public Constraint getConstraint(Field field, Object editorValue, ConstraintCustomizer constraintCustomizer) {
                if (constraintCustomizer != null) {
                    return constraintCustomizer.equalsConstraint(field, editorValue);
                }
                // The value is cast to Serializable, so the editor value for a non-customized
                // equality must be serializable.
                return Constraints.equal(field, (Serializable) editorValue);
            }

        };
        MoTableFilterPanelBuilder.Operation NOT_EQUALS = new MoTableFilterPanelBuilder.Operation() {
            public String toString() {
                return " \u2260 ";
            }

            @Override
            public Constraint getConstraint(Field field, Object editorValue, ConstraintCustomizer constraintCustomizer) {
                if (constraintCustomizer != null) {
                    return constraintCustomizer.notEqualsConstraint(field, editorValue);
                }
                return Constraints.notEqual(new ValueOperand(editorValue, field));
            }
        };
        MoTableFilterPanelBuilder.Operation GREATER = new MoTableFilterPanelBuilder.Operation() {
            public String toString() {
                return " \u2265 ";
            }

            @Override
            public Constraint getConstraint(Field field, Object editorValue, ConstraintCustomizer constraintCustomizer) {
                return Constraints.greaterThan(new ValueOperand(editorValue, field));
            }
        };
        MoTableFilterPanelBuilder.Operation LESSER = new MoTableFilterPanelBuilder.Operation() {
            public String toString() {
                return " \u2264 ";
            }

            @Override
            public Constraint getConstraint(Field field, Object editorValue, ConstraintCustomizer constraintCustomizer) {
                return Constraints.lesserThan(new ValueOperand(editorValue, field));
            }
        };
        MoTableFilterPanelBuilder.Operation LIKE = new MoTableFilterPanelBuilder.Operation() {
            public String toString() {
                return " " + GUIResource.getGuiString("filter.text.contains") + " ";
            }

            @Override
            public Constraint getConstraint(Field field, Object editorValue, ConstraintCustomizer constraintCustomizer) {
                // The value is wrapped in wildcards, so "abc" becomes "%abc%" and matches any text
                // containing it. The cast to StringField holds because this operation is only
                // offered by visitString.
                return Constraints.like((StringField) field, "%" + editorValue + "%");
            }
        };
        MoTableFilterPanelBuilder.Operation NOT_LIKE = new MoTableFilterPanelBuilder.Operation() {
            public String toString() {
                return " " + GUIResource.getGuiString("filter.text.not.contains") + " ";
            }

            @Override
            public Constraint getConstraint(Field field, Object editorValue, ConstraintCustomizer constraintCustomizer) {
                return Constraints.notLike((StringField) field, "%" + editorValue + "%");
            }
        };

        Constraint getConstraint(Field field, Object editorValue, ConstraintCustomizer constraintCustomizer);
    }

    /**
     * For each supported field type, builds a card holding an operations combo, a value editor and
     * an add button. It registers the card under the field's name and adds a matching FieldItem to
     * the field combo.
     */
    private class FilteringFieldVisitor implements FieldVisitor {
        private final JComboBox fieldComboBox;
        private final JPanel contextualPanel;
        private final JMoEditorFactory jMoEditorFactory;

        private FilteringFieldVisitor(JComboBox fieldComboBox, JPanel contextualPanel) {
            this.fieldComboBox = fieldComboBox;
            this.contextualPanel = contextualPanel;
            // Uses moSet, selectionHandler and descriptionHandler, so the visitor must be created
            // after createFilterPanel has set them.
            jMoEditorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
        }

        /**
         * A month picker is used for month dates and a day picker otherwise; both compare by
         * equality or order.
         */
        public void visitDate(DateField field) throws Exception {
            final DateComponent component;
            if (field.isMonthDate()) {
                component = new GUIMonthComboBox(moSet.getCurrentLocale());
            } else {
                component = new GUIDateComboBox(moSet.getCurrentLocale());
            }
            JComboBox operations = new JComboBox();
            operations.addItem(MoTableFilterPanelBuilder.Operation.EQUALS);
            operations.addItem(MoTableFilterPanelBuilder.Operation.NOT_EQUALS);
            operations.addItem(MoTableFilterPanelBuilder.Operation.GREATER);
            operations.addItem(MoTableFilterPanelBuilder.Operation.LESSER);

            final JButton addConditionButton = createAddConditionButton(field);
            final JPanel filledPanel = GUIGridPanelBuilder.init()
                    .add(operations)
                    .add(component)
                    .add(addConditionButton)
                    .insertGlue()
                    .getFilledPanel();
            JComboUtils.resize(operations);
            contextualPanel.add(filledPanel, field.getName());
            fieldComboBox.addItem(new DateFieldItem(field, component, operations));
            component.setName(field.getName());
        }

        /**
         * No operations combo is shown. A checked box yields EQUALS and an unchecked one
         * NOT_EQUALS against Boolean.TRUE, so unchecked means "field differs from true".
         */
        public void visitBoolean(final BooleanField field) throws Exception {
            final JButton addConditionButton = createAddConditionButton(field);
            final JCheckBox editor = new JCheckBox(GUIResource.getGuiString("true"));
            final JPanel filledPanel = GUIGridPanelBuilder.init()
                    .add(editor)
                    .add(addConditionButton)
                    .insertGlue()
                    .getFilledPanel();
            final Dimension dimension = new Dimension(150, 20);
            editor.setMinimumSize(dimension);
            editor.setPreferredSize(dimension);
            editor.setMaximumSize(dimension);
            contextualPanel.add(filledPanel, field.getName());
            fieldComboBox.addItem(new BooleanFieldItem(field, editor));
            editor.setName(field.getName());
        }

        /**
         * Offers objects of the field's own object type and compares the field with the id of the
         * chosen object. The naming field is used for the choices when the type has one; otherwise
         * the id field is used together with the type's stringifier.
         */
        public void visitInteger(IntegerField field) throws Exception {
            JComboBox operations = new JComboBox();
            operations.addItem(MoTableFilterPanelBuilder.Operation.EQUALS);
            operations.addItem(MoTableFilterPanelBuilder.Operation.NOT_EQUALS);
            operations.setName("integerOperationsCombo");

            final JButton addConditionButton = createAddConditionButton(field);

            final JMoComboBox editor;
            StringField namingField = TypeStringifiers.getNamingField(field.getObjectType());
            if (namingField != null) {
                editor = jMoEditorFactory.getSelectionComboBox(namingField, MoFilter.ALL, false, SelectionChange.NULL);
            } else {
                final ObjectType objectType = field.getObjectType();
                final Field keyField = objectType.getIdField();
                MoStringifier stringifier = TypeStringifiers.getStringifier(objectType);
                editor = jMoEditorFactory.getSelectionComboBox(keyField, MoFilter.ALL, false, SelectionChange.NULL, stringifier);
            }
            final JPanel filledPanel = GUIGridPanelBuilder.init()
                    .add(operations)
                    .add(editor)
                    .add(addConditionButton)
                    .insertGlue()
                    .getFilledPanel();
            JComboUtils.resize(operations);
            final Dimension dimension = new Dimension(150, 20);
            editor.setMinimumSize(dimension);
            editor.setPreferredSize(dimension);
            editor.setMaximumSize(dimension);

            contextualPanel.add(filledPanel, field.getName());
            fieldComboBox.addItem(new IntegerFieldItem(field, editor, operations));
            editor.setName(field.getName());
        }

        /**
         * Left empty, so short fields produce no card or combo item.
         */
        public void visitShort(ShortField field) throws Exception {

        }

        /**
         * Free-text editor; the LIKE and NOT_LIKE operations are only offered here.
         */
        public void visitString(StringField field) throws Exception {
            JComboBox operations = new JComboBox();
            operations.setName("StringOperationsCombo");
            operations.addItem(MoTableFilterPanelBuilder.Operation.EQUALS);
            operations.addItem(MoTableFilterPanelBuilder.Operation.NOT_EQUALS);
            operations.addItem(MoTableFilterPanelBuilder.Operation.LIKE);
            operations.addItem(MoTableFilterPanelBuilder.Operation.NOT_LIKE);

            final JButton addConditionButton = createAddConditionButton(field);
            final JTextField editor = new JTextField();
            final JPanel filledPanel = GUIGridPanelBuilder.init()
                    .add(operations)
                    .add(editor)
                    .add(addConditionButton)
                    .insertGlue()
                    .getFilledPanel();
            JComboUtils.resize(operations);
            contextualPanel.add(filledPanel, field.getName());
            fieldComboBox.addItem(new TextFieldItem(field, editor, operations));
            editor.setName(field.getName());
        }

        /**
         * Left empty, so float fields are not offered.
         */
        public void visitFloat(FloatField field) throws Exception {

        }

        /**
         * Left empty, so double fields are not offered.
         */
        public void visitDouble(DoubleField field) throws Exception {

        }

        /**
         * Offers objects of the link's target type. removeFieldsWithEmptyLinks has already dropped
         * links whose target type has no objects in moSet.
         */
        public void visitLink(LinkField field) throws Exception {
            JComboBox operations = new JComboBox();
            operations.addItem(MoTableFilterPanelBuilder.Operation.EQUALS);
            operations.addItem(MoTableFilterPanelBuilder.Operation.NOT_EQUALS);
            operations.setName("linkOperationsCombo");
            final JButton addConditionButton = createAddConditionButton(field);

            final ObjectType targetType = field.getTargetType();
            final JMoComboBox editor;
            StringField namingField = TypeStringifiers.getNamingField(targetType);
            if (namingField != null) {
                editor = jMoEditorFactory.getSelectionComboBox(namingField, MoFilter.ALL, false, SelectionChange.NULL);
            } else {
                final Field keyField = targetType.getIdField();
                MoStringifier stringifier = TypeStringifiers.getStringifier(targetType);
                editor = jMoEditorFactory.getSelectionComboBox(keyField, MoFilter.ALL, false, SelectionChange.NULL, stringifier);
            }
            final JPanel filledPanel = GUIGridPanelBuilder.init()
                    .add(operations)
                    .add(editor)
                    .add(addConditionButton)
                    .insertGlue()
                    .getFilledPanel();
            JComboUtils.resize(operations);
            final Dimension dimension = new Dimension(150, 20);
            editor.setMinimumSize(dimension);
            editor.setPreferredSize(dimension);
            editor.setMaximumSize(dimension);
            contextualPanel.add(filledPanel, field.getName());
            fieldComboBox.addItem(new TypoFieldItem(field, editor, operations));
            editor.setName(field.getName());
        }

        /**
         * Left empty, so long fields are not offered.
         */
        public void visitLong(LongField field) throws Exception {

        }

        /**
         * Left empty, so long-link fields are not offered.
         */
        public void visitLongLink(LongLinkField field) throws Exception {

        }

        /**
         * The value is the date returned by the component. The display text uses the component's
         * text field, so it reads as the user sees it.
         */
        private class DateFieldItem extends MoTableFilterPanelBuilder.FieldItem {
            private final DateComponent editor;

            private DateFieldItem(DateField field, DateComponent editor, JComboBox operations) {
                super(field, MoTableFilterPanelBuilder.this.descriptionHandler, () -> {
                    return (Operation) operations.getSelectedItem();
                });
                this.editor = editor;
            }

            @Override
            protected Object getEditorValue() {
                return editor.getDate();
            }

            @Override
            protected String getEditorDisplayValue() {
                return MoTableFilterPanelBuilder.this.descriptionHandler.getName(field) + getOperation() + editor.getDateText().getText();
            }
        }

        /**
         * The value is the raw text of the field. The condition text repeats that text after the
         * operation symbol.
         */
        private class TextFieldItem extends MoTableFilterPanelBuilder.FieldItem {
            private final JTextField editor;


            private TextFieldItem(StringField field, JTextField editor, JComboBox operations) {
                super(field, MoTableFilterPanelBuilder.this.descriptionHandler, () -> {
                    return (Operation) operations.getSelectedItem();
                });
                this.editor = editor;
            }

            @Override
            protected Object getEditorValue() {
                return editor.getText();
            }

            @Override
            protected String getEditorDisplayValue() {
                return MoTableFilterPanelBuilder.this.descriptionHandler.getName(field) + getOperation() + editor.getText();
            }

        }

        private class TypoFieldItem extends MoTableFilterPanelBuilder.FieldItem {
            private final JMoComboBox selectionComboBox;

            private TypoFieldItem(LinkField field, JMoComboBox selectionComboBox, JComboBox operations) {
                super(field, MoTableFilterPanelBuilder.this.descriptionHandler, () -> {
                    return (Operation) operations.getSelectedItem();
                });

                this.selectionComboBox = selectionComboBox;
            }

            /**
             * Uses the chosen object's id as the value, so the condition compares the link field
             * to the target's id. With no selection it returns null and no condition is added.
             */
            @Override
            protected Object getEditorValue() {
                final ManagedObject selectedMo = (ManagedObject) selectionComboBox.getSelectedItem();
                if (selectedMo == null) {
                    return null;
                }
                final Field keyField = selectedMo.getObjectType().getIdField();
                return selectedMo.get(keyField);
            }

            /**
             * The stringifier for the chosen object's type, used with moSet, turns the object into
             * the text shown in the condition.
             */
            @Override
            protected String getEditorDisplayValue() {
                final ManagedObject selectedMo = (ManagedObject) selectionComboBox.getSelectedItem();
                if (selectedMo == null) {
                    return "";
                }
                final MoStringifier stringifier = MoTableFilterPanelBuilder.this.descriptionHandler.getStringifier(selectedMo.getObjectType());
                return MoTableFilterPanelBuilder.this.descriptionHandler.getName(field) + getOperation() + stringifier.toString(selectedMo, MoTableFilterPanelBuilder.this.moSet);
            }

        }

        private class IntegerFieldItem extends MoTableFilterPanelBuilder.FieldItem {
            private final JMoComboBox selectionComboBox;

            private IntegerFieldItem(IntegerField field, JMoComboBox selectionComboBox, JComboBox operations) {
                super(field, MoTableFilterPanelBuilder.this.descriptionHandler, () -> {
                    return (MoTableFilterPanelBuilder.Operation) operations.getSelectedItem();
                });

                this.selectionComboBox = selectionComboBox;
            }

            /**
             * Same lookup as for links: the id of the chosen object, or null when nothing is
             * chosen.
             */
            @Override
            protected Object getEditorValue() {
                final ManagedObject selectedMo = (ManagedObject) selectionComboBox.getSelectedItem();
                if (selectedMo == null) {
                    return null;
                }
                final Field keyField = selectedMo.getObjectType().getIdField();
                return selectedMo.get(keyField);
            }

            /**
             * Returns an empty string with no selection. In that case getConstraint has already
             * returned null, so this text is not used for a condition.
             */
            @Override
            protected String getEditorDisplayValue() {
                final ManagedObject selectedMo = (ManagedObject) selectionComboBox.getSelectedItem();
                if (selectedMo == null) {
                    return "";
                }
                final MoStringifier stringifier = MoTableFilterPanelBuilder.this.descriptionHandler.getStringifier(selectedMo.getObjectType());
                return MoTableFilterPanelBuilder.this.descriptionHandler.getName(field) + getOperation() + stringifier.toString(selectedMo, MoTableFilterPanelBuilder.this.moSet);
            }

        }

        /**
         * Direction comes from the checkbox through the operation provider, while the value is
         * fixed.
         */
        private class BooleanFieldItem extends MoTableFilterPanelBuilder.FieldItem {


            private BooleanFieldItem(final BooleanField field, JCheckBox checkBox) {
                super(field, MoTableFilterPanelBuilder.this.descriptionHandler, () -> {
                    return checkBox.isSelected() ? Operation.EQUALS : Operation.NOT_EQUALS;
                });

            }

            @Override
            protected Object getEditorValue() {
                // Never null, so a boolean condition can always be added.
                return Boolean.TRUE;
            }

            /**
             * Shows the localized "is true" or "is false" text instead of the operation symbol.
             */
            @Override
            protected String getEditorDisplayValue() {
                final Operation selectedOperation = super.operationProvider.getSelectedOperation();
                if (Objects.equals(Operation.EQUALS, selectedOperation)) {
                    return MoTableFilterPanelBuilder.this.descriptionHandler.getName(field) + " " + GUIResource.getGuiString("is.true");
                }
                return MoTableFilterPanelBuilder.this.descriptionHandler.getName(field) + " " + GUIResource.getGuiString("is.false");
            }

        }
    }

    /**
     * Lays out the field chooser across the top row. Below it sits the scrollable conditions
     * panel, which takes the extra space, and the view button in the lower right unless
     * hideViewButton is set.
     */
    public class FilterPanel extends JPanel {

        public FilterPanel(boolean hideViewButton) {
            setLayout(new GridBagLayout());
            final Insets insets = new Insets(1, 1, 1, 1);
            add(MoTableFilterPanelBuilder.this.createFieldPanel(), new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
            add(new JScrollPane(MoTableFilterPanelBuilder.this.conditionsPanel), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
            final JButton viewButtonPanel = createViewButtonPanel();
            if (!hideViewButton) {
                add(viewButtonPanel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, insets, 0, 0));
            }
        }

        /**
         * On each click, walks the fields with conditions in display-name order. It ORs each
         * field's conditions starting from NULL_CONSTRAINT and ANDs each group onto the result,
         * with the field's extra constraint when one is registered. For A = {1, 2} and B = {3}:
         * and(and(NULL, or(or(NULL, A=1), A=2)), or(NULL, B=3)).
         */
        private JButton createViewButtonPanel() {
            viewBtn = new JButton(IconsResource.getImageIcon("preview.icon"));
            viewBtn.setToolTipText(GUIResource.getGuiString("apply.criteria"));
            viewBtn.addActionListener(e -> {
                Constraint buildConstraint = Constraint.NULL_CONSTRAINT;
                final List<Field> keys = new ArrayList(constraintFactoriesByField.keySet());
                keys.sort(new FieldsComparator());
                for (final Field field : keys) {
                    final List<MoTableFilterPanelBuilder.ConstraintFactory> constraintFactories = constraintFactoriesByField.get(field);
                    Constraint orConstraint = Constraint.NULL_CONSTRAINT;
                    for (final MoTableFilterPanelBuilder.ConstraintFactory constraintFactory : constraintFactories) {
                        orConstraint = Constraints.or(orConstraint, constraintFactory.create());
                    }
                    if (additionnalConstraintsByField.containsKey(field)) {
                        buildConstraint = Constraints.and(buildConstraint, Constraints.and(orConstraint, additionnalConstraintsByField.get(field)));
                    } else {
                        buildConstraint = Constraints.and(buildConstraint, orConstraint);
                    }
                }
                // The empty flag lets the receiver tell the no-condition case apart from a real
                // constraint.
                constraintChanged.constraintChanged(buildConstraint, constraintFactoriesByField.isEmpty());
            });
            viewBtn.setName("viewCondition");
            return viewBtn;
        }

        /**
         * Same button as getViewBtn on the builder.
         */
        public JButton getViewButton() {
            return viewBtn;
        }
    }

    /**
     * Orders fields by their localized display names, which needs descriptionHandler to be set.
     * Fields with equal names compare as equal, and List.sort keeps their relative order.
     */
    private class FieldsComparator implements Comparator<Field> {
        public int compare(final Field f1, final Field f2) {
            return descriptionHandler.getName(f1).compareTo(descriptionHandler.getName(f2));
        }
    }
}
