/*
 * Builds the data-import purge panel from a stream combo, a choice between a date range and
 * keep-history, and a keep-statistics check box. It sends the chosen stream ID, the dates, the
 * check box state and the user ID to PurgeBatchWrapper.launchDIPurge. The constructor parses the
 * stream dictionaries, then loads the stream list, then builds the layout. The dictionary and the
 * loaded moSet are shared with the inner stringifier and comparator, which name the streams and
 * set their order. Entity checks are left to EntityValidator, and checkOther accepts everything.
 */
package com.brabetor.client.datamgt.purge.dataimport;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.PurgeBatchWrapper;
import com.brabetor.client.datamgt.purge.AbstractPurgePanel;
import com.brabetor.client.datamgt.util.EntityValidator;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.dictionaries.DictionaryBuilder;
import com.brabetor.di.dictionaries.xml.XmlDictionaryParser;
import com.brabetor.di.followup.DIMessageHandler;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.interfaces.di.operations.DIDictionaryLoadOpContext;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.di.DIStreamType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel which contains the DataImport purge JComponents.
 */
public class DILaunchPurgePanel extends AbstractPurgePanel {

	/** The stream dictionary. */
	private Dictionary dictionary;

	/** The keepStats checkBox. */
	private JCheckBox keepStatsChk;

	/**
	 * The constructor which takes a MoAccess in argument
	 *
	 * @param moAccess
	 *            the MoAccess
	 */
	public DILaunchPurgePanel(MoAccess moAccess) {
		super(false, moAccess);

		// compute dictionaries and load datas.
		computeDictionnary();
		// Order matters here. The dictionary parsed on the line above is what the stream
		// stringifier uses for display names. The stream list is loaded before createLayout builds
		// the combo and the comparator, which reads moSet.
		loadData();
		createLayout();
	}

	@Override
	protected String getTitle() {
		return ATRResource.getString("purge.di.title");
	}

	/**
	 * Checks if all entities are selected.
	 *
	 * @return a boolean.
	 */
	@Override
	protected boolean checkAllEntitiesAreSelected() {
		return EntityValidator.validateDImport(selectionHandler, this, this.getTitle());
	}

	/**
	 * Checks other.
	 *
	 * @return a boolean.
	 */
	@Override
	protected boolean checkOther() {
		// No rule applies beyond the entity check, and the dates are not checked here, unlike in
		// the calendar panel.
		return true;
	}

	/**
	 * Launches purge.
	 *
	 * @exception Exception
	 *                the exception.
	 */
	@Override
	protected void launchPurge() throws Exception {
		// Failures are caught and shown in an ExceptionDialog, so despite the throws clause a
		// failed batch launch does not reach the caller.
		try {
			// The stream ID comes from the last stream picked through the combo's SelectionChange,
			// and that may be the ID 1 entry that is shown as all streams.
			ManagedObject lastSelectedMo = selectionHandler.getLastSelectedMo(DIStreamType.INSTANCE);
			PurgeBatchWrapper
					.getInstance()
					.launchDIPurge(lastSelectedMo.get(DIStreamType.ID), getBeginDate(), getEndDate(),
							keepStatsChk.isSelected(), moAccess.getUserId());

		} catch (Exception exception) {
			ExceptionDialog.showException(exception);
		}

	}

	/**
	 * Method loadData.
	 */
	@Override
	protected void loadData() {
		// The set starts with DIStreamType.MO_ALL_STREAMS, followed by every stream returned by a
		// select-all query, in the locale of the access object. The result replaces the inherited
		// moSet field.
		moSet = MoSetBuilder
				.init(this.moAccess.getLocale())
				// Initialize the MoSet with a special stream for all streams
				.add(DIStreamType.MO_ALL_STREAMS)
				// Add all streams
				.addAll(moAccess.startQuery(DIStreamType.INSTANCE).selectAll().execute()).getMoSet();
	}

	/**
	 * Creates layout.
	 */
	protected void createLayout() {
		setLayout(new BorderLayout());

		Locale locale = this.moAccess.getLocale();

		GUIDateComboBox dateCombo = new GUIDateComboBox(locale);
		dateCombo.setName("dateCombo");

		// Its state is read in launchPurge and passed as the keep-statistics flag.
		this.keepStatsChk = new JCheckBox(ATRResource.getString("di.purge.keepStats"));
		this.keepStatsChk.setName("keepStats");

		JMoComboBox streamComboBox = createStreamComboBox();

		// Three rows are built: the stream label with the combo spanning four cells, the date
		// panel spanning two, and the keep-stats box spanning five.
		JPanel panel = GUIGridPanelBuilder.init()
				// STREAM
				.newRow(10).add(moAccess.getDescriptionHandler().getName(DIStreamType.INSTANCE), streamComboBox, 4).newRow(10)

				.add(createDatePanel(), 2)

				// KEEP STATS
				.newRow(10).add(this.keepStatsChk, 5).newRow(10)

				.getFilledPanel();

		panel.setBorder(BorderFactory.createTitledBorder(""));

		// Sizes are forced after the grid has been built; guiNumericField is an inherited field.
		JComponentUtils.resizeComponent(streamComboBox, new Dimension(320, 20));
		JComponentUtils.resizeComponent(this.guiNumericField, new Dimension(50, 20));

		add(panel);
	}

	/**
	 * The Stream ComboBox
	 *
	 * @return the combo box
	 */
	private JMoComboBox createStreamComboBox() {
		DIStreamMoStringifier streamMoStringifier = new DIStreamMoStringifier();

		// The combo reports picks to selectionHandler through SelectionChange.Default and shows
		// names through the dictionary stringifier. It sorts with DIStreamComparable, built with
		// that same stringifier, so the order follows the text the user sees.
		JMoComboBox streamComboBox = editorFactory.getSelectionComboBox(DIStreamType.ID, MoFilter.ALL, false, new SelectionChange.Default(
				DIStreamType.INSTANCE, selectionHandler), streamMoStringifier, (mo, moSet, handler) -> new DIStreamComparable(mo,
						streamMoStringifier));

		streamComboBox.setName("streamComboBox");
		return streamComboBox;
	}

	/**
	 * Preload the stream dictionary
	 */
	private void computeDictionnary() {
		// The callback is created outside the try so that the catch block can report to the same
		// dialog the load operation was given.
		MoOperationErrorCallbackDialog errorCallback = new MoOperationErrorCallbackDialog(DILaunchPurgePanel.this);
		try {
			DIDictionaryLoadOpContext context = DIDictionaryLoadOpContext.init(errorCallback);
			// runOperation fills the context, and getDictionary then returns the dictionaries as
			// XML strings.
			moAccess.runOperation(context);
			String[] dictionaries = context.getDictionary();
			ObjectTypesRepository objectTypesRepository = BrabetorTypesRepository.get();
			DictionaryBuilder dictionaryBuilder = DictionaryBuilder.init(DIMessageHandler.NULL, objectTypesRepository);
			// Each XML string is parsed into one shared builder, so the streams of every
			// dictionary end up in a single Dictionary.
			for (String dictionaryXml : dictionaries) {
				XmlDictionaryParser.parse(dictionaryXml, dictionaryBuilder, DIMessageHandler.NULL, objectTypesRepository);
			}
			dictionary = dictionaryBuilder.get();
		} catch (Exception ex) {
			// On failure the dictionary stays null, and the stream stringifier shows the raw
			// stream names.
			errorCallback.errorOccured(ex);
		}
	}

	/**
	 * Creates a panel with a beginDatecombo box and an endDateCombo box. The wraps all what is needed to select a date, like the history check box.
	 *
	 */
	private JPanel createDatePanel() {
		// This fills the inherited beginDateComboBox and endDateComboBox that the next line reads,
		// with no month components.
		createDatesComboBox(false);

		JPanel datePanel = GUIGridPanelBuilder.init().add(beginDateComboBox).add(new JLabel(ATRResource.getString("fia.purge.endDate")))
				.add(endDateComboBox).getFilledPanel();

		JPanel keepHistoricPanel = createKeepHistoryPanel();

		GUIGridRadioButtonPanelBuilder radioBtnBuilder = GUIGridRadioButtonPanelBuilder.init(editorFactory);
		// Two radio rows offer either the begin-to-end date panel or the keep-history panel, and
		// the first panel built is returned.
		JPanel performanceEndDate = radioBtnBuilder
				.addRadioButton(ATRResource.getString("fia.purge.beginDate"), datePanel, GUIGridRadioButtonPanelBuilder.RadioSelection.NULL)
				.newRow()
				.addRadioButton(ATRResource.getString("purge.keep.history"), keepHistoricPanel, GUIGridRadioButtonPanelBuilder.RadioSelection.NULL)
				.enableDisableAllSubComponents().getPanel(0);

		// The inherited initialiseRadioButtons sets the starting radio state once both buttons
		// exist.
		initialiseRadioButtons(radioBtnBuilder);

		performanceEndDate.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("purge.performance.end.date")));

		return performanceEndDate;
	}

	/**
	 * A MoStringifier for the stream. It is based on the dictionary which is computed before. It will return for each stream the name based on the
	 * dictionary.
	 *
	 *
	 */
	private class DIStreamMoStringifier implements MoStringifier {

		/**
		 * A null MO gives an empty string, and ID 1 gives the all-streams label. Any other stream
		 * has its NAME translated for moSet's current locale through the dictionary. When there is
		 * no dictionary or no matching stream, the raw name is shown, so a stream named X that is
		 * missing from the dictionary displays as X.
		 */
		@Override
		public String toString(ManagedObject streamMo, ReadOnlyMoSet moSet) {
			if (streamMo == null) {
				return "";
			}
			if (streamMo.get(DIStreamType.ID).intValue() == 1) {
				return ATRResource.getString("di.purge.allStreams");
			}
			String streamName = streamMo.get(DIStreamType.NAME);
			Dictionary.Stream stream = dictionary == null ? null : dictionary.getStream(streamName);
			if (stream == null) {
				return streamName;
			}
			return stream.getI18N().getTranslation(streamName, moSet.getCurrentLocale(), Dictionary.NodeType.STREAM);
		}

	}

	/**
	 * Serves as the sort key for the stream combo. The ID 1 entry sorts ahead of any other stream,
	 * and the other streams compare by their displayed text with StringUtils.compare. That text is
	 * computed against the panel's moSet field, not the set handed to the factory lambda.
	 */
	private class DIStreamComparable implements Comparable {

		private final ManagedObject mo;
		private final MoStringifier stringifier;

		private DIStreamComparable(ManagedObject mo, MoStringifier stringifier) {
			super();
			this.stringifier = stringifier;
			this.mo = mo;
		}

		@Override
		public int compareTo(Object o) {
			DIStreamComparable cmp = (DIStreamComparable) o;
			if (mo.get(DIStreamType.ID).intValue() == 1) {
				return -1;
			}
			if (cmp.mo.get(DIStreamType.ID).intValue() == 1) {
				return 1;
			}
			return StringUtils.compare(stringifier.toString(mo, moSet), stringifier.toString(cmp.mo, moSet));
		}

	}
}
