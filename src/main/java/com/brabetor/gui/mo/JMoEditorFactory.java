/*
 * Builds Swing editors, labels, buttons and combo boxes for managed-object fields, all sharing one
 * MoSet, selection handler and description handler fixed at construction. createEditorComponent
 * picks the editor by field kind. Enum-valued BlobFields get an enum combo directly. Every other
 * field goes through FieldEditorVisitor, which leaves the built component in its editor field and
 * reports it to the creation listener; the result is then handed to the optional focus manager.
 * Most components are anonymous subclasses whose setEnabled and isEnabled also ask
 * readOnlyFunctor, so one read-only rule governs them all. Other settings are read only when a
 * component is built.
 */
package com.brabetor.gui.mo;

import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.BlobField;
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
import com.brabetor.core.metamodel.fields.StringLinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MultipleMosFunctor;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.rights.Access;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUINumericField;
import com.brabetor.gui.MaxCharactersProvider;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.JMoDateComboBox;
import com.brabetor.gui.mo.combo.JMoFieldComboBox;
import com.brabetor.gui.mo.combo.JMoMonthComboBox;
import com.brabetor.gui.mo.combo.enums.EnumFilter;
import com.brabetor.gui.mo.combo.enums.JMoEnumComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.field.JMoDelayDayAndHours;
import com.brabetor.gui.mo.field.JMoDoubleField;
import com.brabetor.gui.mo.field.JMoFloatField;
import com.brabetor.gui.mo.field.JMoNumberField;
import com.brabetor.gui.mo.field.JMoPathField;
import com.brabetor.gui.mo.field.JMoTextArea;
import com.brabetor.gui.mo.field.JMoTextField;
import com.brabetor.gui.mo.model.AbstractMoComboModel;
import com.brabetor.gui.mo.model.MoLinkComboModel;
import com.brabetor.gui.mo.model.MoLinkComboModelBuilder;
import com.brabetor.gui.mo.model.MoSelectionComboModel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.table.dualtable.JMoDualTablePanel;
import com.brabetor.gui.mo.table.dualtable.JMoDualTablePanelBuilder;
import com.brabetor.gui.mo.utils.JMoColorUpdateListener;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.gui.tip.BalloonContentComponentProvider;
import com.brabetor.gui.tip.BalloonTipUtils;
import com.brabetor.gui.tip.Time;
import com.brabetor.resources.EnumWithResourceKey;
import com.brabetor.resources.IconsResource;

import java.awt.Color;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * The anonymous subclasses below read the readOnlyFunctor field of this factory on every enable
 * call. A later setReadOnlyFunctor therefore reaches components already built here. Builders that
 * were handed the functor object keep the one they received.
 */
public class JMoEditorFactory {

    /**
     * Set only by the MoPanelContext constructor or by setMoAccess. It is passed to every
     * JMoTextField built here, both by getJMoTextField and by visitString.
     */
    private MoAccess moAccess;

    /**
     * Read by visitLink. DEFAULT builds a JMoComboBox over a MoLinkComboModel, and WITH_FILTER
     * builds a filterable combo. StringLinkFields get the filterable combo whichever value is set.
     */
    public enum LinkFieldComboType {
        DEFAULT, WITH_FILTER
    }

    /**
     * Threshold used by useScrollPane for string fields with no explicit entry. A max length of
     * 256 or more gives a scrolled text area, and a max length of 255 or less gives a single-line
     * text field.
     */
    public static final int SIZE_TO_TEXT_AREA = 255;

    /**
     * Named values passed in place of bare false or null arguments in the delegating calls below.
     */
    private static final boolean IS_NOT_READ_ONLY = false;
    private static final MoSelectionHandler NO_SELECTION_HANDLER = null;
    private static final MoFilter NO_MOFILTER = null;

    /**
     * Public values for the allowsNull argument of the getEditor overloads.
     */
    public static final boolean NULL_ALLOWED = true;
    public static final boolean NULL_NOT_ALLOWED = false;
    private static final boolean DONT_RESET_CONTENT_ON_SELECTION = false;
    private static final boolean NO_TOOLTIP = false;
    private final MoSet moSet;
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Read-only flag fixed at construction. Every functor this factory installs ORs it in, so when
     * it is true, no later setReadOnlyFunctor call can make a component editable. The dual table
     * panels receive this flag directly rather than the functor.
     */
    private final boolean isRightReadOnly;
    /**
     * Per-field overrides of the length rule in useScrollPane. The visitor is given this same map
     * instance, so entries added before a createEditorComponent call take effect in that call.
     */
    private final Map<StringField, Boolean> useScrollByField = new HashMap<>();
    /**
     * Stays null until setFocusManager is called; while it is null, created editors are not
     * registered for focus.
     */
    private EditorFactoryFocusManager focusManager = null;
    /**
     * Always a lambda that includes isRightReadOnly; see setReadOnlyFunctor for how a caller's
     * functor is combined with it.
     */
    private ReadOnlyFunctor readOnlyFunctor;
    /**
     * Starts as the NULL constant rather than null, so the visitor calls newComponentCreated
     * without a null check.
     */
    private JMoComponentCreationListener listener = JMoComponentCreationListener.NULL;
    private LabelHyperLinkFunctor labelHyperLinkFunctor = LabelHyperLinkFunctor.NULL;
    private LinkFieldComboType linkFieldComboType = LinkFieldComboType.DEFAULT;

    /**
     * moAccess is left unset by this constructor; call setMoAccess before building text fields if
     * they need it.
     */
    public JMoEditorFactory(MoSet moSet, MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler,
                            boolean isRightReadOnly) {
        this.isRightReadOnly = isRightReadOnly;
        // The lambda reads a final field, so until setReadOnlyFunctor is called the functor gives
        // the same answer for the factory's whole life.
        this.readOnlyFunctor = () -> isRightReadOnly;
        this.descriptionHandler = descriptionHandler;
        this.moSet = moSet;
        this.selectionHandler = selectionHandler;
    }

    /**
     * Takes the read-only flag, handlers, MoSet and MoAccess from the panel context. The functor
     * starts as the fixed flag, as in the other constructor.
     */
    public JMoEditorFactory(MoPanelContext moPanelContext) {
        isRightReadOnly = moPanelContext.isReadOnly();
        readOnlyFunctor = () -> isRightReadOnly;
        descriptionHandler = moPanelContext.getDescriptionHandler();
        this.moSet = moPanelContext.getMoSet();
        this.selectionHandler = moPanelContext.getSelectionHandler();
        this.moAccess = moPanelContext.getMoAccess();
    }

    /**
     * Forces a scrolled text area for this field in later createEditorComponent calls, whatever
     * its max length. A later dontUseScrollForField call for the same field replaces the entry.
     */
    public void useScrollForField(StringField stringField) {
        useScrollByField.put(stringField, true);
    }

    /**
     * Forces a single-line text field even when the field's max length exceeds SIZE_TO_TEXT_AREA.
     */
    public void dontUseScrollForField(StringField stringField) {
        useScrollByField.put(stringField, false);
    }

    public void setFocusManager(EditorFactoryFocusManager focusManager) {
        this.focusManager = focusManager;
    }

    public void setMoAccess(MoAccess moAccess) {
        this.moAccess = moAccess;
    }

    /**
     * Wraps the given functor so the result is read-only when either the construction flag or the
     * given functor says so. Each call replaces the previous wrapper instead of chaining onto it,
     * so only the last functor passed is consulted. The lambda captures the parameter, not the
     * field.
     */
    public void setReadOnlyFunctor(ReadOnlyFunctor readOnlyFunctor) {
        this.readOnlyFunctor = () -> isRightReadOnly || readOnlyFunctor.isReadOnly();
    }

    public void setLabelHyperLinkFunctor(LabelHyperLinkFunctor labelHyperLinkFunctor) {
        this.labelHyperLinkFunctor = labelHyperLinkFunctor;
    }

    public void setListener(JMoComponentCreationListener listener) {
        this.listener = listener;
    }

    /**
     * Takes allowsNull from the field itself. The other overloads let callers override it, and
     * they fill the remaining createEditorComponent arguments with the editable, no-filter,
     * no-reset and MoStringifier.NULL defaults.
     */
    public JComponent getEditor(Field field) {
        return getEditor(field, field.isNullAllowed());
    }

    public JComponent getEditor(Field field, boolean allowsNull) {
        return createEditorComponent(field, allowsNull, IS_NOT_READ_ONLY, NO_MOFILTER,
                DONT_RESET_CONTENT_ON_SELECTION, MoStringifier.NULL);
    }

    public JComponent getEditor(Field field, boolean allowsNull, boolean isGraphicalReadOnly) {
        return createEditorComponent(field, allowsNull, isGraphicalReadOnly, NO_MOFILTER,
                DONT_RESET_CONTENT_ON_SELECTION, MoStringifier.NULL);
    }

    public JComponent getEditor(Field field, boolean allowNull, MoFilter moFilter) {
        return createEditorComponent(field, allowNull, IS_NOT_READ_ONLY, moFilter, DONT_RESET_CONTENT_ON_SELECTION,
                MoStringifier.NULL);
    }

    public JComponent getEditor(Field field, boolean allowNull, MoFilter moFilter, MoStringifier moStringifier) {
        return createEditorComponent(field, allowNull, IS_NOT_READ_ONLY, moFilter, DONT_RESET_CONTENT_ON_SELECTION,
                moStringifier);
    }

    public JComponent getEditor(Field field, boolean allowsNull, boolean isGraphicalReadOnly, MoFilter moFilter) {
        return createEditorComponent(field, allowsNull, isGraphicalReadOnly, moFilter, DONT_RESET_CONTENT_ON_SELECTION,
                MoStringifier.NULL);
    }

    public JComponent getEditor(Field field, boolean allowNull, MoFilter moFilter, boolean resetContentOnSelection) {
        return createEditorComponent(field, allowNull, IS_NOT_READ_ONLY, moFilter, resetContentOnSelection,
                MoStringifier.NULL);
    }

    /**
     * Same behaviour as the Field overload with isGraphicalReadOnly; Java resolves here when the
     * argument's static type is StringField.
     */
    public JComponent getEditor(StringField field, boolean allowsNull, boolean isGraphicalReadOnly) {
        return createEditorComponent(field, allowsNull, isGraphicalReadOnly, NO_MOFILTER,
                DONT_RESET_CONTENT_ON_SELECTION, MoStringifier.NULL);
    }

    /**
     * Puts the getLabel result before the editor in a grid panel. The editor is built with
     * NULL_ALLOWED whatever the field's own isNullAllowed says.
     */
    public JPanel getEditorWithLabel(Field field) {
        return GUIGridPanelBuilder.init().add(getLabel(field))
                .add(createEditorComponent(field, NULL_ALLOWED, IS_NOT_READ_ONLY, NO_MOFILTER,
                        DONT_RESET_CONTENT_ON_SELECTION, MoStringifier.NULL))
                .getFilledPanel();
    }

    /**
     * The path field gets IS_NOT_READ_ONLY as its own flag plus the functor object current at this
     * moment, so a later setReadOnlyFunctor does not reach it.
     */
    public JMoPathField getJMoPathField(StringField field) {
        return new JMoPathField(field, moSet, selectionHandler, descriptionHandler, IS_NOT_READ_ONLY, readOnlyFunctor);
    }

    /**
     * Fills the caller's builder in place with this factory's description handler, MoSet, current
     * read-only functor and selection handler before building. The combo therefore shares the
     * factory's state.
     */
    public JMoFilterableCombo getFilterableComboBox(JMoFilterableComboBuilder filterableComboBuilder) {
        filterableComboBuilder.withDescriptionHandler(descriptionHandler);
        filterableComboBuilder.withMoSet(moSet);
        filterableComboBuilder.withReadOnlyFunctor(readOnlyFunctor);
        filterableComboBuilder.withSelectionHandlerOfEditorFactory(selectionHandler);
        return filterableComboBuilder.getCombo();
    }

    /**
     * Delegates with a null stringifier and a null comparable provider, which the six-argument
     * overload replaces with the description handler's defaults for the field's object type.
     */
    public JMoComboBox getSelectionComboBox(Field field, MoFilter moFilter, boolean nullValueAllowed,
                                            SelectionChange selectionChange) {
        return getSelectionComboBox(field, moFilter, nullValueAllowed, selectionChange, null, null);
    }

    public JMoComboBox getSelectionComboBox(Field field, MoFilter moFilter, boolean nullValueAllowed,
                                            SelectionChange selectionChange, MoStringifier moStringifier) {
        return getSelectionComboBox(field, moFilter, nullValueAllowed, selectionChange, moStringifier, null);
    }

    /**
     * Builds a combo that lists MOs of the field's object type, rather than editing the field's
     * value. Selections reach the caller through selectionChange, and the colour listener marks
     * whether the current choice is acceptable.
     */
    public JMoComboBox getSelectionComboBox(Field field, MoFilter moFilter, boolean nullValueAllowed,
                                            SelectionChange selectionChange, MoStringifier moStringifier,
                                            MoComparableProvider comparableProvider) {
        // Created before the wrapper below so the wrapper can capture it. Its component is
        // attached only once the combo exists.
        JMoColorUpdateListener colorUpdateListener = JMoColorUpdateListener.init(field, moSet);
        // Without a caller callback, no wrapper is made and selection does not update the colour
        // status. With one, each selection first runs the caller's code, then reports validity.
        // For example, with nullValueAllowed false, selecting no MO reports false and selecting
        // any MO reports true.
        SelectionChange finalSelectionChange = selectionChange == null ? null : mo -> {
            selectionChange.selected(mo);
            colorUpdateListener.updateStatus(nullValueAllowed || mo != null);
        };
        ObjectType objectType = field.getObjectType();
        // Null arguments mean the object type's defaults from the description handler. Explicit
        // values from the caller win.
        if (comparableProvider == null) {
            comparableProvider = descriptionHandler.getComparableProvider(objectType);
        }
        if (moStringifier == null) {
            moStringifier = descriptionHandler.getStringifier(objectType);
        }
        MoSelectionComboModel comboModel = new MoSelectionComboModel(objectType, moSet, moFilter, descriptionHandler,
                finalSelectionChange, nullValueAllowed, moStringifier, comparableProvider);
        // Null is passed as the combo's selection handler; selections reach the caller through the
        // model's callback instead. The overrides AND the requested state with the live functor,
        // so setEnabled(true) still leaves the combo disabled while read-only, and isEnabled
        // reports false in that case.
        JMoComboBox comboBox = new JMoComboBox(field, comboModel, moSet, NO_SELECTION_HANDLER) {
            @Override
            public void setEnabled(boolean b) {
                super.setEnabled(b && !readOnlyFunctor.isReadOnly());
            }

            @Override
            public boolean isEnabled() {
                return super.isEnabled() && !readOnlyFunctor.isReadOnly();
            }
        };
        // The model is filled last, after the combo and colour listener are wired to each other.
        colorUpdateListener.setComponent(comboBox);
        comboModel.update();
        return comboBox;
    }

    /**
     * Lists MOs of several object types in one combo, one type per field, with the same selection
     * and colour handling as the single-field version.
     */
    public JMoComboBox getSelectionComboBox(Field[] fields, MoFilter moFilter, boolean nullValueAllowed,
                                            SelectionChange selectionChange) {
        // LinkedHashSet keeps the fields' order while dropping repeated types, so a length
        // mismatch means two fields share an object type. For example, fields on types A, B and A
        // yield {A, B}, which has length 2 against 3, so the call throws. An empty array passes
        // this check and then fails at fields[0].
        LinkedHashSet<ObjectType> objectTypes = new LinkedHashSet<>();
        for (Field field : fields) {
            objectTypes.add(field.getObjectType());
        }
        ObjectType[] types = objectTypes.toArray(new ObjectType[0]);
        if (types.length != fields.length) {
            throw new InvalidCodeException("Heterogenous Combox Box does not allow same two fields of same objectType");
        }
        // The colour state is tied to the first field only.
        JMoColorUpdateListener colorUpdateListener = JMoColorUpdateListener.init(fields[0], moSet);
        SelectionChange finalSelectionChange = selectionChange == null ? null : mo -> {
            selectionChange.selected(mo);
            colorUpdateListener.updateStatus(nullValueAllowed || mo != null);
        };
        // This model constructor takes no stringifier or comparable provider, unlike the
        // single-field overload.
        MoSelectionComboModel comboModel = new MoSelectionComboModel(types, moSet, moFilter, descriptionHandler,
                finalSelectionChange, nullValueAllowed);
        JMoComboBox comboBox = new JMoComboBox(fields, comboModel, moSet, NO_SELECTION_HANDLER) {
            @Override
            public void setEnabled(boolean b) {
                super.setEnabled(b && !readOnlyFunctor.isReadOnly());
            }

            @Override
            public boolean isEnabled() {
                return super.isEnabled() && !readOnlyFunctor.isReadOnly();
            }
        };
        colorUpdateListener.setComponent(comboBox);
        comboModel.update();
        return comboBox;
    }

    /**
     * The button is enabled only while its own state and the factory's read-only functor both
     * allow it; both are checked again on every call. The caller's selection handler is used, not
     * the factory's.
     */
    public JMoButton getJMoButton(String buttonLabel, ObjectType objectType, MoSelectionHandler selectionHandler,
                                  MultipleMosFunctor moFunctor) {
        return new JMoButton(buttonLabel, objectType, selectionHandler, moFunctor) {
            @Override
            public void setEnabled(boolean b) {
                super.setEnabled(b && !readOnlyFunctor.isReadOnly());
            }

            @Override
            public boolean isEnabled() {
                return super.isEnabled() && !readOnlyFunctor.isReadOnly();
            }
        };
    }

    /**
     * Icon-and-Action variant over several object types, with the same live read-only gating.
     */
    public JMoButton getJMoButton(Icon icon, ObjectType[] objectTypes, MoSelectionHandler selectionHandler,
                                  Action action) {
        return new JMoButton(icon, objectTypes, selectionHandler, action) {
            @Override
            public void setEnabled(boolean b) {
                super.setEnabled(b && !readOnlyFunctor.isReadOnly());
            }

            @Override
            public boolean isEnabled() {
                return super.isEnabled() && !readOnlyFunctor.isReadOnly();
            }
        };
    }

    /**
     * Variant with a MoFunctor and an update functor, with the same live read-only gating.
     */
    public JMoButton getJMoButton(ImageIcon icon, ObjectType[] objectTypes, MoSelectionHandler selectionHandler,
                                  MoFunctor moFunctor, JMoButton.Functor updateFunctor) {
        return new JMoButton(icon, objectTypes, selectionHandler, moFunctor, updateFunctor) {
            @Override
            public void setEnabled(boolean b) {
                super.setEnabled(b && !readOnlyFunctor.isReadOnly());
            }

            @Override
            public boolean isEnabled() {
                return super.isEnabled() && !readOnlyFunctor.isReadOnly();
            }
        };
    }

    /**
     * Injects the current functor and the factory's selection handler into the caller's builder.
     * The built button keeps that functor object even if setReadOnlyFunctor is called later.
     */
    public JMoButton getJMoButton(JMoButtonBuilder jMoButtonBuilder) {
        jMoButtonBuilder.setReadOnlyFunctor(readOnlyFunctor);
        jMoButtonBuilder.setSelectionHandlerOfEditorFactory(selectionHandler);
        return jMoButtonBuilder.build();
    }

    /**
     * Same injection for a plain JButton builder, which gets no selection handler.
     */
    public JButton getJButton(JButtonBuilder jButtonBuilder) {
        jButtonBuilder.setReadOnlyFunctor(readOnlyFunctor);
        return jButtonBuilder.build();
    }

    /**
     * Uses the MoSet and selection handler passed in, not the factory's own; only the read-only
     * rule comes from the factory.
     */
    public DesactiveJMoButton getDesactiveJMoButton(MoSet moSet, BooleanField field,
                                                    MoSelectionHandler selectionHandler, MoFunctor moFunctor,
                                                    boolean withIcon) {
        return new DesactiveJMoButton(moSet, field, selectionHandler, moFunctor, withIcon) {
            @Override
            public void setEnabled(boolean b) {
                super.setEnabled(b && !readOnlyFunctor.isReadOnly());
            }

            @Override
            public boolean isEnabled() {
                return super.isEnabled() && !readOnlyFunctor.isReadOnly();
            }
        };
    }

    /**
     * The values offered, the stringifier, the MoSet and the selection handler all come from the
     * caller; only the enable gating comes from the factory.
     */
    public JMoFieldComboBox getJMoFieldComboBox(Field field, MoSet moSet, Object[] availableValues,
                                                MoStringifier moStringifier, MoSelectionHandler selectionHandler) {
        return new JMoFieldComboBox(field, moSet, availableValues, moStringifier, selectionHandler) {
            @Override
            public void setEnabled(boolean b) {
                super.setEnabled(b && !readOnlyFunctor.isReadOnly());
            }

            @Override
            public boolean isEnabled() {
                return super.isEnabled() && !readOnlyFunctor.isReadOnly();
            }
        };
    }

    /**
     * The dual table gets the construction-time isRightReadOnly flag, not readOnlyFunctor, so a
     * functor set later does not affect it. This overload uses setSingleFunctor, and the next one
     * uses setMultipleFunctor with an add/remove interceptor.
     */
    public JMoDualTablePanel getJMoDualTablePanel(ObjectType objectType,
                                                  JMoDualTablePanel.DualTableFunctor dualTableFunctor) {
        return JMoDualTablePanelBuilder.init(objectType, selectionHandler, descriptionHandler, moSet, isRightReadOnly)
                .setSingleFunctor(dualTableFunctor).get();
    }

    public JMoDualTablePanel getJMoDualTablePanel(ObjectType objectType,
                                                  JMoDualTablePanel.AddRemoveInterceptor addRemoveInterceptor) {
        return JMoDualTablePanelBuilder.init(objectType, selectionHandler, descriptionHandler, moSet, isRightReadOnly)
                .setMultipleFunctor(addRemoveInterceptor).get();
    }

    /**
     * Uses the factory's own MoSet and handlers and passes false as the graphical read-only flag.
     * The character limit is the field's max length, read once into a constant provider.
     */
    public JMoTextArea getJMoTextArea(StringField field) {
        return getJMoTextArea(field, moSet, selectionHandler, descriptionHandler, false);
    }

    public JMoTextArea getJMoTextArea(StringField field, MoSet moSet, MoSelectionHandler selectionHandler,
                                      MoDescriptionHandler descriptionHandler) {
        return getJMoTextArea(field, moSet, selectionHandler, descriptionHandler, false);
    }

    /**
     * Wraps field.getMaxLength() in a ConstantMaxCharactersProvider, so later changes to the
     * field's length are not seen by this text area.
     */
    public JMoTextArea getJMoTextArea(StringField field, MoSet moSet, MoSelectionHandler selectionHandler,
                                      MoDescriptionHandler descriptionHandler, boolean graphicalRightReadOnly) {
        return getJMoTextArea(field, moSet, selectionHandler, descriptionHandler, graphicalRightReadOnly,
                new MaxCharactersProvider.ConstantMaxCharactersProvider(field.getMaxLength()));
    }

    /**
     * Builds a field label, with a help icon and balloon when there is something to show.
     */
    public JLabel getLabel(Field field) {
        String description = descriptionHandler.getDescription(field);
        MoStringifier descriptionBalloonStringifier = FieldStringifiers.getDescriptionBalloonStringifier(field);
        // Falls back to getLabel(String, Field) only when there is neither a description nor a
        // balloon stringifier. A non-empty description or a stringifier gives the icon label
        // below, which is never a hyperlink label.
        if (StringUtils.isEmptyString(description) && descriptionBalloonStringifier == null) {
            return getLabel(descriptionHandler.getName(field), field);
        }
        JLabel label = new JLabel(descriptionHandler.getName(field), IconsResource.getImageIcon("help.info.icon"),
                JLabel.LEFT);
        // Puts the field name to the left of the help icon.
        label.setHorizontalTextPosition(SwingConstants.LEFT);

        // The balloon content is built anew each time it is requested. The stringifier variant
        // therefore reflects whichever MO was last selected for the field's object type at that
        // moment, not at label creation.
        BalloonTipUtils.attachTooltipToComponent(label, new BalloonContentComponentProvider() {
            @Override
            public JComponent getContentComponent() {
                String tmp = description;
                // A stringifier replaces the static description text completely.
                if (descriptionBalloonStringifier != null) {
                    ManagedObject lastSelectedMo = selectionHandler.getLastSelectedMo(field.getObjectType());
                    tmp = descriptionBalloonStringifier.toString(lastSelectedMo, moSet);
                }
                JPanel descriptionPanel =
                        GUIGridPanelBuilder.init().add(new JLabel(tmp, SwingConstants.LEFT)).getFilledPanel();
                // A non-opaque panel does not paint its own background, so the balloon's
                // background shows through.
                descriptionPanel.setOpaque(false);
                return descriptionPanel;
            }

            @Override
            public Time getTime() {
                return Time.SECONDS_15;
            }
        });
        return label;
    }

    /**
     * Chooses a hyperlink label when the functor asks for one for this field; otherwise it returns
     * a plain JLabel with the given text.
     */
    public JLabel getLabel(String description, Field field) {
        if (labelHyperLinkFunctor.requiredHyperLink(field)) {
            JHyperLinkLabel jHyperLinkLabel = new JHyperLinkLabel(field, description, labelHyperLinkFunctor);
            // Names the component as "hyperlink." followed by the field's full name from
            // MoGuiUtils.
            jHyperLinkLabel.setName("hyperlink." + MoGuiUtils.getFieldFullName(field));
            return jHyperLinkLabel;
        } else {
            return new JLabel(description);
        }
    }

    /**
     * Tooltip off by default; the next overload lets callers turn it on.
     */
    public JMoLabel getJMoLabel(Field field) {
        return new JMoLabel(field, moSet, descriptionHandler, selectionHandler, NO_TOOLTIP);
    }

    public JMoLabel getJMoLabel(Field field, boolean withToolTip) {
        return new JMoLabel(field, moSet, descriptionHandler, selectionHandler, withToolTip);
    }

    /**
     * Passes the caller's stringifier where the other overloads pass the description handler,
     * again with no tooltip.
     */
    public JMoLabel getJMoLabel(Field field, MoStringifier individualStringifier) {
        return new JMoLabel(field, moSet, individualStringifier, selectionHandler, NO_TOOLTIP);
    }

    /**
     * Central builder behind getEditor and getEditorWithLabel. It throws a RuntimeException when
     * no editor could be built for the field.
     */
    protected JComponent createEditorComponent(Field field, boolean allowsNull, boolean isGraphicalReadOnly,
                                               MoFilter moFilter, boolean resetContentOnSelection,
                                               MoStringifier linkMoStringifier) {
        JComponent editor = null;
        if (field instanceof BlobField) {
            final BlobField blobField = (BlobField) field;
            // Only enum classes that also implement EnumWithResourceKey get an editor. Any other
            // blob value class leaves editor null and reaches the exception below.
            if (blobField.getValueClass().isEnum()
                    && EnumWithResourceKey.class.isAssignableFrom(blobField.getValueClass())) {
                // Uses EnumFilter.NULL; getJMoEnumComboBox lets callers supply a filter instead.
                editor = new JMoEnumComboBox(blobField, allowsNull, selectionHandler, moSet, EnumFilter.NULL) {
                    @Override
                    public void setEnabled(boolean b) {
                        super.setEnabled(b && !readOnlyFunctor.isReadOnly());
                    }

                    @Override
                    public boolean isEnabled() {
                        return super.isEnabled() && !readOnlyFunctor.isReadOnly();
                    }
                };
            }
        } else {
            // A fresh visitor is created per call. The visit method matching the field's type
            // stores its component in visitor.editor, and visitLongLink and visitShort throw
            // instead.
            FieldEditorVisitor visitor =
                    new FieldEditorVisitor(allowsNull, isGraphicalReadOnly, moFilter, resetContentOnSelection,
                            useScrollByField, linkMoStringifier);
            field.safeVisitField(visitor);
            editor = visitor.editor;
        }
        // The focus manager receives the component that is returned. For scrolled strings, that is
        // the JScrollPane, not the inner text area.
        if (focusManager != null) {
            focusManager.addFocusForField(field, editor);
        }
        // The message names the field as objectTypeName.fieldName.
        if (editor == null) {
            throw new RuntimeException(
                    "No editor created for " + field.getObjectType().getName() + "." + field.getName());
        }
        return editor;
    }

    /**
     * Like the blob branch of createEditorComponent, but with the caller's enum filter and no
     * EnumWithResourceKey check here.
     */
    public JMoEnumComboBox getJMoEnumComboBox(BlobField blobField, boolean allowsNull, EnumFilter enumFilter) {
        return new JMoEnumComboBox(blobField, allowsNull, selectionHandler, moSet, enumFilter) {
            @Override
            public void setEnabled(boolean b) {
                super.setEnabled(b && !readOnlyFunctor.isReadOnly());
            }

            @Override
            public boolean isEnabled() {
                return super.isEnabled() && !readOnlyFunctor.isReadOnly();
            }
        };
    }

    /**
     * Wraps a caller-made model using the factory's MoSet and selection handler.
     */
    public JMoComboBox getJMoComboBox(Field field, AbstractMoComboModel moComboModel) {
        return getJMoComboBox(field, moComboModel, moSet, selectionHandler);
    }

    /**
     * Builds the link model with the builder's defaults, without the filter, nullability, reset
     * and propagation options that visitLink applies.
     */
    public JMoComboBox getJMoComboBoxWithLinkDefaultModel(LinkField field) {
        MoLinkComboModel defaultModel = MoLinkComboModelBuilder.init(field, moSet, descriptionHandler, selectionHandler)
                .getMoLinkComboModel();
        return getJMoComboBox(field, defaultModel, moSet, selectionHandler);
    }

    /**
     * The caller chooses MoSet and selection handler; only the enable gating comes from the
     * factory.
     */
    public JMoComboBox getJMoComboBox(Field field, AbstractMoComboModel moComboModel, MoSet moSet,
                                      MoSelectionHandler selectionHandler) {
        return new JMoComboBox(field, moComboModel, moSet, selectionHandler) {
            @Override
            public void setEnabled(boolean b) {
                super.setEnabled(b && !readOnlyFunctor.isReadOnly());
            }

            @Override
            public boolean isEnabled() {
                return super.isEnabled() && !readOnlyFunctor.isReadOnly();
            }
        };
    }

    /**
     * A plain radio button bound to no field, disabled whenever the factory's functor reports
     * read-only.
     */
    public JRadioButton getJRadioButton(String buttonLabel) {
        return new JRadioButton(buttonLabel) {
            @Override
            public void setEnabled(boolean b) {
                super.setEnabled(b && !readOnlyFunctor.isReadOnly());
            }

            @Override
            public boolean isEnabled() {
                return super.isEnabled() && !readOnlyFunctor.isReadOnly();
            }
        };
    }

    /**
     * Disabled when either the factory's functor or the linked functor reports read-only; both are
     * asked on every call.
     */
    public JRadioButton getJRadioButton(String buttonLabel, ReadOnlyFunctor linkedReadOnlyFunctor) {
        return new JRadioButton(buttonLabel) {
            @Override
            public void setEnabled(boolean b) {
                super.setEnabled(b && !readOnlyFunctor.isReadOnly() && !linkedReadOnlyFunctor.isReadOnly());
            }

            @Override
            public boolean isEnabled() {
                return super.isEnabled() && !readOnlyFunctor.isReadOnly() && !linkedReadOnlyFunctor.isReadOnly();
            }
        };
    }

    /**
     * A plain combo over the caller's model, gated by the read-only functor.
     */
    public JComboBox getJComboBox(DefaultComboBoxModel defaultComboBoxModel) {
        return new JComboBox(defaultComboBoxModel) {
            @Override
            public void setEnabled(boolean b) {
                super.setEnabled(b && !readOnlyFunctor.isReadOnly());
            }

            @Override
            public boolean isEnabled() {
                return super.isEnabled() && !readOnlyFunctor.isReadOnly();
            }
        };
    }

    /**
     * A plain check box, gated by the read-only functor.
     */
    public JCheckBox getJCheckBox(String buttonLabel) {
        return new JCheckBox(buttonLabel) {
            @Override
            public void setEnabled(boolean b) {
                super.setEnabled(b && !readOnlyFunctor.isReadOnly());
            }

            @Override
            public boolean isEnabled() {
                return super.isEnabled() && !readOnlyFunctor.isReadOnly();
            }
        };
    }

    /**
     * Binds to the factory's MoSet and handlers through the public four-argument overload.
     */
    public JMoCheckBox getJMoCheckBox(BooleanField field) {
        return getJMoCheckBox(field, moSet, selectionHandler, descriptionHandler);
    }

    public JMoCheckBox getJMoCheckBox(BooleanField field, String text) {
        JMoCheckBox jMoCheckBox = getJMoCheckBox(field, moSet, selectionHandler, descriptionHandler);
        jMoCheckBox.setText(text);
        return jMoCheckBox;
    }

    /**
     * Like the two-argument version but routes through the private overload so isGraphicalReadOnly
     * reaches the check box.
     */
    public JMoCheckBox getJMoCheckBox(BooleanField field, String text, boolean isGraphicalReadOnly) {
        JMoCheckBox jMoCheckBox = getJMoCheckBox(field, moSet, selectionHandler, descriptionHandler,
                isGraphicalReadOnly);
        jMoCheckBox.setText(text);
        return jMoCheckBox;
    }

    /**
     * Private so that callers passing their own MoSet and handlers use the four-argument overload,
     * which has no graphical read-only flag.
     */
    private JMoCheckBox getJMoCheckBox(BooleanField field, MoSet moSet, MoSelectionHandler selectionHandler,
                                       MoDescriptionHandler descriptionHandler, boolean isGraphicalReadOnly) {
        return new JMoCheckBox(field, moSet, selectionHandler, descriptionHandler, isGraphicalReadOnly) {
            @Override
            public void setEnabled(boolean b) {
                super.setEnabled(b && !readOnlyFunctor.isReadOnly());
            }

            @Override
            public boolean isEnabled() {
                return super.isEnabled() && !readOnlyFunctor.isReadOnly();
            }
        };
    }

    /**
     * Public so callers can bind a check box to another MoSet or selection handler while keeping
     * this factory's read-only rule.
     */
    public JMoCheckBox getJMoCheckBox(BooleanField field, MoSet moSet, MoSelectionHandler selectionHandler,
                                      MoDescriptionHandler descriptionHandler) {
        return new JMoCheckBox(field, moSet, selectionHandler, descriptionHandler) {
            @Override
            public void setEnabled(boolean b) {
                super.setEnabled(b && !readOnlyFunctor.isReadOnly());
            }

            @Override
            public boolean isEnabled() {
                return super.isEnabled() && !readOnlyFunctor.isReadOnly();
            }
        };
    }

    /**
     * Gets the factory's current moAccess alongside the caller's MoSet and handlers.
     */
    public JMoTextField getJMoTextField(StringField field, MoSet moSet, MoSelectionHandler selectionHandler,
                                        MoDescriptionHandler descriptionHandler, boolean isGraphicalReadOnly) {
        return new JMoTextField(field, moSet, selectionHandler, descriptionHandler, isGraphicalReadOnly, moAccess) {
            @Override
            public void setEnabled(boolean b) {
                super.setEnabled(b && !readOnlyFunctor.isReadOnly());
            }

            @Override
            public boolean isEnabled() {
                return super.isEnabled() && !readOnlyFunctor.isReadOnly();
            }
        };
    }

    /**
     * Integer editor with caller-chosen MoSet and handler. Unlike visitInteger, it never switches
     * to the delay editor.
     */
    public JMoNumberField getJMoNumberField(IntegerField integerField, MoSet moSet, MoSelectionHandler selectionHandler,
                                            boolean isGraphicalReadOnly) {
        return new JMoNumberField(integerField, moSet, selectionHandler, isGraphicalReadOnly) {
            @Override
            public void setEnabled(boolean b) {
                super.setEnabled(b && !readOnlyFunctor.isReadOnly());
            }

            @Override
            public boolean isEnabled() {
                return super.isEnabled() && !readOnlyFunctor.isReadOnly();
            }
        };
    }

    /**
     * Numeric field not bound to any MO; the width is applied after construction.
     */
    public GUINumericField getGUINumericField(int width) {
        GUINumericField jmoNumberField = new GUINumericField() {
            @Override
            public void setEnabled(boolean b) {
                super.setEnabled(b && !readOnlyFunctor.isReadOnly());
            }

            @Override
            public boolean isEnabled() {
                return super.isEnabled() && !readOnlyFunctor.isReadOnly();
            }
        };
        jmoNumberField.setWidth(width);
        return jmoNumberField;
    }

    /**
     * Date combo with caller-chosen MoSet and handler, gated by the read-only functor.
     */
    public JMoDateComboBox getJMoDateComboBox(DateField dateField, MoSet moSet, MoSelectionHandler selectionHandler) {
        return new JMoDateComboBox(dateField, moSet, selectionHandler) {
            @Override
            public void setEnabled(boolean b) {
                super.setEnabled(b && !readOnlyFunctor.isReadOnly());
            }

            @Override
            public boolean isEnabled() {
                return super.isEnabled() && !readOnlyFunctor.isReadOnly();
            }
        };
    }

    /**
     * A null access gives the plain date combo. Otherwise the combo also needs access.isAllowed()
     * at each enable check, alongside the read-only functor, so a change in access is seen without
     * rebuilding.
     */
    public JMoDateComboBox getJMoDateComboBox(DateField dateField, Access access) {
        if (access == null) {
            return getJMoDateComboBox(dateField, moSet, selectionHandler);
        } else {
            return new JMoDateComboBox(dateField, moSet, selectionHandler, access, false) {
                @Override
                public void setEnabled(boolean b) {
                    super.setEnabled(b && !readOnlyFunctor.isReadOnly() && access.isAllowed());
                }

                @Override
                public boolean isEnabled() {
                    return super.isEnabled() && !readOnlyFunctor.isReadOnly() && access.isAllowed();
                }
            };
        }
    }

    /**
     * Month-only date combo on the factory's MoSet and selection handler.
     */
    public JMoMonthComboBox getJMoMonthDateComboBox(DateField dateField) {
        return new JMoMonthComboBox(dateField, moSet, selectionHandler, false) {
            @Override
            public void setEnabled(boolean b) {
                super.setEnabled(b && !readOnlyFunctor.isReadOnly());
            }

            @Override
            public boolean isEnabled() {
                return super.isEnabled() && !readOnlyFunctor.isReadOnly();
            }
        };
    }

    /**
     * Same access rule as getJMoDateComboBox: null means plain gating, otherwise
     * access.isAllowed() is also checked on each call.
     */
    public JMoMonthComboBox getJMoMonthDateComboBox(DateField dateField, Access access) {
        if (access == null) {
            return getJMoMonthDateComboBox(dateField);
        } else {
            return new JMoMonthComboBox(dateField, moSet, selectionHandler, access, false) {
                @Override
                public void setEnabled(boolean b) {
                    super.setEnabled(b && !readOnlyFunctor.isReadOnly() && access.isAllowed());
                }

                @Override
                public boolean isEnabled() {
                    return super.isEnabled() && !readOnlyFunctor.isReadOnly() && access.isAllowed();
                }
            };
        }
    }

    /**
     * Static and independent of any factory state. The field is not editable and has a light-grey
     * background, and it is named so it can be found by name.
     */
    public static JTextField getJTextFieldReadOnly(String name) {
        JTextField textField = new JTextField();
        textField.setEditable(false);
        textField.setBackground(Color.LIGHT_GRAY);
        textField.setName(name);
        return textField;
    }

    /**
     * Formatted-text counterpart of getJTextFieldReadOnly with the same settings.
     */
    public static JFormattedTextField getJFormattedTextFieldReadOnly(String name) {
        JFormattedTextField textField = new JFormattedTextField();
        textField.setEditable(false);
        textField.setBackground(Color.LIGHT_GRAY);
        textField.setName(name);
        return textField;
    }

    /**
     * A plain text field gated by the read-only functor.
     */
    public JTextField getJTextField() {
        return new JTextField() {
            @Override
            public void setEnabled(boolean b) {
                super.setEnabled(b && !readOnlyFunctor.isReadOnly());
            }

            @Override
            public boolean isEnabled() {
                return super.isEnabled() && !readOnlyFunctor.isReadOnly();
            }
        };
    }

    /**
     * Attaches the caller's balloon to a plain JMoLabel. It then wraps the label's existing border
     * inside a white line border, since createCompoundBorder takes the outside border first.
     */
    public JMoLabel getJMoLabelWithBalloonTip(Field field, BalloonContentComponentProvider balloonContentComponentProvider) {
        JMoLabel jMoLabel = getJMoLabel(field);
        BalloonTipUtils.attachTooltipToComponent(jMoLabel, balloonContentComponentProvider);
        Border insideBorder = jMoLabel.getBorder();
        Border outsideBorder = BorderFactory.createLineBorder(Color.white);
        jMoLabel.setBorder(BorderFactory.createCompoundBorder(outsideBorder, insideBorder));
        return jMoLabel;
    }

    /**
     * Shared by the public text-area overloads. The caller decides how the character limit is
     * computed.
     */
    private JMoTextArea getJMoTextArea(StringField field, MoSet moSet, MoSelectionHandler selectionHandler,
                                       MoDescriptionHandler descriptionHandler, boolean graphicalRightReadOnly,
                                       MaxCharactersProvider maxCharactersProvider) {
        return new JMoTextArea(field, moSet, selectionHandler, descriptionHandler, graphicalRightReadOnly,
                maxCharactersProvider) {
            @Override
            public void setEnabled(boolean b) {
                super.setEnabled(b && !readOnlyFunctor.isReadOnly());
            }

            @Override
            public boolean isEnabled() {
                return super.isEnabled() && !readOnlyFunctor.isReadOnly();
            }
        };
    }

    /**
     * Read by visitLink when an editor is created, so link editors already built keep their combo
     * kind.
     */
    public void setLinkFieldComboType(LinkFieldComboType linkFieldComboType) {
        this.linkFieldComboType = linkFieldComboType;
    }

    /**
     * Holds one createEditorComponent call's options and leaves the built component in editor for
     * the caller to read after the visit. moSet, selectionHandler, descriptionHandler, listener,
     * readOnlyFunctor and linkFieldComboType are the enclosing factory's.
     */
    private class FieldEditorVisitor implements FieldVisitor {

        private JComponent editor;
        private final boolean allowsNull;
        private final boolean graphicalReadOnly;
        private final boolean resetContentOnSelection;
        private final Map<StringField, Boolean> useScrollByField;
        private final MoStringifier linkMoStringifier;
        /**
         * Defaults to ALL so the link builders always receive a non-null filter.
         */
        private MoFilter filter = MoFilter.ALL;

        private FieldEditorVisitor(boolean allowsNull, boolean graphicalReadOnly, MoFilter moFilter,
                                   boolean resetContentOnSelection, Map<StringField, Boolean> useScrollByField,
                                   MoStringifier linkMoStringifier) {
            this.allowsNull = allowsNull;
            this.graphicalReadOnly = graphicalReadOnly;
            this.resetContentOnSelection = resetContentOnSelection;
            this.useScrollByField = useScrollByField;
            this.linkMoStringifier = linkMoStringifier;
            // A null filter (NO_MOFILTER) keeps MoFilter.ALL; any other value replaces it.
            if (!Objects.equals(moFilter, NO_MOFILTER)) {
                filter = moFilter;
            }
        }

        @Override
        public void visitBoolean(final BooleanField field) {
            editor = new JMoCheckBox(field, moSet, selectionHandler, descriptionHandler, graphicalReadOnly) {
                @Override
                public void setEnabled(boolean b) {
                    super.setEnabled(b && !readOnlyFunctor.isReadOnly());
                }

                @Override
                public boolean isEnabled() {
                    return super.isEnabled() && !readOnlyFunctor.isReadOnly();
                }
            };
            // The cast gives the listener the concrete check box type; the same cast pattern
            // follows every creation below.
            listener.newComponentCreated(field, (JMoCheckBox) editor);
        }

        @Override
        public void visitDate(final DateField field) {
            // Month dates get a month-only combo, and all other dates get a full date combo.
            final boolean isMonthDate = field.isMonthDate();
            if (isMonthDate) {
                editor = new JMoMonthComboBox(field, moSet, selectionHandler, graphicalReadOnly) {
                    @Override
                    public void setEnabled(boolean b) {
                        super.setEnabled(b && !readOnlyFunctor.isReadOnly());
                    }

                    @Override
                    public boolean isEnabled() {
                        return super.isEnabled() && !readOnlyFunctor.isReadOnly();
                    }
                };
                listener.newComponentCreated(field, (JMoMonthComboBox) editor);
            } else {
                editor = new JMoDateComboBox(field, moSet, selectionHandler, graphicalReadOnly) {
                    @Override
                    public void setEnabled(boolean b) {
                        super.setEnabled(b && !readOnlyFunctor.isReadOnly());
                    }

                    @Override
                    public boolean isEnabled() {
                        return super.isEnabled() && !readOnlyFunctor.isReadOnly();
                    }
                };
                listener.newComponentCreated(field, (JMoDateComboBox) editor);
            }
        }

        @Override
        public void visitDouble(final DoubleField field) {
            editor = new JMoDoubleField(field, moSet, selectionHandler, graphicalReadOnly) {
                @Override
                public void setEnabled(boolean b) {
                    super.setEnabled(b && !readOnlyFunctor.isReadOnly());
                }

                @Override
                public boolean isEnabled() {
                    return super.isEnabled() && !readOnlyFunctor.isReadOnly();
                }
            };
            listener.newComponentCreated(field, (JMoDoubleField) editor);
        }

        @Override
        public void visitFloat(final FloatField field) {
            editor = new JMoFloatField(field, moSet, selectionHandler, graphicalReadOnly) {
                @Override
                public void setEnabled(boolean b) {
                    super.setEnabled(b && !readOnlyFunctor.isReadOnly());
                }

                @Override
                public boolean isEnabled() {
                    return super.isEnabled() && !readOnlyFunctor.isReadOnly();
                }
            };
            listener.newComponentCreated(field, (JMoFloatField) editor);
        }

        @Override
        public void visitInteger(final IntegerField field) {
            // Delay fields get a day-and-hours editor with no enable override. The functor is
            // asked once, here, and ORed into its flag, so a later change in the functor's answer
            // does not reach this editor.
            if (field.isDelay()) {
                editor = new JMoDelayDayAndHours(field, moSet, selectionHandler,
                        graphicalReadOnly || readOnlyFunctor.isReadOnly());
                listener.newComponentCreated(field, (JMoDelayDayAndHours) editor);
            } else {
                editor = new JMoNumberField(field, moSet, selectionHandler, graphicalReadOnly) {
                    @Override
                    public void setEnabled(boolean b) {
                        super.setEnabled(b && !readOnlyFunctor.isReadOnly());
                    }

                    @Override
                    public boolean isEnabled() {
                        return super.isEnabled() && !readOnlyFunctor.isReadOnly();
                    }
                };
                listener.newComponentCreated(field, (JMoNumberField) editor);
            }
        }

        @Override
        public void visitLink(final LinkField field) {
            switch (linkFieldComboType) {
                case DEFAULT:
                    // True only when the link targets an object type other than the one that holds
                    // it; a link from a type to itself gets false.
                    boolean propagateSelection = !field.getObjectType().equals(field.getTargetType());
                    // Unlike getJMoComboBoxWithLinkDefaultModel, this model gets the visitor's
                    // filter, nullability, reset-on-selection and propagation settings.
                    MoLinkComboModel comboModel =
                            MoLinkComboModelBuilder.init(field, moSet, descriptionHandler, selectionHandler)
                                    .withMoFilter(filter).withNullableValue(allowsNull)
                                    .withResetContentOnSelection(resetContentOnSelection)
                                    .withPropagateSelection(propagateSelection).getMoLinkComboModel();
                    // In the DEFAULT case linkMoStringifier is not passed on; only the WITH_FILTER
                    // case uses it.
                    editor = new JMoComboBox(field, comboModel, moSet, selectionHandler, graphicalReadOnly) {
                        @Override
                        public void setEnabled(boolean b) {
                            super.setEnabled(b && !readOnlyFunctor.isReadOnly());
                        }

                        @Override
                        public boolean isEnabled() {
                            return super.isEnabled() && !readOnlyFunctor.isReadOnly();
                        }
                    };
                    listener.newComponentCreated(field, (JMoComboBox) editor);
                    break;
                case WITH_FILTER:
                    // The filterable combo receives the functor object current now, so a later
                    // setReadOnlyFunctor does not reach it.
                    JMoFilterableComboBuilder builder =
                            JMoFilterableComboBuilder.initWith(field, moSet, selectionHandler, descriptionHandler)
                                    .withMoFilter(filter).withReadOnlyFunctor(readOnlyFunctor);
                    // MoStringifier.NULL stands for no custom stringifier, so in that case the
                    // builder keeps its own.
                    if (!MoStringifier.NULL.equals(linkMoStringifier)) {
                        builder.withStringifier(linkMoStringifier);
                    }
                    editor = builder.getCombo();
                    listener.newComponentCreated(field, (JMoFilterableCombo) editor);
                    break;
            }
        }

        @Override
        public void visitLong(final LongField field) {
            editor = new JMoNumberField(field, moSet, selectionHandler, graphicalReadOnly) {
                @Override
                public void setEnabled(boolean b) {
                    super.setEnabled(b && !readOnlyFunctor.isReadOnly());
                }

                @Override
                public boolean isEnabled() {
                    return super.isEnabled() && !readOnlyFunctor.isReadOnly();
                }
            };
            listener.newComponentCreated(field, (JMoNumberField) editor);
        }

        @Override
        public void visitLongLink(final LongLinkField field) {
            // LongLinkFields have no editor here; this throws, so createEditorComponent never
            // returns for them.
            throw new InvalidCodeException(
                    "No JMo component for LongLinkField: " + MoGuiUtils.getFieldFullName(field));
        }

        @Override
        public void visitShort(final ShortField field) {
            // ShortFields likewise always throw.
            throw new InvalidCodeException("No JMo component for ShortField: " + MoGuiUtils.getFieldFullName(field));
        }

        @Override
        public void visitString(final StringField field) {
            // String links always use the filterable combo, whatever linkFieldComboType is, and
            // get the same stringifier handling as visitLink.
            if (field instanceof StringLinkField) {
                JMoFilterableComboBuilder builder =
                        JMoFilterableComboBuilder.initWith(field, moSet, selectionHandler, descriptionHandler)
                                .withMoFilter(filter).withReadOnlyFunctor(readOnlyFunctor);
                if (!MoStringifier.NULL.equals(linkMoStringifier)) {
                    builder.withStringifier(linkMoStringifier);
                }
                editor = builder.getCombo();
                listener.newComponentCreated(field, (JMoFilterableCombo) editor);
            } else if (useScrollPane(field)) {
                // A long or explicitly scrolled string is edited in a text area with live
                // read-only gating.
                final JMoTextArea textArea =
                        new JMoTextArea(field, moSet, selectionHandler, descriptionHandler, graphicalReadOnly) {
                            @Override
                            public void setEnabled(boolean b) {
                                super.setEnabled(b && !readOnlyFunctor.isReadOnly());
                            }

                            @Override
                            public boolean isEnabled() {
                                return super.isEnabled() && !readOnlyFunctor.isReadOnly();
                            }
                        };
                // The scroll pane is what createEditorComponent returns and registers for focus,
                // while the listener gets the inner text area. The enable overrides sit on the
                // text area only.
                editor = new JScrollPane(textArea);
                listener.newComponentCreated(field, textArea);
            } else {
                // A short string gets a single-line text field that carries the factory's
                // moAccess.
                editor = new JMoTextField(field, moSet, selectionHandler, descriptionHandler, graphicalReadOnly,
                        moAccess) {
                    @Override
                    public void setEnabled(boolean b) {
                        super.setEnabled(b && !readOnlyFunctor.isReadOnly());
                    }

                    @Override
                    public boolean isEnabled() {
                        return super.isEnabled() && !readOnlyFunctor.isReadOnly();
                    }
                };
                listener.newComponentCreated(field, (JMoTextField) editor);
            }
        }

        /**
         * An explicit entry wins over length. Without one, for example, max length 300 gives true
         * and max length 255 gives false. An entry stored as false keeps a 1000-character field on
         * a text field.
         */
        private boolean useScrollPane(StringField field) {
            if (useScrollByField.containsKey(field)) {
                return useScrollByField.get(field);
            } else {
                return field.getMaxLength() > SIZE_TO_TEXT_AREA;
            }
        }

    }

    /**
     * Single-method callback, so a lambda can implement it.
     */
    public interface FocusFunctor {

        void focusOnField();
    }
}
