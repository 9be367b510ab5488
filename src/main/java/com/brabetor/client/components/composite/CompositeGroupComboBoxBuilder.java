/*
 * Assembles a filterable combo over composite lots, built from the lot name field, and can wrap it
 * in a CompositeGroupPanel. Setter calls only record values; get() copies each value that was set
 * onto a JMoFilterableComboBuilder and lets the editor factory create the combo. Unlike the
 * composite combo builder, no stringifier defaults, icons or stringification switch are added, so
 * unset options are left to JMoFilterableComboBuilder.
 */
package com.brabetor.client.components.composite;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComboUtils;
import com.brabetor.metamodel.param.CompositeLotType;

public class CompositeGroupComboBoxBuilder {
    private final JMoEditorFactory editorFactory;
    private MoSelectionHandler selectionHandler;
    private MoFilter compositeGroupMoFilter;
    private MoStringifier nameStringifier;
    private MoStringifier codeStringifier;
    private MoComparableProvider moComparableProvider;
    private String name;
    /**
     * Defaults to true; only withoutShortcut turns the characteristics button off, and only the
     * panel variant of get reads this flag.
     */
    private boolean withShortcut = true;

    private CompositeGroupComboBoxBuilder(final JMoEditorFactory editorFactory) {
        this.editorFactory = editorFactory;
    }

    public static CompositeGroupComboBoxBuilder init(final JMoEditorFactory editorFactory) {
        return new CompositeGroupComboBoxBuilder(editorFactory);
    }

    public CompositeGroupComboBoxBuilder withSelectionHandler(final MoSelectionHandler selectionHandler) {
        this.selectionHandler = selectionHandler;
        return this;
    }

    public CompositeGroupComboBoxBuilder withMoFilter(final MoFilter compositeGroupMoFilter) {
        this.compositeGroupMoFilter = compositeGroupMoFilter;
        return this;
    }

    public CompositeGroupComboBoxBuilder withNameStringifier(final MoStringifier nameStringifier) {
        this.nameStringifier = nameStringifier;
        return this;
    }

    public CompositeGroupComboBoxBuilder withCodeStringifier(final MoStringifier codeStringifier) {
        this.codeStringifier = codeStringifier;
        return this;
    }

    public CompositeGroupComboBoxBuilder withComparableProvider(final MoComparableProvider moComparableProvider) {
        this.moComparableProvider = moComparableProvider;
        return this;
    }

    public CompositeGroupComboBoxBuilder withName(final String name) {
        this.name = name;
        return this;
    }

    public CompositeGroupComboBoxBuilder withoutShortcut() {
        this.withShortcut = false;
        return this;
    }

    public JMoFilterableCombo get() {
        // The combo is built from the composite lot NAME field rather than from an ID field as the
        // composite combo is.
        final JMoFilterableComboBuilder builder = JMoFilterableComboBuilder.initWith((Field) CompositeLotType.NAME);
        // A null or empty name is skipped, leaving the combo unnamed.
        if (StringUtils.isNotEmpty(name)) {
            builder.withName(name);
        }
        if (selectionHandler != null) {
            builder.withSelectionHandler(selectionHandler);
        }
        if (compositeGroupMoFilter != null) {
            builder.withMoFilter(compositeGroupMoFilter);
        }
        if (nameStringifier != null) {
            builder.withNameStringifier(nameStringifier);
        }
        if (codeStringifier != null) {
            builder.withCodeStringifier(codeStringifier);
        }
        if (moComparableProvider != null) {
            builder.withMoComparableProvider(moComparableProvider);
        }
        builder.withMaximumWidth(JComboUtils.NO_MAXIMUM_WIDTH);
        return editorFactory.getFilterableComboBox(builder);
    }

    /**
     * Each call builds a new combo through get(). The handler passed here goes to the panel and
     * may differ from the one set with withSelectionHandler, which goes to the combo.
     */
    public CompositeGroupPanel get(final MoAccess moAccess, final MoSelectionHandler selectionHandler) {
        return new CompositeGroupPanel(get(), moAccess, selectionHandler, withShortcut);
    }

}
