/*
 * Builds an HTML summary of a portfolio's calculation option values and shows it either as an
 * embeddable panel or in a modal window. The constructor stores the portfolio, the option value
 * objects and the description handler, then fills moSet so that link-field ids can later be
 * resolved to readable labels. Subclasses produce the HTML in getCalcOptionHtmlInfo, usually
 * through the writeHtml helpers, which append one <li> item per option and mostly skip options
 * that have no value. Because initMoSet runs inside this constructor, overrides of initMoSet or
 * getOptionsInitialMos run before any subclass field is assigned.
 */
package com.brabetor.client.dialogs;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.metamodel.ExtendedBrabetorTypeRepository;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public abstract class AbstractCalculationOptionInfoDialog {

	/**
	 * Read only to build the window title from its PortfolioType.NAME value.
	 */
	protected final ManagedObject selectedPortfMo;

	/**
	 * Not final because it is assigned in initMoSet rather than directly in the constructor;
	 * link-value labels are resolved against it.
	 */
	protected MoSet moSet;

	protected final MoDescriptionHandler descriptionHandler;

	/**
	 * Source of every option value read through CalcOptionType.getOptionValue in the helpers
	 * below.
	 */
	protected final List<ManagedObject> calcOptionValueMos;

	protected AbstractCalculationOptionInfoDialog(final ManagedObject selectedPortfolioMo,
	                                              final List<ManagedObject> calcOptionValueMos,
	                                              final MoAccess moAccess) {
		this.selectedPortfMo = selectedPortfolioMo;
		this.calcOptionValueMos = calcOptionValueMos;
		this.descriptionHandler = moAccess.getDescriptionHandler();

		// Must stay last in the constructor: the helpers depend on descriptionHandler and
		// calcOptionValueMos being set.
		initMoSet(moAccess);
	}

	protected void initMoSet(final MoAccess moAccess) {
		// The set holds the cached frequency, long frequency and data provider typology objects
		// plus the initial objects of the option link targets, so that
		// getCalcOptionValueStringified can find the target object for any of those types.
		moSet = MoSetBuilder.init(moAccess.getLocale())
		                    .addAll(moAccess.getFromCache(new ObjectType[]{TFrequencyType.INSTANCE,
		                                                  TFrequencyLgType.INSTANCE,
		                                                  TDataProviderType.INSTANCE}))
		                    .addAll(getOptionsInitialMos())
		                    .getMoSet();
	}

	public JPanel createCalcOptionInformationsPanel() {
		// The HTML is regenerated on every call, so each panel reflects the option values at the
		// time it is created.
		final JEditorPane informationPane = new JEditorPane("text/html", getCalcOptionHtmlInfo());
		informationPane.setEditable(false);
		informationPane.setName("informationPane");

		final JPanel panel = new JPanel(new BorderLayout());

		panel.add(new JScrollPane(informationPane), BorderLayout.CENTER);
		return panel;
	}

	/**
	 * The helpers only append <li> items, so any surrounding list or document markup has to come
	 * from the implementation.
	 */
	protected abstract String getCalcOptionHtmlInfo();

	/**
	 * Shows the calculation option information in a separate window
	 * @param parent 	component whose root frame owns the new window
	 */
	public void show(final Component parent) {
		// The parent must sit inside a Frame, because the root found by SwingUtilities.getRoot is
		// cast to Frame. The title reads like "<portfolio name> - <option type name> <informations
		// label>".
		final JDialog dialog = new JDialog((Frame) SwingUtilities.getRoot(parent),
		                                   selectedPortfMo.get(PortfolioType.NAME) + " - " +
		                                   descriptionHandler.getName(CalcOptionType.INSTANCE) + " " +
		                                   ATRResource.getString("Restitution.Informations"), true);

		dialog.getContentPane().add(createCalcOptionInformationsPanel(), BorderLayout.CENTER);

		final JButton closeButton = new JButton(ATRResource.getString("button.Close"),
		                                        IconsResource.getImageIcon("cancelButton"));
		// Disposing releases the window and ends the blocking setVisible call below.
		closeButton.addActionListener(e -> dialog.dispose());

		final JPanel panel = GUIGridPanelBuilder.init().insertBlank().add(closeButton).getPanel();
		dialog.getContentPane().add(panel, BorderLayout.SOUTH);

		dialog.setModal(true);
		dialog.pack();
		// Runs after pack, so the window always opens at a fixed 500 by 500 size whatever its
		// content needs.
		dialog.setSize(500, 500);
		dialog.setResizable(false);
		GUIUtils.centerWindow(dialog);
		// The dialog is modal, so this call blocks until the close button or the window frame
		// disposes it.
		dialog.setVisible(true);
	}

	/**
	 * Takes its label from one field and its value from another link field, and writes the item
	 * without first checking that the value is set.
	 */
	protected void writeHtml(final StringBuffer sb, final Field fieldLabel, final LinkField fieldValue) {

		sb.append("<li>").append("<b>")
		  .append(descriptionHandler.getName(fieldLabel))
		  .append(ATRResource.getString("separator.html"))
		  .append("</b>")
		  .append(" ")
		  .append(getCalcOptionValueStringified(fieldValue))
		  .append("</li>");
	}

	/**
	 * Writes the item only when optionField is TRUE; a false or null option skips it.
	 */
	protected void writeHtmlWhenOptionIsEnabled(final StringBuffer sb, final BooleanField optionField, final Field fieldLabel, final LinkField fieldValue) {
		if (!isValueSelected(optionField)) {
			return;
		}

		sb.append("<li>").append("<b>")
		  .append(descriptionHandler.getName(fieldLabel))
		  .append(ATRResource.getString("separator.html"))
		  .append("</b>")
		  .append(" ")
		  .append(getCalcOptionValueStringified(fieldValue))
		  .append("</li>");
	}

	/**
	 * Skips the item when the link field has no value (null); otherwise writes "label<separator>
	 * value label".
	 */
	protected void writeHtml(final StringBuffer sb, final LinkField field) {
		if (!isValueSelected(field)) {
			return;
		}
		sb.append("<li>").append("<b>")
		  .append(descriptionHandler.getName(field))
		  .append(ATRResource.getString("separator.html"))
		  .append("</b>")
		  .append(" ")
		  .append(getCalcOptionValueStringified(field))
		  .append("</li>");
	}

	/**
	 * Both null and NaN skip the item. The value is appended through Double.toString, so 12 is
	 * shown as "12.0".
	 */
	protected void writeHtml(final StringBuffer sb, final DoubleField field) {
		Double value = CalcOptionType.getOptionValue(field, calcOptionValueMos);
		if (DoubleUtils.isNaNOrNull(value)) {
			return;
		}

		sb.append("<li>").append("<b>")
		  .append(descriptionHandler.getName(field))
		  .append(ATRResource.getString("separator.html"))
		  .append("</b>")
		  .append(" ")
		  .append(value)
		  .append("</li>");
	}

	/**
	 * Only null skips the item; zero is still written, for example as "label<separator> 0".
	 */
	protected void writeHtml(final StringBuffer sb, final IntegerField field) {
		Integer value = CalcOptionType.getOptionValue(field, calcOptionValueMos);

		if (value == null) {
			return;
		}

		sb.append("<li>").append("<b>")
		  .append(descriptionHandler.getName(field))
		  .append(ATRResource.getString("separator.html"))
		  .append("</b>")
		  .append(" ")
		  .append(value)
		  .append("</li>");
	}

	/**
	 * Writes only the field name, with no separator or value, so the presence of the item alone
	 * means the flag is TRUE.
	 */
	protected void writeHtml(final StringBuffer sb, final BooleanField field) {

		if (!isValueSelected(field)) {
			return;
		}

		sb.append("<li>").append("<b>")
		  .append(descriptionHandler.getName(field))
		  .append("</b>");
		sb.append("</li>");
	}

	/**
	 * @param field
	 *            Link field (Foreign keys)
	 * @return Stringified label of calculation option
	 */
	protected String getCalcOptionValueStringified(final LinkField field) {
		// The stored value is the id of the target object; it is combined with the target type
		// into a key and looked up in moSet. The label therefore depends on that target object
		// having been loaded by initMoSet.
		final Integer typoId = CalcOptionType.getOptionValue(field, calcOptionValueMos);
		final ManagedObject typoMo = moSet.findMo(KeyBuilder.createSingle(field.getTargetType(), typoId));
		return descriptionHandler.getStringifier(field.getTargetType()).toString(typoMo, moSet);
	}

	/**
	 * 
	 * @param field
	 *            any field
	 * @return <code>true</code> if a value is associated for this field in MoSet, <code>false</code> otherwise
	 */
	protected boolean isValueSelected(final Field field) {
		// Any non-null value counts. Overloads are chosen at compile time, so a BooleanField whose
		// static type is Field lands here, and a stored false then counts as selected.
		final Object value = CalcOptionType.getOptionValue(field, calcOptionValueMos);
		return value != null;
	}

	protected boolean isValueSelected(final BooleanField field) {
		final Boolean value = CalcOptionType.getOptionValue(field, calcOptionValueMos);
		// Only TRUE counts; both false and null give false.
		return Boolean.TRUE.equals(value);
	}

	// Initial mos of the link targets of the calculation options known to the repository
	protected List<ManagedObject> getOptionsInitialMos() {
		final ObjectTypesRepository repository = ExtendedBrabetorTypeRepository.get();
		final List<ManagedObject> initialMos = new ArrayList<>();
		for (final Field field : CalcOptionType.INSTANCE.getFields()) {
			if (!(field instanceof LinkField)) {
				continue;
			}
			final ObjectType targetType = ((LinkField) field).getTargetType();
			// A link target whose table is not registered in the extended type repository adds no
			// objects.
			if (repository.findObjectTypeFromTable(targetType.getTableName()) == null) {
				continue;
			}
			initialMos.addAll(targetType.getInitialMos());
		}
		return initialMos;
	}

	/**
	 * Unlike the writeHtml helpers, this always writes an item: it shows the activated text for
	 * TRUE and the not-activated text for false or null.
	 */
	protected void writeActivatedOption(final StringBuffer sb, final BooleanField optionField, final String optionKey) {
		final Boolean optionValue = CalcOptionType.getOptionValue(optionField, calcOptionValueMos);

		sb.append("<li>").append("<b>").append(ATRResource.getString(optionKey));
		sb.append(" </b>");
		if (Boolean.TRUE.equals(optionValue)) {
			sb.append(ATRResource.getString("InfoOptionsDialog.isActivated"));
		} else {
			sb.append(ATRResource.getString("InfoOptionsDialog.isNotActivated"));
		}
		sb.append("</li>");
	}
}
