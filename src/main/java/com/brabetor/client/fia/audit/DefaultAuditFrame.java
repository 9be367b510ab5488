/*
 * Renders a serialized audit as a read-only HTML view in a scroll pane, and shows the raw text
 * instead if the audit cannot be parsed. display deserializes the stream with the subclass's
 * repository, then getPanel builds one HTML string from three visitor passes in a fixed order:
 * throwables and streams, the subclass-specific section, then messages. Each pass logs its own
 * exceptions and keeps whatever it has already appended. getPeriodProviders walks the same visitor
 * to build value providers, each mixing the audit's objects with reference objects from moAccess's
 * cache.
 */
package com.brabetor.client.fia.audit;

import com.brabetor.core.message.ClientSideMessageParamStringifier;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoSetUtils;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.period.Period;
import com.brabetor.gui.mo.html.ValueProvider;
import com.brabetor.interfaces.fia.types.audit.Audit;
import com.brabetor.interfaces.fia.types.audit.AuditVisitor;
import com.brabetor.metamodel.BrabetorObjectTypeProvider;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TEntityTypeLgType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;

import java.util.Date;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class DefaultAuditFrame implements AuditFrame {

	private static final Log LOG = LogFactory.getLog(DefaultAuditFrame.class);

	/**
	 * Caps the messages rendered per global or period block; with 25 messages in a block, the
	 * first 20 are shown and the rest are dropped.
	 */
	private static final int MAX_MESSAGE = 20;

	/**
	 * Object set used to format message parameters; the no-argument constructor gives an empty
	 * set, so getMessage then pulls portfolio configuration objects from the cache.
	 */
	private final ReadOnlyMoSet moSet;

	/**
	 * Not assigned in this class; getMessage passes it to the parameter stringifier.
	 */
	MoDescriptionHandler moDescriptionHandler;

	/**
	 * Not assigned in this class; createProvider always dereferences it, and getMessage does when
	 * moSet has no portfolio configuration objects.
	 */
	MoAccess moAccess;

	/**
	 * HTML from the most recent getPanel call; stays null until a stream deserializes
	 * successfully.
	 */
	private String html;

	DefaultAuditFrame() {
		this(MoSetBuilder.init().getMoSet());
	}

	DefaultAuditFrame(ReadOnlyMoSet moSet) {
		this.moSet = moSet;
	}

	protected abstract ValueProvider createValueProvider(Integer instrId, MoSet moSet, Date beginDate);

	protected abstract ObjectTypesRepository getRepository();

	protected abstract void getHtmlSpecific(Audit audit, Integer instrId, StringBuilder buffer);

	public String getHtml() {
		return html;
	}

	public JScrollPane display(String stream, Integer instrId) {

		ObjectTypesRepository objectTypesRepository = getRepository();

		// Any failure, whether in deserialization or in building the panel, falls back to a plain
		// text area holding the unparsed stream.
		try {
			Audit structuredAudit = Audit.deserialize(stream, objectTypesRepository);
			return getPanel(structuredAudit, instrId);

		} catch (Exception e) {
			LOG.error(e);
			return new JScrollPane(new JTextArea(stream));
		}
	}

	private JScrollPane getPanel(Audit audit, Integer instrId) {

		StringBuilder buffer = new StringBuilder("<html><body  bgcolor='#FFFFFF'>");

		getExceptionsAndStreams(audit, buffer);
		getHtmlSpecific(audit, instrId, buffer);
		getMessages(audit, buffer);

		buffer.append("</body></html>");
		// Stored before the editor is created, so getHtml returns exactly the markup being
		// displayed.
		html = buffer.toString();

		JEditorPane jEditorPane = new JEditorPane("text/html", html);

		jEditorPane.setEditable(false);
		// The name identifies the pane by instrument, e.g. "audit-result-42".
		jEditorPane.setName("audit-result-" + instrId);

		return new JScrollPane(jEditorPane);
	}

	/**
	 * Fills the lists in step: one global provider per globals block, and one period provider and
	 * label per period. dates and analyticsProviders get each period's begin date plus the last
	 * period's end date, so 3 periods give 3 labels but 4 dates and 4 analytics providers. On an
	 * exception the lists stay partly filled.
	 */
	void getPeriodProviders(Audit audit, final Integer instrId, final List<ValueProvider> globalProviders,
			final List<ValueProvider> periodProviders, final List<String> periods,
			final List<ValueProvider> analyticsProviders, final List<String> dates) {
		try {
			audit.visit(new AuditVisitor() {

				// Counts enterPeriod calls from 1; the period is treated as the last one when the
				// count equals numberOfPeriods.
				int i = 1;

				@Override
				public void enterThrowables(String stack, String content) {
				}

				@Override
				public void enterGlobals(List<ManagedObject> mos, List<Message> messages) {
					globalProviders.add(createProvider(mos, null, instrId));

				}

				@Override
				public void enterPeriod(Period period, List<ManagedObject> mos, List<Message> messages,
						int numberOfPeriods) {
					periodProviders.add(createProvider(mos, null, instrId));
					periods.add(DateUtils.format(period.getBeginDate()) + "<br>"
							+ DateUtils.format(period.getEndDate()));

					// the last period also contributes its end date
					if (i == numberOfPeriods) {
						dates.add(DateUtils.format(period.getBeginDate()));
						dates.add(DateUtils.format(period.getEndDate()));
						analyticsProviders.add(createProvider(mos, period.getBeginDate(), instrId));
						analyticsProviders.add(createProvider(mos, period.getEndDate(), instrId));

					} else {
						dates.add(DateUtils.format(period.getBeginDate()));
						analyticsProviders.add(createProvider(mos, period.getBeginDate(), instrId));
					}
					i++;
				}

				@Override
				public void enterStream(String stream) {
				}

			});
		} catch (Exception e) {
			LOG.error(e);
		}
	}

	/**
	 * Adds cached currency, data provider and entity type objects so the value provider can
	 * resolve what the audit objects refer to. beginDate is null for global and period providers
	 * and is a period date for analytics providers.
	 */
	private ValueProvider createProvider(List<ManagedObject> mos, Date beginDate, Integer instrId) {
		MoSetBuilder moSetBuilder = MoSetBuilder
				.init()
				.addAll(mos)
				.addAll(
						moAccess.getFromCache(TCurrencyType.INSTANCE, TCurrencyLgType.INSTANCE,
								TDataProviderType.INSTANCE, TEntityTypeType.INSTANCE, TEntityTypeLgType.INSTANCE));

		return createValueProvider(instrId, moSetBuilder.getMoSet(), beginDate);
	}

	private void getMessages(Audit audit, final StringBuilder buffer) {

		try {
			audit.visit(new AuditVisitor() {

				@Override
				public void enterThrowables(String stack, String content) {
				}

				@Override
				public void enterGlobals(List<ManagedObject> mos, List<Message> messages) {
					// Empty blocks emit no heading at all.
					if (messages.isEmpty())
						return;

					buffer.append("<br><b>Messages</b><br>");
					int count = 0;
					for (Message message : messages) {
						if (count == MAX_MESSAGE)
							break;
						buffer.append(getMessage(message)).append("<br>");
						count++;
					}
				}

				@Override
				public void enterPeriod(Period period, List<ManagedObject> mos, List<Message> messages,
						int numberOfPeriods) {

					// Period headings carry only the begin date, unlike the two-date labels from
					// getPeriodProviders.
					if (messages.isEmpty())
						return;
					else {
						buffer.append("<br><b>Messages ");
						buffer.append(DateUtils.format(period.getBeginDate())).append("</b><br>");
						int count = 0;
						for (Message message : messages) {
							if (count == MAX_MESSAGE)
								break;
							buffer.append(getMessage(message)).append("<br>");
							count++;
						}
					}
				}

				@Override
				public void enterStream(String stream) {
				}
			});
		} catch (Exception e) {
			LOG.error(e);
		}
	}

	private void getExceptionsAndStreams(Audit audit, final StringBuilder buffer) {
		try {
			audit.visit(new AuditVisitor() {

				@Override
				public void enterThrowables(String stack, String content) {
					// Content may be null and becomes empty; stack has no such guard.
					if (content == null)
						content = "";

					// HTML collapses newlines, so they are turned into line breaks to keep the
					// stack trace layout.
					content = content.replaceAll("\n", "<br>");
					stack = stack.replaceAll("\n", "<br>");
					buffer.append("<b>").append(content).append("</b><br>");
					buffer.append(stack).append("<br>");

				}

				@Override
				public void enterGlobals(List mos, List messages) {
				}

				@Override
				public void enterPeriod(Period period, List mos, List messages, int numberOfPeriods) {
				}

				@Override
				public void enterStream(String stream) {
					// Raw audit streams are inlined the same way, one break per source line.
					stream = stream.replaceAll("\n", "<br>");
					buffer.append(stream).append("<br>");
				}
			});
		} catch (Exception e) {
			LOG.error(e);
		}
	}

	private String getMessage(Message message) {
		// Uses moSet as is when it holds portfolio configurations; otherwise a new set is built
		// with cached portfolio configuration objects added, once for every message formatted.
		ReadOnlyMoSet localMoSet = moSet;
		if (!moSet.hasObjects(TPortfConfigType.INSTANCE))
			localMoSet = MoSetBuilder
					.init()
					.addAll(MoSetUtils.getAllMos(localMoSet))
					.addAll(moAccess.getFromCache(TPortfConfigType.INSTANCE, TPortfConfigLgType.INSTANCE)).getMoSet();

		String messageStr = message.format(ClientSideMessageParamStringifier.get(localMoSet, moDescriptionHandler,
				BrabetorObjectTypeProvider.get(), localMoSet.getCurrentLocale()));

		String msg = "";

		// Levels map to red, blue and black; any other level leaves msg empty, so that message
		// shows only as a line break.
		if (Message.ERROR.equals(message.getLevel()))
			msg = "<font color='red'>" + messageStr + "</font>";
		else if (Message.WARNING.equals(message.getLevel()))
			msg = "<font color='blue'>" + messageStr + "</font>";
		else if (Message.INFO.equals(message.getLevel()))
			msg = "<font color='black'>" + messageStr + "</font>";
		return msg;
	}

}
