/*
 * Declares a shares-type typology through one shared static builder: the object type, its id, code
 * and name fields, an extra integer column, a language companion, and the rows registered when the
 * class loads. Static initialisers run top to bottom, so every field below reads a builder that
 * already exists. MO_C is registered before the static block adds the other rows and the English
 * and French labels.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TSharesTypeType {
	private final static TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TSharesType", "T_SHARES_TYPE",
			"SHARES_TYPE_ID");

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = builder.getIdField();

	public static final StringField EXT_CODE = builder.getExtCodeField();

	public static final StringField EXT_NAME = builder.getExtNameField();

	private static final IntegerField INT_SHARES_TYPE_ID = FieldFactory.init(builder, "intSharesTypeId",
			"INT_SHARES_TYPE_ID").asInteger();

	/**
	 * Declared before the static block, so the builder already has its language companion when
	 * addLgMo is called there.
	 */
	public static final LgObjectType LG_INSTANCE = builder.createLgInstance();
	
	/**
	 * Row ids passed to addInitialMo and addLgMo below; -1 is the placeholder row whose code and
	 * names are all "-".
	 */
	public static final int UNDEFINED = -1;
	public static final int CAPITALISATION = 1;
	public static final int DISTRIBUTION = 2;
	private static final int MIXED = 3;

	/**
	 * Only the capitalisation row is kept as a public constant; the other rows are registered in
	 * the static block and their returned objects are dropped.
	 */
	public static final MoTTypoType MO_C = builder.addInitialMo(CAPITALISATION, "C", "Capitalisation");
	static{
		// The placeholder row uses the four-argument form with a third "-" text; the other rows
		// pass only a code and a name.
		builder.addInitialMo(UNDEFINED, "-", "-", "-");
		builder.addInitialMo(DISTRIBUTION, "D", "Distribution");
		builder.addInitialMo(MIXED, "M", "Mixed");

		// Labels are keyed by the same ids given to addInitialMo, one per language code; the -1
		// row gets none.
		builder.addLgMo(CAPITALISATION,"en","Capitalization shares");
		builder.addLgMo(CAPITALISATION,"fr","Parts de capitalisation");

		builder.addLgMo(DISTRIBUTION,"en","Distribution shares");
		builder.addLgMo(DISTRIBUTION,"fr","parts de distribution");

		builder.addLgMo(MIXED,"en","Mixed shares");
		builder.addLgMo(MIXED,"fr","Parts mixtes");
	}
}
