/*
 * Builds a fixed two-way table between integer message ids and message-key strings, filled by one
 * long run of addMessageKey calls in the private constructor. getInstance creates the object on
 * its first call, and once that construction succeeds it returns the same object on every later
 * call. addMessageKey checks that neither the id nor the key is already present before writing
 * both HashMaps, which keeps the two maps exact inverses of each other. Callers read the table
 * through getMessageKeyById and getMessageKeyToId, which hand out the two internal maps themselves
 * rather than copies.
 */
package com.brabetor.core.resources;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.PropertyKey;

/**
 * Mapping between integer message ids and message keys. This will be used to associate integer codes to messages
 * for easier identification of the messages. This class is a Singleton, filled once on creation.
 *
 */
public class MessageIdMapping implements Serializable {

    /**
     * Shared object returned by getInstance. It stays null until a constructor call completes,
     * because getInstance assigns it only after new returns. If the constructor throws, the field
     * keeps null and the next getInstance call starts the whole build again. Being static, it is
     * not part of the serialized state of an instance.
     */
    private static MessageIdMapping instance = null;

    /**
     * Lazy accessor. The first call builds the object and runs every registration in the
     * constructor; each later call just returns the stored reference. All callers therefore share
     * one pair of maps, and anything one caller writes into them through the getters is seen by
     * the rest.
     */
    public static MessageIdMapping getInstance() {
        // The test is true only before the first construction that returns normally; from then on
        // the branch is skipped.
        if (instance == null) {
            // An IllegalArgumentException from a duplicate id or key inside the constructor leaves
            // this statement before the assignment happens, so the exception reaches the caller of
            // getInstance and the field stays null.
            instance = new MessageIdMapping();
        }
        // Reaching this point means the branch either was skipped or built the object without
        // throwing, so callers never receive null from here.
        return instance;
    }

    /**
     * Forward table from id to key. It and messageKeyToId hold the same pairs in opposite
     * directions. addMessageKey is the only method in the class that puts into either map, and it
     * puts into both or neither. Lookups autobox int arguments, so get(2) finds the entry stored
     * under id 2, and an id that was never registered gives null.
     */
    private final Map<Integer, String> messageKeyById;

    /**
     * Reverse table from key to id. Keys match by String.equals, so matching is exact and
     * case-sensitive: two literals that differ only in letter case are two separate keys, and both
     * pass the duplicate check. The value is a boxed Integer, so unboxing the null returned for an
     * unknown key into an int throws NullPointerException.
     */
    private final Map<String, Integer> messageKeyToId;


    /**
     * Private, so getInstance is the only way to obtain an object. Each addMessageKey call below
     * adds one pair. The order of the calls does not change the final contents of the maps. It
     * does decide which call fails first if a duplicate id or key is introduced. Since both tables
     * are HashMaps, it has no bearing on the order in which callers iterate them.
     */
    private MessageIdMapping() {
        // Both maps are created before any registration because addMessageKey calls containsKey on
        // them; with the registrations placed above these two assignments, the first call would
        // throw NullPointerException. Both start at HashMap's default capacity and resize several
        // times while the entries are added, which affects only construction time.
        messageKeyById = new HashMap<Integer, String>();
        messageKeyToId = new HashMap<String, Integer>();

        // Ids start at 1 here. The digits inside a key are part of the bundle key text and are not
        // tied to the id: "msg.-1" is registered with id 1 and "msg.1" with id 2. So
        // getMessageKeyById().get(2) returns "msg.1" and getMessageKeyToId().get("msg.1") returns
        // 2. Code that converts between the two has to go through these maps rather than parse
        // either value.
        addMessageKey(1, "msg.-1");
        addMessageKey(2, "msg.1");
        addMessageKey(3, "msg.2");
        addMessageKey(4, "msg.3");
        addMessageKey(5, "msg.4");
        addMessageKey(6, "msg.23");
        addMessageKey(7, "msg.25");
        addMessageKey(8, "msg.29");
        addMessageKey(9, "msg.36");
        addMessageKey(10, "msg.41");
        addMessageKey(11, "msg.84");
        // Keys in this run are not all of one shape: named keys such as the one with id 12 sit
        // among keys ending in numbers, with consecutive ids 12 and 13. addMessageKey checks only
        // that each id and each key string is new, so any mix of shapes is accepted.
        addMessageKey(12, "msg.checkOptionOffset");
        addMessageKey(13, "msg.checkFutureOffset");
        addMessageKey(14, "msg.132");
        addMessageKey(15, "msg.137");
        addMessageKey(16, "msg.138");
        addMessageKey(17, "msg.140");
        addMessageKey(18, "msg.141");
        addMessageKey(19, "msg.147");
        addMessageKey(20, "msg.149");
        addMessageKey(21, "msg.152");
        addMessageKey(22, "msg.184");
        addMessageKey(23, "msg.185");
        addMessageKey(24, "msg.186");
        addMessageKey(25, "msg.187");
        addMessageKey(26, "msg.188");
        addMessageKey(27, "msg.189");
        // Id 62 goes to a named key inside a run of keys ending in numbers. The id comes only from
        // the first argument of each call, never from the key text or from the calls around it, so
        // the key before it ("msg.226", id 61) and the one after it ("msg.228", id 63) keep their
        // own fixed ids.
        addMessageKey(28, "msg.190");
        addMessageKey(29, "msg.191");
        addMessageKey(30, "msg.192");
        addMessageKey(31, "msg.193");
        addMessageKey(32, "msg.194");
        addMessageKey(33, "msg.195");
        addMessageKey(34, "msg.196");
        addMessageKey(35, "msg.197");
        addMessageKey(36, "msg.198");
        addMessageKey(37, "msg.199");
        addMessageKey(38, "msg.202");
        addMessageKey(39, "msg.203");
        addMessageKey(40, "msg.204");
        addMessageKey(41, "msg.205");
        addMessageKey(42, "msg.206");
        addMessageKey(43, "msg.207");
        addMessageKey(44, "msg.208");
        addMessageKey(45, "msg.209");
        addMessageKey(46, "msg.210");
        addMessageKey(47, "msg.211");
        addMessageKey(48, "msg.212");
        addMessageKey(49, "msg.213");
        addMessageKey(50, "msg.214");
        addMessageKey(51, "msg.215");
        addMessageKey(52, "msg.216");
        addMessageKey(53, "msg.217");
        addMessageKey(54, "msg.218");
        addMessageKey(55, "msg.219");
        addMessageKey(56, "msg.220");
        addMessageKey(57, "msg.221");
        addMessageKey(58, "msg.222");
        addMessageKey(59, "msg.224");
        addMessageKey(60, "msg.225");
        addMessageKey(61, "msg.226");
        addMessageKey(62, "msg.integrationOST.noCorpActionFound");
        addMessageKey(63, "msg.228");
        addMessageKey(64, "msg.229");
        addMessageKey(65, "msg.250");
        addMessageKey(66, "msg.251");
        addMessageKey(67, "msg.252");
        addMessageKey(68, "msg.253");
        addMessageKey(69, "msg.254");
        addMessageKey(70, "msg.255");
        addMessageKey(71, "msg.256");
        addMessageKey(72, "msg.257");
        addMessageKey(73, "msg.258");
        addMessageKey(74, "msg.259");
        addMessageKey(75, "msg.260");
        addMessageKey(76, "msg.261");
        addMessageKey(77, "msg.262");
        addMessageKey(78, "msg.263");
        addMessageKey(79, "msg.264");
        // Ids stay dense while the numbers inside the keys jump: id 79 holds "msg.264" and id 80
        // holds "msg.300". No arithmetic links the two, so a caller holding the key "msg.300" must
        // ask the reverse map, which returns 80, rather than derive an id from the key.
        addMessageKey(80, "msg.300");
        addMessageKey(81, "msg.301");
        addMessageKey(82, "msg.305");
        addMessageKey(83, "msg.306");
        addMessageKey(84, "msg.307");
        addMessageKey(85, "msg.308");
        addMessageKey(86, "msg.309");
        addMessageKey(87, "msg.310");
        // The same holds at the next jump, where id 87 holds "msg.310" and id 88 holds "msg.400".
        // Ids 88 to 105 then follow the key suffixes 400 to 417 step for step, but that parallel
        // comes only from how the literals are written; the code never relies on it.
        addMessageKey(88, "msg.400");
        addMessageKey(89, "msg.401");
        addMessageKey(90, "msg.402");
        addMessageKey(91, "msg.403");
        addMessageKey(92, "msg.404");
        addMessageKey(93, "msg.405");
        addMessageKey(94, "msg.406");
        addMessageKey(95, "msg.407");
        addMessageKey(96, "msg.408");
        addMessageKey(97, "msg.409");
        addMessageKey(98, "msg.410");
        addMessageKey(99, "msg.411");
        addMessageKey(100, "msg.412");
        addMessageKey(101, "msg.413");
        addMessageKey(102, "msg.414");
        addMessageKey(103, "msg.415");
        addMessageKey(104, "msg.416");
        addMessageKey(105, "msg.417");
        // From id 106 the keys switch to dotted names. The first segment is only text to this
        // class: nothing parses it, and lookups treat every key the same way whatever its prefix.
        addMessageKey(106, "msg.technicalError");
        // Ids 107 and 108 register a key and the same key with ".desc" appended. Both are stored
        // as separate pairs, so asking the reverse map for the shorter key returns 107 and never
        // the longer key's 108.
        addMessageKey(107, "msg.di.rimes.internal.error");
        addMessageKey(108, "msg.di.rimes.internal.error.desc");
        addMessageKey(109, "msg.di.rimes.error");
        // Not every key starts with "msg."; ids 110 to 112 use a different first segment.
        // addMessageKey enforces only uniqueness. The annotation on its key parameter ties each
        // literal to the MESSAGES bundle for tools that check property keys, but a key missing
        // from that bundle is still accepted at run time.
        addMessageKey(110, "rimes.nothing.to.validate");
        addMessageKey(111, "rimes.error.during.validation");
        addMessageKey(112, "rimes.validation.success");
        // Ids 113 to 143 mostly use the prefix "msg.assetAllocation.". Registering them one after
        // another has no effect on how they are stored, since a HashMap does not keep insertion
        // order; grouping only helps a reader look for a free key or a related one.
        addMessageKey(113, "msg.assetAllocation.duplicateSlotPosition");
        addMessageKey(114, "msg.assetAllocation.emptyValues");
        addMessageKey(115, "msg.assetAllocation.instrumentNotClassified");
        addMessageKey(116, "msg.assetAllocation.missingLevel");
        // Ids 117 and 118 have an upper-case letter right after the prefix, unlike most keys
        // around them. Because matching is exact, a caller must use the same capitalisation: the
        // lookup of "msg.assetAllocation.missingSetting" returns null, while the spelling written
        // here returns 117.
        addMessageKey(117, "msg.assetAllocation.MissingSetting");
        addMessageKey(118, "msg.assetAllocation.MissingSettingForPtf");
        addMessageKey(119, "msg.assetAllocation.noBenchmarkWeightings");
        addMessageKey(120, "msg.assetAllocation.noCashGroup");
        // Id 121 carries a "msg.portfolio." key in the middle of the asset-allocation run. Ids
        // come only from the first argument of each call, so a key can sit at any position
        // whatever its prefix, and moving the call elsewhere would not change its id.
        addMessageKey(121, "msg.portfolio.noHoldingAtDate");
        addMessageKey(122, "msg.assetAllocation.noIndexWeighting");
        addMessageKey(123, "msg.assetAllocation.noPortfolio");
        addMessageKey(124, "msg.assetAllocation.noSlotFoundForSetting");
        addMessageKey(125, "msg.assetAllocation.nothingComputed");
        addMessageKey(126, "msg.assetAllocation.noCalculDone");
        addMessageKey(127, "msg.assetAllocation.segmentationLevelMustBeSet");
        // Id 128 uses "msg.assetallocation." with a lower-case a, unlike the block around it.
        // Under exact matching, the upper-case spelling of this key is not registered at all, so a
        // caller using it gets null from getMessageKeyToId().
        addMessageKey(128, "msg.assetallocation.slotsWithSamePosition");
        // Ids 129 and 130 are separate keys even though their texts are close. The duplicate check
        // compares whole strings, so near matches never collide. Changing one character in either
        // literal creates a different key that the MESSAGES bundle, and any caller holding the old
        // text, would no longer match.
        addMessageKey(129, "msg.assetAllocation.ToManySetting");
        addMessageKey(130, "msg.assetAllocation.TooManySettingForPtf");
        addMessageKey(131, "msg.assetAllocation.noCompositionForUnderInstr");
        addMessageKey(132, "msg.assetAllocation.NoPtfCompositionBetween");
        addMessageKey(133, "msg.assetAllocation.noIndexCompositionBetween");
        addMessageKey(134, "msg.indexAdjustement.noIndexComposition");
        addMessageKey(135, "msg.assetAllocation.UsePtfComposition");
        addMessageKey(136, "msg.assetAllocation.UseIndexComposition");
        addMessageKey(137, "msg.assetAllocation.tooHighClassifLevel");
        addMessageKey(138, "msg.assetAllocation.diffSumHoldingValues");
        addMessageKey(139, "msg.assetAllocation.locking.date");
        addMessageKey(140, "msg.assetAllocation.marketValues.missing");
        addMessageKey(141, "msg.assetAllocation.exposuresAmounts.missing");
        addMessageKey(142, "msg.assetAllocation.externalComponentExcluded");
        addMessageKey(143, "msg.assetAllocation.di.externalComponentOnly");
        // Ids 144 to 147 begin the attribution keys. No id range is reserved for a prefix, so a
        // key added later for this area must still take an id unused anywhere in the constructor.
        // Reusing one such as 145 throws IllegalArgumentException with the text "messageId already
        // used : 145" and stops construction.
        addMessageKey(144, "msg.attributionException.noIndexQuote");
        addMessageKey(145, "msg.attributionException.peerGroupCalculationError");
        addMessageKey(146, "msg.attributionException.in.memory.peergroup");
        addMessageKey(147, "msg.attributionException.proxyIndexNotDefined");
        addMessageKey(148, "msg.attributionPerformance.errorDuringEquitiesResultsDeletion");
        addMessageKey(149, "msg.attributionPerformance.lastSpecifiedDateCalculation");
        addMessageKey(150, "msg.attributionPerformance.noEffectsComputed");
        addMessageKey(151, "msg.attributionPerformance.noInceptionDate");
        addMessageKey(152, "msg.attributionPerformance.invalidConfigForPortfolio");
        addMessageKey(153, "msg.attributionPerformance.noSegmentationDefined");
        addMessageKey(154, "msg.attributionPerformance.startOfCalcul");
        // Ids 155 to 157 hold a base key and two suffixed forms of it. Ids 159, 160 and 162 do the
        // same with id 161 between them, so related keys need not take adjacent ids, and the base
        // can be looked up without ever matching its longer forms.
        addMessageKey(155, "msg.attributionPerformance.bmkIncoherentsPeriod");
        addMessageKey(156, "msg.attributionPerformance.bmkIncoherentsPeriod.subBmk");
        addMessageKey(157, "msg.attributionPerformance.bmkIncoherentsPeriod.bmk");
        addMessageKey(158, "msg.attributionPerformance.ptfIncoherentsPeriod");
        addMessageKey(159, "msg.attributionPerformance.bmkNoStartDate");
        addMessageKey(160, "msg.attributionPerformance.bmkNoStartDate.bmk");
        addMessageKey(161, "msg.attributionPerformance.ptfNoStartDate");
        addMessageKey(162, "msg.attributionPerformance.bmkNoStartDate.subBmk");
        addMessageKey(163, "msg.attributionPerformance.bmkNoData");
        addMessageKey(164, "msg.attributionPerformance.ptfNoData");
        addMessageKey(165, "msg.attributionPerformance.subBmkNoData");
        addMessageKey(166, "msg.attributionPerformance.hierarchicalOptionOnEquity");
        addMessageKey(167, "msg.internalPerf.beginDatesDifferentWithSameEndDate");
        addMessageKey(168, "msg.internalPerf.beginDatesDifferentWithSameEndDate.bmk");
        addMessageKey(169, "msg.attributionPerformance.NotOneBmkForOneTimeInterval");
        addMessageKey(170, "msg.attributionPerformance.NoBenchmarkWeighting");
        addMessageKey(171, "msg.attributionPerformance.noBmkW");
        // Keys for ids 172 to 175 leave the attribution prefix, and id 176 returns to it.
        // Numbering carries on across prefixes without a reset, so an id by itself does not
        // identify an area; a caller that needs the area has to read it from the key text.
        addMessageKey(172, "msg.noHoldingFound.before");
        addMessageKey(173, "msg.holding.realStartDate");
        addMessageKey(174, "msg.loadInternalPerfDateNotContinue");
        addMessageKey(175, "msg.loadBmkInternalPerfDateNotContinue");
        addMessageKey(176, "msg.attributionPerformance.noMoreData");
        addMessageKey(177, "msg.attributionPerformance.notHandleAggregatedPortfolio");
        addMessageKey(178, "msg.attributionPerformance.portfolioCurrencyNotEqualToShareCurrency");
        addMessageKey(179, "msg.attributionPerformance.missingInternalPerf");
        addMessageKey(180, "msg.attributionPerformance.noInitialDate");
        addMessageKey(181, "msg.attributionPerformance.noDataAtEndComposition");
        addMessageKey(182, "msg.attributionPerformance.noInitialDate.subBmk");
        addMessageKey(183, "msg.attributionPerformance.validityDateError");
        addMessageKey(184, "msg.attributionPerformance.rebalancedWeight");
        addMessageKey(185, "msg.attributionPerformance.noLookThroughOnBenchmarkOrConstituent");
        // Ids 186 and 187 store "msg.benchmark.noBenchmark" and its ".forEntity" form as two
        // pairs. Tools that honour the annotation on addMessageKey look up each literal in the
        // MESSAGES bundle on its own, so each of the two needs its own bundle entry.
        addMessageKey(186, "msg.benchmark.noBenchmark");
        addMessageKey(187, "msg.benchmark.noBenchmark.forEntity");
        addMessageKey(188, "msg.benchmark.noValues");
        addMessageKey(189, "msg.benchmark.noValues.interval");
        addMessageKey(190, "msg.benchmark.tooManyBenchmarks");
        addMessageKey(191, "msg.benchmark.backwardUsed");
        addMessageKey(192, "msg.check.badValueType");
        // Ids 193, 194 and 195 register suffixed forms before id 196 registers the base
        // "msg.check.deletion". The duplicate test looks only for equal strings, so registering
        // the longer keys first causes no conflict when the shorter one arrives.
        addMessageKey(193, "msg.check.deletion.more");
        addMessageKey(194, "msg.check.deletion.once");
        addMessageKey(195, "msg.check.deletion.twice");
        addMessageKey(196, "msg.check.deletion");
        addMessageKey(197, "msg.check.integerMinimum");
        addMessageKey(198, "msg.check.nullNotAllowed");
        addMessageKey(199, "msg.check.stringMaxLength");
        addMessageKey(200, "msg.check.stringMinLength");
        addMessageKey(201, "msg.check.sumWeightsNotOne");
        // Ids 202 to 216 cover comment, currency, database and disclosure keys in one unbroken
        // run. Inserting a new call inside it needs a fresh id. Shifting the later ids up by one
        // would change which key each existing id returns from getMessageKeyById().
        addMessageKey(202, "msg.comment.originalCommentNotSet");
        addMessageKey(203, "msg.comment.tooManyOriginalComment");
        addMessageKey(204, "msg.currencyManager.noCurrencyQuoteFound");
        addMessageKey(205, "msg.currencyManager.undefinedCurrencyForEntity");
        addMessageKey(206, "msg.currencyManager.undefinedCurrencyForCalcul");
        addMessageKey(207, "msg.currencyManager.undefinedMainCurrency");
        addMessageKey(208, "msg.database.wrongColumnType");
        addMessageKey(209, "msg.disclosures.duplicateComment");
        addMessageKey(210, "msg.disclosures.genericAlreadyExist");
        addMessageKey(211, "msg.disclosures.managedAlreadyExists");
        addMessageKey(212, "msg.disclosures.managedDateMustBeSet");
        addMessageKey(213, "msg.disclosures.missingCommentForPortfolio");
        addMessageKey(214, "msg.disclosures.ptfAlreadyExists");
        addMessageKey(215, "msg.disclosures.noInDisclosure");
        addMessageKey(216, "msg.disclosures.noOutDisclosure");
        // Ids 217 to 309 all use the "msg.externalPerf." prefix, the longest single-prefix run
        // here. Such runs do not affect lookup cost: each get in either map is one hash lookup on
        // the id or on the full key string.
        addMessageKey(217, "msg.externalPerf.coefIsNull");
        addMessageKey(218, "msg.externalPerf.afterTaxCoefIsNull");
        addMessageKey(219, "msg.externalPerf.errorDuringDeleteOrSave");
        addMessageKey(220, "msg.externalPerf.errorDuringDeleteOrSaveEntity");
        addMessageKey(221, "msg.externalPerf.failToComputeIRR");
        addMessageKey(222, "msg.externalPerf.failToComputeIRR.allZeros");
        addMessageKey(223, "msg.externalPerf.settingParamMustBeSet");
        addMessageKey(224, "msg.externalPerf.noAssetValueFound");
        addMessageKey(225, "msg.externalPerf.noIndexQuoteFound");
        addMessageKey(226, "msg.externalPerf.noBenchmarkValuationFound");
        addMessageKey(227, "msg.externalPerf.noIndex");
        addMessageKey(228, "msg.externalPerf.noResultComputed");
        addMessageKey(229, "msg.externalPerf.backfillIncompatibleWithCcySchema");
        addMessageKey(230, "msg.externalPerf.noResultComputedEntity");
        addMessageKey(231, "msg.externalPerf.noShareNetValue");
        addMessageKey(232, "msg.externalPerf.noEntityValuation");
        addMessageKey(233, "msg.externalPerf.noShareValue");
        addMessageKey(234, "msg.externalPerf.noEntityValuationNear");
        addMessageKey(235, "msg.externalPerf.diffBetweenEffectiveAndWantedDate");
        addMessageKey(236, "msg.externalPerf.entity.diffBetweenEffectiveAndWantedDate");
        addMessageKey(237, "msg.externalPerf.noTotalReturnComputedAtDate");
        addMessageKey(238, "msg.externalPerf.noTotalReturnComputed");
        addMessageKey(239, "msg.externalPerf.totalReturnDisabled");
        addMessageKey(240, "msg.externalPerf.totalReturnNoSetting");
        addMessageKey(241, "msg.externalPerf.periodNotValid");
        addMessageKey(242, "msg.externalPerf.numberPerfComputed");
        addMessageKey(243, "msg.externalPerf.refNavDateNotSetFromCreation");
        addMessageKey(244, "msg.externalPerf.refNavDateNotSetFromReporting");
        addMessageKey(245, "msg.externalPerf.freeDateNotSet");
        addMessageKey(246, "msg.externalPerf.freeDateNotSet.index");
        addMessageKey(247, "msg.externalPerf.freeDateNotSet.benchmark");
        addMessageKey(248, "msg.externalPerf.settingGroupIdenticalSettings");
        addMessageKey(249, "msg.externalPerf.identical.setting");
        addMessageKey(250, "msg.externalPerf.settingGroupSameSettingsAndPeriodInDb");
        addMessageKey(251, "msg.externalPerf.tooManyIndex");
        addMessageKey(252, "msg.externalPerf.netReturn.undefinedFeesRatioBefore");
        addMessageKey(253, "msg.externalPerf.grossReturn.undefinedFeesRatioBefore");
        addMessageKey(254, "msg.externalPerf.unknownOption");
        addMessageKey(255, "msg.externalPerf.noConfiguration");
        addMessageKey(256, "msg.externalPerf.noConfiguration.entity");
        addMessageKey(257, "msg.externalPerf.noConfiguration.portfolioLot");
        addMessageKey(258, "msg.externalPerf.missingReferenceConfiguration");
        // Ids 259 to 264 alternate between a key and its "Entity" variant. Ids 265 to 267 reuse
        // the same three endings under ".proxy.". Identical endings under different middle
        // segments still make different whole strings, so all nine pass the key check.
        addMessageKey(259, "msg.externalPerf.series.approxDates");
        addMessageKey(260, "msg.externalPerf.series.approxDatesEntity");
        addMessageKey(261, "msg.externalPerf.series.missingDate");
        addMessageKey(262, "msg.externalPerf.series.missingDateEntity");
        addMessageKey(263, "msg.externalPerf.series.isoValuation");
        addMessageKey(264, "msg.externalPerf.series.isoValuationEntity");
        addMessageKey(265, "msg.externalPerf.series.proxy.approxDates");
        addMessageKey(266, "msg.externalPerf.series.proxy.missingDate");
        addMessageKey(267, "msg.externalPerf.series.proxy.isoValuation");
        addMessageKey(268, "msg.externalPerf.historic.erroneousFirstDate");
        addMessageKey(269, "msg.externalPerf.missingReferenceValuation");
        addMessageKey(270, "msg.externalPerf.locking.date.CalculDate");
        addMessageKey(271, "msg.externalPerf.locking.date.realEndDate");
        addMessageKey(272, "msg.externalPerf.noShareValueBefore");
        addMessageKey(273, "msg.externalPerf.noIndexQuoteValueBefore");
        addMessageKey(274, "msg.externalPerf.noBenchmarkValueBefore");
        addMessageKey(275, "msg.externalPerf.shareTerminationDate.Before.CalculDate");
        addMessageKey(276, "msg.externalPerf.shareTerminationDate.Before.realEndDate");
        addMessageKey(277, "msg.externalPerf.entityTerminationDate.Before.CalculDate");
        addMessageKey(278, "msg.externalPerf.entityTerminationDate.Before.realEndDate");
        addMessageKey(279, "msg.externalPerf.noBeginDate");
        addMessageKey(280, "msg.externalPerf.noBeginDateForEntity");
        addMessageKey(281, "msg.externalPerf.shareDisabledInPortfolio");
        addMessageKey(282, "msg.externalPerf.shareDisabledInSettingGroup");
        addMessageKey(283, "msg.externalPerf.noSettingInGroup");
        addMessageKey(284, "msg.externalPerf.noFilterInSettingGroup");
        addMessageKey(285, "msg.externalPerf.CalculDate.Before.ShareSourceHolding");
        addMessageKey(286, "msg.externalPerf.creationDate.after.beginPeriodDate");
        addMessageKey(287, "msg.externalPerf.CalculDate.After.ShareSourceHolding");
        addMessageKey(288, "msg.externalPerf.noAfterTaxComputed");
        addMessageKey(289, "msg.externalPerf.afterTaxStartingDate");
        addMessageKey(290, "msg.externalPerf.noReturn.xPerf");
        addMessageKey(291, "msg.externalPerf.noAnnualization.xPerf");
        addMessageKey(292, "msg.externalPerf.noLifePeriodFound");
        addMessageKey(293, "msg.externalPerf.noLifePeriodDefined.portfolio");
        addMessageKey(294, "msg.externalPerf.noLifePeriodDefined.index");
        addMessageKey(295, "msg.externalPerf.noLifePeriodDefined.benchmark");
        addMessageKey(296, "msg.externalPerf.noLifePeriodModeRun");
        addMessageKey(297, "msg.externalPerf.lifePeriodsInconsistentWithSinceInceptionDate");
        addMessageKey(298, "msg.externalPerf.lifePeriod.outsideLifePeriod");
        // Ids 299 to 309 nest a ".partialPeriod." segment. Several of their endings repeat earlier
        // keys; for instance, id 305 ends like id 286 ("creationDate.after.beginPeriodDate"). The
        // full texts differ, so both are accepted and each maps to its own id.
        addMessageKey(299, "msg.externalPerf.partialPeriod.calculDate.before.shareSourceHolding");
        addMessageKey(300, "msg.externalPerf.partialPeriod.calculDate.after.shareSourceHolding");
        addMessageKey(301, "msg.externalPerf.partialPeriod.shareTerminationDate.before.calculDate");
        addMessageKey(302, "msg.externalPerf.partialPeriod.shareInitialNavDate.after.beginPeriodDate");
        addMessageKey(303, "msg.externalPerf.partialPeriod.ptfEndInvestDate.before.calculDate");
        addMessageKey(304, "msg.externalPerf.partialPeriod.ptfBeginInvestDate.after.beginPeriodDate");
        addMessageKey(305, "msg.externalPerf.partialPeriod.creationDate.after.beginPeriodDate");
        addMessageKey(306, "msg.externalPerf.partialPeriod.lifePeriodBeginDate.after.beginPeriodDate");
        addMessageKey(307, "msg.externalPerf.partialPeriod.lifePeriodEndDate.before.calculDate");
        addMessageKey(308, "msg.externalPerf.partialPeriod.outsideLifePeriod");
        addMessageKey(309, "msg.externalPerf.lifePeriodsInconsistentWithPartialPeriod");
        // Ids 310 to 327 switch to "msg.fixedIncome.". The same prefix appears again much later,
        // for example at ids 740 and 755, which confirms that a prefix reserves no id range and
        // that later keys for an area can take any unused id.
        addMessageKey(310, "msg.fixedIncome.badSpreadMaturity");
        addMessageKey(311, "msg.fixedIncome.computePriceFailed");
        addMessageKey(312, "msg.fixedIncome.computeSpreadFailed");
        addMessageKey(313, "msg.fixedIncome.decompositionFailed");
        // Ids 314 and 315 differ by one trailing letter. The equality test tells them apart, so a
        // caller asking the reverse map for either text gets its own id, 314 or 315.
        addMessageKey(314, "msg.fixedIncome.missingQuotes");
        addMessageKey(315, "msg.fixedIncome.missingQuote");
        addMessageKey(316, "msg.fixedIncome.missingInstrumentIndicators");
        addMessageKey(317, "msg.fixedIncome.missingKeyRatesForShift");
        addMessageKey(318, "msg.fixedIncome.noCashFlowFoundInPeriod");
        addMessageKey(319, "msg.fixedIncome.noYieldCurve");
        addMessageKey(320, "msg.fixedIncome.noSpreadCurve");
        addMessageKey(321, "msg.fixedIncome.noYieldCurveValue");
        addMessageKey(322, "msg.fixedIncome.unableComputeAccruedInterest");
        addMessageKey(323, "msg.fixedIncome.unableToPersistResults");
        addMessageKey(324, "msg.fixedIncome.unableToDeleteResults");
        addMessageKey(325, "msg.fixedIncome.undefinedWeigth");
        addMessageKey(326, "msg.fixedIncome.missingIndexDataProvider");
        addMessageKey(327, "msg.fixedIncome.missingPortfolioDataProvider");
        addMessageKey(328, "msg.generation.edition.invalidGeneration");
        addMessageKey(329, "msg.index.noValues");
        addMessageKey(330, "msg.index.tooManyValues");
        addMessageKey(331, "msg.instrument.fieldMustBeSet");
        addMessageKey(332, "msg.instrument.maturityAndFirstCallDate.null");
        addMessageKey(333, "msg.instrument.maturityDate.before");
        addMessageKey(334, "msg.instrument.missingFaceValue");
        addMessageKey(335, "msg.instrument.noOMCLForFuture");
        addMessageKey(336, "msg.instrument.notFound");
        addMessageKey(337, "msg.instrument.noValidRelease");
        addMessageKey(338, "msg.instrument.typesDoesNotMatch");
        addMessageKey(339, "msg.instrument.missingFreeValue");
        // Ids 340 to 343 use "msg.integration.", id 344 uses "msg.integrationOST.", and the ids
        // from 345 use "msg.integrationService.". These keys share leading characters but are
        // distinct, and no lookup in this class matches by prefix.
        addMessageKey(340, "msg.integration.noCommonHoldingForPtf");
        addMessageKey(341, "msg.integration.noCommonHoldingForPtfGapHelp");
        addMessageKey(342, "msg.integration.noCompositionForPtf");
        addMessageKey(343, "msg.integration.noHoldingDateForPtf");
        // Id 344 shares its prefix with id 62, registered far earlier. Keys of one prefix can be
        // scattered like this, so finding every key of a family means searching the whole
        // constructor or scanning getMessageKeyToId(), not reading a single block.
        addMessageKey(344, "msg.integrationOST.failToComputeCoupon");
        addMessageKey(345, "msg.integrationService.endOfMonthDate");
        addMessageKey(346, "msg.integrationService.errorPriceOrDeltaOptions");
        addMessageKey(347, "msg.integrationService.futuresTransUpdateError");
        addMessageKey(348, "msg.integrationService.gettingDeltaError");
        addMessageKey(349, "msg.integrationService.gettingQuoteError");
        addMessageKey(350, "msg.integrationService.holdingsInserted");
        addMessageKey(351, "msg.integrationService.holdingsUpdated");
        addMessageKey(352, "msg.integrationService.importantCashFlow");
        addMessageKey(353, "msg.integrationService.indexAdjustment");
        addMessageKey(354, "msg.integrationService.noRefCurrency");
        addMessageKey(355, "msg.integrationService.RefCurrency.WrongConfiguration");
        addMessageKey(356, "msg.integrationService.noDelayForCurrency");
        addMessageKey(357, "msg.integrationService.delayUsed");
        addMessageKey(358, "msg.integrationService.currencyLaps");
        addMessageKey(359, "msg.integrationService.noDeltaForOption");
        addMessageKey(360, "msg.integrationService.noHoldingForSubPtf");
        addMessageKey(361, "msg.integrationService.noIndexQuote");
        // Id 362 has a "msg.indexQuote." key inside the integration-service run. Each call is
        // independent of the ones around it, so a key can sit anywhere in the list without
        // affecting its neighbours.
        addMessageKey(362, "msg.indexQuote.missingValue");
        addMessageKey(363, "msg.integrationService.noTechnicalCounterparty");
        addMessageKey(364, "msg.integrationService.noTransTypeForFuture");
        addMessageKey(365, "msg.integrationService.noTransTypeForOption");
        addMessageKey(366, "msg.integrationService.noTransTypeForFutureCurrency");
        addMessageKey(367, "msg.integrationService.OSTCoefUpdated");
        addMessageKey(368, "msg.integrationService.portfolioNotConcernedByAdjustment");
        addMessageKey(369, "msg.integrationService.noShareNetValue");
        addMessageKey(370, "msg.integrationService.priceFromPreviousDateForOption");
        addMessageKey(371, "msg.integrationService.quoteNotDefinedForOption");
        addMessageKey(372, "msg.integrationService.quoteUndefinedForUnderInstr");
        addMessageKey(373, "msg.integrationService.missingHoldingValue");
        addMessageKey(374, "msg.integrationService.stockDeletedForPtf.for.futures");
        addMessageKey(375, "msg.integrationService.stockDeletedForPtf.for.options");
        addMessageKey(376, "msg.integrationService.stockDerivativeInputError");
        addMessageKey(377, "msg.integrationService.cleanDerivativeError");
        addMessageKey(378, "msg.integrationService.stockFutureUpdated");
        addMessageKey(379, "msg.integrationService.stockInsertedForPtf.for.futures");
        addMessageKey(380, "msg.integrationService.stockInsertedForPtf.for.options");
        addMessageKey(381, "msg.integrationService.stockOptionUpdated");
        addMessageKey(382, "msg.integrationService.transCashDeleted");
        addMessageKey(383, "msg.integrationService.transCashInserted");
        addMessageKey(384, "msg.integrationService.nullCurrencyTrans");
        addMessageKey(385, "msg.integrationService.transCashMissingDeleted");
        addMessageKey(386, "msg.integrationService.transCashMissingInserted");
        addMessageKey(387, "msg.integrationService.transFutureOffsetDeleted");
        addMessageKey(388, "msg.integrationService.transOptionOffsetDeleted");
        addMessageKey(389, "msg.integrationService.transFutureInserted");
        addMessageKey(390, "msg.integrationService.transFutureOffsetInserted");
        addMessageKey(391, "msg.integrationService.transFuturesInputError");
        addMessageKey(392, "msg.integrationService.transMissingOffsetType");
        addMessageKey(393, "msg.integrationService.transMissingOffset");
        addMessageKey(394, "msg.integrationService.transFutureUpdated");
        addMessageKey(395, "msg.integrationService.transOptionDeleted");
        addMessageKey(396, "msg.integrationService.transOptionInserted");
        addMessageKey(397, "msg.integrationService.transOptionOffsetInserted");
        addMessageKey(398, "msg.integrationService.transOptionUpdated");
        addMessageKey(399, "msg.integrationService.transSMSCashDeleted");
        addMessageKey(400, "msg.integrationService.transSMSCashInserted");
        addMessageKey(401, "msg.integrationService.underInstrumentUndefined");
        addMessageKey(402, "msg.integrationService.instrumentOffsetInserted");
        addMessageKey(403, "msg.integrationService.counterPartyCheck.badInstrumentType.future");
        addMessageKey(404, "msg.integrationService.counterPartyCheck.badInstrumentType.option");
        addMessageKey(405, "msg.integrationService.twoTreatmentIdForOneInstrId");
        addMessageKey(406, "msg.integrationService.unicityFunctionnalKey");
        addMessageKey(407, "msg.integrationService.inconsistentAggregateFees");
        addMessageKey(408, "msg.integrationService.missing.ter");
        addMessageKey(409, "msg.integrationService.derivativeAdjustment.desynchronizedOffset");
        // Ids 410 to 418 use "msg.metamodel." keys. Id 412 has digits inside its key text
        // ("field1orField2"); digits in keys are ordinary characters here and are never parsed
        // into numbers.
        addMessageKey(410, "msg.metamodel.fieldIsNotInKey");
        addMessageKey(411, "msg.metamodel.fieldMustBeSet");
        addMessageKey(412, "msg.metamodel.field1orField2MustBeSet");
        addMessageKey(413, "msg.metamodel.invalidField");
        addMessageKey(414, "msg.metamodel.unknownFieldType");
        addMessageKey(415, "msg.metamodel.unknownObjectType");
        addMessageKey(416, "msg.metamodel.unknownObjectTypeForTable");
        addMessageKey(417, "msg.metamodel.unknownFieldForTable");
        addMessageKey(418, "msg.metamodel.entityFieldMustBeSet");
        // Id 419 has the short key "msg.none". A short key gets no special treatment; the maps
        // handle it like any other string, so getMessageKeyToId().get("msg.none") returns 419.
        addMessageKey(419, "msg.none");
        addMessageKey(420, "msg.period.endDateGreaterThanBeginDate");
        addMessageKey(421, "msg.period.invalid");
        // Ids 422 to 458 form a "msg.portfolio." block. Keys with the same prefix also appear
        // elsewhere, for example at ids 121, 619 and 625, so checking whether a portfolio key
        // already exists means searching the whole constructor or querying getMessageKeyToId().
        addMessageKey(422, "msg.portfolio.atLeastOneActiveShare");
        addMessageKey(423, "msg.portfolio.fieldNotSet");
        addMessageKey(424, "msg.portfolio.no.bmk");
        addMessageKey(425, "msg.portfolio.missingConfig");
        addMessageKey(426, "msg.portfolio.missingConfigAtDate");
        addMessageKey(427, "msg.portfolio.MissingTechnicalShare");
        addMessageKey(428, "msg.portfolio.multipleShares");
        addMessageKey(429, "msg.portfolio.noFlagConfigErrorAtDate");
        addMessageKey(430, "msg.portfolio.noFlagConfigError");
        addMessageKey(431, "msg.portfolio.noConfigErrorAtDate");
        addMessageKey(432, "msg.portfolio.noConfigErrorAtDateForFlag");
        addMessageKey(433, "msg.portfolio.noDefaultShare");
        addMessageKey(434, "msg.portfolio.noDefaultActiveShare");
        addMessageKey(435, "msg.portfolio.noGipsShare");
        addMessageKey(436, "msg.portfolio.noLomShare");
        addMessageKey(437, "msg.portfolio.noHolding.date");
        addMessageKey(438, "msg.portfolio.noShareNetValue.date");
        addMessageKey(439, "msg.portfolio.noHolding");
        addMessageKey(440, "msg.portfolio.noPortfolio");
        addMessageKey(441, "msg.portfolio.noPortfolioCode");
        addMessageKey(442, "msg.portfolio.noComposite");
        addMessageKey(443, "msg.portfolio.shareCodeAlreadyUsed");
        addMessageKey(444, "msg.portfolio.codeAlreadyUsed");
        addMessageKey(445, "msg.portfolio.tooManyConfigError");
        addMessageKey(446, "msg.portfolio.tooManyConfigErrorForFlag");
        addMessageKey(447, "msg.portfolio.tooManySharesByField");
        // Ids 448 to 451 use singular forms such as "tooManyDefaultShare", while ids 1567 to 1569
        // register close plural forms. Exact matching keeps them apart: the reverse map returns
        // 448 for "msg.portfolio.tooManyDefaultShare" and 1567 for
        // "msg.portfolio.tooManyDefaultShares".
        addMessageKey(448, "msg.portfolio.tooManyDefaultShare");
        addMessageKey(449, "msg.portfolio.tooManyGipsShare");
        addMessageKey(450, "msg.portfolio.tooManyLomShare");
        addMessageKey(451, "msg.portfolio.tooManyPShare");
        addMessageKey(452, "msg.portfolio.b2aShareWrongCurrency");
        addMessageKey(453, "msg.portfolio.b2aThreshold");
        addMessageKey(454, "msg.portfolio.wrongGipsShareCurrency");
        addMessageKey(455, "msg.portfolio.tooManyPortfolios");
        addMessageKey(456, "msg.portfolio.tooManyComposites");
        addMessageKey(457, "msg.portfolio.TooManyTechnicalShare");
        addMessageKey(458, "msg.portfolio.code.invalid");
        // Ids 459 to 461 use the prefix "msg.portfShare.". Id 466 returns to it after keys under
        // "msg.portfolio." and "msg.sourceHolding.", another case of one prefix spread over ids
        // that are not adjacent.
        addMessageKey(459, "msg.portfShare.noFeesRate");
        addMessageKey(460, "msg.portfShare.techInstrument.tooMany");
        addMessageKey(461, "msg.portfShare.techInstrument.none");
        addMessageKey(462, "msg.portfolio.shareCreationDateBeforePortfolioBeginInvestDate");
        addMessageKey(463, "msg.portfolio.shareInitialDateBeforePortfolioBeginInvestDate");
        addMessageKey(464, "msg.sourceHolding.pShareSourceLoadedUntil.before.initialNavDate");
        addMessageKey(465, "msg.sourceHolding.isMainCurrency.invalid");
        addMessageKey(466, "msg.portfShare.wrong.currency.valuation.point");
        // Id 467 is the text of id 466 with the "portfShare" segment removed. Keys related this
        // way are still independent: removing either call would remove only that one key and its
        // id from both maps.
        addMessageKey(467, "msg.wrong.currency.valuation.point");
        addMessageKey(468, "msg.proxy.dateAlreadyExists");
        addMessageKey(469, "msg.proxy.differentCurrency");
        addMessageKey(470, "msg.proxy.differentInstrumentProxy");
        addMessageKey(471, "msg.proxy.hasNotValidMaturityDate");
        addMessageKey(472, "msg.proxy.maturityDateBeforeSelectedDate");
        addMessageKey(473, "msg.compositeIndex.NoCompositeIndex");
        addMessageKey(474, "msg.compositeIndex.tooManyCompositeIndexes");
        // Ids 475 to 577 mostly use "msg.reportGenerator." keys, with "msg.batcher." keys mixed in
        // at 561 and 576. Each call adds exactly one pair to each map, and the calls share no
        // state beyond the two maps.
        addMessageKey(475, "msg.reportGenerator.boLogginError");
        addMessageKey(476, "msg.reportGenerator.boLogginErrorWithMessage");
        addMessageKey(477, "msg.reportGenerator.boPrintError");
        addMessageKey(478, "msg.reportGenerator.producingFormatError");
        addMessageKey(479, "msg.reportGenerator.boDeleteError");
        addMessageKey(480, "msg.reportGenerator.producingFormatNotRefreshed");
        addMessageKey(481, "msg.reportGenerator.boRefreshError");
        addMessageKey(482, "msg.reportGenerator.refreshVariableNotFound");
        addMessageKey(483, "msg.reportGenerator.boTemplateNotFound");
        addMessageKey(484, "msg.reportGenerator.columnNotFound");
        addMessageKey(485, "msg.reportGenerator.deliveryInfo");
        addMessageKey(486, "msg.reportGenerator.endDelivery");
        addMessageKey(487, "msg.reportGenerator.endDeliveryStatus");
        addMessageKey(488, "msg.reportGenerator.fileSystemDeliveryError");
        addMessageKey(489, "msg.reportGenerator.bPortalDeliveryError");
        addMessageKey(490, "msg.reportGenerator.fullGenerationDone");
        addMessageKey(491, "msg.reportGenerator.generationAuditTitle");
        addMessageKey(492, "msg.reportGenerator.inactiveGeneration");
        addMessageKey(493, "msg.reportGenerator.inputDataError");
        addMessageKey(494, "msg.reportGenerator.invalidInputFormat");
        addMessageKey(495, "msg.reportGenerator.invalidRange");
        addMessageKey(496, "msg.reportGenerator.mailDeliveryError");
        addMessageKey(497, "msg.reportGenerator.mailDeliveryNamingConventionError");
        addMessageKey(498, "msg.reportGenerator.missingPage");
        addMessageKey(499, "msg.reportGenerator.missingTemplateVariableValue");
        addMessageKey(500, "msg.reportGenerator.noAuditDetailsForSession");
        addMessageKey(501, "msg.reportGenerator.noBODateFormat");
        addMessageKey(502, "msg.reportGenerator.noCorrespondingTmpFile");
        addMessageKey(503, "msg.reportGenerator.noFormatFound");
        addMessageKey(504, "msg.reportGenerator.noInputDataFound");
        addMessageKey(505, "msg.reportGenerator.missingPageInConfiguration");
        addMessageKey(506, "msg.reportGenerator.nonNumericValue");
        addMessageKey(507, "msg.reportGenerator.printerNotFound");
        addMessageKey(508, "msg.reportGenerator.printError");
        addMessageKey(509, "msg.reportGenerator.reportingToolError");
        addMessageKey(510, "msg.reportGenerator.startingDelivery");
        addMessageKey(511, "msg.reportGenerator.startingFullGeneration");
        addMessageKey(512, "msg.reportGenerator.tempFileDoesNotExist");
        addMessageKey(513, "msg.reportGenerator.unableToAnalyseQuery");
        addMessageKey(514, "msg.reportGenerator.unableToObtainLOVValues");
        addMessageKey(515, "msg.reportGenerator.unableToRetrieveDocumentDetails");
        addMessageKey(516, "msg.reportGenerator.unableToRetrieveDocuments");
        addMessageKey(517, "msg.reportGenerator.unableToRetrieveDefaultDateFormat");
        addMessageKey(518, "msg.reportGenerator.webiError");
        addMessageKey(519, "msg.reportGenerator.retrievingInputData");
        addMessageKey(520, "msg.reportGenerator.retrievingStandardInputData");
        addMessageKey(521, "msg.reportGenerator.retrievingExpertInputData");
        addMessageKey(522, "msg.reportGenerator.missingInputData");
        addMessageKey(523, "msg.reportGenerator.invalidSettings");
        addMessageKey(524, "msg.reportGenerator.noQuery");
        addMessageKey(525, "msg.reportGenerator.retrievingTemplateVariables");
        addMessageKey(526, "msg.reportGenerator.retrievingFormatAndDelivery");
        addMessageKey(527, "msg.reportGenerator.startingFormatProduction");
        addMessageKey(528, "msg.reportGenerator.FormatProductionEnded");
        addMessageKey(529, "msg.reportGenerator.entryNotFound");
        addMessageKey(530, "msg.reportGenerator.errorOccuredWhileUpdatingAudit");
        addMessageKey(531, "msg.reportGenerator.allDeliveriesDone");
        addMessageKey(532, "msg.reportGenerator.processingDelivery");
        addMessageKey(533, "msg.reportGenerator.deliveryProcessingEnd");
        addMessageKey(534, "msg.reportGenerator.formatProduced");
        addMessageKey(535, "msg.reportGenerator.processingQuery");
        addMessageKey(536, "msg.reportGenerator.missingMailerData");
        addMessageKey(537, "msg.reportGenerator.validationEmailSubject");
        addMessageKey(538, "msg.reportGenerator.validationEmailBody");
        addMessageKey(539, "msg.reportGenerator.validationEmailError");
        addMessageKey(540, "msg.reportGenerator.systemEmailError");
        addMessageKey(541, "msg.reportGenerator.processFullGeneration");
        addMessageKey(542, "msg.reportGenerator.processDelivery");
        addMessageKey(543, "msg.reportGenerator.processStart");
        addMessageKey(544, "msg.reportGenerator.processEnd");
        addMessageKey(545, "msg.reportGenerator.generationNameAlreadyExists");
        addMessageKey(546, "msg.reportGenerator.templateNameAlreadyExists");
        addMessageKey(547, "msg.reportGenerator.hiddenFieldsWithNoDefaultValue");
        addMessageKey(548, "msg.reportGenerator.noFormat.selected");
        addMessageKey(549, "msg.reportGenerator.formatDoesNotExistAnymore");
        addMessageKey(550, "msg.reportGenerator.processRedoGeneration");
        addMessageKey(551, "msg.reportGenerator.processRedoGenerationDone");
        addMessageKey(552, "msg.reportGenerator.fusionPreviewError");
        addMessageKey(553, "msg.reportGenerator.nullValidationAdress");
        addMessageKey(554, "msg.reportGenerator.invalidValidationAdress");
        addMessageKey(555, "msg.reportGenerator.launchDeliveryConfirm");
        addMessageKey(556, "msg.reportGenerator.launchAllDeliveryConfirm");
        addMessageKey(557, "msg.reportGenerator.launchSingleDeliveryConfirm");
        addMessageKey(558, "msg.reportGenerator.refreshingTemplateMessage");
        addMessageKey(559, "msg.reportGenerator.refreshingTemplate");
        // Ids 560 and 561 end with the same segment, "tryError", under different prefixes, and ids
        // 575 and 576 repeat the arrangement with "tryNumber". A final segment is not a key on its
        // own, so both entries of each pair coexist.
        addMessageKey(560, "msg.reportGenerator.tryError");
        addMessageKey(561, "msg.batcher.tryError");
        addMessageKey(562, "msg.reportGenerator.endRefreshTemplate");
        addMessageKey(563, "msg.reportGenerator.beginExport");
        addMessageKey(564, "msg.reportGenerator.exporting");
        addMessageKey(565, "msg.reportGenerator.beginGenerationFusion");
        addMessageKey(566, "msg.reportGenerator.endGenerationFusion");
        addMessageKey(567, "msg.reportGenerator.mergeError");
        addMessageKey(568, "msg.reportGenerator.intermediateDocumentOnError");
        addMessageKey(569, "msg.reportGenerator.inputDataLineNumber");
        addMessageKey(570, "msg.reportGenerator.numberOfPagesInBook");
        addMessageKey(571, "msg.reportGenerator.numberOfTargetedDelivery");
        addMessageKey(572, "msg.reportGenerator.numberOfTargetedFormat");
        addMessageKey(573, "msg.reportGenerator.errorGeneratingTemporaryExternalPDF");
        addMessageKey(574, "msg.reportGenerator.externalPdfPageDoesNotExists");
        addMessageKey(575, "msg.reportGenerator.tryNumber");
        addMessageKey(576, "msg.batcher.tryNumber");
        addMessageKey(577, "msg.reportGenerator.mergingNonPDF");
        // From id 578 the prefix is "msg.reporting." without "Generator", which is a separate key
        // family as far as string comparison goes. Id 587 goes back to "msg.reportGenerator.", so
        // the list is not strictly grouped by prefix.
        addMessageKey(578, "msg.reporting.noRuleSelected");
        addMessageKey(579, "msg.reporting.noTypologySelected");
        addMessageKey(580, "msg.reporting.noValues");
        addMessageKey(581, "msg.reporting.tooManyValues");
        addMessageKey(582, "msg.reporting.unableToGenerateType");
        addMessageKey(583, "msg.reporting.printer.notFound");
        addMessageKey(584, "msg.reporting.printer.error");
        addMessageKey(585, "msg.reporting.formatType.unsupported");
        addMessageKey(586, "msg.reporting.file.empty");
        addMessageKey(587, "msg.reportGenerator.birt.errors.exceptions");
        // Ids 588 to 596 are segmentation keys, though id 594 puts "missing" before "segmentation"
        // in its text. The code never inspects word order inside a key, so the key is kept exactly
        // as written.
        addMessageKey(588, "msg.segmentation.missingTypeForGroup");
        addMessageKey(589, "msg.segmentation.noGroupFound");
        addMessageKey(590, "msg.segmentation.noGroup");
        addMessageKey(591, "msg.segmentation.tooManyGroups");
        addMessageKey(592, "msg.segmentation.tooManyLgGroups");
        addMessageKey(593, "msg.segmentation.unknownGroup");
        addMessageKey(594, "msg.missing.segmentation.config");
        addMessageKey(595, "msg.segmentation.noRoot");
        addMessageKey(596, "msg.segmentationManager.missingTranslationForGroup");
        // Ids 597 to 611 use "msg.sql.". Capital letters inside the last segment, as at ids 607,
        // 608, 610 and 611, are part of the key and have to match exactly in any lookup.
        addMessageKey(597, "msg.sql.addFKError");
        addMessageKey(598, "msg.sql.bindError");
        addMessageKey(599, "msg.sql.bindValueError");
        addMessageKey(600, "msg.sql.closeError");
        addMessageKey(601, "msg.sql.commitError");
        addMessageKey(602, "msg.sql.executeQueryError");
        addMessageKey(603, "msg.sql.executeQueryWithArgsError");
        addMessageKey(604, "msg.sql.getNextIdError");
        addMessageKey(605, "msg.sql.noDataForCreateQuery");
        addMessageKey(606, "msg.sql.patch.noColumnInTable");
        addMessageKey(607, "msg.sql.query.UniqueNone");
        addMessageKey(608, "msg.sql.query.UniqueTooMany");
        addMessageKey(609, "msg.sql.rollbackError");
        addMessageKey(610, "msg.sql.UnableToDropTable");
        addMessageKey(611, "msg.sql.DeadLock");
        addMessageKey(612, "msg.timeFormatedBetween");
        addMessageKey(613, "msg.typology.unknownTypology");
        addMessageKey(614, "msg.typology.mismatchTypologyDescription");
        // Id 615 holds the bare "msg.unexpectedError", and id 1895 later holds
        // "msg.benchmarkValuation.unexpectedError". A shared last segment does not trigger the
        // duplicate-key check, which needs the whole strings to be equal.
        addMessageKey(615, "msg.unexpectedError");
        addMessageKey(616, "msg.database.connectionError");
        addMessageKey(617, "msg.database.driverInfoError");
        addMessageKey(618, "msg.database.error");
        addMessageKey(619, "msg.portfolio.configNotFoundFromId");
        addMessageKey(620, "msg.currency.noInstrumentAssociated");
        addMessageKey(621, "msg.successivePortfolio.unableAssignAsset");
        addMessageKey(622, "msg.successivePortfolio.invalidDefinition");
        addMessageKey(623, "msg.ptfdef.securtiesAssignmentProblem");
        addMessageKey(624, "msg.holding.noHoldingForPtfBeforeDate");
        addMessageKey(625, "msg.portfolio.noFrequencyDefined");
        addMessageKey(626, "msg.benchmark.noBenchmarkWeightings");
        addMessageKey(627, "msg.benchmark.missingBenchmarkWeightings");
        addMessageKey(628, "msg.segmentation.initError");
        addMessageKey(629, "msg.benchmark.noCurrencyFound");
        addMessageKey(630, "msg.entity.noCurrencyFound");
        addMessageKey(631, "msg.indexWeightings.dataError");
        addMessageKey(632, "msg.instrument.noCaracteristic");
        addMessageKey(633, "msg.indexWeightings.noInstrumentFound");
        addMessageKey(634, "msg.database.noAttrParam");
        addMessageKey(635, "msg.portfolio.configLoadError");
        addMessageKey(636, "msg.connection.lookingUpError");
        addMessageKey(637, "msg.performanceAttribution.lastDateError");
        addMessageKey(638, "msg.portfolio.compositionLoadError");
        addMessageKey(639, "msg.generation.edition.dateFormat");
        addMessageKey(640, "msg.soap.invokeError");
        addMessageKey(641, "msg.portfolio.noQuoteForInstruments");
        addMessageKey(642, "msg.benchmark.noIndexWeighting");
        addMessageKey(643, "msg.benchmark.noIndexQuote");
        addMessageKey(644, "msg.portfolio.noCurrency");
        addMessageKey(645, "msg.portfolio.noBasisIndicator");
        addMessageKey(646, "msg.portfolio.indicDateError");
        addMessageKey(647, "msg.indicators.noPtfDefined");
        addMessageKey(648, "msg.indicators.noBenchDefined");
        addMessageKey(649, "msg.indicators.noBasisFreqDefined");
        addMessageKey(650, "msg.indicators.noFreqDefined");
        // Ids 651 to 663 nest deeper keys under "msg.indicator.", while ids 647 to 650 use
        // "msg.indicators." with a trailing s. The two prefixes are different strings, and neither
        // map relates them.
        addMessageKey(651, "msg.indicator.setting.noValuationFrequency.default");
        addMessageKey(652, "msg.indicator.setting.noValuationFrequency");
        addMessageKey(653, "msg.indicator.setting.noCalculFrequency");
        addMessageKey(654, "msg.indicator.setting.panel.noCalculFrequency");
        addMessageKey(655, "msg.indicator.setting.panel.noTargetCurrency");
        addMessageKey(656, "msg.indicator.setting.panel.noReferenceType");
        addMessageKey(657, "msg.indicator.setting.panel.noReference");
        addMessageKey(658, "msg.indicator.setting.panel.noValuationFrequency");
        addMessageKey(659, "msg.indicator.setting.panel.noValuationFrequencyAtDate");
        addMessageKey(660, "msg.indicator.setting.frequencyNotValid");
        addMessageKey(661, "msg.indicator.setting.panel.frequencyNotValid");
        addMessageKey(662, "msg.indicator.setting.panel.frequencyNotValid.share");
        addMessageKey(663, "msg.indicator.portfolio.lifePeriod.not.calculated");
        addMessageKey(664, "msg.portfolio.noIndexQuote");
        addMessageKey(665, "msg.portfolio.configIdNotFound");
        addMessageKey(666, "msg.batchLauncher.nullparam");
        addMessageKey(667, "msg.batchLauncher.emptyLot");
        addMessageKey(668, "msg.portfolio.noInstrument");
        addMessageKey(669, "msg.portfolio.noHoldingDate");
        addMessageKey(670, "msg.webService.initServiceError");
        addMessageKey(671, "msg.attrEffect.noTechnicalInstrument");
        addMessageKey(672, "msg.attrEffect.noDiversifiedGroup");
        addMessageKey(673, "msg.attrEffect.noLeverGroup");
        addMessageKey(674, "msg.attrEffect.tooManyLeverGroups");
        addMessageKey(675, "msg.attrEffect.missingInstrumentIndicators");
        addMessageKey(676, "msg.attrEffect.missingModifiedDuration");
        addMessageKey(677, "msg.attrEffect.noRiskFreeRate");
        addMessageKey(678, "msg.attrEffect.durationAnalysisForbidden");
        addMessageKey(679, "msg.integrationOption.selectingHoldingsError");
        addMessageKey(680, "msg.instrumentService.currenciesError");
        addMessageKey(681, "msg.sms.paramPrecisionError");
        addMessageKey(682, "msg.revaluation.error");
        addMessageKey(683, "msg.priceRevaluationPreparation.error");
        // Ids 684 to 716 include several keys written with underscores, such as
        // "msg.attrib_perf_fault". The separator style makes no difference to the maps;
        // underscores and dots are plain characters in the key, and lookups must reproduce them
        // exactly.
        addMessageKey(684, "msg.attrib_perf_fault");
        addMessageKey(685, "msg.data_not_found");
        addMessageKey(686, "msg.integrationError");
        addMessageKey(687, "msg.parameter.noCashHoldingTypeValueDefined");
        addMessageKey(688, "msg.parameter.illegalValue");
        addMessageKey(689, "msg.update_transaction");
        addMessageKey(690, "msg.integration_cash_error");
        addMessageKey(691, "msg.instrument.tooMuchValidInstruments");
        addMessageKey(692, "msg.update_holding");
        addMessageKey(693, "msg.technical_holding");
        addMessageKey(694, "msg.holding.loadError");
        addMessageKey(695, "msg.sms.transactionLoadError");
        addMessageKey(696, "msg.typology.loadError");
        addMessageKey(697, "msg.portfolio.allPortfolioLoadError");
        addMessageKey(698, "msg.parameter.attrParamLoadError");
        addMessageKey(699, "msg.typology.loadErrorIso");
        addMessageKey(700, "msg.user.preferencesLoadError");
        addMessageKey(701, "msg.treatment.rollbackError");
        addMessageKey(702, "msg.sms_fault");
        addMessageKey(703, "msg.sms_control.missingCashThreshold");
        addMessageKey(704, "msg.sms_control.missingExchangeRate");
        addMessageKey(705, "msg.instrument.modifyError");
        addMessageKey(706, "msg.integration_coef_ajustment_error");
        addMessageKey(707, "msg.integration_vl_base_100_error");
        addMessageKey(708, "msg.incorrect_input_data");
        addMessageKey(709, "msg.calcul_fault");
        addMessageKey(710, "msg.no_result_to_recompute");
        addMessageKey(711, "msg.no_modif_allowed");
        addMessageKey(712, "msg.control_value");
        addMessageKey(713, "msg.period_not_valid");
        addMessageKey(714, "msg.calcul_bench_fault");
        addMessageKey(715, "msg.index_not_found");
        addMessageKey(716, "msg.server_system_error");
        addMessageKey(717, "msg.benchmark.creationError");
        addMessageKey(718, "msg.failToDelete");
        // Ids 719 to 724 share "msg.hibernate." followed by names that differ in their last word.
        // Each is a complete key, so getMessageKeyToId().get("msg.hibernate.save") returns 721,
        // and the longer "msg.hibernate.saveOrUpdate" returns 722.
        addMessageKey(719, "msg.hibernate.load");
        addMessageKey(720, "msg.hibernate.unload");
        addMessageKey(721, "msg.hibernate.save");
        addMessageKey(722, "msg.hibernate.saveOrUpdate");
        addMessageKey(723, "msg.hibernate.delete");
        addMessageKey(724, "msg.hibernate.deleteQuery");
        addMessageKey(725, "msg.instrument.unknownSysType");
        addMessageKey(726, "msg.dateFilter.badDateOrder");
        addMessageKey(727, "msg.empty.not.allowed");
        addMessageKey(728, "msg.portfolio.modified");
        addMessageKey(729, "msg.configuration.modified");
        addMessageKey(730, "msg.notUnique.lever");
        addMessageKey(731, "msg.notValid.diversified.classification");
        addMessageKey(732, "msg.visitor.unknownID");
        addMessageKey(733, "msg.workflow.control.missingTranslation");
        addMessageKey(734, "msg.workflow.control.missingShareNumberControl");
        addMessageKey(735, "msg.workflow.control.missingBondSmsControl");
        addMessageKey(736, "msg.workflow.control.missingNetValueSmsControl");
        addMessageKey(737, "msg.no.share.class");
        addMessageKey(738, "msg.no.share.error");
        addMessageKey(739, "msg.control.error");
        addMessageKey(740, "msg.fixedIncome.noMethod");
        addMessageKey(741, "msg.fixedIncome.instrumentNotClassified");
        addMessageKey(742, "msg.portfolio.locking.date");
        // Ids 743 to 754 use "msg.chainCalcul.". Ids 749 to 752 register a base key and three
        // longer forms that start with it, each under its own id, so a lookup of the base key
        // returns 749 and never one of the longer forms.
        addMessageKey(743, "msg.chainCalcul.noFormulaDefined");
        addMessageKey(744, "msg.chainCalcul.missingCoefForInstr");
        addMessageKey(745, "msg.chainCalcul.beginDateMissPreviousEndDate");
        addMessageKey(746, "msg.chainCalcul.beginDateToFarFromExpectedDate");
        addMessageKey(747, "msg.chainCalcul.endDateToFarFromExpectedDate");
        addMessageKey(748, "msg.chainCalcul.badFirstPeriod");
        addMessageKey(749, "msg.chainCalcul.duplicatePeriod");
        addMessageKey(750, "msg.chainCalcul.duplicatePeriodForGroup");
        addMessageKey(751, "msg.chainCalcul.duplicatePeriodForChild");
        addMessageKey(752, "msg.chainCalcul.duplicatePeriodForChildAndForInstr");
        addMessageKey(753, "msg.chainCalcul.noElementaryResults");
        addMessageKey(754, "msg.chainCalcul.noChildPortfolio");
        addMessageKey(755, "msg.fixedIncome.noRiskFreeRate");
        addMessageKey(756, "msg.fixedIncome.noCpiValue");
        // Ids 757 to 760 use "msg.future.", and id 761 uses "msg.instrument." with the same ending
        // as id 757, "noUnderInstrDefined". The two keys differ in their middle segment and are
        // registered separately.
        addMessageKey(757, "msg.future.noUnderInstrDefined");
        addMessageKey(758, "msg.future.noUnderInstrTypeDefined");
        addMessageKey(759, "msg.future.mismatchUnderBasketType");
        addMessageKey(760, "msg.future.mismatchUnderIndexType");
        addMessageKey(761, "msg.instrument.noUnderInstrDefined");
        addMessageKey(762, "msg.portfLang.missingDefaultLg");
        addMessageKey(763, "msg.portfLang.duplicateLanguage");
        addMessageKey(764, "msg.instrument.errorOnModification");
        addMessageKey(765, "msg.attrib.invalidCalculDate");
        addMessageKey(766, "msg.attrib.unknownClassif");
        addMessageKey(767, "msg.parsing.typo.noCode");
        addMessageKey(768, "msg.benchmarkValuationControl.noDefaultPortfShare");
        addMessageKey(769, "msg.benchmarkValuationControl.noShareNetValue");
        addMessageKey(770, "msg.benchmarkValuationControl.noBenchValueForShareNetValue");
        addMessageKey(771, "msg.benchmarkValuationControl.noBenchmark");
        addMessageKey(772, "msg.workflow.control.noSlotName");
        addMessageKey(773, "msg.workflow.assetAllocationControl.noResult");
        addMessageKey(774, "msg.workflow.control.originalLgMustBeValidated");
        addMessageKey(775, "msg.workflow.control.commentMustBeValidated");
        addMessageKey(776, "msg.workflow.control.noComments");
        addMessageKey(777, "msg.holding.noFaceValue");
        addMessageKey(778, "msg.fixedIncome.notConfigured.factorBased");
        addMessageKey(779, "msg.fia.more.than.three.configs.factorBased.method");
        addMessageKey(780, "msg.restitution.fromTo");
        addMessageKey(781, "msg.administration.session.unableToDestroy");
        addMessageKey(782, "msg.attribution.noBenchForCompute");
        addMessageKey(783, "msg.totalreturn.noBenchForCompute");
        addMessageKey(784, "msg.totalreturn.noBench");
        addMessageKey(785, "msg.integrationOst.noCompositionFound");
        addMessageKey(786, "msg.fixedIncome.purge");
        addMessageKey(787, "msg.fixedIncome.purgeError");
        addMessageKey(788, "msg.reportGenerator.generationCancelConfirm");
        addMessageKey(789, "msg.reportGenerator.generationCancelBadStatus");
        // Id 790 uses "msg.reportgenerator." with a lower-case g, unlike ids 788 and 789. A lookup
        // has to use the lower-case spelling to get 790 back; the capitalised spelling of that key
        // is not registered.
        addMessageKey(790, "msg.reportgenerator.sessionCanceledException");
        addMessageKey(791, "msg.schedulingOperation");
        addMessageKey(792, "msg.scheduledOperationStarted");
        addMessageKey(793, "msg.reporting.check.missingBoVariable");
        addMessageKey(794, "msg.reporting.check.unusedVariable");
        addMessageKey(795, "msg.reporting.check.badVariableType");
        addMessageKey(796, "msg.reporting.check.badVariableUsed");
        addMessageKey(797, "msg.reporting.check.emptyVariable");
        addMessageKey(798, "msg.reportGenerator.sessionRunning");
        addMessageKey(799, "msg.reportGenerator.noMergingVariable");
        addMessageKey(800, "msg.reportGenerator.missingPageInBook");
        addMessageKey(801, "msg.reporting.run.empty.generation");
        addMessageKey(802, "msg.reporting.invalid.externalDoc");
        addMessageKey(803, "msg.reporting.check.noPage");
        addMessageKey(804, "msg.reporting.check.noRefreshData");
        addMessageKey(805, "msg.reporting.check.missingRefreshData");
        addMessageKey(806, "msg.reporting.check.noRefreshData.forBook");
        addMessageKey(807, "msg.reporting.check.missingRefreshData.forBook");
        addMessageKey(808, "msg.reporting.check.noOutput");
        addMessageKey(809, "msg.reporting.check.noOutput.forBook");
        addMessageKey(810, "msg.reporting.check.lov.error");
        addMessageKey(811, "msg.fixedIncome.badClassificationParam");
        addMessageKey(812, "msg.noTableModelFound");
        addMessageKey(813, "msg.index.noCompositionFound");
        addMessageKey(814, "msg.index.noCompositionFoundAt");
        addMessageKey(815, "msg.index.noCompositionFoundBefore");
        addMessageKey(816, "msg.attributionPerformance.beginDateForDateToDate");
        addMessageKey(817, "msg.attributionPerformance.beginDateNull");
        addMessageKey(818, "msg.attributionPerformance.noAvailableHolding");
        addMessageKey(819, "msg.attributionPerformance.locking.date");
        addMessageKey(820, "msg.attributionPerformance.locking.date.not.computed");
        addMessageKey(821, "msg.attributionPerformance.startDateMoved");
        addMessageKey(822, "msg.attributionPerformance.noAnnualisation");
        // Ids 823 to 828, plus 839 and 840, use "msg.hedge."; id 829 between them has no area
        // segment at all. Keys can have any number of dot-separated parts, since the class never
        // splits them.
        addMessageKey(823, "msg.hedge.missingMethod");
        addMessageKey(824, "msg.hedge.noPreviousForward");
        addMessageKey(825, "msg.hedge.missingDataOnRebalancingDate");
        addMessageKey(826, "msg.hedge.missingForwardRate");
        addMessageKey(827, "msg.hedge.missingQuotation");
        addMessageKey(828, "msg.hedge.missingUnhedgedQuotation");
        addMessageKey(829, "msg.forwardRateConfigError");
        addMessageKey(830, "msg.integration.treatmentError");
        addMessageKey(831, "msg.integration.noClassTypeFound");
        addMessageKey(832, "msg.NoPortfolioSelected");
        addMessageKey(833, "msg.NoPortfolioGroupSelected");
        // Ids 834 to 838 use "msg.Assimilation." with an upper-case A, while ids 1281 and 1282 use
        // "msg.assimilation." in lower case. Under exact matching, the two spellings are unrelated
        // key families.
        addMessageKey(834, "msg.Assimilation.SrcAndTargetNotSelected");
        addMessageKey(835, "msg.Assimilation.SrcNotSelected");
        addMessageKey(836, "msg.Assimilation.IndexNotSelected");
        addMessageKey(837, "msg.Assimilation.ConstituentNotSelected");
        addMessageKey(838, "msg.Assimilation.sameSrcAndTargetInstrument");
        addMessageKey(839, "msg.hedge.missingForwardInstrument");
        addMessageKey(840, "msg.hedge.approxLastBalancingDate");
        // Ids 841 to 853 hold access and licence keys. Ids 847 and 848 add ".for.user" to the keys
        // of ids 845 and 846, and each suffixed key is an entry of its own.
        addMessageKey(841, "msg.userNotAllowedToPerformOperation");
        addMessageKey(842, "msg.guise.noParameter");
        addMessageKey(843, "msg.guise.managementFeesError");
        addMessageKey(844, "msg.disabled.menu");
        addMessageKey(845, "msg.not.accessible");
        addMessageKey(846, "msg.not.readonly");
        addMessageKey(847, "msg.not.accessible.for.user");
        addMessageKey(848, "msg.not.readonly.for.user");
        addMessageKey(849, "msg.no.entitySet.for.user");
        addMessageKey(850, "msg.readOnly.entitySet.for.user");
        addMessageKey(851, "msg.not.and");
        addMessageKey(852, "msg.access.none");
        addMessageKey(853, "msg.access.license.endedDate");
        addMessageKey(854, "msg.followup.page");
        // Ids 855 to 857 start their last segment with a capital letter, unlike most keys around
        // them. Letter case in any part of a key matters equally, since the comparison covers the
        // whole string.
        addMessageKey(855, "msg.TreatementExecHaveBeenCorrectlyDeleted");
        addMessageKey(856, "msg.InspectionResultsHaveBeenCorrectlyDeleted");
        addMessageKey(857, "msg.DetailsCheckResultsHaveBeenCorrectlyDeleted");
        addMessageKey(858, "msg.errorDuringInspectionPurge");
        addMessageKey(859, "msg.errorDuringCompositeCheckPurge");
        addMessageKey(860, "msg.errorDuringTreatementExecDeletion");
        addMessageKey(861, "msg.max.nbLine");
        addMessageKey(862, "msg.restitution.assetAllocationSlot");
        addMessageKey(863, "msg.license.module");
        addMessageKey(864, "msg.license.module.endDate");
        addMessageKey(865, "msg.check.filteringAxis.fieldError");
        addMessageKey(866, "msg.check.filteringAxis.typoValueError");
        addMessageKey(867, "msg.check.filteringAxis.algoIncoherent");
        addMessageKey(868, "msg.reportGenerator.replayLimit");
        addMessageKey(869, "msg.noReportingGroup");
        addMessageKey(870, "msg.queryNotFound");
        addMessageKey(871, "msg.restitution.results");
        addMessageKey(872, "msg.userHasNoReportingGroup");
        addMessageKey(873, "msg.userNotFullReportingGroup");
        addMessageKey(874, "msg.attributionPerformance.equitiesSimulation.wrongBenchmarkEntityType");
        // Id 875 has one of the longest keys in the table. addMessageKey sets no limit on key
        // length; the only cost of a long key is hashing the full string on each insert and
        // lookup.
        addMessageKey(875, "msg.attributionPerformance.equitiesSimulation.notHandleAggregatedPortfolioAsBenchmark");
        addMessageKey(876, "msg.fia.noCrossCurrency");
        addMessageKey(877, "msg.fia.missing.price");
        addMessageKey(878, "msg.fia.computeIndicatorsFailed");
        addMessageKey(879, "msg.fixedIncome.usePortfolioShift");
        // Ids 880 to 896 build keys from "cashGroup", "unassignedGroup" and "aggregatedGroup",
        // each followed by similar endings. Id 884 spells the group name "UnassignedGroup" while
        // id 885 uses "unassignedGroup", so callers must copy the capitalisation of each key
        // exactly to look it up.
        addMessageKey(880, "msg.segmentation.cashGroup.cantHaveChild");
        addMessageKey(881, "msg.segmentation.cashGroup.mustBeAtRoot");
        addMessageKey(882, "msg.segmentation.cashGroup.hasBeenDeleted");
        addMessageKey(883, "msg.segmentation.noUnassignedGroup");
        addMessageKey(884, "msg.segmentation.UnassignedGroup.cantHaveChild");
        addMessageKey(885, "msg.segmentation.unassignedGroup.mustBeAtRoot");
        addMessageKey(886, "msg.segmentation.unassignedGroup.hasBeenDeleted");
        addMessageKey(887, "msg.segmentation.unassignedGroup.typoForbidden");
        addMessageKey(888, "msg.segmentation.aggregatedGroup.cantHaveChild");
        addMessageKey(889, "msg.segmentation.aggregatedGroup.mustBeAtRoot");
        addMessageKey(890, "msg.segmentation.aggregatedGroup.hasBeenDeleted");
        addMessageKey(891, "msg.segmentation.aggregatedGroup.typoForbidden");
        addMessageKey(892, "msg.segmentation.typoForbiddenAtRoot");
        addMessageKey(893, "msg.segmentation.grouping.mustHaveOnlyOneTypo");

        // Ids continue from 893 to 894 across the blank line above. Blank lines and layout carry
        // no meaning, because each id is just the literal written in its call.
        addMessageKey(894, "msg.segmentation.cashGroupForbidden");
        addMessageKey(895, "msg.segmentation.aggregatedGroupForbidden");
        addMessageKey(896, "msg.segmentation.unassignedGroupForbidden");

        // Ids 897 to 904 use "msg.check.classification.", and ids 905 to 907 repeat three of the
        // same endings under "msg.check.share.classification.". The extra segment keeps the keys
        // distinct, so all six of the paired keys are stored.
        addMessageKey(897, "msg.check.classification.assigned");
        addMessageKey(898, "msg.check.classification.unassigned");
        addMessageKey(899, "msg.check.classification.doublon");
        addMessageKey(900, "msg.check.classification.period.error");
        addMessageKey(901, "msg.check.classification.period.info");
        addMessageKey(902, "msg.check.classification.noCommonTypologies");
        addMessageKey(903, "msg.check.classification.intersectionNotEmpty");
        addMessageKey(904, "msg.check.classification.unvalidBucket");

        addMessageKey(905, "msg.check.share.classification.assigned");
        addMessageKey(906, "msg.check.share.classification.unassigned");
        addMessageKey(907, "msg.check.share.classification.doublon");

        addMessageKey(908, "msg.typo.name");
        // From id 909 a long run uses "msg.di.". The prefix comes back later too, for example at
        // ids 1018 to 1020 and from 1034 onward, so these keys are not confined to one id range.
        addMessageKey(909, "msg.di.sourceParsingError");
        addMessageKey(910, "msg.di.db.connection.error");
        addMessageKey(911, "msg.di.dictionaryUnknownTag");
        addMessageKey(912, "msg.di.dictionaryMissingMainTable");
        addMessageKey(913, "msg.di.dictionaryMissingTranslation");
        addMessageKey(914, "msg.di.dictionaryMissingTranslatedDesc");
        addMessageKey(915, "msg.di.dictionaryTooLongTableName");
        addMessageKey(916, "msg.di.dictionaryTooLongFieldName");
        addMessageKey(917, "msg.di.invalidAutoIncrementFunctionField");
        addMessageKey(918, "msg.di.dictionaryMultipleTargetedFieldError");
        addMessageKey(919, "msg.di.dictionaryMultipleKeyError");
        addMessageKey(920, "msg.di.dictionaryInvalidRule");
        addMessageKey(921, "msg.di.dictionaryInvalidUseCancelAndReplaceRule");
        addMessageKey(922, "msg.di.dictionaryUnknownRule");
        addMessageKey(923, "msg.di.dictionaryNoRuleTable");
        addMessageKey(924, "msg.di.dictionaryDefaultFieldUnknown");
        addMessageKey(925, "msg.di.dictionaryDefaultFieldError");
        addMessageKey(926, "msg.di.dictionaryAutoIncrementNotAllowed");
        addMessageKey(927, "msg.di.dictionaryUnknownTranscoRule");
        addMessageKey(928, "msg.di.sourceParsing.NotEnoughColumns");
        addMessageKey(929, "msg.di.sourceParsing.InvalidValue");
        addMessageKey(930, "msg.di.formatError.requestedTableNotComplete");
        addMessageKey(931, "msg.di.formatError.atLeastOneIsMissing");
        addMessageKey(932, "msg.di.transcoDefinitionError");
        addMessageKey(933, "msg.di.transcoFailed");
        addMessageKey(934, "msg.di.transcoFailedNullValue");
        addMessageKey(935, "msg.di.transco.setDataModelDefault");
        addMessageKey(936, "msg.di.externalTranscoFailedNullValue");
        addMessageKey(937, "msg.di.externalTranscoFailed");
        addMessageKey(938, "msg.di.duplicateStream");
        addMessageKey(939, "msg.di.duplicateField");
        addMessageKey(940, "msg.di.transcoDefinitionKeyError");
        addMessageKey(941, "msg.di.transcoDefinition.invalidTable");
        addMessageKey(942, "msg.di.transcoDefinition.unknownField");
        addMessageKey(943, "msg.di.transco.externalCode.alreadyUsed");
        addMessageKey(944, "msg.di.transco.internalCode.empty");
        addMessageKey(945, "msg.di.transco.externalCode.empty");
        addMessageKey(946, "msg.di.transco.alreadyExists");
        addMessageKey(947, "msg.di.transco.applyDefaultValue");
        addMessageKey(948, "msg.di.load.invalidKey");
        addMessageKey(949, "msg.di.load.duplicateKeyFound");
        addMessageKey(950, "msg.di.load.duplicateLineFound");
        addMessageKey(951, "msg.di.format.missingMandatoryField");
        addMessageKey(952, "msg.di.format.missingOneOfManyField");
        addMessageKey(953, "msg.di.format.allChecksOK");
        addMessageKey(954, "msg.di.noFileFound");
        addMessageKey(955, "msg.di.streamTableNotExist");
        addMessageKey(956, "msg.di.streamFieldNotExist");
        addMessageKey(957, "msg.di.formatError.streamDoesNotExist");
        addMessageKey(958, "msg.di.formatError.fieldDoesNotExist");
        addMessageKey(959, "msg.di.formatError.ruleDoesNotExist");
        addMessageKey(960, "msg.di.formatError");
        addMessageKey(961, "msg.di.formatWrongDefaultValueFormat");
        addMessageKey(962, "msg.di.formula.formulaError");
        addMessageKey(963, "msg.di.formula.formulaEvaluationError");
        addMessageKey(964, "msg.di.formula.formulaNullResult");
        addMessageKey(965, "msg.di.dataProvider.sourceSettingNotAllowedError");
        addMessageKey(966, "msg.di.dataProvider.mixedSourceNotAllowedError");
        addMessageKey(967, "msg.di.instrument.typogen.forbidden.error");
        addMessageKey(968, "msg.di.instrument.typogen.fields.error");
        addMessageKey(969, "msg.di.instrument.typogen.fields.boolean.error");
        addMessageKey(970, "msg.di.additionnalProcess.error");
        addMessageKey(971, "msg.di.additionnalProcess.unknown");
        addMessageKey(972, "msg.di.invalidLanguage");
        addMessageKey(973, "msg.di.check.setting.type");
        // Ids 974 to 977 end in the digits 0 to 3 after "msg.di.setting.type.". The digit in the
        // key and the id are separate values, and the code links them only through the maps, so
        // neither should be computed from the other.
        addMessageKey(974, "msg.di.setting.type.0");
        addMessageKey(975, "msg.di.setting.type.1");
        addMessageKey(976, "msg.di.setting.type.2");
        addMessageKey(977, "msg.di.setting.type.3");
        addMessageKey(978, "msg.only.one.in.allowed");
        addMessageKey(979, "msg.missingParamValue");
        addMessageKey(980, "msg.divideByZero");
        // Ids 981 to 1009 mostly use "msg.indicators.". Ids 996 and 997 switch to "msg.gips." in
        // the middle of the run, and ids 1010 to 1012 go back to the singular "msg.indicator.".
        // Each key is compared in full, so these near prefixes never collide.
        addMessageKey(981, "msg.indicators.requestedAlgorithm");
        addMessageKey(982, "msg.indicators.requestedAlgorithmFailed");
        addMessageKey(983, "msg.indicators.unknownRequestedAlgorithm");
        addMessageKey(984, "msg.indicators.invalidInputSeries");
        addMessageKey(985, "msg.indicators.emptySerie");
        addMessageKey(986, "msg.indicators.incompleteKIIDSerie");
        addMessageKey(987, "msg.unhandled.horizon.frequency");
        addMessageKey(988, "msg.indicators.noKIIDCalculationForFrequency");
        addMessageKey(989, "msg.indicators.noKIIDCalculationForEntity");
        addMessageKey(990, "msg.indicators.noKIIDCalculationForMilRatesFund");
        addMessageKey(991, "msg.indicators.incoherentSeries");
        addMessageKey(992, "msg.indicators.nullValue");
        addMessageKey(993, "msg.indicators.noRiskFreeValue");
        addMessageKey(994, "msg.indicators.distantReturnMissing");
        addMessageKey(995, "msg.indicators.distantAnnualizedReturnMissing");
        addMessageKey(996, "msg.gips.noRiskFreeValue");
        addMessageKey(997, "msg.gips.noRiskFreeValue.backwardUsed");
        addMessageKey(998, "msg.indicators.noRiskFreeIndex");
        addMessageKey(999, "msg.indicators.logRiskFreeValue");
        addMessageKey(1000, "msg.indicators.logSeries.ref");
        addMessageKey(1001, "msg.indicators.logSeries.entity");
        addMessageKey(1002, "msg.indicators.algorithmFailedNoRFR");
        addMessageKey(1003, "msg.indicators.requestedAlgorithmNotComputable");
        addMessageKey(1004, "msg.indicators.requestedAlgorithmNotComputableDueToDependency");
        addMessageKey(1005, "msg.indicators.nothingtoCalculate");
        addMessageKey(1006, "msg.indicators.missingDates");
        addMessageKey(1007, "msg.indicators.entity.missingDates");
        addMessageKey(1008, "msg.indicators.linkedfund.inconsistency.xperf");
        addMessageKey(1009, "msg.indicators.linkedfund.inconsistency.frequency");
        addMessageKey(1010, "msg.indicator.differentBeginDate");
        addMessageKey(1011, "msg.indicator.differentEndDate");
        addMessageKey(1012, "msg.indicator.notExist");
        // Ids 1013 to 1015 register three keys where the first is the start of the second. Id 1154
        // later registers "msg.noDatasToProcess", which differs from the key of id 1013 by one
        // inserted letter and is therefore a separate entry.
        addMessageKey(1013, "msg.noDataToProcess");
        addMessageKey(1014, "msg.noDataToProcessAt");
        addMessageKey(1015, "msg.noPortfolioDataToProcessAt");
        addMessageKey(1016, "msg.inspection.withWarning");
        addMessageKey(1017, "msg.inspection.withError");
        addMessageKey(1018, "msg.di.invalidRuleParam");
        addMessageKey(1019, "msg.di.aggregationRule.invalidField");
        addMessageKey(1020, "msg.di.deleteBeforeLoadFail");
        addMessageKey(1021, "msg.period.isNotValid.forStatistics.Calculation");
        addMessageKey(1022, "msg.noPeriod.defined.forSettingGroup");
        addMessageKey(1023, "msg.noPeriod.defined.forSetting");
        addMessageKey(1024, "msg.noPeriod.defined.forSetting.entity");
        addMessageKey(1025, "msg.di.checkRuleFailed");
        addMessageKey(1026, "msg.moneyMarket.noMoreRate");
        addMessageKey(1027, "msg.moneyMarket.noRate");
        addMessageKey(1028, "msg.moneyMarket.calculDateModified");
        addMessageKey(1029, "msg.monoComposedAdjustment.noQuote");
        addMessageKey(1030, "msg.monoComposedAdjustment.noCurrency");
        addMessageKey(1031, "msg.monoComposedAdjustment.noIndexName");
        addMessageKey(1032, "msg.monoComposedAdjustment.noInstrCategory");
        addMessageKey(1033, "msg.jMoLineChart.invalidObjectType");
        addMessageKey(1034, "msg.di.badField");
        addMessageKey(1035, "msg.di.factset.invalid.header");
        addMessageKey(1036, "msg.di.load.noSource");
        addMessageKey(1037, "msg.di.load.existingTranscoValue");
        addMessageKey(1038, "msg.totalReturn.resultsHaveBeenCorrectlyDeleted");
        addMessageKey(1039, "msg.totalReturn.errorDuringResultsDeletion");
        addMessageKey(1040, "msg.di.purge.badStream");
        addMessageKey(1041, "msg.di.purge.confirm");
        // Ids 1042 to 1060 mostly use "msg.ws.". Ids 1052 and 1053 drop the "ws" segment but keep
        // the rest of the pattern. Those are different strings from the ws forms at ids 1049 to
        // 1051, so they get their own ids.
        addMessageKey(1042, "msg.ws.unknownObject");
        addMessageKey(1043, "msg.ws.unknownBenchmark");
        addMessageKey(1044, "msg.ws.unable.retrieve.totaltreturn.results");
        addMessageKey(1045, "msg.ws.unsupported.frequency");
        addMessageKey(1046, "msg.ws.invalid.requested.table");
        addMessageKey(1047, "msg.ws.invalid.requested.tableModel");
        addMessageKey(1048, "msg.ws.nearestDateError");
        addMessageKey(1049, "msg.ws.restitution.noResultFound");
        addMessageKey(1050, "msg.ws.restitution.noResultFound.after");
        addMessageKey(1051, "msg.ws.restitution.noResultFound.before");
        addMessageKey(1052, "msg.restitution.noResultFound.at");
        addMessageKey(1053, "msg.restitution.noResultFound.between");
        addMessageKey(1054, "msg.ws.restitution.noApprovedResultFound");
        addMessageKey(1055, "msg.ws.restitution.noApprovedResultFoundForPortfolio");
        addMessageKey(1056, "msg.ws.restitution.approvalDate");
        addMessageKey(1057, "msg.ws.noResultComputed");
        addMessageKey(1058, "msg.ws.login.failed");
        addMessageKey(1059, "msg.ws.invalid.ticket");
        addMessageKey(1060, "msg.ws.more.than.one.object");
        addMessageKey(1061, "msg.di.emptyColumn");
        addMessageKey(1062, "msg.di.optionalAndMandatoryColumn");
        addMessageKey(1063, "msg.di.transco.fieldNotMapped");
        addMessageKey(1064, "msg.cashFlow.missingData");
        addMessageKey(1065, "msg.curve.yieldCalculationError");
        addMessageKey(1066, "msg.curve.noData");
        addMessageKey(1067, "msg.curve.indexMustBeSet");
        addMessageKey(1068, "msg.curve.unableToComputePoint");
        addMessageKey(1069, "msg.di.source.badEncoding");
        addMessageKey(1070, "msg.interval.fromTo");
        addMessageKey(1071, "msg.interval.from");
        addMessageKey(1072, "msg.inspectionData.parsingError");
        addMessageKey(1073, "msg.inspectionData.writingError");
        addMessageKey(1074, "msg.parsing.columnError");
        addMessageKey(1075, "msg.parsing.dateError");
        addMessageKey(1076, "msg.parsing.integerError");
        addMessageKey(1077, "msg.parsing.doubleError");
        addMessageKey(1078, "msg.di.transco.notFound");
        addMessageKey(1079, "msg.curve.zero.coupon.error");
        // Ids 1080 and 1082 use "msg.yield.curve." keys. Ids 1091 and 1092 later register
        // "msg.too.few.instrument" and "msg.duplicated.value", which equal the endings of those
        // two keys without the prefix. As different full strings, they pass the key check.
        addMessageKey(1080, "msg.yield.curve.too.few.instrument");
        addMessageKey(1081, "msg.di.parser.dateBefore1900");
        addMessageKey(1082, "msg.yield.curve.duplicated.value");
        addMessageKey(1083, "msg.ws.launch.additionalProcess.failed");
        addMessageKey(1084, "msg.ws.launch.additionalProcess.error");        
        addMessageKey(1085, "msg.di.aggregationError");
        addMessageKey(1086, "msg.di.noDefaultValue");
        addMessageKey(1087, "msg.yield.variation.error");
        addMessageKey(1088, "msg.elementary.variation");
        addMessageKey(1089, "msg.di.badTranscoInputs");
        addMessageKey(1090, "msg.di.nullCompoTransco");
        addMessageKey(1091, "msg.too.few.instrument");
        addMessageKey(1092, "msg.duplicated.value");
        addMessageKey(1093, "msg.error.bootstraps");
        addMessageKey(1094, "msg.di.truncated");
        addMessageKey(1095, "msg.equityCalcul.bucketAggregationError");
        addMessageKey(1096, "msg.fileService.error");
        addMessageKey(1097, "msg.fileService.fileDoesntExist");
        addMessageKey(1098, "msg.fileService.unableToDeleteFile");
        addMessageKey(1099, "msg.fileService.unableToCreateTargetDirectory");
        addMessageKey(1100, "msg.fileService.dontHaveRightToDeleteFile");
        addMessageKey(1101, "msg.di.launch.badSourceType");

        addMessageKey(1102, "msg.di.ptfLockRuleFailed");
        addMessageKey(1103, "msg.di.gips.return.ptfLockRuleFailed.onFirm");
        addMessageKey(1104, "msg.di.gips.return.ptfLockRuleFailed.onComposite");
        addMessageKey(1105, "msg.di.gips.firmLockRuleFailed");
        addMessageKey(1106, "msg.no.date");
        addMessageKey(1107, "msg.di.gips.assocRule.compositeLockRuleFailed.onFirm");
        addMessageKey(1108, "msg.di.gips.assocRule.compositeLockRuleFailed.onComposite");
        // Ids 1107 to 1110 show keys growing by an inserted middle segment, ".cancelAndReplace.".
        // Inserting text in the middle makes a new string just as appending does, so all four are
        // separate entries.
        addMessageKey(1109, "msg.di.gips.assocRule.compositeLockRuleFailed.cancelAndReplace.onFirm");
        addMessageKey(1110, "msg.di.gips.assocRule.compositeLockRuleFailed.cancelAndReplace.onComposite");
        addMessageKey(1111, "msg.di.gips.compositeLockRuleFailed.onFirm");
        addMessageKey(1112, "msg.di.gips.compositeLockRuleFailed.onComposite");
        addMessageKey(1113, "msg.di.gips.shareCurrencyRuleFailed");
        addMessageKey(1114, "msg.di.gips.cross.hoding.onlyOneEntity");
        addMessageKey(1115, "msg.di.gips.cross.hoding.onlyOneValue");
        addMessageKey(1116, "msg.di.gips.cross.hoding.onlyEndOfMonth");
        addMessageKey(1117, "msg.di.gips.membership.reasonInRuleFailed");
        addMessageKey(1118, "msg.di.gips.membership.reasonOutRuleFailed");
        addMessageKey(1119, "msg.di.gips.compositeLockRuleFailed.noPortfolio");
        addMessageKey(1120, "msg.di.gips.feeAssocDateIsBeforeCompositeStartDate");
        addMessageKey(1121, "msg.di.gips.feeAssocDateIsAfterCompositeEndDate");
        addMessageKey(1122, "msg.di.gips.firstFeeAssocDateIsAfterCompositeStartDate");
        addMessageKey(1123, "msg.di.gips.feeAssocDateIsBeforeFeeCreationDate");
        addMessageKey(1124, "msg.di.checkRuleFailed.withoutBeginDate");
        addMessageKey(1125, "msg.missingShareValueOn");
        addMessageKey(1126, "msg.missingEntityValueOn");
        addMessageKey(1127, "msg.di.emptySource");
        addMessageKey(1128, "msg.di.nothingImported");
        addMessageKey(1129, "msg.di.allLinesFiltered");
        addMessageKey(1130, "msg.di.allLinesExcluded");
        addMessageKey(1131, "msg.di.allLinesImported");
        addMessageKey(1132, "msg.di.someLinesWereNotProperlyImported");
        addMessageKey(1133, "msg.di.errorOccuredAtStartup");
        addMessageKey(1134, "msg.tableModel.missingMandatoryField");
        addMessageKey(1135, "msg.tableModel.invalidModelFormat");
        addMessageKey(1136, "msg.calendar.missingMandatoryField");
        addMessageKey(1137, "msg.calendar.invalidFieldValue");
        addMessageKey(1138, "msg.calendar.invalidNodeName");
        // Id 1139 is not registered; the run goes from 1138 to 1140. getMessageKeyById().get(1139)
        // therefore returns null, and code that walks ids from 1 up to the highest id must expect
        // such holes rather than a key for every number.
        addMessageKey(1140, "msg.calendar.generation.dates");
        addMessageKey(1141, "msg.calendar.generation.endDateBeforeBeginDate");
        addMessageKey(1142, "msg.calendar.generation.daysDeleted");
        addMessageKey(1143, "msg.calendar.generation.notInInterval");
        // Id 1144 is skipped the same way, between 1143 and 1145. An unused id like this passes
        // the duplicate-id check, so a new call could take it, while any id already present
        // elsewhere in the constructor would throw.
        addMessageKey(1145, "msg.di.transco.param.constant");
        addMessageKey(1146, "msg.di.transco.param.null");
        addMessageKey(1147, "msg.batch.control.lapstime");
        addMessageKey(1148, "msg.batch.control.refresh");
        addMessageKey(1149, "msg.process.invalidStatus");
        addMessageKey(1150, "msg.transac.noSettlementCrossCurrency");
        addMessageKey(1151, "msg.transac.noPortfolioCrossCurrency");
        addMessageKey(1152, "msg.di.noDataForPreview");
        addMessageKey(1153, "msg.index.missingExchageRate");
        addMessageKey(1154, "msg.noDatasToProcess");
        addMessageKey(1155, "msg.workflow.empty.processTemplate");
        addMessageKey(1156, "msg.workflow.empty.lot");
        addMessageKey(1157, "msg.workflow.missing.generation");
        addMessageKey(1158, "msg.workflow.generation.failure");
        addMessageKey(1159, "msg.noValuation.instrCur");
        addMessageKey(1160, "msg.transaction.instrCur");
        addMessageKey(1161, "msg.noBuyHoldReturn.noValuationInstr");
        addMessageKey(1162, "msg.noBuyHoldReturn.noValuationBase");
        addMessageKey(1163, "msg.noWeightForOption");
        addMessageKey(1164, "msg.noPerf.abmvNull.local");
        addMessageKey(1165, "msg.noPerf.pnl.local");
        addMessageKey(1166, "msg.noPerf.abmvNull.base");
        addMessageKey(1167, "msg.noPerf.pnl.base");
        addMessageKey(1168, "msg.splitNull");
        addMessageKey(1169, "msg.invalid.transacLinkId");
        addMessageKey(1170, "msg.noFieldForPortfolio");
        addMessageKey(1171, "msg.noFieldForShare");
        addMessageKey(1172, "msg.ptfValoAdjustement.noPtfAmount");
        addMessageKey(1173, "msg.ptfValoAdjustement.noPtfTransaction");
        addMessageKey(1174, "msg.workflow.validation.body");
        addMessageKey(1175, "msg.segm.noModules");
        addMessageKey(1176, "msg.segm.multipleCurveAffectation");
        addMessageKey(1177, "msg.checkFk");
        addMessageKey(1178, "msg.parsing.typo.error");
        addMessageKey(1179, "msg.parsing.noTypogen");

        addMessageKey(1180, "msg.config.existent");
        addMessageKey(1181, "msg.noConfigForPtf");

        addMessageKey(1182, "msg.no.fixed.income.config");
        addMessageKey(1183, "msg.noCalculationFrequency");

        addMessageKey(1184, "msg.configUseBob");
        addMessageKey(1185, "msg.portfolioUseBob");
        addMessageKey(1186, "msg.portfolioUseBobUntil");

        addMessageKey(1187, "msg.noDefaultConfigForPtf");
        addMessageKey(1188, "msg.tooMuchDefaultConfigForPtf");
        addMessageKey(1189, "msg.noContinuityDate");
        // Ids 1190 to 1257 use "msg.check." followed by a subject. Ids 1194 to 1197 are four keys
        // built from one base plus ".ccySchema", ".notYet" and both together, each stored
        // separately. The reverse map returns 1197 only for the full key ending in
        // ".notYet.ccySchema".
        addMessageKey(1190, "msg.check.ptfDayByDayReturn.transactionTypeUndefined");
        addMessageKey(1191, "msg.check.ptfDayByDayReturn.sumAboveThreshold");
        addMessageKey(1192, "msg.check.ptfMissingNAV.noShare");
        addMessageKey(1193, "msg.check.ptfMissingNAV.noNAV");
        addMessageKey(1194, "msg.check.ptfMissingNAV.source.noNAVatDate");
        addMessageKey(1195, "msg.check.ptfMissingNAV.source.noNAVatDate.ccySchema");
        addMessageKey(1196, "msg.check.ptfMissingNAV.source.noNAVatDate.notYet");
        addMessageKey(1197, "msg.check.ptfMissingNAV.source.noNAVatDate.notYet.ccySchema");
        addMessageKey(1198, "msg.check.ptfMissingOST.source.noOSTatDate");
        addMessageKey(1199, "msg.check.ptfMissingOST.source.noOSTatDate.notYet");
        addMessageKey(1200, "msg.check.ptfMissingOST.NAV.source.noOST.NAV.atDate");
        addMessageKey(1201, "msg.check.ptfMissingOST.NAV.source.noOST.NAV.atDate.notYet");
        addMessageKey(1202, "msg.check.entity.noDates");
        addMessageKey(1203, "msg.check.ptf.noCalendarOrNoDates");
        addMessageKey(1204, "msg.check.index.noCalendarOrNoDates");
        addMessageKey(1205, "msg.check.indexMissingLevels.noLevelAt");
        addMessageKey(1206, "msg.check.indexMissingLevels.notYetPresent");
        addMessageKey(1207, "msg.check.indexConstituents.sumWeightError");
        addMessageKey(1208, "msg.check.indexConstituents.priceMissing");
        addMessageKey(1209, "msg.check.indexConstituents.missingDate");
        addMessageKey(1210, "msg.check.indexConstituents.notYetAvailable");

        // Ids 1211 to 1225 use "msg.check.benchmark" keys, with "benchmarkConstituent" and
        // "benchmarkMissingValue" as separate segments. The whole key is the unit of comparison,
        // so "msg.check.benchmark.closeDate" (id 1218) and "msg.check.benchmark.index.closeDate"
        // (id 1215) are two entries.
        addMessageKey(1211, "msg.check.benchmarkConstituent.noCalendar");
        addMessageKey(1212, "msg.check.benchmarkConstituent.calendar.is.empty");
        addMessageKey(1213, "msg.check.benchmarkMissingValue.noValueAt");
        addMessageKey(1214, "msg.check.benchmark.no.end.date");
        addMessageKey(1215, "msg.check.benchmark.index.closeDate");
        addMessageKey(1216, "msg.check.benchmark.index.creationDate");
        addMessageKey(1217, "msg.check.benchmark.share.closeDate");
        addMessageKey(1218, "msg.check.benchmark.closeDate");
        addMessageKey(1219, "msg.check.benchmark.creationDate");
        addMessageKey(1220, "msg.check.benchmark.not.alive.during.period.check");
        addMessageKey(1221, "msg.check.benchmark.not.alive.during.entire.period.check");
        addMessageKey(1222, "msg.check.benchmark.share.initialNavDate");
        addMessageKey(1223, "msg.check.benchmark.share.no.available.source.found");
        addMessageKey(1224, "msg.check.benchmark.share.notAlive");
        addMessageKey(1225, "msg.check.benchmark.sum.of.weight");

        addMessageKey(1226, "msg.check.assetCashFlow.ratioAboveThreshold");
        // Ids 1227 to 1229 and 1231 to 1234 pair base keys with ".krd_dam" and
        // ".successive_pricing" suffixes. Dots and underscores within one key are both ordinary
        // characters, so each suffixed form is just another distinct string.
        addMessageKey(1227, "msg.check.totalvsdecomposedreturns");
        addMessageKey(1228, "msg.check.totalvsdecomposedreturns.krd_dam");
        addMessageKey(1229, "msg.check.totalvsdecomposedreturns.successive_pricing");
        addMessageKey(1230, "msg.check.classificationChanges");
        addMessageKey(1231, "msg.check.ptfSignificantReturn.base");
        addMessageKey(1232, "msg.check.ptfSignificantReturn.local");
        addMessageKey(1233, "msg.check.ptfSignificantReturn.base.krd_dam");
        addMessageKey(1234, "msg.check.ptfSignificantReturn.base.successive_pricing");
        addMessageKey(1235, "msg.check.portfolio.noThreshold");
        addMessageKey(1236, "msg.check.index.noThreshold");
        addMessageKey(1237, "msg.check.index.notSupported");
        addMessageKey(1238, "msg.check.indexAbsReturn.base");
        addMessageKey(1239, "msg.check.indexAbsReturn.local");
        addMessageKey(1240, "msg.check.ptfMissingHolding.value");
        addMessageKey(1241, "msg.check.ptfMissingHolding.quantity");
        addMessageKey(1242, "msg.check.ptfMissingHolding.all");
        addMessageKey(1243, "msg.check.ptfMissingHolding.notYet");
        addMessageKey(1244, "msg.check.indexReturnReconciliation.noInternalPerf");
        addMessageKey(1245, "msg.check.indexReturnReconciliation.noQuote");
        addMessageKey(1246, "msg.check.indexReturnReconciliation.aboveThreshold");
        addMessageKey(1247, "msg.check.workflow.noExecution");
        addMessageKey(1248, "msg.check.workflow.latestExecutionNotEnded");
        addMessageKey(1249, "msg.check.no.results.eqa");
        addMessageKey(1250, "msg.check.no.results.fia");
        addMessageKey(1251, "msg.check.gips.notAssigned.on.period");
        addMessageKey(1252, "msg.check.gips.assigned.from.to");
        addMessageKey(1253, "msg.check.not.performed.carveout");
        addMessageKey(1254, "msg.check.missingFxRates.calendar.not.exists");
        addMessageKey(1255, "msg.check.missingFxRates.currency.not.exists");
        addMessageKey(1256, "msg.check.missingFxRates.bad.calendar");
        addMessageKey(1257, "msg.check.missingFxRates.date.missing");

        addMessageKey(1258, "msg.freeTypologies.missingTranslationForType");
        addMessageKey(1259, "msg.freeTypologies.missingTranslationForTypeValue");

        addMessageKey(1260, "msg.freedynamicTypo.min.superior.to.max");
        addMessageKey(1261, "msg.freedynamicTypo.previous.max.different.from.current.min");

        addMessageKey(1262, "msg.commentConfigDeletion");
        addMessageKey(1263, "msg.commentConfigCreation");
        addMessageKey(1264, "msg.commentConfigUpdate");

        addMessageKey(1265, "msg.invalidInstrRef");

        addMessageKey(1266, "msg.instrument.integration.creation");
        addMessageKey(1267, "msg.instrument.integration.update");
        addMessageKey(1268, "msg.instrument.integration.analyze");
        addMessageKey(1269, "msg.instrument.integration.mixedSourceOrSourceSetting.missingRules");
        addMessageKey(1270, "msg.instrument.integration.invalidEventDate");

        addMessageKey(1271, "msg.instrument.integration.missingMandatoryEventField");
        addMessageKey(1272, "msg.instrument.integration.deletedDuplicatedEvents");
        addMessageKey(1273, "msg.instrument.integration.deletedDuplicatedStaticEvents");
        addMessageKey(1274, "msg.instrument.integration.updatedStaticEvents");
        addMessageKey(1275, "msg.instrument.noIntegrDate");
        addMessageKey(1276, "msg.instrument.integration.InvalidRelease");

        addMessageKey(1277, "msg.tooManyReleasesBetweenDates");
        addMessageKey(1278, "msg.tooManyReleasesAfterDate");

        addMessageKey(1279, "msg.endate.before.locking.date");
        addMessageKey(1280, "msg.beginDate.before.locking.date");
        addMessageKey(1281, "msg.assimilation.transaction.not.merge");
        addMessageKey(1282, "msg.assimilation.holding.not.merge");
        addMessageKey(1283, "msg.shareNetValue.beginDate.before.locking.date");

        addMessageKey(1284, "msg.shareSourceHolding.startDateBeforeShareInitialNAVDate");
        addMessageKey(1285, "msg.shareSourceHolding.endDateAfterShareTerminationDate");
        addMessageKey(1286, "msg.shareSourceHolding.startDateAfterShareTerminationDate");
        addMessageKey(1287, "msg.shareSourceHolding.startDateAfterEndDate");
        addMessageKey(1288, "msg.shareSourceHolding.moreThanOneMainCurrency");
        addMessageKey(1289, "msg.shareSourceHolding.identical");
        addMessageKey(1290, "msg.shareSourceHolding.noMainCurrencyForGivenSourceHolding");

        // Ids 1291 to 1303 use keys beginning "msg.purge." with several levels of suffix, for
        // example "msg.purge.locking.date" (1291) and "msg.purge.locking.date.after" (1292). Id
        // 1303 adds ".elementary" to the same base much later in the run, which again needs
        // nothing but a fresh id.
        addMessageKey(1291, "msg.purge.locking.date");
        addMessageKey(1292, "msg.purge.locking.date.after");
        addMessageKey(1293, "msg.purge.locking.date.attrib");
        addMessageKey(1294, "msg.purge.portfolio.closedPeriodDateOnFirm.gips");
        addMessageKey(1295, "msg.purge.portfolio.closedPeriodDateOnComposite.gips");
        addMessageKey(1296, "msg.purge.closedPeriodDate.gips.firm");
        addMessageKey(1297, "msg.purge.closedPeriodDate.gips.composite");
        addMessageKey(1298, "msg.portfolio.closedPeriodDateOnFirm.gips");
        addMessageKey(1299, "msg.portfolio.closedPeriodDateOnComposite.gips");
        addMessageKey(1300, "msg.gips.calculation.unable.to.compute.becauseof.firm.locking.date");
        addMessageKey(1301, "msg.gips.calculation.unable.to.compute.becauseof.composite.locking.date");
        addMessageKey(1302, "msg.gips.calculation.unable.to.compute.becauseof.composite.end.date");
        addMessageKey(1303, "msg.purge.locking.date.elementary");

        // Ids 1304 to 1315 mix "msg.purge.<area>.correctlyDeleted" keys with
        // "<area>.errorDuringResultsDeletion" keys. The same ending also appears at ids 1039 and
        // 1353; only whole-string equality would clash, and none of these texts are equal.
        addMessageKey(1304, "msg.purge.attrib.equity.correctlyDeleted");
        addMessageKey(1305, "msg.purge.attrib.fia.correctlyDeleted");
        addMessageKey(1306, "msg.purge.risk.expost.correctlyDeleted");
        addMessageKey(1307, "msg.purge.risk.exante.correctlyDeleted");
        addMessageKey(1308, "msg.purge.risk.ampere.correctlyDeleted");
        addMessageKey(1309, "msg.purge.assetallocation.correctlyDeleted");
        addMessageKey(1310, "msg.purge.assetbreakdown.correctlyDeleted");
        addMessageKey(1311, "msg.assetallocation.errorDuringResultsDeletion");
        addMessageKey(1312, "msg.assetbreakdown.errorDuringResultsDeletion");
        addMessageKey(1313, "msg.purge.workflow.correctlyDeleted");
        addMessageKey(1314, "msg.purge.workflow.kpi.correctlyDeleted");
        addMessageKey(1315, "msg.workflow.errorDuringResultsDeletion");
        addMessageKey(1316, "msg.instrument.Weightings.SumNotValid");

        addMessageKey(1317, "msg.generic.locking.date");
        addMessageKey(1318, "msg.endDateMustBeAfterBeginDate");
        addMessageKey(1319, "msg.noAbmv.rebalancing");

        addMessageKey(1320, "msg.change.locking.date.ok");
        addMessageKey(1321, "msg.change.locking.date.error");

        addMessageKey(1322, "msg.aggregated.ptf.not.allowed.for.this.treatment");
        addMessageKey(1323, "msg.error.smsControl");

        addMessageKey(1324, "msg.attributionError");
        addMessageKey(1325, "msg.no.indexComposition");
        addMessageKey(1326, "msg.check.noIndexWeightings");
        addMessageKey(1327, "msg.check.noIndexQuote");

        addMessageKey(1328, "msg.delete.confirmation");
        addMessageKey(1329, "msg.no.index.weightings");

        // Ids 1330 to 1337 use "msg.birt.". Id 587 earlier holds a key with a ".birt." segment
        // under the report-generator prefix, and the two namings do not interact in the maps.
        addMessageKey(1330, "msg.birt.engine.error.on.template.file");

        addMessageKey(1331, "msg.birt.scalarParameterType.notSupported");
        addMessageKey(1332, "msg.birt.parameterType.notSupported");
        addMessageKey(1333, "msg.birt.error.on.template");
        addMessageKey(1334, "msg.birt.error.noRepository");
        addMessageKey(1335, "msg.birt.error.repository.notExists");
        addMessageKey(1336, "msg.birt.error.file.notExists");
        addMessageKey(1337, "msg.birt.engine.propertyError"); 

        addMessageKey(1338, "msg.invalid.approximationMethod");
        addMessageKey(1339, "msg.incoherentAnnualizedPerfEntity");
        addMessageKey(1340, "msg.nanAnnualizedPerfEntity");
        addMessageKey(1341, "msg.incoherentAnnualizedPerfEntityAtDate");
        addMessageKey(1342, "msg.nanAnnualizedPerfEntityAtDate");
        
        addMessageKey(1343, "msg.integrationOST.navEqualsZero");
        addMessageKey(1344, "msg.riskExPost.errorOnConfiguration");
        addMessageKey(1345, "msg.riskExPost.fewData");
        addMessageKey(1346, "msg.riskExPost.noAttrPerfEffects");
        
        addMessageKey(1347, "msg.riskExPost.notCompliantWithOfficialNumbers");
        
        addMessageKey(1348, "msg.riskExPost.notCompliantWithSK");
        addMessageKey(1349, "msg.riskExPost.cantComputeSharpeRatio.missingCurrency");
        addMessageKey(1350, "msg.riskExPost.cantComputeSharpeRatio.missingIndex");
        addMessageKey(1351, "msg.riskExPost.cantComputeSharpeRatio.missingQuotes");
        addMessageKey(1352, "msg.riskExPost.cantComputeSharpeRatio.missingQuotes.at.date");
        addMessageKey(1353, "msg.risk.expost.errorDuringResultsDeletion");
        addMessageKey(1354, "msg.risk.exante.errorDuringResultsDeletion");
        addMessageKey(1355, "msg.risk.noFrequencyCoeff");
        addMessageKey(1356, "msg.risk.ampere.errorDuringResultsDeletion");
        
        // Ids 1357 to 1381 use "msg.risk.". Ids 1366 to 1368 end in three method names after a
        // common base, and ids 1749 to 1753 later reuse those endings under
        // "msg.risk.multi.factor.", each stored under its own id.
        addMessageKey(1357, "msg.risk.ptfOnSunday");
        addMessageKey(1358, "msg.risk.noSampledDates");
        addMessageKey(1359, "msg.risk.noQuote");
        addMessageKey(1360, "msg.risk.noDateForCorpAction");
        addMessageKey(1361, "msg.risk.securityNotValid");
        addMessageKey(1362, "msg.risk.excludedQuoteDate");        
        addMessageKey(1363, "msg.risk.calculation.option");
        
        addMessageKey(1364, "msg.risk.emptyCovarianceReturnsMatrix"); 
        addMessageKey(1365, "msg.risk.operation.noResults");
        addMessageKey(1366, "msg.risk.missingDate.interpolationMethod");
        addMessageKey(1367, "msg.risk.missingDate.copyMethod");
        addMessageKey(1368, "msg.risk.missingDate.skipMethod");
        addMessageKey(1369, "msg.risk.instrument.noQuote");
        addMessageKey(1370, "msg.risk.logarithm.perf.issue");
        addMessageKey(1371, "msg.risk.matrix.save.issue");
        addMessageKey(1372, "msg.risk.matrix.load.issue");
        addMessageKey(1373, "msg.risk.matrix.load.malformed");
        addMessageKey(1374, "msg.risk.matrix.load.not.squared");
        addMessageKey(1375, "msg.risk.matrix.loaded");
        addMessageKey(1376, "msg.risk.matrix.loaded.different.date");
        addMessageKey(1377, "msg.risk.matrix.load.line.removed");
        addMessageKey(1378, "msg.risk.matrix.not.found");
        addMessageKey(1379, "msg.risk.matrix.deleted");
        addMessageKey(1380, "msg.risk.matrix.purge.error");
        addMessageKey(1381, "msg.risk.matrix.io.error");
        
        addMessageKey(1382, "msg.unicityClassification");
        addMessageKey(1383, "msg.many.reportingClassification");
        addMessageKey(1384, "msg.no.reportingClassification");
        addMessageKey(1385, "msg.classification.reporting.impact.change");
        
		// The calls from id 1386 are indented with tabs instead of spaces. Indentation has no
		// effect, and ids continue from 1385 to 1386 as in the rest of the list.
		addMessageKey(1386, "msg.di.backdatedTransaction.notFound");
		addMessageKey(1387, "msg.portfolio.noHoldingForInstrument");
		addMessageKey(1388, "msg.ptfRevaluation.unmanagedTransaction");
		addMessageKey(1389, "msg.typoDescr.alreadyUsed");
		addMessageKey(1390, "msg.revaluation.impacted.numberlines");
		addMessageKey(1391, "msg.revaluation.updatedInstr.numberlines");
		addMessageKey(1392, "msg.transactionRevaluation.cannotFindStockTransaction");
		addMessageKey(1393, "msg.transactionRevaluation.cannotEditTransaction");
		addMessageKey(1394, "msg.ptfRevaluation.locking.date");
		addMessageKey(1395, "msg.ptfRevaluation.locking.date.startDateNull");
		addMessageKey(1396, "msg.revaluation.numberlines.unManagedHoldings");


		addMessageKey(1397, "msg.risk.firstQuote");
		addMessageKey(1398, "msg.risk.no.period");
		addMessageKey(1399, "msg.risk.no.calculationStep");
		addMessageKey(1400, "msg.risk.beginDate.not.before.calculDate");
		addMessageKey(1401, "msg.risk.beginDate.must.be.defined.adhoc.period");
		addMessageKey(1402, "msg.revaluation.updatedHolding");

		// Ids 1403 and 1404 end in "not100". Those digits are part of the key text and are never
		// parsed, so the only number the maps associate with these keys is the id given in each
		// call.
		addMessageKey(1403, "msg.bmkWeight.not100");

		addMessageKey(1404, "msg.portfWeight.not100");
		addMessageKey(1405, "msg.risk.whatif.cashInstrumentNotFound");
		addMessageKey(1406, "msg.incorrect.index.weightings.sum");
		addMessageKey(1407, "msg.incorrect.index.weightings.for.composite");
		addMessageKey(1408, "msg.unassigned.index.from.compo");
		addMessageKey(1409, "msg.benchmark.setting.incompatibleProducer");

		addMessageKey(1410, "msg.calendar.confict.openday.holiday");
		addMessageKey(1411, "msg.benchmark.setting.missingCompoIndex");

		addMessageKey(1412, "msg.risk.whatIf");
        addMessageKey(1413, "msg.risk.whatIf.notFound");

        // Ids 1414 to 1418 use "msg.fif.", and ids 1615 to 1619 later nest the same segment as
        // "msg.fia.fif.". The shorter and longer forms coexist as different keys.
        addMessageKey(1414, "msg.fif.noShareNetValues");
        addMessageKey(1415, "msg.fif.noMatching.shareNetValues");
        addMessageKey(1416, "msg.fif.noHolding");
        addMessageKey(1417, "msg.fif.disabled");
        addMessageKey(1418, "msg.fif.settings.unexpectedLoop");
        addMessageKey(1419, "msg.di.log.filtered");
        addMessageKey(1420, "msg.value.too.long");
        addMessageKey(1421, "msg.index.noReturn");
        addMessageKey(1422, "msg.error.integration.optim.table");
        
		addMessageKey(1423, "msg.unknown.entity");
		addMessageKey(1424, "msg.di.classification.override.noDynamicTypo");
		addMessageKey(1425, "msg.di.classification.override.noTypoDesc");
		addMessageKey(1426, "msg.di.classification.override.invalidTypogenTypeExtCode");
		addMessageKey(1427, "msg.di.classification.override.invalidInstrColumnName");
		addMessageKey(1428, "msg.di.classification.override.invalidTypoExtCode");
		addMessageKey(1429, "msg.di.typology.doesNotExists");
		addMessageKey(1430, "msg.di.typology.notTypo");
		addMessageKey(1431, "msg.di.typology.invalid");
		
		
		addMessageKey(1432, "msg.nomarketcap");
		addMessageKey(1433, "msg.security.weight.calculated");
		addMessageKey(1434, "msg.nomarketcap.security");
		
		addMessageKey(1435, "msg.totalmarketcap.check");
		addMessageKey(1436, "msg.noIndexCompo");
		addMessageKey(1437, "msg.deleteOneConfig.confirmation");
		addMessageKey(1438, "msg.deleteSomeConfig.confirmation");
		
		// Ids 1439 to 1442 and 1444 use "msg.classif.override.", with id 1443
		// ("msg.portfolio.unknownType") between them. Ids 1424 to 1428 earlier use
		// "msg.di.classification.override.", which under string comparison is a wholly separate
		// family.
		addMessageKey(1439, "msg.classif.override.check.dates.invalid");
		addMessageKey(1440, "msg.classif.override.check.dates.begin.date.invalid");
		addMessageKey(1441, "msg.classif.override");
		addMessageKey(1442, "msg.classif.override.cannot.delete.portfolio");
		addMessageKey(1443, "msg.portfolio.unknownType");
		addMessageKey(1444, "msg.classif.override.check.dates.end.date.before.begin.date");
		addMessageKey(1445, "msg.noCurrency");
		addMessageKey(1446, "msg.noCurrency.withIsoCode");
		addMessageKey(1447, "msg.audifClassif.invalidValue");
		addMessageKey(1448, "msg.ws.periodNotSupported");
		
		// Ids 1449 to 1565 are largely "msg.gips." keys, interleaved with others such as id 1464
		// and ids 1465 to 1467. Gips keys also appear outside this range, for example at ids 996
		// and 1586, so a new gips key may take any id not already used.
		addMessageKey(1449, "msg.di.fillDisclosure");
		addMessageKey(1450, "msg.gips.noClassification");
		addMessageKey(1451, "msg.gips.noShareNetValues");
		addMessageKey(1452, "msg.gips.noCommonDateForComposite");
		addMessageKey(1453, "msg.gips.composite.missing.firm");
		addMessageKey(1454, "msg.gips.composite.no.start.date");
		addMessageKey(1455, "msg.gips.missingGipsAssociatedShare");
		addMessageKey(1456, "msg.gips.missingLomAssociatedShare");
		addMessageKey(1457, "msg.gips.missing.disclosure");
		addMessageKey(1458, "msg.gips.incompatible.type.disclosure");
		addMessageKey(1459, "msg.gips.disclosure.missing.translation");
		addMessageKey(1460, "msg.gips.disclosure.isEmpty");
		addMessageKey(1461, "msg.gips.no.language.for.composite");
		addMessageKey(1462, "msg.gips.missing.inputReturn");
		addMessageKey(1463, "msg.gips.unableToComputeComposite");
		addMessageKey(1464, "msg.securityCodes.codesWillBeErasedAfterDate");
		addMessageKey(1465, "msg.di.invalidType");
		addMessageKey(1466, "msg.di.noEffectiveDate");
		addMessageKey(1467, "msg.lookUpTransco.invalidExtCode");
		addMessageKey(1468, "msg.gips.missingReturn");
		addMessageKey(1469, "msg.gips.continuity.missingReturn");
		addMessageKey(1470, "msg.gips.continuity.missingReturn.withType");
		addMessageKey(1471, "msg.gips.continuity.shareNotAlive");
		addMessageKey(1472, "msg.gips.continuity.missingCompositeReturn");
		addMessageKey(1473, "msg.gips.missing.default.currency");
		addMessageKey(1474, "msg.missing.setting.root.composite");
		addMessageKey(1475, "msg.gips.purge");
		addMessageKey(1476, "msg.gips.logSeries");
        addMessageKey(1477, "msg.gips.logSeries.ref");
        addMessageKey(1478, "msg.gips.noRiskFreeIndex");
        addMessageKey(1479, "msg.gips.composite.return.setting.returnMethodsIncompatible");
        addMessageKey(1480, "msg.gips.composite.return.setting.duplicateSetting");
        addMessageKey(1481, "msg.gips.composite.return.setting.noSettingAssociated");
        // Id 1482 starts with "gips." rather than "msg.gips.". It is a different string from any
        // "msg." key with the same ending, so only this exact text finds id 1482 in the reverse
        // map.
        addMessageKey(1482, "gips.composite.return.setting.warning.used.by.composite");
        addMessageKey(1483, "msg.aum.missing.portfolio");
        addMessageKey(1484, "msg.aum.no.portfolio.end.invest.date");
        addMessageKey(1485, "msg.aum.no.portfolio.tracking.date");
        addMessageKey(1486, "msg.no.aum.computed");
        addMessageKey(1487, "msg.unable.to.compute.aum.in.ccy");
        addMessageKey(1488, "msg.no.aum.present");
        addMessageKey(1489, "msg.delete.comment.question");
        addMessageKey(1490, "msg.delete.comment.category.question");
        addMessageKey(1491, "msg.portfolio.noValuationDate");
        addMessageKey(1492, "msg.index.noData");
        addMessageKey(1493, "msg.gips.noFirmResults");
        addMessageKey(1494, "msg.gips.noFirmResultsInCompositeCurrency");
        addMessageKey(1495, "msg.gips.noCompositeResults");
        addMessageKey(1496, "msg.gips.noCompositeResultsInCompositeCurrency");
        addMessageKey(1497, "msg.gips.noPortfolioResults");
        addMessageKey(1498, "msg.gips.frequency");
        addMessageKey(1499, "msg.gips.historicalResults.noPeriod");
        addMessageKey(1500, "msg.gips.noDisclosureAssocsForComposite");
        addMessageKey(1501, "msg.gips.noDisclosureLgsFound");
        
        addMessageKey(1502, "msg.gips.association.nullEndDate");
        addMessageKey(1503, "msg.gips.firmOrCompositeRequired");
        addMessageKey(1504, "msg.gips.referenceSlotInvalid");
        addMessageKey(1505, "msg.gips.referenceSlotCodeInvalid");
        addMessageKey(1506, "msg.gips.returnSettingCodeRequired");
        addMessageKey(1507, "msg.gips.compositeRequired");
        addMessageKey(1508, "msg.gips.portfolioRequired");
        addMessageKey(1509, "msg.gips.referenceTypeRequired");
        addMessageKey(1510, "msg.gips.portfolioConfigurationRequired");
        addMessageKey(1511, "msg.gips.noPortfolioBenchmarkAssigned");
        addMessageKey(1512, "msg.gips.noBenchmarkAssigned");
        addMessageKey(1513, "msg.gips.noBenchmarkAssignedOnWholePeriod");
        addMessageKey(1514, "msg.gips.compositeFirmHierarchyError");
        addMessageKey(1515, "msg.gips.endDateRequired");
        addMessageKey(1516, "msg.gips.currencyRequired");
        addMessageKey(1517, "msg.gips.seriesRequired");
        addMessageKey(1518, "msg.gips.excessReturnsRequired");
        addMessageKey(1519, "msg.gips.returnSeriesRequired");
        addMessageKey(1520, "msg.gips.periodRequired");
        addMessageKey(1521, "msg.gips.beginDateRequired");
        addMessageKey(1522, "msg.gips.periodNotFound");
        addMessageKey(1523, "msg.gips.noStartDateAndPeriodSimultaneously");
		addMessageKey(1524, "msg.gips.startDateOrPeriodhasToBeSet");
		addMessageKey(1525, "msg.gips.startDateMustBeEndOfMonth");
		addMessageKey(1526, "msg.gips.endDateMustBeEndOfMonth");
        addMessageKey(1527, "msg.gips.benchmarkRequired");
        addMessageKey(1528, "msg.gips.benchmarkNull");
        addMessageKey(1529, "msg.gips.benchmarkSlotRequired");
        addMessageKey(1530, "msg.gips.computeModeRequired");
        addMessageKey(1531, "msg.gips.languageCodeRequired");
        addMessageKey(1532, "msg.gips.someDisclosureAreNotTranslated");
        addMessageKey(1533, "msg.gips.firmCodeRequired");
        addMessageKey(1534, "msg.gips.association.check.dates.begin.date.invalid");
        addMessageKey(1535, "msg.gips.association.check.dates.end.date.missing");
        addMessageKey(1536, "msg.gips.disclosure.reason.in.lg");
        addMessageKey(1537, "msg.gips.disclosure.reason.out.lg");
        addMessageKey(1538, "msg.gips.no.compositions.for.firm");
        addMessageKey(1539, "msg.gips.no.compositions.for.composite");
        addMessageKey(1540, "msg.gips.no.composition.portf");
        addMessageKey(1541, "msg.gips.no.returns.firm");
        addMessageKey(1542, "msg.gips.no.returns.portfolio");
        addMessageKey(1543, "msg.gips.hierarchy.showOnlySixMonths");
        addMessageKey(1544, "msg.gips.hierarchy.autoValidate");
        addMessageKey(1545, "msg.gips.noSettingForComposite");
        addMessageKey(1546, "msg.gips.noPeriodForComposite");
        addMessageKey(1547, "msg.gips.calculation.unable.to.compute.begin.date");
        addMessageKey(1548, "msg.gips.calculation.missing.beginInvestDate");
        addMessageKey(1549, "msg.gips.no.results.at.first.period");
        addMessageKey(1550, "msg.gips.invalidBeginDate");
        addMessageKey(1551, "msg.gips.trackingDate.after.endDate");
        addMessageKey(1552, "msg.gips.beginDate.after.endDate");
        addMessageKey(1553, "msg.gips.no.share.lom.or.gips");
        addMessageKey(1554, "msg.gips.beginDate.modified");
        addMessageKey(1555, "msg.gips.endDate.modified");
        addMessageKey(1556, "msg.gips.totalAUM.sourceNotFound");
        addMessageKey(1557, "msg.gips.totalAUM.noNavFound");
        addMessageKey(1558, "msg.gips.invalidTrackingDate");
        addMessageKey(1559, "msg.gips.invalidInitialNavDate");
        addMessageKey(1560, "msg.gips.invalidClosingDate");
        addMessageKey(1561, "msg.gips.invalidBeginInvestDate");
        addMessageKey(1562, "msg.gips.invalidEndInvestDate");
        addMessageKey(1563, "msg.gips.invalidSourceStartDate");
        addMessageKey(1564, "msg.gips.invalidSourceEndDate");
        addMessageKey(1565, "msg.gips.noFeeCategoryAssociated");
        addMessageKey(1566, "msg.workflow.period.notValid");
        // Ids 1567 to 1569 use plural keys with "GIPS" and "LOM" in upper case, while ids 449 and
        // 450 use singular keys with "Gips" and "Lom". Both the case and the plural s make these
        // separate keys, so each spelling maps to its own id.
        addMessageKey(1567, "msg.portfolio.tooManyDefaultShares");
        addMessageKey(1568, "msg.portfolio.tooManyGIPSShares");
        addMessageKey(1569, "msg.portfolio.tooManyLOMShares");
        addMessageKey(1570, "msg.purgeTotalReturn.shareError");
        addMessageKey(1571, "msg.purge.error");
        addMessageKey(1572, "msg.noTechnical.security");
        addMessageKey(1573, "msg.di.check.is.leaf");
        addMessageKey(1574, "msg.di.check.firm.portf.assoc");
        addMessageKey(1575, "msg.di.membershipsUpdater");
        addMessageKey(1576, "msg.more.than.twenty.indicators");
        addMessageKey(1577, "msg.risk.ampere.sampling.frequency");
        addMessageKey(1578, "msg.ampere.errorWriteTempFile");
        addMessageKey(1579, "msg.constraint.unique");
        addMessageKey(1580, "msg.ampere.incompatible.frequency");
        addMessageKey(1581, "msg.ampere.risk.period");
        addMessageKey(1582, "msg.ampere.noQuote");
        addMessageKey(1583, "msg.alreadyCompo");
        addMessageKey(1584, "msg.copy.indexCompo");
        addMessageKey(1585, "msg.copyCompo.noSrc");
        addMessageKey(1586, "msg.gips.bmk.must.be.set");
        addMessageKey(1587, "msg.check.gips.missingPortfolioReturnFieldResult");
        addMessageKey(1588, "msg.check.gips.missingPortfolioShareReturnFieldResult");
        addMessageKey(1589, "msg.check.gips.missingPortfolioData");
        addMessageKey(1590, "msg.check.gips.missingPortfolioShareData");
        addMessageKey(1591, "msg.ampere.noClassifDefined");
        addMessageKey(1592, "msg.ampere.onlyOneQuote");
        addMessageKey(1593, "msg.ampere.noPeriodOrCalculationStep");
        addMessageKey(1594, "msg.entityIdField.empty");
        addMessageKey(1595, "msg.entityIdField.moreThanOne");
        addMessageKey(1596, "msg.equity.noGips");
        addMessageKey(1597, "msg.only.aggregated");
        addMessageKey(1598, "msg.aggregated.not.separated");
        addMessageKey(1599, "msg.aggregated.wrong.level");
        addMessageKey(1600, "msg.no.currency.config");
        addMessageKey(1601, "msg.no.portfolioLinkField");
        
        // gips check messages
        addMessageKey(1602, "msg.gips.grossReturns.shouldBeLoaded");
        // Ids 1602 to 1607 sit between the gips check comment lines. Those comments mark a group
        // for readers only, and the entries inside follow the same duplicate rules as every other
        // call.
        addMessageKey(1603, "msg.gips.netReturns.shouldBeLoaded");
        addMessageKey(1604, "msg.gips.grossReturns.invalidOption");
        addMessageKey(1605, "msg.gips.netReturns.invalidOption");
        addMessageKey(1606, "msg.gips.allReturns.provided");
        addMessageKey(1607, "msg.gips.noFeesFound");
        // end gips check messages
        
        addMessageKey(1608, "msg.ampere.noExPostDatesFound");
        // Ids 1609 to 1620 use the "msg.fia." prefix. Id 1250 ("msg.check.no.results.fia") has the
        // same word as its last segment, which makes it a different key, not a member of this
        // family.
        addMessageKey(1609, "msg.fia.accountingeffect.not.performed.carveout");
        addMessageKey(1610, "msg.fia.noGips");
        addMessageKey(1611, "msg.fia.noAggregated");
        addMessageKey(1612, "msg.fia.missingData");
        addMessageKey(1613, "msg.fia.missingResult");
        addMessageKey(1614, "msg.fia.erroneousPeriod");
        addMessageKey(1615, "msg.fia.fif.missingValuation");
        addMessageKey(1616, "msg.fia.fif.error");
        addMessageKey(1617, "msg.fia.fif.noMutualFundHolding");
        addMessageKey(1618, "msg.fia.fif.manyMutualFundHoldings");
        addMessageKey(1619, "msg.fia.fif.fundFrequencyCheckFailed");
        addMessageKey(1620, "msg.fia.hybrid.totalLocalReturn.incompatibleWith.spreadDurationWeights");
        // Ids 1621 to 1624 use "msg.fee.scale.", except id 1623, which uses "msg.fee.scales."; ids
        // 1638 to 1641 use "msg.fee.". The plural segment makes id 1623 a key of its own, with no
        // link in the maps to its singular neighbours.
        addMessageKey(1621, "msg.fee.scale.bandMin.must.be.set");
        addMessageKey(1622, "msg.fee.scale.bandMax.mustBeGreater.bandMin");
        addMessageKey(1623, "msg.fee.scales.bands.not.contiguous");
        addMessageKey(1624, "msg.fee.scale.currency.is.mandatory");

        addMessageKey(1625, "msg.deleteOneMatrix.confirmation");
        addMessageKey(1626, "msg.deleteSomeMatrix.confirmation");
        
        // Ids 1627 to 1631 and the gips fee-association keys at ids 1632 to 1637 share words but
        // not whole strings. Id 1629 starts with "msg.feeAssoc." while id 1632 starts with
        // "msg.gips.feeAssociation.", so neither duplicate check is triggered.
        addMessageKey(1627, "msg.feeAssocCreatedFrom");
        addMessageKey(1628, "msg.feeAssocAlreadyExists");
        addMessageKey(1629, "msg.feeAssoc.begin.date.before.locking.date");
        addMessageKey(1630, "msg.otherAssociationsExistAfter");
        addMessageKey(1631, "msg.feeAssocMovedFromTo");
        
        addMessageKey(1632, "msg.gips.feeAssociation.error.firstDateAfterCompositeStartDate");
        addMessageKey(1633, "msg.gips.feeAssociation.error.assocEndsBeforeCompositeStartDate");
        addMessageKey(1634, "msg.gips.feeAssociation.error.assocDateAfterCompositeEndDate");
        addMessageKey(1635, "msg.gips.feeAssociation.error.dateAlreadyExistsInSameCategory");
        addMessageKey(1636, "msg.gips.feeAssociation.error.associationDateIsBeforeFeeCreationDate");
        addMessageKey(1637, "msg.gips.feeAssociation.warning.firstDateBeforeCompositeStartDate");

        addMessageKey(1638, "msg.fee.noTypeDefined");
        addMessageKey(1639, "msg.fee.noBand");
        addMessageKey(1640, "msg.fee.noValidBand");
        addMessageKey(1641, "msg.fee.error.coherence");
        
        addMessageKey(1642, "msg.findMo.not.unique");
        
        addMessageKey(1643, "msg.gips.significantCashFlow.noReturn");
        addMessageKey(1644, "msg.gips.significantCashFlow.noMarketValue");
        addMessageKey(1645, "msg.gips.mas.noReturn");
        addMessageKey(1646, "msg.gips.mas.noMarketValue");
        
        addMessageKey(1647, "msg.mas.noUpperBand");
        addMessageKey(1648, "msg.mas.noUpperBand.onFirm");
        addMessageKey(1649, "msg.mas.noSignificantCashFlow");
        addMessageKey(1650, "msg.mas.noSignificantCashFlow.onFirm");
        addMessageKey(1651, "msg.mas.ignored.administrativeComposite.onGroup");
        addMessageKey(1652, "msg.gips.wizard.period");
        
        addMessageKey(1653, "msg.gips.netReturns.loadedResults");
        // Ids 1654 and 1655 have keys with no "msg." prefix and a capital letter in the first
        // segment ("noBmk."). The class accepts any string shape, and the reverse map returns 1654
        // only for that exact text.
        addMessageKey(1654, "noBmk.defined.ptf");
        addMessageKey(1655, "noBmk.defined.all.ptf");
        addMessageKey(1656, "msg.error.portfolioUseBob");
        addMessageKey(1657, "msg.groupManagement.emptyLotName");
        addMessageKey(1658, "msg.compositeLot.multipleFirms");
        addMessageKey(1659, "msg.gips.wizard.noComposite");
        addMessageKey(1660, "msg.gips.wizard.unassignedPtfDetection.Disabled");
        addMessageKey(1661, "msg.gips.wizard.manualPortfolio");
        addMessageKey(1662, "msg.gips.mas.lowerBandAboveUpperBand");
        addMessageKey(1663, "msg.gips.mas.exclusionBandAboveLowerBand");
        addMessageKey(1664, "msg.gips.firm.name.unique");
        addMessageKey(1665, "msg.strategicWeight.noWeightSetting");
        addMessageKey(1666, "msg.strategicWeight.noValue");
        addMessageKey(1667, "msg.strategicWeight.noWeightDefined");
        addMessageKey(1668, "msg.strategicWeight.sumWeightDifferentOne");
        addMessageKey(1669, "msg.strategicWeight.sumWeightEqualsToZero");
        addMessageKey(1670, "msg.strategicWeight.invalidRebalancingFrequency");
        addMessageKey(1671, "msg.strategicWeight.noSetting");
        addMessageKey(1672, "msg.aggregated.portfolio.official.numbers.separated.mode");
        addMessageKey(1673, "msg.noHoldingDateFoundAtCalculDate");
        addMessageKey(1674, "msg.risk.ampere.setting.invalid.index");
        addMessageKey(1675, "msg.risk.ampere.setting.invalid");
        addMessageKey(1676, "msg.risk.ampere.no.bench.associated.with.mutual.fund");
        addMessageKey(1677, "risk.ampere.index.linked.in.setting.inconsistent");
        addMessageKey(1678, "msg.risk.ampere.setting.invalid.no.index");
        addMessageKey(1679, "msg.risk.ampere.setting.no.index");
        addMessageKey(1680, "msg.risk.ampere.setting.no.benchmark.values");
        addMessageKey(1681, "msg.risk.ampere.setting.no.index.quotes");
        addMessageKey(1682, "msg.risk.ampere.setting.exAnte.no.benchmark.values");
        addMessageKey(1683, "msg.no.reporting.classification.defined");
        addMessageKey(1684, "msg.commentaries.found.direct.comment");
        addMessageKey(1685, "msg.commentaries.found.sector.comment");
        addMessageKey(1686, "msg.commentaries.no.translation");
        addMessageKey(1687, "msg.commentaries.date.not.valid");
        addMessageKey(1688, "msg.commentaries.condition.failed");
        addMessageKey(1689, "portfolio.not.classified");
        addMessageKey(1690, "transco.name.has.changed");
        addMessageKey(1691, "msg.disclosure.footnote.associated");
        addMessageKey(1692, "msg.fixedIncome.tricky.asset");
        addMessageKey(1693, "msg.fixedIncome.effectOverrideRule");
        addMessageKey(1694, "msg.fixedIncome.effectOverrideChanges");
        addMessageKey(1695, "msg.fixedIncome.effectOverrideChanges.title");
        // Ids 1696 to 1713 use keys without the "msg." prefix, several of them ending in
        // ".task.not.set". Whether a key has the prefix depends only on the literal; addMessageKey
        // neither adds nor strips one.
        addMessageKey(1696, "cycle.in.manager.hierarchy");
        addMessageKey(1697, "cycle.in.aggregation.hierarchy");
        addMessageKey(1698, "manager.himself");
        addMessageKey(1699, "no.reporting.validation.task");
        addMessageKey(1700, "no.reporting.delivery.task");
        addMessageKey(1701, "many.reporting.validation.task");
        addMessageKey(1702, "many.reporting.delivery.task");
        addMessageKey(1703, "delivery.notlinked.generation.task");
        addMessageKey(1704, "workflow.udp.task.not.set");
        addMessageKey(1705, "workflow.reporting.task.not.set");
        addMessageKey(1706, "workflow.template.task.not.set");
        addMessageKey(1707, "workflow.data.import.task.not.set");
        addMessageKey(1708, "workflow.process.task.not.set");
        addMessageKey(1709, "workflow.data.extract.task.not.set");

        addMessageKey(1710, "workflow.param.task.not.set");
        addMessageKey(1711, "workflow.process.task.prompt.return.setting.not.set");
        addMessageKey(1712, "workflow.process.task.prompt.currency.lot.not.set");
        addMessageKey(1713, "workflow.process.task.prompt.calendar.not.set");        
        addMessageKey(1714, "error.reporting.delivery.before.validation");
        addMessageKey(1715, "msg.kiid.proxy.useProxy");
        addMessageKey(1716, "msg.kiid.proxy.noValuation");
        addMessageKey(1717, "msg.workflow.graph.previous.task");
        addMessageKey(1718, "msg.adhoc.period.is.not.available.in.workflow");
        addMessageKey(1719, "msg.after.tax.missing.taxRate");
        // Ids 1720 to 1724 and 1726 also lack the "msg." prefix, while id 1725 repeats the text of
        // id 1724 under "msg.di.". The longer key gets id 1725 and the shorter one id 1724, with
        // no link between them in either map.
        addMessageKey(1720, "missing.dividend");
        addMessageKey(1721, "tax.sum.not.equal.root");
        addMessageKey(1722, "tax.sum.not.equal");
        addMessageKey(1723, "tax.father.missing");
        addMessageKey(1724, "tax.foreign.tax.credit.incorrect.amount");
        addMessageKey(1725, "msg.di.tax.foreign.tax.credit.incorrect.amount");
        addMessageKey(1726, "missing.decomposition.value");


        // Ids 1727 and 1728 differ in plural endings, and ids 1729 and 1730 follow the same
        // pattern with "fee" in place of "effect". All four are separate strings and so four
        // separate entries.
        addMessageKey(1727, "effect.date.impacts.portfolios.before.locking.dates");
        addMessageKey(1728, "effect.date.impacts.portfolio.before.locking.date");

        addMessageKey(1729, "fee.date.impacts.portfolios.before.locking.dates");
        addMessageKey(1730, "fee.date.impacts.portfolio.before.locking.date");

        addMessageKey(1731, "msg.di.corpaction.not.found");
        addMessageKey(1732, "msg.di.tax.decomposition.sum.error.root");
        addMessageKey(1733, "msg.di.tax.decomposition.sum.error");
        addMessageKey(1734, "msg.di.corpAction.milRatesWithSplit");
        
        addMessageKey(1735, "msg.tooManyConstituent");
        addMessageKey(1736, "msg.benchmark.name.is.not.unique");
        addMessageKey(1737, "msg.benchmark.code.is.not.unique");

        addMessageKey(1738, "msg.first.bench.definition.after");
        addMessageKey(1739, "msg.first.bench.definition.before");
        addMessageKey(1740, "msg.no.composition");
        addMessageKey(1741, "msg.benchmark.select.frequency");
        addMessageKey(1742, "msg.first.reblancing.date.between");
        addMessageKey(1743, "msg.date.is.before.creation.date");
        addMessageKey(1744, "msg.date.is.after.closing.date");
        addMessageKey(1745, "msg.provide.constituent.weighting.value");
        addMessageKey(1746, "msg.back.end.load.rates.missing");
        addMessageKey(1747, "msg.no.back.end.load.on.share");
        
        addMessageKey(1748, "msg.risk.multi.factor.keyRate.missingField.copyMethod");
        addMessageKey(1749, "msg.risk.multi.factor.yieldCurve.missingDate.interpolationMethod");
        addMessageKey(1750, "msg.risk.multi.factor.yieldCurve.missingDate.copyMethod");
        addMessageKey(1751, "msg.risk.multi.factor.yieldCurve.missingDate.skipMethod");
        addMessageKey(1752, "msg.risk.multi.factor.currencyQuote.missingDate.interpolationMethod");
        addMessageKey(1753, "msg.risk.multi.factor.currencyQuote.missingDate.copyMethod");

        addMessageKey(1754, "msg.workflow.assignement.empty.column");
        addMessageKey(1755, "msg.workflow.assignement.bad.column");
        addMessageKey(1756, "msg.workflow.assignement.bad.column.type");
        addMessageKey(1757, "msg.workflow.assignement.beginDate");
        addMessageKey(1758, "msg.first.reblancing.date.after.closing.date");
        addMessageKey(1759, "msg.assimilation.locking.date.on.portfolio");
        addMessageKey(1760, "msg.workflow.query.no.variables");
        addMessageKey(1761, "msg.workflow.query.invalid.variable");
        addMessageKey(1762, "msg.risk.multi.factor.sampling.frequency");
        
        // Ids 1763 to 1770 use "msg.instrument.assimilation.", which is different again from
        // "msg.Assimilation." (ids 834 to 838) and "msg.assimilation." (ids 1281, 1282 and 1759).
        // Three spellings of the same word give three independent key families.
        addMessageKey(1763, "msg.instrument.assimilation.holding.update");
        addMessageKey(1764, "msg.instrument.assimilation.holding.merge");
        addMessageKey(1765, "msg.instrument.assimilation.holdings.deleted");
        addMessageKey(1766, "msg.instrument.assimilation.index.update");
        addMessageKey(1767, "msg.instrument.assimilation.index.merge");
        addMessageKey(1768, "msg.instrument.assimilation.index.deleted");
        addMessageKey(1769, "msg.instrument.assimilation.cashtransaction.merge");
        addMessageKey(1770, "msg.instrument.assimilation.transaction.merge");
        addMessageKey(1771, "msg.risk.exante.multifactor.errorDuringResultsDeletion");
        addMessageKey(1772, "msg.purge.risk.exante.multifactor.correctlyDeleted");
        addMessageKey(1773, "msg.risk.multi.factor.maturityDate.beforeExAnteEndDate");
        addMessageKey(1774, "msg.risk.multi.factor.wrongCalculationPeriod");

        addMessageKey(1775, "msg.check.risk.exante.multifactor.missingData");
        addMessageKey(1776, "msg.check.risk.exante.multifactor.consistency");
        addMessageKey(1777, "msg.check.risk.exante.multifactor.max.message.number");
        addMessageKey(1778, "msg.check.risk.exante.multifactor.missingCurrencyQuote");
        addMessageKey(1779, "msg.check.risk.exante.multifactor.missingYieldCurvePoint");
        addMessageKey(1780, "msg.check.risk.exante.multifactor.missingYieldCurve");
        addMessageKey(1781, "msg.risk.multi.factor.missingPaydownReturn");
        addMessageKey(1782, "msg.risk.multi.factor.missingKeyRateData");
        // Ids 1783 to 1785 use "hedge." with no "msg." prefix, while ids 823 to 828 use
        // "msg.hedge.". Under exact matching, the two families never overlap.
        addMessageKey(1783, "hedge.forward.deletion");
        addMessageKey(1784, "hedge.forward.smoothing.factor.updated");
        addMessageKey(1785, "hedge.copy.levels.info");
        
        addMessageKey(1786, "msg.risk.ampere.benchmarkValues");
        addMessageKey(1787, "msg.risk.ampere.indexQuotes");
        
        addMessageKey(1788, "msg.gips.aproval.dates");
        addMessageKey(1789, "msg.missing.comment");
        addMessageKey(1790, "msg.missing.comment.lg");
        addMessageKey(1791, "msg.missing.comment.workflow.body");
        addMessageKey(1792, "msg.missing.comment.workflow");
        addMessageKey(1793, "msg.manual.validation");
        addMessageKey(1794, "msg.could.not.compute.chaining.classification.might.have.changed");
        addMessageKey(1795, "msg.risk.ampere.viewSeries.max.instrCount.confirm");
        addMessageKey(1796, "msg.locking.date.beginDate.moved");
        addMessageKey(1797, "msg.reportGenerator.generatePreview");
        addMessageKey(1798, "msg.preview.generated.report");
        addMessageKey(1799, "msg.workflow.email");
        addMessageKey(1800, "msg.workflow.email.footer");
        // Ids 1801 to 1804 use "time.periods.overlap." with four endings, and ids 1805 to 1808
        // repeat the same endings under "portfolioManager."; id 1809 reuses only the "between"
        // ending. Each of these nine keys is registered once, with its own id.
        addMessageKey(1801, "time.periods.overlap.around");
        addMessageKey(1802, "time.periods.overlap.before");
        addMessageKey(1803, "time.periods.overlap.after");
        addMessageKey(1804, "time.periods.overlap.between");
        
        addMessageKey(1805, "portfolioManager.time.periods.overlap.around");
        addMessageKey(1806, "portfolioManager.time.periods.overlap.before");
        addMessageKey(1807, "portfolioManager.time.periods.overlap.after");
        addMessageKey(1808, "portfolioManager.time.periods.overlap.between");
        addMessageKey(1809, "portfolioMemberShips.time.periods.overlap.between");
        
        addMessageKey(1810, "msg.chainingOverflow.instrument");
        addMessageKey(1811, "msg.chainingOverflow.bucket");
        
        // Ids 1812 to 1833 mostly follow the form "msg.invalid.<thing>.code". Ids 1813 and 1814
        // differ in one word, and id 1815 extends 1814 with ".for.auditType". The maps know none
        // of these relations; they see only whole strings.
        addMessageKey(1812, "msg.missing.auditEntityTypeCode");
        addMessageKey(1813, "msg.invalid.auditEntityTypeCode");
        addMessageKey(1814, "msg.invalid.auditPerimeterTypeCode");
        addMessageKey(1815, "msg.invalid.auditPerimeterTypeCode.for.auditType");
        addMessageKey(1816, "msg.missing.auditPerimeterCodes");
        addMessageKey(1817, "msg.invalid.comment.code");
        addMessageKey(1818, "msg.invalid.instrument.code");
        addMessageKey(1819, "msg.invalid.benchmark.code");
        addMessageKey(1820, "msg.invalid.firm.code");
        addMessageKey(1821, "msg.invalid.composite.code");
        addMessageKey(1822, "msg.invalid.portfolio.code");
        addMessageKey(1823, "msg.invalid.portfShare.code");
        addMessageKey(1824, "msg.invalid.fee.code");
        addMessageKey(1825, "msg.invalid.index.code");
        addMessageKey(1826, "msg.invalid.classification.code");
        addMessageKey(1827, "msg.invalid.yieldCurve.code");
        addMessageKey(1828, "msg.invalid.currency.code");
        addMessageKey(1829, "msg.invalid.user.code");
        addMessageKey(1830, "msg.invalid.portfolio.manager.code");
        addMessageKey(1831, "msg.invalid.instrument.check.rule.code");
        addMessageKey(1832, "msg.invalid.instrument.check.template.code");
        addMessageKey(1833, "msg.invalid.composite.strategy.rule.code");

        addMessageKey(1834, "msg.audit.limit.reached");
        
        addMessageKey(1835, "msg.invalid.yieldCurve.lot.name");
        addMessageKey(1836, "msg.invalid.portfolio.lot.name");
        addMessageKey(1837, "msg.invalid.composite.lot.name");
        addMessageKey(1838, "msg.invalid.benchmark.lot.name");
        addMessageKey(1839, "msg.invalid.index.lot.name");
        // Id 1840 and ids 1841 to 1849 use "message." rather than "msg.". A scan of
        // getMessageKeyToId() that keeps only keys starting with "msg." would miss them, so checks
        // on key shape must not rely on that prefix.
        addMessageKey(1840, "message.limitation.reached");
        
        addMessageKey(1841, "message.effectOverrideRule.missingScope");
        addMessageKey(1842, "message.effectOverrideRule.invalidWeight");
        addMessageKey(1843, "message.effectOverrideRule.invalidWeight.remainder");
        addMessageKey(1844, "message.effectOverrideRule.invalidWeight.overload");

        addMessageKey(1845, "message.effectOverrideRule");
        addMessageKey(1846, "message.effectOverrideRule.change.textDescription");
        addMessageKey(1847, "message.effectOverrideRule.warning.nonPtf.into.ptf");
        addMessageKey(1848, "message.effectOverrideRule.warning.nonBmk.into.bmk");
        addMessageKey(1849, "message.effectOverrideRule.change.audit");

        addMessageKey(1850, "msg.firm.not.strategy.based");

        addMessageKey(1851, "msg.lov.codeAlreadyUsed");
        
        addMessageKey(1852, "portfolio.is.part.of.aggregated");
        addMessageKey(1853, "portfolio.is.part.of.workflow.version");
        addMessageKey(1854, "composite.is.part.of.workflow.version");
        
        addMessageKey(1855, "msg.workflow.to.be.validated");
        
        // Ids 1856 to 1861 use "lov." keys and the unprefixed "missing." and "too.much." keys. Id
        // 1851 earlier holds "msg.lov.codeAlreadyUsed", a separate family under the "msg." prefix.
        addMessageKey(1856, "lov.reference.a.bad.lov");
        addMessageKey(1857, "lov.reference.itSelf");
        addMessageKey(1858, "lov.isCyclic");
        addMessageKey(1859, "lov.reference.an.empty.lov.code");
        
        addMessageKey(1860, "missing.parent.lov");
        addMessageKey(1861, "too.much.parent.lov");
        
        addMessageKey(1862, "msg.offPortfolio.noMasterConfig");
        addMessageKey(1863, "msg.offPortfolio.masterConfigHasDifferentBenchmark");
        addMessageKey(1864, "msg.offPortfolio.masterConfigSetting");
        addMessageKey(1865, "msg.offPortfolio.masterConfigDifferentClassif");
        addMessageKey(1866, "msg.offPortfolio.masterConfigNoResult");
        
        addMessageKey(1867, "msg.missing.holding.quote.forInstrument");
        addMessageKey(1868, "max.results.limit.reached");
        
        // Ids 1869 to 1875 continue the "msg.ws." keys from much earlier ids such as 1042 to 1060.
        // Web-service keys are spread over the whole range, which matters when searching for an
        // existing key before adding one.
        addMessageKey(1869, "msg.ws.wrongReferenceType");
        addMessageKey(1870, "msg.ws.wrongEntityType");
        addMessageKey(1871, "msg.ws.mismatch.beetwen.entityType.and.referenceType");
        addMessageKey(1872, "msg.ws.mismatch.beetwen.referenceType.and.referenceCode");
        addMessageKey(1873, "msg.ws.wrongCalculationFrequency");
        addMessageKey(1874, "msg.ws.wrongCalculationMode");
        addMessageKey(1875, "msg.ws.hypotheticals.wrongCalculationMode");
        
        addMessageKey(1876, "msg.assetAllocation.headStockOfHeadStock.notAllowed");
        addMessageKey(1877, "msg.webportal.unautorized.access");
        addMessageKey(1878, "msg.webportal.entity.does.not.exist");
        
        addMessageKey(1879, "msg.fixedIncome.missing.index.published.weight");
        addMessageKey(1880, "msg.fixedIncome.missing.index.published.return");
        
        addMessageKey(1881, "msg.marReference.unknownType");
        
        addMessageKey(1882, "msg.index.noIndexQuote");
        addMessageKey(1883, "msg.index.noIndexQuote.multiple");
        addMessageKey(1884, "msg.unknownCriteria");
        addMessageKey(1885, "msg.wrongThresholdFormat");
        addMessageKey(1886, "msg.wrongNumberThresholdFormat");
        addMessageKey(1887, "msg.missingMandatoryHoldingDate");
        addMessageKey(1888, "msg.wrongCode");

        // Ids 1889 to 1902 use "msg.benchmarkValuation.". Id 1899 extends the text of id 1898 with
        // "WithoutDate", and id 1902 resembles "msg.benchmark.noValues" (id 188) only in wording,
        // not in text, so neither duplicate check is triggered.
        addMessageKey(1889, "msg.benchmarkValuation.valuesFoundBeforeFirstCompositionDate");
        addMessageKey(1890, "msg.benchmarkValuation.emptyComposition");
        addMessageKey(1891, "msg.benchmarkValuation.emptyBenchmark");
        addMessageKey(1892, "msg.benchmarkValuation.creationDateAfterEndDate");
        addMessageKey(1893, "msg.benchmarkValuation.beginDateAfterClosingDate");
        addMessageKey(1894, "msg.benchmarkValuation.lastValuationDateBeforeEndDate");
        addMessageKey(1895, "msg.benchmarkValuation.unexpectedError");
        addMessageKey(1896, "msg.benchmarkValuation.frequencyNotSupported");
        addMessageKey(1897, "msg.benchmarkValuation.tooManyMissingValues");
        addMessageKey(1898, "msg.benchmarkValuation.missingValue");
        addMessageKey(1899, "msg.benchmarkValuation.missingValueWithoutDate");
        addMessageKey(1900, "msg.benchmarkValuation.noQuotesBeginDateMoved");
        addMessageKey(1901, "msg.benchmarkValuation.share.source");
        addMessageKey(1902, "msg.benchmarkValuation.no.value");

        addMessageKey(1903, "msg.benchmarkDefinition.linkedFundShareNotAllowed");
        addMessageKey(1904, "msg.benchmarkDefinition.invalidReturnTypeForShare");
        addMessageKey(1905, "msg.benchmarkDefinition.invalidSubBenchmark");
        
        addMessageKey(1906, "msg.tasks.limit.reached");

        addMessageKey(1907, "msg.currencySchema.missingCurrencyWithNullEndDate");
        addMessageKey(1908, "msg.currencySchema.redundantCurrency");
        addMessageKey(1909, "msg.currencySchema.redundantDate");
        addMessageKey(1910, "msg.currencySchema.atLeastTwoCurrencies");
        addMessageKey(1911, "msg.currencySchema.missingNav");
        addMessageKey(1912, "msg.currencySchema.missingSourceCurrency");
        addMessageKey(1913, "msg.currencySchema.irrevocableConversionRateIsMandatory");
        addMessageKey(1914, "msg.currencySchema.currentCurrencyHasNoIrrevocableConversionRate");
        addMessageKey(1915, "msg.currencySchema.irrevocableConversionRateCannotBeZero");
        addMessageKey(1916, "msg.b2a.incompatibleWithCurrencySchemaChange");
        addMessageKey(1917, "msg.b2a.howB2AWillBeUsed");
        addMessageKey(1918, "msg.b2a.unableToComputeThreshold");
        addMessageKey(1919, "msg.b2a.excludeSettingsForKIID");
        addMessageKey(1920, "msg.b2a.wrongParam");
        addMessageKey(1921, "msg.bobBenchmarkUsedForComposition");
        addMessageKey(1922, "msg.wrong.entity.type");
        // Ids from 1923 use "msg.pshare." in lower case, while id 1932 writes "msg.pShare." with a
        // capital S. Under exact matching, the capitalised form belongs only to id 1932, and
        // looking it up in lower case gives null.
        addMessageKey(1923, "msg.pshare.multipleValue");
        addMessageKey(1924, "msg.pshare.no.pshare.to.compute");
        addMessageKey(1925, "msg.adjustment.linkedfund.skiped");
        addMessageKey(1926, "msg.pshare.previouspshare.shnav.found");
        addMessageKey(1927, "msg.pshare.missing.shnav");
        addMessageKey(1928, "msg.officialShare.cannot.be.used.no.nav");
        addMessageKey(1929, "msg.officialShare.has.a.sourceStartDate");
        addMessageKey(1930, "msg.officialShare.has.a.sourceEndDate");
        addMessageKey(1931, "msg.officialShare.has.a.closingDate");
        addMessageKey(1932, "msg.pShare.has.a.closingDate");
        addMessageKey(1933, "msg.pshare.nav.is.null");
        addMessageKey(1934, "msg.officialShare.cannot.be.used.no.nav.per.share");
        addMessageKey(1935, "msg.pshare.net.value.is.null");
        addMessageKey(1936, "msg.officialShare.cannot.be.used.no.net.value");
        addMessageKey(1937, "msg.pshare.last.shnav.is.too.far");
        addMessageKey(1938, "msg.pshare.transactions.found");
        addMessageKey(1939, "msg.pshare.missing.ter");
        addMessageKey(1940, "msg.pshare.no.official.shares");
        addMessageKey(1941, "msg.pshare.official.share.no.source.available");
        addMessageKey(1942, "msg.pshare.official.share.without.initial.nav.date");
        addMessageKey(1943, "msg.pshare.no.source.available");
        addMessageKey(1944, "msg.pshare.no.source.in.pshare.currency");
        addMessageKey(1945, "msg.pshare.begin.date.was.shifted");
        addMessageKey(1946, "msg.pshare.begin.date.was.shifted.to.loaded.date");
        addMessageKey(1947, "msg.pshare.end.date.was.shifted.closing.date");
        addMessageKey(1948, "msg.pshare.end.date.was.shifted.pshare.source.end.date");
        addMessageKey(1949, "msg.pshare.end.date.was.shifted.source.end.date");
        addMessageKey(1950, "msg.pshare.end.date.cannot.be.shifted");
        addMessageKey(1951, "msg.pshare.one.source.shorter");
        addMessageKey(1952, "msg.pshare.not.calculated");
        addMessageKey(1953, "msg.pshare.source.not.found");
        addMessageKey(1954, "msg.pshare.fees.amount.differentValuationType");
        // Ids 1955 to 1962 start with "msg.valuation.point.", "msg.currency." or "msg.no." for
        // related wording. The code links none of them, and id 467 earlier already holds another
        // valuation-point key under "msg.wrong.".
        addMessageKey(1955, "msg.valuation.point.one.default.needed");
        addMessageKey(1956, "msg.valuation.point.many.default");
        addMessageKey(1957, "msg.currency.not.same.valuation.point");
        addMessageKey(1958, "msg.currency.missing.valuation.point");
        addMessageKey(1959, "msg.currency.valuation.point.on.unique.currency.null.or.default");
        addMessageKey(1960, "msg.currency.no.default.valuation.point.defined.for.iso");
        addMessageKey(1961, "msg.no.valuation.point.for.currency");
        addMessageKey(1962, "msg.no.exchange.rate.for.currency");
        // Ids 1963 to 1976 follow the form "msg.check.mandatory.<field>", with id 1972 breaking
        // the pattern as "msg.check.beginDate.before.endDate". Ids 2214 to 2222 later hold similar
        // wording under "msg.checkReturn.", and the two families share no key text.
        addMessageKey(1963, "msg.check.mandatory.date");
        addMessageKey(1964, "msg.check.mandatory.domestic.currency");
        addMessageKey(1965, "msg.check.mandatory.foreign.currency");
        addMessageKey(1966, "msg.check.mandatory.entityType");
        addMessageKey(1967, "msg.check.mandatory.entityCode");
        addMessageKey(1968, "msg.check.mandatory.referenceCode");
        addMessageKey(1969, "msg.check.mandatory.periodCode");
        addMessageKey(1970, "msg.check.mandatory.beginDate");
        addMessageKey(1971, "msg.check.mandatory.endDate");
        addMessageKey(1972, "msg.check.beginDate.before.endDate");
        addMessageKey(1973, "msg.check.mandatory.calculationFrequency");
        addMessageKey(1974, "msg.check.mandatory.navPerShareType");
        addMessageKey(1975, "msg.check.mandatory.navPriceAssoc");
        addMessageKey(1976, "msg.check.mandatory.statisticsValuationType");
        addMessageKey(1977, "msg.tax.typology.check.parent.ifself.not.allowed");
        addMessageKey(1978, "msg.tax.typology.check.more.than.one.level.not.allowed");
        addMessageKey(1979, "msg.many.source.holding.in.bench.currency");
        addMessageKey(1980, "msg.many.source.holding.in.share.currency");
        addMessageKey(1981, "msg.many.source.holding.in.main.currency");
        // Ids 1982 to 2007 mostly use "msg.backfill.", with ids 1986 and 1988
        // ("msg.share.must.have...") inside the run. Passing id 2000 changes nothing: ids are
        // plain ints stored as Integer keys, and the table has no bound below Integer.MAX_VALUE.
        addMessageKey(1982, "msg.backfill.missing.source");
        addMessageKey(1983, "msg.backfill.must.be.before.target.initial.nav");
        addMessageKey(1984, "msg.backfill.must.be.after.source.initial.nav");
        addMessageKey(1985, "msg.backfill.must.be.before.source.closing");
        addMessageKey(1986, "msg.share.must.have.initial.nav.date");
        addMessageKey(1987, "msg.backfill.share.equals.target.share");
        addMessageKey(1988, "msg.share.must.have.source.holding");
        addMessageKey(1989, "msg.backfill.settings.must.be.before.target.initial.nav");
        addMessageKey(1990, "msg.backfill.settings.must.be.after.backfill.initial.nav");
        addMessageKey(1991, "msg.backfill.settings.must.be.before.backfill.termination.nav");
        addMessageKey(1992, "msg.backfill.settings.source.no.exist");
        addMessageKey(1993, "msg.backfill.settings.source.no.exist.between.settings.dates");
        addMessageKey(1994, "msg.backfill.settings.source.no.nav.on.setting.start.date");
        addMessageKey(1995, "msg.backfill.settings.source.no.nav.on.setting.end.date");
        addMessageKey(1996, "msg.backfill.settings.source.no.nav.on.target.initial.nav.date");
        addMessageKey(1997, "msg.backfill.settings.source.currency.schema.not.supported");
        addMessageKey(1998, "msg.backfill.settings.no.valid.setting");
        addMessageKey(1999, "msg.backfill.settings.no.setting.on.share");
        addMessageKey(2000, "msg.backfill.settings.empty");
        addMessageKey(2001, "msg.backfill.settings.no.setting.on.portfolio");
        addMessageKey(2002, "msg.backfill.settings.currency.change.schema");
        addMessageKey(2003, "msg.backfill.target.source.not.used.incomplete");
        addMessageKey(2004, "msg.backfill.not.run.for.target.source");
        addMessageKey(2005, "msg.backfill.unexpectedError");
        addMessageKey(2006, "msg.backfill.successful.launch");
        addMessageKey(2007, "msg.backfill.share.not.found.for.target.source");
        addMessageKey(2008, "msg.threshold.treatment.invalid");

        // Ids 2009 to 2015 use "msg.composite.". Id 2010 inserts ".zperf." after ".lom.", and ids
        // 2011 to 2013 extend that further, so each of these keys stands alone in the maps.
        addMessageKey(2009, "msg.composite.lom.firm.invalid");
        addMessageKey(2010, "msg.composite.lom.zperf.firm.invalid");
        addMessageKey(2011, "msg.composite.lom.zperf.composition.inconsistent");
        addMessageKey(2012, "msg.composite.lom.zperf.return.notZero");
        addMessageKey(2013, "msg.composite.lom.zperf.return.forbidden");
        addMessageKey(2014, "msg.composite.net.return.consistency");
        addMessageKey(2015, "msg.composite.gross.return.consistency");
        addMessageKey(2016, "msg.gips.check.accountSize");
        addMessageKey(2017, "msg.gips.check.compositeEndDate");
        addMessageKey(2018, "msg.gips.check.compositeStartDate");
        addMessageKey(2019, "msg.gips.check.dispersion.no.result");
        addMessageKey(2020, "msg.gips.check.dispersion.no.benchmark.result");
        addMessageKey(2021, "msg.gips.check.dispersion.out.of.threshold.portfolio.composite");
        addMessageKey(2022, "msg.gips.check.dispersion.out.of.threshold.portfolio.benchmark");
        addMessageKey(2023, "msg.gips.check.dispersion.out.of.threshold.portfolio.aggregated.benchmark");
        addMessageKey(2024, "msg.gips.check.dispersion.out.of.threshold.composite.benchmark");
        addMessageKey(2025, "msg.gips.check.dispersion.out.of.threshold.spread.returns");
        addMessageKey(2026, "msg.gips.check.marketValue.lesser.than.minAccountSize");
        addMessageKey(2027, "msg.gips.check.marketValue.greater.than.maxAccountSize");
        addMessageKey(2028, "msg.gips.check.review.issue");
        addMessageKey(2029, "msg.gips.check.review.issue.feminine.form");
        addMessageKey(2030, "msg.gips.check.error.excel.export");
        addMessageKey(2031, "msg.gips.check.compositeWithoutBenchmark");
        addMessageKey(2032, "msg.gips.check.compositeWithoutBenchmarkOnSlot");
        addMessageKey(2033, "msg.calculation.frequency.not.set");
        addMessageKey(2034, "msg.di.entityset.check");

        addMessageKey(2035, "msg.gips.portfolio.return.share.not.consistent");
        addMessageKey(2036, "msg.gips.portfolio.return.share.invalid");

        // holdings checks
        addMessageKey(2037, "msg.holdings.check.mandatory.classifLevels");
        addMessageKey(2038, "msg.holdings.check.mandatory.classifCodes");
        addMessageKey(2039, "msg.holdings.check.sameSize.classifCodesAndLevels");
        addMessageKey(2040, "msg.holdings.check.max.ten.classifLevels");
        addMessageKey(2041, "msg.holdings.check.max.ten.classifCodes");
        addMessageKey(2042, "msg.holdings.check.max.ten.externalInstrCodes");
        addMessageKey(2043, "msg.holdings.check.max.ten.dynamicTypologyInstrCodes");

        addMessageKey(2044, "msg.ws.hypotheticals.no.intial.investment");
        addMessageKey(2045, "msg.ws.hypotheticals.incompatible.investment.type");
        addMessageKey(2046, "msg.ws.hypotheticals.incompatible.b2A.loadOption");

        addMessageKey(2047, "msg.ws.bestWorst.criteriaNotEmpty");
        addMessageKey(2048, "msg.ws.bestWorst.criteriaDoubleColumn");
        addMessageKey(2049, "msg.ws.bestWorst.numberOfResults");
        
        // Ids 2050 and 2051 are a base key and its ".after" form. Ids 2056 to 2059 pair
        // "errorDuringResultsDeletion" and "correctlyDeleted" keys for two subjects, the same two
        // endings used by earlier purge keys such as ids 1309 and 1311.
        addMessageKey(2050, "msg.missing.volatility.surface");
        addMessageKey(2051, "msg.missing.volatility.surface.after");
        addMessageKey(2052, "msg.too.many.days.volatility.surface");
        addMessageKey(2053, "msg.compute.volatility.effect.instrument");
        addMessageKey(2054, "msg.compute.volatility.effect.nothing");
        addMessageKey(2055, "msg.do.not.compute.volatility.effect");
        addMessageKey(2056, "msg.volatility.duration.errorDuringResultsDeletion");
        addMessageKey(2057, "msg.volatility.surface.errorDuringResultsDeletion");
        addMessageKey(2058, "msg.purge.volatility.surface.correctlyDeleted");
        addMessageKey(2059, "msg.purge.volatility.duration.correctlyDeleted");
        addMessageKey(2060, "msg.di.volatility.expiry.incorrect.value");
        
        addMessageKey(2061, "msg.expiry.labels.already.exists");
        addMessageKey(2062, "msg.tenor.labels.already.exists");
        
        // Ids 2063 to 2068 come in singular and plural pairs such as "entity" and "entities". Each
        // pair is two keys, and choosing between them is left to the caller, since this class only
        // maps each text to its id.
        addMessageKey(2063, "msg.treatment.cannot.be.launched.because.of.dependent.valuation.entity");
        addMessageKey(2064, "msg.treatment.cannot.be.launched.because.of.dependent.valuation.entities");
        addMessageKey(2065, "msg.treatment.cannot.be.launched.because.of.valuation.main.entity");
        addMessageKey(2066, "msg.treatment.cannot.be.launched.because.of.valuation.main.entities");
        addMessageKey(2067, "msg.treatment.cannot.be.launched.because.of.dependent.valuation.ref.entity");
        addMessageKey(2068, "msg.treatment.cannot.be.launched.because.of.dependent.valuation.ref.entities");
        
        addMessageKey(2069, "msg.external.code.updater.no.recopy.date");

        // Ids 2070 to 2102 use "msg.fua." keys, some with a nested ".di." or ".validate.xml."
        // segment. Ids 2082 and 2083 use "msg.share.fua." instead, which is a separate prefix
        // family.
        addMessageKey(2070, "msg.fua.identical.compo");
        addMessageKey(2071, "msg.fua.source.compo");
        addMessageKey(2072, "msg.fua.portfConfig.compo");
        addMessageKey(2073, "msg.fua.NameAlreadyExists");
        addMessageKey(2074, "msg.fua.CodeAlreadyExists");

        addMessageKey(2075, "msg.fua.di.outsourced.invalidUniverseType");
        addMessageKey(2076, "msg.fua.di.outsourced.noClassificationAllowed");
        addMessageKey(2077, "msg.fua.di.bone.missingUniverseType");
        addMessageKey(2078, "msg.fua.di.bone.invalidUniverseType");
        addMessageKey(2079, "msg.fua.di.bone.wrongClassificationType");
        addMessageKey(2080, "msg.fua.di.bone.noPathAllowed");

        addMessageKey(2081, "msg.fua.noFilter");
        addMessageKey(2082, "msg.share.fua.source.undefined");
        addMessageKey(2083, "msg.share.fua.reference.undefined");
        addMessageKey(2084, "msg.fua.parse.xml.notExists");
        addMessageKey(2085, "msg.fua.parse.xml.notValid");

        addMessageKey(2086, "msg.fua.validate.xml.invalidShareCode");
        addMessageKey(2087, "msg.fua.validate.xml.duplicateShareCode");
        addMessageKey(2088, "msg.fua.validate.xml.ignoreSource");
        addMessageKey(2089, "msg.fua.validate.xml.invalidSource");
        addMessageKey(2090, "msg.fua.validate.xml.invalidReferenceType");
        addMessageKey(2091, "msg.fua.validate.xml.ignoredReferenceCodeForBmkShare");
        addMessageKey(2092, "msg.fua.validate.xml.mandatoryReferenceCode");
        addMessageKey(2093, "msg.fua.validate.xml.invalidReferenceCode");
        addMessageKey(2094, "msg.fua.validate.xml.noReference");
        addMessageKey(2095, "msg.fua.validate.xml.noReferenceTypeCode");
        addMessageKey(2096, "msg.fua.validate.xml.noErrorDetected");
        addMessageKey(2097, "msg.fua.validate.periods.debug");
        addMessageKey(2098, "msg.fua.filter.invalid.share.period");
        addMessageKey(2099, "msg.fua.filter.invalid.share.presence.period");
        addMessageKey(2100, "msg.fua.filter.invalid.share.ter");
        addMessageKey(2101, "msg.fua.filter.no.shares");
        addMessageKey(2102, "msg.fua.compute.excludedConstituent");

        addMessageKey(2103, "msg.linkedFund.di.oneOrNone");
        addMessageKey(2104, "msg.compositeRefAssocDescription.di");
        addMessageKey(2105, "msg.benchmarkDefinitionDescription.di");

        // Ids 2103 and 2106 to 2129 use "msg.linkedFund.". Ids 2121 and 2122 are a base key and
        // the same key with ".previousValueUsed" appended, stored as two pairs.
        addMessageKey(2106, "msg.linkedFund.navCutOffDate");
        addMessageKey(2107, "msg.linkedFund.oneShareAllowed");
        addMessageKey(2108, "msg.linkedFund.compo.invalidPortfType");
        addMessageKey(2109, "msg.linkedFund.compo.invalidSource");
        addMessageKey(2110, "msg.linkedFund.valuation.noBeginDateSet");
        addMessageKey(2111, "msg.linkedFund.valuation.endDateBeforeBeginDate");
        addMessageKey(2112, "msg.linkedFund.valuation.endDateBeforeCutOffDate");
        addMessageKey(2113, "msg.linkedFund.valuation.lastValueDateBeforeCutOffDate");
        addMessageKey(2114, "msg.linkedFund.valuation.calculDateMovedToLKFBeginDate");
        addMessageKey(2115, "msg.linkedFund.valuation.noShare");
        addMessageKey(2116, "msg.linkedFund.valuation.manyShares");
        addMessageKey(2117, "msg.linkedFund.valuation.noPreviousValueAtConstituentBeginDate");
        addMessageKey(2118, "msg.linkedFund.valuation.noPreviousValueAtCalculBeginDate");
        addMessageKey(2119, "msg.linkedFund.valuation.noValueAtCalculBeginDate");
        addMessageKey(2120, "msg.linkedFund.valuation.noValueAtConstituentBeginDate");
        addMessageKey(2121, "msg.linkedFund.valuation.noValueAtConstituentEndDate");
        addMessageKey(2122, "msg.linkedFund.valuation.noValueAtConstituentEndDate.previousValueUsed");
        addMessageKey(2123, "msg.linkedFund.valuation.noMoreValues");
        addMessageKey(2124, "msg.linkedFund.valuation.beginDateMovedToCutOffDate");
        addMessageKey(2125, "msg.linkedFund.valuation.missing.ter");
        addMessageKey(2126, "msg.linkedFund.valuation.null.valo");
        addMessageKey(2127, "msg.linkedFund.valuation.gap.before.firstConstituent");
        addMessageKey(2128, "msg.linkedFund.valuation.noConstituent.withEndDate");
        addMessageKey(2129, "msg.linkedFund.valuation.noConstituent.withoutEndDate");
        addMessageKey(2130, "msg.workflow.already.delivered");
        addMessageKey(2131, "msg.di.bad.valuation.point");

        addMessageKey(2132, "msg.additional.process.wrong.parameters");
        addMessageKey(2133, "msg.additional.process.no.parameters.expected");

        addMessageKey(2134, "msg.firm.portfolio.assoc.exist");

        addMessageKey(2135, "msg.ws.compositeBenchmark.noBenchmarkAssocFound");
        addMessageKey(2136, "msg.ws.compositeBenchmark.noBenchmarkWeighting");
        addMessageKey(2137, "msg.ws.compositeBenchmark.noBenchmarkValue");
        addMessageKey(2138, "msg.ws.compositeBenchmark.noPortfolio");
        addMessageKey(2139, "msg.ws.compositeBenchmark.noPortfolioReturn");
        addMessageKey(2140, "msg.ws.compositeBenchmark.portfolioReturn.noMarketValue");
        
        addMessageKey(2141, "msg.rimes.parse");
        
        addMessageKey(2142, "msg.update.default.gips.share");
        addMessageKey(2143, "msg.update.default.lom.share");
        addMessageKey(2144, "msg.update.default.default.share");
        
        addMessageKey(2145, "msg.eqa.securitization.wrong.mode");
        
        addMessageKey(2146, "msg.eqa.feesManagement.amountUnsupported");
        addMessageKey(2147, "msg.eqa.feesManagement.proportionalArithmeticUnsupported");
        addMessageKey(2148, "msg.di.feesManagement.incoherentValuesWithAmount");
        addMessageKey(2149, "msg.not.allowed.to.launch");
        addMessageKey(2150, "msg.no.content");
        addMessageKey(2151, "msg.allFieldsAreMandatory");
        addMessageKey(2152, "msg.unable.to.retrieve.message");
        addMessageKey(2153, "msg.firm.empty");
        addMessageKey(2154, "msg.ws.fees.noRate");
        // Ids 2155 to 2178 and 2191 to 2205 use "msg.data.extract.". Ids 2176 and 2177 differ only
        // by the plural "rows", and exact comparison keeps them as two entries.
        addMessageKey(2155, "msg.data.extract.fail.source.instancation");
        addMessageKey(2156, "msg.data.extract.unknown.universe");
        addMessageKey(2157, "msg.data.extract.invalid.format");
        addMessageKey(2158, "msg.data.extract.invalid.format.optional");
        addMessageKey(2159, "msg.data.extract.invalid.rootNode");
        addMessageKey(2160, "msg.data.extract.invalid.filter");
        addMessageKey(2161, "msg.data.extract.missing.filter.on.mandatory.fields.in.source");
        addMessageKey(2162, "msg.data.extract.missing.filter.on.mandatory.fields");
        addMessageKey(2163, "msg.data.extract.missing.mandatory.fields");
        addMessageKey(2164, "msg.data.extract.missing.mandatory.field");
        addMessageKey(2165, "msg.data.extract.template.code.unicity");
        addMessageKey(2166, "msg.data.extract.prompt.used");
        addMessageKey(2167, "msg.data.extract.prompt.unicity");
        addMessageKey(2168, "msg.data.extract.prompt.lov.invalid.value");
        addMessageKey(2169, "msg.data.extract.prompt.lov.invalid");
        addMessageKey(2170, "msg.data.extract.invalid.xml.format");
        addMessageKey(2171, "msg.data.extract.folder.already.exists");
        addMessageKey(2172, "msg.data.extract.folder.deletion.not.enough.rights");
        addMessageKey(2173, "msg.data.extract.folder.move.not.enough.rights");
        addMessageKey(2174, "msg.data.extract.no.format.set");
        addMessageKey(2175, "msg.data.extract.max.rows.modified");
        addMessageKey(2176, "msg.data.extract.row.extracted");
        addMessageKey(2177, "msg.data.extract.rows.extracted");
        addMessageKey(2178, "msg.data.extract.no.rows.extracted");
        addMessageKey(2179, "reporting.import.done");
        addMessageKey(2180, "reporting.import.warn");
        addMessageKey(2181, "reporting.import.error");
        
        addMessageKey(2182, "gips.crossHoldings.check.missing.valueOrAmount");
        
        addMessageKey(2183, "msg.doubleCounting.noPortfAssociatedToComposite");
        addMessageKey(2184, "msg.doubleCounting.noPortfAssociatedToFirm");
        addMessageKey(2185, "msg.doubleCounting.noInstrumentAssociatedToShare");
        addMessageKey(2186, "msg.doubleCounting.backwardUsed");
        addMessageKey(2187, "msg.doubleCounting.end");
        addMessageKey(2188, "msg.doubleCounting.firm.closedPeriodDate");
        addMessageKey(2189, "msg.doubleCounting.composite.closedPeriodDate");
        addMessageKey(2190, "msg.crossHoldings.errorDuringResultsDeletion");
        
        addMessageKey(2191, "msg.data.extract.engine.start.checks");
        addMessageKey(2192, "msg.data.extract.engine.start.preloading");
        addMessageKey(2193, "msg.data.extract.engine.start.run");
        addMessageKey(2194, "msg.data.extract.engine.creating.constraints");
        addMessageKey(2195, "msg.data.extract.engine.creating.constraints.is");
        addMessageKey(2196, "msg.data.extract.engine.creating.query");
        addMessageKey(2197, "msg.data.extract.engine.adding.joined.sources");
        addMessageKey(2198, "msg.data.extract.engine.joining.with");
        addMessageKey(2199, "msg.data.extract.engine.creating.groupby");
        addMessageKey(2200, "msg.data.extract.engine.creating.orderby");
        addMessageKey(2201, "msg.data.extract.engine.execute.query");
        addMessageKey(2202, "msg.data.extract.engine.execute.query.end");
        addMessageKey(2203, "msg.data.extract.engine.execute.query.detail");
        addMessageKey(2204, "msg.data.extract.engine.execute.copying.results");
        addMessageKey(2205, "msg.data.extract.engine.end");

        // user defined classification
        addMessageKey(2208, "msg.user.defined.classif.stringifier.problem");
        // Ids 2206 and 2207 are not registered; the calls jump from 2205 to 2208.
        // getMessageKeyById().get(2206) returns null, and both ids remain free as far as the
        // duplicate-id check is concerned.
        addMessageKey(2209, "msg.data.extract.no.parameters.expected");
        addMessageKey(2210, "msg.data.extract.wrong.parameters");
        addMessageKey(2211, "msg.data.extract.unable.parse");
        addMessageKey(2212, "msg.timeout.during.query");
        addMessageKey(2213, "msg.invalid.operand");

        addMessageKey(2214, "msg.checkReturn.entityTypeRequired");
        addMessageKey(2215, "msg.checkReturn.entityCodeRequired");
        addMessageKey(2216, "msg.checkReturn.periodsRequired");
        addMessageKey(2217, "msg.checkReturn.thresholdRequired");
        addMessageKey(2218, "msg.checkReturn.mustHaveAtLeastTwoModules");
        addMessageKey(2219, "msg.checkReturn.endDateRequired");
        addMessageKey(2220, "msg.checkReturn.beginDateRequired");
        addMessageKey(2221, "msg.checkReturn.beginDateMustBeEqualToEndDate");
        addMessageKey(2222, "msg.checkReturn.beginDateMustBeBeforeOrEqualEndDate");
        addMessageKey(2223, "msg.checkReturn.noResultsAtDate");
        addMessageKey(2224, "msg.checkReturn.noResultsBetweenDate");

        addMessageKey(2225, "msg.di.zperf.consistency.check");
        addMessageKey(2226, "msg.di.zperf.consistency.check.noGapAllowed");
        addMessageKey(2227, "msg.di.zperf.consistency.firstMembershipBeginDate");
        addMessageKey(2228, "msg.di.zperf.consistency.membershipEndDateNotConsistent");
        addMessageKey(2229, "msg.di.zperf.consistency.overlapOnZperfPeriodt");
        addMessageKey(2230, "msg.di.zperf.consistency.overlapOnLomConstituents");
        addMessageKey(2231, "msg.di.zperf.consistency.zperfConsecutivePeriod");

        addMessageKey(2232, "msg.fiaControlGenericRule.missingPerimeter");
        addMessageKey(2233, "msg.rating.agency.doesnotexist");

        // Ids 2234 to 2244 use "msg.irr." keys, several with capital letters right after the
        // prefix ("IrrNotCalculated", "NoClassif"). These capitals must be reproduced exactly when
        // looking the keys up.
        addMessageKey(2234, "msg.irr.IrrNotCalculated");
        addMessageKey(2235, "msg.irr.badBeginDate");
        addMessageKey(2236, "msg.irr.IrrNoDataCorrect");
        addMessageKey(2237, "msg.irr.IrrOverflowData");
        addMessageKey(2238, "msg.irr.IrrNodeNoDataCorrect");
        addMessageKey(2239, "msg.irr.IrrNodeClassifNoDataCorrect");
        addMessageKey(2240, "msg.irr.noLocalIrrCalculated");
        addMessageKey(2241, "msg.irr.noNodeClassifLocalIrrCalculated");
        addMessageKey(2242, "msg.irr.NoClassif");
        addMessageKey(2243, "msg.irr.errorDuringIrrResultsDeletion");
        addMessageKey(2244, "msg.irr.correctlyDeleted");

        addMessageKey(2245, "msg.dataControl.dataControlNotLaunched");
        addMessageKey(2246, "msg.dataControl.noDataToCheck");

        addMessageKey(2247, "msg.fiaControlGenericRule.noSpikeDataControlField");
        addMessageKey(2248, "msg.fiaControlGenericRule.noSelectedControlData");
        addMessageKey(2249, "msg.fiaControlGenericRule.noTemplateOrGenericRule");
        addMessageKey(2250, "msg.fiaControlGenericRule.missingDataControlField");
        addMessageKey(2251, "msg.fiaControlGenericRule.betweenDataControlField");
        addMessageKey(2252, "msg.purge.fiaControlGenericRule.correctlyDeleted");
        addMessageKey(2253, "msg.fiaControlGenericRule.errorDuringResultsDeletion");
        addMessageKey(2254, "msg.fiaControlGenericRule.negativeDataControlField");
        addMessageKey(2255, "msg.dataControl.noDataToCheckSelected");
        addMessageKey(2256, "msg.dataControl.oneOrMoreDataControlHasFailed");

        addMessageKey(2257, "msg.approval.and.locking.dates.bad.hierarchy");

        addMessageKey(2258, "msg.simulation.total.return");

        addMessageKey(2259, "msg.process.canceled");

        addMessageKey(2260, "msg.vintage.year.min.max.value");

        addMessageKey(2261, "msg.portfolio.lifePeriod.check.overlap");
        addMessageKey(2262, "msg.portfolio.lifePeriod.check.unicity.beginDate");

        addMessageKey(2263, "msg.portfolio.partial.period.check.mandatory.field");
        addMessageKey(2264, "msg.portfolio.partial.period.check.field.value.unicity");

        // Ids 2265 to 2267 hold "msg.composite.failToCompute.benchmark.irr." keys, and ids 2431 to
        // 2433 later hold the same endings under "msg.portfolio.". The different second segment
        // makes six separate entries.
        addMessageKey(2265, "msg.composite.failToCompute.benchmark.irr.no.benchmark.found");
        addMessageKey(2266, "msg.composite.failToCompute.benchmark.irr.no.benchmark.return");
        addMessageKey(2267, "msg.composite.failToCompute.benchmark.irr.no.portfolio.returns");

        addMessageKey(2268, "msg.period.settings.code.already.used");

        addMessageKey(2269, "msg.period.group.empty");
        addMessageKey(2270, "msg.period.setting.empty");

        addMessageKey(2271, "msg.period.setting.on.config.empty");
        
        addMessageKey(2272, "msg.period.not.compatible");
        
        addMessageKey(2273, "msg.error.client.proxy.creation");

        addMessageKey(2274, "msg.portfolio.nav.calculator.ostForShareNotDefined");

        addMessageKey(2275, "msg.there.are.x.slots");
        
        addMessageKey(2276, "msg.unable.load.crypted.password");

		addMessageKey(2277, "msg.di.check.rating");
		addMessageKey(2278, "msg.di.check.thirdParty.typogen");
        addMessageKey(2279, "msg.di.rating.bypass.creation.value.has.not.changed");


        // Ids 2280 to 2287 use "msg.setting.". The key of id 2280, "msg.setting.import", is itself
        // the start of the keys for ids 2281 to 2285, and like the other base keys it is stored as
        // its own entry.
        addMessageKey(2280, "msg.setting.import");
        addMessageKey(2281, "msg.setting.import.unknownSetting");
        addMessageKey(2282, "msg.setting.import.ignoredField");
        addMessageKey(2283, "msg.setting.import.badFieldValue");
        addMessageKey(2284, "msg.setting.import.badTypologyFieldValue");
        addMessageKey(2285, "msg.setting.import.databaseSelectFailure");
        addMessageKey(2286, "msg.setting.dependencies");
        addMessageKey(2287, "msg.setting.dependencies.missing.definition");
        // Ids 2288 to 2294 drop the "msg." prefix, and ids 2289 to 2294 use lower-case
        // "assetallocation.". That differs from "msg.assetAllocation." at ids 113 to 143 in both
        // prefix and case, so neither family can collide with the other.
        addMessageKey(2288, "lookthroughsetting.nofound");
        addMessageKey(2289, "assetallocation.segmentation.notfound");
        addMessageKey(2290, "assetallocation.multipleSegmentationsFound");
        addMessageKey(2291, "assetallocation.datenotfound");
        addMessageKey(2292, "assetallocation.noComponentSettingFound");
        addMessageKey(2293, "assetallocation.noReportSettingFound");
        addMessageKey(2294, "assetallocation.noResultOnFilteredBuckets");
        addMessageKey(2295, "msg.ws.totalExpenseRatio.out.of.range");
        addMessageKey(2296, "msg.ws.totalExpenseRatio.cannot.be.overriden");
        addMessageKey(2297, "msg.ws.bestEffort.is.required");
        addMessageKey(2298, "msg.ws.compositeTimeSeries.unconsistentFrequency");
        addMessageKey(2299, "msg.ws.unsupported.frequencytimeSeries");
        addMessageKey(2300, "msg.instr.datacheck.errorDuringResultsDeletion");
        addMessageKey(2301, "msg.instr.datacheck.correctlyDeleted");
        addMessageKey(2302, "msg.instr.datacheck.launch");

        addMessageKey(2303, "msg.checks.instrument.perimeter.required");
        addMessageKey(2304, "msg.checks.instrument.too.many.result");
        addMessageKey(2305, "msg.checks.instrument.rule.duplicate");
        addMessageKey(2306, "msg.checks.instrument.groupby.mandatory");
        addMessageKey(2307, "msg.checks.instrument.sources.mandatory");
        addMessageKey(2308, "msg.checks.instrument.condition.mandatory");
        addMessageKey(2309, "msg.checks.instrument.error.rule.used");

        addMessageKey(2310, "msg.mixed.sources.analytics.creation");
        addMessageKey(2311, "msg.datacheck.issuesFound");
        addMessageKey(2312, "msg.datacheck.instrumentsFound");
        addMessageKey(2313, "msg.datacheck.patternFound");
        addMessageKey(2314, "msg.mixed.sources.analytics.UnselectedIndicator");
        addMessageKey(2315, "msg.di.format.instrumentSourceIdCheck.uc1");
        addMessageKey(2316, "msg.di.format.instrumentSourceIdCheck.uc2");
        addMessageKey(2317, "msg.instrument.tableModel.mandatory");
        addMessageKey(2318, "msg.eventsummary.unique");

        addMessageKey(2319, "msg.purge.deleted.lines");

       
        addMessageKey(2320, "please.select.sources");
        addMessageKey(2321, "instrument.field.checker.error");
        addMessageKey(2322, "msg.di.check.third.party.portfolio.client");
        addMessageKey(2323, "msg.di.check.third.party.portfolio");
        addMessageKey(2324, "msg.di.launch.multiSessionError");

        // Ids 2325 to 2331 use "msg.check.strategyRule.", and ids 2332 to 2335 repeat four of its
        // endings under "msg.di.composite.check.strategyRule.". Id 2409 later adds ".preview."
        // into the first form. Each variant is one more distinct key.
        addMessageKey(2325, "msg.check.strategyRule.error.duplicateCode");
        addMessageKey(2326, "msg.check.strategyRule.error.duplicateName");
        addMessageKey(2327, "msg.check.strategyRule.error.upperBandEmpty");
        addMessageKey(2328, "msg.check.strategyRule.error.upperBandPeriodEmpty");
        addMessageKey(2329, "msg.check.strategyRule.error.lowerBandEmpty");
        addMessageKey(2330, "msg.check.strategyRule.error.lowerBandPeriodEmpty");
        addMessageKey(2331, "msg.check.strategyAssoc.error.lockingDate");

        addMessageKey(2332, "msg.di.composite.check.strategyRule.error.upperBandEmpty");
        addMessageKey(2333, "msg.di.composite.check.strategyRule.error.upperBandPeriodEmpty");
        addMessageKey(2334, "msg.di.composite.check.strategyRule.error.lowerBandEmpty");
        addMessageKey(2335, "msg.di.composite.check.strategyRule.error.lowerBandPeriodEmpty");
        addMessageKey(2336, "msg.di.composite.check.strategyRule.error.ruleType");
        addMessageKey(2337, "msg.di.composite.check.strategyRule.error.currencyEmpty");
        addMessageKey(2338, "msg.di.composite.check.strategyRule.error.referenceDateEmpty");
        addMessageKey(2339, "msg.di.composite.check.strategyRule.error.referenceDateBad");
        addMessageKey(2340, "msg.di.composite.check.strategyRule.error.significantCashFlowValueEmpty");
        addMessageKey(2341, "msg.di.composite.check.strategyRule.error.criterionTypeEmpty");
        addMessageKey(2342, "msg.di.composite.check.strategyRule.error.criterionTypeBad");
        addMessageKey(2343, "msg.di.composite.check.strategyRule.error.criterionEmpty");
        addMessageKey(2344, "msg.di.composite.check.strategyRule.error.criterionBad");
        addMessageKey(2345, "msg.di.composite.check.strategyRule.error.operatorEmpty");
        addMessageKey(2346, "msg.di.composite.check.strategyRule.error.operatorBad");
        addMessageKey(2347, "msg.di.composite.check.strategyRule.error.valueEmpty");
        addMessageKey(2348, "msg.di.composite.check.strategyRule.error.valueBad");
        addMessageKey(2349, "msg.di.composite.check.strategyRule.error.secondDateEmpty");
        addMessageKey(2350, "msg.di.composite.check.strategyRuleAssoc.emptyGroup");
        addMessageKey(2351, "msg.di.composite.check.strategyRuleAssoc.onlyEndOfMonth");
        addMessageKey(2352, "msg.di.composite.check.strategyRuleAssoc.endDateGreaterThanBeginDate");
        addMessageKey(2353, "msg.di.composite.check.strategyRuleAssoc.mas.unicity");
        addMessageKey(2354, "msg.di.composite.check.strategyRuleAssoc.scf.unicity");

        addMessageKey(2355, "msg.fundInFundDynamicSettings.notFund");
        addMessageKey(2356, "msg.fundInFundDynamicSettings.noLookThrough.upToALevel");
        addMessageKey(2357, "msg.fundInFundDynamicSettings.noLookThrough.individualThreshold.below");
        addMessageKey(2358, "msg.fundInFundDynamicSettings.noLookThrough.individualThreshold.above");
        addMessageKey(2359, "msg.fundInFundDynamicSettings.noLookThrough.globalThreshold.below");
        addMessageKey(2360, "msg.fundInFundDynamicSettings.noLookThrough.globalThreshold.above");

        addMessageKey(2361, "lookthrough.portfolio.notallowed");
        addMessageKey(2362, "lookthrough.overriden.instrument.filtered");

        // Ids 2363 and 2364, 2380 to 2382, and 2422 and 2423 use the short "aa." prefix with no
        // "msg.". To the maps, a short prefix is just part of the text; a key beginning "aa."
        // matches only other texts beginning with exactly those characters.
        addMessageKey(2363, "aa.engine.start");
        addMessageKey(2364, "aa.engine.missing.aggregated.bucket");

        addMessageKey(2365, "msg.fundinfund.noholdingsfund");
        addMessageKey(2366, "msg.instr.massupdate.exception.check.dates.overlap");
        addMessageKey(2367, "msg.holding.simulation.count");
        addMessageKey(2368, "msg.holding.simulation.noHoldings");


        addMessageKey(2369, "msg.sql.query.nometadata");
        addMessageKey(2370, "msg.sql.query.norepoversionresult");
        addMessageKey(2371, "msg.repoversionresult.chainlinking");

        addMessageKey(2372, "msg.ws.repositoryservice.locking.date.unknown");
        addMessageKey(2373, "msg.ws.repositoryservice.mandatory");
        addMessageKey(2374, "msg.ws.repositoryservice.mandatoryComment");
        addMessageKey(2375, "msg.ws.repositoryservice.period.parameter");

        addMessageKey(2376, "msg.factset.extract.metada");
        addMessageKey(2377, "msg.factset.settings.alreadyInDatabase");
        addMessageKey(2378, "msg.factset.settings.createdInDatabase");
        addMessageKey(2379, "msg.simulated.holding.used");

        addMessageKey(2380, "aa.setting.buckets.empty");
        addMessageKey(2381, "aa.favoriteBuckets.less.than.numberOfBuckets");
        addMessageKey(2382, "aa.favoriteBuckets.empty.bucket.code");

        // Id 2383 is skipped between 2382 and 2384. A lookup of 2383 in getMessageKeyById()
        // returns null, and the id is still free for the duplicate-id check.
        addMessageKey(2384, "msg.di.composite.strategyRule.lockRuleFailed.onComposite");
        addMessageKey(2385, "msg.di.composite.strategyRule.lockRuleFailed.onFirm");

        addMessageKey(2386, "msg.chainlink.completed");
        addMessageKey(2387, "msg.chainlink.purge.failed");
        addMessageKey(2388, "msg.chainlink.purge.correctlyDeleted");

        addMessageKey(2389, "msg.check.usage");
        addMessageKey(2390, "msg.check.must.be.selected");
        addMessageKey(2391, "msg.chainlink.process.start");
        addMessageKey(2392, "msg.chainlink.process.end");

        addMessageKey(2393, "msg.integrationService.previousDateDeltaForOption");

        addMessageKey(2394, "msg.de.format.checkFields");
        addMessageKey(2395, "msg.de.format.ungroupedField");
        addMessageKey(2396, "msg.instrument.integration.deletedTypogenEventsWithNullValue");
        addMessageKey(2397, "msg.data.extract.field.should.not.be.exported");
        addMessageKey(2398, "workflow.launch.on.deactivate.template");
        addMessageKey(2399, "msg.de.no.format.for.subQueryFormatCode");
        addMessageKey(2400, "settingdashboard.workflow.version.disabled");
        addMessageKey(2401, "msg.deformat.check.subquery.usage");
        // Id 2402 is skipped between 2401 and 2403, another hole in the sequence for which lookups
        // by id return null.
        addMessageKey(2403, "msg.update.portfolio.code");
        addMessageKey(2404, "msg.update.portfolio.warning");
        addMessageKey(2405, "msg.updated.portfolio.code");

        addMessageKey(2406, "msg.deformat.check.mainfield.in.subquery.usage");

        addMessageKey(2407, "msg.ws.log.error.unable.read.response");
        addMessageKey(2408, "msg.deformat.check.subqueryfield.impact");

        addMessageKey(2409, "msg.check.strategyRule.preview.error.criterionTypeEmpty");

        addMessageKey(2410, "msg.purge.either.portfCode.configCode.be.set");
        // Ids 2411 to 2415 use "diformat." with no "msg." prefix and all-lower-case final
        // segments. In the maps they are unrelated to keys such as
        // "msg.di.format.missingMandatoryField" (id 951).
        addMessageKey(2411, "diformat.mustsupplyname");
        addMessageKey(2412, "diformat.mustsupplyatype");
        addMessageKey(2413, "diformat.mustsupplyacode");
        addMessageKey(2414, "diformat.namealreadyexists");
        addMessageKey(2415, "diformat.codealreadyexists");

        addMessageKey(2416, "msg.di.wrong.field.value");

        addMessageKey(2417, "msg.di.classification.creation.segment.created");
        addMessageKey(2418, "msg.di.classification.creation.bucket.created");

        // Ids 2419 and 2420 are not registered; the calls go from 2418 to 2421. Both return null
        // from getMessageKeyById().
        addMessageKey(2421, "msg.check.classification.usage");

        addMessageKey(2422, "aa.engine.missing.rating.level");
        addMessageKey(2423, "aa.engine.rating.level.used.several.times");

        addMessageKey(2424, "msg.di.classification.creation.missing.bucket.internal.segment");
        addMessageKey(2425, "msg.di.classification.creation.segment.field.too.long");
        addMessageKey(2426, "msg.di.classification.creation.bucket.field.too.long");

        addMessageKey(2427, "msg.gips.check.accountSizePeriod");

        addMessageKey(2428, "msg.otp.config.missing.header");
        addMessageKey(2429, "msg.checks.instrument.rule.inconsistent");

        addMessageKey(2430, "msg.clientConfiguration.format.invalid");

        addMessageKey(2431, "msg.portfolio.failToCompute.benchmark.irr.no.benchmark.found");
        addMessageKey(2432, "msg.portfolio.failToCompute.benchmark.irr.no.benchmark.return");
        addMessageKey(2433, "msg.portfolio.failToCompute.benchmark.irr.no.portfolio.returns");

        addMessageKey(2434, "msg.internalPerf.end.load.date");

        addMessageKey(2435, "msg.internalPerf.perf.loaded.without.end.load.date");

        // Ids 2436, 2437 and 2447 extend the "msg.calendar.generation." keys begun at ids 1140 to
        // 1143, and id 2439 appends ".server" to the text of id 1410. All of them take new ids
        // near the end of the list, so a family can grow without any number near its earlier
        // members.
        addMessageKey(2436, "msg.calendar.generation.alreadyExist.noRemakeCalculation");
        addMessageKey(2437, "msg.calendar.generation.gap.noAcceptGap");
        addMessageKey(2438, "msg.portfolio.beginDateDecomposedPerformance.invalid");
        addMessageKey(2439, "msg.calendar.confict.openday.holiday.server");
        addMessageKey(2440, "msg.portfolio.decomposed.performances.purge.failed");
        addMessageKey(2441, "msg.decomposed.performances.purge.correctlyDeleted");

        addMessageKey(2442, "msg.portfolio.beginDateDecomposedPerformance.missingMandatory");
        addMessageKey(2443, "msg.di.format.wrongHeaderCount");
        addMessageKey(2444, "msg.di.format.wrongHeaderLine");

        addMessageKey(2445, "msg.di.format.missingHeaderBasedNameForFields");
        addMessageKey(2446, "msg.di.format.unusedHeaderBasedVariableFields");

        addMessageKey(2447, "msg.calendar.generation.not.compatible");

        addMessageKey(2448, "msg.purge.calendar.days.failed");
        addMessageKey(2449, "msg.purge.calendar.days.correctlyDeleted");

        addMessageKey(2450, "msg.typology.hurdlerate.dayconvention.negativevalue");
        addMessageKey(2451, "msg.sms.missingHoldingsAndTransactions");
        addMessageKey(2452, "please.select.configs");

        addMessageKey(2453, "msg.assetAllocation.hedgedShares.missingNAV");
        
        addMessageKey(2454, "msg.di.portfolio.valuationDayValueIgnored.warning");
        
        addMessageKey(2455, "missing.filePath");
        
        addMessageKey(2456, "msg.portfolio.atLeastOneDefaultShare");
        
        
		addMessageKey(2457, "msg.di.dataProvider.onlySourceSettingAllowedError");

		addMessageKey(2458, "msg.externalPerf.benchmarkIrrNotComputed");
		addMessageKey(2459, "msg.externalPerf.illiquidAsset.grossReturnNotComputed");
        addMessageKey(2460, "msg.nosnapshotresult");
        addMessageKey(2461, "msg.parsing.typo.value.error");

        // Ids 2462 and 2463 are skipped between 2461 and 2464. Like the other holes, they give
        // null from getMessageKeyById() and would pass the duplicate-id check.
        addMessageKey(2464, "msg.synchronize.memberships.error");

		// Ids 2465 to 2473 are mostly "msg.vrs.engine." keys, with ids 2466 and 2469 under other
		// prefixes. Id 2473 differs from id 2465 only in "generate" against "generation", which is
		// enough for the exact comparison to treat them as two keys.
		addMessageKey(2465, "msg.vrs.engine.error.generation.report");
		addMessageKey(2466, "msg.reporting.template.not.found");
		addMessageKey(2467, "msg.vrs.engine.error.retrieve.report");
		addMessageKey(2468, "msg.vrs.engine.error");
		
		addMessageKey(2469, "msg.externalPerf.feeAssoc.feeScale.notSupported");
        addMessageKey(2470, "msg.vrs.engine.error.definition");
        addMessageKey(2471, "msg.vrs.engine.error.definition.entities");
        addMessageKey(2472, "msg.vrs.engine.error.entity");
        addMessageKey(2473, "msg.vrs.engine.error.generate.report");
        
        // Id 2474 extends the "msg.instrument." family begun at ids 331 to 339. Its id follows
        // 2473 rather than sitting near those ids, because ids here follow the order of the calls,
        // not families.
        addMessageKey(2474, "msg.instrument.firstCallDate.before");
        addMessageKey(2475, "msg.unable.to.compute.advisoryAssetOnly.in.ccy");
        addMessageKey(2476, "msg.unable.to.compute.uncalledCommittedCapital.in.ccy");
        
        addMessageKey(2477, "msg.di.composite.check.pooledFund.onlyOneMembership");

        addMessageKey(2478, "msg.file.invalid");
        addMessageKey(2479, "msg.reporting.log.error");

        addMessageKey(2480, "msg.calc.option.already.set");

        addMessageKey(2481, "msg.inventory.control.no.data");
        addMessageKey(2482, "msg.transaction.consistency.no.data");
        addMessageKey(2483, "msg.significant.transaction.redemption.no.data");
        
        
        // The next call registers id 2485, the highest id in the table. A call appended after it
        // has to use an id not yet in the table, above 2485 or in one of the holes, and a key text
        // not yet present; repeating either throws during construction.
        addMessageKey(2484, "msg.externalPerf.benchmarkPlusIrrNotComputed");
        addMessageKey(2485, "msg.externalPerf.irrSinceInception.notSupported");
    }

    private void addMessageKey(final int id,
            @PropertyKey(resourceBundle = "com.brabetor.resources.properties.MESSAGES") final String messageKey) {
        // Example: with id 2 already holding "msg.1", addMessageKey(2, "msg.new") fails here and
        // throws before the key is even looked at.
        if (messageKeyById.containsKey(id)) {
            // The message carries the clashing id, for example "messageId already used : 2", which
            // identifies the call that clashes when the constructor fails.
            throw new IllegalArgumentException("messageId already used : " + id);
        }
        // Reached only for a new id. A key string that is already mapped stops here; for example,
        // addMessageKey(5000, "msg.1") fails while "msg.1" holds 2. HashMap also accepts a null
        // key, so a null messageKey would pass this test once and then be stored like any other.
        if (messageKeyToId.containsKey(messageKey)) {
            // The message shows the key text, for example "messageKey already associated to an id
            // : msg.1".
            throw new IllegalArgumentException("messageKey already associated to an id : " + messageKey);
        }

        // The two puts run back to back after both checks, which is what keeps the forward and
        // reverse maps in step. A put into only one of the maps would make lookups in one
        // direction disagree with the other.
        messageKeyById.put(id, messageKey);
        messageKeyToId.put(messageKey, id);
    }

    /**
     * Returns the forward map itself, not a copy, so every caller shares it with the singleton.
     * Entries put or removed through it bypass the duplicate checks in addMessageKey and leave
     * messageKeyToId unchanged, after which the two maps no longer mirror each other. Iteration
     * follows HashMap order, not id order, so code that needs ids in order has to sort them.
     */
    public Map<Integer, String> getMessageKeyById() {
        return messageKeyById;
    }

    /**
     * Returns the reverse map itself, shared in the same way as getMessageKeyById. For a key such
     * as "msg.1" it gives 2, and for an unregistered key it gives null, so a caller unboxing the
     * result into an int has to test for null first.
     */
    public Map<String, Integer> getMessageKeyToId() {
        return messageKeyToId;
    }

}
