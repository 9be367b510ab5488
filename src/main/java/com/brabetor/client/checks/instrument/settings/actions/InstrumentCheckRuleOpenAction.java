/*
 * Opens the instrument check rule frame for a rule id taken from a supplier. One factory takes any
 * supplier and leaves the action disabled for the caller to enable. The other tracks selections of
 * rule and rule XML objects, remembers the id of the last one selected, and enables the action
 * only while a selected object has a real key. Both require the instrument data checks setting
 * right.
 */
package com.brabetor.client.checks.instrument.settings.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.InstrumentCheckRuleFrameType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.action.ActionInfoBuilder;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckRuleType;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckRuleXmlType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.util.function.Supplier;

public class InstrumentCheckRuleOpenAction extends MoOpenFrameAction {

	private final Supplier<Integer> ruleIdSupplier;

	public static InstrumentCheckRuleOpenAction create(MoAccess moAccess, Supplier ruleIdSupplier) {
		return new InstrumentCheckRuleOpenAction(moAccess, ruleIdSupplier);
	}

	public static InstrumentCheckRuleOpenAction create(MoSelectionHandler selectionHandler, MoAccess moAccess) {
		return new InstrumentCheckRuleOpenAction(selectionHandler, moAccess);
	}

	@Override
	public void actionPerformed() {
		// The id may still be null if no rule or rule XML object has been selected, and it is
		// passed to the frame unchecked.
		ManagedObject frameMo = InstrumentCheckRuleFrameType.frameMo(ruleIdSupplier.get());
		FrameManager.open(frameMo);
	}

	private InstrumentCheckRuleOpenAction(MoAccess moAccess, Supplier ruleIdSupplier) {
		super(ActionInfoBuilder.init().withLabel(ATRResource.getStringWithEllipse("checks.data.view.rule")).withIcon(IconsResource.getImageIcon("instrument.check.rule")).get());

		this.ruleIdSupplier = ruleIdSupplier;
		changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.INSTRUMENT_DATA_CHECKS_SETTING));

		setEnabled(false);
	}

	/**
	 * Chains to the other constructor first, so the RuleIdSupplier registers its listeners on the
	 * handler before the enabling listeners below.
	 */
	private InstrumentCheckRuleOpenAction(MoSelectionHandler selectionHandler, MoAccess moAccess) {
		this(moAccess, new RuleIdSupplier(selectionHandler));

		selectionHandler.addListener(InstrumentCheckRuleType.INSTANCE, new MoSingleSelectionListener() {

			@Override
			public void moSelected(ManagedObject mo) {
				// A null selection, or one whose key equals Key.NULL, disables the action.
				InstrumentCheckRuleOpenAction.this
						.setEnabled(mo != null && !Key.NULL.equals(mo.getKey()));
			}
		});

		selectionHandler.addListener(InstrumentCheckRuleXmlType.INSTANCE, new MoSingleSelectionListener() {

			@Override
			public void moSelected(ManagedObject mo) {
				InstrumentCheckRuleOpenAction.this
						.setEnabled(mo != null && !Key.NULL.equals(mo.getKey()));
			}
		});
		setEnabled(false);
	}

	/**
	 * Keeps the id of the most recent non-null rule or rule XML selection. A null selection leaves
	 * the old id in place, while the enabling listeners then disable the action.
	 */
	private static class RuleIdSupplier implements Supplier<Integer> {
		private Integer ruleId;

		RuleIdSupplier(MoSelectionHandler selectionHandler) {
			selectionHandler.addListener(InstrumentCheckRuleType.INSTANCE, new MoSingleSelectionListener() {

				@Override
				public void moSelected(ManagedObject mo) {
					if (mo != null) {
						set(mo.get(InstrumentCheckRuleType.ID));
					}
				}
			});
			selectionHandler.addListener(InstrumentCheckRuleXmlType.INSTANCE, new MoSingleSelectionListener() {

				@Override
				public void moSelected(ManagedObject mo) {
					if (mo != null) {
						set(mo.get(InstrumentCheckRuleXmlType.ID));
					}
				}
			});
		}

		@Override
		public Integer get() {
			return ruleId;
		}

		private void set(Integer ruleId) {
			this.ruleId = ruleId;
		}
	};
}
