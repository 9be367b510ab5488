/*
 * Orders security group objects for display. Configuration groups, with an id at or below
 * SHARED_GROUP_ID, come first by absolute id. Standard groups follow, by name ignoring case. The
 * name is produced once by the stringifier when get builds the comparable.
 */
package com.brabetor.metamodel.tech.securitygroup;

import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;

public class SecurityGroupMoComparableProvider implements MoComparableProvider {

    private final IntegerField groupIdField;
    private final MoStringifier stringifier;


    public SecurityGroupMoComparableProvider(IntegerField groupIdField, MoStringifier stringifier) {
        this.groupIdField = groupIdField;
        this.stringifier = stringifier;
    }


    @Override
    public Comparable get(ManagedObject groupMo, ReadOnlyMoSet moSet, MoDescriptionHandler handler) {
        return new GroupMoComparable(groupMo, groupIdField, stringifier.toString(groupMo, moSet));
    }


    static class GroupMoComparable implements Comparable<GroupMoComparable> {

        private final ManagedObject groupMo;
        private final IntegerField groupIdField;
        private final String name;


        GroupMoComparable(ManagedObject groupMo, IntegerField groupIdField, String name) {
            this.groupMo = groupMo;
            this.groupIdField = groupIdField;
            this.name = name;
        }


        @Override
        public int compareTo(GroupMoComparable o) {
            // A null group on this side gives -1 even when the other side is null too; otherwise a
            // null on the other side gives 1.
            if (groupMo == null) {
                return -1;
            }
            if (o.groupMo == null) {
                return 1;
            }
            // Equal keys return 0 before the group ids are read.
            if (groupMo.getKey().equals(o.groupMo.getKey())) {
                return 0;
            }
            Integer groupId = groupMo.get(groupIdField);
            Integer otherGroupId = o.groupMo.get(groupIdField);
            // Both ids are unboxed here, so each group row needs a non-null id. Worked numbers: -1
            // and -3 compare as 1 and 3, so SHARED_GROUP_ID sorts before -3; -3 against 12 falls
            // to the mixed case and sorts first.
            if ((groupId <= SecurityGroupUtils.SHARED_GROUP_ID) && (otherGroupId <= SecurityGroupUtils.SHARED_GROUP_ID)) {
                // We have two predefined configuration groups, so we use their natural order
                return IntegerUtils.compare(Math.abs(groupId), Math.abs(otherGroupId));
            } else if ((groupId > SecurityGroupUtils.SHARED_GROUP_ID) && (otherGroupId > SecurityGroupUtils.SHARED_GROUP_ID)) {
                // We have two standard groups, so we use their alphabetical order
                return StringUtils.compareIgnoreCase(name, o.name);
            } else {
                // use the group id to compare configuration groups with standard groups
                return IntegerUtils.compare(groupId, otherGroupId);
            }
        }
    }
}
