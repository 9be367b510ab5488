/*
 * Describes the Mandate object type stored in the MANDATE table. A static initializer registers
 * its six fields on a shared builder, keys the type on MDT_ID, names instances by MDT_NAME and
 * codes them by MDT_CODE. It then adds one placeholder mandate with id -1. The nested writable
 * object fills every field from its constructor arguments and adds itself to that builder, so it
 * can only be built once INSTANCE and the fields are assigned, which is why it comes last.
 */
package com.brabetor.metamodel.portfolio;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TStatusType;

public class MandateType
{
	/** type builder */
	private static final ObjectTypeBuilder builder;
	/** type instance */
	public static final ObjectType INSTANCE;

	public static final IntegerField MDT_ID;
	public static final StringField MDT_CODE;
	public static final StringField MDT_NAME;
	public static final LinkField STATUS_ID;
	public static final LinkField CURRENCY_ID;
	public static final StringField LANGUAGE_ISO_CODE;

	static
	{
		// build the entity using builder
		// types attributes
		builder = new ObjectTypeBuilder("Mandate").setTableName("MANDATE"); //$NON-NLS-1$ //$NON-NLS-2$

		// INSTANCE is taken before any field exists; the fields and key added below still go
		// through the same builder.
		INSTANCE = builder.getObjectType();

		// attributes and primary key
		MDT_ID = FieldFactory.init(builder, "mdtId", "MDT_ID").setNullAllowed(false).asInteger(); //$NON-NLS-1$ //$NON-NLS-2$

		MDT_CODE = FieldFactory.init(builder, "mdtCode", "MDT_CODE").asString(); //$NON-NLS-1$ //$NON-NLS-2$

		// Names are capped at 64 characters, while the code gets no explicit length here.
		MDT_NAME = FieldFactory.init(builder, "mdtName", "MDT_NAME").asString(64); //$NON-NLS-1$ //$NON-NLS-2$

		STATUS_ID = FieldFactory.init(builder, "statusId", "STATUS_ID").asLink(TStatusType.INSTANCE); //$NON-NLS-1$ //$NON-NLS-2$

		CURRENCY_ID = FieldFactory.init(builder, "currencyId", "CURRENCY_ID").asLink(TCurrencyType.INSTANCE); //$NON-NLS-1$ //$NON-NLS-2$

		// The property is named isoCode although the column is LANGUAGE_ISO_CODE; values are at
		// most three characters, like the "en" placeholder.
		LANGUAGE_ISO_CODE = FieldFactory.init(builder, "isoCode", "LANGUAGE_ISO_CODE").asString(3); //$NON-NLS-1$ //$NON-NLS-2$

		builder.addKey(MDT_ID);

		// index on the primary key
		builder.createIndexFromPk();

		// filters and stringifiers
		TypeStringifiers.setNamingField(builder, MDT_NAME);
		TypeStringifiers.setCodeField(builder, MDT_CODE);

		// undefined mandate entry
		new MoTTypoType(-1, "-", "-", -1, TCurrencyType.UNDEFINED_CURRENCY, "en");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}

	/**
	 * Constructing one is enough to add an entry, because the constructor both fills every field
	 * and registers itself with the builder; the static block uses it for the -1 placeholder with
	 * status -1, the undefined currency and language "en".
	 */
	static class MoTTypoType extends WritableManagedObject
	{
		public MoTTypoType(int id, String extCode, String extName, int status, Integer currencyId, String isoCode)
		{
			super(INSTANCE);
			set(MDT_ID, id);
			set(MDT_CODE, extCode);
			set(MDT_NAME, extName);
			set(STATUS_ID, status);
			set(CURRENCY_ID, currencyId);
			set(LANGUAGE_ISO_CODE, isoCode);

			// The static block keeps no reference to the created object, so this add is its only
			// lasting effect.
			builder.add(this);
		}
	}
}
