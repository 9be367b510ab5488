/*
 * Inserts a new version of a portfolio field by splitting the version that covers the chosen begin
 * date. The action builds a dialog with a value editor, a begin date, a read-only end date and a
 * comment. For free-typology versions the editor is a typology-value combo, and otherwise a field
 * visitor builds a component matching the value field's kind and later reads it back. Picking a
 * begin date copies the covering version's end date into the end field, and the dialog refuses a
 * missing value, a missing begin date or a begin date already in use. After confirmation every
 * change is made in the edit MoSet.
 */
package com.brabetor.client.datamgt.portfolio.versioning;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.ObjectType;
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
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.rights.Access;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.ids.IdCreator;
import com.brabetor.core.util.stringifier.DateStringifier;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUINumericField;
import com.brabetor.gui.GUITextField;
import com.brabetor.gui.calendar.DateComponent;
import com.brabetor.gui.event.DialogDismissEvent;
import com.brabetor.gui.event.DialogDismissListener;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;
import com.brabetor.resources.IconsResource;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class CreateDeltaAction extends MoAction {

    /**
     * Common contract for the value editor, so the form can place, size and read it without
     * knowing the field kind. isNullAllowed tells actionPerformed whether an empty text must send
     * the user back to the dialog.
     */
    public interface EditorFieldHandler {

        /**
         * Interface constants are implicitly static and final. This 200 by 20 size is applied to
         * the comment field and to string editors, and it gives the width for link editors.
         */
        final Dimension PREFFERED_SIZE = new Dimension( 200, 20 );

        public JComponent getValueEditor();

        public Object getValue();

        public void resizeComponent();

        public boolean isNullAllowed();

    }

    private final Component                       parentPanel;
    private final PortfolioFieldVersionsPanel.DeltaType      deltaType;
    private final PortfolioVersionnableInfo       portfolioVersionnableInfo;
    private final JMoEditorFactory                editorFactory;
    /**
     * Every lookup, creation and update of versions in this action goes through this set,
     * including the split made on confirmation.
     */
    private final MoSet                           editionMoSet;
    private final MoDescriptionHandler            descriptionHandler;
    private final IdCreator                       idCreator;

    CreateDeltaAction( final Component parentPanel,
                       final PortfolioFieldVersionsPanel.DeltaType deltaObjectType,
                       final PortfolioVersionnableInfo portfolioVersionnableInfo,
                       final JMoEditorFactory editorFactory,
                       final MoSet moSet,
                       final MoDescriptionHandler descriptionHandler,
                       final IdCreator idCreator,
                       final boolean rightReadOnly ) {

        // A read-only right registers the action for the version type with Access.NONE, otherwise
        // Access.FULL.
        super( deltaObjectType.instance, null, rightReadOnly ? Access.NONE : Access.FULL );
        this.parentPanel = parentPanel;
        this.deltaType = deltaObjectType;
        this.portfolioVersionnableInfo = portfolioVersionnableInfo;
        this.editorFactory = editorFactory;
        this.editionMoSet = moSet;
        this.descriptionHandler = descriptionHandler;
        this.idCreator = idCreator;
        putValue( SMALL_ICON, IconsResource.getImageIcon( "button-new" ) );
        putValue( LONG_DESCRIPTION, ATRResource.getString( "button.Insert" ) );

    }

    /**
     * Adds no condition of its own, so enabling rests only on what the superclass checks.
     */
    @Override
    protected boolean specificallyEnabled() {

        return true;

    }

    /**
     * A link to the frequency typology gets the portfolio type's frequency-only filter. Any other
     * link, and any field that is not a link, gets MoFilter.ALL. The visitor also uses this when
     * it builds a link combo.
     */
    static MoFilter getMofilter( final Field editableField ) {

        if( editableField instanceof LinkField ) {
            final ObjectType targetType = ( (LinkField)editableField ).getTargetType();
            if( TFrequencyType.INSTANCE.equals( targetType ) ) {
                return new PortfolioType.OnlyFrequenciesFilter();
            }
        }

        return MoFilter.ALL;

    }

    @Override
    public void actionPerformed() {

        final EditorFieldHandler editorFieldHandler = createEditorFieldHandler();
        final Locale locale = editionMoSet.getCurrentLocale();
        // The user never types the end date: the combo stays disabled and the begin date listener
        // fills it from the version the begin date falls in.
        final GUIDateComboBox endDateCombo = new GUIDateComboBox( locale );
        endDateCombo.setName( "endDateCombo" );
        endDateCombo.setEnabled( false );
        // Built after the end date combo because its listener writes into that combo.
        final GUIDateComboBox beginDateCombo = createBeginDateCombo( endDateCombo );
        final GUITextField commentTextField = new GUITextField();
        commentTextField.setName( "CommentTextField" );

        // The dialog's accept check reads the same editor and begin combo that are placed in the
        // panel below.
        final PortfolioSummaryDialog dialog = createPortfolioSummaryDialog( editorFieldHandler, beginDateCombo );

        final JPanel panel = GUIGridPanelBuilder.init()
                                                .add( descriptionHandler.getName( deltaType.value ),
                                                      editorFieldHandler.getValueEditor() )
                                                .newRow( 2 )
                                                .add( descriptionHandler.getName( deltaType.beginDate ),
                                                      beginDateCombo )
                                                .newRow( 2 )
                                                .add( descriptionHandler.getName( deltaType.endDate ),
                                                      endDateCombo )
                                                .newRow( 2 )
                                                .add( descriptionHandler.getName( deltaType.comment ),
                                                      commentTextField )
                                                .getFilledPanel();

        editorFieldHandler.resizeComponent();
        JComponentUtils.resizeComponent( commentTextField, EditorFieldHandler.PREFFERED_SIZE );
        panel.setBorder( BorderFactory.createTitledBorder( ATRResource.getString( "Detail" ) ) );
        dialog.addContent( panel );

        // A one-element array lets the anonymous listener set a flag that this method reads. The
        // flag becomes true only on a dismissal that is not a cancel.
        final boolean[] acceptCreation = { false };
        dialog.addDialogDismissListener( new DialogDismissListener() {

            @Override
            public void dialogDismissed( final DialogDismissEvent evt ) {

                if( evt.isCancelled() ) {
                    return;
                }

                acceptCreation[0] = true;

            }
        } );

        // The flag is read right after this call, so creation depends on the dialog having been
        // dismissed by the time the call returns.
        dialog.showSummaryDialog( 300, 220 );

        if( acceptCreation[0] ) {

            Object value = editorFieldHandler.getValue();

            // For a string field that forbids null, an empty text reopens the dialog. The value
            // is read again after each confirmation, and cancelling abandons the creation.
            while( portfolioVersionnableInfo.getVersionnableField() instanceof StringField
                && StringUtils.isEmptyString( (String)value ) && !editorFieldHandler.isNullAllowed() ) {
                // Cleared before the dialog is shown again so that a cancel on the next showing is
                // seen and ends the action without creating anything.
                acceptCreation[0] = false;
                dialog.showSummaryDialog( 300, 220 );
                if( !acceptCreation[0] ) {
                    return;
                }
                value = editorFieldHandler.getValue();
            }

            // The begin date comes from the combo after the last confirmation, and accept()
            // required it to be set and not already used by another version.
            updateDeltaMos( commentTextField, value, beginDateCombo.getDate() );

        }

    }

    /**
     * Finds the version that starts on or before beginDate and is open-ended or ends after it. The
     * descending sort should put an open-ended version first, and only the first match is split.
     * For example, if versions end on 01/01 and on null and the begin date is 01/06, the
     * null-ended version is split. The copy gets the old begin date, the old value and an end of
     * 01/06. The original then starts on 01/06 and takes the new value. If nothing matches,
     * nothing is created.
     */
    private void updateDeltaMos( final GUITextField commentTextField, final Object value, final Date beginDate ) {

        final List<ManagedObject> deltaMos = editionMoSet.getAll( deltaType.instance );
        deltaMos.sort( new MoDateFieldComparator( deltaType.endDate, false ) );

        for( final ManagedObject deltaMo : deltaMos ) {

            final Date deltaEndDate = deltaMo.get( deltaType.endDate );
            final Date deltaBeginDate = deltaMo.get( deltaType.beginDate );

            // The range is closed at the start and open at the end, and a null bound counts as
            // unbounded. A version from 01/01 to 01/06 covers 01/01 but not 01/06. accept()
            // refuses a begin date already in use, so no version here starts exactly on beginDate.
            if( ( deltaEndDate == null || DateUtils.isAfter( deltaEndDate, beginDate ) )
                && ( deltaBeginDate == null || !DateUtils.isAfter( deltaBeginDate, beginDate ) ) ) {

                // The copy gets a new single key from the id creator and is created empty before
                // its fields are filled one by one.
                final Key duplicateOldDeltaKey = KeyBuilder.createSingle( deltaType.instance, idCreator.nextId() );
                editionMoSet.create( duplicateOldDeltaKey );
                editionMoSet.update( duplicateOldDeltaKey, deltaType.endDate, beginDate );
                editionMoSet.update( duplicateOldDeltaKey, deltaType.beginDate, deltaMo.get( deltaType.beginDate ) );
                editionMoSet.update( duplicateOldDeltaKey, deltaType.value, deltaMo.get( deltaType.value ) );
                // The entered comment goes on the copy that keeps the old value, and the original
                // version's comment is left as it was.
                editionMoSet.update( duplicateOldDeltaKey, deltaType.comment, commentTextField.getText() );

                // The original keeps its key and end date and now holds the new value from
                // beginDate onward.
                editionMoSet.update( deltaMo.getKey(), deltaType.beginDate, beginDate );
                editionMoSet.update( deltaMo.getKey(), deltaType.value, value );

                break;

            }

        }

    }

    /**
     * accept() runs three checks in order and, on the first that fails, shows a warning and
     * returns false. Only when all three pass does it defer to the superclass.
     */
    private PortfolioSummaryDialog createPortfolioSummaryDialog( final EditorFieldHandler editorFieldHandler,
                                                                 final GUIDateComboBox beginDateCombo ) {

        return new PortfolioSummaryDialog( parentPanel, ATRResource.getString( "dialog.insert.delta" ),
                                           PortfolioSummaryDialog.DialogType.WITHOUT_SAVE ) {

            @Override
            protected boolean accept() {

                final Object value = editorFieldHandler.getValue();

                // Whether a null value is refused comes from the version type's value field, not
                // from the handler. The empty-string case is handled afterwards in
                // actionPerformed.
                if( !deltaType.value.isNullAllowed() && value == null ) {
                    JOptionPane.showMessageDialog( this, ATRResource.getMessage( "dialog.valueMustBeSet" ),
                                                   ATRResource.getString( "answer.message.title" ),
                                                   JOptionPane.WARNING_MESSAGE );
                    return false;
                }

                final Date beginDate = beginDateCombo.getDate();

                if( beginDate == null ) {
                    JOptionPane.showMessageDialog( this, ATRResource.getMessage( "dialog.beginDateMustBeSet" ),
                                                   ATRResource.getString( "answer.message.title" ),
                                                   JOptionPane.WARNING_MESSAGE );
                    return false;
                }

                // Any existing version that already begins on this exact date blocks the insert,
                // and the warning shows the date in the set's locale.
                final MoList duplicatedDeltaMos = editionMoSet.find( deltaType.instance, deltaType.beginDate, beginDate );

                if( duplicatedDeltaMos.isNotEmpty() ) {

                    final DateStringifier dateStringifier = new DateStringifier();
                    dateStringifier.localise( editionMoSet.getCurrentLocale() );
                    JOptionPane.showMessageDialog( this,
                                                   ATRResource.getMessage( "dialog.versionAlreadyExists",
                                                                           dateStringifier.toString( beginDate ) ),
                                                   ATRResource.getString( "answer.message.title" ),
                                                   JOptionPane.WARNING_MESSAGE );

                    return false;

                }

                return super.accept();

            }

        };

    }

    /**
     * Each time the begin date changes, the listener repeats the covering-version search of
     * updateDeltaMos. It copies that version's end date into the end date combo, or null for an
     * open-ended one. When no version covers the date, the end combo keeps whatever it showed
     * before.
     */
    private GUIDateComboBox createBeginDateCombo( final GUIDateComboBox endDateCombo ) {

        final Locale locale = editionMoSet.getCurrentLocale();
        final GUIDateComboBox beginDateCombo = new GUIDateComboBox( locale );
        beginDateCombo.setName( "BeginDateCombo" );
        beginDateCombo.addActionListener( new ActionListener() {

            @Override
            public void actionPerformed( final ActionEvent e ) {

                final List<ManagedObject> deltaMos = editionMoSet.getAll( deltaType.instance );
                deltaMos.sort( new MoDateFieldComparator( deltaType.endDate, false ) );
                final Date beginDate = beginDateCombo.getDate();

                for( final ManagedObject deltaMo : deltaMos ) {

                    final Date deltaEndDate = deltaMo.get( deltaType.endDate );
                    final Date deltaBeginDate = deltaMo.get( deltaType.beginDate );

                    if( ( deltaEndDate == null || DateUtils.isAfter( deltaEndDate, beginDate ) )
                        && ( deltaBeginDate == null || !DateUtils.isAfter( deltaBeginDate, beginDate ) ) ) {

                        endDateCombo.setDate( deltaEndDate );
                        break;

                    }

                }

            }

        } );

        return beginDateCombo;

    }

    /**
     * Free-typology versions use the typology value combo built by the injected editor factory.
     * Every other case builds its editor from the version type's value field.
     */
    private EditorFieldHandler createEditorFieldHandler() {

        if( portfolioVersionnableInfo.isFreeTypoVersion() ) {
            return FreeTypoEditor.initialise( editorFactory );
        }

        return EditorFieldVisitor.initialise( deltaType.value,
                                              editionMoSet,
                                              descriptionHandler,
                                              portfolioVersionnableInfo );

    }

    /**
     * Works in two passes over the same field kind. initialise visits the field with this object
     * to create the matching editor. getValue and resizeComponent then visit it again with
     * anonymous visitors that cast valueEditor to the type created here. Short, long and long-link
     * fields get no editor in either pass.
     */
    private static class EditorFieldVisitor implements FieldVisitor, EditorFieldHandler {

        private final Field               valueField;
        private final MoSet               moSet;
        private final MoDescriptionHandler      descriptionHandler;
        private JComponent                valueEditor;
        private final boolean             isNullAllowed;

        public static EditorFieldVisitor initialise( final Field valueField,
                                                     final MoSet editFieldVersionMoSet,
                                                     final MoDescriptionHandler descriptionHandler,
                                                     final PortfolioVersionnableInfo portfolioVersionnableInfo ) {

            final EditorFieldVisitor editorFieldVisitor = new EditorFieldVisitor( valueField, editFieldVersionMoSet,
                                                                                  descriptionHandler, portfolioVersionnableInfo );
            // Must run before setName, since the visit is what assigns valueEditor.
            valueField.safeVisitField( editorFieldVisitor );
            editorFieldVisitor.valueEditor.setName( "ValueEditor" );
            return editorFieldVisitor;
            
        }

        private EditorFieldVisitor( final Field valueField,
                                    final MoSet moSet,
                                    final MoDescriptionHandler descriptionHandler,
                                    final PortfolioVersionnableInfo portfolioVersionnableInfo ) {
            this.valueField = valueField;
            this.moSet = moSet;
            this.descriptionHandler = descriptionHandler;
            // Null allowance is taken from the versionnable field, not from the value field this
            // visitor edits.
            this.isNullAllowed = portfolioVersionnableInfo.getVersionnableField().isNullAllowed();
        }
        
        @Override
        public boolean isNullAllowed() {

            return isNullAllowed;

        }

        @Override
        public JComponent getValueEditor() {

            return valueEditor;

        }

        /**
         * The one-element array carries the result out of the anonymous visitor. Kinds without a
         * case here, and a link with nothing selected, return null.
         */
        @Override
        public Object getValue() {

            final Object[] value = new Object[1];
            valueField.safeVisitField( new FieldVisitor() {

                @Override
                public void visitDate( final DateField field ) throws Exception {

                    value[0] = ( (DateComponent)valueEditor ).getDate();

                }

                @Override
                public void visitBoolean( final BooleanField field ) throws Exception {

                    value[0] = ( (JCheckBox)valueEditor ).isSelected() ? Boolean.TRUE : Boolean.FALSE;

                }

                @Override
                public void visitInteger( final IntegerField field ) throws Exception {

                    // The cast narrows the numeric editor's value to an int. The float case below
                    // narrows it to a float, and the double case stores it as read.
                    value[0] = (int)( (GUINumericField)valueEditor ).getValue();


                }

                @Override
                public void visitShort( final ShortField field ) throws Exception {


                }

                @Override
                public void visitString( final StringField field ) throws Exception {

                    // Returns the text as typed, so an empty field gives an empty string rather
                    // than null, and actionPerformed handles that case.
                    value[0] = ( (GUITextField)valueEditor ).getText();

                }

                @Override
                public void visitFloat( final FloatField field ) throws Exception {

                    value[0] = (float)( (GUINumericField)valueEditor ).getValue();

                }

                @Override
                public void visitDouble( final DoubleField field ) throws Exception {

                    value[0] = ( (GUINumericField)valueEditor ).getValue();

                }

                @Override
                public void visitLink( final LinkField field ) throws Exception {

                    // The stored value is the selected object's id field, not the object itself.
                    final ManagedObject targetMo = (ManagedObject)( (JMoComboBox)valueEditor ).getSelectedItem();

                    if( targetMo != null ) {
                        value[0] = targetMo.get( targetMo.getObjectType().getIdField() );
                    }

                }

                @Override
                public void visitLong( final LongField field ) throws Exception {


                }

                @Override
                public void visitLongLink( final LongLinkField field ) throws Exception {


                }

            } );

            return value[0];

        }

        /**
         * Resize the Component.
         */
        @Override
        public void resizeComponent() {

            // Only string and link editors are resized: strings to the fixed 200 by 20 size, and
            // links to a size computed from the 200 width.
            valueField.safeVisitField( new FieldVisitor() {

                @Override
                public void visitDate( final DateField field ) throws Exception {


                }

                @Override
                public void visitBoolean( final BooleanField field ) throws Exception {


                }

                @Override
                public void visitInteger( final IntegerField field ) throws Exception {


                }

                @Override
                public void visitLong( final LongField field ) throws Exception {


                }

                @Override
                public void visitLongLink( final LongLinkField field ) throws Exception {


                }

                @Override
                public void visitShort( final ShortField field ) throws Exception {


                }

                @Override
                public void visitString( final StringField field ) throws Exception {

                    JComponentUtils.resizeComponent( valueEditor, PREFFERED_SIZE );

                }

                @Override
                public void visitFloat( final FloatField field ) throws Exception {


                }

                @Override
                public void visitDouble( final DoubleField field ) throws Exception {


                }

                @Override
                public void visitLink( final LinkField field ) throws Exception {

                    final Dimension dimension = MoGuiUtils.computeSize( valueEditor, PREFFERED_SIZE.getWidth() );
                    JComponentUtils.resizeComponent( valueEditor, dimension );
                }

            } );
        }

        /**
         * The date editor uses the set's locale for its display.
         */
        @Override
        public void visitDate( final DateField field ) throws Exception {

            final Locale locale = moSet.getCurrentLocale();
            valueEditor = new GUIDateComboBox( locale );

        }

        @Override
        public void visitBoolean( final BooleanField field ) throws Exception {

            valueEditor = new JCheckBox();

        }

        @Override
        public void visitInteger( final IntegerField field ) throws Exception {

            valueEditor = new GUINumericField( 2 );

        }

        @Override
        public void visitShort( final ShortField field ) throws Exception {


        }

        @Override
        public void visitString( final StringField field ) throws Exception {

            valueEditor = new GUITextField();

        }

        @Override
        public void visitFloat( final FloatField field ) throws Exception {

            valueEditor = new GUINumericField( 3 );

        }

        @Override
        public void visitDouble( final DoubleField field ) throws Exception {

            valueEditor = new GUINumericField( 3 );

        }

        /**
         * Lists the target type's objects by their naming field through a separate editor factory
         * over the same set. The list is filtered by getMofilter and offers a null choice only
         * when the field allows null.
         */
        @Override
        public void visitLink( final LinkField field ) throws Exception {

            final JMoEditorFactory editorFactory = new JMoEditorFactory( moSet, new MoSelectionHandler(),
                                                                         descriptionHandler, false );
            final Field targetField = (Field)TypeStringifiers.getNamingField( field.getTargetType() );
            valueEditor = editorFactory.getSelectionComboBox( targetField, getMofilter( field ),
                                                              field.isNullAllowed(), SelectionChange.NULL );

        }

        @Override
        public void visitLong( final LongField field ) throws Exception {


        }

        @Override
        public void visitLongLink( final LongLinkField field ) throws Exception {


        }

    }

    /**
     * Editor for free-typology versions: a combo over the typology values shown by external name.
     * Null is always allowed, and the value is the selected entry's ID.
     */
    private static class FreeTypoEditor implements EditorFieldHandler {

        private final JMoComboBox valueEditor;

        private FreeTypoEditor( final JMoEditorFactory editorFactory ) {

            valueEditor = editorFactory.getSelectionComboBox( TTypogenValueType.EXT_NAME, MoFilter.ALL,
                                                              true, SelectionChange.NULL );
            valueEditor.setName( "ValueEditor" );

        }

        @Override
        public boolean isNullAllowed() {
            // Always true, so the empty-text loop in actionPerformed never reopens the dialog for
            // this editor.
            return true;
        }

        public static FreeTypoEditor initialise( final JMoEditorFactory editorFactory ) {

            return new FreeTypoEditor( editorFactory );

        }

        @Override
        public JComponent getValueEditor() {

            return valueEditor;

        }

        @Override
        public Object getValue() {

            // Reads the selection from the combo's model, so with nothing selected the value is
            // null.
            final ManagedObject typoValueMo = (ManagedObject)valueEditor.getModel().getSelectedItem();

            if( typoValueMo != null ) {
                return typoValueMo.get( TTypogenValueType.ID );
            }

            return null;

        }

        @Override
        public void resizeComponent() {

            valueEditor.resize();

        }

    }

}
