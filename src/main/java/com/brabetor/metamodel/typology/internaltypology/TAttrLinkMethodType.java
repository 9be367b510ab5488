/*
 * Declares the typology of attribution linking (chaining) methods, with the entries "grap",
 * "carino" and "menchero". Its visit method maps a stored id onto one of three MethodVisitor
 * callbacks. Missing or unknown ids are logged and fall back to a default instead of failing.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TAttrLinkMethodType {

	private static final Log log = LogFactory.getLog(TAttrLinkMethodType.class);
	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TAttrLinkMethod", 40);
	/** The ObjectType */
	public static final ObjectType INSTANCE = builder.getObjectType();
	/** The ID Field */
	public final static IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();	

	/**
	 * These ids are boxed Integers, so visit compares them with equals rather than ==.
	 */
	public static final Integer ARITHMETIC_METHOD = 1;
	public static final Integer LOGARITMIC_METHOD = 2;
	public static final Integer OPTIMISED_METHOD = 3;
	
	
	/**
	 * Only the logarithmic entry is kept in a field; the other two are created anonymously in the
	 * static block below.
	 */
	public static final MoTInternalTypology MO_LOGARITMIC_METHOD = new MoTInternalTypology(builder, 
			TAttrLinkMethodType.LOGARITMIC_METHOD , "carino");	
	
	static {
		new MoTInternalTypology(builder, TAttrLinkMethodType.ARITHMETIC_METHOD , "grap");
		new MoTInternalTypology(builder, TAttrLinkMethodType.OPTIMISED_METHOD , "menchero");
	}

	/**
	 * Interface for chaining method visitor
	 */
	public static interface MethodVisitor {
		void  visitGrap();
		void  visitCarino();		
		void  visitMenchero();
	}
	
	/**
	 * Visit the given chaining method
	 */
	public static void visit(MethodVisitor visitor, Integer id) {
		// Exactly one callback fires per call. A null id logs a warning and uses carino, while an
		// unrecognised id such as 7 logs a warning and uses grap, so the two fallbacks differ.
		if (id == null) {
			log.warn("no chaining method. Using carino method");
			visitor.visitCarino();
		} else if (ARITHMETIC_METHOD.equals(id)) {
			visitor.visitGrap();
		} else if (LOGARITMIC_METHOD.equals(id)) {
			visitor.visitCarino();
		} else if (OPTIMISED_METHOD.equals(id)) {
			visitor.visitMenchero();
		} else {
			log.warn("chaining method '"+id+"' unknown. Using grap method");
			visitor.visitGrap();
		}

	}
	
}
