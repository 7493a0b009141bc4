/*
 * First step of group creation. It asks for a name and passes it, with the "type" extra it was
 * started with, to ChooseFriendActivity. It then finishes itself, so going back from choosing
 * members does not return here.
 */
package com.synoza.dogness.tim.ui;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.synoza.dogness.R;
import com.synoza.dogness.activity.base.BaseActivity;
import com.synoza.dogness.tim.imwidget.TemplateTitle;

/**
 * Names a new group (extra "type"), then goes on to choose its members.
 */
public class CreateGroupActivity extends BaseActivity {

    private EditText nameInput;

    @Override
    protected void onCreate() {
        setContentView(R.layout.tim_activity_create_group);
    }

    @Override
    protected void initData() {
        nameInput = (EditText) findViewById(R.id.group_name);
        TemplateTitle title = (TemplateTitle) findViewById(R.id.create_group_title);
        title.setMoreTextContext(getString(R.string.im_next));
        title.setMoreTextAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed both for the check and for passing on: "  Team " goes on as
                // "Team". A blank name only shows a toast.
                String name = nameInput.getText().toString().trim();
                if (name.length() == 0) {
                    Toast.makeText(CreateGroupActivity.this, getString(R.string.im_group_name_empty), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(CreateGroupActivity.this, ChooseFriendActivity.class);
                intent.putExtra("groupName", name);
                // The type is forwarded unchanged and is null if the starter did not set it.
                intent.putExtra("type", getIntent().getStringExtra("type"));
                startActivity(intent);
                finish();
            }
        });
    }
}
