/*
 * Accepts file names that match a wildcard pattern such as "*.csv" regardless of letter case,
 * delegating the matching to commons-io's WildcardFileFilter.
 */
package com.brabetor.core.util.files.filter;

import com.brabetor.core.util.StringUtils;

import java.io.File;
import java.io.FilenameFilter;

import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.WildcardFileFilter;

/**
 * You can use wildcards like "*" or "?" in filter string.
 */
public class InsensitiveFilter implements FilenameFilter {

	private final FilenameFilter wildcardFilter;

	/**
	 *
	 * @param namingConvention joker
	 */
	public InsensitiveFilter(final String namingConvention) {
		// An empty pattern builds a filter that rejects every name, so no wildcard filter is made
		// from it.
		if (StringUtils.isEmptyString(namingConvention)) {
			wildcardFilter = (dir, name) -> false;
		} else {
			wildcardFilter = new WildcardFileFilter(namingConvention, IOCase.INSENSITIVE);
		}
	}

	@Override
	public boolean accept(final File dir, final String name) {
		return wildcardFilter.accept(dir, name);
	}
}
