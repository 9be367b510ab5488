/*
 * Turns a portfolio classification override into display text for its typology value. It follows
 * the override's link to a typology description and builds a lookup key for the value MO. It then
 * hands that MO to a stringifier chosen by the description's object type. The local MO set and
 * access object from the constructor are used to initialise the category description and are
 * passed to the final stringifier. The description and value themselves are looked up in the set
 * given to each toString call.
 */
package com.brabetor.attrib.client.panels.portfolio.ptfoverride;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.segmentation.CategoryDescription;
import com.brabetor.metamodel.segmentation.PtfClassificationOverrideType;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;
import com.brabetor.metamodel.typology.utils.CurrencyIsoCodeStringifier;

/**
 * Returns the stringified value of a TYPOLOGY_ID field depending on the TYPOGEN_TYPE associated to a PTF CLASSIFICATION OVERRIDE
 */
class TypoValueMoStringifier implements MoStringifier
{
    /**
     * Used by CategoryDescription.initialise and by the delegate stringifier, separately from the
     * set supplied on each call.
     */
    private final MoSet localMoSet;
    private final MoAccess moAccess;

    TypoValueMoStringifier( MoSet localMoSet, MoAccess moAccess )
    {
        this.localMoSet = localMoSet;
        this.moAccess = moAccess;
    }

    @Override
    public String toString( ManagedObject classifOverrideMo, ReadOnlyMoSet moSet )
    {
        // The description MO is read from the caller's set, not from localMoSet.
        ManagedObject typoDescrMo = MoLinkUtils.findTargetMo( classifOverrideMo, PtfClassificationOverrideType.TYPOLOGY_DESCR_ID, moSet );
        CategoryDescription categoryDescription = CategoryDescription.initialise( typoDescrMo, localMoSet, moAccess );

        Integer typoId = classifOverrideMo.get( PtfClassificationOverrideType.TYPOLOGY_ID );
        Integer typogenTypeId = typoDescrMo.get( TypologyDescriptionType.TYPOGEN_TYPE_ID );
        ObjectType objectType = categoryDescription.getObjectType();

        Key key;
        // When the description names a generic typology type, the value is a TTypogenValueType MO
        // and needs a two-part key; otherwise the description's object type is keyed on the id
        // alone. Example: typoId 7 with typogenTypeId 3 looks up the generic value with ID 7 and
        // TYPOGEN_TYPE_ID 3, while a null typogenTypeId looks up id 7 in the object type directly.
        if( typogenTypeId != null )
        {
            key = KeyBuilder.init( TTypogenValueType.INSTANCE ).set( TTypogenValueType.ID, typoId )
                    .set( TTypogenValueType.TYPOGEN_TYPE_ID, typogenTypeId ).getKey();
        }
        else
        {
            key = KeyBuilder.createSingle( objectType, typoId );
        }

        ManagedObject typoMo = moSet.findMo( key );

        // Currencies use the ISO code stringifier instead of the general stringifier registered
        // for the type.
        if( TCurrencyType.INSTANCE.equals( objectType ) )
        {
            return new CurrencyIsoCodeStringifier().toString( typoMo, localMoSet );
        }
        else
        {
            MoStringifier stringifier = TypeStringifiers.getStringifier( objectType );
            return stringifier.toString( typoMo, localMoSet );
        }
    }
}
