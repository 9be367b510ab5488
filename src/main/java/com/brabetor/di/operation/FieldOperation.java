package com.brabetor.di.operation;

import com.brabetor.core.metamodel.Field;

/**
 * La calcul de la valeur d'un champ du flux à partir d'une ou plusieurs colonnes du flux
 *
 */
public interface FieldOperation {

	// Le champ drim à renseigner
	public Field getTargetedField();

	// Methode d'appel pour gérer un case structurel (visiteur)
	public void visit(Visitor visitor);


	// Visiteur permettant d'appliquer un traitement sans un switch-case
	public static interface Visitor{

		/**
		 * Each visit method calls exactly one of these, so adding an operation type means adding a
		 * method here and in every implementation.
		 */
		public void acceptNoTransco(DirectAssignementOperation directAssignementOperation);

		public void acceptDistantTableTransco(DistantTableTranscoOperation distantTableTranscoOperation);

		public void acceptSelfTableTransco(SelfTableTranscoOperation selfTableTranscoOperation);

		public void acceptExternalRule(RuleBasedTranscoOperation ruleBasedTranscoOperation);

		public void acceptCopyFromDirect(CopyFromDirectValue fieldTransco);

		public void acceptCopyFromTranscoded(CopyFromTranscodedValue fieldTransco);

		public void acceptDirectConstant(DirectConstantValue directConstantValue);

		public void acceptTranscodedConstant(TranscodedConstantValue transcoConstantValue);

		public void acceptDirectParameter(DirectParameterValue attrParameterValue);

		public void acceptMappingField(MappingFieldOperation mappingFieldOperation);

		public void acceptProvidedByRule(ProvidedByRuleOperation providedByRuleOperation);

	}

}
