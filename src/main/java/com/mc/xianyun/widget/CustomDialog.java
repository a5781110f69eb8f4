/*
 * Factory methods that build themed dialogs from layouts: photo source, book search mode, a report
 * action, enrollment year with education level, comment entry and payment. Each factory wires its
 * buttons to send the choice to a DialogListener, then dismiss the dialog. Each centers the window
 * and sets its width from Utils.SCREENWIDTH minus a margin. The dialog is returned unshown, so the
 * caller must call show. The year/level dialog keeps its selection in static fields that every
 * such dialog shares.
 */
package com.mc.xianyun.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mc.xianyun.R;
import com.mc.xianyun.utils.Utils;

public class CustomDialog extends Dialog {
    /**
     * Set only by the one-argument constructor; dialogs built through the themed constructor, as
     * every factory here does, leave it null.
     */
    Context dContext;


    public CustomDialog(Context context) {
        super(context);
        this.dContext = context;
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Reports "camera" or "file" through the listener, then dismisses.
     */
    public static CustomDialog createPhotoDialog(Context mContext, final DialogListener photoDialogListener) {
        final CustomDialog dialog = new CustomDialog(mContext, R.style.CustomDialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_avatar, null);
        dialog.setContentView(view);

        TextView btnCamera = (TextView) view.findViewById(R.id.btn_camera);
        TextView btnFile = (TextView) view.findViewById(R.id.btn_file);

        btnCamera.setOnTouchListener(Utils.TouchDark);
        btnFile.setOnTouchListener(Utils.TouchDark);

        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, while the dialog is still showing.
                photoDialogListener.showDialog("camera");
                dialog.dismiss();
            }

        });

        btnFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoDialogListener.showDialog("file");
                dialog.dismiss();
            }

        });

        // Width is the screen minus a margin on each side. For example, a 1080 px screen with a 40
        // px margin gives 1000; the cast drops any fraction.
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        dialog.getWindow().getAttributes().width = (int) (Utils.SCREENWIDTH - 2 * mContext
                .getResources().getDimension(R.dimen.dialog_margin));
        return dialog;
    }

    /**
     * Reports "1" for the name button and "2" for the ISBN button.
     */
    public static CustomDialog createSearchBookDialog(Context mContext, final DialogListener listener) {
        final CustomDialog dialog = new CustomDialog(mContext, R.style.CustomDialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_search_book, null);
        dialog.setContentView(view);

        TextView btnName = (TextView) view.findViewById(R.id.btn_name);
        TextView btnIsbn = (TextView) view.findViewById(R.id.btn_isbn);

        btnName.setOnTouchListener(Utils.TouchDark);
        btnIsbn.setOnTouchListener(Utils.TouchDark);

        btnName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.showDialog("1");
                dialog.dismiss();
            }

        });

        btnIsbn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.showDialog("2");
                dialog.dismiss();
            }

        });

        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        dialog.getWindow().getAttributes().width = (int) (Utils.SCREENWIDTH - 2 * mContext
                .getResources().getDimension(R.dimen.dialog_margin));
        return dialog;
    }


    /**
     * Single-option menu that reports "report".
     */
    public static CustomDialog createPdMoreDialog(Context mContext, final DialogListener listener) {
        final CustomDialog dialog = new CustomDialog(mContext, R.style.CustomDialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_pd_more, null);
        dialog.setContentView(view);

        TextView btnReport = (TextView) view.findViewById(R.id.btn_report);

        btnReport.setOnTouchListener(Utils.TouchDark);

        btnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.showDialog("report");
                dialog.dismiss();
            }

        });

        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        dialog.getWindow().getAttributes().width = (int) (Utils.SCREENWIDTH - 2 * mContext
                .getResources().getDimension(R.dimen.dialog_margin));
        return dialog;
    }


    /**
     * Shared by every enrollment dialog; 0 means nothing has been picked yet.
     */
    public static int ruxue_year = 0;
    public static int xueli = 0;

    /**
     * Builds two pickers: enrollment year and education level. OK is accepted only when both are
     * non-zero, and the result is sent as "year;levelIndex".
     */
    public static Dialog createRuxueSelectDialog(final Context mContext, int now_year, final DialogListener listener) {
        final CustomDialog dialog = new CustomDialog(mContext,
                R.style.CustomDialog);
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_ruxue, null);
        dialog.setContentView(view);

        // Index 0 is a prompt label, and indexes 1 to 6 are now_year down to now_year - 5; with
        // now_year N, index 3 shows N - 2.
        final String[] ruxues = {"入学年份", String.valueOf(now_year), String.valueOf(now_year - 1), String.valueOf(now_year - 2),
                String.valueOf(now_year - 3), String.valueOf(now_year - 4), String.valueOf(now_year - 5)
        };

        NumberPicker ruxuepicker = (NumberPicker) view.findViewById(R.id.ruxue_picker);
        // Resets the shared selection so a choice from an earlier dialog doesn't satisfy this
        // one's check.
        ruxue_year = 0;
        xueli = 0;
        ruxuepicker.setDisplayedValues(ruxues);
        ruxuepicker.setMinValue(0);
        ruxuepicker.setValue(0);
        // The maximum is the last index, 6, so all seven labels are reachable.
        ruxuepicker.setMaxValue(ruxues.length - 1);

        ruxuepicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Index 0 is the label, so scrolling back to it keeps the last real year instead
                // of clearing it.
                if (newVal > 0) {
                    ruxue_year = Integer.valueOf(ruxues[newVal]);
                }
            }
        });

        // Education levels come from a string array resource; xueli stores the picked index, not
        // the text, and index 0 counts as unselected.
        final String[] xuelis = mContext.getResources().getStringArray(R.array.array_xueli);
        NumberPicker xuelipicker = (NumberPicker) view.findViewById(R.id.xueli_picker);
        xuelipicker.setDisplayedValues(xuelis);
        xuelipicker.setMinValue(0);
        ruxuepicker.setValue(0);
        xuelipicker.setMaxValue(xuelis.length - 1);

        xuelipicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (newVal > 0) {
                    xueli = newVal;
                }
            }
        });

        TextView btnOk = (TextView) view.findViewById(R.id.btn_ok);

        btnOk.setOnTouchListener(Utils.TouchDark);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ruxue_year == 0 || xueli == 0) {
                    Utils.showToast(mContext, R.string.no_select);
                } else {
                    // For example, the year at index 1 and education index 2 give now_year
                    // followed by ";2".
                    listener.showDialog(ruxue_year + ";" + xueli);
                    dialog.dismiss();
                }
            }

        });

        Window window = dialog.getWindow();
        window.getAttributes().gravity = Gravity.CENTER;
        // Only one margin is subtracted here, so this dialog is wider than the photo, search and
        // report dialogs.
        window.getAttributes().width = (int) (Utils.SCREENWIDTH - mContext
                .getResources().getDimension(R.dimen.dialog_margin));
        return dialog;
    }


    /**
     * to_realname must not be null, since equals is called on it; a non-empty name becomes the
     * input hint "回复name:".
     */
    public static CustomDialog createCommentDialog(final Context mContext, final DialogListener listener, String to_realname) {
        final CustomDialog dialog = new CustomDialog(mContext, R.style.CustomDialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_comment,
                null);
        dialog.setContentView(view);

        ImageView btnCancel = (ImageView) view.findViewById(R.id.btn_cancel);
        ImageView btnOk = (ImageView) view.findViewById(R.id.btn_ok);
        final EditText etContent = (EditText) view.findViewById(R.id.et_content);

        if(!to_realname.equals("")){
            etContent.setHint("回复"+to_realname+":");
        }

        btnCancel.setOnTouchListener(Utils.TouchDark);
        btnOk.setOnTouchListener(Utils.TouchDark);

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String comment = etContent.getText().toString();
                // Only a completely empty comment is rejected; text made only of spaces is passed
                // on.
                if (comment.equals("")) {
                    Utils.showToast(mContext, "评论不能为空的");
                } else {
                    listener.showDialog(comment);
                    dialog.dismiss();
                }
            }
        });

        Window window = dialog.getWindow();
        window.getAttributes().gravity = Gravity.CENTER;
        window.getAttributes().width = (int) (Utils.SCREENWIDTH - mContext
                .getResources().getDimension(R.dimen.dialog_margin));
        return dialog;
    }



    public static CustomDialog createPayDialog(Context mContext, final DialogListener listener) {
        final CustomDialog dialog = new CustomDialog(mContext, R.style.CustomDialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_pay,
                null);
        dialog.setContentView(view);

        RelativeLayout alipayWrap = (RelativeLayout) view.findViewById(R.id.alipay_wrap);
        alipayWrap.setOnTouchListener(Utils.TouchDark);

        alipayWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends an empty string; the call itself is the signal to pay.
                listener.showDialog("");
                dialog.dismiss();
            }
        });

        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        dialog.getWindow().getAttributes().width = (int) (Utils.SCREENWIDTH - mContext
                .getResources().getDimension(R.dimen.dialog_margin)
        );
        return dialog;
    }

}
