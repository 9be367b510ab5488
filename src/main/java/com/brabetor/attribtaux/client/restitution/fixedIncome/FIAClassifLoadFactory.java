/*
 * Builds, without running them, the batch of queries that loads classification data for one
 * attribution result of a portfolio. Each call to create first adds the fixed part: segmentation
 * groups, labels and hierarchy, the favorite external codes parameter, the portfolio name, the
 * master portfolio name, the link row and the hide-off-portfolio parameter. It then adds the
 * segment, benchmark, instrument and configuration lookups. These are keyed either on ids
 * collected from the simulation result set or on joins with the stored result rows, and only
 * stored mode adds the accounting effects query. The master portfolio query joins PortfolioType.ID
 * to the link's MASTER_PTF_ID for this portfolio and configuration, and requires both master ids
 * to be non-null, so it finds nothing when no master is linked.
 */
package com.brabetor.attribtaux.client.restitution.fixedIncome;

import com.brabetor.client.utils.params.ExternalCodesRequest;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.results.AttrAccountingEffectsType;
import com.brabetor.metamodel.results.AttrResult;
import com.brabetor.metamodel.segmentation.UdGroupLgType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.segmentation.UdSegmentLgType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.TPortfConfigType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Builds the query batch for classification data of one attribution result; a simulation reads
 * benchmark, instrument and configuration ids from in-memory results instead of joining on stored
 * results.
 */
public class FIAClassifLoadFactory {

	/**
	 * Used both to start every query and to supply the locale language that filters the label
	 * queries.
	 */
	private final MoAccess moAccess;
	/**
	 * Null in stored mode; it is read only when simulation is true.
	 */
	private final MoSet resultForSimulationMoSet;
	/**
	 * Fixed at construction, so one factory always builds queries for the same mode.
	 */
	private final boolean simulation;

	/**
	 * Holds only the access and the optional simulation results; queries are built on each create
	 * call.
	 */
	public FIAClassifLoadFactory(final MoAccess moAccess,
			final MoSet resultForSimulationMoSet) {
		super();
		this.moAccess = moAccess;
		this.resultForSimulationMoSet = resultForSimulationMoSet;
		// Simulation mode is set only by a non-null simulation result set; null means stored
		// results are queried.
		this.simulation = resultForSimulationMoSet != null;
	}

	/**
	 * Queries run in this order: segmentation, favorite external codes, portfolio and master
	 * portfolio, link, hide-off-portfolio parameter, then the branch-specific queries.
	 */
	public MoQuery[] create(final Integer portfId, final Integer segmentId,
			final Integer configurationId, final Integer frequencyId,
			final Date calculDate, final AttrResult attrResult) {

		// A list is used because the branches add different counts: the fixed part has eight
		// queries, simulation adds six and stored mode seven.
		final List<MoQuery> queries = new ArrayList<MoQuery>();

		// The static helper is reused here, so the batch starts with the three segmentation
		// queries for segmentId.
		queries.addAll(Arrays.asList(createMoQueryToloadSegmentationData(
				segmentId, moAccess)));
		// The favorite external codes parameter is loaded in both modes, next to the three
		// external code columns that the instrument reference queries select.
		queries.add(ExternalCodesRequest
				.getFavoriteExternalCodesParamQuery(moAccess));
		// Load portfolio
		queries.addAll(Arrays.asList(new MoQuery[] {
				moAccess.startQuery(PortfolioType.INSTANCE,
						Constraints.equal(PortfolioType.ID, portfId))
						.select(PortfolioType.NAME),
				moAccess.startQuery(
						PortfolioType.INSTANCE,
						Constraints.and(new Constraint[] {
								Constraints.equal(PortfolioType.ID,
								ATTRLinkAttrPtfBenchType.MASTER_PTF_ID),
								Constraints.equal(ATTRLinkAttrPtfBenchType.ATPTF_ID,
										portfId),
								Constraints.equal(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID,
										configurationId),
								Constraints
										.isNotNull(ATTRLinkAttrPtfBenchType.MASTER_PTF_ID),
								Constraints
										.isNotNull(ATTRLinkAttrPtfBenchType.MASTER_PTF_CONFIG_ID) }))
						.select(PortfolioType.NAME),
				moAccess.startQuery(
						ATTRLinkAttrPtfBenchType.INSTANCE,
						Constraints.and(
								Constraints.equal(
										ATTRLinkAttrPtfBenchType.ATPTF_ID,
										portfId),
								Constraints.equal(
										ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID,
										configurationId)))
						.select(ATTRLinkAttrPtfBenchType.CURRENCY_VALUATION_POINT_ID)
						.select(ATTRLinkAttrPtfBenchType.MASTER_PTF_ID)
						.select(ATTRLinkAttrPtfBenchType.MASTER_PTF_CONFIG_ID),
				moAccess.startQuery(
						ATTRParamType.INSTANCE,
						Constraints.equal(ATTRParamType.ATTR_NAME,
								ATTRParamType.MO_DEFAULT_HIDE_OFF_PORTFOLIO_SECURITIES
										.get(ATTRParamType.ATTR_NAME)))
						.selectAll() }));

		// In simulation the segment is loaded by segmentId and its labels by id and language,
		// while stored mode loads every segment and every label in the locale language.
		if (simulation) {
			// The ids come from the results already in memory, so the IN constraints below can be
			// empty when the simulation holds no rows of this type.
			final MoList results = resultForSimulationMoSet.getAll(attrResult
					.getObjectType());
			// getUniqueValues returns a Set, so duplicates collapse: for example, 40 result rows
			// spread over 3 benchmarks give an IN list of 3 ids.
			final Set<Integer> benchIds = results.getUniqueValues(attrResult
					.getBenchmarkField());
			// The same instrument ids feed both the instrument reference and the instrument
			// queries; unlike stored mode, no enabled-instrument constraint is applied here.
			final Set<Integer> instrIds = results.getUniqueValues(attrResult
					.getInstrumentField());

			// Configuration ids are collected inline from the same result list, so the
			// configuration names also cover only configurations present in memory.
			queries.addAll(Arrays
					.asList(new MoQuery[] {
							moAccess.startQuery(UdSegmentType.INSTANCE,
									Constraints.equal(UdSegmentType.ID, segmentId))
									.selectAll(),
							moAccess.startQuery(
									UdSegmentLgType.INSTANCE,
									Constraints.and(Constraints.equal(UdSegmentType.ID, segmentId),
											Constraints.equal(UdSegmentLgType.LANGUAGE_ISO_CODE,
													moAccess.getLocale()
															.getLanguage())))
									.selectAll(),
							moAccess.startQuery(BenchmarkType.INSTANCE,
									Constraints.in(BenchmarkType.BENCH_ID,
											benchIds)).select(
									BenchmarkType.BENCH_NAME),
							moAccess.startQuery(
									ATTRInstrRefType.INSTANCE,
									Constraints.in(ATTRInstrRefType.ID,
											instrIds))
									.select(ATTRInstrRefType.NAME)
									.select(ATTRInstrRefType.CODE)
									.select(ATTRInstrRefType.EXTERNAL_CODE_1)
									.select(ATTRInstrRefType.EXTERNAL_CODE_2)
									.select(ATTRInstrRefType.EXTERNAL_CODE_3),
							moAccess.startQuery(
									ATTRInstrumentType.INSTANCE,
									Constraints.in(ATTRInstrumentType.ID,
											instrIds))
									.select(ATTRInstrumentType.INSTR_TYPE_ID),
							moAccess.startQuery(
									TPortfConfigType.INSTANCE,
									Constraints.in(
											TPortfConfigType.ID,
											results.getUniqueValues(attrResult
													.getConfigurationField())))
									.select(TPortfConfigType.EXT_NAME) }));

		} else {

			// Shared filter that ties each joined lookup to the stored result rows of this
			// portfolio, date, frequency and configuration.
			final Constraint attrResInfo = Constraints.and(new Constraint[] {
					Constraints.equal(attrResult.getPortfolioField(), portfId),
					Constraints.equal(attrResult.getCalculDateField(), calculDate),
					Constraints.equal(attrResult.getFrequencyField(), frequencyId),
					Constraints.equal(attrResult.getConfigurationField(), configurationId) });

			// Each lookup here equals its id to the matching result field and requires that field
			// to be non-null. The instrument query also equals ATTRInstrumentType.ID to
			// ATTRInstrRefType.ID and adds the enabled-instrument constraint. Only this branch
			// loads accounting effects, matched on the result type's id.
			queries.addAll(Arrays.asList(new MoQuery[] {
					moAccess.startQuery(UdSegmentType.INSTANCE).selectAll(),
					moAccess.startQuery(
							UdSegmentLgType.INSTANCE,
							Constraints.equal(UdSegmentLgType.LANGUAGE_ISO_CODE,
									moAccess.getLocale().getLanguage()))
							.selectAll(),
					moAccess.startQuery(
							BenchmarkType.INSTANCE,
							Constraints.and(new Constraint[] { Constraints.equal(BenchmarkType.BENCH_ID,
									attrResult.getBenchmarkField()), Constraints
									.isNotNull(attrResult.getBenchmarkField()),
									attrResInfo })).select(BenchmarkType.BENCH_NAME),
					moAccess.startQuery(
							ATTRInstrRefType.INSTANCE,
							Constraints.and(new Constraint[] { Constraints.equal(ATTRInstrRefType.ID,
									attrResult.getInstrumentField()), Constraints
									.isNotNull(attrResult.getInstrumentField()),
									attrResInfo })).select(ATTRInstrRefType.CODE)
							.select(ATTRInstrRefType.EXTERNAL_CODE_1)
							.select(ATTRInstrRefType.EXTERNAL_CODE_2)
							.select(ATTRInstrRefType.EXTERNAL_CODE_3)
							.select(ATTRInstrRefType.NAME),
					moAccess.startQuery(
							ATTRInstrumentType.INSTANCE,
							Constraints.and(new Constraint[] { Constraints.equal(ATTRInstrumentType.ID,
									ATTRInstrRefType.ID), Constraints.equal(
									ATTRInstrRefType.ID, attrResult.getInstrumentField()),
									ATTRInstrumentType.getInstrumentEnabledConstraint(),
									Constraints.isNotNull(attrResult.getInstrumentField()),
									attrResInfo })).select(ATTRInstrumentType.INSTR_TYPE_ID),
					moAccess.startQuery(
							TPortfConfigType.INSTANCE,
							Constraints.and(new Constraint[] { Constraints.equal(TPortfConfigType.ID,
									attrResult.getConfigurationField()), Constraints
									.isNotNull(attrResult.getConfigurationField()),
									attrResInfo })).select(TPortfConfigType.EXT_NAME),
					moAccess.startQuery(
							AttrAccountingEffectsType.INSTANCE,
							Constraints.and(Constraints.equal(
									AttrAccountingEffectsType.ID,
									attrResult.getId()), attrResInfo)).selectAll() }));
		}
		// The array is sized from the list, so it holds 14 queries in simulation and 15 in stored
		// mode.
		return queries.toArray(new MoQuery[queries.size()]);
	}

	/**
	 * Loads groups, group labels in the locale's language and hierarchy rows for one segment;
	 * group labels and hierarchy are joined through the group id.
	 */
	public static MoQuery[] createMoQueryToloadSegmentationData(
			final Integer segmentId, final MoAccess moAccess) {
		// All three queries are restricted through UdGroupType.UD_SEGMENT_ID. Only the labels are
		// filtered by language, so a group with no label in the locale language gets no label row
		// while its hierarchy rows still load.
		return new MoQuery[] {
				moAccess.startQuery(UdGroupType.INSTANCE,
						Constraints.equal(UdGroupType.UD_SEGMENT_ID, segmentId)).selectAll(),
				moAccess.startQuery(
						UdGroupLgType.INSTANCE,
						Constraints.and(new Constraint[] {
								Constraints.equal(UdGroupLgType.UD_GROUP_ID, UdGroupType.ID),
								Constraints.equal(UdGroupType.UD_SEGMENT_ID, segmentId),
								Constraints.equal(UdGroupLgType.LANGUAGE_ISO_CODE, moAccess
										.getLocale().getLanguage()) })).selectAll(),
				moAccess.startQuery(
						UdHierarchyType.INSTANCE,
						Constraints.and(Constraints.equal(UdHierarchyType.GROUP_ID, UdGroupType.ID),
								Constraints.equal(UdGroupType.UD_SEGMENT_ID, segmentId)))
						.selectAll() };
	}

}
