/*
 * Holds two icon converters for the import dashboard, which share the static icons declared here.
 * SessionIconConverter judges a session through DIStatusHelper. Its icon uses the error and
 * warning checks, and its label uses a separate chain of four checks. AuditStatusIconConverter
 * judges an audit line by its STATUS value. Its label starts from a fixed word and adds the
 * description of the status object when that object is in the row's MoSet.
 */
package com.brabetor.client.di.audit;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.di.utils.DIStatusHelper;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.metamodel.di.audit.DIAuditType;
import com.brabetor.metamodel.di.audit.TIntegrationStatusType;
import com.brabetor.resources.IconsResource;

import javax.swing.ImageIcon;

class DashboardAuditIconConverter {

    /**
     * Loaded once when the class is initialised and shared by every converter instance.
     */
    private static final ImageIcon RUN_ICON = IconsResource.getImageIcon("run");
    private static final ImageIcon OK_ICON = IconsResource.getImageIcon("button.ok.icon");
    private static final ImageIcon ERROR_ICON = IconsResource.getImageIcon("error.icon16");
    private static final ImageIcon WARNING_ICON = IconsResource.getImageIcon("warning.icon");
    private static final ImageIcon FILTERED_ICON = IconsResource.getImageIcon("closed");

    /**
     * Retourne l'icône du statut de la session
     */
    static class SessionIconConverter implements IconConverter {

        @Override
        public ImageIcon toIcon(ManagedObject sessionMo) {
            DIStatusHelper helper = DIStatusHelper.init(sessionMo);
            // Error is tested before warning, so a session that has both shows the error icon.
            if (helper.hasErrorStatus()) {
                return ERROR_ICON;
            } else if (helper.hasWarningStatus()) {
                return WARNING_ICON;
            } else {
                return OK_ICON;
            }
        }

        @Override
        public MoStringifier getStringifier() {
            // The label uses other checks than the icon. An empty source gives the warning message
            // text first, a file with no lines gives "error", a full import gives "done", and
            // anything else gives "caution".
            return (diSessionMo, moSet) -> {
                DIStatusHelper helper = DIStatusHelper.init(diSessionMo);
                if (helper.sourceWasEmpty()) {
                    return Message.warning("msg.di.emptySource").toString();
                } else if (helper.noLinesToImportOrEmptyFile()) {
                    return ATRResource.getString("error");
                } else if (helper.allLinesProperlyImported()) {
                    return ATRResource.getString("done");
                } else {
                    return ATRResource.getString("caution");
                }
            };
        }

    }

    /**
     * Retourne l'icône du statut de la ligne de dashboard
     */
    static class AuditStatusIconConverter implements IconConverter {

        public ImageIcon toIcon(ManagedObject auditMo) {
            // Tests run in order: error, then load OK, then excluded. Any other status shows the
            // run icon.
            if (TIntegrationStatusType.isOnError(auditMo.get(DIAuditType.STATUS))) {
                return ERROR_ICON;
            } else if (TIntegrationStatusType.STATUS_LOAD_OK.equals(auditMo.get(DIAuditType.STATUS))) {
                return OK_ICON;
            } else if (TIntegrationStatusType.STATUS_EXCLUDED.equals(auditMo.get(DIAuditType.STATUS))) {
                return FILTERED_ICON;
            } else {
                return RUN_ICON;
            }
        }

        public MoStringifier getStringifier() {
            return (auditMo, moSet) -> {
                // The label starts as "running". The two tests below are independent, and the
                // later one wins if both match.
                String status = ATRResource.getString("running");
                if (TIntegrationStatusType.isOnError(auditMo.get(DIAuditType.STATUS))) {
                    status = ATRResource.getString("error");
                }
                if (TIntegrationStatusType.STATUS_LOAD_OK.equals(auditMo.get(DIAuditType.STATUS))) {
                    status = ATRResource.getString("done");
                }

                // The status value is turned into a key of the status type so its own object can
                // be found in the MoSet. For example, with a load-OK status whose object is
                // present, the label becomes "done : " followed by that object's text; with no
                // object present it stays "done".
                Key statusKey = KeyBuilder.createSingle(TIntegrationStatusType.INSTANCE, auditMo.get(DIAuditType.STATUS));
                ManagedObject statusMo = moSet.findMo(statusKey);
                if (statusMo == null) {
                    return status;
                }
                return status + " : " + TypeStringifiers.getStringifier(TIntegrationStatusType.INSTANCE).toString(statusMo, moSet);
            };
        }
    }
}
