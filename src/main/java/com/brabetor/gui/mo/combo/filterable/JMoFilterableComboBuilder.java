/*
 * Collects optional settings for a filterable combo bound to one metamodel field through chained
 * with-methods, then getCombo puts the parts together. getCombo picks the listed object type,
 * which is the link's target type when a link is resolved. It builds a stringifier provider and
 * one comparator per stringifier key, feeds them to a JMoFilterableComboModel and wraps that model
 * in a JMoFilterableCombo. Options left unset fall back to defaults at build time: a filter of
 * MoFilter.ALL, ReadOnlyFunctor.NULL, a width of 340 and a name taken from the field. When a link
 * is resolved, the combo also follows the selection of the source object type.
 */
package com.brabetor.gui.mo.combo.filterable;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.datatypes.LinkType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoComparator;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoInternalComparator;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.gui.mo.ReadOnlyFunctor;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.utils.MoGuiUtils;

import java.util.HashMap;
import java.util.Map;

public class JMoFilterableComboBuilder {

    /**
     * Width that getCombo uses when withMaximumWidth was never given a non-null value.
     */
    public static final int MAX_COMBO_WIDTH = 340;
    /**
     * When true and the field is a link, the combo lists objects of the link's target type instead
     * of the field's own object type.
     */
    private final boolean resolveLink;
    private final Field field;
    /**
     * getCombo fills this map with one comparator per stringifier key. The map belongs to the
     * builder, so each getCombo call writes into the same map and replaces entries with equal
     * keys.
     */
    private final Map<String, MoComparator> moComparatorByKey = new HashMap<>();

    private MoSet moSet;
    private MoSelectionHandler selectionHandler;
    private MoDescriptionHandler descriptionHandler;
    private MoFilter filter;
    private boolean withStringificationSwitch;
    private MoStringifier moStringifier;
    private JMoFilterableComboCellIconProvider iconProvider;
    private JMoFilterableComboCellStyleProvider styleProvider;
    private String name;
    private StringificationSwitchFunctor stringificationSwitchFunctor;
    private StringificationSwitchListener stringificationSwitchListener;
    private Integer maximumWidth;
    private MoStringifier nameStringifier;
    private MoStringifier codeStringifier;
    private MoStringifier tooltipStringifier;
    private ReadOnlyFunctor readOnlyFunctor;
    private MoComparableProvider moComparableProvider;
    private MoSelectionHandler selectionHandlerOfEditorFactory;
    /**
     * The default sorts and resizes; doNotSort and withRenderOptimization replace it.
     */
    private JMoFilterableComboModel.RenderOptimization renderOptimization = JMoFilterableComboModel.RenderOptimization.DO_SORT_AND_RESIZE;
    private boolean allowNull;
    private SelectionChange selectionChange;

    private JMoFilterableComboBuilder(Field field, boolean resolveLink) {
        this.field = field;
        this.resolveLink = resolveLink;
    }

    /**
     * Links are resolved by default, so for a link-typed field the combo lists target objects.
     */
    public static JMoFilterableComboBuilder initWith(Field field) {
        return new JMoFilterableComboBuilder(field, true);
    }

    public static JMoFilterableComboBuilder initWith(LinkField field, boolean resolveLink) {
        return new JMoFilterableComboBuilder((Field) field, resolveLink);
    }

    /**
     * Shortcut that sets the three common inputs; further options can still be chained onto the
     * returned builder.
     */
    public static JMoFilterableComboBuilder initWith(Field field, MoSet moSet, MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler) {
        JMoFilterableComboBuilder builder = initWith(field);
        builder
                .withMoSet(moSet)
                .withSelectionHandler(selectionHandler)
                .withDescriptionHandler(descriptionHandler)
        ;
        return builder;
    }

    /**
     * Picks where ordering comes from, in priority order. An external comparable provider wins;
     * otherwise the provider is derived from the stringifier registered under key; failing that,
     * it is derived from the object type. For example, with no external provider and a stringifier
     * present for the key, items sort by that stringifier's output.
     */
    private static MoComparator getMoComparator(ObjectType objectType, MoSet moSet, JMoFilterableComboStringifierProvider stringifierProvider,
                                                MoDescriptionHandler descriptionHandler, MoComparableProvider externalComparableProvider, String key) {
        MoStringifier defaultStringifier = stringifierProvider.get(key);
        MoComparableProvider comparableProvider = (externalComparableProvider != null)
                ? externalComparableProvider
                : (defaultStringifier != null)
                    ? descriptionHandler.getComparableProvider(defaultStringifier)
                    : descriptionHandler.getComparableProvider(objectType);
        return new MoComparator(new MoInternalComparator(comparableProvider, descriptionHandler, moSet, true));
    }

    public JMoFilterableComboBuilder withMoFilter(MoFilter filter) {
        this.filter = filter;
        return this;
    }

    /**
     * Only raises the flag; withStringificationSwitch also registers a listener.
     */
    public JMoFilterableComboBuilder withSwitchStringification() {
        this.withStringificationSwitch = true;
        return this;

    }

    public JMoFilterableComboBuilder withStringifier(MoStringifier moStringifier) {
        this.moStringifier = moStringifier;
        return this;
    }

    public JMoFilterableComboBuilder withIconProvider(JMoFilterableComboCellIconProvider iconProvider) {
        this.iconProvider = iconProvider;
        return this;
    }

    public JMoFilterableComboBuilder withStyleProvider(JMoFilterableComboCellStyleProvider styleProvider) {
        this.styleProvider = styleProvider;
        return this;
    }

    public JMoFilterableComboBuilder withName(String name) {
        this.name = name;
        return this;
    }

    public JMoFilterableComboBuilder withMoComparableProvider(MoComparableProvider moComparableProvider) {
        this.moComparableProvider = moComparableProvider;
        return this;
    }

    public JMoFilterableComboBuilder withStringificationSwitchFunctor(StringificationSwitchFunctor stringificationSwitchFunctor) {
        this.stringificationSwitchFunctor = stringificationSwitchFunctor;
        return this;
    }

    /**
     * Also turns the switch on, so withSwitchStringification need not be called as well.
     */
    public JMoFilterableComboBuilder withStringificationSwitch(StringificationSwitchListener stringificationSwitchListener) {
        this.withStringificationSwitch = true;
        this.stringificationSwitchListener = stringificationSwitchListener;
        return this;
    }

    /**
     * A null argument is ignored and keeps any earlier width. For example, withMaximumWidth(500)
     * followed by withMaximumWidth(null) still yields 500.
     */
    public JMoFilterableComboBuilder withMaximumWidth(Integer maximumWidth) {
        if (maximumWidth != null) {
            this.maximumWidth = maximumWidth;
        }
        return this;
    }

    public JMoFilterableComboBuilder withNameStringifier(MoStringifier nameStringifier) {
        this.nameStringifier = nameStringifier;
        return this;
    }

    public JMoFilterableComboBuilder withCodeStringifier(MoStringifier codeStringifier) {
        this.codeStringifier = codeStringifier;
        return this;
    }

    public JMoFilterableComboBuilder withTooltipStringifier(MoStringifier tooltipStringifier) {
        this.tooltipStringifier = tooltipStringifier;
        return this;
    }

    public JMoFilterableComboBuilder withReadOnlyFunctor(ReadOnlyFunctor readOnlyFunctor) {
        this.readOnlyFunctor = readOnlyFunctor;
        return this;
    }

    public JMoFilterableComboBuilder withDescriptionHandler(MoDescriptionHandler descriptionHandler) {
        this.descriptionHandler = descriptionHandler;
        return this;
    }

    /**
     * Takes precedence in getCombo over the handler given through
     * withSelectionHandlerOfEditorFactory.
     */
    public JMoFilterableComboBuilder withSelectionHandler(MoSelectionHandler localSelectionHandler) {
        this.selectionHandler = localSelectionHandler;
        return this;
    }

    public JMoFilterableComboBuilder withMoSet(MoSet moSet) {
        this.moSet = moSet;
        return this;
    }

    /**
     * Forwarded to the model as its allowNull flag; nothing on this builder turns it back off.
     */
    public JMoFilterableComboBuilder allowNull() {
        this.allowNull = true;
        return this;
    }

    /**
     * Used only when withSelectionHandler left the local handler null.
     */
    public JMoFilterableComboBuilder withSelectionHandlerOfEditorFactory(MoSelectionHandler selectionHandler) {
        this.selectionHandlerOfEditorFactory = selectionHandler;
        return this;
    }

    /**
     * When no comparable provider was given, the description handler is asked for a comparable
     * provider for every stringifier key, so it must be set before this call.
     */
    public JMoFilterableCombo getCombo() {

        ObjectType objectType = getObjectType(this.resolveLink);

        MoSelectionHandler actualSelectionHandler = (this.selectionHandler == null) ? selectionHandlerOfEditorFactory : this.selectionHandler;

        JMoFilterableComboStringifierProvider actualStringifierProvider = new JMoFilterableComboStringifierProviderImpl(
                this.field,
                this.descriptionHandler,
                this.moStringifier,
                this.nameStringifier,
                this.codeStringifier,
                this.tooltipStringifier,
                this.withStringificationSwitch,
                this.resolveLink
        );

        // The listener may be null when the switch was enabled only through
        // withSwitchStringification.
        StringificationManager stringificationManager = new StringificationManager(this.stringificationSwitchListener,
                actualStringifierProvider, this.moSet);

        MoFilter actualFilter = (this.filter == null) ? MoFilter.ALL : this.filter;
        // The model receives every comparator under the same keys the stringifier provider uses,
        // together with that provider's default key.
        for (String currentKey : actualStringifierProvider.getAllKeys()) {
            moComparatorByKey.put(currentKey,
                    getMoComparator(objectType, this.moSet, actualStringifierProvider, this.descriptionHandler, this.moComparableProvider, currentKey)
            );
        }

        JMoFilterableComboModel model = new JMoFilterableComboModel(
                objectType, this.moSet, actualFilter,
                actualStringifierProvider.getDefaultKey(), moComparatorByKey, this.renderOptimization, this.allowNull, selectionChange
        );

        // Substitutes ReadOnlyFunctor.NULL when none was given, so the combo always receives a
        // functor.
        ReadOnlyFunctor actualReadOnlyFunctor = (this.readOnlyFunctor != null) ? this.readOnlyFunctor : ReadOnlyFunctor.NULL;

        JMoFilterableCombo combo = JMoFilterableCombo.init(model,
                actualSelectionHandler,
                this.field,
                objectType,
                stringificationManager,
                actualReadOnlyFunctor,
                this.resolveLink
        );

        // The source-selection listener is added only in this case; otherwise the combo works
        // directly on objects of the field's own type.
        if (this.resolveLink && this.field instanceof LinkType) {

            addListenersWhenResolvingLink(actualSelectionHandler, combo);

        }
        // Falls back to MAX_COMBO_WIDTH when no width was set.
        combo.setMaximumWidth(getMaximumWidth());
        if (this.iconProvider != null) {
            combo.setIconProvider(this.iconProvider);
        }
        if (this.styleProvider != null) {
            combo.setStyleProvider(this.styleProvider);
        }
        // Without an explicit name, the combo is named after the field, or after the target type's
        // naming field when a link field is resolved.
        if (this.name == null) {
            combo.setName(MoGuiUtils.getFieldFullName(getNamingField(objectType)));
        } else {
            combo.setName(this.name);
        }
        // Registered after the combo is built, on the same manager the combo received.
        if (this.stringificationSwitchFunctor != null) {
            stringificationManager.addStringificationSwitchFunctor(this.stringificationSwitchFunctor);
        }
        return combo;
    }

    private int getMaximumWidth() {
        return (maximumWidth != null) ? maximumWidth : MAX_COMBO_WIDTH;
    }

    private Field getNamingField(ObjectType objectType) {
        // For example, a resolved LinkField yields the target type's naming field, while an
        // unresolved one yields the link field itself.
        if (this.resolveLink && this.field instanceof LinkField) {
            return (Field) TypeStringifiers.getNamingField(objectType);
        }
        return field;
    }

    private void addListenersWhenResolvingLink(MoSelectionHandler actualSelectionHandler, JMoFilterableCombo combo) {
        final LinkType linkField = (LinkType) this.field;
        // listen source selection changes (this.field is the source LinkField)
        actualSelectionHandler.addListener(field.getObjectType(), (MoSingleSelectionListener) mo -> {
            if (mo == null) {
                combo.clearSelection();
            } else {
                // find target mo for this link to select it in combo.
                ManagedObject targetMoToSelect = linkField.findTargetMo(this.moSet, mo);
                combo.setSelectedItem(targetMoToSelect);
            }
        });
    }

    /**
     * getCombo passes this.resolveLink as the argument.
     */
    private ObjectType getObjectType(boolean resolveLink) {
        if (this.field instanceof LinkType && resolveLink) {
            return ((LinkType) this.field).getTargetType();
        }
        return this.field.getObjectType();
    }

    /**
     * Keeps resizing but turns sorting off.
     */
    public JMoFilterableComboBuilder doNotSort() {
        return withRenderOptimization(JMoFilterableComboModel.RenderOptimization.DONT_SORT_BUT_DO_RESIZE);
    }

    public JMoFilterableComboBuilder withRenderOptimization(JMoFilterableComboModel.RenderOptimization renderOptimization) {
        this.renderOptimization = renderOptimization;
        return this;
    }

    /**
     * Passed unchanged to the model; it stays null if this method is never called.
     */
    public JMoFilterableComboBuilder withSelectionChange(SelectionChange selectionChange) {
        this.selectionChange = selectionChange;
        return this;
    }
}
