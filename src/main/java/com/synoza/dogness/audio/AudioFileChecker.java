/*
 * Checks that a path names an existing file and, when it does not, shows the given message as a
 * toast. The resource-id overload resolves its message and delegates to the string overload. Both
 * overloads catch any exception, print its stack trace and report false.
 */
package com.synoza.dogness.audio;

import android.content.Context;

import com.synoza.dogness.util2.MessageUtil;
import com.synoza.dogness.util2.StringUtil;

import java.io.File;

public class AudioFileChecker
{
    public static boolean checkFileExists(Context context, String filePath, int msgResId)
    {
        boolean result = false;
        try
        {
            // An unknown resource id makes getString throw, which is caught below and yields false
            // without the file being checked.
            String msg = context.getString(msgResId);
            result = checkFileExists(context, filePath, msg);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }

    public static boolean checkFileExists(Context context, String filePath, String msg)
    {
        boolean result = false;
        try
        {
            File file = new File(filePath);

            if (file.exists())
            {
                result = true;
            }
            else if (!StringUtil.isEmpty(msg))
            {
                // The toast is shown only when StringUtil.isEmpty rejects the message, so a caller
                // can check without notifying the user.
                MessageUtil.showToast(context, msg);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }
}
