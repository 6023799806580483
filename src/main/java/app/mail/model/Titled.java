package app.mail.model;

/**
 * Interface implemented by some classes which could supply a title.
 */
public interface Titled {
    String getTitle();
}
