package app.mime;

import android.text.Annotation;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.xml.sax.XMLReader;

/**
 * A TagHandler for Html.fromHtml() that removes the contents of ignored tags
 * and adds newlines for block tags.
 */
class HiddenSpanTagHandler implements Html.TagHandler {
    // Any text contained within these tags will be removed from displayed messages.
    private final static Set<String> ignoredTags;
    // Any text contained with these tags is a block element. Thus, they add a newline to
    // seperate themselves from the previous paragraph.
    private final static Set<String> blockTags;
    /**
     * The key and value together mark the spans this handler creates, so other Annotation spans in
     * the output are left alone.
     */
    private static final String LIGHTMAIL_ANNOTATION = "LIGHTMAIL_ANNOTATION";
    private static final String HIDDENSPAN_VALUE = "hiddenSpan";

    static {
        // a <!...> is a doctype and should be ignored
        Set<String> t1 = new HashSet<String>();
        t1.add("style");
        t1.add("script");
        t1.add("title");
        t1.add("!");
        ignoredTags = Collections.unmodifiableSet(t1);
        Set<String> t2 = new HashSet<String>();
        t2.add("li");
        t2.add("dd");
        t2.add("div");
        t2.add("dl");
        t2.add("form");
        t2.add("h1");
        t2.add("h2");
        t2.add("h3");
        t2.add("h4");
        t2.add("h5");
        t2.add("h6");
        t2.add("p");
        t2.add("hr");
        t2.add("ol");
        t2.add("pre");
        t2.add("br");  // insert newline on <br>
        t2.add("ul");
        t2.add("table");
        t2.add("article");
        t2.add("aside");
        t2.add("blockquote");
        t2.add("section");
        t2.add("hgroup");
        blockTags = Collections.unmodifiableSet(t2);
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // Tags are matched in lowercase, so <P> and <p> are treated the same.
        String lcTag = tag.toLowerCase(Locale.US);
        // hr acts only on its opening tag. Other block tags append a newline on both opening and
        // closing, so <p>x</p> gives "\nx\n".
        if (lcTag.equals("hr") && opening) {
            output.append("_____________________________________________\n");
        } else if (ignoredTags.contains(lcTag)) {
            handleHiddenSpan(opening, output);
        } else if (blockTags.contains(lcTag)) {
            output.append("\n");
        }
    }

    private void handleHiddenSpan(boolean opening, Editable output) {
        final int len = output.length();
        // The zero-length MARK_MARK span stays at this offset while later text is appended after
        // it, so its start records where the hidden content begins.
        if (opening) {
            // Mark where the hidden content starts; it is deleted when the tag closes.
            output.setSpan(new Annotation(LIGHTMAIL_ANNOTATION, "hiddenSpan"), len, len,
                    Spannable.SPAN_MARK_MARK);
        } else {
            // The search runs from the end, so a closing tag pairs with the innermost still-open
            // hidden tag.
            Object hiddenSpan = findHiddenSpan(output);

            // Retrieve the hiddenSpan and remove it.
            if (hiddenSpan != null) {
                int where = output.getSpanStart(hiddenSpan);
                output.removeSpan(hiddenSpan);
                // Everything from the mark to the current end is deleted, including text produced
                // by tags nested inside.
                output.delete(where, len);
            }
        }
    }

    /**
     * Returns an Object representing the tag denoting the start of an HTML hidden element.
     */
    private Object findHiddenSpan(Editable text) {
        Object[] objs = text.getSpans(0, text.length(), Annotation.class);
        // Start from the end of the array to find the most recent unfinished HiddenSpan.
        for (int i = objs.length - 1; i >= 0; i--) {
            Annotation annotation = (Annotation) objs[i];
            // Flags are compared with ==, so only spans whose flags are exactly SPAN_MARK_MARK
            // qualify.
            if (text.getSpanFlags(objs[i]) == Spannable.SPAN_MARK_MARK
                    && annotation.getKey().equals(LIGHTMAIL_ANNOTATION)
                    && annotation.getValue().equals(HIDDENSPAN_VALUE)) {
                return objs[i];
            }
        }
        return null;
    }
}
