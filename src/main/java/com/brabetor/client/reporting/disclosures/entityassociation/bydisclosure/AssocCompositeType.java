/*
 * Defines the AssocComposite object type, which the builder marks as not stored in the database.
 * Its fields are an integer id, name, code, month-precision begin and end dates, and links to a
 * portfolio, a currency and a comment association. The static block runs after all fields are
 * built. It makes ID the key, makes NAME the naming field and registers on NAME a comparator that
 * sorts rows by portfolio name, then by begin date.
 */
package com.brabetor.client.reporting.disclosures.entityassociation.bydisclosure;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.comments.CommentAssocType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TCurrencyType;

import java.util.Date;

class AssocCompositeType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AssocComposite").setNotInDatabase();
    
    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").asInteger();
    public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").asString(255);
    public static final StringField CODE = FieldFactory.init(builder, "code", "CODE").asString(20);
    public static final LinkField COMPOSITE_ID = FieldFactory.init(builder, "compositeId", "COMPOSITE_ID").asLink(PortfolioType.INSTANCE);
    public static final LinkField CURRENCY_ID = FieldFactory.init(builder, "currencyId", "CURRENCY_ID").asLink(TCurrencyType.INSTANCE);
    public static final LinkField DISCLOSURE_ASSOC_ID = FieldFactory.init(builder, "disclosureAssocId", "DISCLOSURE_ASSOC_ID").asLink(CommentAssocType.INSTANCE);
    /**
     * Both dates are built as month dates.
     */
    public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asMonthDate();
    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asMonthDate();
    
    /**
     * Sorts rows by portfolio name, ignoring case. Rows with the same name are ordered by begin
     * date, earliest first.
     */
    private static class AssocMoComparableProvider implements MoComparableProvider {

        /**
         * The sort name comes from the linked portfolio, not from the row's NAME field, so a row
         * whose portfolio is missing sorts under "".
         */
        public Comparable get(ManagedObject assocMo, ReadOnlyMoSet moSet, MoDescriptionHandler handler) {
            Integer compositeId = assocMo.get(AssocCompositeType.COMPOSITE_ID);
            return new AssocMoComparable(AssocCompositeManager.getPortfName(moSet, compositeId), assocMo.get(AssocCompositeType.BEGIN_DATE));
        }
        
        static class AssocMoComparable implements Comparable<AssocMoComparable> {
            
            /**
             * Sort key pair: the looked-up portfolio name first, then the begin date to break
             * ties.
             */
            private final String name;
            private final Date beginDate;
            
            AssocMoComparable(String name, Date beginDate) {
                this.name = name;
                this.beginDate = beginDate;
            }
            
            public int compareTo(AssocMoComparable o) {
                // A name match goes by compareIgnoreCase, so "abc" and "ABC" are also ordered by
                // date.
                int byName = StringUtils.compareIgnoreCase(this.name, o.name);
                if (byName == 0) {
                    // The arguments are swapped, and DateUtils.compare is positive when its first
                    // date is the earlier, so this sorts by ascending date: a 2020 start comes
                    // before a 2021 start.
                    return DateUtils.compare(o.beginDate, beginDate);
                }
                // A differing name decides the order, and the begin date is not consulted.
                return byName;
            }
        }
        
    }
    
    static {
        // ID is the row key, which is why every row built by the manager gets a fresh id from its
        // IdCreator.
        builder.addKey(ID);
        TypeStringifiers.setNamingField(builder, NAME);
        // The comparator is registered on the NAME field, so sorting by NAME uses name then begin
        // date instead of the raw NAME value.
        Comparators.registerComparator(NAME, new AssocMoComparableProvider());
    }
}
