/*
 * Builds the selection combo box of typology descriptions that a classification screen uses.
 * Entries come from the editor factory through a filter that drops null entries and any
 * description the classification definition marks as a shared category. Each pick is forwarded to
 * the selection handler. A custom renderer shows an icon chosen from the classification definition
 * and text from the type's stringifier, resolved against the local MO set. Call initWith, then the
 * optional withName and withNullAllowed, then getComboBox; the setters must come first because
 * getComboBox reads them only once, when it builds the combo.
 */
package com.brabetor.client.datamgt.classification;

import com.brabetor.client.utils.icons.ClassificationIcons;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.metamodel.segmentation.ClassificationDefinition;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

public class JMoTypoDescrComboBoxBuilder {

    private final MoSet localMoSet;

    private final MoSelectionHandler selectionHandler;

    private final JMoEditorFactory editorFactory;

    private final ClassificationDefinition classificationDefinition;

    /**
     * Applied with setName at the end of getComboBox; stays null if withName is never called.
     */
    private String name;

    /**
     * Passed to the editor factory as its null-allowed flag; only withNullAllowed turns it on.
     */
    private boolean nullAllowed = false;

    public static JMoTypoDescrComboBoxBuilder initWith(JMoEditorFactory editorFactory, MoSelectionHandler selectionHandler,
            MoSet localMoSet, ClassificationDefinition classificationDefinition) {
        return new JMoTypoDescrComboBoxBuilder(localMoSet, selectionHandler, editorFactory, classificationDefinition);
    }

    private JMoTypoDescrComboBoxBuilder(MoSet localMoSet, MoSelectionHandler selectionHandler, JMoEditorFactory editorFactory,
            ClassificationDefinition classificationDefinition) {
        this.localMoSet = localMoSet;
        this.selectionHandler = selectionHandler;
        this.editorFactory = editorFactory;
        this.classificationDefinition = classificationDefinition;
    }

    public JMoTypoDescrComboBoxBuilder withName(String name) {
        this.name = name;
        return this;
    }

    @SuppressWarnings("serial")
    public JMoComboBox getComboBox() {
        // Rejects null objects as well as shared categories, so the filter never asks the
        // classification definition about a null object.
        MoFilter typoDescrFilter = typoDescrMo -> typoDescrMo != null && !classificationDefinition.isSharedCategory(typoDescrMo.get(TypologyDescriptionType.TYPOLOGY_DESCR_ID));
        // SelectionChange.Default reports each choice to selectionHandler under
        // TypologyDescriptionType, so listeners on that type follow the combo.
        JMoComboBox typoDescrCombo = editorFactory.getSelectionComboBox(TypologyDescriptionType.TYPOLOGY_DESCR_ID, typoDescrFilter, nullAllowed,
                new SelectionChange.Default(TypologyDescriptionType.INSTANCE, selectionHandler));

        final MoStringifier moStringifier = TypeStringifiers.getStringifier(TypologyDescriptionType.INSTANCE);

        typoDescrCombo.setRenderer(new DefaultListCellRenderer() {

            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                    boolean cellHasFocus) {
                // The superclass call sets colours, font and a default text first; the lines below
                // then replace the text and add the icon on that same label.
                Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

                ManagedObject typoDescrMo = (ManagedObject) value;

                // Non-null entries get an icon and text from the stringifier, resolved against
                // localMoSet.
                if (typoDescrMo != null) {
                    setIcon(getTypoDescrIcon(typoDescrMo));
                    setText(moStringifier.toString(typoDescrMo, localMoSet));

                } else {
                    // A null entry gets a single space instead of any text, and no icon is set for
                    // it.
                    setText(" ");
                }

                return component;
            }
        });

        typoDescrCombo.setName(name);
        return typoDescrCombo;

    }

    /**
     * On affiche 3 icones: premier niveau, classification libre, indicateurs libres.
     */
    private Icon getTypoDescrIcon(ManagedObject typoDescrMo) {
        Icon result = null;
        Integer typoDescrId = typoDescrMo.get(TypologyDescriptionType.TYPOLOGY_DESCR_ID);
        // A description without an id gets no icon. Otherwise a non-free typology gets
        // TYPOLOGY_ICON, and a free one gets FREE_INDICATOR_ICON when it is also a free indicator,
        // else FREE_TYPOLOGY_ICON.
        if (typoDescrId != null) {
            boolean freeTypo = classificationDefinition.isFreeTypo(typoDescrId);
            if (freeTypo) {
                if (classificationDefinition.isFreeIndicator(typoDescrId)) {
                    result = ClassificationIcons.FREE_INDICATOR_ICON;
                } else {
                    result = ClassificationIcons.FREE_TYPOLOGY_ICON;
                }
            } else {
                result = ClassificationIcons.TYPOLOGY_ICON;
            }
        }

        return result;
    }

    /**
     * Must be called before getComboBox, which reads the flag only once.
     */
    public JMoTypoDescrComboBoxBuilder withNullAllowed() {
        nullAllowed = true;
        return this;

    }

}
