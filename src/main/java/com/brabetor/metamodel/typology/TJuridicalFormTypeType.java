/*
 * Defines the T_JURIDICAL_FORM_TYPE typology type, keyed by JURIDICAL_FORM_TYPE_ID. One shared
 * TypologyTypeBuilder supplies each public constant and registers the initial entries.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TJuridicalFormTypeType {
	
	/**
	 * Declared before every constant that reads it, because static initializers run in textual
	 * order and it would otherwise still be null when they run.
	 */
	private static final TypologyTypeBuilder builder = 
			TypologyTypeBuilder.codeAsUnique("TJuridicalFormType", "T_JURIDICAL_FORM_TYPE", "JURIDICAL_FORM_TYPE_ID" );

	public static final ObjectType INSTANCE = builder.getObjectType();
	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();
	public static final StringField EXT_NAME = builder.getExtNameField();
	public static final LgObjectType LG_INSTANCE = builder.createLgInstanceWithReverseKeyOrder();

	/**
	 * Only these two entries are kept as constants; the static block below discards the values
	 * that addInitialMo returns.
	 */
	public static final MoTTypoType MO_MANDATE = builder.addInitialMo( 10, "MANDAT","Mandate" );
	public static final MoTTypoType MO_DEFAULT = builder.addInitialMo( -1, "-", "-", "-");
	
	static {
		// Runs after all the fields above, so entries 10 and -1 are registered before these.
		builder.addInitialMo( 1, "SICAVC","SICAV (Capitalization)", "SICAV");
        builder.addInitialMo( 2, "FCP","FCP (French Funds)" , "FCP");
        builder.addInitialMo( 3, "FCPE","FCPE (French Funds)" , "FCPE");
        builder.addInitialMo( 4, "FCPR","FCPR (French Funds)" , "FCPR");
        builder.addInitialMo( 5, "FCPI","FCPI (French Funds)" , "FCPI");
        builder.addInitialMo( 6, "FCIMT","FCIMT (French Funds of Futures)" , "FCIMT");
        builder.addInitialMo( 7, "Comp","Compartment", "Compartiment");
        builder.addInitialMo( 8, "SICAVD","SICAV (Distribution)", "Sicav de distribution");
        builder.addInitialMo( 11, "PRIVE","Fund of Funds", "Portefeuille d\'OPCVM" );
        builder.addInitialMo( 12, "FIM","FIM" , "FIM");
	}

}
