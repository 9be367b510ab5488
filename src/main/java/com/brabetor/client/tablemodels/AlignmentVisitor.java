/*
 * Computes a column's horizontal text alignment by visiting the column's accessor. The result is
 * right when the field the accessor reads is a decimal field or when the accessor is an operator,
 * and left in every other case. A caller creates one visitor, has the accessor visit it and then
 * reads alignment, as AbstractTableModelBuilder.getAlignment does.
 */
package com.brabetor.client.tablemodels;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.AbstractDecimalField;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.tables.DynamicAccessor;
import com.brabetor.core.mo.utils.tables.JoinedMultipleKeyAccessor;
import com.brabetor.core.mo.utils.tables.JoinedSimpleKeyAccessor;
import com.brabetor.core.mo.utils.tables.OperatorAccessor;
import com.brabetor.core.mo.utils.tables.ParenthoodKeyAccessor;
import com.brabetor.core.mo.utils.tables.ProviderBasedAccessor;
import com.brabetor.core.mo.utils.tables.SimpleAccessor;
import com.brabetor.core.mo.utils.tables.SimpleLinkAccessor;
import com.brabetor.core.mo.utils.tables.SimpleLinkDefaultNameAccessor;

import javax.swing.SwingConstants;

/**
 * visiteur en charge de déterminer l'alignement du texte dans une colonne
 * en fonction du champ associé..
 */
class AlignmentVisitor implements TableModels.AccessorVisitor {
	private static final int STRING_ALIGNEMENT = SwingConstants.LEFT;
	private static final int NUMERICAL_ALIGNEMENT = SwingConstants.RIGHT;

	/** valeur du retour */
	int alignment = STRING_ALIGNEMENT;

	/**
	 * Constructeur.
	 */
	AlignmentVisitor() {
		super();
	}

	@Override
	public void acceptSimple(SimpleAccessor simpleAccessor) {
		Field distantField = simpleAccessor.getDistantField();
		setAlignment(distantField);
	}

	/**
	 * Link accessors keep the left alignment.
	 */
	@Override
	public void acceptSimpleLinkWithDefaultStringifier(SimpleLinkDefaultNameAccessor simpleLinkAccessor) {
		// rien à ajouter
	}

	@Override
	public void acceptSimpleLink(SimpleLinkAccessor simpleLinkAccessor) {
		// rien à ajouter
	}

	@Override
	public void acceptJoinedSimpleKey(JoinedSimpleKeyAccessor joinedSimpleKeyAccessor) {
		Field displayedField = joinedSimpleKeyAccessor.getDisplayedField();
		setAlignment(displayedField);
	}

	@Override
	public void acceptJoinedMultipleKey(JoinedMultipleKeyAccessor multipleKeyAccessor) {
		Field displayedField = multipleKeyAccessor.getDisplayedField();
		setAlignment(displayedField);
	}

	@Override
	public void acceptOperator(OperatorAccessor operatorAccessor) {
		// Operator columns are right-aligned without looking at any field.
		alignment = NUMERICAL_ALIGNEMENT;
	}

	@Override
	public void acceptProviderBasedAccessor(ProviderBasedAccessor providerBasedAccessor) {
		Field field = providerBasedAccessor.getModelField();
		setAlignment(field);
	}

	@Override
	public void acceptDynamic(DynamicAccessor dynamicAccessor) {
		Field field = dynamicAccessor.getModelField();
		setAlignment(field);
	}

	@Override
	public void acceptParenthoodKey(ParenthoodKeyAccessor parenthoodKeyAccessor) {
		Field field = parenthoodKeyAccessor.getModelField();
		setAlignment(field);
	}

	/**
	 * Anything that is not a decimal field, null included since instanceof is false for null,
	 * leaves the current alignment untouched.
	 */
	private void setAlignment(Field distantField) {
		if (distantField instanceof AbstractDecimalField) {
			alignment = NUMERICAL_ALIGNEMENT;
		}
	}
}
