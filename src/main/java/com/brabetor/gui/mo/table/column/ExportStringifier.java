package com.brabetor.gui.mo.table.column;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.AbstractDecimalField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.operators.OpStringifierProperties;
import com.brabetor.core.util.Stringifier;
import com.brabetor.core.util.stringifier.DoubleFormatStringifierUtils;

/**
 * Class encapsulant un stringifier particulier utilise pour l'exportation de donnees d'une cellule
 * Permet de degager toute la complexite des stringifiers specifiques a l'exportation pour les field de type {@link AbstractDecimalField}
 */
final class ExportStringifier implements MoStringifier {

	private final MoStringifier displayStringifier;

	/**
	 * @param defaultExportStringifier stringifier par defaut a utiliser si ce n'est ce n'est pas de type {@link AbstractDecimalField}
	 * @param field                    field de la colonne
	 * @param precisionToUse           precision a utiliser lors de l'export
	 */
	ExportStringifier(MoStringifier defaultExportStringifier, final Field field, final OpStringifierProperties.ExternalPrecision precisionToUse) {
		//Si Field de type decimal, besoin d'un stringifier specifique pour l'exportation
		if (field instanceof AbstractDecimalField) {
			// The formatter is rebuilt on every call, so changes to the field's export format are
			// picked up at export time.
			this.displayStringifier = (mo, moSet) -> {
				AbstractDecimalField decimalField = (AbstractDecimalField) field;

				final OpStringifierProperties stringifierProperties;
				// With an external precision the value is floored to it; without one, only the
				// field's own export precision is used.
				if (precisionToUse != null) {
					stringifierProperties = new OpStringifierProperties(decimalField.getDoubleExportFormat().getPrecision(),
							(char) 0,
							new OpStringifierProperties.Floor(),
							precisionToUse);
				} else {
					stringifierProperties = new OpStringifierProperties(decimalField.getDoubleExportFormat().getPrecision(), (char) 0);
				}
				Stringifier doubleStringifier = DoubleFormatStringifierUtils.createFormatStringifier(decimalField, stringifierProperties);
				return doubleStringifier.toString(mo.get((Field) decimalField));
			};
		} else {
			this.displayStringifier = defaultExportStringifier;
		}
	}

	@Override
	public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
		return displayStringifier.toString(mo, moSet);
	}
}
