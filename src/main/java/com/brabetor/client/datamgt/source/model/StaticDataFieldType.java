/*
 * Defines a "StaticDataField" object type that is not stored in the database. It has three soft
 * links (to a typogen type, a typogen class and a data provider) and two string codes, and it is
 * keyed on the typogen type link. A static block registers a key provider that treats links
 * targeting the typogen class type specially and sends other links to the generic link utilities.
 * It also registers a stringifier built from the type code and the instrument group code.
 */
package com.brabetor.client.datamgt.source.model;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManageObjectKeyProvider;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenClassType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;

public class StaticDataFieldType
{
	/**
	 * The builder must be initialised before the field declarations below, because static
	 * initialisers run in text order and each field registers itself on it.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder( "StaticDataField" ).setNotInDatabase();
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final LinkField TYPOGEN_TYPE_ID = FieldFactory.init( builder, "typogenTypeId" ).asSoftLink( TTypogenTypeType.INSTANCE );
	public static final LinkField GROUP_ID = FieldFactory.init( builder, "groupId" ).asSoftLink( TTypogenClassType.INSTANCE );
	public static final LinkField SOURCE_ID = FieldFactory.init( builder, "sourceId" ).asSoftLink( TDataProviderType.INSTANCE );

	public static final StringField TYPOGEN_TYPE_CODE = FieldFactory.init( builder, "typogenTypeCode" ).asString();
	public static final StringField INSTRUMENT_GROUP_CODE = FieldFactory.init( builder, "instrumentGroupCode" ).asString();

	static {
		// This runs after every field initialiser above, so the key field already exists when it
		// is added.
		builder.addKey( TYPOGEN_TYPE_ID );

		INSTANCE.registerAdditionalData( ManageObjectKeyProvider.ID, new ManageObjectKeyProvider() {
			@Override
			public Key getTargetLinkKey( final ManagedObject sourceMo, final LinkField field )
			{
				// Of the links declared here, only GROUP_ID targets the typogen class type. Its
				// key pairs the stored id with the instrument entity type instead of using the id
				// alone.
				if ( isTypogenClass( field ) ) {
					return KeyBuilder.init( TTypogenClassType.INSTANCE )
							.set( TTypogenClassType.ID, sourceMo.get( field ) )
							.set( TTypogenClassType.ENTITY_TYPE_ID, TEntityTypeType.INSTRUMENT )
							.getKey();
				}

				return MoLinkUtils.getTargetKey( field, sourceMo.get( field ) );
			}

			@Override
			public Integer getTargetKeyValue( final ManagedObject selectedMo, final LinkField field )
			{
				// An empty selection gives a null key value instead of dereferencing the
				// selection.
				if ( selectedMo == null ) {
					return null;
				}

				if ( isTypogenClass( field ) ) {
					return selectedMo.get( TTypogenClassType.ID );
				}

				return MoUtils.getKey( selectedMo );
			}

			@Override
			public MoFilter getFilter( final ManagedObject sourceMo, final LinkField field, final MoFilter initFilter )
			{
				if ( isTypogenClass( field ) ) {
					return mo -> {
						// A candidate class is offered only if the caller's filter accepts it and
						// its entity type id equals the Integer 3.
						return initFilter.accept( mo ) && mo.get( TTypogenClassType.ENTITY_TYPE_ID ).equals( 3 /*TYPOGEN_TYPE*/ );
					};
				}

				return initFilter;
			}
		} );
		TypeStringifiers.registerStringifier( INSTANCE, ( mo, moSet ) -> SourceManagementModelUtils.stringifyField( mo, moSet, TYPOGEN_TYPE_CODE, "SV01.definition.static", INSTRUMENT_GROUP_CODE ) );
	}

	/**
	 * Compares the link's target type by equality, not by the field itself, so any link to the
	 * typogen class type takes the special path.
	 */
	private static boolean isTypogenClass( final LinkField field )
	{
		return field.getTargetType().equals( TTypogenClassType.INSTANCE );
	}
}
