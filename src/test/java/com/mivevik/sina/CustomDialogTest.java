/*
 * Opens CustomDialog over a LoginActivity with a title, content and two button labels. It checks
 * that an empty label hides its button, and that each button closes the dialog and calls its own
 * side of the listener. clicks gathers the calls from both dialogs, so the final string also
 * checks their order.
 */
package com.mivevik.sina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.mivevik.sina.update.listener.OnCustomClickLister;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {
    private final StringBuilder clicks = new StringBuilder();

    private Dialog show(String left, String right) {
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The constructor must show the dialog itself: the test never calls show and reads only
        // ShadowDialog's latest dialog.
        new CustomDialog(activity, "标题", "内容", left, right, new OnCustomClickLister() {
            @Override
            public void onLeftClick() {
                clicks.append("left ");
            }

            @Override
            public void onRightClick() {
                clicks.append("right ");
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void showsTextsHidesEmptyLabelAndCallsBack() {
        Dialog dialog = show("", "确定");
        assertEquals("标题", ((TextView) dialog.findViewById(R.id.customdialog_title)).getText().toString());
        assertEquals("内容", ((TextView) dialog.findViewById(R.id.customdialog_content)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.customdialog_left).getVisibility());
        dialog.findViewById(R.id.customdialog_right).performClick();
        assertFalse(dialog.isShowing());

        dialog = show("取消", "");
        assertEquals(View.GONE, dialog.findViewById(R.id.customdialog_right).getVisibility());
        dialog.findViewById(R.id.customdialog_left).performClick();
        assertFalse(dialog.isShowing());
        // The first dialog's right tap, then the second's left, each followed by a trailing space.
        assertEquals("right left ", clicks.toString());
    }
}
