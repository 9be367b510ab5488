/*
 * Looks up reporting item names by id and language. The first request for an item loads its
 * default name and all its translations, which are then cached per instance. The int overload
 * boxes the id and delegates. The Integer overload returns null for a null id; otherwise it fills
 * the cache and then picks the translation for the ISO code, falling back to the default name.
 */
package com.brabetor.functionaltools.reporting;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.metamodel.reporting.comment.ReportingItemLgType;
import com.brabetor.metamodel.reporting.comment.ReportingItemType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportingManagerImpl implements ReportingManager {

    private final Db db;
    /**
     * Keyed by item id and never cleared, so later database changes to a cached item are not seen.
     */
    private final Map<Integer, ItemInfo> items;

    public ReportingManagerImpl(Db db) {
        this.db = db;
        this.items = new HashMap<>();
    }

    @Override
    public String getItemName(int itemId, String isoCode) {
        return getItemName((Integer) itemId, isoCode);
    }

    @Override
    public String getItemName(Integer itemId, String isoCode) {
        if (itemId == null) {
            return null;
        }
        ItemInfo itemInfo = items.get(itemId);
        if (itemInfo == null) {
            // The item row must exist exactly once. For zero or several rows, the functor supplies
            // error messages naming the table and the id.
            ManagedObject managedObject = db.getQueryBuilder(ReportingItemType.INSTANCE, Constraints.equal(ReportingItemType.ID, itemId))
                                            .selectAll()
                                            .getQuery()
                                            .executeAsUniqueMo(new Query.MessageFunctor() {
                                                @Override
                                                public Message getMessageForNoResult() {
                                                    return Message.error("msg.reporting.noValues").set("TABLE", ReportingItemType.INSTANCE).set("ID", itemId);
                                                }

                                                public Message getMessageForMultipleResults(List mos) {
                                                    return Message.error("msg.reporting.tooManyValues").set("TABLE", ReportingItemType.INSTANCE).set("ID", itemId);
                                                }
                                            });
            // The list of translations may be empty, in which case every ISO code yields the
            // default name.
            List<ManagedObject> mos = db.getQueryBuilder(ReportingItemLgType.INSTANCE, Constraints.equal(ReportingItemLgType.ID, itemId))
                                        .selectAll()
                                        .getQuery()
                                        .executeAsMoList();
            Map<String, String> lgs = new HashMap<>();
            for (ManagedObject mo : mos) {
                // If two rows share an ISO code, the later row in the list overwrites the earlier
                // one.
                lgs.put(mo.get(ReportingItemLgType.LANGUAGE_ISO_CODE), mo.get(ReportingItemLgType.NAME));
            }
            itemInfo = new ItemInfo(managedObject.get(ReportingItemType.NAME), lgs);
            items.put(itemId, itemInfo);
        }
        return itemInfo.get(isoCode);
    }

    private static class ItemInfo {
        final String defaultValue;
        final Map<String, String> translation;

        private ItemInfo(String defaultValue, Map<String, String> translation) {
            this.defaultValue = defaultValue;
            this.translation = translation;
        }

        String get(String isoCode) {
            // With translations {fr: "Actions"} and default "Equities", "fr" gives "Actions",
            // while "de" or null gives "Equities".
            return translation.getOrDefault(isoCode, defaultValue);
        }
    }
}
