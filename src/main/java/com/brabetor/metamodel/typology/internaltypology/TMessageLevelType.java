/*
 * Builds the message level typology with three objects, error, warning and info. Their ids come
 * from the Message level constants, so a stored typology id and a Message level share one value. A
 * comparator provider built from ID is registered for the type before the objects are created,
 * because static members initialise in source order.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;

public class TMessageLevelType {

	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TMessageLevel");

	/** TMessageLevel type */
	public static final ObjectType INSTANCE = builder.getObjectType();

	/** Internal id */
	public static final IntegerField ID = builder.getIdField();

	/** External code */
	public static final StringField EXT_CODE = builder.getExtCodeField();

	static {
		Comparators.registerComparator(INSTANCE, new MoComparableProviderImpl(ID));
	}

	/**
	 * Aliases of the Message levels; whatever values Message defines become the typology ids.
	 */
	private static final int ERROR = Message.ERROR;
	private static final int WARNING = Message.WARNING;
	private static final int INFO = Message.INFO;

	/** Message level ERROR */
	public static final MoTInternalTypology MO_ERROR = new MoTInternalTypology(builder, ERROR, "error");
	/** Message level WARNING */
	public static final MoTInternalTypology MO_WARNING = new MoTInternalTypology(builder, WARNING, "warning");
	/** Message level INFO */
	public static final MoTInternalTypology MO_INFO = new MoTInternalTypology(builder, INFO, "info");
}
