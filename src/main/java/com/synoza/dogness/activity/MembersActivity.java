/*
 * Lists the users linked to a pet. `initData` loads the current user and binds `userDTOList` to
 * the list through `MemberListAdapter`. It then reads the "petDTO" extra and requests the master
 * by the pet's owner id. `getMembersPost` requests the pet's members by pet id. It has package
 * access and is not called within this class.
 */
package com.synoza.dogness.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.synoza.dogness.R;
import com.synoza.dogness.activity.base.BaseActivity;
import com.synoza.dogness.adapter.ListItemAdapter;
import com.synoza.dogness.biz.impl.PetBizImp;
import com.synoza.dogness.biz.impl.UserBizImp;
import com.synoza.dogness.model.PetDTO;
import com.synoza.dogness.model.UserDTO;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/***
 * 查看宠物关联用户界面[MembersActivity]
 */
public class MembersActivity extends BaseActivity {
    @ViewInject(id = R.id.tile_tv)
    private TextView titleTv;
    @ViewInject(id = R.id.back_ibtn, click = "onBackClick")
    private ImageButton backIbtn;// 返回

    @ViewInject(id = R.id.lv_member)
    private ListView lvMember;// 保存显示用户的ListView

    private UserDTO userMe;
    ListItemAdapter<UserDTO> adapter;//用户适配器

    /**
     * The same list instance is given to the adapter; it starts empty.
     */
    List<UserDTO> userDTOList = new ArrayList<UserDTO>();// 动态加载client中Member
    UserDTO userMaster;
    PetDTO petDTO;

    /**
     * 根据userId获取master
     *
     * @param userId
     */
    private void getMasterPost(long userId) {
        // Unlike the pet requests elsewhere, no token is passed; only the owner's user id and a
        // callback holding this activity.
        UserBizImp user = new UserBizImp();
        try {
            user.getMaster(MembersActivity.this, userId,
                    new MasterCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关联用户请求
     *
     * @param petId
     */
    final void getMembersPost(final long petId) {
        PetBizImp petBizImp = new PetBizImp();
        try {
            // Members are requested by pet id alone; exceptions while issuing the request are only
            // printed.
            petBizImp.getMembers(this, petId, new MembersCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void initData() {
        titleTv.setText(R.string.title_member);
        backIbtn.setVisibility(View.VISIBLE);
        UserBizImp userBiz = new UserBizImp();
        userMe = userBiz.loadUserInfo(this);


        // The adapter is attached before either request is issued, so the list starts out empty.
        adapter = new MemberListAdapter(this, this, this.userDTOList, R.layout.item_member);

        this.lvMember.setAdapter(adapter);

        Intent intent = getIntent();
        if (intent != null) {
            // The extra must be present, because its owner id is read immediately to ask for the
            // master.
            petDTO = (PetDTO) intent.getSerializableExtra("petDTO");
            //master
            getMasterPost(petDTO.getOwner());
        }
    }

    @Override
    protected void onCreate() {
        setContentView(R.layout.activity_members);
    }

    public void onBackClick(View view) {
        finish();
    }
}
