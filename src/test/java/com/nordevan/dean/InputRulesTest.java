/*
 * Types into fields one character at a time and reads the toast each refusal shows. This covers
 * the login fields and each InputFilters kind used by popups, including their length caps. Refused
 * characters are dropped, so the text left in the field shows which characters got through.
 */
package com.nordevan.dean;

import android.widget.EditText;

import com.nordevan.dean.Activity.LoginActivity;
import com.nordevan.dean.util.InputFilters;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The input filters of the login fields and of the My tab's and class screens' inputs. */
public class InputRulesTest extends AppTestBase {

    @Test
    public void loginFieldsRefuseSpacesAndSymbolsAndStopGrowing() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        for (int id : new int[]{R.id.login_name, R.id.login_pass}) {
            EditText field = activity.findViewById(id);
            // The two letters are kept and only the space is refused, with a toast.
            assertEquals("不能输入空格", type(field, "ad "));
            // The symbols are dropped without a toast, and "min" is appended, which makes "admin".
            assertNull(type(field, "@.，（min"));
            assertEquals("admin", field.getText().toString());
            // Only 15 of the 21 letters are kept.
            type(field, "abcdefghijklmnopqrstu");
            assertEquals(15, field.length());
        }
    }

    @Test
    public void popupFiltersRefuseWhatTheirKindForbidsAndStopAtFifteen() {
        EditText field = new EditText(Robolectric.setupActivity(LoginActivity.class));
        InputFilters.setSpecialCharFilter(field.getContext(), field);
        assertEquals("不能输入空格", type(field, "小 "));
        assertEquals("不能输入特殊字符", type(field, "#一班"));
        assertEquals("小一班", field.getText().toString());
        assertEquals("不能大于15位", type(field, "abcdefghijklmnopq"));
        assertEquals(15, field.length());
        // An insert into the middle of a full field is refused as well, not only an append.
        field.getText().insert(3, "x");
        assertEquals(15, field.length());

        // Each row holds the expected toast, the mixed input, and the text that should remain. The
        // cap set below is 4, yet the refusal toast is the same one the 15 cap shows.
        String[][] kinds = {{"只能输入数字", "12a3", "123"}, {"只能输入字母", "ab1c", "abc"}, {"只能输入字母或数字", "a1_b", "a1b"}};
        for (int k = 0; k < kinds.length; k++) {
            // The filters are cleared first so the previous kind does not stack with the next one.
            field.setFilters(new android.text.InputFilter[0]);
            field.setText("");
            if (k == 0) {
                InputFilters.setNumericFilter(field.getContext(), field, 4);
            } else if (k == 1) {
                InputFilters.setLetterFilter(field.getContext(), field, 4);
            } else {
                InputFilters.setAlphanumericFilter(field.getContext(), field, 4);
            }
            assertEquals(kinds[k][0], type(field, kinds[k][1]));
            assertEquals(kinds[k][2], field.getText().toString());
            assertEquals("不能大于15位", type(field, kinds[k][2] + kinds[k][2]));
            assertEquals(4, field.length());
            field.getText().insert(0, kinds[k][2].substring(0, 1));
            assertEquals(4, field.length());
            field.setText("");
            // A chunk that contains a forbidden character is refused whole, so nothing of "12a3"
            // and the others is kept.
            field.getText().append(kinds[k][1]);
            assertEquals("", field.getText().toString());
        }
    }

    /** Types the text one character at a time; answers the latest toast (null for none). */
    private static String type(EditText field, String text) {
        // The reset keeps a toast from an earlier call from being returned as this call's answer.
        ShadowToast.reset();
        for (char c : text.toCharArray()) {
            field.getText().append(String.valueOf(c));
        }
        return ShadowToast.getTextOfLatestToast();
    }
}
