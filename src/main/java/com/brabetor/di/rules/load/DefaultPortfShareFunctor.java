/*
 * Parses two comma-separated id lists from the rule parameters, share classes and share types,
 * which give the order of preference for a portfolio's default share. run records the portfolio id
 * of every loaded share row and captures the Db. On commit, each recorded portfolio's alive shares
 * are read and sorted by the position of their class id in the class list, with ties broken by the
 * position of their type id in the type list. The current alive defaults are then cleared and the
 * first sorted share is made default. A missing or non-numeric parameter makes the constructor
 * throw a MessageException.
 */
package com.brabetor.di.rules.load;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoComparator;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.AbstractComparator;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RuleKey;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.RulesRepository;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Retrieve share class and share type orders out of parameters. Then sort the alive shares of each portfolio according to the parameters and set the 1st one to default=true and set previous default share to default=false.
 */
public class DefaultPortfShareFunctor implements LoadFunctor.SimpleLoadFunctor {
    /**
     * Position in this list is the priority: a class id at index 0 is preferred over one at index
     * 1.
     */
    private final List<Integer> shareClassIds = new ArrayList<>();
    private final List<Integer> shareTypeIds = new ArrayList<>();
    /**
     * A set, so a portfolio with many loaded shares is processed only once per commit.
     */
    private final Set<Integer> portfIds = new HashSet<>();
    private Db db;
    /**
     * Used only to name the rule in the invalid-parameter message.
     */
    private final RuleKey ruleKey;

    public DefaultPortfShareFunctor(RuleKey ruleKey, Rule.RuleParameter[] params) {
        this.ruleKey = ruleKey;
        init(RulesRepository.getParamValue("shareClassIds", params), "shareClassIds", shareClassIds);
        init(RulesRepository.getParamValue("shareTypeIds", params), "shareTypeIds", shareTypeIds);
    }

    @Override
    public void run(ManagedObject newMo, RulesManager.RulesContext rulesContext) {
        db = rulesContext.getDb();
        Integer portfId = newMo.get(PortfolioShareClassType.PORTF_ID);
        portfIds.add(portfId);
    }

    @Override
    public RulesManager.OnCommitFunctor getOnCommitFunctor() {
        return followupHandler -> {
            for (Integer portfId : portfIds) {
                initDefaultShare(portfId);
            }
            portfIds.clear();
        };
    }

    private void init(String shareClasses, String paramName, List<Integer> ids) {
        // invalidShareParams always throws, so an empty value never reaches the tokenizer.
        if (StringUtils.isEmptyString(shareClasses)) {
            invalidShareParams(shareClasses, paramName);
        }

        // Example: "4, 2" gives [4, 2] because each token is trimmed, while "4,x" fails on "x" and
        // goes to the catch block.
        try {
            StringTokenizer shareClassesTokenizer = new StringTokenizer(shareClasses, ",");
            while (shareClassesTokenizer.hasMoreElements()) {
                ids.add(Integer.valueOf(shareClassesTokenizer.nextToken().trim()));
            }
        } catch (Exception ignored) {
            invalidShareParams(shareClasses, paramName);
        }
    }

    /**
     * Always throws, so callers do not go on after calling it.
     */
    private void invalidShareParams(String typos, String name) {
        throw new MessageException(Message.error("msg.di.invalidRuleParam")
                .set("PARAM_NAME", name)
                .set("PARAM_VALUE", typos)
                .set("RULE_NAME", ruleKey.getRuleName())
                .set("TABLE", PortfolioShareClassType.INSTANCE.getTableName()));
    }

    /**
     * Compares list positions rather than the ids themselves. Example: with class ids [4, 2], a
     * share of class 4 has index 0 and one of class 2 has index 1, so the class 4 share sorts
     * first.
     */
    private int compareTypos(ManagedObject mo1, ManagedObject mo2, List<Integer> ids, LinkField field) {
        return Integer.compare(ids.indexOf(mo1.get(field)), ids.indexOf(mo2.get(field)));
    }

    private void initDefaultShare(Integer portfId) {
        Constraint constraint = Constraints.and(Constraints.equal(PortfolioShareClassType.PORTF_ID, portfId),
                Constraints.equal(PortfolioShareClassType.IS_ALIVE, true));
        List<ManagedObject> shareMos = db.getQueryBuilder(PortfolioShareClassType.INSTANCE, constraint)
                .select(PortfolioShareClassType.SHARE_CLASS_ID)
                .select(PortfolioShareClassType.SHARE_TYPE_ID)
                .getQuery().executeAsMoList();

        // With no alive shares there is nothing to mark as default, and get(0) below would fail.
        if (shareMos.isEmpty()) return;

        shareMos.sort(new MoComparator(new AbstractComparator<ManagedObject>() {
            @Override
            protected int safeCompare(ManagedObject mo1, ManagedObject mo2) {
                // Class priority decides first; the type order is used only when both shares have
                // the same class position.
                int classCompare = compareTypos(mo1, mo2, shareClassIds, PortfolioShareClassType.SHARE_CLASS_ID);
                if (classCompare != 0) return classCompare;
                return compareTypos(mo1, mo2, shareTypeIds, PortfolioShareClassType.SHARE_TYPE_ID);
            }
        }));

        // Reuses the alive and portfolio constraint, so only alive shares that are currently
        // default are reset before the new default is set.
        db.getUpdateBuilder(PortfolioShareClassType.INSTANCE, Constraints.and(constraint, Constraints.equal(PortfolioShareClassType.IS_DEFAULT, Boolean.TRUE)))
                .update(PortfolioShareClassType.IS_DEFAULT, false)
                .getUpdater().update();

        // Updates by the key of the top-ranked share, so exactly that row becomes default.
        db.getUpdateBuilder(PortfolioShareClassType.INSTANCE, Constraints.getConstraintFromKey(shareMos.get(0).getKey()))
                .update(PortfolioShareClassType.IS_DEFAULT, true)
                .getUpdater().update();
    }
}
