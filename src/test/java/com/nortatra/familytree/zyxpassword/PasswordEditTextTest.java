/*
 * Inflates pop_tixian and wires its CustomerKeyboard to its PasswordEditText: digit keys call
 * addPassword, the delete key calls deleteLastPassword, and each full password is appended to
 * full. Keys are pressed by finding the TextView whose text matches and calling performClick, so
 * the keyboard's own click handling is exercised. The tests show three things. The full-listener
 * fires once, when the sixth digit arrives. Later digits are ignored. After deleteAll, it fires
 * again for a new password.
 */
package com.nortatra.familytree.zyxpassword;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortatra.familytree.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PasswordEditTextTest {

    private final List<String> full = new ArrayList<>();
    private PasswordEditText pet_password;
    private CustomerKeyboard ck_keyboard;

    @Before
    public void wireLikeTheScreens() {
        // the pay-password popup of LocalMoneyActivity, CommonSettingActivity, FamilyFragment...
        View pop_tixian = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.pop_tixian, null);
        pet_password = (PasswordEditText) pop_tixian.findViewById(R.id.pet_password);
        ck_keyboard = (CustomerKeyboard) pop_tixian.findViewById(R.id.ck_keyboard);
        ck_keyboard.setOnCustomerKeyboardClickListener(new CustomerKeyboard.CustomerKeyboardClickListener() {
            @Override
            public void click(String number) {
                pet_password.addPassword(number);
            }

            @Override
            public void delete() {
                pet_password.deleteLastPassword();
            }
        });
        pet_password.setOnPasswordFullListener(new PasswordEditText.PasswordFullListener() {
            @Override
            public void passwordFull(String password) {
                full.add(password);
            }
        });
    }

    @Test
    public void sixKeyPressesCompleteThePasswordOnce() {
        // Five digits are not enough, so nothing is recorded yet.
        press("1", "9", "3", "0", "5");
        assertEquals(0, full.size());
        press("6");
        assertEquals("[193056]", full.toString());
        // A seventh digit neither fires again nor lengthens the text past six.
        press("7");
        assertEquals(1, full.size());
        assertEquals("193056", pet_password.getText().toString());
    }

    @Test
    public void deleteTakesBackTheLastDigit() {
        // The key labelled 删除 takes back the 8, so the six kept digits are 1, 2, 3, 4, 5, 6,
        // giving 123456.
        press("1", "2", "8", "删除", "3", "4", "5");
        assertEquals(0, full.size());
        press("6");
        assertEquals("[123456]", full.toString());
    }

    @Test
    public void afterDeleteAllANewPasswordCompletesAgain() {
        press("1", "1", "1", "1", "1", "1");
        // deleteAll clears the field so the next six digits form a new password.
        pet_password.deleteAll();
        press("2", "2", "2", "2", "2", "2");
        assertEquals("[111111, 222222]", full.toString());
    }

    private void press(String... keys) {
        for (String key : keys) {
            key(ck_keyboard, key).performClick();
        }
    }

    /**
     * A depth-first search returning the first TextView whose text equals the label, or null.
     * press then throws a NullPointerException on a missing key, which fails the test.
     */
    private static View key(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = key(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
