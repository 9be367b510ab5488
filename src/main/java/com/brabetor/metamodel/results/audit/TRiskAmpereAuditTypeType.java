/*
 * Defines a system typology object type that is not stored in the database. It is keyed by an
 * integer ID and uses EXT_CODE as both its code and naming field. The static block registers four
 * entries, each with its id constant and code string. visit() maps an id to one callback of
 * TRiskAmpereAuditTypeVisitor. The three predicates each run visit() with an anonymous visitor
 * that sets a captured flag, so each one answers a yes/no question per audit type.
 */
package com.brabetor.metamodel.results.audit;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypology;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypologyStringifier;

public class TRiskAmpereAuditTypeType {

    /**
     * The builder is declared before every field because static initializers run in textual order
     * and each FieldFactory.init call below needs it.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TRiskAmpereAuditType")
            .setNotInDatabase().setAsTypology().setAsSystem();
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID")
            .setNullAllowed(false).asInteger();
    /**
     * Private, so it is reachable only through the code and naming setup in the static block;
     * asString(20) sets a length of 20.
     */
    private static final StringField EXT_CODE = FieldFactory.init(builder, "extCode", "EXT_CODE")
            .asString(20);

    /**
     * These ids are the case labels in visit() and the ids given to the typology entries, so they
     * must stay compile-time constants or the switch stops compiling.
     */
    public static final int EX_ANTE = 1;
    public static final int EX_ANTE_CURRENCY = 2;
    public static final int EX_POST_PORTFOLIO = 4;
    public static final int EX_POST_BENCHMARK = 5;

    static {
        // This block runs after all static field initializers above, so ID and EXT_CODE already
        // exist when they are registered as key, code and naming field.
        builder.addKey(ID);
        TypeStringifiers.setCodeField(builder, EXT_CODE);
        TypeStringifiers.setNamingField(builder, EXT_CODE, new MoTInternalTypologyStringifier());

        // Each entry receives the builder, one id constant and its code string, so the two lists
        // must be kept in step.
        new MoTInternalTypology(builder, EX_ANTE, "ex-ante");
        new MoTInternalTypology(builder, EX_ANTE_CURRENCY, "ex-ante-currency");
        new MoTInternalTypology(builder, EX_POST_PORTFOLIO, "ex-post-portfolio");
        new MoTInternalTypology(builder, EX_POST_BENCHMARK, "ex-post-benchmark");
    }

    /**
     * There is one callback per typology id. Adding an id means adding a method here and a case in
     * visit(), and every anonymous implementation in this class then has to implement it.
     */
    public interface TRiskAmpereAuditTypeVisitor {
        void visitExAnte();

        void visitExAnteCurrency();

        void visitExPostPortfolio();

        void visitExPostBenchmark();
    }

    public static void visit(Integer riskAmpereAuditEntityId, TRiskAmpereAuditTypeVisitor visitor) {
        // Switching on the Integer unboxes it, so a null id throws NullPointerException. An id
        // that matches no case calls no callback, and every predicate below then returns false.
        switch (riskAmpereAuditEntityId) {
            case EX_ANTE:
                visitor.visitExAnte();
                break;
            case EX_ANTE_CURRENCY:
                visitor.visitExAnteCurrency();
                break;
            case EX_POST_PORTFOLIO:
                visitor.visitExPostPortfolio();
                break;
            case EX_POST_BENCHMARK:
                visitor.visitExPostBenchmark();
                break;
        }
    }

    /**
     * Returns true only for EX_ANTE_CURRENCY (2). For example, id 1 reaches visitExAnte, which
     * leaves the flag false.
     */
    public static boolean isCurrencyAuditType(Integer riskAmpereAuditSecurityId) {
        // A one-element array is used because an anonymous class can capture only effectively
        // final locals; the callback writes slot 0 and the method reads it back after visit()
        // returns.
        final boolean[] isCurrency = {false};
        visit(riskAmpereAuditSecurityId, new TRiskAmpereAuditTypeVisitor() {
            @Override
            public void visitExAnte() {
                // do nothing
            }

            @Override
            public void visitExAnteCurrency() {
                isCurrency[0] = true;
            }

            @Override
            public void visitExPostPortfolio() {
                // do nothing
            }

            @Override
            public void visitExPostBenchmark() {
                // do nothing
            }
        });

        return isCurrency[0];
    }

    /**
     * Returns true for the two ex-post ids, 4 and 5, and false for the ex-ante ids and for unknown
     * ids.
     */
    public static boolean isFilterVisible(Integer riskAmpereAuditTypeId) {
        final boolean[] isFilterVisible = {false};
        visit(riskAmpereAuditTypeId, new TRiskAmpereAuditTypeVisitor() {
            @Override
            public void visitExAnte() {
                // do nothing
            }

            @Override
            public void visitExAnteCurrency() {
                // do nothing
            }

            @Override
            public void visitExPostPortfolio() {
                isFilterVisible[0] = true;
            }

            @Override
            public void visitExPostBenchmark() {
                isFilterVisible[0] = true;
            }
        });

        return isFilterVisible[0];
    }

    /**
     * This is the mirror of isFilterVisible for the four known ids. For example, id 4 makes the
     * filter visible and hides expected quotes, while id 2 does the reverse.
     */
    public static boolean isExpectedNumberOfQuotesVisible(Integer riskAmpereAuditTypeId) {
        final boolean[] isExpectedNumberOfQuotesVisible = {false};
        visit(riskAmpereAuditTypeId, new TRiskAmpereAuditTypeVisitor() {
            @Override
            public void visitExAnte() {
                isExpectedNumberOfQuotesVisible[0] = true;
            }

            @Override
            public void visitExAnteCurrency() {
                isExpectedNumberOfQuotesVisible[0] = true;
            }

            @Override
            public void visitExPostPortfolio() {
                // do nothing
            }

            @Override
            public void visitExPostBenchmark() {
                // do nothing
            }
        });

        return isExpectedNumberOfQuotesVisible[0];
    }

}
