/*
 * An alert dialog with one message and a single positive button, labelled 确定, that only dismisses
 * it.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;

public class NoticeDialog extends AlertDialog {

    public NoticeDialog(Activity activity, String message) {
        super(activity);
        setMessage(message);
        setButton(BUTTON_POSITIVE, "确定", (dialog, which) -> dialog.dismiss());
    }
}
