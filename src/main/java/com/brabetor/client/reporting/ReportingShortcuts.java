/*
 * Registers the reporting frames with the frame-opening repository, so that each reporting frame
 * type can be opened as its own frame class. The class holds no state and does all its work in
 * initialize, which receives an OpenFrameRepositoryInitializer and makes 21 register calls. Each
 * call pairs a frame type's shared INSTANCE with the concrete frame class and wraps the pair in a
 * functor built by GenericOpenFrameFunctor. The calls fall into three groups: twelve built with
 * one, four built with many, then five more built with one for the commentary and disclosure
 * association frames.
 */
package com.brabetor.client.reporting;

import com.brabetor.attrib.client.panels.reporting.ReportGeneratorMainIFrame;
import com.brabetor.attrib.client.panels.reporting.book.RepBookIFrame;
import com.brabetor.attrib.client.panels.reporting.delivery.DeliveryListIFrame;
import com.brabetor.attrib.client.panels.reporting.format.FormatIFrame;
import com.brabetor.attrib.client.panels.reporting.generation.GenerationEditionIFrame;
import com.brabetor.attrib.client.panels.reporting.generation.audit.GenerationAuditIFrame;
import com.brabetor.attrib.client.panels.reporting.mail.MailTemplateIFrame;
import com.brabetor.attrib.client.panels.reporting.mail.mailinglist.MailingListIFrame;
import com.brabetor.attrib.client.panels.reporting.query.QueryIFrame;
import com.brabetor.attrib.client.panels.reporting.reporter.ReporterPanelIFrame;
import com.brabetor.attrib.client.panels.reporting.template.TemplateEditionIFrame;
import com.brabetor.attrib.client.panels.reporting.utils.RepositoryCheckResultsIFrame;
import com.brabetor.client.framemanager.FrameAgent;
import com.brabetor.client.framemanager.OpenFrameRepositoryInitializer;
import com.brabetor.client.framemanager.genericframefunctor.GenericOpenFrameFunctor;
import com.brabetor.client.framemanager.types.CommentariesManagementFrameType;
import com.brabetor.client.framemanager.types.DeliveryListFrameType;
import com.brabetor.client.framemanager.types.DisclosureFootNoteAssociationFrameType;
import com.brabetor.client.framemanager.types.FormatFrameType;
import com.brabetor.client.framemanager.types.GenerationAuditFrameType;
import com.brabetor.client.framemanager.types.GenerationEditionFrameType;
import com.brabetor.client.framemanager.types.GenericDisclosureFrameType;
import com.brabetor.client.framemanager.types.GipsDisclosureAssociationFrameType;
import com.brabetor.client.framemanager.types.MailTemplateFrameType;
import com.brabetor.client.framemanager.types.MailingListFrameType;
import com.brabetor.client.framemanager.types.ManagementCommentAssociationFrameType;
import com.brabetor.client.framemanager.types.ManagmentCommentFrameType;
import com.brabetor.client.framemanager.types.PortfolioDisclosureFrameType;
import com.brabetor.client.framemanager.types.QueryFrameType;
import com.brabetor.client.framemanager.types.RepBookFrameType;
import com.brabetor.client.framemanager.types.ReportGeneratorMainFrameType;
import com.brabetor.client.framemanager.types.ReporterPanelFrameType;
import com.brabetor.client.framemanager.types.ReportingTagDisclosureAssociationFrameType;
import com.brabetor.client.framemanager.types.RepositoryCheckResultsFrameType;
import com.brabetor.client.framemanager.types.StaticLabelFrameType;
import com.brabetor.client.framemanager.types.TemplateEditionFrameType;
import com.brabetor.client.injection.Agent;
import com.brabetor.client.reporting.commentaries.disclosurefootnote.CommentariesManagementFrame;
import com.brabetor.client.reporting.commentaries.disclosurefootnote.DisclosureFootNoteAssociationFrame;
import com.brabetor.client.reporting.commentaries.managementcomment.ManagementCommentAssociationFrame;
import com.brabetor.client.reporting.commentaries.reportingtag.ReportingTagDisclosureAssociationFrame;
import com.brabetor.client.reporting.disclosures.GenericDisclosureIFrame;
import com.brabetor.client.reporting.disclosures.ManagmentCommentIFrame;
import com.brabetor.client.reporting.disclosures.PortfolioDisclosureIFrame;
import com.brabetor.client.reporting.disclosures.entityassociation.GipsDisclosureAssociationFrame;
import com.brabetor.client.reporting.staticlabel.StaticLabelIFrame;

/**
 * {@link OpenFrameRepositoryInitializer} for reporting frames
 */
@FrameAgent
public class ReportingShortcuts implements Agent<OpenFrameRepositoryInitializer> {

    /**
     * Each register call hands over one functor that ties a frame type to the class to open for
     * it. A reporting frame that is not listed here gets no functor from this class. Adding a
     * frame therefore means adding a line with its type INSTANCE and its frame class, and choosing
     * between the one and many factories.
     */
    @Override
    public void initialize(final OpenFrameRepositoryInitializer repositoryInitializer) {
        // General reporting frames, from delivery lists through static labels, each built with
        // GenericOpenFrameFunctor.one. This group covers formats, mailing lists, mail templates,
        // queries, books, the generator main frame, generation and template edition, the reporter
        // panel and repository check results.
        repositoryInitializer.register(GenericOpenFrameFunctor.one(DeliveryListFrameType.INSTANCE, DeliveryListIFrame.class));
        repositoryInitializer.register(GenericOpenFrameFunctor.one(FormatFrameType.INSTANCE, FormatIFrame.class));
        repositoryInitializer.register(GenericOpenFrameFunctor.one(MailingListFrameType.INSTANCE, MailingListIFrame.class));
        repositoryInitializer.register(GenericOpenFrameFunctor.one(MailTemplateFrameType.INSTANCE, MailTemplateIFrame.class));
        repositoryInitializer.register(GenericOpenFrameFunctor.one(QueryFrameType.INSTANCE, QueryIFrame.class));
        repositoryInitializer.register(GenericOpenFrameFunctor.one(RepBookFrameType.INSTANCE, RepBookIFrame.class));
        repositoryInitializer.register(GenericOpenFrameFunctor.one(ReportGeneratorMainFrameType.INSTANCE, ReportGeneratorMainIFrame.class));
        repositoryInitializer.register(GenericOpenFrameFunctor.one(GenerationEditionFrameType.INSTANCE, GenerationEditionIFrame.class));
        repositoryInitializer.register(GenericOpenFrameFunctor.one(TemplateEditionFrameType.INSTANCE, TemplateEditionIFrame.class));
        repositoryInitializer.register(GenericOpenFrameFunctor.one(ReporterPanelFrameType.INSTANCE, ReporterPanelIFrame.class));
        repositoryInitializer.register(GenericOpenFrameFunctor.one(RepositoryCheckResultsFrameType.INSTANCE, RepositoryCheckResultsIFrame.class));
        repositoryInitializer.register(GenericOpenFrameFunctor.one(StaticLabelFrameType.INSTANCE, StaticLabelIFrame.class));

        // These four types (generation audit, generic disclosure, portfolio disclosure and
        // management comment) are built with GenericOpenFrameFunctor.many rather than one. Moving
        // a type into or out of this group changes which functor the repository holds for it.
        repositoryInitializer.register(GenericOpenFrameFunctor.many(GenerationAuditFrameType.INSTANCE, GenerationAuditIFrame.class));
        repositoryInitializer.register(GenericOpenFrameFunctor.many(GenericDisclosureFrameType.INSTANCE, GenericDisclosureIFrame.class));
        repositoryInitializer.register(GenericOpenFrameFunctor.many(PortfolioDisclosureFrameType.INSTANCE, PortfolioDisclosureIFrame.class));
        repositoryInitializer.register(GenericOpenFrameFunctor.many(ManagmentCommentFrameType.INSTANCE, ManagmentCommentIFrame.class));

        // Commentary and association frames are registered with one, like the first group. Their
        // classes are named Frame rather than IFrame but are passed the same way, as the class the
        // functor opens.
        repositoryInitializer.register(GenericOpenFrameFunctor.one(CommentariesManagementFrameType.INSTANCE, CommentariesManagementFrame.class));
        repositoryInitializer.register(GenericOpenFrameFunctor.one(DisclosureFootNoteAssociationFrameType.INSTANCE, DisclosureFootNoteAssociationFrame.class));
        repositoryInitializer.register(GenericOpenFrameFunctor.one(ManagementCommentAssociationFrameType.INSTANCE, ManagementCommentAssociationFrame.class));
        repositoryInitializer.register(GenericOpenFrameFunctor.one(ReportingTagDisclosureAssociationFrameType.INSTANCE, ReportingTagDisclosureAssociationFrame.class));
        repositoryInitializer.register(GenericOpenFrameFunctor.one(GipsDisclosureAssociationFrameType.INSTANCE, GipsDisclosureAssociationFrame.class));

    }
}
