/*
 * Checks that the group an entity-group association points to belongs to the same tech entity as
 * the id carried by a column of the current input line. The constructor reads the "ttyField"
 * parameter and takes the formatted-data field of that stream column. The first call to check
 * loads the entity-group table into a set, which later calls reuse. On a mismatch it records an
 * error against that column, giving the group's external code and the line's id, and returns
 * BY_PASS so the association is skipped.
 */
package com.brabetor.di.rules.check.generics;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.sql.Db;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.dis.FormatedDataValueProvider;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.RulesRepository;
import com.brabetor.di.rules.check.CheckRule;
import com.brabetor.metamodel.tech.EntityGroupAssocType;
import com.brabetor.metamodel.tech.EntityGroupType;

import java.io.Serializable;

public class EntitySetCheck implements CheckRule.SimpleMoChecker{

    /**
     * Null until the first check call and never reloaded afterwards, so groups created later are
     * not visible to this instance.
     */
    private MoSet entityGroupMos = null;

    private final IntegerField formatedDataField;
    private final String ttyFieldName;

    public EntitySetCheck(Rule.RuleParameter[] parameters, Dictionary.Stream stream) {
        this.ttyFieldName = RulesRepository.getParamValue("ttyField", parameters);
        // The cast requires the column's formatted data field to be an IntegerField; any other
        // type makes construction throw ClassCastException.
        this.formatedDataField = (IntegerField) stream.getField(ttyFieldName).getFormattedDataField();
    }

    @Override
    public FunctionalError check(ManagedObject entityGroupAssocMo, RulesManager.RulesContext rulesContext) {
	final Db db = rulesContext.getDb();
	final FormatedDataValueProvider currentDISLine = rulesContext.getCurrentDISLine();
	final FollowupHandler followupHandler = rulesContext.getFollowupHandler();

	if(entityGroupMos == null) {
	    entityGroupMos = MoSetBuilder.createFromList(db.getQueryBuilder(EntityGroupType.INSTANCE).selectAll().getQuery().executeAsMoList());
	}

	// Resolves the association's GROUP_ID link against the cached set rather than querying the
	// group table for each line.
	final ManagedObject currentGroupMo = MoLinkUtils.findTargetMo(entityGroupAssocMo, EntityGroupAssocType.GROUP_ID, entityGroupMos);
	final Integer techEntityId = (Integer) currentDISLine.getValue(formatedDataField);

	// Example: a group with tech entity 12 and a line value of 12 returns NONE; a line value of 13
	// logs the message and returns BY_PASS.
	if(!IntegerUtils.equals(currentGroupMo.get(EntityGroupType.TECH_ENTITY_ID), techEntityId)) {
	    followupHandler.addMessage(ttyFieldName,
		    Message.error("msg.di.entityset.check").set("GROUP", (Serializable) currentGroupMo.get(EntityGroupType.EXT_CODE)).set("ID", techEntityId)
		    , null);
	    return FunctionalError.BY_PASS;
	}

	return FunctionalError.NONE;
    }

}
