/*
 * Describes a type that is not stored in the database and lists firms and their composites in one
 * tree. Each row has its own ID, an optional parent row, a firm link, a composite link, a display
 * name and a selection flag. Rows are displayed through NAME. Two static helpers classify a row:
 * one by whether it has a parent, and one by the type of its linked firm.
 */
package com.brabetor.metamodel.gips;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.portfolio.PortfolioType;

public class FirmAndCompositeType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("FirmAndComposite").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = init(builder, "id", "ID").setNullAllowed(false).asInteger();

    /**
     * Links to this same type, so rows form a hierarchy in which null marks a top-level row.
     */
    public static final LinkField PARENT_ID = init(builder, "parentId", "PARENT_ID").setNullAllowed(true).asLink(INSTANCE);
    public static final LinkField FIRM_ID = init(builder, "firmId", "FIRM_ID").setNullAllowed(false).asLink(GipsFirmType.INSTANCE);
    public static final LinkField COMPOSITE_ID = init(builder, "compositeId", "COMPOSITE_ID").setNullAllowed(false).asLink(PortfolioType.INSTANCE);

    public static final StringField NAME = init(builder, "name", "NAME").setNullAllowed(false).asString(80);

    public static final BooleanField IS_SELECTED = init(builder, "isSelected", "IS_SELECTED").asBoolean();

    static {

	builder.addKey(ID);

	TypeStringifiers.setNamingField(builder, NAME);
    }

    /**
     * A row counts as a firm exactly when PARENT_ID is null, so any row with a parent is treated
     * as a composite.
     */
    public static boolean isFirm(ManagedObject firmAndCompositeMo) {
	return firmAndCompositeMo.get(PARENT_ID)==null;
    }

    /**
     * Resolves FIRM_ID to its target object within moSet and passes that to
     * TCompositeFirmTypeType.isLom; the fields of the row itself are not inspected.
     */
    public static boolean isCompositeInLom(ManagedObject firmAndCompositeMo, MoSet moSet) {
	return TCompositeFirmTypeType.isLom(MoLinkUtils.findTargetMo(firmAndCompositeMo, FIRM_ID, moSet));
    }
}
