/*
 * Declares the source-holding typology with a shared builder, exposing its fields and language
 * companion. It registers four rows: an undefined placeholder plus accounting, custodian and front
 * office, each kept as a public constant. The static block runs after those constants and adds
 * English and French labels for ids 1 to 3.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TSourceHoldingType {
	private final static TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TSourceHolding",
			"T_SOURCE_HOLDING", "SOURCE_HOLDING_ID");

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = builder.getIdField();

	public static final StringField EXT_CODE = builder.getExtCodeField();

	public static final StringField EXT_NAME = builder.getExtNameField();

	public static final LgObjectType LG_INSTANCE = builder.createLgInstance();

	public static final int UNDEFINED = -1;
	
	/**
	 * Passes the literal -1 rather than UNDEFINED; both hold the same value.
	 */
	public static final MoTTypoType MO_UNDEFINED = builder.addInitialMo(-1, "-", "-", "-");
	public static final MoTTypoType MO_ACCOUNTING = builder.addInitialMo(1, "Accounting", "Accounting");
	public static final MoTTypoType MO_CUSTODIAN = builder.addInitialMo(2, "Custodian", "Custodian");
	public static final MoTTypoType MO_FRONT_OFFICE = builder.addInitialMo(3, "Front Office", "Front Office");

	static{

		// Labels use the same ids as the rows above; the -1 row gets none.
		builder.addLgMo(1,"en","Accounting");
		builder.addLgMo(1,"fr","Comptable");
		builder.addLgMo(2,"en","Custodian");
		builder.addLgMo(2,"fr","Dépositaire");
		builder.addLgMo(3,"en","Front Office");
		builder.addLgMo(3,"fr","Gestion");
	}
}
