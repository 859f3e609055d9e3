package cn.com.garrolix.oneapps.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import cn.com.garrolix.oneapps.R;
import cn.com.garrolix.oneapps.common.base.BaseActivity;
import cn.com.garrolix.oneapps.preferences.CorpPreferences;
import cn.com.garrolix.oneapps.util.Constants;

/**
 * Asks for the tenant (corp) code when none is known, saves it and starts the splash screen
 * again, which checks it.
 */
public class WelcomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        EditText corpCodeView = findViewById(R.id.edit_corp_code);
        findViewById(R.id.btn_confirm).setOnClickListener(view -> {
            CorpPreferences.setCorpId(this, corpCodeView.getText().toString().trim());

            Intent intent = new Intent(this, SplashActivity.class);
            if (getIntent().getBundleExtra(Constants.EXTRA_BUNDLE) != null) {
                intent.putExtra(Constants.EXTRA_BUNDLE, getIntent().getBundleExtra(Constants.EXTRA_BUNDLE));
            }
            startActivity(intent);
            finish();
        });
    }
}
