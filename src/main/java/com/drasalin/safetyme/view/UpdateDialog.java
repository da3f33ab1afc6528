/*
 * An update prompt dialog with a title, content, version text, an action button and a progress
 * area. Each constructor inflates the layout and binds the views straight away, so the setters can
 * be used before the dialog is shown. The progress area appears on the first call to
 * setReadyDownload, setProgressMax or setProgress. The back key is consumed, and the button's
 * behaviour comes entirely from setUpdateClickListener.
 */
package com.drasalin.safetyme.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drasalin.safetyme.R;

public class UpdateDialog extends Dialog {

    private TextView titleText;

    private Button updateButton;

    private TextView contentText;

    private TextView versionText;

    private LinearLayout progressLayout;

    private ProgressBar progressBar;

    private TextView progressText;

    private Context context;

    public UpdateDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        initView();
    }

    public UpdateDialog(@NonNull Context context) {
        super(context);
        this.context = context;
        initView();
    }

    protected UpdateDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        initView();
    }


    private void initView(){
        this.setContentView(R.layout.dialog_update);
        titleText = findViewById(R.id.title_tv);
        contentText = findViewById(R.id.content_tv);
        versionText = findViewById(R.id.version_tv);
        progressLayout = findViewById(R.id.progress_ll);
        progressText = findViewById(R.id.progress_tv);
        progressBar = findViewById(R.id.progressBar);
        updateButton = findViewById(R.id.update_btn);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallowing the back key means the dialog cannot be closed that way. Other keys go to
        // Dialog.
        if(KeyEvent.KEYCODE_BACK == keyCode){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setButtonText(String text) {
        // The text setters skip silently if the view was not found in the layout.
        if (updateButton != null) {
            updateButton.setText(text);
        }
    }

    public void setContent(String content) {
        if (contentText != null) {
            contentText.setText(content);
        }
    }

    /**
     * The label shows the raw value followed by a percent sign, so 42 becomes "42%". That label is
     * a true percentage only while the bar's max stays at the ProgressBar default of 100. For
     * example, with a max of 2048, a value of 1024 fills half the bar but reads "1024%".
     */
    public void setProgress(int progress){
        if (progressLayout.getVisibility() != View.VISIBLE) {
            progressLayout.setVisibility(View.VISIBLE);
        }
        progressBar.setProgress(progress);
        progressText.setText(progress+"%");
    }

    /**
     * Only reveals the progress area and leaves the bar and label as they are.
     */
    public void setReadyDownload(){
        if (progressLayout.getVisibility() != View.VISIBLE) {
            progressLayout.setVisibility(View.VISIBLE);
        }
    }



    /**
     * Also reveals the progress area, so calling this before any progress update already shows an
     * empty bar.
     */
    public void setProgressMax(int maxProgress){
        if (progressLayout.getVisibility() != View.VISIBLE) {
            progressLayout.setVisibility(View.VISIBLE);
        }
        progressBar.setMax(maxProgress);
    }


    /**
     * A String argument picks this overload over Dialog.setTitle(CharSequence). It writes to the
     * layout's title view, not the window title.
     */
    public void setTitle(String title) {
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    /**
     * This replaces any earlier listener. The dialog adds no behaviour of its own to the button.
     */
    public void setUpdateClickListener(View.OnClickListener onClickListener){
        updateButton.setOnClickListener(onClickListener);
    }

    public void setVersion(String version) {
        if (versionText != null) {
            versionText.setText(version);
        }
    }
}
