/*
 * Two tests of SourceManagementModel working over an in-memory MoSet. The first builds a mixed
 * source whose rules XML holds group G1 with one field setting, duplicates the group as G2,
 * deletes a field while the copy is selected, commits, and expects G1 to still show one
 * StaticDataField. The second selects a source setting without rules, then one whose rules name
 * SRC, then the first again, edits it, commits, and expects its RULES not to mention SRC. Neither
 * test gives the model a MoAccess that returns data: the first passes a proxy that returns null
 * and the second passes null, so all objects come from moSet.
 */
package com.brabetor.client.datamgt.source.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.source.rules.xml.FieldRuleSetting;
import com.brabetor.metamodel.source.rules.xml.InstrumentGroupRuleSetting;
import com.brabetor.metamodel.source.rules.xml.SourceRuleSetting;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.internaltypology.TDataProviderTypeType;

import java.lang.reflect.Proxy;
import java.util.Locale;

import org.junit.Test;

/**
 * Instrument groups of a mixed source keep their own field settings; a source setting without rules
 * takes none of another source's.
 */
public class SourceManagementModelTest {

	@Test
	public void removingAFieldFromADuplicatedGroupLeavesTheOriginalGroupItsField() {
		BrabetorTypesRepository.get();
		MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.ENGLISH);
		// The field setting refers to its source and typogen type by code: SRC matches sourceMo's
		// ext code and T3 matches typogenTypeMo's ext code.
		FieldRuleSetting field = new FieldRuleSetting();
		field.setSourceCode("SRC");
		field.setTypogenCode("T3");
		InstrumentGroupRuleSetting group = new InstrumentGroupRuleSetting();
		group.setCode("G1");
		group.setOrder(0);
		group.getFieldSettings().add(field);
		// The rules are stored on the mixed source as XML via toXml, so the model has to parse
		// them back when the source is selected.
		SourceRuleSetting rules = new SourceRuleSetting();
		rules.setCode("MIX");
		rules.addInstrumentGroupRuleSetting(group);
		ManagedObject mixedSourceMo = ManagedObjectBuilder.init(TDataProviderType.INSTANCE)
				.set(TDataProviderType.ID, 1)
				.set(TDataProviderType.EXT_CODE, "MIX")
				.set(TDataProviderType.DATA_PROVIDER_TYPE_ID, TDataProviderTypeType.DataProviderType.MO_MIXED_SOURCE.getId())
				.set(TDataProviderType.RULES, rules.toXml())
				.getMo();
		ManagedObject sourceMo = ManagedObjectBuilder.init(TDataProviderType.INSTANCE)
				.set(TDataProviderType.ID, 2).set(TDataProviderType.EXT_CODE, "SRC").getMo();
		// Typogen type id 3 is the same key value as the StaticDataFieldType later deleted from
		// the copy.
		ManagedObject typogenTypeMo = ManagedObjectBuilder.init(TTypogenTypeType.INSTANCE)
				.set(TTypogenTypeType.ID, 3).set(TTypogenTypeType.EXT_CODE, "T3").getMo();
		MoSet moSet = MoSetBuilder.init(Locale.ENGLISH).add(mixedSourceMo).add(sourceMo).add(typogenTypeMo).getMoSet();
		// Every call on this MoAccess returns null.
		MoAccess moAccess = (MoAccess) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MoAccess.class},
				(proxy, method, args) -> null);
		SourceManagementModel model = new SourceManagementModel(MoPanelContextBuilder.createFullPanelContext(moAccess, moSet,
				new MoSelectionHandler(), descriptionHandler, false));

		// Selecting the mixed source is expected to put its groups into moSet; if no G1 appears
		// there, the find yields null.
		model.selectMixedSource(mixedSourceMo);
		ManagedObject firstGroupMo = moSet.find(InstrumentGroupType.INSTANCE, InstrumentGroupType.CODE, "G1").getFirstOrNull();
		model.selectInstrumentGroup(firstGroupMo);
		// The copy gets key -1, a value that no group in this set uses.
		ManagedObject copyMo = moSet.create(KeyBuilder.createSingle(InstrumentGroupType.INSTANCE, -1));
		moSet.update(copyMo.getKey(), InstrumentGroupType.CODE, "G2");
		// The value returned by duplicateInstrumentGroup is stored as the copy's ORDER.
		moSet.update(copyMo.getKey(), InstrumentGroupType.ORDER, model.duplicateInstrumentGroup(moSet.getMo(copyMo.getKey())));
		// The copy is selected before the delete, so the delete is made while the copy's fields
		// are shown.
		model.selectInstrumentGroup(moSet.getMo(copyMo.getKey()));
		// Deletes the field keyed 3 while the copy is selected; the original G1 must not lose it.
		moSet.delete(KeyBuilder.createSingle(StaticDataFieldType.INSTANCE, 3));
		model.commit();

		// Reselecting G1 after the commit reloads its fields, and exactly one must remain.
		model.selectInstrumentGroup(firstGroupMo);
		assertEquals(1, moSet.getAll(StaticDataFieldType.INSTANCE).size());
	}

	@Test
	public void aSourceSettingWithoutRulesGetsNoSettingOfThePreviousSource() {
		BrabetorTypesRepository.get();
		// The group carries only a default source, SRC, which is the text the final check looks
		// for.
		InstrumentGroupRuleSetting group = new InstrumentGroupRuleSetting();
		group.setDefaultSource("SRC");
		SourceRuleSetting rules = new SourceRuleSetting();
		rules.addInstrumentGroupRuleSetting(group);
		// Both objects share this provider type id, so they are handled the same way except that
		// only one has rules.
		Integer view = TDataProviderTypeType.DataProviderType.MO_SOURCE_SETTING.getId();
		ManagedObject withRulesMo = ManagedObjectBuilder.init(TDataProviderType.INSTANCE).set(TDataProviderType.ID, 1)
				.set(TDataProviderType.DATA_PROVIDER_TYPE_ID, view).set(TDataProviderType.RULES, rules.toXml()).getMo();
		// No RULES are set, so this object starts with no rules.
		ManagedObject withoutRulesMo = ManagedObjectBuilder.init(TDataProviderType.INSTANCE).set(TDataProviderType.ID, 2)
				.set(TDataProviderType.DATA_PROVIDER_TYPE_ID, view).getMo();
		MoSet moSet = MoSetBuilder.init(Locale.ENGLISH).add(withRulesMo).add(withoutRulesMo).getMoSet();
		SourceManagementModel model = new SourceManagementModel(MoPanelContextBuilder.createFullPanelContext(null, moSet,
				new MoSelectionHandler(), BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.ENGLISH), false));

		// Selecting without rules, then with rules, then without again is the order under test: it
		// would carry SRC over if the previous source's settings leaked into the current one.
		model.selectSourceSetting(withoutRulesMo);
		model.selectSourceSetting(withRulesMo);
		model.selectSourceSetting(withoutRulesMo);
		// The edit gives withoutRulesMo a change for the commit to process.
		moSet.update(withoutRulesMo.getKey(), TDataProviderType.EXT_NAME, "B");
		model.commit();

		// The RULES text is searched for SRC, the default source of the other object's group.
		assertFalse(moSet.getMo(withoutRulesMo.getKey()).get(TDataProviderType.RULES).contains("SRC"));
	}
}
