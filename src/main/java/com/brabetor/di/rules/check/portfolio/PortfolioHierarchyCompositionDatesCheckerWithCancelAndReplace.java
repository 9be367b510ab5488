/*
 * Multi-line counterpart of the hierarchy composition dates checker, built on
 * MultipleLinesConsistencyChecker. The base class supplies a scope constraint on each call. This
 * class runs the same PortfolioHierarchyCompositionUtils coherence test on that scope, but only
 * while the shared CancelAndReplaceRuleStatus is activated; otherwise every scope passes.
 */
package com.brabetor.di.rules.check.portfolio;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.dis.FormatedDataValueProvider;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.RuleKey;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.check.generics.MultipleLinesConsistencyChecker;
import com.brabetor.di.rules.check.utils.CancelAndReplaceRuleStatus;

import java.util.Arrays;

public class PortfolioHierarchyCompositionDatesCheckerWithCancelAndReplace extends MultipleLinesConsistencyChecker {

    private final CancelAndReplaceRuleStatus cancelAndReplaceRuleStatus;
    private final ObjectType formatedDataType;
    private final StringField masterPortfCodeField;
    private final StringField portfCodeField;
    private final Field beginDateField;
    private final Field endDateField;

    PortfolioHierarchyCompositionDatesCheckerWithCancelAndReplace(final RuleKey ruleKey, Dictionary dictionary, Dictionary.Stream stream, CancelAndReplaceRuleStatus cancelAndReplaceRuleStatus) {
        this.cancelAndReplaceRuleStatus = cancelAndReplaceRuleStatus;
        this.formatedDataType = dictionary.getObjectType(stream.getName());
        this.masterPortfCodeField = (StringField) this.formatedDataType.getFieldForColumn("MASTER_PORTF_CODE");
        this.portfCodeField = (StringField) this.formatedDataType.getFieldForColumn("PORTF_CODE");
        this.beginDateField = this.formatedDataType.getFieldForColumn("BEGIN_DATE");
        this.endDateField = this.formatedDataType.getFieldForColumn("END_DATE");

        // init must come after the fields are resolved, because it receives the master and
        // portfolio code fields together with the MASTER_PORTF_CODE column name.
        init(ruleKey, "MASTER_PORTF_CODE", formatedDataType, Arrays.asList(masterPortfCodeField, portfCodeField));
    }

    @Override
    protected boolean checkScopedLines(Constraint scopedLinesConstraint, FollowupHandler followupHandler, RulesManager.RulesContext rulesContext, Db db) {

        PortfolioHierarchyCompositionUtils compositionUtils = new PortfolioHierarchyCompositionUtils(this.formatedDataType, this.beginDateField, this.endDateField,
                this.masterPortfCodeField, this.portfCodeField);

        // The status is read on every call rather than at construction, so its current state,
        // shared with the plain dates checker, decides each scope.
        if(this.cancelAndReplaceRuleStatus.isActivated()) {
            return compositionUtils.allLinesAreCoherent(scopedLinesConstraint, followupHandler, db);
        } else {
            return true;
        }
    }

    /**
     * The empty body suppresses the base class's per-line error or warning, and stopOnError has no
     * effect here.
     */
    @Override
    protected void logErrorOrWarning(FormatedDataValueProvider currentDISLine, boolean stopOnError, FollowupHandler followupHandler) {
        // do nothing, already logged
    }
}
