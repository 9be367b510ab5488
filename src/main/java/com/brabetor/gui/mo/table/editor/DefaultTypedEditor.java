package com.brabetor.gui.mo.table.editor;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.datatypes.LinkType;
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
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.gui.MoComponentValidatorProvider;
import com.brabetor.gui.calendar.DateComponent;
import com.brabetor.gui.mo.JMoCheckBox;
import com.brabetor.gui.mo.JMoComponentCreationListener;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.JMoDateComboBox;
import com.brabetor.gui.mo.field.JMoAbstractDecimalField;
import com.brabetor.gui.mo.field.JMoDelayDayAndHours;
import com.brabetor.gui.mo.field.JMoFloatField;
import com.brabetor.gui.mo.field.JMoNumberField;
import com.brabetor.gui.mo.field.JMoTextField;
import com.brabetor.gui.mo.model.MoSelectionHandler;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Editeur ad-hoc, liant l'editeur brabetor-commun adapte au type de field a editer. Le but de
 * cette classe est de pouvoir extraire la valeur de l'editeur et de pouvoir le maintenir visible.
 */
public class DefaultTypedEditor implements MoCellEditor {
    /**
     * Picks the JMoEditorFactory component matching the field type and reads its value back
     * through a FieldVisitor.
     */
    private static final Log log = LogFactory.getLog(DefaultTypedEditor.class);

    // Attributs
    private final JComponent editor;
    private final Field field;

    public DefaultTypedEditor(MoSet moSet, Field field, MoDescriptionHandler descriptionHandler, MoSelectionHandler selectionHandler) {
        this(moSet, field, true, descriptionHandler, selectionHandler, MoFilter.ALL, ReadOnlyProvider.NULL, MoComponentValidatorProvider.NULL);
    }

    /**
     * @param moSet
     *        set a associer aux editeurs
     * @param field
     *        dont il faut editer la valeur
     * @param nullAllowed
     *        true si on autorise la valeur null (commentaire de {@link JMoEditorFactory}).
     * @param descriptionHandler
     *        handler de stringifier
     * @param selectionHandler
     *        handler de selection pour chaque type d'objet (gere un editeur ou la correspondance
     *        Id/String est importante).
     * @param filter
     *        Filtre a appliquer
     * @param roProvider
     *        permet de savoir si l'editeur doit etre read-only
     * @param validatorProvider
     *        permet de fixer un validateur
     */
    DefaultTypedEditor(MoSet moSet, Field field, boolean nullAllowed, MoDescriptionHandler descriptionHandler, MoSelectionHandler selectionHandler,
            MoFilter filter, ReadOnlyProvider roProvider, MoComponentValidatorProvider validatorProvider) {
        this.field = field;

        // Read-only state and initial selection both come from the last selected mo of the field's
        // object type.
        ManagedObject lastSelectedMo = selectionHandler.getLastSelectedMo(field.getObjectType());
        JMoEditorFactory factory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
        factory.setListener(new JMoComponentCreationListener() {

            @Override
            public void newComponentCreated(Field field, JMoDateComboBox component) {
                // Every date combo the factory creates receives the validator from the provider.
                component.setValidator(validatorProvider.createDateValidator());
            }
        });
        // Pas de scroll pour les StringField
        if (field instanceof StringField) {
            factory.dontUseScrollForField((StringField) field);
        }
        // Null is accepted only when both the caller and the field allow it.
        editor = factory.getEditor(field, nullAllowed && field.isNullAllowed(), roProvider.isReadOnly(lastSelectedMo), filter);

        // Pour les checkbox, on triche :
        // affichage centre au lieu d'un 'gauche'
        // efface le libelle assigne par defaut
        if (field instanceof BooleanField) {
            // The factory is expected to return a JMoCheckBox for a BooleanField; another type
            // throws ClassCastException here.
            JMoCheckBox checkBox = (JMoCheckBox) editor;
            checkBox.setText("");
            checkBox.setHorizontalAlignment(SwingConstants.CENTER);
        }

        // Permet de 'dessiner' visuellement la delimitation des cellules lors de l'edition
        editor.setSize(16, 20);
        editor.setOpaque(true);
        editor.setForeground(Color.BLACK);

        // Selecting the last mo again, or clearing when there is none, makes the new editor show
        // the current value.
        if (lastSelectedMo != null) {
            selectionHandler.forceSelect(lastSelectedMo);
        } else {
            selectionHandler.clearSelection(field.getObjectType());
        }
    }

    @Override
    public Object getValue() {
        final EditorValueVisitor editorValueVisitor = new EditorValueVisitor();

        try {
            // Each visit casts the editor to the type the factory made for that field; a mismatch
            // throws, is logged and gives null.
            field.visitField(editorValueVisitor);
            return editorValueVisitor.getValue();
        } catch (Exception e) {
            log.error("Invalid type of data", e);
            return null;
        }
    }

    @Override
    public void editionStopped() {
        // Fait rien;
    }

    @Override
    public JComponent getEditor() {
        return editor;
    }

    @Override
    public JComponent getCurrentEditor() {
        return editor;
    }

    /**
     * <p>
     * Classe interne chargee de recuperer la valeur a partir de l'editeur concret en fonction de la
     * 'field'
     */
    private class EditorValueVisitor implements FieldVisitor {
        private Object value;

        public void visitDate(DateField field) {
            // Casts to DateComponent; this assumes the date editor the factory builds implements
            // it.
            value = ((DateComponent) editor).getDate();
        }

        public void visitBoolean(BooleanField field) {
            value = ((JMoCheckBox) editor).isSelected();
        }

        public void visitInteger(IntegerField field) {
            // Delay integers use the day-and-hours editor; other integers use a plain number
            // field.
            if (field.isDelay()) {
                final JMoDelayDayAndHours delayDayAndHours = (JMoDelayDayAndHours) editor;

                value = delayDayAndHours.getValue();
            } else {
                final JMoNumberField numberEditor = (JMoNumberField) editor;

                value = numberEditor.getValue();
            }
        }

        public void visitShort(ShortField field) {
            // TODO pas de numberEditor pour les short ?
            value = null;
        }

        public void visitString(StringField field) {
            // For a soft link the stored value is the selected mo's target field value, not its
            // key.
            if (field.isSoftLink()) {
                final JMoComboBox linkEditor = (JMoComboBox) editor;

                ManagedObject selectedItem = (ManagedObject) linkEditor.getSelectedItem();
                // An empty combo selection gives null.
                if (selectedItem == null) {
                    value = null;
                    return;
                }

                value = selectedItem.get(((LinkType) field).getTargetField());
            } else {
                final JMoTextField linkEditor = (JMoTextField) editor;
                value = linkEditor.getText();
            }
        }

        public void visitFloat(FloatField field) {
            final JMoFloatField floatEditor = (JMoFloatField) editor;
            value = floatEditor.getValue();
        }

        public void visitDouble(DoubleField field) {
            final JMoAbstractDecimalField doubleEditor = (JMoAbstractDecimalField) editor;
            value = doubleEditor.getValue();
        }

        public void visitLink(LinkField field) {
            final JMoComboBox linkEditor = (JMoComboBox) editor;

            ManagedObject selectedItem = (ManagedObject) linkEditor.getSelectedItem();
            if (selectedItem == null) {
                value = null;
                return;
            }
            // A link stores the id field value of the selected mo's key.
            value = selectedItem.getKey().getValue(selectedItem.getObjectType().getIdField());
        }

        public void visitLong(LongField field) {
            final JMoNumberField numberEditor = (JMoNumberField) editor;
            value = numberEditor.getValue();
        }

        public void visitLongLink(LongLinkField field) {
            // TODO pas d'editeur ?
            value = null;
        }

        Object getValue() {
            return value;
        }
    }
}
