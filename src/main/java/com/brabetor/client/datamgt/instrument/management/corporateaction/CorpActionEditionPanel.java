/*
 * Edits one corporate action on a private copy. The panel builds its own MoSet holding the
 * corporate-action types and currencies, creates a single scratch object of the nested
 * CorpActionType with key 1, and lays out editors bound to that set through the selection handler.
 * When an existing action is passed in, its attributes are copied into the scratch object before
 * it is force-selected, so the editors open on those values. A listener on the action-type field
 * enables or clears the value, coefficient and mil-rates inputs to match the chosen type, and
 * apply() later writes the scratch values onto a real object in another MoSet.
 */
package com.brabetor.client.datamgt.instrument.management.corporateaction;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.instrument.ATTRCorpActionType;
import com.brabetor.metamodel.typology.TCorpActionTypeType;
import com.brabetor.metamodel.typology.TCurrencyType;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

@SuppressWarnings("serial")
class CorpActionEditionPanel extends JPanel {

	private final MoSelectionHandler selectionHandler;
	private final MoDescriptionHandler descriptionHandler;
	/**
	 * Local set that owns the scratch object and the lookup rows for the type and currency combos;
	 * the caller's data is not touched until apply() is called.
	 */
	private final MoSet moSet;
	/**
	 * Scratch object that every editor reads and writes; apply() copies its fields out to the real
	 * object by key.
	 */
	private final ManagedObject editionCorpActionMo;
	/**
	 * Kept as fields because setCurrency(), the constructor and the type listener reach these
	 * editors after the panel is built.
	 */
	private JMoComboBox currencyCombo;
	private JCheckBox milRatescheckBox;

	/**
	 * Opens the editors on an empty scratch object, with no source action to copy from.
	 */
	CorpActionEditionPanel(final MoSelectionHandler selectionHandler, final MoDescriptionHandler descriptionHandler,
			final ReadOnlyMoSet readOnlyMoSet) {
		this(selectionHandler, descriptionHandler, readOnlyMoSet, null);
	}

	CorpActionEditionPanel(final MoSelectionHandler selectionHandler, final MoDescriptionHandler descriptionHandler,
			final ReadOnlyMoSet readOnlyMoSet, final ManagedObject corpActionMo) {
		this.selectionHandler = selectionHandler;
		this.descriptionHandler = descriptionHandler;
		// Must run before createEditionPanel(), since the editor factory and the type listener are
		// both bound to this set.
		this.moSet = loadData(readOnlyMoSet);

		setLayout(new BorderLayout());
		// The panel is built, and the type listener registered, before the scratch object exists,
		// so the listener is already in place for the copies below.
		add(createEditionPanel(), BorderLayout.CENTER);

		// Key 1 is fixed because the local set holds only this one CorpActionType object.
		final Key key = KeyBuilder.createSingle(CorpActionType.INSTANCE, 1);
		this.editionCorpActionMo = moSet.create(key);

		if (corpActionMo != null) {
			// The type is copied first: if the type listener reacts to this update it clears the
			// value and coefficient fields, and doing that before the remaining copies keeps them
			// from being wiped.
			moSet.update(key, CorpActionType.ACTION_TYPE_ID, corpActionMo.get(ATTRCorpActionType.CORP_ACTION_TYPE_ID));
			moSet.update(key, CorpActionType.CURRENCY_ID, corpActionMo.get(ATTRCorpActionType.CURRENCY_ID));
			moSet.update(key, CorpActionType.DATE, corpActionMo.get(ATTRCorpActionType.ATCOR_DATE));
			moSet.update(key, CorpActionType.FIRST_COEFF, corpActionMo.get(ATTRCorpActionType.ATCOR_FIRST_COEFF));
			moSet.update(key, CorpActionType.RECEPTION_DATE, corpActionMo.get(ATTRCorpActionType.ATCOR_RECEPTION_DATE));
			moSet.update(key, CorpActionType.VALUE, corpActionMo.get(ATTRCorpActionType.ATCOR_VALUE));
			moSet.update(key, CorpActionType.IS_MIL_RATES, corpActionMo.get(ATTRCorpActionType.IS_MIL_RATES));
		}
		// Selecting the scratch object only after the copies gives the editors its filled-in
		// values.
		selectionHandler.forceSelect(editionCorpActionMo);
		
		if (corpActionMo != null) {
			// Only a dividend may carry mil rates, so the checkbox is enabled for that type alone;
			// with no source action its state is left as the factory created it.
			milRatescheckBox.setEnabled(TCorpActionTypeType.DIVIDEND_TYPE_ID.equals(corpActionMo.get(ATTRCorpActionType.CORP_ACTION_TYPE_ID)));
		}		

	}

	/**
	 * Sets the currency through its combo editor, the same path a user's pick takes, rather than
	 * updating the set directly.
	 */
	void setCurrency(final ManagedObject currencyMo) {
		currencyCombo.setSelectedItem(currencyMo);
	}

	/**
	 * Writes each scratch field onto corpActionMo's key in realMoSet, including SECOND_COEFF,
	 * which the type listener sets to 1 for a split and clears for other types.
	 */
	void apply(final ManagedObject corpActionMo, final MoSet realMoSet) {
		realMoSet.update(corpActionMo.getKey(), ATTRCorpActionType.CORP_ACTION_TYPE_ID,
				editionCorpActionMo.get(CorpActionType.ACTION_TYPE_ID));
		realMoSet.update(corpActionMo.getKey(), ATTRCorpActionType.CURRENCY_ID,
				editionCorpActionMo.get(CorpActionType.CURRENCY_ID));
		realMoSet.update(corpActionMo.getKey(), ATTRCorpActionType.ATCOR_DATE,
				editionCorpActionMo.get(CorpActionType.DATE));
		realMoSet.update(corpActionMo.getKey(), ATTRCorpActionType.ATCOR_RECEPTION_DATE,
				editionCorpActionMo.get(CorpActionType.RECEPTION_DATE));
		realMoSet.update(corpActionMo.getKey(), ATTRCorpActionType.ATCOR_FIRST_COEFF,
				editionCorpActionMo.get(CorpActionType.FIRST_COEFF));
		realMoSet.update(corpActionMo.getKey(), ATTRCorpActionType.ATCOR_SEC_COEFF,
				editionCorpActionMo.get(CorpActionType.SECOND_COEFF));
		realMoSet.update(corpActionMo.getKey(), ATTRCorpActionType.ATCOR_VALUE,
				editionCorpActionMo.get(CorpActionType.VALUE));
		realMoSet.update(corpActionMo.getKey(), ATTRCorpActionType.IS_MIL_RATES,
				editionCorpActionMo.get(CorpActionType.IS_MIL_RATES));

	}

	/**
	 * Copies only the lookup rows the combos need, all corporate-action types and all currencies,
	 * into a fresh set that uses the read-only set's locale.
	 */
	private MoSet loadData(final ReadOnlyMoSet readOnlyMoSet) {
		return MoSetBuilder.init(readOnlyMoSet.getCurrentLocale())
				.addAll(readOnlyMoSet.getAll(TCorpActionTypeType.INSTANCE))
				.addAll(readOnlyMoSet.getAll(TCurrencyType.INSTANCE)).getMoSet();

	}

	private JPanel createEditionPanel() {
		// All editors come from one factory bound to the local set and the selection handler, so
		// each one edits whichever object is selected, here the scratch object.
		final JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
		final JComponent firstCoeffEditor = editorFactory.getEditor(CorpActionType.FIRST_COEFF);
		final JComponent valueEditor = editorFactory.getEditor(CorpActionType.VALUE);
		currencyCombo = (JMoComboBox) editorFactory.getEditor(CorpActionType.CURRENCY_ID, true);
		milRatescheckBox = (JCheckBox) editorFactory.getEditor(CorpActionType.IS_MIL_RATES);
		// The checkbox carries its label as its own text because it is added to the grid without a
		// separate caption.
		milRatescheckBox.setText(
				descriptionHandler.getName(ATTRCorpActionType.IS_MIL_RATES));
		final JComboBox corpActionTypeComboBox = (JComboBox) editorFactory
				.getEditor(CorpActionType.ACTION_TYPE_ID, false);
		final JPanel panel = GUIGridPanelBuilder.init()
				.add(descriptionHandler.getName(ATTRCorpActionType.CORP_ACTION_TYPE_ID),
						corpActionTypeComboBox)
				.newRow()
				.add(descriptionHandler.getName(ATTRCorpActionType.CURRENCY_ID),
						currencyCombo)
				.newRow()
				.add(descriptionHandler.getName(ATTRCorpActionType.ATCOR_DATE),
						editorFactory.getEditor(CorpActionType.DATE))
				.newRow()
				.add(descriptionHandler.getName(ATTRCorpActionType.ATCOR_FIRST_COEFF), firstCoeffEditor)
				.newRow()
				.add(descriptionHandler
						.getName(ATTRCorpActionType.ATCOR_RECEPTION_DATE),
						editorFactory.getEditor(CorpActionType.RECEPTION_DATE))
				.newRow()
				.add(descriptionHandler.getName(ATTRCorpActionType.ATCOR_VALUE),
						valueEditor)
				.newRow()
				.add(milRatescheckBox)
				.newRow()
				.getFilledPanel();

		// Registered after the editors exist because the listener enables and disables them.
		addMosetUpdateListener(firstCoeffEditor, valueEditor);
		return panel;
	}

	private void addMosetUpdateListener(final JComponent firstCoeffEditor, final JComponent valueEditor) {
		// Fires for updates to any CorpActionType object in the local set, which holds only the
		// scratch object; changes to fields other than the action type are ignored.
		this.moSet.addUpdateChangeListener(CorpActionType.INSTANCE, (mo, field, value) -> {
			if (!CorpActionType.ACTION_TYPE_ID.equals(field)) {
				return;
			}

			// A split is described by coefficients: the value is cleared, the second coefficient
			// is fixed at 1 with only the first left editable, and mil rates are unchecked and
			// locked.
			if (TCorpActionTypeType.SPLIT_TYPE_ID.equals(value)) {
				moSet.update(mo.getKey(), CorpActionType.VALUE, null);
				moSet.update(mo.getKey(), CorpActionType.SECOND_COEFF, 1d);
				valueEditor.setEnabled(false);
				firstCoeffEditor.setEnabled(true);
				
				milRatescheckBox.setSelected(false);
				milRatescheckBox.setEnabled(false);
				
			} else if (TCorpActionTypeType.DIVIDEND_TYPE_ID.equals(value)) {
				// A dividend uses only the value: both coefficients are cleared and the mil-rates
				// box becomes available, keeping its current checked state.
				moSet.update(mo.getKey(), CorpActionType.FIRST_COEFF, null);
				moSet.update(mo.getKey(), CorpActionType.SECOND_COEFF, null);
				valueEditor.setEnabled(true);
				firstCoeffEditor.setEnabled(false);
				milRatescheckBox.setEnabled(true);
				
			} else {
				// Any other type, including a null selection, since null matches neither branch
				// above, clears the value and both coefficients and locks the value,
				// first-coefficient and mil-rates inputs.
				moSet.update(mo.getKey(), CorpActionType.VALUE, null);
				moSet.update(mo.getKey(), CorpActionType.FIRST_COEFF, null);
				moSet.update(mo.getKey(), CorpActionType.SECOND_COEFF, null);
				valueEditor.setEnabled(false);
				firstCoeffEditor.setEnabled(false);
				milRatescheckBox.setSelected(false);
				milRatescheckBox.setEnabled(false);
			}

		});
	}

	/**
	 * Metamodel of the scratch object, local to this panel; its field constants serve as the
	 * handles for reads, updates and editor lookup.
	 */
	private static class CorpActionType {
		private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("CorpAction")
				.setTableName("CORP_ACTION");
		private static final ObjectType INSTANCE = builder.getObjectType();

		/**
		 * Primary key field, registered with the builder in the static block below.
		 */
		private static final IntegerField ID = FieldFactory.init(builder, "id", "ID")
				.setNullAllowed(false)
				.asInteger();

		private static final DoubleField VALUE = FieldFactory.init(builder, "value", "VALUE")
				.asDouble();

		/**
		 * Coefficients get 16 digits of precision, while VALUE uses the default double format.
		 */
		private static final DoubleField FIRST_COEFF = FieldFactory.init(builder, "firstCoeff", "FIRST_COEFF")
				.asDouble(DoubleFormat.SIMPLE.precision(16));

		private static final DoubleField SECOND_COEFF = FieldFactory.init(builder, "secondCoeff", "SECOND_COEFF")
				.asDouble(DoubleFormat.SIMPLE.precision(16));

		private static final DateField DATE = FieldFactory.init(builder, "date", "DATE")
				.asDate();

		private static final DateField RECEPTION_DATE = FieldFactory.init(builder, "receptionDate", "RECEPTION_DATE")
				.asDate();

		private static final LinkField ACTION_TYPE_ID = FieldFactory.init(builder, "actionTypeId", "ACTION_TYPE_ID")
				.setNullAllowed(true)
				.asLink(TCorpActionTypeType.INSTANCE);

		private static final LinkField CURRENCY_ID = FieldFactory.init(builder, "currencyId", "CURRENCY_ID")
				.setNullAllowed(true)
				.asLink(TCurrencyType.INSTANCE);
				
		/**
		 * Not null with a false default, so a fresh scratch object starts with mil rates
		 * unchecked.
		 */
		private static final BooleanField IS_MIL_RATES = FieldFactory.init(builder, "isMilRates", "IS_MIL_RATES")
				.setDefaultValue(Boolean.FALSE)			
				.setNullAllowed(false)
				.asBoolean();		
		

		static {
			// Runs after every field above is built, since static initialisers execute in source
			// order.
			builder.addKey(ID);
		}
	}

}
