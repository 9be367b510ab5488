/*
 * Exposes the additional-process treatment definitions as a GUI setting by delegating to static
 * helpers on `AdditionnalProcessPanel`. `getLoadQueries` collects the panel's queries, filtered by
 * a treatment type constraint that depends on the user's DI treatment management right. It adds
 * one query loading every field of folders with type id 0. `createHierarchyData` and
 * `declareHierarchy` pass the set and hierarchy arguments to the panel's helpers. The setting
 * covers `TreatmentDefinitionType` objects only and is named by the `menu.treatment_complementary`
 * resource.
 */
package com.brabetor.client.tech.setting;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.settings.GuiSettingDefinition;
import com.brabetor.client.tech.additionnalprocess.AdditionnalProcessPanel;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.misc.FolderType;
import com.brabetor.metamodel.tech.TechUnitRightType;

import java.util.ArrayList;
import java.util.List;

public class AdditionnalProcessGuiSettingDefinition implements GuiSettingDefinition {

	@Override
	public MoQuery[] getLoadQueries(final MoAccess moAccess) {
		// The access right chooses which treatment types the constraint admits.
		final boolean diProcessAccess = moAccess.isAccessible(TechUnitRightType.DI_TREATMENT_MGT);
		final Constraint treatmentTypeConstraint = AdditionnalProcessPanel.getTreatmentTypeConstraint(diProcessAccess);
		final List<MoQuery> queries = new ArrayList<>();
		// The panel's helper appends its queries into the list passed in, with false as its final
		// argument.
		AdditionnalProcessPanel.loadQueries(treatmentTypeConstraint, queries, moAccess, false);
		// Folders with type id 0 are loaded with every field, alongside the panel's queries.
		queries.add(moAccess.startQuery(FolderType.INSTANCE, Constraints.equal(FolderType.TYPE_ID, 0)).selectAll());
		return queries.toArray(new MoQuery[queries.size()]);
	}

	@Override
	public boolean createHierarchyData(final Integer fatherId, final ReadOnlyMoSet moSet, final NextIdProvider idProvider, final MoSetBuilder moSetBuilder, final MoDescriptionHandler descriptionHandler) {
		// Adds the association objects the panel builds for `fatherId` to the builder.
		moSetBuilder.addAll(AdditionnalProcessPanel.createHierarchyAssoc(moSet, fatherId));
		// The result is true when the set holds at least one treatment definition, regardless of
		// what was added above.
		return moSet.getAll(TreatmentDefinitionType.INSTANCE).isNotEmpty();
	}

	@Override
	public void declareHierarchy(final HierarchyManagerBuilder hierarchyManagerBuilder, final ObjectType father, final Field fatherField, final MoDescriptionHandler descriptionHandler, final ReadOnlyMoSet moSet) {
		AdditionnalProcessPanel.declareHierarchyManager(moSet, descriptionHandler, hierarchyManagerBuilder, father, fatherField);
	}

	@Override
	public ObjectType[] getObjectTypes() {
		// A single type is declared: treatment definitions.
		return new ObjectType[] {TreatmentDefinitionType.INSTANCE};
	}

	@Override
	public String getName(final MoDescriptionHandler descriptionHandler) {
		return ATRResource.getString("menu.treatment_complementary");
	}
}
