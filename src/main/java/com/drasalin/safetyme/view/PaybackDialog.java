/*
 * Shows a message dialog with up to two buttons. The message is fixed at construction. Labels and
 * listeners are passed through setCancelListener and setOkClickListener, and onCreate reads them
 * once to decide which buttons appear. Because of that, both setters must be called before the
 * dialog is first shown. onCreate sizes the window from the display, so the context must be an
 * Activity. The buttons only forward clicks and never dismiss the dialog.
 */
package com.drasalin.safetyme.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.drasalin.safetyme.R;

public class PaybackDialog extends Dialog {

    private Context context;

    private String message;

    private TextView messageText;

    private String cancelLabel;

    private TextView cancelText;

    private CancelClickListener cancelListener;

    private String okLabel;

    private TextView okText;

    private OkClickListener okListener;

    private View splitLine;
    /**
     * The constructors only store values. Views are inflated and bound later, in onCreate.
     */
    public PaybackDialog(@NonNull Context context, @NonNull int themeResId,@NonNull String message) {
        super(context, themeResId);
        this.context = context;
        this.message = message;
    }


    public PaybackDialog(@NonNull Context context, @NonNull String message) {
        super(context);
        this.context = context;
        this.message = message;
    }
    public interface CancelClickListener {
         void cancelclick();
    }

    public interface OkClickListener {
        void okclick();
    }

    /**
     * A non-null listener here makes the cancel button visible, with cancelLabel as its text, when
     * onCreate runs.
     */
    public void setCancelListener( String cancelLabel, CancelClickListener cancelListener) {
        this.cancelLabel = cancelLabel;
        this.cancelListener = cancelListener;
    }

    public void setOkClickListener( String okLabel, OkClickListener okListener) {
        this.okLabel = okLabel;
        this.okListener = okListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.dialog_payback);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth() - 200; //设置宽度
        // The height is a quarter of the display height. For example, a 1080 by 1920 display gives
        // an 880 by 480 dialog.
        lp.height = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight() / 4; //设置高度
        getWindow().setAttributes(lp);
        messageText = findViewById(R.id.message_tv);
        cancelText = findViewById(R.id.cancel_tv);
        okText = findViewById(R.id.ok_tv);
        splitLine = findViewById(R.id.line_split);
        messageText.setText(message);
        // The ok block runs after this one and sets the split line again, so the line's final
        // visibility follows the ok listener alone. With cancel set and ok null, the line is GONE.
        // With ok set, it is VISIBLE.
        if (cancelListener != null) {
            cancelText.setText(cancelLabel);
            cancelText.setVisibility(View.VISIBLE);
            splitLine.setVisibility(View.VISIBLE);
        } else {
            cancelText.setVisibility(View.GONE);
            splitLine.setVisibility(View.GONE);
        }
        if (okListener != null) {
            okText.setText(okLabel);
            okText.setVisibility(View.VISIBLE);
            splitLine.setVisibility(View.VISIBLE);
        } else {
            okText.setVisibility(View.GONE);
            splitLine.setVisibility(View.GONE);
        }
        // The listener is read again at click time, so a listener set after onCreate is still
        // called, even though button visibility is not updated.
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (okListener != null) {
                    okListener.okclick();
                }
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cancelListener != null) {
                    cancelListener.cancelclick();
                }
            }
        });

    }


}
