/*
 * Declares the returns-type internal typology, six codes from 0 to 5, and a visitor so that
 * callers can branch on a code without writing their own switch. Three values are held in fields
 * and three are created only in the static block. visit maps each code to one visitor method.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TReturnsTypeType
{
    private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TReturnsType",40);

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = builder.getIdField();

    public static final StringField EXT_CODE = builder.getExtCodeField();

    public static final int COMPUTED = 0;
    public static final int GROSS_UP_NET_RETURNS = 1;
    public static final int NET_DOWN_GROSS_RETURNS = 2;
    public static final int BOTH_PROVIDED = 3;
    public static final int GROSS_PROVIDED = 4;
    public static final int NET_PROVIDED = 5;


    /**
     * Code 0 is named automatic, which is why its visitor method is visitAutomatic rather than a
     * computed form.
     */
    public static final MoTInternalTypology MO_COMPUTED = new MoTInternalTypology(builder, COMPUTED, "automatic");
    public static final MoTInternalTypology MO_GROSS_UP_NET_RETURNS = new MoTInternalTypology(builder, GROSS_UP_NET_RETURNS, "grossUpNetReturns");
    public static final MoTInternalTypology MO_NET_DOWN_GROSS_RETURNS = new MoTInternalTypology(builder, NET_DOWN_GROSS_RETURNS, "netDownGrossReturns");
    
    // the provided-returns values register themselves with the builder
    static
    {
        new MoTInternalTypology(builder, BOTH_PROVIDED, "bothProvided");
        new MoTInternalTypology(builder, GROSS_PROVIDED, "grossProvided");
        new MoTInternalTypology(builder, NET_PROVIDED, "netProvided");
    }

    /**
     * Implementations get exactly one call per visit, chosen by the code; adding a code means
     * adding a method here and a case below.
     */
    public static interface ReturnsTypeVisitor
    {
        public void visitAutomatic();

        public void visitGrossUpNetReturns();

        public void visitNetDownGrossReturns();


        public void visitBothProvided();

        public void visitGrossProvided();

        public void visitNetProvided();
    };

    /**
     * The switch unboxes the Integer, so a null id throws NullPointerException, and an id outside
     * 0 to 5 matches no case and calls nothing. For example, visit(2, v) calls only
     * v.visitNetDownGrossReturns().
     */
    public static void visit(Integer returnTypeId, ReturnsTypeVisitor visitor)
    {
        switch (returnTypeId)
        {
            case COMPUTED:
                 visitor.visitAutomatic();
                 break;
                 
            case GROSS_UP_NET_RETURNS:
                visitor.visitGrossUpNetReturns();
                break;

            case NET_DOWN_GROSS_RETURNS:
                visitor.visitNetDownGrossReturns();
                break;

            // --- provided returns ---
            
            case BOTH_PROVIDED:
                visitor.visitBothProvided();
                break;
            
            case GROSS_PROVIDED:
                visitor.visitGrossProvided();
                break;

            case NET_PROVIDED: 
                visitor.visitNetProvided();
                break;
        }
    }
}
