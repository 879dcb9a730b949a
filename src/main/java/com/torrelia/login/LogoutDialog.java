/*
 * Builds a non-cancelable confirmation dialog with a fixed title, a logout message and two
 * buttons. The constructor inflates the layout, binds and colours the text views and sets the
 * content. Only then does it attach the click handlers, because they need the buttons found in
 * bindViews. Each button reports to the LogoutListener and then dismisses the dialog, which stays
 * hidden until show() is called.
 */
package com.torrelia.login;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torrora.android.sdk.R;

public class LogoutDialog {
    private LogoutListener listener;
    private Dialog dialog = null;
    private TextView titleView = null;
    private TextView messageView = null;
    private TextView leftButton = null;
    private TextView rightButton = null;

    public LogoutDialog(Context context, boolean isLogout, LogoutListener listener) {
        dialog = new Dialog(context, R.style.hw_activityDialog);
        // With cancel disabled, back presses and outside taps leave the dialog open, so the two
        // buttons are the only path that dismisses it.
        dialog.setCancelable(false);
        this.listener = listener;
        View dialogView = LayoutInflater.from(context).inflate(R.layout.qg_base_dialog, null, false);
        bindViews(dialogView, isLogout);
        dialog.setContentView(dialogView);
        setListeners();
    }

    private void bindViews(View view, boolean isLogout) {
        titleView = view.findViewById(R.id.dialog_txt_title);
        messageView = view.findViewById(R.id.dialog_txt_message);
        leftButton = view.findViewById(R.id.dialog_left_btn);
        rightButton = view.findViewById(R.id.dialog_right_btn);
        titleView.setTextColor(view.getResources().getColor(R.color.hw_dialog_title_textColor));
        messageView.setTextColor(view.getResources().getColor(R.color.hw_dialog_content_textColor));
        titleView.setText(R.string.qg_user_center_logout_dialog_title);
        messageView.setText(R.string.hw_accountCenter_msg_logout);
    }

    public void show() {
        dialog.show();
    }

    public interface LogoutListener {
        void onCancel();

        void onConfirm();
    }

    /**
     * Must run after bindViews. The left button maps to onCancel and the right one to onConfirm,
     * and the listener is called before dismiss.
     */
    public void setListeners() {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogoutDialog.this.listener.onCancel();
                LogoutDialog.this.dialog.dismiss();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogoutDialog.this.listener.onConfirm();
                LogoutDialog.this.dialog.dismiss();
            }
        });
    }
}
