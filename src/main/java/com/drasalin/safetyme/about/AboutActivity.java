/*
 * Shows the app name, the installed version name and links to two documents, and offers logout.
 * Logout blanks the stored user id and phone number, opens LoginActivity and asks MyApplication to
 * finish every other tracked activity. The logout button is hidden when no user id is stored.
 */
package com.drasalin.safetyme.about;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drasalin.safetyme.MyApplication;
import com.drasalin.safetyme.R;
import com.drasalin.safetyme.base.BaseActivity;
import com.drasalin.safetyme.login.LoginActivity;
import com.drasalin.safetyme.login.ProtocolActivity;
import com.drasalin.safetyme.util.UserPrefs;
import com.drasalin.safetyme.view.TitleView;

public class AboutActivity extends BaseActivity {

    private TitleView titleView;
    private TextView versionText;
    private TextView protocolText;
    private TextView secretText;
    private Button logoutButton;

    /**
     * Reads versionName from the package manager; any exception is printed and the empty string is
     * returned, so the label then shows no number.
     */
    private String getVersionName(Context context)
    {
        String versionName="";
        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionName = packageInfo.versionName;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return versionName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        titleView = findViewById(R.id.titleview);
        versionText = findViewById(R.id.version_tv);
        protocolText = findViewById(R.id.protocol_tv);
        secretText = findViewById(R.id.secret_tv);
        logoutButton = findViewById(R.id.logout_btn);

        titleView.setTitle(getResources().getString(R.string.app_name));
        titleView.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String strVersion=getVersionName(this);
        versionText.setText("版本号："+strVersion);

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty string marks the logged-out state; the check at the end of onCreate
                // hides this button on that same value.
                UserPrefs.getInstance(AboutActivity.this).putUserid("");
                UserPrefs.getInstance(AboutActivity.this).putPhoneNum("");
                Intent intent=new Intent(AboutActivity.this, LoginActivity.class);
                startActivity(intent);
                // Login is started before the cleanup, and the name must match LoginActivity's
                // fully qualified class name exactly or a registered login screen would be
                // finished as well.
                MyApplication.getInstance().clearOtherActivity("com.drasalin.safetyme.login.LoginActivity");
            }
        });

        protocolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(AboutActivity.this, ProtocolActivity.class);
                // Both links open ProtocolActivity and differ only in the "tag" extra: "0" for the
                // protocol link, "1" for the secret link.
                intent.putExtra("tag","0");
                startActivity(intent);
            }
        });
        secretText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(AboutActivity.this, ProtocolActivity.class);
                intent.putExtra("tag","1");
                startActivity(intent);
            }
        });

        // Read fresh on each creation, so after logout a newly opened About screen shows no logout
        // button.
        String userId = UserPrefs.getInstance(this).getUserid();
        if("".equals(userId)){
            logoutButton.setVisibility(View.GONE);
        }
    }
}
