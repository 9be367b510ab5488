/*
 * Fluent builder that describes the filter menu tree and then creates a MoFilterPanel. enter
 * pushes a new item onto a stack and attaches it under the item on top, and leave pops it. The add
 * variants attach a FieldsInfo to the item on top, so enter and leave calls must be balanced and
 * each add must follow an enter. createFilterPanel gathers every field from the tree and loads the
 * related managed objects into a MoSet. It then hands the menu, buttons, source provider,
 * restricted date fields and that set to the new panel.
 */
package com.brabetor.gui.mo.filter;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.LinkedTypesProvider;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.mo.ReadOnlyFunctor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Stack;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

public class MoFilterPanelBuilder {

    /**
     * Holds the path from the current first-level item down to the item being filled; its size is
     * the current nesting depth.
     */
    private final Stack<FilterMenuItem> filterMenuItems = new Stack<>();
    /**
     * Only roots are kept here; nested items are reached through their parents' children lists.
     */
    protected final List<FilterMenuItem> firstLevelMenuItems = new ArrayList<>();
    protected final XmlFilterChange filterChange;
    protected final MoAccess moAccess;
    protected final boolean rightReadOnly;
    protected final List<JButton> menuButtons = new ArrayList<>();
    /**
     * Stays empty unless with is called, so LinkedTypesProvider then receives no extra fields per
     * object type.
     */
    protected Map<ObjectType, List<? extends Field>> fieldsToLoad = Collections.emptyMap();
    protected final Set<Field> dateFieldsWithLimitedOperators = new HashSet<>();
    protected SourceProvider sourceProvider = SourceProvider.NULL;

    /**
     * createFilterPanel forwards this functor to the panel only when it differs from
     * ReadOnlyFunctor.NULL.
     */
    private ReadOnlyFunctor readOnlyFunctor = ReadOnlyFunctor.NULL;

    public static MoFilterPanelBuilder init(XmlFilterChange filterChange, MoAccess moAccess, boolean rightReadOnly) {
        return new MoFilterPanelBuilder(filterChange, moAccess, rightReadOnly);
    }

    protected MoFilterPanelBuilder(XmlFilterChange filterChange, MoAccess moAccess, boolean rightReadOnly) {
        this.filterChange = filterChange;
        this.moAccess = moAccess;
        this.rightReadOnly = rightReadOnly;
    }

    public MoFilterPanelBuilder enter(String menuItemName) {
        FilterMenuItem filterMenuItem = new FilterMenuItem(menuItemName);
        // For example, enter("A").enter("B") makes B a child of A with path "A > B". Only A lands
        // in firstLevelMenuItems, because the stack size is 1 only right after A is pushed.
        if (!filterMenuItems.empty()) {
            FilterMenuItem father = filterMenuItems.peek();
            father.addChild(filterMenuItem);
            filterMenuItem.setFather(father);
        }
        filterMenuItems.push(filterMenuItem);
        if (filterMenuItems.size() == 1) {
            firstLevelMenuItems.add(filterMenuItem);
        }
        return this;
    }

    public MoFilterPanelBuilder leave() {
        // Stack.pop throws EmptyStackException if leave is called more often than enter.
        filterMenuItems.pop();
        return this;
    }

    /** If we only the field root node provide a default name provider */
    public MoFilterPanelBuilder enterAddAndLeave(String menuItemName, ImageIcon categoryIcon, boolean isBenchmarkFieldFromPtfCharacteristic, Field... fields) {
        // Uses the default name provider, which reads names from the description handler.
        return enter(menuItemName).add(categoryIcon, isBenchmarkFieldFromPtfCharacteristic, fields).leave(); }

    public MoFilterPanelBuilder enterAddAndLeave(String menuItemName, ImageIcon categoryIcon,  Field... fields) {
        return enterAddAndLeave(menuItemName, categoryIcon, false, fields); }

    public MoFilterPanelBuilder enterAddAndLeave(String menuItemName, ImageIcon categoryIcon, FieldNameProvider fieldNameProvider, Field... fields) {
        return enter(menuItemName).add(categoryIcon, fieldNameProvider, fields).leave(); }

    /**
     * Unlike the other overloads, this one returns void and so ends a call chain.
     */
    public void enterAddAndLeave(String menuItemName, ImageIcon categoryIcon, FieldNameProvider fieldNameProvider, boolean isRatingClass, Field... fields) {
        enter(menuItemName).add(categoryIcon, fieldNameProvider, isRatingClass, fields).leave();
    }

    public MoFilterPanelBuilder enterAddAndLeave(String menuItemName, ImageIcon categoryIcon, FieldNameProvider fieldNameProvider,
                                                 MoComparableProvider comparableProvider, Field... fields) {
        return enter(menuItemName).add(categoryIcon, fieldNameProvider, comparableProvider, fields).leave(); }

    public MoFilterPanelBuilder add(ImageIcon categoryIcon, boolean isBenchmarkFromPtfCharac, Field... fields) {
        // add needs a preceding enter: Stack.peek throws EmptyStackException on an empty stack.
        FilterMenuItem currentMenuItem = filterMenuItems.peek();
        if (currentMenuItem != null) {
            // Calling add twice on the same item replaces the earlier FieldsInfo.
            currentMenuItem.setFieldsInfo(new FilterMenuItem.FieldsInfo(categoryIcon, new FieldNameProviderImpl(moAccess.getDescriptionHandler()), isBenchmarkFromPtfCharac, false, fields));
        }
        return this;
    }

    public MoFilterPanelBuilder add(ImageIcon categoryIcon, FieldNameProvider fieldNameProvider, Field... fields) {
        FilterMenuItem currentMenuItem = filterMenuItems.peek();
        if (currentMenuItem != null) {
            currentMenuItem.setFieldsInfo(new FilterMenuItem.FieldsInfo(categoryIcon, fieldNameProvider, fields));
        }
        return this;
    }

    /**
     * Private, so it is reachable only through the matching enterAddAndLeave overload.
     */
    private MoFilterPanelBuilder add(ImageIcon categoryIcon, FieldNameProvider fieldNameProvider, boolean isRatingClass, Field... fields) {
        FilterMenuItem currentMenuItem = filterMenuItems.peek();
        if (currentMenuItem != null) {
            currentMenuItem.setFieldsInfo(new FilterMenuItem.FieldsInfo(categoryIcon, fieldNameProvider, isRatingClass, fields));
        }
        return this;
    }

    /**
     * Only records the fields; the set is passed to MoFilterPanel at creation, so later calls do
     * not affect panels already built.
     */
    public MoFilterPanelBuilder restrictDateFieldsToIsOperatorOnly(DateField... dateFields) {
        dateFieldsWithLimitedOperators.addAll(Arrays.asList(dateFields));
        return this;
    }


    /**
     * Private, so it is reachable only through the enterAddAndLeave overload that takes a
     * comparable provider.
     */
    private MoFilterPanelBuilder add(ImageIcon categoryIcon, FieldNameProvider fieldNameProvider, MoComparableProvider comparableProvider, Field... fields) {
        FilterMenuItem currentMenuItem = filterMenuItems.peek();
        if (currentMenuItem != null) {
            currentMenuItem.setFieldsInfo(new FilterMenuItem.FieldsInfo(categoryIcon, fieldNameProvider, comparableProvider, fields));
        }
        return this;
    }

    public MoFilterPanelBuilder with(Map<ObjectType, List<? extends Field>> fieldsToLoad) {
        this.fieldsToLoad = fieldsToLoad;
        return this;
    }

    /**
     * Not chainable; buttons are collected in call order and passed to the panel.
     */
    public void addActionInMenu(JButton menuButton) {
        menuButtons.add(menuButton);
    }


    public MoFilterPanelBuilder withSource(SourceProvider sourceProvider) {
        this.sourceProvider = sourceProvider;
        return this;
    }

    public MoFilterPanelBuilder withReadOnlyFunctor(ReadOnlyFunctor readOnlyFunctor) {
        this.readOnlyFunctor = readOnlyFunctor;
        return this;
    }

    public MoFilterPanel createFilterPanel(ObjectTypesRepository databaseRepository) {
        return createFilterPanel(databaseRepository, MoFilterPanel.Type.STANDARD);
    }

    public MoFilterPanel createFilterPanel(ObjectTypesRepository databaseRepository, MoFilterPanel.Type type) {
        // A null type falls back to STANDARD, the same as the one-argument overload.
        if (type == null) {
            type = MoFilterPanel.Type.STANDARD;
        }
        // The MoSet is built from the menu tree as it stands now, so all enter and add calls must
        // come before this one.
        MoSet moSet = getMoSetBuilder(moAccess, databaseRepository, this.fieldsToLoad).getMoSet();
        MoFilterPanel moFilterPanel = new MoFilterPanel(firstLevelMenuItems, filterChange, menuButtons, sourceProvider,
                dateFieldsWithLimitedOperators, moSet, moAccess.getDescriptionHandler(), rightReadOnly);
        if (!Objects.equals(readOnlyFunctor, ReadOnlyFunctor.NULL)) {
            moFilterPanel.setReadOnlyFunctor(readOnlyFunctor);
        }
        // Runs last, after the optional read-only functor has been set on the panel.
        moFilterPanel.initialiseTypeAndCreateLayout(type);
        return moFilterPanel;
    }

    /**
     * Gathers all menu fields, lets LinkedTypesProvider work out the related types against the
     * repository, and fills one MoSet from three sources. These are the cached objects for
     * getTypoTypes, the results of the queries from getOtherTypeQueries, and
     * getInnerTypeInitialMos. The method is protected, so a subclass can override how the set is
     * loaded.
     */
    protected MoSetBuilder getMoSetBuilder(MoAccess moAccess, ObjectTypesRepository databaseRepository, Map<ObjectType, List<? extends Field>> fieldsToLoad) {
        final List<Field> fields = new ArrayList<>();
        retrieveAllFields(fields, firstLevelMenuItems);
        LinkedTypesProvider provider = LinkedTypesProvider.initialise(fields).with(fieldsToLoad).process(databaseRepository);
        return MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.getFromCache(provider.getTypoTypes()))
                .addAll(moAccess.runQueries(provider.getOtherTypeQueries(moAccess)))
                .addAll(provider.getInnerTypeInitialMos());
    }

    /**
     * Depth-first walk: an item with a FieldsInfo contributes its fields and its children are not
     * visited, while an item without one is descended into. A field listed in two items is added
     * twice.
     */
    protected void retrieveAllFields(List<Field> fields, List<FilterMenuItem> filterItems) {
        for (FilterMenuItem filterItem : filterItems) {
            FilterMenuItem.FieldsInfo fieldsInfo = filterItem.getFieldsInfo();
            if (fieldsInfo != null) {
                fields.addAll(fieldsInfo.getIncludedFields());
            }
            else {
                retrieveAllFields(fields, filterItem.getChildren());
            }
        }
    }

    /**
     * This class is used to manage the default field name.
     * It only retrieves the name from the metamodel
     */
    @RequiredArgsConstructor(access = AccessLevel.PRIVATE)
    private static class FieldNameProviderImpl implements FieldNameProvider {

        /**
         * Supplies both names and stringifiers for the default provider.
         */
        private final MoDescriptionHandler descriptionHandler;

        /**
         * Ignores isForCategoryMenu, so the menu and the constraint labels show the same name.
         */
        @Override
        public String getLocalizedName(Field field, boolean isForCategoryMenu) {
            return descriptionHandler.getName(field);
        }

        @Override
        public MoStringifier getStringifier(ObjectType objectType, LinkField field) {
            // Ignores the link field and returns the stringifier of the object type alone.
            return descriptionHandler.getStringifier(objectType);
        }

        @Override
        public MoFilter getSpecificFilter(ObjectType objectType, LinkField field) {
            // Returns null for every field.
            return null;
        }
    }
}
