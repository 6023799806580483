/*
 * Receives the start of an address search and later its matched results for the same query.
 */
package com.syvafen.mail.helper;

import app.folder.MatchedAddress;

import java.util.List;

public interface SearchCallback {
    void onSearchStart(String query);

	void onResults(List<MatchedAddress> results, String query);
}
