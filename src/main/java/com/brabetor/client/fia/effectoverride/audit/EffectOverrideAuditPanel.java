/*
 * Swing panel that shows the audit history of one effect override rule in up to two tabs. The
 * constructor reads the rule id and loads one local MoSet with data the tabs read. That data is
 * the rule's audit rows, the linked audit rows for its changes, effect and instrument typologies,
 * an instrument cache delegate and, when enabled, audit comments. createLayout adds a rule tab
 * only when rule audit rows exist, and a change tab only when linked rows exist. The change tab
 * renders each linked row through the nested stringifiers. They decode FIELD_NAME into a change
 * object and turn an audit tag in the old or new value into the weight that the create or delete
 * implied.
 */
package com.brabetor.client.fia.effectoverride.audit;

import com.brabetor.client.audit.AuditTablePanel;
import com.brabetor.client.audit.DefaultAuditPanel;
import com.brabetor.client.fia.effectoverride.utils.EffectOverrideUtils;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.audit.AuditCommentAssocType;
import com.brabetor.metamodel.audit.AuditCommentType;
import com.brabetor.metamodel.audit.AuditLinkedType;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.functions.audit.AuditUtils;
import com.brabetor.metamodel.functions.rate.EffectOverrideChangeType;
import com.brabetor.metamodel.functions.rate.EffectOverrideRuleType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.typology.TFixedIncomeCategoryLgType;
import com.brabetor.metamodel.typology.TFixedIncomeCategoryType;
import com.brabetor.metamodel.typology.TInstrumentTypeLgType;
import com.brabetor.metamodel.typology.TInstrumentTypeType;
import com.brabetor.metamodel.typology.internaltypology.TEffectOverrideType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class EffectOverrideAuditPanel extends JPanel {

    // audit entity type ids of effect override rules and of their changes
    private static final int EFFECT_OVERRIDE_RULE_ENTITY_TYPE_ID = 87;
    private static final int EFFECT_OVERRIDE_CHANGE_ENTITY_TYPE_ID = 88;

    private final MoAccess moAccess;
    private final ManagedObject effectOverrideRuleMo;
    /**
     * Filled once by loadData and then read by hasAudit and by both tabs, so loadData must run
     * before createLayout.
     */
    private MoSet localMoSet;

    public EffectOverrideAuditPanel(final MoAccess moAccess, final ManagedObject effectOverrideRuleMo) {
        this.moAccess = moAccess;
        this.effectOverrideRuleMo = effectOverrideRuleMo;

        final Integer effectOverrideRuleId = effectOverrideRuleMo.get(EffectOverrideRuleType.ID);

        loadData(moAccess, effectOverrideRuleId);
        createLayout();
    }

    /**
     * A deletion is recognised when NEW_VALUE holds the audit tag of the change type, so no real
     * new value exists for that row.
     */
    private static boolean isDeletedAuditEvent(final ManagedObject auditMo) {
        final String value = auditMo.get(AuditLinkedType.NEW_VALUE);
        return AuditUtils.isAuditTag(value, EffectOverrideChangeType.INSTANCE);
    }

    /**
     * A creation is the mirror case: OLD_VALUE holds the change type's audit tag.
     */
    private static boolean isCreateAuditEvent(final ManagedObject auditMo) {
        final String value = auditMo.get(AuditLinkedType.OLD_VALUE);
        return AuditUtils.isAuditTag(value, EffectOverrideChangeType.INSTANCE);
    }

    /**
     * The stringifiers check this first and fall back to the raw audit text. isDiagonal calls
     * equals on the source effect, so it must only run once both effects are known to be present.
     */
    private static boolean isDecodeHasFailed(final ManagedObject effectOverrideChangeMo) {
        return effectOverrideChangeMo.get(EffectOverrideChangeType.SOURCE_EFFECT) == null//
                || effectOverrideChangeMo.get(EffectOverrideChangeType.TARGET_EFFECT) == null;
    }

    /**
     * Returns true when a change maps an effect onto itself, which is what makes the created or
     * deleted side read 1.0 rather than 0.0.
     */
    private static boolean isDiagonal(final ManagedObject effectOverrideChangeMo) {
        return effectOverrideChangeMo.get(EffectOverrideChangeType.SOURCE_EFFECT).equals(
                effectOverrideChangeMo.get(EffectOverrideChangeType.TARGET_EFFECT));
    }

    private void loadData(final MoAccess moAccess, final Integer effectOverrideRuleId) {
        final MoSetBuilder builder = MoSetBuilder.init(moAccess.getLocale());

        // The rule's audit rows are loaded with only ENTITY_ID selected, which is the field
        // hasAudit filters on. The change rows are the linked rows of the change entity type whose
        // parent is this rule, loaded with all fields for the table.
        builder.addAll(moAccess.startQuery(AuditType.INSTANCE,
                Constraints.and(Constraints.equal(AuditType.ENTITY_TYPE_ID, EFFECT_OVERRIDE_RULE_ENTITY_TYPE_ID),
                        Constraints.equal(AuditType.ENTITY_ID, effectOverrideRuleId))).select(AuditType.ENTITY_ID)
                .execute())//
                .addAll(moAccess.startQuery(AuditLinkedType.INSTANCE,//
                        Constraints.and(Constraints.equal(AuditLinkedType.ENTITY_TYPE_ID, EFFECT_OVERRIDE_CHANGE_ENTITY_TYPE_ID),
                                Constraints.equal(AuditLinkedType.PARENT_ID, effectOverrideRuleId))//
                ).selectAll().execute())//
                .addAll(TEffectOverrideType.INSTANCE.getInitialMos())//
                .useDelegate(InstrumentType.INSTANCE, moAccess.getCachedMoSet(InstrumentType.INSTANCE))//
                .addAll(moAccess.getFromCache(TInstrumentTypeType.INSTANCE, TInstrumentTypeLgType.INSTANCE, TFixedIncomeCategoryType.INSTANCE,
                        TFixedIncomeCategoryLgType.INSTANCE));

        // Comment rows are loaded only when audit comments are enabled, so the tabs show no
        // comments otherwise.
        if (moAccess.isWithAuditComment()) {
            builder.addAll(moAccess.runQueries(getAuditCommentQueries()));
        }

        localMoSet = builder.getMoSet();
    }

    /**
     * Builds two queries that share the same change filters. The parent id is compared with the
     * rule type's ID field as a join condition, not with the current rule id. The second query
     * joins comments to association rows by COMMENT_ID, so it loads the comment text for the
     * associations the first query selects.
     */
    private MoQuery[] getAuditCommentQueries() {
        final Constraint effectOverrideChangeConstraints = Constraints.and(//
                Constraints.equal(AuditLinkedType.PARENT_ID, EffectOverrideRuleType.ID),//
                Constraints.equal(AuditLinkedType.PARENT_ENTITY_TYPE_ID, EFFECT_OVERRIDE_RULE_ENTITY_TYPE_ID),//
                Constraints.equal(AuditLinkedType.ENTITY_TYPE_ID, EFFECT_OVERRIDE_CHANGE_ENTITY_TYPE_ID)//
                );

        final AuditInfo auditInfo = AuditUtils.getAuditInfo(EffectOverrideChangeType.INSTANCE);
        final MoQuery auditCommentAssocMoQuery = moAccess.startQuery(AuditCommentAssocType.INSTANCE,//
                Constraints.and(//
                        Constraints.equal(AuditCommentAssocType.AUDIT_ID, auditInfo.getAuditId()),
                        effectOverrideChangeConstraints,//
                        Constraints.equal(AuditCommentAssocType.AUDIT_TYPE_ID, auditInfo.getAuditTypeId())//
                        )//
                ).selectAll();

        final MoQuery auditCommentMoQuery = moAccess.startQuery(AuditCommentType.INSTANCE,//
                Constraints.and(//
                        Constraints.equal(AuditCommentType.COMMENT_ID, AuditCommentAssocType.COMMENT_ID),//
                        Constraints.equal(AuditCommentAssocType.AUDIT_ID, auditInfo.getAuditId()),//
                        effectOverrideChangeConstraints,//
                        Constraints.equal(AuditCommentAssocType.AUDIT_TYPE_ID, auditInfo.getAuditTypeId())//
                        )//
                ).selectAll();

        return new MoQuery[] { auditCommentAssocMoQuery, auditCommentMoQuery };
    }

    private void createLayout() {
        final GuiTabbedPanelBuilder builder = GuiTabbedPanelBuilder.initHorizontal();

        // The rule tab is keyed on the rule's own key and reuses localMoSet instead of querying
        // again.
        if (hasAudit(effectOverrideRuleMo, EFFECT_OVERRIDE_RULE_ENTITY_TYPE_ID)) {
            final DefaultAuditPanel auditRulePanel = DefaultAuditPanel.Builder//
                    .initWithKey(moAccess, new MoSelectionHandler(), effectOverrideRuleMo.getKey())//
                    .withMoSet(localMoSet)//
                    .get();
            builder.add(moAccess.getDescriptionHandler().getName(EffectOverrideRuleType.INSTANCE), IconsResource.getImageIcon("audit.blue.16"),
                    auditRulePanel);
        }

        // The change tab uses the custom stringifiers for the entity, field name, old value and
        // new value columns.
        if (hasAudit(effectOverrideRuleMo, EFFECT_OVERRIDE_CHANGE_ENTITY_TYPE_ID)) {

            builder.add(
                    moAccess.getDescriptionHandler().getName(EffectOverrideChangeType.INSTANCE),
                    IconsResource.getImageIcon("audit.blue.16"),
                    AuditTablePanel.initWithEntityStringifier(moAccess, localMoSet, EFFECT_OVERRIDE_CHANGE_ENTITY_TYPE_ID,
                            new EntityStringifier())//
                            .withStringifier(AuditLinkedType.FIELD_NAME, new FieldNameStringifier())//
                            .withStringifier(AuditLinkedType.OLD_VALUE, new OldValueStringifier())//
                            .withStringifier(AuditLinkedType.NEW_VALUE, new NewValueStringifier())//
                            .complete());
        }

        final JTabbedPane tabbedPane = builder.getPanel();
        tabbedPane.setName("tabbedPane");

        setLayout(new BorderLayout());
        add(tabbedPane, BorderLayout.CENTER);
    }

    /**
     * The rule type id checks AuditType rows by ENTITY_ID. Any other value, including null, checks
     * linked rows by PARENT_ID. The null test comes first because comparing the Integer with an
     * int unboxes it.
     */
    private boolean hasAudit(final ManagedObject mo, final Integer type) {
        if (type != null && EFFECT_OVERRIDE_RULE_ENTITY_TYPE_ID == type) {
            return !localMoSet.getAll(AuditType.INSTANCE,
                    new MoFieldFilter(AuditType.ENTITY_ID, mo.get(EffectOverrideRuleType.ID))).isEmpty();
        } else {
            return !localMoSet.getAll(AuditLinkedType.INSTANCE,
                    new MoFieldFilter(AuditLinkedType.PARENT_ID, mo.get(EffectOverrideRuleType.ID))).isEmpty();
        }
    }

    /**
     * Renders the field name column as a localized message naming the source and target effects,
     * or shows the raw field name when decoding fails.
     */
    private static class FieldNameStringifier implements MoStringifier {

        @Override
        public String toString(final ManagedObject auditMo, final ReadOnlyMoSet moSet) {
            final ManagedObject effectOverrideChangeMo = EffectOverrideChangeType.decode(auditMo.get(AuditLinkedType.FIELD_NAME));

            if (isDecodeHasFailed(effectOverrideChangeMo)) {
                return auditMo.get(AuditLinkedType.FIELD_NAME);
            }

            final String sourceEffectName = EffectOverrideUtils.getEffectName(EffectOverrideChangeType.SOURCE_EFFECT, effectOverrideChangeMo, moSet);
            final String targetEffectName = EffectOverrideUtils.getEffectName(EffectOverrideChangeType.TARGET_EFFECT, effectOverrideChangeMo, moSet);
            return Message.info("message.effectOverrideRule.change.audit").set("SOURCE", sourceEffectName).set("TARGET", targetEffectName)
                    .toString();
        }
    }

    /**
     * For a created change the old value is implied: 1.0 on the diagonal and 0.0 off it. For a
     * deleted change the old value is the decoded weight. Example: creating A to B with weight 0.4
     * shows old "0.0" and new "0.4".
     */
    private static class OldValueStringifier implements MoStringifier {

        @Override
        public String toString(final ManagedObject auditMo, final ReadOnlyMoSet moSet) {
            final ManagedObject effectOverrideChangeMo = EffectOverrideChangeType.decode(auditMo.get(AuditLinkedType.FIELD_NAME));

            if (isDecodeHasFailed(effectOverrideChangeMo)) {
                return auditMo.get(AuditLinkedType.OLD_VALUE);
            } else if (isCreateAuditEvent(auditMo)) {
                if (isDiagonal(effectOverrideChangeMo)) {
                    return "1.0";
                } else {
                    return "0.0";
                }
            } else if (isDeletedAuditEvent(auditMo)) {
                return DoubleUtils.toString(effectOverrideChangeMo.get(EffectOverrideChangeType.WEIGHT));
            }
            return auditMo.get(AuditLinkedType.OLD_VALUE);
        }

    }

    /**
     * Mirrors OldValueStringifier. A deleted change falls back to 1.0 on the diagonal and 0.0 off
     * it, and a created change shows its decoded weight as the new value.
     */
    private static class NewValueStringifier implements MoStringifier {

        @Override
        public String toString(final ManagedObject auditMo, final ReadOnlyMoSet moSet) {
            final ManagedObject effectOverrideChangeMo = EffectOverrideChangeType.decode(auditMo.get(AuditLinkedType.FIELD_NAME));

            if (isDecodeHasFailed(effectOverrideChangeMo)) {
                return auditMo.get(AuditLinkedType.NEW_VALUE);
            } else if (isDeletedAuditEvent(auditMo)) {
                if (isDiagonal(effectOverrideChangeMo)) {
                    return "1.0";
                } else {
                    return "0.0";
                }
            } else if (isCreateAuditEvent(auditMo)) {
                return DoubleUtils.toString(effectOverrideChangeMo.get(EffectOverrideChangeType.WEIGHT));
            }
            return auditMo.get(AuditLinkedType.NEW_VALUE);
        }

    }

    /**
     * Not static, because it reads the panel's rule. Every non-null row is labelled with that
     * rule's name, and a null row gives an empty string.
     */
    private class EntityStringifier implements MoStringifier {

        @Override
        public String toString(final ManagedObject mo, final ReadOnlyMoSet moSet) {
            if (mo == null) {
                return "";
            } else {
                return effectOverrideRuleMo.get(EffectOverrideRuleType.NAME);
            }
        }

    }

}
