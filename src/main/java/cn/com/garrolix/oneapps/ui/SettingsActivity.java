/*
 * Lists the supported languages as a single-choice list, with the current app locale's row
 * checked. Picking a language saves it, applies it and recreates the screen so its texts reload.
 * The logout button calls the user service and, on success, opens the login screen in a fresh
 * task.
 */
package cn.com.garrolix.oneapps.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.com.garrolix.oneapps.LocaleHelper;
import cn.com.garrolix.oneapps.R;
import cn.com.garrolix.oneapps.common.base.BaseActivity;
import cn.com.garrolix.oneapps.common.util.LanguageUtil;
import cn.com.garrolix.oneapps.preferences.ApplicationPreferences;
import cn.com.garrolix.oneapps.user.UserService;

import java.util.List;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

/**
 * The app's language, one of the supported languages, and signing out.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        List<String> languages = LocaleHelper.getSupportedLanguages();
        ListView languageList = findViewById(R.id.list_language);
        languageList.setAdapter(new ArrayAdapter<>(this, R.layout.simple_list_item_single_choice, R.id.text1, languages));
        // Finds the row by matching the app locale's language tag against the list entries.
        languageList.setItemChecked(languages.indexOf(LocaleHelper.getAppLocale(this).toLanguageTag()), true);
        languageList.setOnItemClickListener((parent, view, position, id) -> {
            String languageCode = languages.get(position);
            // Saves the choice, applies it, and recreates the screen so its texts are reloaded in
            // the new language.
            ApplicationPreferences.setLanguageCode(this, languageCode);
            LanguageUtil.setLanguage(this, LanguageUtil.fromLanguageCode(languageCode));
            recreate();
        });

        findViewById(R.id.btn_logout).setOnClickListener(view -> new UserService(this).logout()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    // Clearing the task leaves login as the only screen, so back cannot return to
                    // signed-in screens.
                    startActivity(new Intent(this, LoginActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    finish();
                }, this::processException));
    }
}
