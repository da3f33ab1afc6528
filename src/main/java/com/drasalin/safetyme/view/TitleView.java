/*
 * A title bar view that inflates its layout into itself. It holds a back control, a centre title
 * and a right-hand icon. Every constructor calls initView to bind these children, and each setter
 * then changes one of them. The back control's visibility comes from the layout until
 * setBackListener or setBackVisibility changes it.
 */
package com.drasalin.safetyme.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasalin.safetyme.R;

public class TitleView extends RelativeLayout {
    /**
     * 布局
     */
    private RelativeLayout titleLayout;

    /**
     * 标题
     */
    private TextView titleText;

    /**
     * 返回模块
     */
    private TextView backText;

    /**
     * 右侧选项
     */
    private ImageView rightIcon;

    private Context context;
    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public TitleView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public TitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }


    private void initView() {
        // attachToRoot is true, so the inflated views become children of this RelativeLayout and
        // the returned view is this one.
        View layout = LayoutInflater.from(context).inflate(R.layout.layout_titleview, this, true);
        titleLayout = layout.findViewById(R.id.title_rl);
        titleText = layout.findViewById(R.id.title_tv);
        backText = layout.findViewById(R.id.back_tv);
        rightIcon = layout.findViewById(R.id.right_iv);
    }


    /**
     * Loads the drawable and places it to the left of the back text, which makes the text view
     * show an icon beside its label.
     */
    public void setBackImageResource(int imgId) {
        Drawable imgicon = this.getResources().getDrawable(imgId);
        imgicon.setBounds(0,0,imgicon.getMinimumWidth(),imgicon.getMinimumHeight());
        backText.setCompoundDrawablesWithIntrinsicBounds(imgicon,null,null,null);
    }

    /**
     * A null listener is ignored completely, so it neither hides the back control nor removes a
     * listener set earlier.
     */
    public void setBackListener(OnClickListener onBackListener) {
        if (onBackListener != null) {
            backText.setVisibility(View.VISIBLE);
            backText.setOnClickListener(onBackListener);
        }
    }

    public void setBackVisibility(int visibility) {
        backText.setVisibility(visibility);
    }

    public void setRightIVVisibility(int visibility) {
        rightIcon.setVisibility(visibility);
    }


    /**
     * Sets the image, forces the icon visible and attaches the listener in a single call. A later
     * call replaces both the image and the listener.
     */
    public void setRightListener(int imgId,OnClickListener onRightClickListener) {
        rightIcon.setImageResource(imgId);
        rightIcon.setVisibility(VISIBLE);
        rightIcon.setOnClickListener(onRightClickListener);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }
}
