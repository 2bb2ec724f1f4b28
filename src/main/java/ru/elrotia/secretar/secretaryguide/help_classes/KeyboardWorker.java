/*
 * Shows or hides the soft keyboard for an activity. Each call first sets the window's soft input
 * mode and then asks InputMethodManager to act. Any exception is caught and logged through DLog.l,
 * so callers never see a failure.
 */
package ru.elrotia.secretar.secretaryguide.help_classes;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardWorker
{
    public static void showKeyboard(final Activity a, final EditText editTextView)
    {
        try
        {
            // ALWAYS_VISIBLE keeps the keyboard up when the window regains focus; hideKeyboard
            // switches the mode back to ALWAYS_HIDDEN.
            a.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
            // showSoftInput only shows the keyboard for the focused view, so it never hides it.
            editTextView.requestFocus();
            imm.showSoftInput(editTextView, InputMethodManager.SHOW_FORCED);

        } catch (Exception ex)
        {
            DLog.l(LogTypes.ERR, "KeyboardWorker", "showKeyboard", "1", ex.getMessage(), ex);
        }
    }

    public static void hideKeyboard(final Activity a)
    {
        try
        {
            a.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            InputMethodManager imm = (InputMethodManager) a.getSystemService(Activity.INPUT_METHOD_SERVICE);
            // The token comes from the decor view's root window, so hiding works without knowing
            // which view has focus; 0 passes no extra hide flags.
            imm.hideSoftInputFromWindow(a.getWindow().getDecorView().getRootView().getApplicationWindowToken(), 0);

        } catch (Exception ex)
        {
            DLog.l(LogTypes.ERR, "KeyboardWorker", "hideKeyboard", "1", ex.getMessage(), ex);
        }
    }
}
