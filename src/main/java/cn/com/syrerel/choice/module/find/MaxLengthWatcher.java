/*
 * Caps an EditText at maxLen characters: afterTextChanged deletes the overflow and moves the
 * cursor to the end. Each user edit is then forwarded to an optional page listener. Deleting from
 * the Editable fires the watcher callbacks again. The cutting flag makes those nested calls return
 * early, so the page sees one edit, not two.
 */
package cn.com.syrerel.choice.module.find;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 限制输入框最多 maxLen 个字符，超出部分直接截掉；同时把输入事件转给页面的 TextWatcherInActivity
 */
public class MaxLengthWatcher implements TextWatcher {

    private int maxLen;
    private EditText editText;
    private TextWatcherInActivity textWatcherInActivity;
    //截断本身也会触发回调，这期间不转给页面
    private boolean cutting = false;

    public MaxLengthWatcher(int maxLen, EditText editText) {
        this.maxLen = maxLen;
        this.editText = editText;
    }

    public void setTextWatcherInActivity(TextWatcherInActivity textWatcherInActivity) {
        this.textWatcherInActivity = textWatcherInActivity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (!cutting && textWatcherInActivity != null) {
            textWatcherInActivity.beforeTextChanged(s, start, count, after);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!cutting && textWatcherInActivity != null) {
            textWatcherInActivity.onTextChanged(s, start, before, count);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (cutting) {
            return;
        }
        // Example: with maxLen 10, a paste makes the text 14 long, and delete(10, 14) removes the
        // last 4 characters, leaving 10.
        if (s.length() > maxLen) {
            cutting = true;
            s.delete(maxLen, s.length());
            cutting = false;
            // Runs after the flag is cleared. It only moves the cursor and does not change the
            // text, so it triggers no text callbacks.
            editText.setSelection(s.length());
        }
        if (textWatcherInActivity != null) {
            textWatcherInActivity.afterTextChanged(s);
        }
    }

    /**
     * 页面自己的输入监听
     */
    public interface TextWatcherInActivity {
        void beforeTextChanged(CharSequence s, int start, int count, int after);

        void onTextChanged(CharSequence s, int start, int before, int count);

        void afterTextChanged(Editable s);
    }
}
