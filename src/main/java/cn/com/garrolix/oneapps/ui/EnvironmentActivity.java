/*
 * Lets the user choose the backend environment. The list is fetched on a background thread,
 * delivered to the UI through a Handler, and shown as a single-choice list with the current
 * RunningObj.environment pre-checked. Confirming the choice saves it to EnvironmentPreferences and
 * also replaces the in-memory RunningObj.environment.
 */
package cn.com.garrolix.oneapps.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AlertDialog;

import cn.com.garrolix.oneapps.R;
import cn.com.garrolix.oneapps.RunningObj;
import cn.com.garrolix.oneapps.common.base.BaseActivity;
import cn.com.garrolix.oneapps.common.util.ToastUtils;
import cn.com.garrolix.oneapps.model.Environment;
import cn.com.garrolix.oneapps.preferences.EnvironmentPreferences;
import cn.com.garrolix.oneapps.webapi.ApiHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EnvironmentActivity extends BaseActivity {

	List<Environment> environmentList;
	Environment selectedEnvironment;
	ListView listView;

	//---------------异步任务所需变量-----------------
	ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Created on the main thread, so this callback runs on the UI thread. what 0 means the list
	 * loaded; any other value carries an error text in obj.
	 */
	Handler handler = new Handler(msg -> {
		if (msg.what == 0) {
			initListView();
		} else {
			ToastUtils.longToast(EnvironmentActivity.this, msg.obj.toString());
		}
		return false;
	});
	//---------------------结束--------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_environment);
		initView();
		initData();
	}

	void initView() {
		listView = findViewById(R.id.list_view);
		listView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
			// A tap only records the choice. Nothing is saved until onClick confirms it in the
			// dialog.
			selectedEnvironment = environmentList.get(position);
		});
	}

	void initData() {
		executor.execute(() -> {
			try {
				environmentList = ApiHelper.getEnvironmentList();
				// environmentList is assigned before the message is sent, so initListView always
				// sees the fetched list.
				handler.sendEmptyMessage(0);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 1;
				// Some exceptions have a null message, so the error falls back to toString() to
				// keep msg.obj non-null for the toast.
				message.obj = e.getMessage() != null ? e.getMessage() : e.toString();
				handler.sendMessage(message);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// shutdown() stops new tasks but lets a running fetch finish. Its handler message can
		// still arrive after the activity is destroyed.
		executor.shutdown();
	}

	void initListView() {
		// With an empty list, no adapter is set and the ListView stays blank.
		if (environmentList.isEmpty()) {
			return;
		}

		int checkedItemPosition = -1;
		List<Map<String, String>> listItems = new ArrayList<>();
		for (int i = 0; i < environmentList.size(); i++) {
			Environment environment = environmentList.get(i);
			Map<String, String> listItem = new HashMap<>();
			listItem.put("name", environment.name);
			listItems.add(listItem);
			// Environments are matched by environmentId, not by object identity, so a freshly
			// fetched copy of the current environment is found.
			if (environment.environmentId.equals(RunningObj.environment.environmentId)) {
				checkedItemPosition = i;
			}
		}

		SimpleAdapter simpleAdapter = new SimpleAdapter(this,
				listItems,
				R.layout.simple_list_item_single_choice,
				new String[]{"name"},
				new int[]{R.id.text1});
		listView.setAdapter(simpleAdapter);
		// Stays -1 if no id matches, in which case nothing is pre-checked.
		if (checkedItemPosition >= 0) {
			listView.setItemChecked(checkedItemPosition, true);
		}
	}

	public void onClick(View v) {
		// With no new tap, the screen closes without a dialog and nothing is saved.
		if (selectedEnvironment == null) {
			finish();
			return;
		}

		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("是否确定将环境切换到 " + selectedEnvironment.name)
				.setPositiveButton("确定", (DialogInterface dialog, int which) -> {
					// Saving to preferences and setting RunningObj keep the stored choice and the
					// in-memory one in step.
					EnvironmentPreferences.setEnvironment(this, selectedEnvironment);
					RunningObj.environment = selectedEnvironment;
					finish();
				})
				.setNegativeButton("取消", (DialogInterface dialog, int which) -> {
					dialog.dismiss();
				}).create();
		alertDialog.show();
	}
}
