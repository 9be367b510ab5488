/*
 * Builds a white "about" panel with the product header on top and a grid below it. The grid holds
 * the build reference, then one line per license whose product name matches a known module. Which
 * modules are known depends on BOneType.isGipsAlone. Each license line is a localized info message
 * filled with the module's stringified name, the license's client name and, when one is set, its
 * formatted end date. All content is computed once, in the constructor.
 */
package com.brabetor.client.tech.about;

import com.brabetor.bfw.VersionManager;
import com.brabetor.client.application.BOneType;
import com.brabetor.client.tech.login.BOneHeaderPanel;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.DateUtils;
import com.brabetor.framework.baas.license.AbstractLicense;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.metamodel.tech.TechModuleDefinition;
import com.brabetor.metamodel.tech.TechModuleDefinitionType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class AboutPanel extends JPanel {

	private final Locale locale;
	private final MoAccess moAccess;

	public AboutPanel(BOneType bOneType, Locale locale, MoAccess moAccess) {
		super(new BorderLayout(20, 20));
		setOpaque(true);
		setBackground(Color.WHITE);
		this.locale = locale;
		// Both fields are assigned before createModulesPanel runs below, because it reads locale
		// and moAccess.
		this.moAccess = moAccess;

		add(new BOneHeaderPanel(bOneType), BorderLayout.NORTH);

		add(createModulesPanel(), BorderLayout.CENTER);
	}

	private JPanel createModulesPanel() {
		List<AbstractLicense> licenses = moAccess.getAllLicenses();
		MoStringifier moduleStringifier = TypeStringifiers.getStringifier(TechModuleDefinitionType.INSTANCE);
		MoSet moSet = MoSetBuilder.init(locale).getMoSet();

		GUIGridPanelBuilder panelBuilder = GUIGridPanelBuilder.init();
		panelBuilder.add(
				new JLabel("Build number: " + VersionManager.init().publicVersion().getBuildReference())).newRow(10);
		for (AbstractLicense license : licenses) {
			ManagedObject moduleMo = getModule(license);
			// A license whose product name matches no module adds no line to the panel.
			if (moduleMo == null) {
				continue;
			}
			// A missing client name is displayed as " ??? " instead of the text "null".
			String clientName = license.getClientName() == null ? " ??? " : license.getClientName();
			String licenseText = moduleStringifier.toString(moduleMo, moSet);
			String endDate = DateUtils.format(license.getEndDate());
			Message message;
			// When formatting gives null, the message key without an end date is used, so no END
			// DATE value is set.
			if (endDate == null) {
				message = Message.info("msg.license.module").set("MODULE",
						licenseText).set("USER", clientName);
			}
			else {
				message = Message.info("msg.license.module.endDate").set("MODULE", licenseText).set(
						"USER", clientName).set("END DATE", endDate);
			}
			panelBuilder.add(new JLabel(message.toString())).newRow();
		}
		JPanel panel = panelBuilder.getPanel();
		panel.setOpaque(true);
		panel.setBackground(Color.WHITE);
		return panel;
	}

	/**
	 * Returns the first module whose NAME equals the license's product name, or null when none
	 * matches. The module collection is fetched again on every call, so once per license.
	 */
	private ManagedObject getModule(AbstractLicense license) {
		Collection<ManagedObject> allModules = TechModuleDefinition.getAllModules();
		if (BOneType.isGipsAlone()) {
			allModules = TechModuleDefinition.getModulesForGipsAlone();
		}

		for (ManagedObject moduleMo : allModules) {
			if (moduleMo.get(TechModuleDefinitionType.NAME).equals(license.getProductName())) {
				return moduleMo;
			}
		}
		return null;
	}

}
