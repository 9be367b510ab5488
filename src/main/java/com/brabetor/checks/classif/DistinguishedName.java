/*
 * Identifies a bucket by the ordered list of (object type name, id) pairs of the groups along its
 * path, so two buckets can be compared by value. A name is built either from a stack of group
 * objects or by parsing the bracketed text that toString produces, such as "[T,5][T,7]". equals
 * and hashCode compare the pairs in order. format turns the pairs into a readable path using
 * object descriptions from a MoSet. processNames is the shared iteration used by format and open
 * to callers.
 */
package com.brabetor.checks.classif;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.segmentation.UdGroupType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.StringTokenizer;

/**
 * A distinguished name is the composition of the (object type, id) names of the groups along a path. It represents the
 * distinguished name of a bucket, which is used to compare the identity of two buckets.
 */
public class DistinguishedName {

    /**
     * Order matters: the list follows the path from its first group to its last and is compared
     * element by element.
     */
    private final List<Name> names = new ArrayList<Name>();

    public DistinguishedName(Stack<ManagedObject> path) {
        // A Stack iterates from its bottom element up, so the first name is the group pushed
        // first.
        for (ManagedObject groupMo : path) {
            names.add(new Name(groupMo.getObjectType().getName(), (Integer) groupMo.get((Field) UdGroupType.ID)));
        }
    }

    /**
     * Parses the toString form. Example: "[T,5][T,7]" splits on "]" into "[T,5" and "[T,7". Each
     * leading bracket is dropped, and each piece is then split on the comma, giving name T with
     * values 5 and 7.
     */
    public DistinguishedName(String dn) {
        List<String> stringifiedSimpleDns = new ArrayList<String>();
        StringTokenizer st = new StringTokenizer(dn, "]");
        while (st.hasMoreTokens()) {
            String simpleDn = st.nextToken();
            stringifiedSimpleDns.add(simpleDn.substring(1));
        }
        for (String simpleDn : stringifiedSimpleDns) {
            StringTokenizer tokenizer = new StringTokenizer(simpleDn, ",");
            String name = null;
            if (tokenizer.hasMoreTokens()) {
                name = tokenizer.nextToken();
            }
            String value = null;
            if (tokenizer.hasMoreTokens()) {
                value = tokenizer.nextToken();
            }
            // A segment missing its name or value stops parsing; names parsed before it are kept.
            if (name == null || value == null) {
                return;
            } else {
                names.add(new Name(name, value));
            }
        }
    }

    public interface Functor {
        void apply(String name, String value);
    }

    public void processNames(Functor functor) {
        for (Name name : names) {
            functor.apply(name.name, name.value);
        }
    }

    /**
     * An empty value gives null; a non-numeric value makes Integer.valueOf throw
     * NumberFormatException.
     */
    public static Integer getIdFromValue(String value) {
        if (StringUtils.isEmptyString(value)) {
            return null;
        } else {
            return Integer.valueOf(value);
        }
    }

    public String format(final ReadOnlyMoSet moSet, final MoDescriptionHandler descriptionHandler) {
        final ObjectTypesRepository objectTypesRepository = BrabetorTypesRepository.get();
        
        // A one-element array lets the anonymous Functor change the flag, since captured locals
        // cannot be reassigned.
        final boolean[] isFirst = { true };
        final StringBuilder buffer = new StringBuilder();
        processNames(new Functor() {
            @Override
            public void apply(String name, String value) {
                ObjectType objectType = objectTypesRepository.getObjectType(name);
                Integer id = getIdFromValue(value);
                // Entries without an id are skipped and add no separator.
                if (id == null) {
                    return;
                }
                if (isFirst[0]) {
                    isFirst[0] = false;
                } else {
                    // Example: two resolvable groups render as "first / second".
                    buffer.append(" / ");
                }
                ManagedObject mo = moSet.findMo(KeyBuilder.createSingle(objectType, id));
                buffer.append(descriptionHandler.getStringifier(objectType).toString(mo, moSet));
            }
        });
        return buffer.toString();
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        for (Name name : names) {
            buffer.append("[").append(name.name).append(",").append(name.value).append("]");
        }
        return buffer.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        DistinguishedName distinguishedName = (DistinguishedName) o;
        
        // Differing lengths are unequal; otherwise every pair must match at the same position.
        if (names.size() != distinguishedName.names.size()) {
            return false;
        }
        
        Iterator<Name> it1 = names.iterator();
        Iterator<Name> it2 = distinguishedName.names.iterator();
        while (it1.hasNext() && it2.hasNext()) {
            Name name1 = it1.next();
            Name name2 = it2.next();
            if (!Utils.equals(name1, name2)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, since list hashing combines the element hashes in order.
        return names.hashCode();
    }

    static class Name {

        private final String name;
        private final String value;

        /**
         * The integer id is stored as text, so names built from objects and names parsed from
         * strings compare equal.
         */
        Name(String name, Integer value) {
            this.name = name;
            this.value = StringUtils.toString(value);
        }

        Name(String name, String value) {
            this.name = name;
            this.value = value;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;

            Name name1 = (Name) o;

            if (!name.equals(name1.name))
                return false;
            return value.equals(name1.value);

        }

        @Override
        public int hashCode() {
            // Combines name and value as equals does, treating a null part as zero.
            int result = name != null ? name.hashCode() : 0;
            result = 31 * result + (value != null ? value.hashCode() : 0);
            return result;
        }
    }

}
