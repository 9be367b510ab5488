/*
 * Identifies a constituent by its record key together with the date it starts, so the same record
 * entering at two dates gives two distinct keys. Equality and hashing are null-safe on both parts
 * and agree with each other.
 */
package com.brabetor.benchmark.constituent;

import com.brabetor.core.mo.Key;
import com.brabetor.core.util.DateUtils;

import java.util.Date;

public class ConstituentKey implements Comparable<ConstituentKey> {

    private final Key key;
    private final Date beginDate;

    public ConstituentKey(Key key, Date beginDate) {
        this.key = key;
        this.beginDate = beginDate;
    }

    public Key getKey() {
        return key;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    @Override
    public int hashCode() {
        int result = key != null ? key.hashCode() : 0;
        result = 31 * result + (beginDate != null ? beginDate.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ConstituentKey)) return false;

        ConstituentKey constituentKey = (ConstituentKey) o;

        if (key != null ? !key.equals(constituentKey.key) : constituentKey.key != null) return false;
        if (beginDate != null ? !beginDate.equals(constituentKey.beginDate) : constituentKey.beginDate != null)
            return false;

        return true;
    }

    @Override
    public int compareTo(ConstituentKey o) {
        // A null argument sorts before this key.
        if (o == null) {
            return 1;
        } else {
            // This key must be non-null. Begin dates are passed as (other, this), so ties on the
            // key sort in the reverse of DateUtils.compare(this, other).
            int comparedKey = key.compareTo(o.getKey());
            if (comparedKey == 0) {
                comparedKey = DateUtils.compare(o.getBeginDate(), beginDate);
            }
            return comparedKey;
        }
    }
}
