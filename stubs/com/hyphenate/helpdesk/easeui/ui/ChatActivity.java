/* Stand-in for the Hyphenate helpdesk chat screen: lists the visitor's messages to the service
 * number and sends new ones to the ChatClient stand-in (no agent answers here). */
package com.hyphenate.helpdesk.easeui.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.ChatClient;

public class ChatActivity extends Activity {
	public static final String EXTRA_SERVICE_NUMBER = "serviceIMNumber";
	public static final String EXTRA_QUEUE = "scheduleQueue";
	public static final String EXTRA_NICK_NAME = "nickName";

	private String serviceNumber;
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The nick-name extra is never read here, whereas the real helpdesk screen passes the
		// visitor's info on to the service with the chat.
		serviceNumber = getIntent().getStringExtra(EXTRA_SERVICE_NUMBER);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		String queue = getIntent().getStringExtra(EXTRA_QUEUE);
		title.setText(queue == null ? String.valueOf(serviceNumber) : queue);
		root.addView(title);

		ListView list = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				ChatClient.getInstance().getMessages(serviceNumber));
		list.setAdapter(adapter);
		root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout bar = new LinearLayout(this);
		final EditText input = new EditText(this);
		bar.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button send = new Button(this);
		send.setText(android.R.string.ok);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = input.getText().toString().trim();
				if (text.length() > 0) {
					ChatClient.getInstance().sendMessage(serviceNumber, text);
					adapter.add(text);
					input.setText("");
				}
			}
		});
		bar.addView(send);
		root.addView(bar);
		setContentView(root);
	}
}
