/*
 * Read-only access, by share and source, to a share's backfill settings, its backfill creation
 * date and its source holding records.
 */
package com.brabetor.functionaltools.sources;

import com.brabetor.core.mo.MoList;
import com.brabetor.core.services.StatelessService;

import java.util.Date;

public interface ShareSettingsService extends StatelessService<ShareSettingsService> {

    MoList getAllBackfillSettingMos(Integer shareId);

    Date getBackfillCreationDate(Integer shareId, Integer sourceId);

    MoList getShareSourceHoldings(Integer shareId, Integer sourceId);

}
