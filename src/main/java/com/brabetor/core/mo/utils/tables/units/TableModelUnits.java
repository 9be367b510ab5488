/*
 * Finds the decimal unit shown with a table column's values by visiting the column's accessor and
 * then the field that accessor reads. UnitVisitor plays both roles. As an accessor visitor it
 * picks the relevant field for each accessor kind, which is the distant, displayed or model field.
 * As a field visitor it turns that field into a unit. Float and double fields give the unit of
 * their double display format, and the other field types handled give an empty string, while
 * operator accessors read the unit straight from their model field's format.
 */
package com.brabetor.core.mo.utils.tables.units;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldVisitor;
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
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.tables.DynamicAccessor;
import com.brabetor.core.mo.utils.tables.JoinedMultipleKeyAccessor;
import com.brabetor.core.mo.utils.tables.JoinedSimpleKeyAccessor;
import com.brabetor.core.mo.utils.tables.OperatorAccessor;
import com.brabetor.core.mo.utils.tables.ProviderBasedAccessor;
import com.brabetor.core.mo.utils.tables.SimpleAccessor;
import com.brabetor.core.mo.utils.tables.SimpleLinkAccessor;
import com.brabetor.core.mo.utils.tables.SimpleLinkDefaultNameAccessor;

public class TableModelUnits
{
    /**
     *  Returns the decimal unit associated to the accessed field, as defined by its display format
     *  @return The unit of a float or double field, or an empty string for the other field types
     */
    public static String getDecimalUnit( TableModels.Accessor accessor )
    {
        // A new visitor per call keeps one accessor's unit from carrying over into the next
        // lookup.
        final UnitVisitor visitor   = new UnitVisitor();
        accessor.safeVisit( visitor );
        return visitor.unit;
    }

    /**
     * Implements both visitor interfaces so each accessor callback can pass this same instance to
     * safeVisitField, and the field callback then sets unit.
     */
    private static class UnitVisitor implements TableModels.AccessorVisitor, FieldVisitor
    {
        /**
         * Starts null; only the field callbacks and acceptOperator assign it.
         */
        private String unit;

        public void acceptSimple( SimpleAccessor simpleAccessor )
        {
            final Field distantField                = simpleAccessor.getDistantField();
            distantField.safeVisitField( this );
        }

        /**
         * The distant field is typed as a LinkField, so its visit lands in visitLink and yields an
         * empty unit.
         */
        public void acceptSimpleLinkWithDefaultStringifier( SimpleLinkDefaultNameAccessor simpleAccessor )
        {
            final LinkField distantField            = simpleAccessor.getDistantField();
            distantField.safeVisitField( this );
        }

        /**
         * The unit comes from the field shown through the link, not from the link itself. For
         * example, a link displaying a double field yields that double's display unit.
         */
        public void acceptSimpleLink( SimpleLinkAccessor simpleLinkAccessor )
        {
            final Field distantField                = simpleLinkAccessor.getDisplayedField();
            distantField.safeVisitField( this );
        }

        public void acceptJoinedSimpleKey( JoinedSimpleKeyAccessor joinedSimpleKeyAccessor )
        {
            final Field distantField                = joinedSimpleKeyAccessor.getDisplayedField();
            distantField.safeVisitField( this );
        }

        public void acceptJoinedMultipleKey( JoinedMultipleKeyAccessor multipleKeyAccessor )
        {
            final Field distantField                = multipleKeyAccessor.getDisplayedField();
            distantField.safeVisitField( this );
        }

        /**
         * Assumes the operator's model field is a DoubleField; any other type fails the cast with
         * a ClassCastException instead of yielding an empty unit.
         */
        public void acceptOperator( OperatorAccessor operatorAccessor )
        {
            final DoubleField modelField         = (DoubleField) operatorAccessor.getModelField();
            unit                                    = modelField.getDoubleDisplayFormat().getUnit();
        }

        /**
         * Provider-based and dynamic accessors visit their model field directly, not a distant or
         * displayed field.
         */
        public void acceptProviderBasedAccessor( ProviderBasedAccessor providerBasedAccessor )
        {
            final Field modelField                  = providerBasedAccessor.getModelField();
            modelField.safeVisitField( this );
        }

        public void acceptDynamic( DynamicAccessor dynamicAccessor )
        {
            dynamicAccessor.getModelField().safeVisitField( this );
        }

        /**
         * Non-decimal types carry no unit, and they report it as an empty string rather than null.
         */
        public void visitDate( DateField dateField ) throws Exception
        {
            unit                                    = "";
        }

        public void visitBoolean( BooleanField booleanField ) throws Exception
        {
            unit                                    = "";
        }

        public void visitInteger( IntegerField integerField ) throws Exception
        {
            unit                                    = "";
        }

        public void visitLong( LongField longField ) throws Exception
        {
            unit                                    = "";
        }

        public void visitLongLink( LongLinkField longLinkField ) throws Exception
        {
            unit                                    = "";
        }

        public void visitShort( ShortField shortField ) throws Exception
        {
            unit                                    = "";
        }

        public void visitString( StringField stringField ) throws Exception
        {
            unit                                    = "";
        }

        /**
         * Float fields also expose a double display format, so both decimal types resolve their
         * unit the same way.
         */
        public void visitFloat( FloatField floatField ) throws Exception
        {
            unit                                    = floatField.getDoubleDisplayFormat().getUnit();
        }

        public void visitDouble( DoubleField doubleField ) throws Exception
        {
            unit                                    = doubleField.getDoubleDisplayFormat().getUnit();
        }

        public void visitLink( LinkField linkField ) throws Exception
        {
            unit                                    = "";
        }
    }
}
