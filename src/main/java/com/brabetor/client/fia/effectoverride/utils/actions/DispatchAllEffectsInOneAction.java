/*
 * Points every matrix row of the selected rule at a single target effect: the target field is set
 * to 1 and any other effect field that holds a value is cleared. The target comes from
 * TargetFieldProvider each time the action runs, so one instance serves whichever column the
 * caller reports. Rows whose source effect and target effect pair a portfolio effect with a
 * benchmark effect are left unchanged.
 */
package com.brabetor.client.fia.effectoverride.utils.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.fia.effectoverride.utils.EffectOverrideMatrixObjectTypeManager;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.functions.rate.EffectOverrideRuleType;
import com.brabetor.metamodel.typology.internaltypology.TEffectOverrideType;

import java.util.List;

import javax.swing.Action;

public class DispatchAllEffectsInOneAction extends CustomAbstractAction {
	private final EffectOverrideMatrixObjectTypeManager matrixManager;
	private final MoSelectionHandler selectionHandler;
	private final TargetFieldProvider targetFieldProvider;
	private final MoSet moSet;

	/**
	 * Supplies the target field each time the action runs, rather than once at construction.
	 */
	public interface TargetFieldProvider {
		Field getTargetField();
	}
	
	public DispatchAllEffectsInOneAction(final EffectOverrideMatrixObjectTypeManager matrixManager,
			MoSelectionHandler selectionHandler, TargetFieldProvider targetFieldProvider, MoSet moSet) {
		this.matrixManager = matrixManager;
		this.selectionHandler = selectionHandler;
		this.targetFieldProvider = targetFieldProvider;
		this.moSet = moSet;
		putValue(Action.NAME, ATRResource.getString("effectOverrideRule.allEffectsIn"));
	}

	/**
	 * Lets the caller relabel the action, for example after the target column changes.
	 */
	public void setName(String name) {
		putValue(Action.NAME, name);
	}

	@Override
	public void actionPerformed() {
		ManagedObject selectedEffectOverrideRuleMo = selectionHandler
				.getLastSelectedMo(EffectOverrideRuleType.INSTANCE);
		if (selectedEffectOverrideRuleMo == null) {
			/* No rule selected cannot get all effect override matrix mos */
			return;
		}

		Field targetField = targetFieldProvider.getTargetField();
		// Only DoubleField columns are effect columns that can hold the value 1; any other field
		// does nothing.
		if (!(targetField instanceof DoubleField)){
			/* Target field is not an effect field cannot set 100% */
			return;
		}
		DoubleField targetEffectField = (DoubleField) targetField;

		LinkField ruleIdField = matrixManager.getRuleIdField();
		// Matrix rows belong to a rule through the manager's rule-id link field, matched against
		// the rule's ID.
		MoList effectOverrideChangeGraphicMos = moSet.getAll(matrixManager.getObjectType(),
				new MoFieldFilter(ruleIdField, selectedEffectOverrideRuleMo.get(EffectOverrideRuleType.ID)));

		// Every effect field except the target, which the loop clears on each row.
		List<DoubleField> effectFieldsWithoutTargetField = matrixManager.getEffectFields();
		effectFieldsWithoutTargetField.remove(targetEffectField);
		for (ManagedObject effectOverrideChangeGraphicMo : effectOverrideChangeGraphicMos) {
			Integer sourceEffectId = effectOverrideChangeGraphicMo.get(matrixManager.getSourceEffectField());
			Integer targetEffectId = matrixManager.getTargetFieldId(targetEffectField);
			// Skips only this row; the loop goes on with the remaining rows.
			if (TEffectOverrideType.oneEffectIsPortfolioAndTheOtherIsBenchmark(sourceEffectId,targetEffectId)) {
				/* Cannot set portfolio effect if benchmark effect and vice-versa */
				continue;
			}
			
			// 1D gives the whole effect to the target, the 100% that the check above refers to.
			moSet.update(effectOverrideChangeGraphicMo.getKey(), targetEffectField, 1D);
			
			for (DoubleField effectField : effectFieldsWithoutTargetField) {
				// Fields that are already null are skipped, so only fields holding a value are
				// written.
				if(effectOverrideChangeGraphicMo.get(effectField)==null){
					continue;
				}
				moSet.update(effectOverrideChangeGraphicMo.getKey(), effectField, null);
			}
		}
	}

}
