/*
 * Settings screen built from a preferences layout, with a row of default and save buttons placed
 * under the preference list. The default button resets the config through Utils and reloads the
 * screen. The save button writes the config file; on success a dialog offers to reboot the black
 * box, and on failure it only shows a notice.
 */
package com.melvitix.tutela;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

public class WifiSetting extends PreferenceActivity
{
    /**
     * These match the ActivityInfo portrait and sensor-landscape values; only the portrait one is
     * used here.
     */
    public static final int SCREEN_ORIENTATION_PORTRAIT = 1;
    public static final int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 6;
	LinearLayout layout1;
	Handler handler;
	Utils util;
	byte[] configData;

	ControlListAdapter localAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Android 2.3 이상에서 portrait으로 고정
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
			setRequestedOrientation(SCREEN_ORIENTATION_PORTRAIT);
		}

		// 설정 레이아웃 표시
		addPreferencesFromResource(R.layout.activity_wifi);
		handler = new Handler();

		configData = getIntent().getByteArrayExtra("config");

		// 버튼 레이아웃 추가
		getListView().setItemsCanFocus(true);

		// The list is detached from its parent so it can be placed in the new layout, because a
		// view with a parent cannot be added to another one.
		ListView lv = getListView();
		ViewGroup vg = (ViewGroup) lv.getParent();
		vg.removeView(lv);

		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		// Weight 1 lets the list take the remaining height, which keeps the buttons below it on
		// screen.
		lp.weight = 1.0f;
		ll.addView(lv, lp);

		// With ll as the root, the buttons are attached to ll and ll is returned, so the lookups
		// below search ll.
		View v = LayoutInflater.from(this).inflate(R.layout.setting_buttons, ll);
		Button b = (Button)v.findViewById(R.id.setting_default);
		b.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onSetDefault();
			}
		});

		Button b1 = (Button)v.findViewById(R.id.setting_save);
		b1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onSaveResult();
			}
		});

		setContentView(ll);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Clearing and re-adding the preferences on every resume makes the screen show the current
		// stored values.
		setPreferenceScreen(null);
		addPreferencesFromResource(R.layout.activity_wifi);
	}

	protected void onSetDefault()
	{
		// 기본값 설정
		Utils.defaultConfigFile(this);
		// 설정 값 제대로 갱신
		setPreferenceScreen(null);
		// The screen is rebuilt after the defaults are written; without this the old values would
		// stay on screen.
		addPreferencesFromResource(R.layout.activity_wifi);
	}

	protected void onSaveResult()
	{
		// 설정 값 저장
		String dlgTitle = getString(R.string.dialog_title_notify);
		String dlgOk = getString(R.string.button_ok);
		String dlgCancel = getString(R.string.button_cancel);
		String settingOk = getString(R.string.setting_user_message_restart);
		String settingFail = getString(R.string.setting_user_message_fail);

		boolean bResult = Utils.SaveConfigFile(this);
		if(bResult == true)
		{
			// 설정파일 쓰기 성공 - 메시지 보여주고 재부팅
			// 메시지 출력
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setTitle(dlgTitle);
			ab.setMessage(settingOk);

			ab.setPositiveButton(dlgOk, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int whichButton)
				{
					// The reboot only happens after the user confirms with OK. Cancel keeps the
					// saved settings and leaves the screen open.
					BlackBoxControl vControl = new BlackBoxControl();
					vControl.BlackBoxReboot();
					WifiSetting.this.finish();
				}
			});

			ab.setNegativeButton(dlgCancel, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int whichButton)
				{

				}
			});
			ab.show();
		}
		else
		{
			// 설정파일 쓰기 실패 - 실패 메시지만 보여줌
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setTitle(dlgTitle);
			ab.setMessage(settingFail);
			ab.setPositiveButton(dlgOk, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int whichButton)
				{
				}
			});
			ab.show();
		}
	}
}
