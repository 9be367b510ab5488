/*
 * Asks the user for an audit comment before the changes in a MoSet are committed. It asks only
 * when the access requires audit comments and at least one changed object type outside the
 * excluded ones has audit info. A visitor collects the object types touched by creates, updates
 * and deletes, and each is checked against AuditUtils. The dialog from AuditCommentUtils is then
 * shown again and again until the user gives non-empty text or cancels.
 */
package com.brabetor.client.audit;

import com.brabetor.client.access.AuditCommentProvider;
import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ChangeSetVisitor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.functions.audit.AuditUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AuditCommentProviderImpl implements AuditCommentProvider {
    private static final Log log = LogFactory.getLog(AuditCommentProviderImpl.class);
    private final JComponent parentFrame;

    public AuditCommentProviderImpl(final JComponent parentFrame) {
        this.parentFrame = parentFrame;
    }

    @Override
    public String getAuditCommentIfNeeded(MoSet moSet, MoAccess moAccess, ObjectType... excludedObjectTypes) {
        // "" means no comment is needed. It differs from null, which the loop below passes on when
        // the user cancels.
        if (!moAccess.isWithAuditComment()) {
            return "";
        }
        boolean showDialog = showAuditCommentDialogIsNeeded(moSet, excludedObjectTypes);
        if (!showDialog) {
            return "";
        }
        String auditComment = AuditCommentUtils.showAuditCommentDialog(moAccess, parentFrame);
        // Empty text opens the dialog again. Null from cancel ends the loop and is returned as is.
        while (auditComment != null && StringUtils.isEmptyString(auditComment)) {
            auditComment = AuditCommentUtils.showAuditCommentDialog(moAccess, parentFrame);
        }
        return auditComment;
    }

    private boolean showAuditCommentDialogIsNeeded(MoSet moSet, ObjectType... excludedObjectTypes) {
        Set<ObjectType> modifiedObjectTypes = getModifiedObjectTypes(moSet, excludedObjectTypes);
        for (ObjectType modifiedObjectType : modifiedObjectTypes) {
            // Stops at the first type with audit info. HashSet order does not matter, since any
            // single match yields true.
            if (AuditUtils.getAuditInfo(modifiedObjectType) != null) {
                return true;
            }
        }
        return false;
    }

    private Set<ObjectType> getModifiedObjectTypes(MoSet moSet, ObjectType... excludedObjectTypes) {
        // With no excluded types the list is empty, and every changed type counts.
        final List<ObjectType> excludedObjectTypeList = Arrays.asList(excludedObjectTypes);
        final Set<ObjectType> modifiedObjectTypes = new HashSet<>();

        try {
            // Each create, update or delete adds its key's object type. The set keeps a type
            // touched by several changes only once.
            moSet.visitChanges(new ChangeSetVisitor() {
                @Override
                public void visitCreate(Key moKey, FieldValueSet fieldValues, int index) throws Exception {
                    if (!excludedObjectTypeList.contains(moKey.getObjectType())) {
                        modifiedObjectTypes.add(moKey.getObjectType());
                    }
                }

                @Override
                public void visitUpdate(Key moKey, FieldValueSet fieldValues, int index) throws Exception {
                    if (!excludedObjectTypeList.contains(moKey.getObjectType())) {
                        modifiedObjectTypes.add(moKey.getObjectType());
                    }
                }

                @Override
                public void visitDelete(Key moKey) throws Exception {
                    if (!excludedObjectTypeList.contains(moKey.getObjectType())) {
                        modifiedObjectTypes.add(moKey.getObjectType());
                    }
                }
            });
        } catch (Exception e) {
            log.error("An error occured during Comment (before commit)", e);
        }
        return modifiedObjectTypes;
    }
}
