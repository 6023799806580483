package app.folder;

/**
 * The quotation row of the compose list: the quoted original as HTML, or null until it is loaded.
 */
public class TextItem implements ListEntry {

    private String text;

    public TextItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public int getType() {
        return 3;
    }
}
