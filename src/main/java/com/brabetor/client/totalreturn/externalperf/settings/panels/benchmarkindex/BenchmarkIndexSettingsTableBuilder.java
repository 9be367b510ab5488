/*
 * Describes how rows of total-return settings held in a MoSet are shown and edited in a table.
 * get() chains column definitions onto a JMoTableBuilder. Two coloured columns show the setting's
 * entity type and entity, and editable columns follow for frequency, currency, reference type,
 * reference and tag. The two nested stringifiers produce the text for the coloured columns. The
 * entity stringifier resolves ENTITY_ID against the same set as a benchmark or a composite index.
 * The constructor only stores its collaborators, so each call to get() builds a new, independent
 * table builder.
 */
package com.brabetor.client.totalreturn.externalperf.settings.panels.benchmarkindex;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.currencies.CurrencyEditorProvider;
import com.brabetor.client.totalreturn.externalperf.settings.panels.GuiseReadOnlyCellEditorProvider;
import com.brabetor.client.totalreturn.externalperf.settings.panels.RefEntityTypeStringifier;
import com.brabetor.client.totalreturn.externalperf.settings.panels.ReferenceCellEditorProvider;
import com.brabetor.client.totalreturn.externalperf.settings.panels.SettingsTableRendererParameters;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;
import com.brabetor.metamodel.typology.TEntityTypeType;

import javax.swing.SwingConstants;
import java.util.Date;

public class BenchmarkIndexSettingsTableBuilder {

	private final MoSet moSet;
	private final MoSelectionHandler selectionHandler;
	private final MoDescriptionHandler descriptionHandler;
	private final MoStatusProvider statusProvider;
	/**
	 * Passed both to the table builder and to the currency editor provider, so one flag governs
	 * the whole table's editability.
	 */
	private final boolean isRightReadOnly; 
	
	public BenchmarkIndexSettingsTableBuilder(MoSet moSet, MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler,
			MoStatusProvider statusProvider, boolean isRightReadOnly) {
		this.moSet = moSet;
		this.selectionHandler = selectionHandler;
		this.descriptionHandler = descriptionHandler;
		this.statusProvider = statusProvider;
		this.isRightReadOnly = isRightReadOnly;
	}
	
	/**
	 * Columns appear in the order they are chained. Each setCurrentColumnToolTip or
	 * setCurrentColumnAlign call applies to the column added just before it, so moving a line
	 * moves its tooltip or alignment with it.
	 */
	@SuppressWarnings("unchecked")
	public JMoTableBuilder get() {
		
		// One renderer-parameter instance is shared by every column of the table.
		RendererParameters rendererParams = new SettingsTableRendererParameters(moSet);
		
		return JMoTableBuilder.init(TotalReturnSettingType.INSTANCE, moSet, selectionHandler, descriptionHandler, statusProvider, isRightReadOnly)
				.differentiateEditedObject()
				.addColorColumn(descriptionHandler.getName(TEntityTypeType.INSTANCE), new SettingEntityTypeMoStringifier(descriptionHandler), rendererParams)
				.addColorColumn(descriptionHandler.getName(TotalReturnSettingType.ENTITY_ID), new SettingEntityMoStringifier(false), rendererParams)
				.setCurrentColumnToolTip(new SettingEntityMoStringifier(true))
				.addEditableColumn(TotalReturnSettingType.PERF_FREQUENCY_ID, new GuiseReadOnlyCellEditorProvider(TotalReturnSettingType.PERF_FREQUENCY_ID), rendererParams)
				.addEditableColumn(TotalReturnSettingType.TARGET_CURRENCY_ID, new CurrencyEditorProvider(isRightReadOnly, TotalReturnSettingType.TARGET_CURRENCY_ID), rendererParams)
				.addEditableColumn(TotalReturnSettingType.REF_ENTITY_TYPE_ID, 
						false, new OrFilter(new MoFieldFilter(TEntityTypeType.ID, -1), new MoFieldFilter(TEntityTypeType.ID, 2), new MoFieldFilter(TEntityTypeType.ID, 4)), rendererParams)
				.setCurrentColumnToolTip(new RefEntityTypeStringifier(descriptionHandler))
				.addEditableColumn(TotalReturnSettingType.REF_ID, new ReferenceCellEditorProvider(), rendererParams)
				.setCurrentColumnAlign(SwingConstants.LEFT)
				.addEditableColumn(TotalReturnSettingType.TOTAL_RETURN_SETTING_TAG_ID, true, rendererParams);
	}

	/**
	 * Renders the entity a setting refers to. ENTITY_TYPE_ID picks the lookup type: BENCHMARK
	 * resolves to BenchmarkType and INDEX to CompositeIndexType. Any other entity type falls
	 * through and yields an empty string.
	 */
	private static class SettingEntityMoStringifier implements MoStringifier{
		
		private final boolean forToolTip;
		
		private SettingEntityMoStringifier(boolean forToolTip) {
			this.forToolTip = forToolTip;
		}
		
		@Override
		public String toString(ManagedObject perfSettingMo, ReadOnlyMoSet moSet) {
			StringBuilder out = new StringBuilder();
			// A null row renders as empty text instead of failing on the field lookups below.
			if (perfSettingMo == null){
			    return "";
            }
			
			if (IntegerUtils.equals(perfSettingMo.get(TotalReturnSettingType.ENTITY_TYPE_ID), TEntityTypeType.BENCHMARK)) {
				ManagedObject benchmarkMo = moSet.findMo(KeyBuilder.createSingle(BenchmarkType.INSTANCE, perfSettingMo.get(TotalReturnSettingType.ENTITY_ID)));
				// If the benchmark is not in the set, the method returns the restricted label
				// followed by the raw id in brackets, for example "<restricted> [42]". It returns
				// early, so no deactivated suffix is added.
				if (benchmarkMo == null) {
					return ATRResource.getString("group.management.restricted") + " [" + perfSettingMo.get(TotalReturnSettingType.ENTITY_ID) + "]";
				} else {
					out.append(TypeStringifiers.getStringifier(BenchmarkType.INSTANCE).toString(benchmarkMo, moSet));
                    Date closingDate = benchmarkMo.get(BenchmarkType.CLOSING_DATE);
                    // The suffix is added only in tooltip mode, only when a closing date exists
                    // and only when the current time is after it. A benchmark closed yesterday
                    // shows "Name (<desactivated>)", while a null closing date shows just "Name".
                    if (forToolTip && closingDate != null) {
                        if (DateUtils.isAfter(new Date(), closingDate)) {
                            out.append(" (").append(ATRResource.getString("desactivated")).append(")");
                        }
                    }
				}
			} else if (IntegerUtils.equals(perfSettingMo.get(TotalReturnSettingType.ENTITY_TYPE_ID), TEntityTypeType.INDEX)) {
				ManagedObject indexMo = moSet.findMo(KeyBuilder.createSingle(CompositeIndexType.INSTANCE, perfSettingMo.get(TotalReturnSettingType.ENTITY_ID)));
				if (indexMo == null) {
					return ATRResource.getString("group.management.restricted") + " [" + perfSettingMo.get(TotalReturnSettingType.ENTITY_ID) + "]";
				} else {
					out.append(TypeStringifiers.getStringifier(CompositeIndexType.INSTANCE).toString(indexMo, moSet));
					Date closeDate = indexMo.get(CompositeIndexType.CLOSE_DATE);
					if (forToolTip && closeDate != null) {
						if (DateUtils.isAfter(new Date(), closeDate)) {
							out.append(" (").append(ATRResource.getString("desactivated")).append(")");
						}
					}
				}
			}

			// Holds the stringified entity plus any suffix, or stays empty when the entity type
			// matched neither branch.
			return out.toString();
		}
	}

	/**
	 * Shows the localized name of the object type that TEntityTypeType maps the row's
	 * ENTITY_TYPE_ID to. An entity type with no mapping shows an empty cell.
	 */
	private static class SettingEntityTypeMoStringifier implements MoStringifier{
		
		private final MoDescriptionHandler descriptionHandler;
	
		private SettingEntityTypeMoStringifier(MoDescriptionHandler descriptionHandler) {
			this.descriptionHandler = descriptionHandler;
		}

		@Override
		public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
			ObjectType objectTypeFromEntityType = TEntityTypeType.getObjectTypeFromEntityType(mo.get(TotalReturnSettingType.ENTITY_TYPE_ID));
			if (objectTypeFromEntityType == null){
			    return "";
            }
			return descriptionHandler.getName(objectTypeFromEntityType);
		}
	}
}
