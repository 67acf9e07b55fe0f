/*
 * Installs InputFilter rules on an EditText: one rejects spaces and listed punctuation, and the
 * others accept only digits, only letters and digits, or only letters. Each rule first checks the
 * length the field would have after the edit, then the inserted text. A rejected edit is replaced
 * by nothing and a Toast says why. Each setter calls setFilters, which replaces any filters the
 * field had, so only the last setter called on a field is in force.
 */
package com.nordevan.dean.util;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文本过滤
 */
public class InputFilters {

    /**
     * Length is fixed at 15 here, while the other setters take it as maxLength.
     */
    public static void setSpecialCharFilter(final Context context, EditText editText) {

        editText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Under the InputFilter contract, null keeps the inserted text unchanged and ""
                // drops it.
                String ret = null;
                // The class lists ASCII and full-width punctuation; find() rejects the whole
                // insertion if any one listed character appears anywhere in it.
                Pattern pattern = Pattern
                        .compile("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]");
                Matcher matcher = pattern.matcher(source.toString());
                // Input is blocked when the field would hold more than 15 characters after it,
                // wherever it is typed or pasted.
                if (dest.length() - (dend - dstart) + (end - start) > 15) {
                    ret = "";
                    Toast.makeText(context, "不能大于15位", Toast.LENGTH_SHORT).show();
                } else if (source.equals(" ")) {
                    ret = "";
                    Toast.makeText(context, "不能输入空格", Toast.LENGTH_SHORT).show();
                } else if (source.equals("")) {
                    ret = "";
                } else if (matcher.find()) {
                    ret = "";
                    Toast.makeText(context, "不能输入特殊字符", Toast.LENGTH_SHORT).show();
                }
                return ret;
            }
        }});
    }

    public static void setNumericFilter(final Context context, EditText editText, final int maxLength) {

        editText.setFilters(new InputFilter[]{new android.text.InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start,
                                       int end, Spanned dest, int dstart, int dend) {
                String ret = null;

                // The result length is the current length minus the replaced range plus the
                // inserted range. With maxLength 15, a field of 14 characters rejects a paste of 2
                // (14 - 0 + 2 = 16), while replacing 2 selected characters with 3 gives 15 and
                // passes.
                if (dest.length() - (dend - dstart) + (end - start) > maxLength) {
                    ret = "";
                    Toast.makeText(context, "不能大于15位", Toast.LENGTH_SHORT).show();
                } else {

                Pattern pattern = Pattern.compile("^[0-9]+");
                Matcher matcher = pattern.matcher(source.toString());
                if (source.equals("")) {
                    ret = "";
                } else {
                    // Checks only the inserted text, not the whole field; it passes when it is
                    // digits only.
                    if (!matcher.matches()) {
                        ret = "";
                        Toast.makeText(context, "只能输入数字", Toast.LENGTH_SHORT).show();
                    }
                }
                }
                return ret;
            }
        }
        });
    }

    public static void setAlphanumericFilter(final Context context, EditText editText, final int maxLength) {

        editText.setFilters(new InputFilter[]{new android.text.InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start,
                                       int end, Spanned dest, int dstart, int dend) {
                String ret = null;

                if (dest.length() - (dend - dstart) + (end - start) > maxLength) {
                    ret = "";
                    Toast.makeText(context, "不能大于15位", Toast.LENGTH_SHORT).show();
                } else {

                    // As in the numeric filter, matches() must cover the whole insertion, so
                    // pasting "ab1-" is dropped in full and none of it is kept.
                    Pattern pattern = Pattern.compile("^[A-Za-z0-9]+");
                    Matcher matcher = pattern.matcher(source.toString());
                    if (source.equals("")) {
                        ret = "";
                    } else {
                        if (!matcher.matches()) {
                            ret = "";
                            Toast.makeText(context, "只能输入字母或数字", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                return ret;
            }
        }
        });
    }

    public static void setLetterFilter(final Context context, EditText editText, final int maxLength) {

        editText.setFilters(new InputFilter[]{new android.text.InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start,
                                       int end, Spanned dest, int dstart, int dend) {
                String ret = null;

                // The length check runs before the letter check, so an over-long paste gets the
                // length Toast even if it also holds digits.
                if (dest.length() - (dend - dstart) + (end - start) > maxLength) {
                    ret = "";
                    Toast.makeText(context, "不能大于15位", Toast.LENGTH_SHORT).show();
                } else {
                    Pattern pattern = Pattern.compile("^[A-Za-z]+");
                    Matcher matcher = pattern.matcher(source.toString());
                    if (source.equals("")) {
                        ret = "";
                    } else {
                        if (!matcher.matches()) {
                            ret = "";
                            Toast.makeText(context, "只能输入字母", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                return ret;
            }
        }
        });
    }

}
