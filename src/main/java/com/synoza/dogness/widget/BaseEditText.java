/*
 * An EditText that checks its own text after every edit and, unless emoji input has been enabled,
 * strips emoji from the whole text, moves the cursor to the end and shows a toast. Each
 * constructor registers the view as its own TextWatcher. afterTextChanged does all the work, and
 * the other two callbacks are empty.
 */
package com.synoza.dogness.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.synoza.dogness.R;
import com.synoza.dogness.util2.MessageUtil;
import com.synoza.dogness.util2.StringUtil;

/**
 * 禁止用户输入表情的EditText
 */
public class BaseEditText extends EditText implements TextWatcher
{

    /**
     * Kept only so afterTextChanged can show the toast.
     */
    private Context context;

    /**
     * Off by default, so filtering is active until setEmojiEnable(true) is called.
     */
    private boolean emojiEnabled = false; // 是否允许表情输入

    public BaseEditText(Context context)
    {
        super(context);
        this.context = context;
        addTextChangedListener(this);
    }

    public BaseEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        addTextChangedListener(this);
    }

    public BaseEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
        addTextChangedListener(this);
    }

    /** 设置是否允许表情输入 */
    public void setEmojiEnable(boolean bEnable)
    {
        emojiEnabled = bEnable;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
    {

    }

    @Override
    public void afterTextChanged(Editable editable)
    {
        try
        {
            if (!emojiEnabled)
            {
                String content = getText().toString();
                boolean bCont = StringUtil.containsEmoji(content);
                if (bCont)
                {
                    content = StringUtil.filterEmoji(content);
                    // setText would fire afterTextChanged again, so the watcher is detached around
                    // it to keep the filter from re-entering itself. It is re-added so that later
                    // edits are still checked.
                    removeTextChangedListener(this);
                    setText(content);
                    // setText resets the selection, so the cursor is placed at the end. The user's
                    // previous edit position is lost.
                    setSelection(content.length());
                    addTextChangedListener(this);
                    // 弹出提示
                    MessageUtil.showToastById(context, R.string.cant_enter_emoji);
                }
            }
        }
        catch (Exception e)
        {
            // Exceptions from filtering are printed and swallowed so typing is not interrupted.
            e.printStackTrace();
        }
    }

}
