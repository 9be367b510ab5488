/*
 * Declares four Brinson-method entries with the ids 0 to 3. Three static predicates test a raw
 * method id against the ids that MO_SINGER_KARNOSKY, MO_LOCAL_BRINSON_FACHLER and
 * MO_BRINSON_FACHLER report through getId.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

/**
 * Brinson methods
 */
public class TBrinsonMethodType {

	
	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TBrinsonMethod", 40);
	/**
	 * The ObjectType
	 */
	public static final ObjectType INSTANCE = builder.getObjectType();
	/**
	 * The ID Field
	 */
	public final static IntegerField ID = builder.getIdField(); 
	/**
	 * The External code Field
	 */
	public static final StringField EXT_CODE = builder.getExtCodeField();
	
	
	/**
	 * The ids 0 to 3 are written inline instead of as named constants, so the predicates below
	 * read them back through getId.
	 */
	public static final MoTInternalTypology MO_BRINSON_FACHLER = 
		new MoTInternalTypology(builder, 0, "brinson-fachler");
	public static final MoTInternalTypology MO_BRINSON_HOOD_BEEBOWER = 
		new MoTInternalTypology(builder, 1, "brinson-hood-beebower");
	public static final MoTInternalTypology MO_SINGER_KARNOSKY = 
		new MoTInternalTypology(builder, 2, "singer-karnosky");
	public static final MoTInternalTypology MO_LOCAL_BRINSON_FACHLER = 
		new MoTInternalTypology(builder, 3, "local-brinson-fachler");
	
	
	/**
	 * Each predicate calls equals on the entry's id, passing the argument. For example,
	 * isSingerAndKarnosky(2) holds and isSingerAndKarnosky(3) does not.
	 */
	public static boolean isSingerAndKarnosky(Integer methodId) {
		return MO_SINGER_KARNOSKY.getId().equals(methodId);	
	}
	/**
	 * There is no predicate for Brinson-Hood-Beebower (id 1); callers test that id against
	 * MO_BRINSON_HOOD_BEEBOWER themselves.
	 */
	public static boolean isLocalBrinsonFachler(Integer methodId) {
		return MO_LOCAL_BRINSON_FACHLER.getId().equals(methodId);	
	}
	public static boolean isBrinsonFachler(Integer methodId) {
		return MO_BRINSON_FACHLER.getId().equals(methodId);	
	}
	

}
