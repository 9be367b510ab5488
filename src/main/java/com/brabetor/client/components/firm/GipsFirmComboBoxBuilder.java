/*
 * Builds a firm combo box from settings collected through chained calls. Those settings are then
 * read by one of two build methods: getJMoFilteredCombo makes a filterable combo sorted by firm
 * name, and getSelectionComboBox makes a plain selection combo. get and getWithSelectionCombo wrap
 * the result in a GipsFirmPanel and pass along the shortcut flags. Firm icons come from the shared
 * static getIcon, used both by the filterable combo's icon provider and by the selection combo's
 * custom renderer. Settings are only read at build time, so every chained call must come before
 * the build call.
 */
package com.brabetor.client.components.firm;

import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboCellIconProvider;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.utils.JComboUtils;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.gips.TCompositeFirmTypeType;
import com.brabetor.metamodel.gips.TGipsFirmTypeType;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

public class GipsFirmComboBoxBuilder {

    private final JMoEditorFactory    editorFactory;
    private MoSelectionHandler        selectionHandler;
    /**
     * Defaults to every firm. If it is set to null, the filterable combo gets no filter call at
     * all, while the selection combo receives the null as is.
     */
    private MoFilter                  firmMoFilter          = MoFilter.ALL;
    /**
     * Defaults to true, which is enough for the filterable combo. The selection combo also needs
     * moSet, set through withIconProvider(MoSet), before it installs its renderer.
     */
    private boolean                   withIconProvider      = true;
    /**
     * Used only by getSelectionComboBox, like selectionFunctor below; the filterable combo ignores
     * both.
     */
    private boolean                   nullAllowed           = false;
    private SelectionChange           selectionFunctor      = SelectionChange.NULL;
    private MoSet                     moSet;
    /**
     * Applied only to the filterable combo, and only when it is neither null nor empty.
     */
    private String                    name;
    /**
     * This flag and the next one do not shape the combo itself; they are only handed to the
     * GipsFirmPanel built by get or getWithSelectionCombo.
     */
    private boolean                   withShortcut          = true;
    private boolean                   withPortfolioAssociation = false;

    private GipsFirmComboBoxBuilder(JMoEditorFactory jMoEditorFactory) {
        this.editorFactory = jMoEditorFactory;
    }

    public static GipsFirmComboBoxBuilder init(JMoEditorFactory jMoEditorFactory) {
        return new GipsFirmComboBoxBuilder(jMoEditorFactory);
    }

    public GipsFirmComboBoxBuilder withSelectionHandler(MoSelectionHandler selectionHandler) {
        this.selectionHandler = selectionHandler;
        return this;
    }

    public GipsFirmComboBoxBuilder withoutIconProvider() {
        this.withIconProvider = false;
        return this;
    }

    public GipsFirmComboBoxBuilder withMoFilter(MoFilter portfolioMoFilter) {
        this.firmMoFilter = portfolioMoFilter;
        return this;
    }

    public GipsFirmComboBoxBuilder withName(String name) {
        this.name = name;
        return this;
    }

    public GipsFirmComboBoxBuilder withSelectionChange(final SelectionChange selectionFunctor) {
        this.selectionFunctor = selectionFunctor;
        return this;
    }

    public GipsFirmComboBoxBuilder isNullAllowed() {
        this.nullAllowed = true;
        return this;
    }

    /**
     * Turns icons back on even after withoutIconProvider. The given set is later handed to the
     * firm stringifier when the selection combo renders each row's text.
     */
    public GipsFirmComboBoxBuilder withIconProvider(MoSet moSet) {
        this.withIconProvider = true;
        this.moSet = moSet;
        return this;
    }

    public GipsFirmComboBoxBuilder withoutShortcut() {
        this.withShortcut = false;
        return this;
    }

    public GipsFirmComboBoxBuilder withPortfolioAssociation() {
        this.withPortfolioAssociation = true;
        return this;
    }

    /**
     * Each optional setting is applied only when it was given, so unset values keep whatever
     * defaults the filterable combo builder has.
     */
    public JMoFilterableCombo getJMoFilteredCombo() {

        JMoFilterableComboBuilder builder = JMoFilterableComboBuilder.initWith(GipsFirmType.NAME)
                .withMoComparableProvider(new MoComparableProvider() {
                    @Override
                    public Comparable get(ManagedObject firmMo, ReadOnlyMoSet moSet,
                            MoDescriptionHandler moDescriptionHandler) {
                        // Sorting key is the firm's NAME field value, cast to Comparable, so the
                        // list is ordered by firm name.
                        return (Comparable) firmMo.get(GipsFirmType.NAME);
                    }
                });

        if (StringUtils.isNotEmpty(this.name)) {
            builder.withName(this.name);
        }
        if (this.selectionHandler != null) {
            builder.withSelectionHandler(this.selectionHandler);
        }
        if (firmMoFilter != null) {
            builder.withMoFilter(this.firmMoFilter);
        }
        if (this.withIconProvider) {
            builder.withIconProvider(new GipsFirmIconProvider());
        }
        // Lifts the width cap so long firm names are not cut off by a maximum width.
        builder.withMaximumWidth(JComboUtils.NO_MAXIMUM_WIDTH);

        return editorFactory.getFilterableComboBox(builder);
    }

    public JMoComboBox getSelectionComboBox() {
        // Unlike the filterable combo, this takes the null-entry flag and the selection change,
        // but no name and no sorting.
        JMoComboBox selectionComboBox = editorFactory.getSelectionComboBox(GipsFirmType.NAME,
                firmMoFilter, nullAllowed, selectionFunctor);
        // Both conditions are needed: with the default withIconProvider = true but no moSet, the
        // combo keeps its stock renderer.
        if (withIconProvider && moSet != null) {
            selectionComboBox.setRenderer(new DefaultListCellRenderer() {
                @Override
                public Component getListCellRendererComponent(JList list, Object value, int index,
                        boolean isSelected, boolean cellHasFocus) {
                    ManagedObject firmMo = (ManagedObject) value;

                    if (isSelected) {
                        setBackground(list.getSelectionBackground());
                        setForeground(list.getSelectionForeground());
                        // The tooltip is set on the whole list, and only while drawing the
                        // selected row, so it shows the text of the last selected firm.
                        list.setToolTipText(value != null ? value.toString() : null);
                    } else {
                        setBackground(list.getBackground());
                        setForeground(list.getForeground());
                    }
                    // A null value, such as an empty entry allowed by isNullAllowed, clears the
                    // icon and text of this reused renderer.
                    if (firmMo != null) {
                        setIcon(GipsFirmComboBoxBuilder.getIcon(firmMo));
                        setText(TypeStringifiers.getStringifier(GipsFirmType.INSTANCE).toString(
                                firmMo, moSet));
                    } else {
                        setIcon(null);
                        setText("");
                    }
                    return this;
                }
            });
        }
        return selectionComboBox;
    }

    /**
     * The combo is built with the builder's own selection handler, if one was given; the handler
     * and set passed here go only to the panel.
     */
    public GipsFirmPanel get(MoAccess moAccess, MoSet moSet, MoSelectionHandler selectionHandler) {
        return new GipsFirmPanel(getJMoFilteredCombo(), moSet, moAccess, selectionHandler,
                withShortcut, withPortfolioAssociation);
    }

    public GipsFirmPanel getWithSelectionCombo(MoAccess moAccess, MoSet moSet, MoSelectionHandler selectionHandler) {
        return new GipsFirmPanel(getSelectionComboBox(), moSet, moAccess, selectionHandler,
                withShortcut, withPortfolioAssociation);
    }

    /**
     * Checks run in order, so a firm that counts both as a classification and as LOM shows the
     * classification icon. Any other firm gets EMPTY_ICON rather than null.
     */
    private static Icon getIcon(ManagedObject firmMo) {
        Icon icon = null;

        if (TGipsFirmTypeType.isClassification(firmMo)) {
            icon = IconRepository.CLASSIFICATION_ICON;
        } else if (TCompositeFirmTypeType.isLom(firmMo)) {
            icon = IconRepository.LOM_FIRM_ICON;
        } else {
            icon = IconRepository.EMPTY_ICON;
        }

        return icon;
    }

    private static class GipsFirmIconProvider implements JMoFilterableComboCellIconProvider {
        @Override
        public Icon getIcon(ManagedObject firmMo) {
            return GipsFirmComboBoxBuilder.getIcon(firmMo);
        }
    }

}
