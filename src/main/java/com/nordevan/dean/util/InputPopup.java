/*
 * Shows one centered input popup with a title, an edit field and confirm and cancel buttons,
 * reused across calls through static views. Callers chain getInstance, setListener, setTitle,
 * setInputType and setOriginalValue, then call show. setOriginalValue must come before any confirm
 * tap, since confirm compares the field with that value. Confirm validates by input type and
 * reports onConfirm, or onRepeat when the text is unchanged. Cancel, and any other dismissal,
 * reports onCancel, with the answered flag keeping one tap from reporting twice.
 */
package com.nordevan.dean.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nordevan.dean.Caller.PopupListener;
import com.nordevan.dean.R;

/**
 * 弹出框
 *
 */
public class InputPopup {

    private static InputPopup instance;
    private static PopupWindow popupWindow;
    private static LinearLayout contentView;
    private static TextView titleView;
    private static TextView cancelView;
    private static TextView confirmView;
    private static EditText inputView;
    /**
     * Kept from the latest getInstance call and used for Toasts, filters and the show anchor; show
     * casts it to Activity, so it must be one.
     */
    private static Context context;

    /***
     * 输入类型：名字 1 手机 2 字母 3 密码 4
     */
    private int inputType;
    /**
     * Compared with the field text on confirm; equal text means nothing changed and leads to
     * onRepeat instead of validation.
     */
    private String originalValue;
    /** Set by a confirm or cancel tap, which reports its own answer instead of the dismissal. */
    private boolean answered;

    /**
     * Views and popup are built on the first call and again for each new context, with that call's
     * context and size; later calls with the same context return the same popup.
     */
    public static InputPopup getInstance(Context context, int width, int height) {
        InputPopup.context = context;
        if (instance == null || contentView.getContext() != context) {
            instance = new InputPopup();
            contentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.my_popup_layout, null);
            titleView = (TextView) contentView.findViewById(R.id.my_pop_title);
            cancelView = (TextView) contentView.findViewById(R.id.my_pop_canner);
            confirmView = (TextView) contentView.findViewById(R.id.my_pop_confirm);
            inputView = (EditText) contentView.findViewById(R.id.my_pop_input);
            // Sizes are fixed when the popup is built. With width 1080 and height 1920, 1080 / 4 *
            // 3 = 810 (integer division first), and 1920 / 4.55 truncates to 421. The last
            // argument makes the popup focusable so the field can take typing.
            popupWindow = new PopupWindow(contentView, width / 4 * 3, (int) (height / 4.55), true);
        }
        return instance;
    }

    @SuppressLint("InflateParams")
    public InputPopup setListener(final PopupListener listener) {
        popupWindow.setAnimationStyle(R.style.mystyle);

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When setInputType has set its filter, text is capped at 15 characters, so names
                // and passwords pass only at 6 to 15 characters; a failed check shows a Toast and
                // leaves the popup open for another try.
                if (!originalValue.equals(inputView.getText().toString())) {
                    String inputValue = inputView.getText().toString();

                    //名称
                    if (inputType == 1) {
                        if (inputValue.length() < 6) {
                            Toast.makeText(context, "名字不能少于6位", Toast.LENGTH_SHORT).show();
                        } else {
                            // dismiss() fires the dismiss listener synchronously; answered keeps it
                            // from reporting a cancel before onConfirm.
                            answered = true;
                            InputPopup.this.dismiss();
                            listener.onConfirm(inputView.getText().toString(), inputType);
                        }
                    }
                    //手机号
                    else if (inputType == 2) {
                        if (PhoneValidator.isValid(inputValue)) {
                            answered = true;
                            InputPopup.this.dismiss();
                            listener.onConfirm(inputView.getText().toString(), inputType);
                        } else {
                            Toast.makeText(context, "手机号错误", Toast.LENGTH_SHORT).show();
                        }
                    }
                    //密码
                    else if (inputType == 4) {
                        if (inputValue.length() < 6) {
                            Toast.makeText(context, "密码不能少于6位", Toast.LENGTH_SHORT).show();
                        } else {
                            answered = true;
                            InputPopup.this.dismiss();
                            listener.onConfirm(inputView.getText().toString(), inputType);
                        }
                    } else {
                        answered = true;
                        InputPopup.this.dismiss();
                        listener.onConfirm(inputView.getText().toString(), inputType);
                    }

                } else {
                    // answered stays false here, so the dismiss listener reports onCancel before
                    // onRepeat is called.
                    InputPopup.this.dismiss();
                    listener.onRepeat();
                }
            }
        });

        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only warns; the field's own filter is what blocks text past 15 characters.
                if (s.toString().length() > 15) {
                    Toast.makeText(context, "不能大于15位", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answered = true;
                InputPopup.this.dismiss();
                listener.onCancel();
            }
        });

        // Runs on every dismissal, including from confirm and show, not only on cancel; it reports a
        // cancel only where no confirm or cancel tap answered already.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                InputPopup.this.dismiss();
                if (!answered) {
                    listener.onCancel();
                }
                // Reset so the next showing starts unanswered.
                answered = false;
            }
        });
        return this;
    }

    public InputPopup setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    /**
     * 1 to 4 each pick a filter, as listed on inputType; each such call replaces the field's
     * filters, while other values leave the previous filter in place.
     */
    public InputPopup setInputType(int inputType) {
        InputPopup.this.inputType = inputType;
        if (inputType == 2) {
            InputFilters.setNumericFilter(context, inputView, 15);
        } else if (inputType == 3) {
            InputFilters.setLetterFilter(context, inputView, 15);
        } else if (inputType == 4) {
            InputFilters.setAlphanumericFilter(context, inputView, 15);
        } else if (inputType == 1) {
            InputFilters.setSpecialCharFilter(context, inputView);
        }
        return this;
    }

    public InputPopup setOriginalValue(String originalValue) {
        InputPopup.this.originalValue = originalValue;
        inputView.setText(originalValue);
        // Puts the cursor after the last character so typing continues the existing text.
        inputView.setSelection(inputView.length());
        return this;
    }

    public void show() {
        // Dismissing first fires onCancel.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // Anchored to the activity's own window, which holds the token the popup needs.
        popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    public void dismiss() {
        // Does nothing before the first getInstance, when no popup exists yet.
        if(popupWindow != null){
            popupWindow.dismiss();
        }
    }
}
