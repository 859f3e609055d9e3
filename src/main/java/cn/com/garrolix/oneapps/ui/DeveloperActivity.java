/*
 * Developer screen that shows the API and auth base URLs from BaseURL, plus a build-type label. It
 * links to the environment switcher and the settings screen.
 */
package cn.com.garrolix.oneapps.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.garrolix.oneapps.R;
import cn.com.garrolix.oneapps.common.base.BaseActivity;
import cn.com.garrolix.oneapps.webapi.BaseURL;

public class DeveloperActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_developer);
		initView();
	}

	private void initView() {
		TextView buildTypeTextView = (TextView) findViewById(R.id.text_build_type);
		TextView apiTextView = (TextView) findViewById(R.id.text_api_url);
		TextView authTextView = (TextView) findViewById(R.id.text_auth_url);

		String apiURL = BaseURL.getApiURL();
		String authURL = BaseURL.getAuthURL();

		apiTextView.setText("Api URL：" + apiURL);
		authTextView.setText("Auth URL：" + authURL);
		// The label is fixed text, not read from the build configuration, so it shows "release" on
		// every build.
		buildTypeTextView.setText("Build Type：release");
	}

	/**
	 * Public with a View parameter, the form that an XML android:onClick handler takes.
	 */
	public void gotoEnvironmentActivity(View v) {
		startActivity(new Intent(this, EnvironmentActivity.class));
	}

	public void gotoSettingActivity(View view) {
		startActivity(new Intent(this, SettingsActivity.class));
	}
}
