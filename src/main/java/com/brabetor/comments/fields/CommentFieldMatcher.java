/*
 * Finds known field keys in a comment text. The constructor scans the whole text once: find()
 * walks the CommentField.PATTERN candidates and keeps those the repository says exist, and findAll
 * records each one with its start and end index. processFromLastToFirst passes the stored matches
 * to a functor. isInsideAMatch tests positions against them and leaves the hit's bounds for the
 * two getters. The matches are never recomputed, so later changes to the text are not seen.
 */
package com.brabetor.comments.fields;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;

public class CommentFieldMatcher {
    private final String text;
    private final CommentFieldsRepository commentFieldsRepository;
    private Matcher matcher;
    private String stringFound;
    private int currentStartIndex;
    private int currentEndIndex;

    public interface CommentFieldFunctor {
	void process(String stringFound, int startIndex, int endIndex,
		Date beginDate, Date endDate);
    }

    private static class MatchedData {
	private final int startIndex;
	private final int endIndex;
	private final String stringFound;

	private MatchedData(int startIndex, int endIndex, String stringFound) {
	    this.startIndex = startIndex;
	    this.endIndex = endIndex;
	    this.stringFound = stringFound;
	}
    }

    private final List<MatchedData> matches = new ArrayList<>();

    public CommentFieldMatcher(String text,
	    CommentFieldsRepository commentFieldsRepository) {
	this.text = text;
	this.commentFieldsRepository = commentFieldsRepository;
	initialize();
	findAll();
    }

    public void processFromLastToFirst(
	    CommentFieldFunctor commentFieldFunctor, Date beginDate,
	    Date endDate) {
	// Reverses a copy of the stored list, so every call processes from last to first. Going from
	// last to first keeps earlier indices valid while the functor edits the text.
	List<MatchedData> reversedMatches = new ArrayList<>(matches);
	Collections.reverse(reversedMatches);
	for (MatchedData match : reversedMatches) {
	    commentFieldFunctor.process(match.stringFound, match.startIndex,
		    match.endIndex, beginDate, endDate);
	}

    }

    /**
     * A position counts only if it is strictly between start and end. For "a#X.y#b", where "#X.y#"
     * is known and spans 1 to 6, positions 2 to 5 are inside but 1 and 6 are not. The first hit
     * sets the current bounds; on false they keep their earlier values, so read the getters only
     * after true.
     */
    public boolean isInsideAMatch(int... indexPositions) {
	for (MatchedData match : matches) {
	    for (int indexPosition : indexPositions) {
		if (indexPosition > match.startIndex
			&& indexPosition < match.endIndex) {
		    currentStartIndex = match.startIndex;
		    currentEndIndex = match.endIndex;
		    return true;
		}
	    }
	}
	return false;
    }

    public int getCurrentStartIndex() {
	return currentStartIndex;
    }

    public int getCurrentEndIndex() {
	return currentEndIndex;
    }

    private void initialize() {
	currentStartIndex = 0;
	// An end index of 1 makes the first find() search from index 0.
	currentEndIndex = 1;
	stringFound = null;
	matcher = CommentField.PATTERN.matcher(text);
    }

    private void findAll() {
	while (find()) {
	    matches.add(new MatchedData(currentStartIndex, currentEndIndex,
		    stringFound));
	}
    }

    // Restarts one character before the previous end so a closing delimiter
    // can also open the next candidate.
    private boolean find() {
	// A candidate is at least two characters long, so each search starts past the previous start
	// and the loop ends. In "#a#b#", after an unknown "#a#" at 0 to 3, the search resumes at 2 and
	// finds "#b#".
	while (matcher.find(currentEndIndex - 1)) {
	    currentStartIndex = matcher.start();
	    currentEndIndex = matcher.end();
	    stringFound = text.substring(currentStartIndex, currentEndIndex);
	    // Candidates the repository doesn't know are skipped, and the scan continues from their
	    // closing delimiter.
	    if (commentFieldsRepository.exists(stringFound)) {
		return true;
	    }
	}
	return false;
    }

}
