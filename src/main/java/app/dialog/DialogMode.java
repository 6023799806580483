/*
 * Selects how many buttons ConfirmDialog builds: one, two or three.
 */
package app.dialog;

public enum DialogMode
{
	MODE_ONE_BUTTON,
	MODE_TWO_BUTTON,
	MODE_THREE_BUTTON
}
