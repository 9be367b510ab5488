/*
 * Builds the MoStringifier that renders a table column, choosing a stringifier class by visiting
 * the column's TableModels.Accessor. Each public entry point creates a fresh StringifierVisitor
 * and passes it to the accessor through safeVisit. It then reads what the accept callback stored:
 * the stringifier itself, its non-localized pattern, or its sample format. Simple accessors over a
 * DoubleField, and accessors whose operation is not Ops.NULL, get an OperationAccessorStringifier,
 * so their formatting follows the given OpStringifierProperties. Other accessors get a stringifier
 * class matching their own kind.
 */
package com.brabetor.core.mo.utils.tables.stringifiers;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.operators.OpStringifierProperties;
import com.brabetor.core.mo.utils.operators.Operation;
import com.brabetor.core.mo.utils.operators.Ops;
import com.brabetor.core.mo.utils.tables.DynamicAccessor;
import com.brabetor.core.mo.utils.tables.JoinedMultipleKeyAccessor;
import com.brabetor.core.mo.utils.tables.JoinedSimpleKeyAccessor;
import com.brabetor.core.mo.utils.tables.OperatorAccessor;
import com.brabetor.core.mo.utils.tables.ParenthoodKeyAccessor;
import com.brabetor.core.mo.utils.tables.ProviderBasedAccessor;
import com.brabetor.core.mo.utils.tables.SimpleAccessor;
import com.brabetor.core.mo.utils.tables.SimpleLinkAccessor;
import com.brabetor.core.mo.utils.tables.SimpleLinkDefaultNameAccessor;

/*
 * Generates the stringifiers associated with a table accessor
 */
public class TableModelsStringifiers
{
    /**
     * Returns the stringifier stored by the visit, which is still null if safeVisit reached no
     * accept method of the visitor.
     */
    public static MoStringifier getStringifier( TableModels.Accessor accessor, OpStringifierProperties config, MoDescriptionHandler moDescriptionHandler, TableModels.FieldStringifierProvider provider )
    {
        final StringifierVisitor visitor = new StringifierVisitor( config, moDescriptionHandler, provider );
        accessor.safeVisit( visitor );
        return visitor.getStringifier();
    }

    /**
     * Same dispatch as getStringifier, but returns the chosen stringifier's non-localized pattern,
     * so the visit must have set a stringifier or the call fails with a NullPointerException.
     */
    public static String getStringifierNonLocalizedPattern( TableModels.Accessor accessor, OpStringifierProperties config, MoDescriptionHandler moDescriptionHandler, TableModels.FieldStringifierProvider provider )
    {
        final StringifierVisitor visitor = new StringifierVisitor( config, moDescriptionHandler, provider );
        accessor.safeVisit( visitor );
        return visitor.getStringifierNonLocalizedPattern();
    }

    /**
     * Works from a bare Field. The accessor comes from TableModels.getAccessor, and the provider
     * comes from the distant-field provider factory for the field's object type, created with the
     * given description handler, so the caller supplies neither.
     */
    public static String getSampleFormat( final Field field, final OpStringifierProperties config, final MoDescriptionHandler moDescriptionHandler )
    {
        final TableModels.Accessor accessor = TableModels.getAccessor( field );
        final TableModels.FieldStringifierProvider provider = TableModels.getDistantFieldProviderFactory( field.getObjectType() ).create( moDescriptionHandler );

        final StringifierVisitor visitor = new StringifierVisitor( config, moDescriptionHandler, provider );
        accessor.safeVisit( visitor );
        return visitor.getSampleFormat();
    }

    /**
     * Records the stringifier choice as a side effect of the visit; each instance serves one
     * accessor, and a later accept call would overwrite an earlier one.
     */
    private static class StringifierVisitor implements TableModels.AccessorVisitor
    {
        private final MoDescriptionHandler moDescriptionHandler;
        private final TableModels.FieldStringifierProvider provider;
        private final OpStringifierProperties config;
        /**
         * Null until an accept method runs; the pattern and sample-format getters dereference it
         * without a check.
         */
        private TableModelStringifiers stringifier;

        private StringifierVisitor( OpStringifierProperties config, MoDescriptionHandler moDescriptionHandler, TableModels.FieldStringifierProvider provider )
        {
            this.config                 = config;
            this.moDescriptionHandler   = moDescriptionHandler;
            this.provider               = provider;
        }

        /**
         * A DoubleField target is formatted through the accessor's operation and the config, so
         * its decimals follow OpStringifierProperties. Any other field type uses the plain simple
         * stringifier built with the description handler.
         */
        public void acceptSimple( SimpleAccessor simpleAccessor )
        {
            if( simpleAccessor.getDistantField() instanceof DoubleField )
                stringifier             = new OperationAccessorStringifier( simpleAccessor.getOperation(), simpleAccessor.getModelField(), config, simpleAccessor );
            else
                stringifier             = new SimpleAccessorStringifier( simpleAccessor, moDescriptionHandler );
        }

        public void acceptSimpleLinkWithDefaultStringifier( SimpleLinkDefaultNameAccessor simpleAccessor )
        {
            stringifier                 = new SimpleLinkDefaultNameAccessorStringifier( simpleAccessor, moDescriptionHandler );
        }

        public void acceptSimpleLink( SimpleLinkAccessor simpleLinkAccessor )
        {
            stringifier                 = new SimpleLinkAccessorStringifier( simpleLinkAccessor, moDescriptionHandler );
        }

        public void acceptOperator( OperatorAccessor operatorAccessor )
        {
            stringifier                 = new OperationAccessorStringifier( operatorAccessor.getOperation(), operatorAccessor.getModelField(), config, operatorAccessor );
        }

        /**
         * Here the operation comes from the provider, keyed by the model field, rather than from
         * the accessor. When the provider answers Ops.NULL, the provider-based stringifier is used
         * with the same provider and config.
         */
        public void acceptProviderBasedAccessor( ProviderBasedAccessor providerBasedAccessor )
        {
            final Operation operation   = provider.getOperation( providerBasedAccessor.getModelField() );
            if( ! operation.equals( Ops.NULL ))
                stringifier             = new OperationAccessorStringifier( operation, providerBasedAccessor.getModelField(), config, providerBasedAccessor );
            else
                stringifier             = new ProviderBasedAccessorStringifier( providerBasedAccessor, provider, config );
        }

        public void acceptDynamic( DynamicAccessor dynamicAccessor )
        {
            stringifier                 = new DynamicAccessorStringifier( dynamicAccessor, config );
        }

        /**
         * Ops.NULL marks "no operation". A joined key carrying any other operation formats through
         * OperationAccessorStringifier; otherwise the joined-key stringifier renders it with the
         * description handler.
         */
        public void acceptJoinedSimpleKey( JoinedSimpleKeyAccessor joinedSimpleKeyAccessor )
        {
            final Operation operation   = joinedSimpleKeyAccessor.getOperation();
            if( ! operation.equals( Ops.NULL ))
                stringifier             = new OperationAccessorStringifier( joinedSimpleKeyAccessor.getOperation(), joinedSimpleKeyAccessor.getModelField(), config, joinedSimpleKeyAccessor );
            else
                stringifier             = new JoinedSimpleKeyAccessorStringifier( joinedSimpleKeyAccessor, moDescriptionHandler );
        }

        /**
         * Same Ops.NULL rule as acceptJoinedSimpleKey, with the multiple-key stringifier as the
         * fallback.
         */
        public void acceptJoinedMultipleKey( JoinedMultipleKeyAccessor multipleKeyAccessor )
        {
            final Operation operation   = multipleKeyAccessor.getOperation();
            if( ! operation.equals( Ops.NULL ))
                stringifier             = new OperationAccessorStringifier( multipleKeyAccessor.getOperation(), multipleKeyAccessor.getModelField(), config, multipleKeyAccessor );
            else
                stringifier             = new JoinedMultipleKeyAccessorStringifier( multipleKeyAccessor, moDescriptionHandler );
        }

        public void acceptParenthoodKey( ParenthoodKeyAccessor parenthoodKeyAccessor )
        {
            stringifier                 = new ParenthoodKeyAccessorStringifier( parenthoodKeyAccessor, moDescriptionHandler );
        }

        public MoStringifier getStringifier()
        {
            return stringifier;
        }

        /**
         * Private, but callable from the enclosing class; it throws a NullPointerException when no
         * accept method has run.
         */
        private String getStringifierNonLocalizedPattern()
        {
            return stringifier.getNonLocalizedPattern();
        }

        String getSampleFormat()
        {
            return stringifier.getSampleFormat();
        }
    }
}
