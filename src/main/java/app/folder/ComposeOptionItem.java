package app.folder;

import com.syvafen.mail.widget.SubjectMode;

/**
 * The subject and body row of the compose list. richText holds whether the cursor starts in front
 * of the content.
 */
public class ComposeOptionItem implements ListEntry {

    public String subject;
    public String content;
    public SubjectMode mode;
    public boolean richText;

    public ComposeOptionItem(String subject, String content, SubjectMode mode, boolean richText) {
        this.subject = subject;
        this.content = content;
        this.mode = mode;
        this.richText = richText;
    }

    @Override
    public int getType() {
        return 2;
    }
}
