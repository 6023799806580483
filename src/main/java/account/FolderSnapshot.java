/*
 * Groups one mail folder with a list of string and long pairs that starts empty.
 */
package account;

import android.util.Pair;

import app.mail.model.MailFolder;

import java.util.ArrayList;
import java.util.List;

final class FolderSnapshot {
    MailFolder folder;

    List<Pair<String, Long>> pairs = new ArrayList<Pair<String, Long>>();
}
