package com.brabetor.client.datamgt.util;

import com.brabetor.interfaces.datamgt.ws.util.db.datawrapper.Result;

import java.util.List;

/**
 * Results renderer class
 */
public final class ResultRendererFactory {


	/**
	 * Create a renderer, counting the results that carry a data wrapper (SELECT)
	 * and the other non-null results
	 * 
	 * @param result
	 * @return
	 */
	public static ResultRenderer create(List<Result> result) {
		ResultRenderer rend = null;
		// Results with a data wrapper count as SELECTs; other non-null results count as other
		// statements.
		int cptSelect = 0, cptOther = 0;

		if (result != null) {
			for (Result element : result) {
				// Null entries are skipped and counted nowhere.
				if (element == null) {
					continue;
				}
				if (element.getDataWrapper() != null) {
					cptSelect++;
				}
				else {
					cptOther++;
				}
			}
		}
		// A null list leaves both counts at zero and chooses the text renderer.
		rend = chooseRenderer(cptSelect, cptOther, result);
		return rend;
	}

	/**
	 * Choose a renderer depending on the result
	 * 
	 * @param cptSelect
	 * @param cptOther
	 * @param result
	 * @return
	 */
	private static ResultRenderer chooseRenderer(int cptSelect, int cptOther, List<Result> result) {
		ResultRenderer rend;
		if (cptSelect == 0 && cptOther == 0) {
			// no non-null result -> TextAreaResultRenderer
			rend = new TextAreaResultRenderer(result);
		}
		else if (cptSelect == 0 && cptOther > 0) {
			// table with only queries that return no data wrapper -> StaticTableRenderer
			rend = new StaticTableResultRenderer(result);
		}
		else if (cptSelect == 1 && cptOther == 0 && selectWithLines(result.get(0))) {
			// Reached only for one SELECT with rows and nothing else, where result.get(0) is that
			// SELECT unless nulls come before it.
			rend = new DynamicTableResultRenderer(result);
		}
		else {
			// Mixed results, several SELECTs or an empty SELECT are shown as text.
			rend = new TextAreaResultRenderer(result);
		}
		return rend;
	}

	/**
	 * select with lines
	 * 
	 * @param result
	 * @return
	 */
	private static boolean selectWithLines(Result result) {
		boolean isOk = false;
		// A null result or a row count of zero or less gives false.
		if (result != null && result.getNumberOfLine() > 0) {
			isOk = true;
		}
		return isOk;
	}

}
