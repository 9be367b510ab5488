/*
 * Pairs a composition managed object with its share IDs. The constructor copies the given list
 * into a set, which drops duplicates, and getShareIds returns that set itself.
 */
package com.brabetor.gips.memberships;

import com.brabetor.core.mo.ManagedObject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Membership {

    private final ManagedObject membershipMo;
    private final Set<Integer> shareIds = new HashSet<>();

    public Membership(ManagedObject membershipMo, List<Integer> shareIds) {
        this.membershipMo = membershipMo;
        this.shareIds.addAll(shareIds);
    }

    public ManagedObject getMembershipMo() {
        return membershipMo;
    }

    public Set<Integer> getShareIds() {
        return shareIds;
    }
}
