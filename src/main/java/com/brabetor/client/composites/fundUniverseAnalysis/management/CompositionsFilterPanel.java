/*
 * Holds the filter row of the universe composition table. Each helper creates a ComponentFilter
 * that owns one input component, registers it in the filters list and returns the component for
 * layout. accept, isFilterEnabled, refresh and clearFilters all just loop over that list. The
 * refresh functor is handed to every filter as it is created.
 */
package com.brabetor.client.composites.fundUniverseAnalysis.management;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.composites.fundUniverseAnalysis.management.filter.ComponentFilter;
import com.brabetor.client.composites.fundUniverseAnalysis.management.filter.CompositionDateFilter;
import com.brabetor.client.composites.fundUniverseAnalysis.management.filter.CompositionReferenceFilter;
import com.brabetor.client.composites.fundUniverseAnalysis.management.filter.CompositionSourceFilter;
import com.brabetor.client.composites.fundUniverseAnalysis.management.filter.TextFieldFilter;
import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.utils.JComboUtils;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.fua.FUAManagementCompoType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JPanel;
import javax.swing.JTextField;

public class CompositionsFilterPanel extends JPanel implements MoFilter {

	/**
	 * Passed to each filter at construction; setRefreshFunctor only replaces this field, so
	 * filters already built keep the functor they were given.
	 */
	private RefreshFunctor refreshFunctor;
	private final MoDescriptionHandler descriptionHandler;
	private final MoSet moSet;
	/**
	 * Filled only while createFilterPanel runs in the constructor, in the order code, name,
	 * source, reference, begin date, end date.
	 */
	private final List<ComponentFilter> filters = new ArrayList<>();
	private final Locale locale;

	public CompositionsFilterPanel(MoSet moSet, MoAccess moAccess, RefreshFunctor refreshFunctor) {
		super(new BorderLayout());
		descriptionHandler = moAccess.getDescriptionHandler();
		locale = moAccess.getLocale();
		this.moSet = moSet;
		this.refreshFunctor = refreshFunctor;
		add(createFilterPanel(), BorderLayout.CENTER);
	}

	void setRefreshFunctor(RefreshFunctor refreshFunctor) {
		this.refreshFunctor = refreshFunctor;
	}

	public void refresh() {
		for (ComponentFilter filter : filters) {
			filter.refresh();
		}
	}

	@Override
	public boolean accept(ManagedObject shareMo) {
		for (ComponentFilter filter : filters) {
			if (!filter.acceptMo(shareMo)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True as soon as one filter reports itself enabled, false when none does.
	 */
	public boolean isFilterEnabled() {
		for (ComponentFilter filter : filters) {
			if (filter.isFilterEnabled()) {
				return true;
			}
		}
		return false;
	}

	public void clearFilters() {
		for (ComponentFilter filter : filters) {
			filter.clear();
		}
	}

	private JPanel createFilterPanel() {
		// Each create call below registers its filter before returning, so every input shown in
		// the panel is consulted by accept.
		final JTextField compositionShareCodeTextField = createCompositionShareTextField(PortfolioShareClassType.PSH_CODE);
		final JTextField compositionShareNameTextField = createCompositionShareTextField(PortfolioShareClassType.NAME);
		final JMoComboBox compositionSourceCombo = createCompositionSourceCombo();
		final CompositionReferenceFilter referenceFilter = createCompositionReferencePanel();
		// The reference filter supplies both the type combo and the entity label and combo,
		// keeping the two choices in one filter object.
		final JMoComboBox referenceTypeCombo = referenceFilter.getEntityTypeCombo();

		// Rows: share code, share name and source; then begin date, end date and a blank cell;
		// then reference type, entity label and entity combo, which is added with an extra
		// argument of 3. The date filters are created inside this chain.
		final JPanel filterPanel = GUIGridPanelBuilder.init().add(ATRResource.getString("PtfShare.code"), compositionShareCodeTextField)
				.add(ATRResource.getString("PtfShare.name"), compositionShareNameTextField)
				.add(descriptionHandler.getName(FUAManagementCompoType.SOURCE_HOLDING_ID), compositionSourceCombo).newRow()
				.add(descriptionHandler.getName(FUAManagementCompoType.BEGIN_DATE), createCompositionDateField(FUAManagementCompoType.BEGIN_DATE))
				.add(descriptionHandler.getName(FUAManagementCompoType.END_DATE), createCompositionDateField(FUAManagementCompoType.END_DATE)).insertBlank()
				.newRow().add(descriptionHandler.getName(FUAManagementCompoType.REFERENCE_TYPE_ID), referenceTypeCombo).add(referenceFilter.getEntityLabel())
				.add(referenceFilter.getEntityCombo(), 3).getFilledPanel();
		// Both text fields are fixed at 175 by 20 pixels, and the two combos are sized against the
		// contents of moSet.
		JComponentUtils.resizeComponent(compositionShareCodeTextField, new Dimension(175, 20));
		JComponentUtils.resizeComponent(compositionShareNameTextField, new Dimension(175, 20));
		JComboUtils.resize(compositionSourceCombo, moSet);
		JComboUtils.resize(referenceTypeCombo, moSet);
		return filterPanel;
	}

	private CompositionReferenceFilter createCompositionReferencePanel() {
		CompositionReferenceFilter filter = new CompositionReferenceFilter(moSet, descriptionHandler, refreshFunctor);
		filters.add(filter);
		return filter;
	}

	private JPanel createCompositionDateField(DateField dateField) {
		CompositionDateFilter filter = new CompositionDateFilter(dateField, locale, refreshFunctor);
		filters.add(filter);
		return filter.getComponent();
	}

	private JTextField createCompositionShareTextField(StringField stringField) {
		ComponentFilter<JTextField> filter = new TextFieldFilter.CompositionShare(stringField, moSet, refreshFunctor);
		filters.add(filter);
		return filter.getComponent();
	}

	private JMoComboBox createCompositionSourceCombo() {
		ComponentFilter<JMoComboBox> filter = new CompositionSourceFilter(moSet, descriptionHandler, refreshFunctor);
		filters.add(filter);
		return filter.getComponent();
	}
}
