/*
 * Stand-in of the application server (the client's host, which is not part of this code): its answers
 * to the MoService.run operations of the GIPS composites and of the fund universe analysis.
 */
package standin.server;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.DbFactory;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.externalperf.filters.xml.FilterContext;
import com.brabetor.externalperf.filters.xml.XmlFilterParser;
import com.brabetor.functionaltools.compositestrategy.CompositeStrategyRuleLoaderServiceImpl;
import com.brabetor.functionaltools.entities.EntityMoProviderImpl;
import com.brabetor.functionaltools.util.xmlFilter.EntityTypeProviderImpl;
import com.brabetor.functionaltools.util.xmlFilter.XmlFilter;
import com.brabetor.gips.memberships.MembershipsUpdater;
import com.brabetor.gips.strategyfilters.xml.XmlStrategyParser;
import com.brabetor.interfaces.composites.operations.funduniverseanalysis.FUACheckOperationContext;
import com.brabetor.interfaces.composites.operations.funduniverseanalysis.FUAExpertFilterOperationContext;
import com.brabetor.interfaces.composites.operations.funduniverseanalysis.arguments.FUACheckArguments;
import com.brabetor.interfaces.composites.operations.funduniverseanalysis.arguments.FUALaunchArguments;
import com.brabetor.interfaces.composites.operations.gips.ApprovalDateUpdaterOperationContext;
import com.brabetor.interfaces.composites.operations.gips.GipsHierarchyCreationApplyOperationContext;
import com.brabetor.interfaces.composites.operations.gips.GipsHierarchyCreationOperationContext;
import com.brabetor.interfaces.composites.operations.gips.GipsHierarchyFilterOperationContext;
import com.brabetor.interfaces.composites.operations.gips.GipsHierarchyRevertOperationContext;
import com.brabetor.interfaces.composites.operations.gips.GipsMembershipsUpdaterOperationContext;
import com.brabetor.interfaces.composites.operations.gips.GipsResultsOperationContext;
import com.brabetor.interfaces.composites.operations.gips.strategy.MatchingMembershipsOperationContext;
import com.brabetor.interfaces.composites.types.GipsHierarchySnapshot;
import com.brabetor.metamodel.gips.DisclosureLgType;
import com.brabetor.metamodel.gips.DisclosureType;
import com.brabetor.metamodel.gips.GipsCompositeResultType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmAssocType;
import com.brabetor.metamodel.gips.GipsFirmResultType;
import com.brabetor.metamodel.gips.GipsHierarchyChangeType;
import com.brabetor.metamodel.gips.setting.CompositeStrategyRuleType;
import com.brabetor.metamodel.gips.setting.CompositeStrategyRuleXmlType;
import com.brabetor.metamodel.param.CompositeLotCompoType;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.PortfolioTypogenType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Reads the GIPS results, the composite strategy rules and the portfolios and shares that an expert
 * filter accepts from the stand-in's database; updates the memberships (MembershipsUpdater), the
 * composites' approval dates and reverts a hierarchy to its snapshot, each in one transaction. The
 * hierarchy wizard, the strategy memberships preview and the fund universe analysis check and launch
 * are the server's engines, which are not in the code: they answer no change, no portfolio, no result
 * and no message.
 */
final class StandInCompositeOperations {

	private static final int FIRM_ENTITY_TYPE_ID = 58;
	private static final int COMPOSITE_ENTITY_TYPE_ID = 60;
	private static final int COMPOSITE_LOT_ENTITY_TYPE_ID = 73;

	private StandInCompositeOperations() {
	}

	static void register(Map<OperationConstants, StandInOperation> operations) {
		operations.put(OperationConstants.GIPS_COMPOSITE_RESULTS, StandInCompositeOperations::gipsResults);
		operations.put(OperationConstants.GIPS_MEMBERSHIPS, StandInCompositeOperations::updateMemberships);
		operations.put(OperationConstants.GIPS_APPROVAL_DATE_UPDATER, StandInCompositeOperations::updateApprovalDates);
		operations.put(OperationConstants.GIPS_HIERARCHY_REVERT, StandInCompositeOperations::revertHierarchy);
		operations.put(OperationConstants.GIPS_HIERARCHY_FILTER, StandInCompositeOperations::filterHierarchy);
		operations.put(OperationConstants.LOAD_COMPOSITE_STRATEGY_RULE, StandInCompositeOperations::strategyRules);
		operations.put(OperationConstants.FUA_EXPERT_FILTER, StandInCompositeOperations::filterShares);
		// GIPS_WIZARD answers the same for any request: the arguments are decoded and dropped,
		// then an empty message list is written ahead of an empty list of GipsHierarchyChangeType
		// rows.
		operations.put(OperationConstants.GIPS_WIZARD, (data, userId) -> {
			new GipsHierarchyCreationOperationContext.Arguments(data);
			return SerializationUtils.serializeInByteArray(out -> {
				out.writeObject(new ArrayList<Message>());
				MoSerializer.serialize(out, GipsHierarchyChangeType.INSTANCE, Collections.<ManagedObject>emptyList(), false);
			});
		});
		operations.put(OperationConstants.GIPS_WIZARD_APPLY, (data, userId) -> {
			// The changes are those GIPS_WIZARD proposed, and it proposes none.
			new GipsHierarchyCreationApplyOperationContext.Arguments(data);
			return new byte[0];
		});
		// GIPS_CHECK_SECTORS has no engine here either: the request is not even decoded, and the
		// answer is always an empty byte array.
		operations.put(OperationConstants.GIPS_CHECK_SECTORS, (data, userId) -> new byte[0]);
		// The empty preview is serialized under the object type of the composition the request
		// carries, and it is written ahead of the empty message list, the reverse of the
		// GIPS_WIZARD order.
		operations.put(OperationConstants.GIPS_STRATEGY_MEMBERSHIPS, (data, userId) -> {
			MatchingMembershipsOperationContext.Arguments arguments = new MatchingMembershipsOperationContext.Arguments(data);
			return SerializationUtils.serializeInByteArray(out -> {
				MoSerializer.serialize(out, arguments.getPortfolioComposition().getObjectType(), Collections.<ManagedObject>emptyList(), false);
				out.writeObject(new ArrayList<Message>());
			});
		});
		// FUA_CHECK_OPERATION decodes its arguments only to drop them; the four MoLists and the
		// message list of the answer are always empty.
		operations.put(OperationConstants.FUA_CHECK_OPERATION, (data, userId) -> {
			FUACheckArguments.deserialize(data);
			return FUACheckOperationContext.serializeOperationResult(new MoList(), new MoList(), new MoList(), new MoList(), new ArrayList<>());
		});
		// FUA_LAUNCH_OPERATION always answers an empty message list followed by a fixed false,
		// whatever the arguments decode to.
		operations.put(OperationConstants.FUA_LAUNCH_OPERATION, (data, userId) -> {
			FUALaunchArguments.deserialize(data);
			return SerializationUtils.serializeInByteArray(out -> {
				out.writeObject(new ArrayList<Message>());
				out.writeBoolean(false);
			});
		});
	}

	/**
	 * The stored results of the composites of the firm, composite or composite group, in the currency,
	 * reference slot and return setting asked when given. Without a frequency: those of the latest end
	 * date up to the end date asked; with one (the history): those of that frequency up to the end date,
	 * the last periodNumber end dates unless since inception. Then the firm results at those end dates.
	 */
	private static byte[] gipsResults(byte[] data, int userId) {
		GipsResultsOperationContext.Arguments arguments = new GipsResultsOperationContext.Arguments(data);
		try (Db db = DbFactory.getDb()) {
			List<Integer> compositeIds = compositeIds(db, arguments.getEntityTypeId(), arguments.getEntityId());
			Constraint constraint = Constraints.and(
					Constraints.inOptimized(GipsCompositeResultType.COMPOSITE_ID, compositeIds),
					Constraints.lesserThan(GipsCompositeResultType.END_DATE, arguments.getEndDate()),
					StandInRows.equalIfSet(GipsCompositeResultType.CURRENCY_ID, arguments.getCurrencyId()),
					StandInRows.equalIfSet(GipsCompositeResultType.REFERENCE_SLOT_ID, arguments.getReferenceSlotId()),
					StandInRows.equalIfSet(GipsCompositeResultType.RETURN_SETTING, arguments.getReturnSettingId()),
					StandInRows.equalIfSet(GipsCompositeResultType.FREQUENCY_ID, arguments.getPeriodId()));
			MoList resultMos = StandInRows.rows(db, GipsCompositeResultType.INSTANCE, constraint);
			TreeSet<Date> endDates = new TreeSet<>(resultMos.getUniqueValues(GipsCompositeResultType.END_DATE));
			if (arguments.getPeriodId() == null) {
				endDates = endDates.isEmpty() ? endDates : new TreeSet<>(Collections.singleton(endDates.last()));
			} else if (!Boolean.TRUE.equals(arguments.getSinceInception()) && arguments.getPeriodNumber() != null) {
				while (endDates.size() > arguments.getPeriodNumber()) {
					endDates.pollFirst();
				}
			}
			Set<Date> keptEndDates = endDates;
			MoList keptResultMos = resultMos.filter(mo -> keptEndDates.contains(mo.get(GipsCompositeResultType.END_DATE)));

			Set<Integer> firmIds = arguments.getEntityTypeId() == FIRM_ENTITY_TYPE_ID ? Collections.singleton(arguments.getEntityId())
					: compositeIds.isEmpty() ? Collections.emptySet()
					: db.getQueryBuilder(GipsCompositeType.INSTANCE, Constraints.inOptimized(GipsCompositeType.ID, compositeIds))
							.select(GipsCompositeType.FIRM_ID).getQuery().executeAsMoList().getUniqueValues(GipsCompositeType.FIRM_ID);
			MoList firmResultMos = endDates.isEmpty() || firmIds.isEmpty() ? new MoList()
					: StandInRows.rows(db, GipsFirmResultType.INSTANCE, Constraints.and(
									Constraints.inOptimized(GipsFirmResultType.FIRM_ID, firmIds),
									Constraints.in(GipsFirmResultType.END_DATE, endDates)));

			Date endDateUsed = endDates.isEmpty() ? null : endDates.last();
			Date beginDateUsed = MoUtils.getMin(keptResultMos, GipsCompositeResultType.BEGIN_DATE);
			ArrayList<Integer> periodIds = new ArrayList<>(new TreeSet<>(keptResultMos.getUniqueValues(GipsCompositeResultType.FREQUENCY_ID)));
			return SerializationUtils.serializeInByteArray(out -> {
				out.writeObject(endDateUsed);
				out.writeObject(beginDateUsed);
				out.writeObject(periodIds);
				out.writeObject(new ArrayList<>(keptEndDates));
				MoSerializer.serialize(out, GipsCompositeResultType.INSTANCE, keptResultMos, true);
				MoSerializer.serialize(out, GipsFirmResultType.INSTANCE, firmResultMos, false);
			});
		}
	}

	private static List<Integer> compositeIds(Db db, int entityTypeId, int entityId) {
		switch (entityTypeId) {
			case FIRM_ENTITY_TYPE_ID:
				return db.getQueryBuilder(GipsCompositeType.INSTANCE, Constraints.equal(GipsCompositeType.FIRM_ID, entityId))
						.select(GipsCompositeType.ID).getQuery().executeAsMoList().getValues(GipsCompositeType.ID);
			case COMPOSITE_ENTITY_TYPE_ID:
				return Collections.singletonList(entityId);
			case COMPOSITE_LOT_ENTITY_TYPE_ID:
				return StandInRows.rows(db, CompositeLotCompoType.INSTANCE, Constraints.equal(CompositeLotCompoType.COMPOSITE_LOT_ID, entityId))
						.getValues(CompositeLotCompoType.COMPOSITE_ID);
			default:
				return Collections.emptyList();
		}
	}

	private static byte[] updateMemberships(byte[] data, int userId) {
		GipsMembershipsUpdaterOperationContext.Arguments arguments = new GipsMembershipsUpdaterOperationContext.Arguments(data);
		try (Db db = DbFactory.getDb()) {
			MembershipsUpdater.update(new HashSet<>(arguments.getCompositeIds()), db);
			db.commit();
		}
		return new byte[0];
	}

	/**
	 * Each of the composites given, and each composite that holds one of the portfolios given, takes as
	 * approval date the earliest GIPS approval date of its member portfolios (the way
	 * ApprovalToDateUtils folds the approval dates of a group).
	 */
	private static byte[] updateApprovalDates(byte[] data, int userId) {
		Collection<Integer> portfolioIds = new ApprovalDateUpdaterOperationContext.Arguments(data).getPortflioIds();
		try (Db db = DbFactory.getDb()) {
			Set<Integer> compositeIds = new HashSet<>(StandInRows.rows(db, PortfolioHierarchyCompositionType.INSTANCE,
							Constraints.inOptimized(PortfolioHierarchyCompositionType.CHILD_PTF_ID, portfolioIds)).getUniqueValues(PortfolioHierarchyCompositionType.PARENT_PTF_ID));
			compositeIds.addAll(db.getQueryBuilder(GipsCompositeType.INSTANCE, Constraints.inOptimized(GipsCompositeType.ID, portfolioIds))
					.select(GipsCompositeType.ID).getQuery().executeAsMoList().getValues(GipsCompositeType.ID));
			for (Integer compositeId : compositeIds) {
				MoList memberMos = db.getQueryBuilder(PortfolioType.INSTANCE, Constraints.and(
								Constraints.equal(PortfolioType.ID, PortfolioHierarchyCompositionType.CHILD_PTF_ID),
								Constraints.equal(PortfolioHierarchyCompositionType.PARENT_PTF_ID, compositeId)))
						.select(PortfolioType.GIPS_APPROVAL_DATE).getQuery().executeAsMoList();
				Date approvalDate = null;
				for (ManagedObject memberMo : memberMos) {
					approvalDate = DateUtils.minDate(memberMo.get(PortfolioType.GIPS_APPROVAL_DATE), approvalDate);
				}
				db.getUpdateBuilder(GipsCompositeType.INSTANCE, Constraints.equal(GipsCompositeType.ID, compositeId))
						.update(GipsCompositeType.APPROVAL_DATE, approvalDate).getUpdater().update();
			}
			db.commit();
		}
		return new byte[0];
	}

	/**
	 * Puts back the composites' approval and last update dates, their compositions and the disclosures
	 * of these as the snapshot holds them.
	 */
	private static byte[] revertHierarchy(byte[] data, int userId) {
		GipsHierarchySnapshot snapshot = new GipsHierarchyRevertOperationContext.Arguments(data).getSnapshot();
		if (snapshot == null) {
			return new byte[0];
		}
		List<Integer> compositeIds = snapshot.getCompositeMos().getValues(GipsCompositeType.ID);
		try (Db db = DbFactory.getDb()) {
			Constraint compositionsOfComposites = Constraints.inOptimized(PortfolioHierarchyCompositionType.PARENT_PTF_ID, compositeIds);
			MoList compositionMos = StandInRows.rows(db, PortfolioHierarchyCompositionType.INSTANCE, compositionsOfComposites);
			Set<Integer> disclosureIds = new HashSet<>(snapshot.getDisclosureMos().getValues(DisclosureType.ID));
			disclosureIds.addAll(compositionMos.getValues(PortfolioHierarchyCompositionType.DISCLOSURE_IN));
			disclosureIds.addAll(compositionMos.getValues(PortfolioHierarchyCompositionType.DISCLOSURE_OUT));
			disclosureIds.remove(null);

			db.getDeleteBuilder(PortfolioHierarchyCompositionType.INSTANCE, compositionsOfComposites).getDeleter().delete();
			db.getDeleteBuilder(DisclosureLgType.INSTANCE, Constraints.inOptimized(DisclosureLgType.DISCLOSURE_ID, disclosureIds)).getDeleter().delete();
			db.getDeleteBuilder(DisclosureType.INSTANCE, Constraints.inOptimized(DisclosureType.ID, disclosureIds)).getDeleter().delete();
			for (ManagedObject mo : snapshot.getDisclosureMos()) {
				db.insert(mo);
			}
			for (ManagedObject mo : snapshot.getDisclosureLgMos()) {
				db.insert(mo);
			}
			for (ManagedObject mo : snapshot.getHierarchyCompositionMos()) {
				db.insert(mo);
			}
			for (ManagedObject compositeMo : snapshot.getCompositeMos()) {
				db.getUpdateBuilder(GipsCompositeType.INSTANCE, Constraints.equal(GipsCompositeType.ID, compositeMo.get(GipsCompositeType.ID)))
						.update(GipsCompositeType.APPROVAL_DATE, compositeMo.get(GipsCompositeType.APPROVAL_DATE))
						.update(GipsCompositeType.LAST_AUTO_UPDATE_DATE, compositeMo.get(GipsCompositeType.LAST_AUTO_UPDATE_DATE))
						.getUpdater().update();
			}
			db.commit();
		}
		return new byte[0];
	}

	/**
	 * The portfolios associated with the firm that the strategy filter accepts at the end of their
	 * association, or today for those still associated.
	 */
	private static byte[] filterHierarchy(byte[] data, int userId) {
		GipsHierarchyFilterOperationContext.Arguments arguments = new GipsHierarchyFilterOperationContext.Arguments(data);
		try (Db db = DbFactory.getDb()) {
			XmlFilter filter = XmlStrategyParser.parse(new StringReader(arguments.getXml()),
					new EntityMoProviderImpl(StandInResultOperations.services(db)), new EntityTypeProviderImpl());
			Date today = DateUtils.removeTimeFromDate(new Date());
			HashSet<Integer> portfolioIds = new HashSet<>();
			for (ManagedObject assocMo : StandInRows.rows(db, GipsFirmAssocType.INSTANCE, Constraints.equal(GipsFirmAssocType.FIRM_ID, arguments.getFirmId()))) {
				Integer portfolioId = assocMo.get(GipsFirmAssocType.PORTFOLIO_ID);
				Date endDate = assocMo.get(GipsFirmAssocType.END_DATE);
				if (filter.accept(portfolioId, null, endDate == null ? today : endDate)) {
					portfolioIds.add(portfolioId);
				}
			}
			return SerializationUtils.serializeInByteArray(portfolioIds);
		}
	}

	/**
	 * All the rules, then each in its XML form, as CompositeStrategyRuleLoaderServiceImpl loads them.
	 */
	private static byte[] strategyRules(byte[] data, int userId) {
		try (Db db = DbFactory.getDb()) {
			MoList ruleMos = new CompositeStrategyRuleLoaderServiceImpl(db).loadAllRules();
			return SerializationUtils.serializeInByteArray(out -> {
				MoSerializer.serialize(out, CompositeStrategyRuleType.INSTANCE, ruleMos.filter(CompositeStrategyRuleType.INSTANCE), true);
				MoSerializer.serialize(out, CompositeStrategyRuleXmlType.INSTANCE, ruleMos.filter(CompositeStrategyRuleXmlType.INSTANCE), false);
			});
		}
	}

	/**
	 * The shares whose share and portfolio the expert filter accepts, the filter evaluated as
	 * SettingExpertFilterManager does for the settings of shares.
	 */
	private static byte[] filterShares(byte[] data, int userId) {
		XmlFilterParser.ExpertFilter filter = XmlFilterParser.getFilter(new FUAExpertFilterOperationContext.Arguments(data).getXmlExpertFilter());
		try (Db db = DbFactory.getDb()) {
			MoSet moSet = MoSetBuilder.init()
					.addAll(StandInRows.rows(db, PortfolioShareClassType.INSTANCE))
					.addAll(StandInRows.rows(db, PortfolioType.INSTANCE))
					.addAll(StandInRows.rows(db, PortfolioTypogenType.INSTANCE))
					.addAll(StandInRows.rows(db, TTypogenTypeType.INSTANCE))
					.addAll(StandInRows.rows(db, TTypogenTypeLgType.INSTANCE))
					.getMoSet();
			HashSet<Integer> shareIds = new HashSet<>();
			for (ManagedObject shareMo : moSet.getAll(PortfolioShareClassType.INSTANCE)) {
				ManagedObject portfolioMo = MoLinkUtils.findTargetMo(shareMo, PortfolioShareClassType.PORTF_ID, moSet);
				if (filter.accept(FilterContext.init().withPortfolioShareMo(portfolioMo, shareMo), moSet)) {
					shareIds.add(shareMo.get(PortfolioShareClassType.PORTF_SHARE_ID));
				}
			}
			return FUAExpertFilterOperationContext.serializeSharesId(shareIds);
		}
	}
}
