package app.folder;

import com.syvafen.mail.widget.SubjectMode;

/**
 * The subject and body row of the compose list. moveToBegin holds whether the cursor starts in
 * front of the content.
 */
public class ComposeOptionItem implements ListEntry {

    public String subject;
    public String content;
    public SubjectMode mode;
    public boolean moveToBegin;

    public ComposeOptionItem(String subject, String content, SubjectMode mode, boolean moveToBegin) {
        this.subject = subject;
        this.content = content;
        this.mode = mode;
        this.moveToBegin = moveToBegin;
    }

    @Override
    public int getType() {
        return 2;
    }
}
