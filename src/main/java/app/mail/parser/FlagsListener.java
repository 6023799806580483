package app.mail.parser;

import app.mail.model.EmailIdentity;

import java.util.Set;

/**
 * Listener for changed flags
 */
public interface FlagsListener {
    /**
     * Called when flags were changed.
     *
     * @param changedFlags
     *            The set of the identities whose flags were changed.
     */
    void onFlagsChanged(Set<EmailIdentity> changedFlags);
}
