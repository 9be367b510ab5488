/*
 * Loads backfill settings and source holdings from the database and keeps them in memory. Every
 * public method goes through getOrCreateShare, which builds one Share per share id. Building a
 * Share queries all backfill settings of that share, sorted by start date. Each Share then builds
 * one Source per source id, which takes its creation date from those settings and queries the
 * matching holdings. Nothing is ever evicted, so database changes made after the first load are
 * not seen through this object.
 */
package com.brabetor.functionaltools.sources;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.portfolio.ShareBackfillSettingType;
import com.brabetor.metamodel.portfolio.ShareSourceHoldingType;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ShareSettingsServiceImpl implements ShareSettingsService {

    /**
     * The cache is keyed by share id only, and per-source data is cached inside each Share.
     */
    private final Map<Integer, Share> informationByShareIdSourceId = new HashMap<>();
    private final Db db;

    public ShareSettingsServiceImpl(Db db) {
        this.db = db;
    }

    @Override
    public MoList getAllBackfillSettingMos(Integer shareId) {
        Share share = getOrCreateShare(shareId);
        return share.backfillSettingMos;
    }

    @Override
    public Date getBackfillCreationDate(Integer shareId, Integer sourceId) {
        Share backfillInformation = getOrCreateShare(shareId);
        return backfillInformation.loadSource(sourceId).creationDate;
    }


    @Override
    public MoList getShareSourceHoldings(Integer shareId, Integer sourceId) {
        Share backfillInformation = getOrCreateShare(shareId);
        return backfillInformation.loadSource(sourceId).sourceHoldingsMos;
    }

    /**
     * The first call for a share id runs the settings query, and later calls return the same Share
     * without touching the database.
     */
    private Share getOrCreateShare(Integer shareId) {
        Share share = informationByShareIdSourceId.get(shareId);
        if (share == null) {
            share = new Share(shareId, db);
            informationByShareIdSourceId.put(shareId, share);
        }
        return share;
    }

    private static class Share {
        private final Integer shareId;
        private final Map<Integer, Source> sources = new HashMap<>();
        private final MoList backfillSettingMos;
        private final Db db;

        private Share(Integer shareId, Db db) {
            this.shareId = shareId;
            this.db = db;
            // Sorting by START_DATE puts the earliest setting first, and Source relies on that to
            // derive the creation date.
            this.backfillSettingMos = db.getQueryBuilder(ShareBackfillSettingType.INSTANCE,
                    Constraints.equal((Field) ShareBackfillSettingType.TARGET_SHARE_ID, shareId)
            ).selectAll().orderBy((Field) ShareBackfillSettingType.START_DATE).getQuery().executeAsMoList();
        }

        /**
         * This uses the same lazy pattern one level down, so the holdings query runs once per
         * source id of this share.
         */
        private Source loadSource(Integer sourceId){
            Source source = sources.get(sourceId);
            if (source == null) {
                source = new Source(shareId, sourceId, backfillSettingMos, db);
                sources.put(sourceId, source);
            }
            return source;
        }

    }

    private static class Source {
        private final Date creationDate;
        private final MoList sourceHoldingsMos;

        private Source(Integer shareId, Integer sourceId, MoList backfillSettingMos, Db db){
            MoList filter = backfillSettingMos.filter(new MoFieldFilter((Field) ShareBackfillSettingType.TARGET_SHARE_ID, shareId));
            ManagedObject firstBackFillSettingMo = filter.getFirstOrNull();
            // The date is null when the share has no backfill settings, and otherwise it is the
            // start date of the earliest one. It does not depend on sourceId, so every source of a
            // share gets the same date.
            this.creationDate = firstBackFillSettingMo == null ? null : (Date) firstBackFillSettingMo.get((Field) ShareBackfillSettingType.START_DATE);
            // A holding must match both the source holding id and the portfolio share id.
            this.sourceHoldingsMos = db.getQueryBuilder(ShareSourceHoldingType.INSTANCE,
                    Constraints.and(
                            Constraints.equal((Field) ShareSourceHoldingType.SOURCE_HOLDING_ID, sourceId),
                            Constraints.equal((Field) ShareSourceHoldingType.PORTF_SHARE_ID, shareId))
            ).selectAll().getQuery().executeAsMoList();

        }
    }

}
