/*
 * Computes a table cell's value for one managed object within a ReadOnlyMoSet, picking the
 * computation by accessor kind through the visitor callbacks. The result type is mixed. Some
 * callbacks produce formatted strings from a stringifier; others return the raw field value, an
 * evaluated operation, or the accessor's own computed value. Callers read the value through
 * getValue after safeVisit, and it stays null if no callback ran.
 */
package com.brabetor.core.mo.utils.tables.values;

import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.operators.OpStringifierProperties;
import com.brabetor.core.mo.utils.operators.Operation;
import com.brabetor.core.mo.utils.operators.Ops;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.tables.DynamicAccessor;
import com.brabetor.core.mo.utils.tables.JoinedMultipleKeyAccessor;
import com.brabetor.core.mo.utils.tables.JoinedSimpleKeyAccessor;
import com.brabetor.core.mo.utils.tables.OperatorAccessor;
import com.brabetor.core.mo.utils.tables.ProviderBasedAccessor;
import com.brabetor.core.mo.utils.tables.SimpleAccessor;
import com.brabetor.core.mo.utils.tables.SimpleLinkAccessor;
import com.brabetor.core.mo.utils.tables.SimpleLinkDefaultNameAccessor;
import com.brabetor.core.mo.utils.tables.stringifiers.TableModelsStringifiers;

class TableValueVisitor implements TableModels.AccessorVisitor
{
    private final ManagedObject mo;
    private final MoDescriptionHandler moDescriptionHandler;
    private final ReadOnlyMoSet moSet;
    private final TableModels.FieldStringifierProvider provider;
    /**
     * Holds whatever the last callback computed; its runtime type depends on the accessor kind.
     */
    private Object value;

    TableValueVisitor( final ManagedObject mo, final MoDescriptionHandler moDescriptionHandler, final ReadOnlyMoSet moSet, final TableModels.FieldStringifierProvider moDistantFieldProvider )
    {
        this.mo = mo;
        this.moDescriptionHandler = moDescriptionHandler;
        this.moSet = moSet;
        this.provider = moDistantFieldProvider;
    }

    /**
     * A registered field stringifier takes precedence, so the cell holds text; with no
     * stringifier, the raw field value from the object is returned.
     */
    public void acceptSimple( final SimpleAccessor simpleAccessor )
    {
        final MoStringifier moStringifier = FieldStringifiers.getStringifier( simpleAccessor.getDistantField() );
        if( moStringifier != null )
            value = moStringifier.toString( mo, moSet );
        else
            value = mo.get( simpleAccessor.getDistantField() );
    }

    /**
     * Reuses the table stringifier chosen for this accessor with the default properties, so the
     * value matches the text the column renders.
     */
    public void acceptSimpleLinkWithDefaultStringifier( final SimpleLinkDefaultNameAccessor simpleAccessor )
    {
        final MoStringifier moStringifier = TableModelsStringifiers.getStringifier( simpleAccessor, OpStringifierProperties.DEFAULT_PROPERTY, moDescriptionHandler, provider );
        value = moStringifier.toString( mo, moSet );
    }

    public void acceptSimpleLink( final SimpleLinkAccessor simpleLinkAccessor )
    {
        // Wraps the single distant link in an array, forming the path from the object to the
        // displayed field.
        final MoStringifier stringifier = moDescriptionHandler.getStringifier( new LinkField[]{ simpleLinkAccessor.getDistantField() }, simpleLinkAccessor.getDisplayedField() );
        value = stringifier.toString( mo, moSet );
    }

    public void acceptJoinedSimpleKey( final JoinedSimpleKeyAccessor joinedSimpleKeyAccessor )
    {
        value = joinedSimpleKeyAccessor.getValueOf( mo, moSet );
    }

    public void acceptJoinedMultipleKey( final JoinedMultipleKeyAccessor multipleKeyAccessor )
    {
        value = multipleKeyAccessor.getValueOf( mo, moSet );
    }

    /**
     * Returns the operation's evaluated result as is, with no display format applied.
     */
    public void acceptOperator( final OperatorAccessor operatorAccessor )
    {
        value = operatorAccessor.getOperation().eval( mo, moSet );
    }

    public void acceptProviderBasedAccessor( final ProviderBasedAccessor providerBasedAccessor )
    {
        final Operation operation = provider.getOperation( providerBasedAccessor.getModelField() );
        // Ops.NULL means the provider has no operation for this field. The fallback stringifier is
        // then built for the set's current locale, with the two remaining arguments passed as
        // null.
        if( !operation.equals( Ops.NULL ) )
            value = operation.eval( mo, moSet );
        else
            value = providerBasedAccessor.getStringifier( provider, moSet.getCurrentLocale(), null, null ).toString( mo, moSet );
    }

    public void acceptDynamic( final DynamicAccessor dynamicAccessor )
    {
        value = dynamicAccessor.getValue( mo, moSet );
    }

    public Object getValue()
    {
        return value;
    }
}
