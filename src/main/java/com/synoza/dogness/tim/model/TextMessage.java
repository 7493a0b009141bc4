/*
 * Wraps a text SDK message as a ChatMessage. The first constructor builds a new outgoing message
 * holding one text element, and the second adopts a message that already exists. Drawing the
 * bubble and the conversation summary both go through getText.
 */
package com.synoza.dogness.tim.model;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoza.dogness.R;
import com.synoza.dogness.tim.adapter.ChatAdapter;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

/**
 * A text message.
 */
public class TextMessage extends ChatMessage {

    public TextMessage(String text) {
        message = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        message.addElement(elem);
    }

    public TextMessage(TIMMessage message) {
        this.message = message;
    }

    public String getText() {
        StringBuilder sb = new StringBuilder();
        // Walks every element and joins only the text ones, in order and without separators. A
        // message with no text element gives an empty string.
        for (int i = 0; i < message.getElementCount(); i++) {
            if (message.getElement(i) instanceof TIMTextElem) {
                sb.append(((TIMTextElem) message.getElement(i)).getText());
            }
        }
        return sb.toString();
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        RelativeLayout bubble = getBubbleView(viewHolder);
        TextView tv = new TextView(context);
        tv.setTextSize(16);
        // Own messages (isSelf) get white text and other people's get black. The send status from
        // ChatMessage is drawn after the text is added to the bubble.
        tv.setTextColor(context.getResources().getColor(isSelf() ? R.color.white : R.color.black));
        tv.setText(getText());
        bubble.addView(tv);
        showStatus(viewHolder);
    }

    @Override
    public String getSummary() {
        return getText();
    }
}
