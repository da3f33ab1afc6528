/*
 * Shows an agreement dialog whose text comes from an HTML string, with two buttons that forward
 * clicks to listeners set by the caller. Each constructor calls init, which does all the setup at
 * once: it inflates the layout, sizes the window, binds the three text views, wires the buttons
 * and turns the HTML into styled spans. The context must be an Activity, because init casts it to
 * read the display width. The back key is swallowed. The buttons never dismiss the dialog
 * themselves, so closing it is left to the listeners.
 */
package com.drasalin.safetyme.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.drasalin.safetyme.R;

public class AgreementDialog extends Dialog {

    private Context context;

    TextView contentText;

    TextView cancelText;

    TextView okText;

    private CancelListener cancelListener;
    private OkListener okListener;


    /**
     * Html.fromHtml turns the br tags into line breaks and each anchor into a URLSpan covering the
     * bracketed title. buildLinkText then restyles those spans.
     */
    private String  content= "感谢您使用安全考试通APP！<br>我们非常重视您的个人信息和隐私保护，为了更好的保障您的个人权益，在您使用我们的产品前，请您务必认真阅读" +
            "<a href=\"https://www.app.example/download/registor_protocol.html\">《用户协议》</a>和" +
            "<a href=\"https://www.app.example/download/private_policy.html\">《隐私政策》</a>内的全部内容。" +
            "<br>同意并接受全部条款后开始使用我们的产品和服务。我们会严格按照正常内容使用和保护您的个人信息，感谢您的信任。";

    /**
     * 提示文字Style
     */

    private CharSequence buildLinkText(CharSequence text) {
        // Parsing is what produces the URLSpan objects that the loop below looks for.
        Spanned spannedText = Html.fromHtml(text.toString());
        // A mutable copy is needed so that extra spans can be attached over the parsed text.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
                spannedText);
        // Collects every URLSpan across the whole text. Here that is the two anchors in content.
        URLSpan[] spans = spannableStringBuilder.getSpans(0, spannedText
                .length(), URLSpan.class);
        for (URLSpan span : spans) {
            makeSpanClickable(spannableStringBuilder, span);
        }
        return spannableStringBuilder;
    }

    /**
     * Adds a ClickableSpan over exactly the same start, end and flags as the given URLSpan. The
     * URLSpan itself is left in place, so both spans cover the link text.
     */
    private void makeSpanClickable(SpannableStringBuilder spannableStringBuilder, final URLSpan urlSpan) {
        int start = spannableStringBuilder.getSpanStart(urlSpan);
        int end = spannableStringBuilder.getSpanEnd(urlSpan);
        int flags = spannableStringBuilder.getSpanFlags(urlSpan);
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if ("protocol".equals(urlSpan.getURL())) {
                }
            }

            // Sets the link colour to a fixed blue and turns off the default underline for this
            // span's range.
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#3585f8"));
                ds.setUnderlineText(false);
            }
        }, start, end, flags);
    }

    public interface CancelListener {
        void cancelclick();
    }

    public interface OkListener {
        void okclick();

    }

    /**
     * The click handlers read the listener field at click time, so a listener can be set or
     * replaced at any point after construction.
     */
    public void setCancel_listener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }


    public void setOk_listener(OkListener okListener) {
        this.okListener = okListener;
    }

    public AgreementDialog(Context context) {
        super(context);
        init(context);
    }

    public AgreementDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    protected AgreementDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        this.setContentView(R.layout.dialog_agreesecret);
        WindowManager.LayoutParams lp = getWindow().getAttributes();

        // The width is the display width in pixels minus 200. For example, a 1080 px wide display
        // gives an 880 px dialog.
        lp.width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth() - 200; //设置宽度
        getWindow().setAttributes(lp);
        contentText = this.findViewById(R.id.tv_content);
        cancelText = this.findViewById(R.id.tv_cancel);
        okText = this.findViewById(R.id.tv_ok);

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If no listener has been set, a tap on cancel does nothing.
                if (cancelListener != null) {
                    cancelListener.cancelclick();
                }
            }
        });
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (okListener != null) {
                    okListener.okclick();
                }
            }
        });

        // LinkMovementMethod is what routes taps to the ClickableSpans. Without it, the links
        // would show but not respond.
        contentText.setText(buildLinkText(content));
        contentText.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Only defers to Dialog, because init already did all the view setup in the constructor.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so it neither cancels nor dismisses the dialog.
        // All other keys fall through to Dialog.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
