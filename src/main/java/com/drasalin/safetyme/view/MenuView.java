/*
 * A menu row view that inflates its layout into itself and exposes setters for an icon and a
 * label. Every constructor stores the context and calls initView. The icon starts hidden and only
 * appears once a setMenuIcon overload asks Glide to load an image into it.
 */
package com.drasalin.safetyme.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drasalin.safetyme.R;

public class MenuView extends LinearLayout {
    private LinearLayout menuLayout;

    private ImageView icon;

    private TextView menuText;

    private Context context;

    public MenuView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public MenuView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public MenuView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        // With attachToRoot set to true, the layout's root is added as a child of this view and
        // the call returns this view. That is why view.findViewById and plain findViewById find
        // the same children.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_menu, this, true);
        menuLayout = view.findViewById(R.id.menu_ll);
        icon = findViewById(R.id.icon_iv);
        menuText = findViewById(R.id.menu_tv);
        // The icon stays GONE until a setMenuIcon call, so rows without an icon take up no space
        // for one.
        icon.setVisibility(View.GONE);
    }

    /**
     * The icon is made visible straight away, before Glide has finished loading, and loads with
     * memory caching on and no animation.
     */
    public void setMenuIcon(String url) {
        Glide.with(context)
                .load(url)
                .skipMemoryCache(false)
                .dontAnimate()
                .into(icon);
        icon.setVisibility(View.VISIBLE);
    }

    public void setMenuIcon(String pathUrl, int defaultResourceId) {
        // A null path is passed to Glide as an empty string. The same resource serves as both the
        // placeholder and the error image.
        pathUrl = pathUrl == null?"":pathUrl;
        Glide.with(context)
                .load(pathUrl)
                .skipMemoryCache(false)
                .dontAnimate()
                .placeholder(defaultResourceId)
                .error(defaultResourceId)
                .into(icon);
        icon.setVisibility(View.VISIBLE);
    }

    public void setMenuName(String name) {
        menuText.setText(name);
    }

    public void setMenuNameColor(int colorId) {
        // colorId is a colour resource id, not a colour value, and is resolved through the
        // context's resources.
        menuText.setTextColor(context.getResources().getColor(colorId));
    }
}
