package com.brabetor.di.operation;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.accessors.AccessorHolder;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.followup.FollowupHandler;

/**
 * A pinned key-field value that restricts which row a transcodification looks up.
 */
public interface InputOperation {

/***** Interface décrivant un champ d'entrée d'une transcodification********************************/


	/*
	 * Le champ clé étranger qui recevra la valeur en entrée
	 */
	public Field getFixedKeyField();

	/*
	 * Description de la Value fixée (si c'est un constant ou un token)
	 */
	public String getValue();

	/*
	 * Valeur fixe ou Valeur évalué si c'est un token JFIRST du flux
	 */
	public Object resolveValue(Db db, Dictionary.StreamField ref, FollowupHandler followup);

	/*
	 * Retourne la constraint pour appliquer le filtre sur
	 * l'objet selon le type d'input
	 */
	public Constraint getFixedKeyConstraint(Db db, Dictionary.StreamField ref, FollowupHandler followup);

	/*
	 * Opérande de constraint
	 */
	public ConstraintOperand getConstraintOperand();

	// Opérande de constraint
	public static interface ConstraintOperand {

		/*
		 * Valeur fixe ou Valeur évalué si c'est un token JFIRST du flux
		 */
		public Object set(AccessorHolder setterInterceptor, Db db, Dictionary.StreamField ref, FollowupHandler followup);

		public Field getStreamField();

		/**
		 * Shared operand for inputs that add nothing, so set gives null and getStreamField gives
		 * null.
		 */
		public static final ConstraintOperand NULL = new ConstraintOperand() {

			@Override
			public Object set(AccessorHolder setterInterceptor, Db db, Dictionary.StreamField ref, FollowupHandler followup) {
				return null;
			}

			@Override
			public Field getStreamField() {
				return null;
			}
		};

	}

}
