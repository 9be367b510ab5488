package com.brabetor.setting;

/**
 * The id conversions applied to an expert filter criterion when settings are exported (ids to
 * codes) and imported (codes back to ids). The name of a use case marks, in the exported criterion,
 * which conversion was applied. They are listed in the order they must be imported: the typology
 * type id before the typology constants that depend on it.
 */
public enum IdUseCase {
	SOURCE_RULE,
	TYPOGEN_TYPE_ID_RULE,
	TYPOGEN_CONSTANT_RULE,
	LINKFIELD_CONSTANT_RULE
}
