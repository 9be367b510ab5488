/*
 * Builds the risk multifactor check panel for a workflow task whose configuration prompt already
 * holds "99", and checks that the builder leaves that value as it was. The task and its parameter
 * row exist only in the MoSet. The MoAccess is a proxy that answers getDescriptionHandler and
 * returns null for everything else, so nothing the builder asks for can be loaded.
 */
package com.brabetor.client.checks.risk;

import static org.junit.Assert.assertEquals;

import com.brabetor.client.workflow.PanelParameterUtils;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.workflow.WFTaskParamType;
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.metamodel.workflow.WFTaskType;

import java.lang.reflect.Proxy;
import java.util.Locale;

import org.junit.Test;

/**
 * The check's panel is built for a stored configuration that is not loaded.
 */
public class RiskMultifactorCheckPanelBuilderTest {

	@Test
	public void aStoredConfigurationThatIsNotLoadedKeepsItsPrompt() {
		// Loads the type repository before any metamodel type is used; the result is not kept.
		BrabetorTypesRepository.get();
		MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.ENGLISH);
		// The task points to parameter 2, the row added next and the first argument of
		// createPromptKey.
		ManagedObject taskMo = ManagedObjectBuilder.init(WFTaskType.INSTANCE).set(WFTaskType.ID, 1).set(WFTaskType.TASK_PARAM_ID, 2).getMo();
		MoSet moSet = MoSetBuilder.init(Locale.ENGLISH).add(taskMo)
				.add(ManagedObjectBuilder.init(WFTaskParamType.INSTANCE).set(WFTaskParamType.ID, 2).getMo()).getMoSet();
		Key configPromptKey = PanelParameterUtils.createPromptKey(2, 1, 1, moSet);
		// The stored configuration value that the builder must not overwrite.
		moSet.update(configPromptKey, WFTaskPromptType.VALUE, "99");
		MoAccess moAccess = (MoAccess) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MoAccess.class},
				(proxy, method, args) -> "getDescriptionHandler".equals(method.getName()) ? descriptionHandler : null);

		// The built panel is not kept; only the prompt row in the shared MoSet is checked.
		RiskMultifactorCheckPanelBuilder.create(taskMo, moSet, moAccess, false, false);

		assertEquals("99", moSet.getMo(configPromptKey).get(WFTaskPromptType.VALUE));
	}
}
