/*
 * Checks the server for a newer app version, offers it in a dialog, downloads the APK with a
 * progress dialog and hands it to the package installer. checkUpdate stores the save directory and
 * mode, then asks UserManager for the version info. Its callback decides whether showUpdateDialog
 * runs. That dialog's confirm button calls startDownload, which creates the progress views and
 * starts a Downloader with this object as listener. The DownloadListener callbacks then update
 * those views and end in the installer, a cancel toast or an error toast. A forced update cannot
 * be avoided: cancelling it, failing it or finishing it all end with SysApplication.exitApp().
 */
package com.synoza.dogness.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.synoza.dogness.R;
import com.synoza.dogness.SysApplication;
import com.synoza.dogness.api.UserManager;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.download.DownloadListener;
import com.synoza.dogness.download.Downloader;
import com.synoza.dogness.dto.UpAppDTO;
import com.synoza.dogness.util2.AppUtil;
import com.synoza.dogness.util2.MessageUtil;
import com.synoza.dogness.util2.SharedPrefUtil;
import com.synoza.dogness.util2.StringUtil;

import java.io.File;

//检查新版本
public class UpdateChecker implements DownloadListener {

    private Context context;
    private ProgressDialog progressDialog;
    private TextView progressText;
    private ProgressBar progressBar;
    private String savePath;
    private Downloader downloader;

    /**
     * SharedPreferences key holding the version code the user chose to skip. Auto checks compare
     * the server version against it.
     */
    public static final String IGNORE_VERSION_KEY="IgnoreVersion";

    private String apkFileName = "upapp.apk";
    /**
     * Copy of the flag from the last checkUpdate call. showUpdateDialog reads it to decide whether
     * the ignore-version option is offered.
     */
    private boolean autoMode = true;
    /**
     * Set when the version check succeeds and read by onPause and onError to decide whether the
     * app must exit.
     */
    private UpAppDTO upgradeInfo;

    public UpdateChecker(Context cxt) {
        this.context = cxt;
    }

    public void checkUpdate(final boolean bAutoType) {
        try {
            autoMode = bAutoType;
            // savePath must be set here before any download, because startDownload and onFinish
            // both rely on it.
            savePath = StoragePaths.getUpdateDir();

            // If no update directory is available the check is skipped entirely and the user sees
            // nothing.
            if (!StringUtil.isEmpty(savePath)) {

                final int iVersion = AppUtil.getVersionCode(this.context);

                UserManager.getInstance().checkVersion(context, new ResultCallback() {
                    @Override
                    public void onStart() {
                    }
                    @Override
                    public void onSuccess(Object data) {
                        if (data != null) {
                            upgradeInfo = (UpAppDTO) data;

                            if (!bAutoType) {
                                // In manual mode only an exact match counts as up to date; any
                                // other server version, even a lower one, opens the dialog.
                                if (iVersion == upgradeInfo.getCurrentVersion()) {
                                    MessageUtil.showToastById(context, R.string.dev_last_ver);
                                } else {
                                    showUpdateDialog(upgradeInfo);
                                }
                            } else {
                                // Defaults to 0 when nothing was ignored, so any positive server
                                // version passes the ignore test.
                                int ignoreVer= SharedPrefUtil.getInt(context,IGNORE_VERSION_KEY,0);
                                // Example: installed 5, server 7, ignored 7 gives no dialog unless
                                // the update is forced; with ignored 6 the dialog opens. An
                                // installed version equal to or above the server's never prompts
                                // in auto mode.
                                if ((iVersion < upgradeInfo.getCurrentVersion()) && (upgradeInfo.isForceUpdate() || ignoreVer<upgradeInfo.getCurrentVersion())) {
                                    showUpdateDialog(upgradeInfo);
                                }
                            }
                        }
                    }
                    @Override
                    public void onError(int status) {
                        MessageUtil.showToast(context, context.getString(R.string.Failure) + "   status:" + status);
                    }

                }, bAutoType);
            }
        } catch (Exception e) {
            // An exception while preparing the request is only printed, and the check ends without
            // telling the user.
            e.printStackTrace();
        }
    }

    // 更新对话框
    private void showUpdateDialog(final UpAppDTO upAppDTO) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        LayoutInflater inflater = LayoutInflater.from(context);
        View viewDialog = inflater.inflate(R.layout.layout_dialog_upinfo, null);
        TextView tvContent = (TextView) viewDialog.findViewById(R.id.tv_content);
        Button btnCancle = (Button) viewDialog.findViewById(R.id.btn_left);
        final Button btnConfirm = (Button) viewDialog.findViewById(R.id.btn_right);
        View btnIgnoreVersion= viewDialog.findViewById(R.id.Ignore_version_layout);
        final CheckBox IgnoreCheck=(CheckBox)viewDialog.findViewById(R.id.Ignore_version);
        // Ticking "ignore" disables the update button, so the user either skips this version or
        // installs it, not both.
        IgnoreCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
            {
                if(isChecked){
                    btnConfirm.setEnabled(false);
                }else{
                    btnConfirm.setEnabled(true);
                }
            }
        });

        tvContent.setText(upAppDTO.getDescription());
        // A forced update turns Cancel into an exit button and hides the ignore option. A normal
        // update shows the ignore option only in auto mode.
        if (upAppDTO.isForceUpdate()) {
            btnCancle.setText(R.string.exit_app);
            btnIgnoreVersion.setVisibility(View.GONE);
        } else {
            btnCancle.setText(R.string.cancel);
            if(autoMode){
                btnIgnoreVersion.setVisibility(View.VISIBLE);
            }else{
                btnIgnoreVersion.setVisibility(View.GONE);
            }
        }
        btnConfirm.setText(R.string.dev_btn_up);

        dialog.show();
        // The custom layout is set after show(), replacing the dialog's default content.
        dialog.setContentView(viewDialog);
        // With both flags off, the only ways out of the dialog are its two buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (upAppDTO.isForceUpdate()) {
                    SysApplication.exitApp();
                } else {
                    // The server's current version is what gets stored, so later auto checks stay
                    // quiet until the server reports a higher one.
                    if(IgnoreCheck.isChecked())
                    {
                        SharedPrefUtil.putInt(context,IGNORE_VERSION_KEY,upAppDTO.getCurrentVersion());
                    }
                    dialog.dismiss();
                }
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                startDownload(upAppDTO);
            }
        });
    }

    private void startDownload(final UpAppDTO upAppDTO) {
        // 准备更新
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.show();
        LayoutInflater inflater = LayoutInflater.from(context);
        View viewDialog = inflater.inflate(R.layout.layout_dialog_progress, null);
        TextView tvTitle = (TextView) viewDialog.findViewById(R.id.tv_title);
        progressBar = (ProgressBar) viewDialog.findViewById(R.id.progressBar);
        progressText = (TextView) viewDialog.findViewById(R.id.tv_progress);
        Button btnCancel = (Button) viewDialog.findViewById(R.id.btn_cancel);

        progressDialog.setContentView(viewDialog);

        tvTitle.setText(context.getString(R.string.down_up_app));
        String btnNameStr = "";
        if (upAppDTO.isForceUpdate()) {
            btnNameStr = context.getString(R.string.exit_app);
        } else {
            btnNameStr = context.getString(R.string.cancel);
        }

        btnCancel.setText(btnNameStr);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only pauses the download. Closing the dialog and exiting on a forced
                // update happen in onPause.
                if (downloader != null) {
                    downloader.pause();
                }
            }
        });

        // The APK is written under savePath as apkFileName; onFinish rebuilds the path by plain
        // string concatenation of the two.
        downloader = new Downloader(this.context, upAppDTO.getUrl(), savePath, this, apkFileName);
        downloader.start();
    }


    @Override
    public void onFileLength(String urlStr, int fileLegth) {
        try {
            progressDialog.setProgress(0);
            // The dialog's max holds the total byte count, while the visible bar works on a 0–100
            // scale.
            progressDialog.setMax(fileLegth);

            progressBar.setMax(100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgress(String urlStr, int iDownSize) {
        try {
            progressDialog.setProgress(iDownSize);
            String progressStr="0%  0K/0M";
            int iProgress=0;
            // A max of 0 leaves the bar at 0 and the placeholder text, which avoids dividing by
            // zero.
            if(progressDialog.getMax()!=0){
                // Example: 500,000 of 2,000,000 bytes gives 25. The long cast matters because
                // 30,000,000 × 100 would overflow an int.
                iProgress = (int) (((long) iDownSize) * 100 / progressDialog.getMax());
                progressStr = iProgress + "%       " + StringUtil.formatSize(iDownSize) + "/" + StringUtil.formatSize(progressDialog.getMax());
            }
            progressBar.setProgress(iProgress);
            progressText.setText(progressStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFinish(String urlStr) {
        Toast.makeText(context, context.getString(R.string.down_finish), Toast.LENGTH_SHORT).show();

        File f = new File(savePath + apkFileName);
        openApkFile(f);
        // The app exits right after launching the installer, forced update or not.
        SysApplication.exitApp();
    }

    @Override
    public void onPause(String urlStr) {
        try {
            Toast.makeText(context, context.getString(R.string.down_cancel), Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();

            // Cancelling a forced update exits the app, so it cannot be skipped.
            if (upgradeInfo != null && upgradeInfo.isForceUpdate()) {
                SysApplication.exitApp();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String urlStr, int iErrCode, String errMsg) {
        // Known Downloader error codes get specific toasts; any other code shows the raw code and
        // message.
        switch (iErrCode) {
            case Downloader.ERROR_CONNECT:
                Toast.makeText(context, context.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                break;
            case Downloader.ERROR_PARAMS:
                Toast.makeText(context, "DOWN_ERROR_INIT", Toast.LENGTH_SHORT).show();
                break;
            case Downloader.ERROR_RESPONSE:
                Toast.makeText(context, "DOWN_ERROR_CODE:" + errMsg, Toast.LENGTH_SHORT).show();
                break;
            case Downloader.ERROR_TIMEOUT:
                Toast.makeText(context, context.getString(R.string.net_time_out), Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(context, "iErrCode" + iErrCode + "  errMsg:" + errMsg, Toast.LENGTH_SHORT).show();
        }
        // the download has ended, so its Cancel button can no longer close the dialog
        progressDialog.dismiss();
        if (upgradeInfo != null && upgradeInfo.isForceUpdate()) {
            SysApplication.exitApp();
        }

    }

    private void openApkFile(File file) {
        Log.e("OpenFile", file.getName());
        Intent intent = new Intent();
        // NEW_TASK lets the installer start even when context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive"); // 打开安装
        context.startActivity(intent);
    }
}
