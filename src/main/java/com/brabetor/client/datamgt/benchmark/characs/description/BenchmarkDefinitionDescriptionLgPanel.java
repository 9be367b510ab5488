/*
 * Shows and edits the per-language descriptions of one benchmark, split by its definition periods,
 * on top of the generic description panel. The constructor hands the period type to the parent as
 * the entity type, along with a query that loads every description row of the benchmark and a
 * table filter that keeps only the rows of the selected period. Creating a description and listing
 * the languages already used both read the begin date of the last selected period. A period must
 * therefore be selected before either is called. New rows go into the shared MoSet with empty
 * plain and HTML text.
 */
package com.brabetor.client.datamgt.benchmark.characs.description;

import com.brabetor.client.datamgt.benchmark.characs.graphicmodel.BenchmarkDefinitionPeriodType;
import com.brabetor.client.panels.description.AbstractEntityDescriptionLgPanel;
import com.brabetor.client.panels.description.LgTableFilter;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.misc.BenchmarkDefinitionDescriptionLgType;
import com.brabetor.metamodel.tech.TechModuleLangType;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BenchmarkDefinitionDescriptionLgPanel extends AbstractEntityDescriptionLgPanel {

	/**
	 * Fixed for the panel's lifetime; it is part of every description key, filter and query built
	 * here.
	 */
	private final int benchmarkId;

	public BenchmarkDefinitionDescriptionLgPanel(int benchmarkId, MoSet moSet, MoAccess moAccess,
			MoSelectionHandler selectionHandler, boolean isRightReadOnly) {
		// The filter and query come from static helpers because arguments to super cannot use
		// instance fields, which are not yet assigned at that point.
		super(BenchmarkDefinitionPeriodType.INSTANCE,
				new BenchmarkDefinitionDescriptionLgType.BenchmarkDefinitionDescriptionLg(),
				createLgTableFilter(benchmarkId), createSpecificQuery(benchmarkId, moAccess), moSet, moAccess,
				selectionHandler, isRightReadOnly);
		this.benchmarkId = benchmarkId;
	}

	@Override
	protected void selectDefaultLg(ManagedObject mo) {
		// no default language is selected
	}

	@Override
	public void createDescriptionLgMo(ManagedObject selectedTechModuleLangMo) {
		// A description row is identified by benchmark id, selected period begin date and language
		// ISO code together, so each language can exist once per period.
		Key descriptionLgKey = KeyBuilder.init(BenchmarkDefinitionDescriptionLgType.INSTANCE)
				.set(BenchmarkDefinitionDescriptionLgType.BENCHMARK_ID, benchmarkId)
				.set(BenchmarkDefinitionDescriptionLgType.BEGIN_DATE, getSelectedDate())
				.set(BenchmarkDefinitionDescriptionLgType.LANGUAGE_ISO_CODE,
						selectedTechModuleLangMo.get(TechModuleLangType.LANGUAGE_ISO_CODE))
				.getKey();
		// The row must be created before the update calls, because they address it by this key.
		moSet.create(descriptionLgKey);
		moSet.update(descriptionLgKey, BenchmarkDefinitionDescriptionLgType.TECH_USER, moAccess.getUserId());
		// Empty strings rather than null, so a new row starts with blank text in both formats.
		moSet.update(descriptionLgKey, BenchmarkDefinitionDescriptionLgType.PLAIN_TEXT_DESCRIPTION, "");
		moSet.update(descriptionLgKey, BenchmarkDefinitionDescriptionLgType.HTML_DESCRIPTION, "");
	}

	@Override
	public Set<String> getAlreadyUsedIsoCodes() {
		// Reads the shared moSet, where createDescriptionLgMo adds its rows, so languages added in
		// this panel count as used for the selected period.
		List<ManagedObject> descriptionLgMos = moSet.getAll(BenchmarkDefinitionDescriptionLgType.INSTANCE,
				new AndFilter(
						new MoFieldFilter(BenchmarkDefinitionDescriptionLgType.BENCHMARK_ID, benchmarkId),
						new MoFieldFilter(BenchmarkDefinitionDescriptionLgType.BEGIN_DATE, getSelectedDate())));
		List<String> isoCodes = MoUtils.getValues(descriptionLgMos,
				BenchmarkDefinitionDescriptionLgType.LANGUAGE_ISO_CODE);
		// A set drops repeated codes.
		return new HashSet<>(isoCodes);
	}

	private Date getSelectedDate() {
		// entityObjectype is the period type passed to super, so this is the selected period; its
		// result is dereferenced directly, so a period must be selected.
		ManagedObject definitionPeriodMo = (selectionHandler.getLastSelectedMo(entityObjectype));
		return definitionPeriodMo.get(BenchmarkDefinitionPeriodType.BEGIN_DATE);
	}

	private static LgTableFilter createLgTableFilter(int benchmarkId) {
		return new BenchmarkDefinitionLgTableFilter(benchmarkId);
	}

	private static MoQuery createSpecificQuery(int benchmarkId, MoAccess moAccess) {
		// Restricted to the benchmark only; the table filter does the split by period on the
		// loaded rows.
		return moAccess.startQuery(BenchmarkDefinitionDescriptionLgType.INSTANCE,
				Constraints.equal(BenchmarkDefinitionDescriptionLgType.BENCHMARK_ID, benchmarkId)).selectAll();
	}

	/**
	 * Holds the begin date of the current period, refreshed through updateEntityMo, and accepts
	 * only description rows of that benchmark and date.
	 */
	private static class BenchmarkDefinitionLgTableFilter implements LgTableFilter {

		private final Integer benchmarkId;
		private Date beginDate;

		private BenchmarkDefinitionLgTableFilter(Integer benchmarkId) {
			this.benchmarkId = benchmarkId;
		}

		@Override
		public void updateEntityMo(ManagedObject mo) {
			// A null selection clears the date, which makes accept reject every row.
			this.beginDate = mo == null ? null : (Date) mo.get(BenchmarkDefinitionPeriodType.BEGIN_DATE);
		}

		@Override
		public boolean accept(ManagedObject descriptionLgMo) {
			// With no benchmark id or no selected period, the table stays empty.
			if (benchmarkId == null || beginDate == null)
				return false;
			return Utils.equals(benchmarkId, descriptionLgMo.get(BenchmarkDefinitionDescriptionLgType.BENCHMARK_ID))
					&& Utils.equals(beginDate,
							descriptionLgMo.get(BenchmarkDefinitionDescriptionLgType.BEGIN_DATE));
		}
	}
}
