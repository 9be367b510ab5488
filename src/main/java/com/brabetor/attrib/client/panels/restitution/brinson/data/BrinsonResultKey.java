/*
 * Builds a lookup key from one selected attribution result row. It reads the row's group,
 * instrument, child portfolio and head-stock ids through the field accessors that the AttrResult
 * supplies. The four ids are fixed at construction, and equals and hashCode both use all four.
 * Null counts as a value of its own, so two keys match only when each id is equal or null on both
 * sides, which makes the key usable in hash-based collections.
 */
package com.brabetor.attrib.client.panels.restitution.brinson.data;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.results.AttrResult;

public class BrinsonResultKey
{
    private final Integer groupId;
    private final Integer instrId;
    private final Integer childPtfId;
    private final Integer headStockId;

    public BrinsonResultKey(ManagedObject lastSelectedResult, AttrResult attrResult)
    {
        groupId = lastSelectedResult.get(attrResult.getUserDefinedGroupField());
        instrId = lastSelectedResult.get(attrResult.getInstrumentField());
        // The result type may have no child portfolio field; the row is then not read and the id
        // stays null.
        childPtfId = attrResult.getChildPortfolioField() == null ? null : (Integer) lastSelectedResult.get(attrResult.getChildPortfolioField());
        headStockId = lastSelectedResult.get(attrResult.getHeadStockIdField());
    }

    public Integer getChildPtfId()
    {
        return childPtfId;
    }

    public Integer getGroupId()
    {
        return groupId;
    }

    public Integer getHeadStockId()
    {
        return headStockId;
    }

    public Integer getInstrId()
    {
        return instrId;
    }

    @Override public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        BrinsonResultKey that = (BrinsonResultKey) o;

        // Each comparison is null-safe: two nulls match, and a null never matches a non-null id.
        if (childPtfId != null ? !childPtfId.equals(that.childPtfId) : that.childPtfId != null)
        {
            return false;
        }
        if (groupId != null ? !groupId.equals(that.groupId) : that.groupId != null)
        {
            return false;
        }
        if (headStockId != null ? !headStockId.equals(that.headStockId) : that.headStockId != null)
        {
            return false;
        }
        return instrId != null ? instrId.equals(that.instrId) : that.instrId == null;

    }

    @Override public int hashCode()
    {
        // Example: groupId 1, instrId 2, others null gives 1, then 29*1+2=31, then 29*31=899, then
        // 29*899=26071.
        int result = groupId != null ? groupId.hashCode() : 0;
        result = 29 * result + (instrId != null ? instrId.hashCode() : 0);
        result = 29 * result + (childPtfId != null ? childPtfId.hashCode() : 0);
        result = 29 * result + (headStockId != null ? headStockId.hashCode() : 0);
        return result;
    }
}
