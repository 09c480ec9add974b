/*
 * A titleless confirmation dialog built from layout dialog_cstwarn with a transparent window
 * background. showDialogAndSureOrCancel sets the texts, stores the requestFlag and callbacks used
 * by the next click, and shows the dialog. The back key and outside touches do not close it, so
 * only the two buttons do. One instance can be reused, since each show call replaces the stored
 * flag and callback.
 */
package customviews;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.nortatra.familytree.R;

/**
 * Confirm dialog: a message with a cancel and a sure button. Sure calls sureAction() and then
 * sureAndCancleAction(requestFlag); cancel calls cancelAction(). Either closes the dialog.
 */
public class CstWarnDialog extends Dialog {

    private TextView tv_msg;
    private TextView tv_cancel;
    private TextView tv_sure;
    /**
     * A value chosen by the caller and handed back to sureAndCancleAction, so that one
     * DialogAction can tell which request was confirmed.
     */
    private int requestFlag;
    /**
     * May be null; the buttons then only close the dialog.
     */
    private DialogAction dialogAction;

    public CstWarnDialog(Context context) {
        super(context);
        // This must come before setContentView, because requesting a window feature after the
        // content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_cstwarn);
        // The transparent background removes the default dialog frame, so only the layout's own
        // background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
        tv_msg = (TextView) findViewById(R.id.cstwarn_tv_msg);
        tv_cancel = (TextView) findViewById(R.id.cstwarn_tv_cancel);
        tv_sure = (TextView) findViewById(R.id.cstwarn_tv_sure);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the callback runs, so a callback can show this dialog
                // again.
                dismiss();
                if (dialogAction != null) {
                    dialogAction.cancelAction();
                }
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (dialogAction != null) {
                    // sureAction runs first, then sureAndCancleAction with the flag from the
                    // latest show call.
                    dialogAction.sureAction();
                    dialogAction.sureAndCancleAction(requestFlag);
                }
            }
        });
    }

    /**
     * Shows the message; null button texts fall back to "确定" and "取消". requestFlag is handed
     * back to sureAndCancleAction.
     */
    public void showDialogAndSureOrCancel(String msg, int requestFlag, String sureText, String cancelText, DialogAction dialogAction) {
        this.requestFlag = requestFlag;
        this.dialogAction = dialogAction;
        tv_msg.setText(msg);
        // Only null falls back to the default text; an empty string is shown as empty.
        tv_sure.setText(sureText == null ? "确定" : sureText);
        tv_cancel.setText(cancelText == null ? "取消" : cancelText);
        show();
    }

    public interface DialogAction {
        void sureAction();

        void sureAndCancleAction(int requestFlag);

        void cancelAction();
    }
}
