/*
 * Dialog bound to a location list item and shown in a context; dismiss listeners receive that
 * item.
 */
package app.dialog;

import android.content.Context;

public interface Dialog2 {
   void addListener(Dialog2.DismissListener listener);

   void bind(LocationListItem item);

   void dismiss();

   void show(Context context);

   public interface DismissListener {
      void onDismiss(LocationListItem item);
   }
}
