package com.brabetor.gui;

/**
 * used to limit the number of characters of input fields
 */
public interface MaxCharactersProvider {
	/**
	 * Shared provider meaning no limit, since null max is treated as unlimited.
	 */
	MaxCharactersProvider NULL = new ConstantMaxCharactersProvider(null);

	Integer getMaxCharacters();

	class ConstantMaxCharactersProvider implements MaxCharactersProvider {
		private final Integer maxCharacters;

		public ConstantMaxCharactersProvider(final Integer maxCharacters) {
			this.maxCharacters = maxCharacters;
		}

		public Integer getMaxCharacters() {
			return maxCharacters;
		}
	}
}
