/*
 * Carries a search callback, an id, a tag and ten contact buckets, and hands them over in a single
 * onResult call when run. The lists are stored as given, so changing them before run changes what
 * the callback sees.
 */
package account;

import java.util.ArrayList;
import java.util.List;

final class SearchResultDispatcher implements Runnable
{
	final SearchCallback callback;
	final long accountId;
	final String tag;
	final List addressPrefixMatches;
	final List tagPrefixMatches;
	final List namePrefixMatches;
	final List nameContainsMatches;
	final List
			addressStartMatches,
			addressContainsMatches,
			domainStartMatches,
			domainContainsMatches,
			keywordPrefixMatches,
			keywordContainsMatches;

	/**
	 * Every argument is a raw List, so the compiler cannot catch two buckets passed in swapped
	 * positions. The order here, the fields and onResult must stay in step.
	 */
	SearchResultDispatcher(
			final SearchCallback callback,
			final long accountId,
			final String tag,
			final List addressPrefixMatches,
			final List tagPrefixMatches,
			final List namePrefixMatches,
			final List nameContainsMatches,
			final List addressStartMatches,
			final List addressContainsMatches,
			final List domainStartMatches,
			final List domainContainsMatches,
			final List keywordPrefixMatches,
			final List keywordContainsMatches)
	{
		this.callback = callback;
		this.accountId = accountId;
		this.tag = tag;
		this.addressPrefixMatches = addressPrefixMatches;
		this.tagPrefixMatches = tagPrefixMatches;
		this.namePrefixMatches = namePrefixMatches;
		this.nameContainsMatches = nameContainsMatches;
		this.addressStartMatches = addressStartMatches;
		this.addressContainsMatches = addressContainsMatches;
		this.domainStartMatches = domainStartMatches;
		this.domainContainsMatches = domainContainsMatches;
		this.keywordPrefixMatches = keywordPrefixMatches;
		this.keywordContainsMatches = keywordContainsMatches;
	}

	@Override
	public void run()
	{
		// A null bucket is replaced by a new empty list, so the callback always gets ten non-null
		// lists. They are passed in the same order, addressPrefixMatches first and
		// keywordContainsMatches last.
		this.callback.onResult(
				this.accountId, this.tag,
				this.addressPrefixMatches == null ? new ArrayList() : this.addressPrefixMatches,
				this.tagPrefixMatches == null ? new ArrayList() : this.tagPrefixMatches,
				this.namePrefixMatches == null ? new ArrayList() : this.namePrefixMatches,
				this.nameContainsMatches == null ? new ArrayList() : this.nameContainsMatches,
				this.addressStartMatches == null ? new ArrayList() : this.addressStartMatches,
				this.addressContainsMatches == null ? new ArrayList() : this.addressContainsMatches,
				this.domainStartMatches == null ? new ArrayList() : this.domainStartMatches,
				this.domainContainsMatches == null ? new ArrayList() : this.domainContainsMatches,
				this.keywordPrefixMatches == null ? new ArrayList() : this.keywordPrefixMatches,
				this.keywordContainsMatches == null ? new ArrayList() : this.keywordContainsMatches);
	}
}
