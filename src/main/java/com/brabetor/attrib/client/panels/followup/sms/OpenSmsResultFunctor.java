/*
 * Opens the detail view for one SMS treatment result, chosen by the result's message id. Both SMS
 * follow-up entry points call displaySmsDetails with the result row and the follow-up's portfolio
 * id. It skips rows without a message id and logs any failure instead of propagating it. Message
 * 36 opens the bond variant of SmsErrorDetailPanel and 80, 81 or 130 open the share variant.
 * Message 155 fetches net value errors through the SMS result service into a NetValueErrorPanel,
 * and any other id shows the stored exception text in a read-only dialog. Every internal frame
 * gets the follow-up icon and a title prefixed with the Review label.
 */
package com.brabetor.attrib.client.panels.followup.sms;

import com.brabetor.attrib.client.panels.calcul.NetValueErrorPanel;
import com.brabetor.attrib.client.panels.calcul.SmsErrorDetailPanel;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.TextAreaDialog;
import com.brabetor.client.datamgt.dataaccess.FollowUpWrapper;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.frames.DefaultCloseIFrame;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.interfaces.datamgt.ws.SmsResultService;
import com.brabetor.metamodel.functions.treatment.TreatmentResultType;
import com.brabetor.resources.IconsResource;

import java.awt.Component;
import java.awt.Frame;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class OpenSmsResultFunctor {

    private static final Log LOG = LogFactory.getLog(OpenSmsResultFunctor.class);
    /**
     * Joins the Review label to the detail name in frame titles, giving titles of the form Review>
     * detail.
     */
    private static final String INTERNAL_FRAME_SUB_TOKEN = "> ";

    static void displaySmsDetails(ManagedObject lastSelectedTreatmentResultMo, int portfolioId, MoAccess moAccess, Component parentPanel,
            SmsResultService smsResultService) {
        // Rows without a message id have no detail view and return before any dialog work.
        Integer messageId = lastSelectedTreatmentResultMo.get(TreatmentResultType.MESSAGE_ID);
        if (messageId == null) {
            return;
        }
        try {
            manageSmsErrorPopups(portfolioId, moAccess, parentPanel, smsResultService, messageId, lastSelectedTreatmentResultMo);

        } catch (Exception e) {
            // Any failure, including the web-service call for message 155, is logged and not
            // rethrown, so the click or double-click handler that called here returns normally.
            LOG.error("", e);
        }
    }

    private static void manageSmsErrorPopups(int portfolioId, MoAccess moAccess, Component parentPanel, SmsResultService smsResultService,
            Integer messageId, ManagedObject lastSelectedTreatmentResultMo) throws Exception {
        long treatmentResultId = lastSelectedTreatmentResultMo.get(TreatmentResultType.ID);
        // Joins the two exception texts with a newline only when both are non-empty: "A" and "B"
        // give "A\nB", while an empty first text and "B" give "B". The text is used only by the
        // default branch.
        String exceptionStackTrace = "";
        String resultException1 = lastSelectedTreatmentResultMo.get(TreatmentResultType.RESULT_EXCEPTION_1);
        if (StringUtils.isNotEmpty(resultException1)) {
            exceptionStackTrace += resultException1;
        }
        String resultException2 = lastSelectedTreatmentResultMo.get(TreatmentResultType.RESULT_EXCEPTION_2);
        if (StringUtils.isNotEmpty(resultException2)) {
            if (StringUtils.isNotEmpty(resultException1)) {
                exceptionStackTrace += '\n';
            }
            exceptionStackTrace += resultException2;
        }
        // Only the 155 branch uses the wrapper, to fetch net value errors.
        FollowUpWrapper wrapper = new FollowUpWrapper();

        switch (messageId) {
        case 36:
            managerSmsCalcErrorMsg(portfolioId, moAccess, treatmentResultId);
            break;
        // 130, 80 and 81 all open the share variant.
        case 130:
        case 80:
        case 81:
            manageSmsShareErrorMsg(portfolioId, moAccess, treatmentResultId);
            break;
        // The only branch that calls the web service.
        case 155:
            manageSmsControlError(portfolioId, moAccess, smsResultService, wrapper, treatmentResultId);
            break;
        // For any other id the exception text is shown only when it holds more than whitespace;
        // otherwise the click has no visible effect.
        default:
            if (!exceptionStackTrace.trim().isEmpty()) {
                manageException(parentPanel, exceptionStackTrace);
            }
        }
    }

    /**
     * Same construction as the bond case but with the SHARE error type and the share control
     * title; both finish through manageSmsError.
     */
    private static void manageSmsShareErrorMsg(int portfolioId, MoAccess moAccess, long treatmentResultId) {
        TechWrapper techWrapper = TechWrapper.getInstance();
        SmsErrorDetailPanel smsErrorPanel = new SmsErrorDetailPanel(SmsErrorDetailPanel.SmsErrorType.SHARE, portfolioId, treatmentResultId, moAccess, techWrapper,
                new SmsErrorDetailPanel.CashAdjustmentLauncherImpl(portfolioId, moAccess));
        final DefaultCloseIFrame smsErrorIFrame = new DefaultCloseIFrame(smsErrorPanel);
        String smsErrorTitle = ATRResource.getString("ShareControlDetail");
        manageSmsError(smsErrorIFrame, smsErrorTitle);
    }

    private static void managerSmsCalcErrorMsg(int portfolioId, MoAccess moAccess, long treatmentResultId) {
        TechWrapper techWrapper = TechWrapper.getInstance();
        SmsErrorDetailPanel smsErrorPanel = new SmsErrorDetailPanel(SmsErrorDetailPanel.SmsErrorType.BOND, portfolioId, treatmentResultId, moAccess, techWrapper,
                new SmsErrorDetailPanel.CashAdjustmentLauncherImpl(portfolioId, moAccess));
        final DefaultCloseIFrame smsErrorIFrame = new DefaultCloseIFrame(smsErrorPanel);
        String smsErrorTitle = ATRResource.getString("BondControlDetail");
        manageSmsError(smsErrorIFrame, smsErrorTitle);
    }

    private static void manageException(Component parentPanel, String exceptionStackTrace) {
        // The owner is the root of parentPanel cast to Frame, so parentPanel must sit in a
        // hierarchy rooted at a Frame, or the cast throws and the failure is logged by
        // displaySmsDetails.
        TextAreaDialog ta = new TextAreaDialog((Frame) SwingUtilities.getRoot(parentPanel), ATRResource.getString("dialog.title.exception"));
        ta.setText(exceptionStackTrace);
        ta.setEditable(false);
        ta.pack();
        ta.setVisible(true);
        ta.pack();
    }

    private static void manageSmsControlError(int portfolioId, MoAccess moAccess, SmsResultService smsResultService, FollowUpWrapper wrapper,
            long treatmentResultId) throws Exception {
        // The errors are loaded before any frame is built, so if the service call throws, no
        // window is opened.
        Vector netValueVector = new Vector<>(wrapper.getNetValueErrors(treatmentResultId, smsResultService));

        final NetValueErrorPanel nvPanel = new NetValueErrorPanel(moAccess, portfolioId);
        final DefaultCloseIFrame iframeSms = new DefaultCloseIFrame(nvPanel);

        iframeSms.setFrameIcon(IconsResource.getImageIcon("action.followup"));
        iframeSms.setTitle(ATRResource.getString("Review") + INTERNAL_FRAME_SUB_TOKEN + ATRResource.getString("NetValueControlDetail"));
        iframeSms.setName(iframeSms.getTitle());
        // Errors are set after the frame is built but before it is opened.
        nvPanel.setNetValueErrors(netValueVector);
        FrameManager.open(iframeSms);
    }

    /**
     * Shared finishing step for the two SmsErrorDetailPanel frames. The net value frame sets its
     * own icon and title and is not sized this way.
     */
    private static void manageSmsError(final DefaultCloseIFrame smsIframe, String title) {
        smsIframe.setFrameIcon(IconsResource.getImageIcon("action.followup"));
        smsIframe.setTitle(ATRResource.getString("Review") + INTERNAL_FRAME_SUB_TOKEN + title);
        smsIframe.setName(smsIframe.getTitle());

        // Minimum and preferred size are both JComponentUtils.MAX_DIMENSION, so pack sizes the
        // frame to that dimension instead of to its content.
        smsIframe.setMinimumSize(JComponentUtils.MAX_DIMENSION);
        smsIframe.setPreferredSize(JComponentUtils.MAX_DIMENSION);
        smsIframe.revalidate();
        smsIframe.pack();

        FrameManager.open(smsIframe);
    }


}
