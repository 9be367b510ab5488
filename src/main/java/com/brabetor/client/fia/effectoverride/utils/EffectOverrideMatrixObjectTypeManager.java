/*
 * Builds an in-memory matrix of effect override weights and writes cell edits back as effect
 * override change objects. Each row of the matrix is keyed by a rule and a source effect, and it
 * has one double column per effect override type found in the MoSet. The constructor builds the
 * object type once and fills the column map and the ordered id list, which every other method then
 * reads. The createMatrix methods fill rows from stored changes. The listener returned by
 * convertMatrixLineUpdateIntoEffectOverrideChanges turns later cell edits into create, update or
 * delete calls on those changes.
 */
package com.brabetor.client.fia.effectoverride.utils;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.metamodel.functions.rate.EffectOverrideChangeType;
import com.brabetor.metamodel.functions.rate.EffectOverrideRuleType;
import com.brabetor.metamodel.typology.internaltypology.TEffectOverrideType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EffectOverrideMatrixObjectTypeManager {

	private static final String RULE_ID = "ruleId";
	private static final String SOURCE_EFFECT = "sourceEffect";

	/**
	 * Attached to each effect column as additional data holding the effect type id, so that
	 * getTargetFieldId can map an edited column back to its target effect.
	 */
	private static final KeyInfo<Integer> EFFECT_ID = TypeKeyInfoGenerator.createKey();

	private final MoSet moSet;

	private final ObjectType matrixLineObjectType;
	/**
	 * Filled only in createObjectType, one entry per effect type id; being a HashMap, its
	 * iteration order is not the display order kept in orderedEffectIds.
	 */
	private final Map<Integer, DoubleField> effectFieldByEffectId = new HashMap<>();
	/**
	 * Effect type ids in EffectOverrideTypeComparator order, assigned during createObjectType;
	 * getEffectFields relies on it for column order.
	 */
	private List<Integer> orderedEffectIds;

	private EffectOverrideMatrixObjectTypeManager(MoSet moSet) {
		this.moSet = moSet;
		// Must run after moSet is assigned, because createObjectType reads the effect types from
		// it.
		this.matrixLineObjectType = createObjectType();
	}

	public static EffectOverrideMatrixObjectTypeManager init(MoSet moSet) {
		return new EffectOverrideMatrixObjectTypeManager(moSet);
	}

	/**
	 * Changes with a weight of exactly 0 are kept, so a stored zero on the diagonal is shown as 0
	 * instead of the implicit weight of 1.
	 */
	private static AndFilter filterForRule(Integer ruleId) {
		// The AndFilter wraps a single rule id condition, so every change of the rule matches
		// whatever its weight.
		return new AndFilter(
				new MoFieldFilter(EffectOverrideChangeType.RULE_ID, ruleId)
		);
	}

	/**
	 * Filters the given list in memory for each rule instead of querying the MoSet again.
	 */
	public void createMatrixesMos(Collection<Integer> ruleIds, MoList effectOverrideChangeMos) {
		for (Integer ruleId : ruleIds) {
			MoList effectOverrideChangeForRuleMos = effectOverrideChangeMos.filter(filterForRule(ruleId));
			createMatrixMosForRule(ruleId, effectOverrideChangeForRuleMos);
		}
	}

	/**
	 * Loads the rule's changes from the manager's own MoSet before building its rows.
	 */
	public void createMatrixMosForRule(Integer ruleId) {
		createMatrixMosForRule(ruleId, moSet.getAll(EffectOverrideChangeType.INSTANCE, filterForRule(ruleId)));
	}

	/**
	 * Creates one row per known effect as source and writes each change's weight into its target
	 * column. For example, with effects A and B and rule 5 holding A->A 0.6 and A->B 0.4, row
	 * (5,A) gets A=0.6 and B=0.4, while row (5,B), with no changes, gets B=1.
	 */
	public void createMatrixMosForRule(Integer ruleId, MoList effectOverrideChangeForRuleMos) {
		MultiValuesHashMap<Integer, ManagedObject> changeMosBySourceEffectId = classifyEffectOverrideChangeMos(effectOverrideChangeForRuleMos);
		// Rows are created in HashMap key order, not in the sorted column order.
		Set<Integer> effectIds = effectFieldByEffectId.keySet();
		for (Integer sourceEffectId : effectIds) {
			Key key = KeyBuilder.init(this.matrixLineObjectType)
					.set(getRuleIdField(), ruleId)
					.set(getSourceEffectField(), sourceEffectId)
					.getKey();
			this.moSet.create(key);
			List<ManagedObject> effectOverrideChangeMos = changeMosBySourceEffectId.get(sourceEffectId);
			// A source with no stored change gets an implicit weight of 1 on its own column; a
			// source whose only change is a diagonal 0 takes the else branch and shows 0.
			if (effectOverrideChangeMos.isEmpty()) {
				this.moSet.update(key, effectFieldByEffectId.get(sourceEffectId), 1d);
			} else {
				for (ManagedObject effectOverrideChangeMo : effectOverrideChangeMos) {
					Integer targetEffectId = effectOverrideChangeMo.get(EffectOverrideChangeType.TARGET_EFFECT);
					DoubleField field = effectFieldByEffectId.get(targetEffectId);
					// Changes whose target effect has no column are skipped.
					if (field != null) {
						this.moSet.update(key, field, effectOverrideChangeMo.get(EffectOverrideChangeType.WEIGHT));
					}
				}
			}
			this.moSet.rebase(key);
		}
	}

	/**
	 * Works because each effect column is named after the effect type's EXT_CODE in
	 * createObjectType.
	 */
	public ManagedObject getEffectOverrideTypeMo(DoubleField effectField) {
		return MoUtils.findMo(moSet.getAll(TEffectOverrideType.INSTANCE), new MoFieldFilter(TEffectOverrideType.EXT_CODE, effectField.getName()));
	}

	public ObjectType getObjectType() {
		return matrixLineObjectType;
	}

	public LinkField getSourceEffectField() {
		// The cast holds because createObjectType builds SOURCE_EFFECT as a soft link and RULE_ID
		// as a link.
		return (LinkField) matrixLineObjectType.getField(SOURCE_EFFECT);
	}

	public LinkField getRuleIdField() {
		return (LinkField) matrixLineObjectType.getField(RULE_ID);
	}

	DoubleField getEffectField(Integer effectId) {
		return effectFieldByEffectId.get(effectId);
	}

	/**
	 * Returns the columns in comparator order by walking orderedEffectIds through the map.
	 */
	public List<DoubleField> getEffectFields() {
		List<DoubleField> effectFields = new ArrayList<>();
		for (Integer effectId : orderedEffectIds) {
			effectFields.add(effectFieldByEffectId.get(effectId));
		}
		return effectFields;
	}

	/**
	 * Groups the rule's changes by SOURCE_EFFECT so that each matrix row can pick up its own
	 * changes.
	 */
	private MultiValuesHashMap<Integer, ManagedObject> classifyEffectOverrideChangeMos(MoList effectOverrideChangeForRuleMos) {
		MultiValuesHashMap<Integer, ManagedObject> effectOverrideChangeMosBySourceEffectId = new MultiValuesHashMap<>();
		for (ManagedObject effectOverrideChangeForRuleMo : effectOverrideChangeForRuleMos) {
			effectOverrideChangeMosBySourceEffectId.add(
					effectOverrideChangeForRuleMo.get(EffectOverrideChangeType.SOURCE_EFFECT),
					effectOverrideChangeForRuleMo
			);
		}
		return effectOverrideChangeMosBySourceEffectId;
	}

	private ObjectType createObjectType() {
		ObjectTypeBuilder builder = new ObjectTypeBuilder("EffectOverrideMatrix");

		LinkField ruleIdField = FieldFactory.init(builder, RULE_ID, "RULE_ID").asLink(EffectOverrideRuleType.INSTANCE);
		LinkField sourceEffectField = FieldFactory.init(builder, SOURCE_EFFECT, "SOURCE_EFFECT").asSoftLink(TEffectOverrideType.INSTANCE);

		// Rule and source effect together form the row key that createMatrixMosForRule builds.
		builder.addKey(ruleIdField);
		builder.addKey(sourceEffectField);

		MoList effectOverrideTypeMos = moSet.getAll(TEffectOverrideType.INSTANCE);
		MoList orderedEffectOverrideTypeMos = effectOverrideTypeMos.sort(MoSorter.initWithComparator(new EffectOverrideTypeComparator(moSet)));
		orderedEffectIds = MoUtils.getValues(orderedEffectOverrideTypeMos, TEffectOverrideType.ID);
		for (ManagedObject tEffectOverrideTypeMo : orderedEffectOverrideTypeMos) {
			String effectCode = tEffectOverrideTypeMo.get(TEffectOverrideType.EXT_CODE);
			// The field name is the effect's EXT_CODE and the label is its upper-cased form; the
			// display format is copied from the change WEIGHT field.
			DoubleField effectField = FieldFactory.init(builder, effectCode, effectCode.toUpperCase()).asDouble(EffectOverrideChangeType.WEIGHT.getDoubleDisplayFormat());
			effectFieldByEffectId.put(tEffectOverrideTypeMo.get(TEffectOverrideType.ID), effectField);
			effectField.registerAdditionalData(EFFECT_ID, tEffectOverrideTypeMo.get(TEffectOverrideType.ID));
		}

		return builder.getObjectType();
	}

	public Integer getTargetFieldId(Field matrixField) {
		return EFFECT_ID.getAdditionalData(matrixField);
	}

	/**
	 * Reads the new weight from the row, the source from the row key and the target from the
	 * column's EFFECT_ID. It then finds the matching change in the manager's MoSet and writes
	 * through the moSet parameter. A null, NaN or near-zero weight deletes an off-diagonal change
	 * but keeps or creates a 0 on the diagonal, because a missing diagonal change means 1. A
	 * diagonal weight of 1 deletes any stored change. Any other weight updates the existing change
	 * or creates a new one.
	 */
	public MoUpdateListener convertMatrixLineUpdateIntoEffectOverrideChanges(MoSet moSet, NextIdProvider nextIdProvider) {
		return (matrixMo, matrixField, value) -> {
			Double weight = (Double) matrixMo.get(matrixField);
			Integer sourceEffectId = matrixMo.get(getSourceEffectField());
			Integer targetEffectId = getTargetFieldId(matrixField);

			MoList effectOverrideChangesMos = this.moSet.getAll(
					EffectOverrideChangeType.INSTANCE,
					new AndFilter(
							new MoFieldFilter(EffectOverrideChangeType.RULE_ID, matrixMo.get(getRuleIdField())),
							new MoFieldFilter(EffectOverrideChangeType.SOURCE_EFFECT, sourceEffectId),
							new MoFieldFilter(EffectOverrideChangeType.TARGET_EFFECT, targetEffectId)
					)
			);

			// Only the first matching change is used.
			ManagedObject effectOverrideChangeMo = effectOverrideChangesMos.getFirstOrNull();

			if (DoubleUtils.isNaNOrNullOrAlmostZero(weight)) {
				if (null != effectOverrideChangeMo) {
					if (EffectOverrideUtils.isDiagonal(sourceEffectId, targetEffectId)) {
						// Sur la diagonale, on garde le changement avec un poids à 0 au lieu de le supprimer
						moSet.update(effectOverrideChangeMo.getKey(), EffectOverrideChangeType.WEIGHT, 0d);
					} else {
						moSet.delete(effectOverrideChangeMo.getKey());
					}
				} else if (EffectOverrideUtils.isDiagonal(sourceEffectId, targetEffectId)) {
					createNewEffectOverrideChange(matrixMo, 0d, sourceEffectId, targetEffectId, nextIdProvider, moSet);
				}
			} else {
				if (EffectOverrideUtils.isDiagonal(sourceEffectId, targetEffectId) && DoubleUtils.equals(weight, 1d)) {
					// Un poids de 1 sur la diagonale n'est pas stocké
					if (null != effectOverrideChangeMo) {
						moSet.delete(effectOverrideChangeMo.getKey());
					}
					return;
				}
				if (null != effectOverrideChangeMo) {
					moSet.update(effectOverrideChangeMo.getKey(), EffectOverrideChangeType.WEIGHT, weight);
				} else {
					createNewEffectOverrideChange(matrixMo, weight, sourceEffectId, targetEffectId, nextIdProvider, moSet);
				}
			}
		};
	}

	private void createNewEffectOverrideChange(ManagedObject matrixMo, Double weight, Integer sourceEffectId, Integer targetEffectId, NextIdProvider nextIdProvider, MoSet moSet) {
		// The new change gets a single-field key from nextIdProvider and copies the rule id from
		// the matrix row.
		Key key = KeyBuilder.createSingle(EffectOverrideChangeType.INSTANCE, nextIdProvider.nextId());
		moSet.create(key);
		moSet.update(key, EffectOverrideChangeType.RULE_ID, matrixMo.get(getRuleIdField()));
		moSet.update(key, EffectOverrideChangeType.SOURCE_EFFECT, sourceEffectId);
		moSet.update(key, EffectOverrideChangeType.TARGET_EFFECT, targetEffectId);
		moSet.update(key, EffectOverrideChangeType.WEIGHT, weight);
	}

	/**
	 * Adds every effect column of the row, each value passing through DoubleUtils.getDouble.
	 */
	double computeWeightSumFor(ManagedObject matrixLineMo) {
		double sum = 0d;
		for (DoubleField field : effectFieldByEffectId.values()) {
			sum += DoubleUtils.getDouble(matrixLineMo.get(field));
		}

		return sum;
	}

	/**
	 * Valid when the sum minus 1 is almost zero; for example, 0.6 + 0.4 gives 0 and is valid,
	 * while 0.6 + 0.3 gives -0.1 and is not.
	 */
	boolean isWeightSumIsValidFor(ManagedObject matrixLineMo) {
		return DoubleUtils.isNaNOrNullOrAlmostZero(computeWeightSumFor(matrixLineMo) - 1d);
	}
}
