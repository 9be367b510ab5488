/*
 * Defines the transaction category typology and seeds a "-" row plus eight categories. Each row is
 * kept as a constant next to its integer id. The visit method turns a category id into a call on a
 * Visitor, so callers handle every category through one interface instead of comparing ids
 * themselves.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TTransactionCategoryType
{
    private static final TypologyTypeBuilder builder = TypologyTypeBuilder
        .codeAsUnique(
                "TTransactionCategory",
                "T_TRANSACTION_CATEGORY", 
                "TRANSAC_CATEGORY_TYPE_ID",
                false, 
                true, 
                TypologyTypeBuilder.initCodeNameLength(20, 40));

    public static final ObjectType   INSTANCE;
    public static final IntegerField ID;
    public static final StringField  EXT_CODE;
    public static final StringField  EXT_NAME;

    public static final LgObjectType LG_INSTANCE;

    /**
     * The id constants are compile-time int constants, which lets visit use them as switch labels.
     * They must equal the ids passed to addInitialMo below.
     */
    private final static int UNKNOWN_ID = -1;

    public final static int PURCHASE_ID = 1;
    public final static int SALE_ID = 2;
    /**
     * Private like UNKNOWN_ID, while the other ids are public.
     */
    private final static int INCOME_ID = 3;
    public final static int TRANSFER_ID = 4; 
    public final static int FEES_ID = 5; 
    public final static int SUBSCRIPTION_ID = 6; 
    public final static int REDEMPTION_ID = 7; 
    public final static int COMMITMENT_ID = 8; 

    public final static MoTTypoType NA;

    public final static MoTTypoType PURCHASE;
    public final static MoTTypoType SALE;
    public final static MoTTypoType INCOME;
    public final static MoTTypoType TRANSFER;
    public final static MoTTypoType FEES;
    public final static MoTTypoType SUBSCRIPTION;
    public final static MoTTypoType REDEMPTION;
    public final static MoTTypoType COMMITMENT;

    static {
        INSTANCE = builder.getObjectType();

        ID = builder.getIdField();
        EXT_CODE = builder.getExtCodeField();
        EXT_NAME = builder.getExtNameField();

        LG_INSTANCE = builder.createLgInstance();


        // NA, with id -1, is the category that TTransactionTypeType assigns to its seeded
        // transaction types.
        NA = builder.addInitialMo(-1, "-", "-", "-");

        PURCHASE = builder.addInitialMo(1, "A", "Purchase", "Achat");
        SALE = builder.addInitialMo(2, "V", "Sale", "Vente");
        INCOME = builder.addInitialMo(3, "R", "Income", "Revenu");
        TRANSFER = builder.addInitialMo(4, "T", "Transfer", "Transfert");
        FEES = builder.addInitialMo(5, "F", "Fees", "Frais");
        SUBSCRIPTION = builder.addInitialMo(6, "SO", "Subscription", "Souscription");
        REDEMPTION = builder.addInitialMo(7, "RA", "Redemption", "Rachat");
        // Commitment is the only row created with five strings.
        COMMITMENT = builder.addInitialMo(8, "CO", "Commitment", "Commitment", "Engagement de capital");

    }

    /**
     * The Integer is unboxed for the switch, so a null categoryId throws NullPointerException
     * before any visitor method runs. For example, visit(3, v) calls visitIncome, while visit(-1,
     * v) and visit(9, v) both reach visitUnknown. Each case breaks, so exactly one visitor method
     * is called.
     */
    public static void visit(Integer categoryId, Visitor visitor) {
        switch(categoryId) {

            case PURCHASE_ID:
                visitor.visitPurchase();
                break;
            case SALE_ID:
                visitor.visitSale();
                break;
            case INCOME_ID:
                visitor.visitIncome();
                break;
            case TRANSFER_ID:
                visitor.visitTransfer();
                break;
            case FEES_ID:
                visitor.visitFees();
                break;
            case SUBSCRIPTION_ID:
                visitor.visitSubscription();
                break;
            case REDEMPTION_ID:
                visitor.visitRedemption();
                break;
            case COMMITMENT_ID:
                visitor.visitCommitment();
                break;
            // Shares its branch with default, so -1 and any id without a case are handled alike.
            case UNKNOWN_ID: // fall through
            default:
                visitor.visitUnknown();
        }
    }

    /**
     * One callback per category id handled in visit, plus visitUnknown. Implementations must
     * provide all nine methods.
     */
    public interface Visitor {
        void visitPurchase();

        void visitSale();

        void visitIncome();

        void visitTransfer();

        void visitFees();

        void visitSubscription();

        void visitRedemption();

        void visitCommitment();

        void visitUnknown();
    }
}
