/*
 * Assembles a filterable combo box of GIPS composites and can wrap it in a CompositePanel with
 * shortcut buttons. Callers start from init, chain the with/without setters, which only record
 * settings on this builder, and finish with one of the get methods. Only get() copies the settings
 * onto a JMoFilterableComboBuilder and asks the editor factory for the combo. Unset options are
 * skipped, except the code and name stringifiers, which fall back to the composite defaults from
 * GipsCompositeType. The nested icon provider picks a per-kind icon for each row.
 */
package com.brabetor.client.components.composite;

import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.client.utils.params.EntityStringificationSwitchListener;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboCellIconProvider;
import com.brabetor.gui.mo.combo.filterable.StringificationSwitchFunctor;
import com.brabetor.gui.mo.combo.filterable.StringificationSwitchListener;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComboUtils;
import com.brabetor.metamodel.gips.GipsCompositeType;

import javax.swing.Icon;

public class CompositeComboBoxBuilder {
    private final JMoEditorFactory editorFactory;
    /**
     * Handler wired into the combo itself; the panel built by get(MoAccess, ...) receives its
     * handler as a separate argument.
     */
    private MoSelectionHandler selectionHandler;
    private MoFilter compositeMoFilter;
    private MoStringifier nameStringifier;
    private MoStringifier codeStringifier;
    private MoComparableProvider moComparableProvider;
    private String name;

    /**
     * Defaults are shortcut button and row icons on, memberships button off; each setter can only
     * flip its flag away from the default.
     */
    private boolean withShortcut = true;
    private boolean withIconProvider = true;
    private boolean withCompositeMemberships = false;
    private StringificationSwitchFunctor stringificationSwitchFunctor;
    private StringificationSwitchListener stringificationSwitchListener;

    private CompositeComboBoxBuilder(final JMoEditorFactory editorFactory) {
        this.editorFactory = editorFactory;
    }

    public static CompositeComboBoxBuilder init(final JMoEditorFactory editorFactory) {
        return new CompositeComboBoxBuilder(editorFactory);
    }

    public CompositeComboBoxBuilder withSelectionHandler(final MoSelectionHandler selectionHandler) {
        this.selectionHandler = selectionHandler;
        return this;
    }

    public CompositeComboBoxBuilder withoutIconProvider() {
        this.withIconProvider = false;
        return this;
    }

    public CompositeComboBoxBuilder withCompositeMemberships() {
        this.withCompositeMemberships = true;
        return this;
    }

    public CompositeComboBoxBuilder withMoFilter(final MoFilter compositeMoFilter) {
        this.compositeMoFilter = compositeMoFilter;
        return this;
    }

    public CompositeComboBoxBuilder withStringificationSwitchFunctor(final StringificationSwitchFunctor stringificationSwitchFunctor) {
        this.stringificationSwitchFunctor = stringificationSwitchFunctor;
        return this;
    }

    public CompositeComboBoxBuilder withStringificationSwitch(final StringificationSwitchListener stringificationSwitchListener) {
        this.stringificationSwitchListener = stringificationSwitchListener;
        return this;
    }

    public CompositeComboBoxBuilder withNameStringifier(final MoStringifier nameStringifier) {
        this.nameStringifier = nameStringifier;
        return this;
    }

    public CompositeComboBoxBuilder withCodeStringifier(final MoStringifier codeStringifier) {
        this.codeStringifier = codeStringifier;
        return this;
    }

    public CompositeComboBoxBuilder withComparableProvider(final MoComparableProvider moComparableProvider) {
        this.moComparableProvider = moComparableProvider;
        return this;
    }

    public CompositeComboBoxBuilder withName(final String name) {
        this.name = name;
        return this;
    }

    public CompositeComboBoxBuilder withoutShortcut() {
        this.withShortcut = false;
        return this;
    }

    public JMoFilterableCombo get() {
        // The combo is keyed on the composite ID field, and the composite stringification switch
        // listener is installed first, before any listener supplied by the caller.
        final JMoFilterableComboBuilder builder = JMoFilterableComboBuilder.initWith(GipsCompositeType.ID, false)
                .withStringificationSwitch(EntityStringificationSwitchListener.forComposite());
        // A null or empty name is skipped, leaving the combo unnamed rather than setting an empty
        // name.
        if (StringUtils.isNotEmpty(name)) {
            builder.withName(name);
        }
        if (selectionHandler != null) {
            builder.withSelectionHandler(selectionHandler);
        }
        if (withIconProvider) {
            builder.withIconProvider(new CompositeIconProvider());
        }
        if (compositeMoFilter != null) {
            builder.withMoFilter(compositeMoFilter);
        }
        // Unlike the other optional settings, both stringifiers always get a value: the caller's
        // if one was given, else the composite default for name or code.
        if (nameStringifier != null) {
            builder.withNameStringifier(nameStringifier);
        } else {
            builder.withNameStringifier(GipsCompositeType.GipsCompositeWithAllCompositesMoStringifier.initWithNameStringifier());
        }
        if (codeStringifier != null) {
            builder.withCodeStringifier(codeStringifier);
        } else {
            builder.withCodeStringifier(GipsCompositeType.GipsCompositeWithAllCompositesMoStringifier.initWithCodeStringifier());
        }
        if (moComparableProvider != null) {
            builder.withMoComparableProvider(moComparableProvider);
        }
        if (stringificationSwitchFunctor != null) {
            builder.withStringificationSwitchFunctor(stringificationSwitchFunctor);
        }
        // Applied after the composite listener set at creation, so the caller's listener is the
        // later of the two calls on the builder.
        if (stringificationSwitchListener != null) {
            builder.withStringificationSwitch(stringificationSwitchListener);
        }
        builder.withMaximumWidth(JComboUtils.NO_MAXIMUM_WIDTH);
        return editorFactory.getFilterableComboBox(builder);
    }

    /**
     * Builds a fresh combo through get() on each call and wraps it. The withShortcut and
     * withCompositeMemberships flags take effect only here, because get() alone ignores them.
     */
    public CompositePanel get(final MoAccess moAccess, final MoSelectionHandler selectionHandler, final MoSet moSet) {
        return new CompositePanel(get(), moAccess, selectionHandler, moSet, withShortcut, withCompositeMemberships);
    }

    /**
     * Maps a row's object to an icon. The checks run in the order administrative, limited pooled
     * fund, broad pooled fund, so an object matching several kinds gets the first match. Null
     * objects, objects of another type and composites of none of these kinds all get the empty
     * icon.
     */
    public static class CompositeIconProvider implements JMoFilterableComboCellIconProvider {
        @Override
        public Icon getIcon(final ManagedObject compositeMo) {
            if (compositeMo != null && compositeMo.getObjectType().equals(GipsCompositeType.INSTANCE)) {
                if (GipsCompositeType.isAdministrative(compositeMo)) {
                    return IconRepository.ADMINISTRATIVE_COMPOSITE_ICON;
                } else if (GipsCompositeType.isLimitedPooledFund(compositeMo)) {
                    return IconRepository.LIMITED_POOLED_FUND_COMPOSITE_ICON;
                } else if (GipsCompositeType.isBroadPooledFund(compositeMo)) {
                    return IconRepository.BROAD_POOLED_FUND_COMPOSITE_ICON;
                }
            }
            return IconRepository.EMPTY_ICON;
        }
    }
}
