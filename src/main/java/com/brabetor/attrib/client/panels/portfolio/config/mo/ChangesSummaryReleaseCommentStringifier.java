/*
 * Builds the localized comment text recorded when a portfolio-to-configuration link is created,
 * deleted or updated. Each public method calls getMessage to fill the shared parameters from the
 * link key and the objects loaded in moSet. It then formats the message with a parameter
 * stringifier built from the same moSet, the description handler and the set's current locale.
 * Only the update comment adds a parameter of its own, the changed field's display name.
 */
package com.brabetor.attrib.client.panels.portfolio.config.mo;

import com.brabetor.attrib.client.panels.portfolio.config.changesanalysis.CommentStringifier;
import com.brabetor.core.message.ClientSideMessageParamStringifier;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.metamodel.BrabetorObjectTypeProvider;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TPortfConfigType;

import java.io.Serializable;
import java.util.Date;

class ChangesSummaryReleaseCommentStringifier implements CommentStringifier {
    private final MoSet moSet;
    private final MoDescriptionHandler descriptionHandler;

    ChangesSummaryReleaseCommentStringifier(MoSet moSet,
            MoDescriptionHandler descriptionHandler) {
        this.moSet = moSet;
        this.descriptionHandler = descriptionHandler;
    }

    @Override
    public String getDeleteComment(Key moKey) {
        // The link key must carry the portfolio id, configuration id and begin date, and the
        // portfolio must be loaded in moSet, because getMessage reads all of them.
        Message message = getMessage(moKey, "msg.commentConfigDeletion");
        return message.format(
            ClientSideMessageParamStringifier.get(moSet,
                descriptionHandler, BrabetorObjectTypeProvider.get(), moSet.getCurrentLocale()));
    }

    @Override
    public String getCreateComment(Key moKey) {
        Message message = getMessage(moKey, "msg.commentConfigCreation");
        return message.format(
            ClientSideMessageParamStringifier.get(moSet,
                descriptionHandler, BrabetorObjectTypeProvider.get(), moSet.getCurrentLocale()));
    }

    @Override
    public String getUpdateComment(Key moKey, Field field) {
        Message message = getMessage(moKey, "msg.commentConfigUpdate");

        // Uses the field's display name from the description handler, so the comment reads in the
        // user's terms rather than the internal field id.
        message.set("FIELD", descriptionHandler.getName(field));
        return message.format(
            ClientSideMessageParamStringifier.get(moSet,
                descriptionHandler, BrabetorObjectTypeProvider.get(), moSet.getCurrentLocale()));
    }

    /**
     * Resolves both ids in the link key to loaded objects. The portfolio name is read directly
     * from its object, while the configuration is rendered through the stringifier registered for
     * its type. The begin date is copied from the key itself, so no lookup is needed for it.
     */
    private Message getMessage(Key moKey, String messageKey) {
        Integer ptfId = moKey.getValue(ATTRLinkAttrPtfBenchType.ATPTF_ID);
        ManagedObject ptfMo = moSet.findMo(
            KeyBuilder.createSingle(PortfolioType.INSTANCE, ptfId));
        Integer ptfConfigId = moKey.getValue(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID);
        ManagedObject ptfConfigMo = moSet.findMo(
            KeyBuilder.createSingle(TPortfConfigType.INSTANCE, ptfConfigId));

        MoStringifier portfConfigStringifier =
            descriptionHandler.getStringifier(TPortfConfigType.INSTANCE);
        return Message.info(messageKey)
                .set("PTF_NAME", (Serializable) ptfMo.get(PortfolioType.NAME))
                        .set("CONFIG", portfConfigStringifier.toString(ptfConfigMo, moSet))
                .set("BEGIN_DATE", moKey.getValue(ATTRLinkAttrPtfBenchType.BEGIN_DATE));
    }
}
