/*
 * Lists pets reported near the user's last known location, nearest first, and lets the user toggle
 * whether they appear in such lists themselves. reflashData runs from initData and on each
 * onVisible: it syncs the toggle from the stored user and, when AppState holds a location, asks
 * PetBiz for nearby pets. Each result replaces memberPetsList, gets a distance worked out from
 * each pet's JSON location, is sorted by DistanceComparator and is handed to the adapter. Tapping
 * a row looks up the pet's owner and opens chat either as a friend or as a friend request.
 */
package com.synoza.dogness.fragment;

import static com.synoza.dogness.api2.ApiConfig.ERROR_NET;
import static com.synoza.dogness.api2.ApiConfig.ERROR_TIMEOUT;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.Gson;
import com.synoza.dogness.AppState;
import com.synoza.dogness.R;
import com.synoza.dogness.adapter.BaseListAdapter;
import com.synoza.dogness.adapter.ViewHolder;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.api.DeviceManager;
import com.synoza.dogness.api.PetBiz;
import com.synoza.dogness.api.UserService;
import com.synoza.dogness.dto.PetDTO;
import com.synoza.dogness.dto.PetLocDTO;
import com.synoza.dogness.dto.UserDTO;
import com.synoza.dogness.fragment.base.BaseFragment;
import com.synoza.dogness.tim.model.FriendManager;
import com.synoza.dogness.tim.ui.ProfileActivity;
import com.synoza.dogness.util2.CoordinateTransform;
import com.synoza.dogness.util2.MapUtils;
import com.synoza.dogness.util2.MessageUtil;
import com.synoza.dogness.util2.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class NearbyFragment extends BaseFragment {
    /**
     * Row taps are bound by name to onPetListItemClick.
     */
    @ViewInject(id = R.id.lv_nearby_pets, itemClick = "onPetListItemClick")
    private ListView memberPetsLv;
    @ViewInject(id = R.id.tb_nearby_show)
    private ToggleButton tbNearbyShow;
    /**
     * Replaced by each server result, so the adapter receives the new list through setData rather
     * than by sharing this first instance.
     */
    private List<PetDTO> memberPetsList = new ArrayList<PetDTO>();

    /**
     * Reads memberPetsList positions that onPetListItemClick also indexes, so both must see the
     * same list.
     */
    private BaseListAdapter<PetDTO> memberPetsListAdapter;

    @Override
    protected View onCreateView() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_nearby, null);
    }

    @Override
    protected void initData() {
        memberPetsListAdapter = new BaseListAdapter<PetDTO>(this.getActivity(), memberPetsList, R.layout.item_pet_list) {

            @Override
            public void bindView(ViewHolder helper, PetDTO item, int position) {
                // These views are hidden by default in the shared item layout and shown only for
                // this list.
                helper.findView(R.id.sex).setVisibility(View.VISIBLE);
                helper.findView(R.id.petType).setVisibility(View.VISIBLE);
                helper.findView(R.id.nearby_info).setVisibility(View.VISIBLE);

                helper.setText(R.id.tv_pet_name, item.getName());
                helper.loadImageOrDefault(R.id.civ_item_pet_avatar, item.getAvator(), R.drawable.dog_default_avatar);

                String genderStr = item.getGender();
                // Only a case-insensitive "male" gets the male icon; any other value, including
                // null, gets the female icon.
                if (genderStr != null && genderStr.equalsIgnoreCase("male")) {
                    ((ImageView) helper.findView(R.id.sex)).setImageResource(R.drawable.sex_male);
                } else {
                    ((ImageView) helper.findView(R.id.sex)).setImageResource(R.drawable.sex_fmale);
                }
                // The location field is a JSON string parsed on each bind; setPetDisance parses
                // the same field for distance.
                PetLocDTO locDTO = new Gson().fromJson(item.getLocation(), PetLocDTO.class);
                String showTime = getShowTimeString(locDTO.getTime());
                ((TextView) helper.findView(R.id.nearTime)).setText(showTime);
                // Uses the distance that setPetDisance stored before sorting.
                String showDistance = formatDistanceString(item.getdDistance());
                ((TextView) helper.findView(R.id.nearDistance)).setText(showDistance);
                // Example: weight 12, age 3 and a type name give "12kg", the formatted age and the
                // type, joined by three spaces.
                String weight = item.getWeight() + "kg";
                String ageStr = String.format(getString(R.string.age), item.getAge());
                String typeStr = DeviceManager.getInstance().getTypeName(item.getPet_type());
                ((TextView) helper.findView(R.id.petType)).setText(weight + "   " + ageStr + "   " + typeStr);
            }


        };
        memberPetsLv.setAdapter(memberPetsListAdapter);
        tbNearbyShow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    // ToggleButton flips its state before onClick runs, so this is the state the
                    // user just chose.
                    final boolean bcheck = tbNearbyShow.isChecked();
                    // Sends the key "nearby" with "true" or "false"; success reloads the list and
                    // an error flips the toggle back.
                    UserService.getInstance().updateProfileParams(NearbyFragment.this.getActivity(), new ResultCallback() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(Object data) {
                            reflashData();

                        }

                        @Override
                        public void onError(int status) {
                            tbNearbyShow.setChecked(!bcheck);
                        }
                    }, "nearby", "" + bcheck);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        reflashData();
    }

    /**
     * 点击事件跳转到聊天室
     */
    public void onPetListItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The pet's QR code is the key for looking up its owner.
            final String qrStr = memberPetsList.get(position).getQr_code();
            PetBiz.getInstance().getUserByPet(this.getActivity(), qrStr, new ResultCallback() {

                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(Object data) {
                    UserDTO userDTO = (UserDTO) data;
                    if (userDTO != null) {
                        // An owner already in the friend list opens plain chat; any other owner
                        // opens it in add-friend mode.
                        if (FriendManager.getInstance().isFriend(userDTO.getUsername())) {
                            ProfileActivity.navToChat(NearbyFragment.this.getActivity(), userDTO.getUsername(), "friend", qrStr);
                        } else {
                            ProfileActivity.navToChat(NearbyFragment.this.getActivity(), userDTO.getUsername(), "addFriend", qrStr);
                        }
                    }

                }

                @Override
                public void onError(int status) {
                    switch (status) {
                        case ERROR_NET:
                            MessageUtil.showToastById(NearbyFragment.this.getActivity(), R.string.net_error);
                            break;
                        case ERROR_TIMEOUT:
                            MessageUtil.showToastById(NearbyFragment.this.getActivity(), R.string.net_time_out);
                            break;
                        default:
                            MessageUtil.showToastById(NearbyFragment.this.getActivity(), R.string.get_fail);
                            break;
                    }

                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 加载数据刷新
     */
    private void reflashData() {
        // The toggle follows the stored user, so after a successful update the reload shows the
        // saved state.
        UserDTO userDTO = UserService.getInstance().getCurrentUser(this.getActivity());
        if (userDTO != null) {
            tbNearbyShow.setChecked(userDTO.isNearby());
        }
        // Nothing is queried until AppState holds a location, with either coordinate non-zero;
        // altitude goes in as latitude and accuracy as longitude.
        if (AppState.altitude != 0 || AppState.accuracy != 0) {
            double[] mylatlon = convertLatLng(AppState.altitude, AppState.accuracy);
            getNearbyPet(mylatlon[0], mylatlon[1]);
        }
    }


    /**
     * 格式化距离描述
     */
    private String formatDistanceString(double distance) {
        // Metres below 1000 are truncated, 850.7 gives "850 M"; otherwise one decimal in
        // kilometres, 1234 gives "1.2 KM", formatted in the default locale.
        return distance < 1000 ? (int) distance + " M" : String.format("%.1f KM", (distance / 1000));
    }

    /**
     * 返回显示时间差
     */
    private String getShowTimeString(long petTime) {
        // subTime is seconds since the pet's fix. Examples: 200 s gives minutes 3, shown as
        // "just"; 1200 s gives 20 minutes; 7200 s gives 2 hours; values outside those ranges,
        // including zero, negative and a day or more, give the day string.
        String s;
        long subTime = (System.currentTimeMillis() - petTime) / 1000;
        if (subTime > 0 && subTime < 3600) {
            long temp = (subTime / 60);
            if (temp <= 5) {//小于5分种显示刚刚
                s = getString(R.string.just);
            } else {
                s = getString(R.string.nearby_minute, temp);
            }
        } else if (subTime > 3600 && subTime < 86400) {
            s = getString(R.string.nearby_hour, subTime / 60 / 60);
        } else {
            s = getString(R.string.nearby_day);
        }

        return s;
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        reflashData();
    }

    /**
     * 转换当前地点的经纬度坐标
     *
     * @param lat 纬度
     * @param lng 经度
     */
    private static double[] convertLatLng(double lat, double lng) {
        double[] ds = {lat, lng};
        // The query uses the coordinates returned by CoordinateTransform.bd09ToWgs84.
        return CoordinateTransform.bd09ToWgs84(lat, lng);

    }

    /**
     * 查询附近宠物
     */
    private void getNearbyPet(double lat, double lon) {
        // The request is skipped without a token.
        String token = UserService.getInstance().getToken(getActivity());
        if (!StringUtil.isEmpty(token)) {
            try {
                PetBiz.getInstance().listNearbyPet(getActivity(), "" + lat, "" + lon, new ResultCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(Object data) {
                        // A null result leaves the previous list on screen.
                        if (data != null) {
                            SetMemberPetListData(data);
                        }
                    }

                    @Override
                    public void onError(int status) {
                        // Unlike the row tap, other error statuses show nothing here.
                        switch (status) {
                            case ERROR_NET:
                                MessageUtil.showToastById(NearbyFragment.this.getActivity(), R.string.net_error);
                                break;
                            case ERROR_TIMEOUT:
                                MessageUtil.showToastById(NearbyFragment.this.getActivity(), R.string.net_time_out);
                                break;

                        }

                    }
                }, true);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 查询附近宠物后，对宠物结果信息进行加载
     */
    private void SetMemberPetListData(Object data) {

        if (data == null) {
            memberPetsList.clear();
        } else {
            // The server list replaces the field outright and is assumed to hold PetDTO items.
            memberPetsList = (List<PetDTO>) data;
            // Distances must be set before sorting because DistanceComparator reads them.
            setPetDisance();
            //按distance升序排序
            Collections.sort(memberPetsList, new DistanceComparator());
            memberPetsListAdapter.setData(memberPetsList);
        }

    }

    /**
     * distance作筛选条件类
     */
    class DistanceComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            PetDTO t0 = (PetDTO) o1;
            PetDTO t1 = (PetDTO) o2;
            // Ascending by distance: a pet at 300 m sorts before one at 1500 m.
            return Double.compare(t0.getdDistance(), t1.getdDistance());
        }
    }

    /**
     * 获取附近宠物的距离
     */
    private void setPetDisance() {
        // Without a current location no distance is written, and sorting then works on whatever
        // distance values the items already carry.
        if (AppState.altitude != 0 || AppState.accuracy != 0) {
            LatLng mapLatlng = new LatLng(AppState.altitude, AppState.accuracy);
            for (int i = 0; i < memberPetsList.size(); i++) {
                PetDTO item = memberPetsList.get(i);
                PetLocDTO locDTO = new Gson().fromJson(item.getLocation(), PetLocDTO.class);
                LatLng latLng = new LatLng(locDTO.getLat(), locDTO.getLon());
                // The pet's fix is converted with MapUtils.convertFromGps before Baidu
                // DistanceUtil measures it against the AppState point in metres, which
                // formatDistanceString expects.
                double distance = DistanceUtil.getDistance(MapUtils.convertFromGps(latLng), mapLatlng);
                item.setdDistance(distance);
                memberPetsList.set(i, item);
            }
        }

    }

}
