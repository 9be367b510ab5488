package com.brabetor.core.metamodel.metadescription.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * DataImport algorithm
 **/
@Retention(RetentionPolicy.SOURCE)
public @interface DIAlgorithm {
	
	/**
	 * Source-only marker for import stages; value names one stage, steps lets one element list
	 * several.
	 */
	Steps value() default Steps.NULL;

	/**
	 * The default is an array holding NULL, so an element without explicit steps still holds one
	 * entry.
	 */
	Steps[] steps() default {Steps.NULL};

	/**
	 * Constants are grouped by phase: XML parsing, session creation, extraction, transformation,
	 * load and post-commit. The leading word of each name (Extraction, Transformation, Load) shows
	 * which phase a sub-step belongs to, so new constants should keep that prefix and sit inside
	 * their group.
	 */
	public enum Steps {
		NULL,
		/**
		 * Unlike the constants that follow, this one has no description of its own.
		 */
		Xml_Parsing,
		/** Datas from DI_DICTIONARY referential loaded in memory**/
		Xml_Parsing_Dictionary,
		/** Configurations informations store in DI Format **/
		Xml_Parsing_DI_Format,
		/** Creation of a DI session (MO Type) with associated informations **/
		DI_Session_Creation,
		/** EXTRACTION : Specific process to execute before extraction of datas **/
		Pre_Extraction_Additionnal_Process,
		/** LOAD : Execution of a DI source creation task **/
		Extraction,
		/** Parse information datas for the construction of the extraction query **/
		Parse_Source_Info,
		/** Creation of a line on the DIS table containing the parameters as value of a given table column ('PARAMETER1','PARAMETER2',...) **/
		Extraction_DIS_Table_Rows_Insertion,
		/** Creation of parallel blocks for parallel load **/
		Parallel_Blocks_Creation,
		/** LOAD : Specific process to execute before transformation of datas **/
		Pre_Transformation_Additionnal_Process,
		/** Execution of a DI transformation task **/
		Transformation,
		/** Execution of a DI transformation task on a standard cursor **/
		Transformation_Single,
		/** Execution of a DI transformation task on a parallel cursor **/
		Transformation_In_Parallel,
		/** Set of datas transcodified in target table **/
		Transformation_Transcodification,
		/** Copy the link point windows into the real windows (ie the data windows) **/
		Transformation_External_Transcodification,
		/** Transcodification inside the object **/
		Transformation_Internal_Transcodification,
		/** Set of datas transformed with formula on the target table **/
		Transformation_Formula,
		/** Set of default values on the target table **/
		Transformation_Default_Values,
		/** Set of default values on a transposed target table **/
		Transformation_Default_Values_For_Transposed,
		/** Calculs rules automatics creation from metamodel **/
		Transformation_Rules_Automatic_Creation,
		/** LOAD : Specific process to execute before load of datas **/
		Pre_Load_Additionnal_Process,
		/** Execution of a DI load task **/
		Load,
		/** Perfom DI Load process in the case where all the data blocks are uploaded at a time **/
		Load_All_Blocks,
		/** Looking for duplicated Keys **/
		Load_Search_Duplicated,
		/** Searching for rules on the target object **/
		Load_Rules_Aggregation,
		/** Asynchronous executions rules session creation on target object**/
		Load_Rules_Prepare,
		/** Asynchronous executions of rules session creation on target object**/
		Load_Rules_Apply,
		/** Searching for rules on the target object **/
		Load_Rules_Before_Load,
		/** Searching for rules ByPass Creation on target object **/
		Load_Rules_By_Pass_Creation,
		/** Searching for rules during creation **/
		Load_Rules_Modification,
		/** Searching for rules after creation **/
		Load_Rules_After_Creation,
		/** Searching for rules after update **/
		Load_Rules_After_Update,
		/** Searching for rules post load **/
		Load_Rules_Post_Load,
		/** Searching for rules cancel the load and replacement objects **/
		Load_Rules_Cancel_And_Replace,
		/** Inner BD mecanism to control business rules defined in the metamodel**/
		Load_Rules_Check_Mo,
		/** Checking if object already exists, if not treating additional loading that depend on import mode like delete/insert **/
		Load_Check_Existing_Mo_Key,
		/** Linking object in case of creation ie chosen PK valuated **/
		Load_Control_Full_Keys,
		/** Managing the manual changes and interpretation of null values **/
		Load_Handle_Null_Values_And_Manual_Changes,
		/** operation dispatch **/
		Load_Operations_Dispatch,
		/** operation process **/
		Load_Operations_Process,
		/** LOAD : Specific process to execute at the end of Load **/
		End_Load_Additionnal_Process,
		/** Treatments to be done after Commit **/
		After_Commit_Additionnal_Process,
	
	}
}
