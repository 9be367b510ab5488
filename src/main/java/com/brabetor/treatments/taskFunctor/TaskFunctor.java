package com.brabetor.treatments.taskFunctor;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.setting.SettingFinder;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Cette classe représente une task
 * C'est elle qui s'occupe de :
 * - dire quel type fait elle référence
 * - dire quels workflow sont visé par cette task
 * - éventuellement de redéfinir les modes multi sur les prompts ID
 * - de dire si la tache demande des paramètres ou non via {@link #doesTaskRequestParameters}
 * - de détecter l'objetType du prompt Id
 */
public interface TaskFunctor {

	/**
	 * Donne la liste des workflows auxquelles la tâche peut s'appliquer
	 */
	List<TProcessTemplateTypeType.MoTProcessTemplateType> getWorkflowTypes();

	/**
	 * Le targetType référencé par la tâche.
	 */
	ObjectType getTreatmentType();


	/**
	 * Indique si la tâche demande des paramètres
	 */
	boolean doesTaskRequestParameters();

	/**
	 * Donne l'objet type cible pour faire la navigation du prompt ID vers une valeur.
	 *
	 * @return l'objet type du prompt, null par défaut
	 */
	@Nullable
	default ObjectType getObjectTypePrompt(final ManagedObject processTaskParamMo,final SettingFinder settingFinder) {
		// Returning null means no object type is used to navigate from the prompt id.
		return null;
	}

	/**
	 * Indique s'il faut passer les prompts en multimode sur une task
	 */
	default boolean isMultiPrompt(final Integer promptId) {
		// By default no prompt is switched to multi mode; implementations override this for each
		// prompt id.
		return false;
	}

	/**
	 * Si la tache ne demande pas de paramètres.
	 */
	public static interface TaskFunctorWithoutParameters extends TaskFunctor {
		@Override
		default boolean doesTaskRequestParameters() {
			return false;
		}
	}

	/**
	 * Both this and the static-prompt variant answer true; only the interface type tells them
	 * apart.
	 */
	public static interface TaskFunctorWithoutStaticPromptIdParameters extends TaskFunctor {
		@Override
		default boolean doesTaskRequestParameters() {
			return true;
		}
	}

	public static interface TaskFunctorWithStaticPromptIdParameters extends TaskFunctor {
		@Override
		default boolean doesTaskRequestParameters() {
			return true;
		}
	}

	/**
	 * The parameter id comes through a link to the wftaskparamtype, given by
	 * getWfTaskParamTypeLinkId.
	 */
	public static interface TaskFunctorWithParameterIdInWfTaskParamType extends TaskFunctor {
		/**
		 * Indique que la tache demande des paramètres.
		 */
		@Override
		default boolean doesTaskRequestParameters() {
			return true;
		}

		/**
		 * May return null when the prompt id has no target type to navigate to.
		 */
		@Nullable
		ObjectType getTargetTypeForPromptId();

		/**
		 * Donne le lien vers le wftaskparamtype
		 */
		LinkField getWfTaskParamTypeLinkId();
	}
}
