/*
 * Checked exception with a fixed message and no cause.
 */
package app.mail.parser;

@SuppressWarnings("serial")
public class BodyStructureException
    extends Exception
{
    public BodyStructureException()
    {
        super("BodyStructure Not Correct!");
    }
}
