/*
 * Lets the user pick a friend from an alphabetized contact list and, after a confirmation dialog,
 * sends the "qrCode" intent extra and that friend's identify value to PetBiz.transferPet. initData
 * loads the current user's friends from FriendManager, fills their sort letters, sorts the list in
 * place and hands that same list to FriendListAdapter. A row tap passes the friend's identify and
 * name to transferPet, and a confirmed request that succeeds returns RESULT_OK and closes the
 * activity. The side bar jumps the list to the first friend under a touched letter.
 */
package com.synoza.dogness.activity;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.synoza.dogness.R;
import com.synoza.dogness.activity.base.BaseActivity;
import com.synoza.dogness.api.PetBiz;
import com.synoza.dogness.api.UserService;
import com.synoza.dogness.api2.ApiJsonHandler;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.tim.adapter.FriendListAdapter;
import com.synoza.dogness.tim.model.FriendInfo;
import com.synoza.dogness.tim.model.FriendManager;
import com.synoza.dogness.tim.utils.FriendUtils;
import com.synoza.dogness.util2.LetterComparator;
import com.synoza.dogness.util2.MessageUtil;
import com.synoza.dogness.widget.ConfirmDialog2;
import com.synoza.dogness.widget.SideBar;

import java.util.Collections;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class ContactPermissionActivity extends BaseActivity {

    @ViewInject(id=R.id.tv_title)
    private TextView titleTv;
    @ViewInject(click = "onBackClick", id = R.id.ibtn_left)
    private ImageButton backIbtn;
    private ListView mFriendListView;
    /**
     * Read once from the "qrCode" extra in initData and sent with every transfer request from this
     * screen.
     */
    private String qrCode;
    private TextView dialog;
    private SideBar sideBar;
    // 好友列表数据源
    private List<FriendInfo> friends;
    private FriendListAdapter mFriendListAdapter;

    @Override
    protected void onCreate() {
        setContentView(R.layout.activity_contact_permissions);
    }

    public void onBackClick(View v) {
        finish();
    }


    @Override
    protected void initData() {
        titleTv.setText(R.string.give_other);
        backIbtn.setVisibility(View.VISIBLE);

        qrCode = getIntent().getStringExtra("qrCode");

        mFriendListView = (ListView) findViewById(R.id.groupList);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);


        String usrName = UserService.getInstance().getUsername(this);
        friends = FriendManager.getInstance().getFriends(usrName);

        // 拼音排序
        FriendUtils.fillSortLetters(friends);
        // Sorting in place keeps this same list object as the adapter's data and as the lookup
        // used by the click handler below.
        Collections.sort(friends, new LetterComparator());

        mFriendListAdapter = new FriendListAdapter(this, friends, false, true);
        mFriendListView.setAdapter(mFriendListAdapter);
        mFriendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes straight into friends, so it picks the right friend
                // only while the adapter shows that list in its sorted order.
                String userName = friends.get(position).getIdentify();
                String nickName = friends.get(position).getName();
                transferPet(userName, nickName);
            }

        });

        mFriendListAdapter.notifyDataSetChanged();
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Only the first character of the touched label is looked up; getPositionForLetter
                // returns -1 when no friend falls under it, and the list then stays where it is.
                int position = mFriendListAdapter.getPositionForLetter(s.charAt(0));
                if (position != -1) {
                    mFriendListView.setSelection(position);
                }
            }
        });
    }

    /**
     * Nothing is sent until the user confirms; userName is the friend's identify value and goes to
     * the server, while nickName only fills the dialog message.
     */
    private void transferPet(final String userName, String nickName) {
        ConfirmDialog2 confirmDialog = new ConfirmDialog2(ContactPermissionActivity.this, new ConfirmDialog2.ConfirmDialogListener() {

            @Override
            public void onConfirm(View v) {
                try {


                    // An exception thrown while issuing the request is caught below and only
                    // printed; no toast is shown and the activity stays open.
                    PetBiz.getInstance().transferPet(ContactPermissionActivity.this, qrCode, userName, new ResultCallback() {

                        @Override
                        public void onSuccess(Object result) {

                            // The caller gets RESULT_OK only on this path; errors leave the
                            // activity open so another friend can be picked.
                            setResult(Activity.RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onError(int errorCode) {
                            // The failure text plus the raw code is toasted only when
                            // ApiJsonHandler.isErrorStatus returns false for that code; other
                            // codes show nothing here.
                            if (!ApiJsonHandler.isErrorStatus(errorCode)) {
                                MessageUtil.showToast(ContactPermissionActivity.this,
                                        getString(R.string.Failure) + errorCode);
                            }
                        }

                        @Override
                        public void onStart() {

                        }
                    }, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel(View v) {

            }
        });

        // permission_toop is used as a format pattern, with the friend's nickname filling its
        // placeholder.
        String msg = String.format(getString(R.string.permission_toop), nickName);

        confirmDialog.setConfirmColor(R.color.button_red);

        confirmDialog.show(getString(R.string.give_other), msg, getString(R.string.cancel), getString(R.string.ok));
    }


}
