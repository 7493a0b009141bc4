/*
 * Lets the user pick which installed map app handles navigation, storing the choice as an int
 * under the "MapNavi" preference: 0 for BAIDU, 1 for GAODE and 2 for GOOGLE. getMapNaviType and
 * putMapNaviType are static, so other code can read and write the setting without opening this
 * screen. initData binds the views and runs setData, which hides apps that are not installed and
 * checks the current choice. It then attaches the listener that saves a new pick and closes the
 * screen.
 */
package com.synoza.dogness.activity;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.synoza.dogness.R;
import com.synoza.dogness.activity.base.BaseActivity;
import com.synoza.dogness.util.MapNavigator;
import com.synoza.dogness.util2.SharedPrefUtil;

/**
 * 
 * 地图导航切换的页面
 * 
 */
public class MapNaviFirstActivity extends BaseActivity {

	private TextView titleTv;
	private ImageButton backIbtn;

	private RadioGroup radioGroup;
	private RadioButton navi_google;
	private RadioButton navi_baidu;
	private RadioButton navi_gaode;

	private View baiduSp1;
	private View baiduSp2;
	private View gaodeSp1;
	private View gaodeSp2;
	private View googleSp1;
	private View googleSp2;

	@Override
	protected void onCreate() {
		setContentView(R.layout.activity_map_navi_first);

	}

	/**
	 * Any stored value other than 1 or 2, including the default 0 for a missing key, reads as
	 * BAIDU.
	 */
	public static MapNavigator.MapApp getMapNaviType(Context context) {
		int iResult = SharedPrefUtil.getInt(context, "MapNavi", 0);
		if (iResult == 1) {
			return MapNavigator.MapApp.GAODE;
		} else if (iResult == 2) {
			return MapNavigator.MapApp.GOOGLE;
		}
		return MapNavigator.MapApp.BAIDU;
	}

	/**
	 * Any value other than GAODE or GOOGLE, null included, is stored as 0.
	 */
	public static void putMapNaviType(Context context, MapNavigator.MapApp naviType) {
		if (naviType == MapNavigator.MapApp.GAODE) {
			SharedPrefUtil.putInt(context, "MapNavi", 1);
		} else if (naviType == MapNavigator.MapApp.GOOGLE) {
			SharedPrefUtil.putInt(context, "MapNavi", 2);
		} else {
			SharedPrefUtil.putInt(context, "MapNavi", 0);
		}
	}

	@Override
	protected void initData() {

		titleTv = (TextView) findViewById(R.id.tv_title);
		titleTv.setText(R.string.navi_set);
		backIbtn = (ImageButton) findViewById(R.id.ibtn_left);
		backIbtn.setVisibility(View.VISIBLE);
		backIbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MapNaviFirstActivity.this.finish();
			}
		});

		radioGroup = (RadioGroup) findViewById(R.id.select_group);
		navi_google = (RadioButton) findViewById(R.id.navi_google);
		navi_baidu = (RadioButton) findViewById(R.id.navi_baidu);
		navi_gaode = (RadioButton) findViewById(R.id.navi_gaode);

		baiduSp1 = findViewById(R.id.navi_baidu_sp1);
		baiduSp2 = findViewById(R.id.navi_baidu_sp2);
		gaodeSp1 = findViewById(R.id.navi_gaode_sp1);
		gaodeSp2 = findViewById(R.id.navi_gaode_sp2);
		googleSp1 = findViewById(R.id.navi_google_sp1);
		googleSp2 = findViewById(R.id.navi_google_sp2);

		// setData runs before the listener is attached, so its setChecked calls do not go through
		// the listener and do not finish the screen.
		setData();

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				if (checkedId == R.id.navi_google) {
					putMapNaviType(MapNaviFirstActivity.this, MapNavigator.MapApp.GOOGLE);
				} else if (checkedId == R.id.navi_gaode) {
					putMapNaviType(MapNaviFirstActivity.this, MapNavigator.MapApp.GAODE);
				} else {
					putMapNaviType(MapNaviFirstActivity.this, MapNavigator.MapApp.BAIDU);
				}
				// A pick closes the screen at once.
				MapNaviFirstActivity.this.finish();
			}
		});
	}

	/**
	 * 初始设置（根据已安装的地图应用决定是否显示）
	 */
	private void setData() {
		// The stored choice wins only if its app is installed; otherwise the first installed app
		// in the order BAIDU, GAODE, GOOGLE is checked and saved. With none installed, nothing is
		// checked and the no-app view is shown.
		MapNavigator.MapApp naviType = getMapNaviType(this);

		boolean bBaiduAvil = MapNavigator.isBaiduMapInstalled(this);
		boolean bGaodeAvil = MapNavigator.isAmapInstalled(this);
		boolean bGoogleAvil = MapNavigator.isGoogleMapInstalled(this);

		// Each app that is not installed has its button and its two separator views hidden.
		if (!bBaiduAvil) {
			navi_baidu.setVisibility(View.GONE);
			baiduSp1.setVisibility(View.GONE);
			baiduSp2.setVisibility(View.GONE);
		}

		if (!bGaodeAvil) {
			navi_gaode.setVisibility(View.GONE);
			gaodeSp1.setVisibility(View.GONE);
			gaodeSp2.setVisibility(View.GONE);
		}

		if (!bGoogleAvil) {
			navi_google.setVisibility(View.GONE);
			googleSp1.setVisibility(View.GONE);
			googleSp2.setVisibility(View.GONE);
		}

		if (!bBaiduAvil && !bGaodeAvil && !bGoogleAvil) {

			findViewById(R.id.navi_no_app).setVisibility(View.VISIBLE);
		}
		if (naviType == MapNavigator.MapApp.BAIDU && bBaiduAvil) {
			navi_baidu.setChecked(true);
		} else if (naviType == MapNavigator.MapApp.GAODE && bGaodeAvil) {
			navi_gaode.setChecked(true);
		} else if (naviType == MapNavigator.MapApp.GOOGLE && bGoogleAvil) {
			navi_google.setChecked(true);
		} else if (bBaiduAvil) {
			navi_baidu.setChecked(true);
			putMapNaviType(this, MapNavigator.MapApp.BAIDU);
		} else if (bGaodeAvil) {
			navi_gaode.setChecked(true);
			putMapNaviType(this, MapNavigator.MapApp.GAODE);
		} else if (bGoogleAvil) {
			navi_google.setChecked(true);
			putMapNaviType(this, MapNavigator.MapApp.GOOGLE);
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
