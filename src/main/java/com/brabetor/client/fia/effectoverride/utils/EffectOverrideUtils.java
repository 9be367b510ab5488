/*
 * Static helpers shared by the effect override screens and the matrix manager. createMoSet builds
 * the working MoSet from cached typology, instruments, the initial effect types and folders, and
 * queried rules, templates, changes, template-rule links and portfolios. isDiagonal is the
 * source-equals-target test that decides the special weight rules in the matrix write-back
 * listener. The zero-to-null listener blanks near-zero matrix cells, and refreshTree rebuilds a
 * hierarchy while keeping the tree's visible state.
 */
package com.brabetor.client.fia.effectoverride.utils;

import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.jtree.JMoTreeState;
import com.brabetor.metamodel.functions.rate.EffectOverrideChangeType;
import com.brabetor.metamodel.functions.rate.EffectOverrideRuleType;
import com.brabetor.metamodel.functions.rate.EffectOverrideTemplateRuleAssocType;
import com.brabetor.metamodel.functions.rate.EffectOverrideTemplateType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.misc.FolderLgType;
import com.brabetor.metamodel.misc.FolderType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TFixedIncomeCategoryLgType;
import com.brabetor.metamodel.typology.TFixedIncomeCategoryType;
import com.brabetor.metamodel.typology.TInstrumentTypeLgType;
import com.brabetor.metamodel.typology.TInstrumentTypeType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.metamodel.typology.internaltypology.TEffectOverrideType;

public class EffectOverrideUtils {

	public static final int FIRST_ORDER = 0;

	/**
	 * Resolves the effect the link field points to, then renders it with the TEffectOverrideType
	 * stringifier.
	 */
	public static String getEffectName(LinkField effectField, ManagedObject managedObject, ReadOnlyMoSet moSet) {
		ManagedObject tEffectOverrideMo = MoLinkUtils.findTargetMo(managedObject, effectField, moSet);
		return TypeStringifiers.getStringifier(TEffectOverrideType.INSTANCE).toString(tEffectOverrideMo, moSet);
	}

	/**
	 * Only an explicit FALSE counts as not alive; a null IS_ALIVE is treated as alive.
	 */
	public static boolean isNotAlive(ManagedObject effectOverrideRuleMo) {
		return Boolean.FALSE.equals(effectOverrideRuleMo.get(EffectOverrideRuleType.IS_ALIVE));
	}

	public static MoSet createMoSet(MoAccess moAccess) {
		// Instruments are reached through the cached instrument MoSet as a delegate rather than
		// added as objects. Folders are limited to TYPE_ID 1. Portfolios are limited by the
		// without-GIPS constraint or the all-portfolios id, selecting only NAME and CODE.
		MoSetBuilder moSetBuilder = MoSetBuilder.init(moAccess.getLocale())
				.addAll(moAccess.getFromCache(
						TInstrumentTypeType.INSTANCE,
						TInstrumentTypeLgType.INSTANCE,
						TFixedIncomeCategoryType.INSTANCE,
						TFixedIncomeCategoryLgType.INSTANCE,
						TIndicatorTypeType.INSTANCE
				)).useDelegate(InstrumentType.INSTANCE, moAccess.getCachedMoSet(InstrumentType.INSTANCE)
		).addAll(TEffectOverrideType.INSTANCE.getInitialMos())
				.addAll(FolderType.INSTANCE.getInitialMos().filter(FolderType.TYPE_ID, 1))
				.addAll(FolderLgType.INSTANCE.getInitialMos())
				.addAll(moAccess.runQueries(
						moAccess.startQuery(EffectOverrideRuleType.INSTANCE).selectAll(),
						moAccess.startQuery(EffectOverrideTemplateType.INSTANCE).selectAll(),
						moAccess.startQuery(EffectOverrideChangeType.INSTANCE).selectAll(),
						moAccess.startQuery(EffectOverrideTemplateRuleAssocType.INSTANCE).selectAll(),
						moAccess.startQuery(PortfolioType.INSTANCE, Constraints.or(PortfolioConstraints.getWithoutGipsConstraint(), Constraints.equal(PortfolioType.ID, PortfolioType.ALL_PORTFOLIOS_ID)))
								.select(PortfolioType.NAME)
								.select(PortfolioType.CODE)
				));
		return moSetBuilder.getMoSet();
	}

	public static void refreshTree(HierarchyManager hierarchyManager, JMoTreePanel treePanel) {
		// The state is captured before reset and restored after it, so expansion and selection
		// survive the rebuilt hierarchy.
		JMoTreeState treeOldState = treePanel.getTree().getCurrentState();
		hierarchyManager.reset();
		treeOldState.restore();
	}

	public static boolean isDiagonal(Integer sourceEffectId, Integer targetEffectId) {
		// sourceEffectId must not be null, since equals is called on it.
		return sourceEffectId.equals(targetEffectId);
	}

	// Remplace les poids nuls ou quasi nuls par null
	public static MoUpdateListener convertZeroToNullForWeightValues(MoSet moSet) {
		return (matrixMo, matrixField, value) -> {
			Double weight = (Double) matrixMo.get(matrixField);
			// The null check avoids writing null over a cell that is already null; NaN and
			// near-zero values such as 1e-12 become null.
			if (DoubleUtils.isNaNOrNullOrAlmostZero(weight) && weight != null) {
				moSet.update(matrixMo.getKey(), matrixField, null);
			}
		};
	}
}
