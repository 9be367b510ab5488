/*
 * Composite cache key of group id, optional instrument id and field code, compared by value
 * through the commons-lang builders.
 */
package com.brabetor.client.tablemodels.deprecated;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

class ValueKey
{

    private final Integer groupId;
    private final Integer instrId;
    private final String field;

    ValueKey(Integer groupId, String field)
    {
        // Equal to the three-argument form with a null instrument; for example, ValueKey(7, "X")
        // equals ValueKey(7, null, "X").
        this(groupId, null, field);
    }

    ValueKey(Integer groupId, Integer instrId, String field)
    {
        this.groupId = groupId;
        this.instrId = instrId;
        this.field = field;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof ValueKey)
        {
            ValueKey k = (ValueKey)obj;
            // The builders compare null fields without failing, so two null ids count as equal.
            return new EqualsBuilder().
                    append(groupId, k.groupId).
                    append(instrId, k.instrId).
                    append(field, k.field).
                    isEquals();
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        return new HashCodeBuilder().append(groupId).append(instrId).append(field).toHashCode();
    }
}
