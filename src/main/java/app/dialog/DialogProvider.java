/*
 * Supplies the Dialog2 instance to be shown.
 */
package app.dialog;

public interface DialogProvider {
   Dialog2 getDialog();
}
