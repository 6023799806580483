package account;

import app.mail.model.EmailContact;

import java.util.List;

/**
 * Callback object to handle contact search result.
 */
public abstract interface SearchCallback
{
    /**
     * Called when the search is done.
     *
     * @param accountId       Account ID of contact cache.
     * @param emailAddrPrefix The string that was searched for.
     */
    void onResult(long accountId,
                  String emailAddrPrefix,
                  List<EmailContact> addrPrefixMatches,
                  List<EmailContact> nameHintMatches,
                  List<EmailContact> namePrefixMatches,
                  List<EmailContact> nameContainMatches,
                  List<EmailContact> addrStartMatches,
                  List<EmailContact> addrContainMatches,
                  List<EmailContact> labelStartMatches,
                  List<EmailContact> labelContainMatches,
                  List<EmailContact> domainStartMatches,
                  List<EmailContact> domainContainMatches);
}
