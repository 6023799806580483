/*
 * Ranks a list of EmailContact items against a query into ten match buckets and posts them with
 * ContactSearcher.postResult. Each contact lands in at most one bucket, because the if/else chain
 * tries the stronger matches first and stops at the first hit. The buckets are posted even when
 * matching throws, holding whatever was sorted before the failure.
 */
package account;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.mail.model.EmailContact;

final class ContactSearchTask implements Runnable
{
	final String query;
	final List items;
	final SearchCallback callback;
	final String tag;
	final long requestId;

	ContactSearchTask(
			final String query,
			final List items,
			final SearchCallback callback,
			final String tag,
			final long requestId)
	{
		this.query = query;
		this.items = items;
		this.callback = callback;
		this.tag = tag;
		this.requestId = requestId;
	}

	@Override
	public void run()
	{
		final List addressPrefixMatches;
		final List tagPrefixMatches;
		final List namePrefixMatches;
		final List

				nameContainsMatches,
				addressStartMatches,
				addressContainsMatches,
				domainStartMatches,
				domainContainsMatches,
				keywordPrefixMatches,
				keywordContainsMatches;

		List result;

		String s = this.query;
		boolean splitAddress = false;

		String addressQuery = s;
		addressPrefixMatches = new ArrayList();
		tagPrefixMatches = new ArrayList();
		namePrefixMatches = new ArrayList();
		nameContainsMatches = new ArrayList();
		addressStartMatches = new ArrayList();
		addressContainsMatches = new ArrayList();
		domainStartMatches = new ArrayList();
		domainContainsMatches = new ArrayList();
		keywordPrefixMatches = new ArrayList();
		keywordContainsMatches = new ArrayList();
		// With "ann@ex", the middle '@' gives addressQuery "annex" and splitAddress true, because
		// address below is localPart + domain with no '@'. s keeps the '@', so the name and part
		// checks later use "ann@ex". With "@ex" or "ex@", only "ex" is matched.
		int index = s.indexOf('@');
		try {
			// A leading or trailing '@' is dropped; one in the middle splits the query into local part and domain
			if (index >= 0) {
				if (index == 0) {
					s = s.substring(1);
				} else if (index == s.length() - 1) {
					s = s.substring(0, index);
				} else {
					addressQuery = s.substring(0, index) + s.substring(index + 1);
					splitAddress = true;
				}
			}

			result = this.items;
			Iterator iterator = result.iterator();
			for (; iterator.hasNext(); ) {
				EmailContact emailcontact = (EmailContact) iterator.next();
				if (emailcontact == null) {
					continue;
				}
				// Display name and both nickname sets are lowercased with Locale.US, while
				// localPart and domain are compared as returned.
				String displayName = emailcontact.getDisplayName().toLowerCase(Locale.US);
				String localPart = emailcontact.getLocalPart();
				String domain = emailcontact.getDomain();
				// Sets drop repeated nicknames. Their order does not matter, since each loop only
				// asks whether any entry matches.
				Set<String> labelSet = new HashSet<>();
				Iterator<String> labelSource = emailcontact.getOldNicknames().iterator();
				for (; labelSource.hasNext(); ) {
					labelSet.add(labelSource.next().toLowerCase(Locale.US));
				}


				Set<String> aliasSet = new HashSet<>();
				Iterator<String> aliasSource = emailcontact.getNicknamePinyins().iterator();
				for (; aliasSource.hasNext(); ) {
					aliasSet.add(aliasSource.next().toLowerCase(Locale.US));
				}


				final String address = localPart + domain;

				// Priority order is full address prefix (split queries only), display name prefix,
				// getNicknamePinyins prefix, local part prefix, name contains, local part
				// contains, domain prefix, domain contains, getOldNicknames prefix, then
				// getOldNicknames contains. A contact matching none of these is left out.
				if (splitAddress && address.startsWith(addressQuery)) {
					addressPrefixMatches.add(emailcontact);
				} else if (displayName.startsWith(s)) {
					namePrefixMatches.add(emailcontact);
				} else {
					boolean aliasMatched = false;
					final Iterator aliasIterator = aliasSet.iterator();
					for (; aliasIterator.hasNext(); ) {
						if (!(((String) aliasIterator.next()).startsWith(s))) {
							continue;
						}

						tagPrefixMatches.add(emailcontact);
						aliasMatched = true;
						break;
					}

					if (!aliasMatched) {
						if (localPart.startsWith(s)) {
							addressStartMatches.add(emailcontact);
						} else if (displayName.contains(s)) {
							nameContainsMatches.add(emailcontact);
						} else if (localPart.contains(s)) {
							addressContainsMatches.add(emailcontact);
						} else if (domain.startsWith(s)) {
							domainStartMatches.add(emailcontact);
						} else if (domain.contains(s)) {
							domainContainsMatches.add(emailcontact);
						} else {
							boolean labelMatched = false;
							final Iterator labelIterator = labelSet.iterator();
							for (; labelIterator.hasNext(); ) {
								if (!(((String) labelIterator.next()).startsWith(s))) {
									continue;
								}

								keywordPrefixMatches.add(emailcontact);
								labelMatched = true;
								break;
							}

							// The contains pass runs only when no label had the query as a prefix,
							// so a contact is never added to both label buckets.
							if (!labelMatched) {
								for (final String label : labelSet) {
									if (label.contains(s)) {
										keywordContainsMatches.add(emailcontact);
										break;
									}
								}
							}
						}
					}
				}
			}
		} catch (Throwable t) {
			// Any exception stops the scan, so contacts not yet visited are not ranked; the result
			// is still posted below.
			;
		}

		ContactSearcher.postResult(
				this.callback, this.tag, this.requestId,
				addressPrefixMatches,
				tagPrefixMatches, namePrefixMatches,
				nameContainsMatches,
				addressStartMatches,
				addressContainsMatches,
				domainStartMatches,
				domainContainsMatches,
				keywordPrefixMatches,
				keywordContainsMatches);
	}
}
