/*
 * A waiting dialog that shows a single message and is built fully in its constructor. The back key
 * dismisses it and then notifies an optional listener. Both setTitle overloads send the title into
 * the message text instead of the window title.
 */
package com.drasalin.safetyme.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.drasalin.safetyme.R;

public class WaitDialog extends Dialog {

    private TextView messageText;

    private KeyCancelListener keyCancelListener;

    private Context context;

    public interface KeyCancelListener{
        void onKeyCancelListener();
    }

    public WaitDialog(Context context) {
        super(context);
        init(context);
    }

    public WaitDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    protected WaitDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable,cancelListener);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        this.setContentView(R.layout.dialog_custom_wait);

        messageText = this.findViewById(R.id.waitTextView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(KeyEvent.KEYCODE_BACK == keyCode){
            // The dialog is dismissed before the listener runs. Returning true stops Dialog from
            // handling the back key a second time.
            this.dismiss();
            if(keyCancelListener != null){
                keyCancelListener.onKeyCancelListener();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }

    public void setOnKeyCancelListener(KeyCancelListener keyCancelListener){
        this.keyCancelListener = keyCancelListener;
    }

    public void setTextColor(int color) {
        messageText.setTextColor(color);
    }

    @Override
    public void setTitle(int titleId) {
        // Resolves the string resource and passes it to the CharSequence overload, which ends in
        // setMessage.
        setTitle(context.getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        // The title must not be null, since toString is called on it. Calling this overload with a
        // String routes through here as well.
        setMessage(title.toString());
    }
}
