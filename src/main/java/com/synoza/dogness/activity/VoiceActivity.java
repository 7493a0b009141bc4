/*
 * Runs the voice screen for one device, whose id is read from the intent extra "deviceId" and kept
 * in qrCode. Holding a button records an AMR clip in a timestamped file, with a 10-second
 * countdown driven by mHandler. On release or timeout the file bytes are encoded and sent with
 * DeviceManager.pushVoice, and each successful send is added to a history list that is capped,
 * saved through VoiceSaveStore and shown in lvSendVoices. A second list shows named voice entries
 * fetched from the device; each can be played locally or triggered on the device by its type. A
 * toggle sends "on" or "off" through findDevice and stays in step with AppState and the
 * "com.dogchain.find_device" broadcast. onTouch, onFling and mHandler all read and write bCansel,
 * isComplate3s, leftTime and voiceFile, so a clip is sent at most once and is deleted when
 * cancelled.
 */
package com.synoza.dogness.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.synoza.dogness.AppState;
import com.synoza.dogness.R;
import com.synoza.dogness.adapter.BaseListAdapter;
import com.synoza.dogness.adapter.ViewHolder;
import com.synoza.dogness.activity.base.BaseActivity;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.api.DeviceManager;
import com.synoza.dogness.api.UserService;
import com.synoza.dogness.c.VoiceEncoder;
import com.synoza.dogness.dto.PetDTO;
import com.synoza.dogness.dto.RecordDTO;
import com.synoza.dogness.dto.SaveVoiceDTO;
import com.synoza.dogness.api2.ApiJsonHandler;
import com.synoza.dogness.util.StoragePaths;
import com.synoza.dogness.util.VoiceSaveStore;
import com.synoza.dogness.audio.AudioFileChecker;
import com.synoza.dogness.audio.AudioPlayer;
import com.synoza.dogness.audio.CompletionCallback;
import com.synoza.dogness.util2.MessageUtil;
import com.synoza.dogness.util2.DateUtil;
import com.synoza.dogness.util2.DensityUtil;
import com.synoza.dogness.util2.FileUtil;
import com.synoza.dogness.util2.AudioUtil;
import com.synoza.dogness.util2.StringUtil;
import com.synoza.dogness.widget.CustomeListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Registered as the gesture listener in onCreate and fed every button event from onTouch. Only
 * onFling has an effect: it sets bCansel.
 */
public class VoiceActivity extends BaseActivity implements GestureDetector.OnGestureListener, View.OnTouchListener {

    private static final String TAG = "VoiceActivity";

    /**
     * Request code used when opening PetVoiceActivity; when that activity returns,
     * onActivityResult reloads the device voice list.
     */
    private static final int REQUEST_VOICE = 5161;
    private BaseListAdapter<RecordDTO> adapter;

    /**
     * Replaced as a whole by the list returned from getVoiceNames; the row play buttons read from
     * it by position at click time.
     */
    private List<RecordDTO> mRecordDTOs = new ArrayList<RecordDTO>();

    /**
     * Set when the finger is lifted outside the button, on a vertical fling, or when a clip is too
     * short; cleared only at the start of startRecord. While true, the recorded file is deleted
     * instead of sent.
     */
    private boolean bCansel = false;
    /**
     * The one animation that is currently running; startAnimPlay stops it before replacing it, so
     * only one row animates at a time.
     */
    private AnimationDrawable playAnim;
    /**
     * Path of the history clip that is playing; bindView restarts the animation on the row with
     * this path when rows are rebound, and mediaCallback clears it when playback ends.
     */
    private String animfilePath;

    private DeviceManager remoteControlBiz = DeviceManager.getInstance();
    /**
     * Device id that keys the AppState lookups, storage paths, VoiceSaveStore and every
     * DeviceManager call.
     */
    private String qrCode = "";
    /**
     * Folder for new recordings, built from qrCode and the user id in createSaveRecordPath.
     */
    private String voiceDirPath;

    /**
     * ViewInject binds the field to the view id, and its click attribute wires the view's click to
     * the named method, here onBackClick.
     */
    @ViewInject(click = "onBackClick", id = R.id.ibtn_left)
    private ImageButton backIbtn;
    @ViewInject(id = R.id.tv_title)
    private TextView titleTv;
    @ViewInject(id = R.id.btn_hold_talk)
    private Button btnHoldTalk;
    @ViewInject(id = R.id.layout_recoding)
    private View layout_recoding;
    @ViewInject(id = R.id.show_voice_toop)
    private TextView tvShowvoiceToop;
    /**
     * Clicking this tip opens PetVoiceActivity through onVoiceSetingClick.
     */
    @ViewInject(click = "onVoiceSetingClick", id = R.id.fix_voice_toop)
    private TextView tvFixVoiceToop;
    @ViewInject(id = R.id.tv_count_down)
    private TextView tvCountDown;
    /**
     * Shows the filtered RecordDTO entries from getVoiceNames.
     */
    @ViewInject(id = R.id.lv_records)
    private CustomeListView lvRecords;
    @ViewInject(id = R.id.voice_microphone)
    private ImageView voice_microphone;
    /**
     * Shows the history of sent clips (saveVoiceDTOs).
     */
    @ViewInject(id = R.id.lv_send_voices)
    private ListView lvSendVoices;

    /**
     * Checked only when the pet's findDevice value is "on" (case-insensitive).
     */
    @ViewInject(id = R.id.tb_pet_ring)
    private ToggleButton tb_pet_ring;
    private BaseListAdapter<SaveVoiceDTO> adapterSaveVoice;
    /**
     * History list loaded from VoiceSaveStore, sorted with VoiceTimeComparator after each add and
     * trimmed to saveVoiceNum entries.
     */
    private List<SaveVoiceDTO> saveVoiceDTOs;
    private String userAvtorUrl;
    private UserService userBiz = UserService.getInstance();
    /**
     * Path of the current or most recent recording, which the send and delete steps use.
     */
    private String voiceFile;
    private GestureDetector mGestureDetector;
    /**
     * Minimum vertical travel, in pixels, for a fling to cancel a recording; a velocity threshold
     * of 0 lets any fling with non-zero vertical speed count.
     */
    private static final int FLING_MIN_DISTANCE = 50;
    private static final int FLING_MIN_VELOCITY = 0;
    private FindDeviceReceiver findDeviceReceiver;

    /**
     * These gesture callbacks do nothing. Their return values only affect the result of
     * GestureDetector.onTouchEvent, which onTouch ignores.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {


    }

    /**
     * Refreshes the ring toggle from AppState when a find-device broadcast names this screen's
     * device.
     */
    private class FindDeviceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                // A broadcast without an action throws here, and the catch below swallows it.
                if (intent.getAction().equals("com.dogchain.find_device")) {

                    String devid = intent.getStringExtra("devId");
                    // A missing devId extra gives false here, so no refresh happens.
                    if (qrCode.equals(devid)) {
                        reflashRingStauts();
                    }

                }


            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Called from initData; onDestroy unregisters the receiver only if this assignment was
     * reached.
     */
    private void initReceiver() throws Exception {
        IntentFilter filterReflash = new IntentFilter();
        filterReflash.addAction("com.dogchain.find_device");

        findDeviceReceiver = new FindDeviceReceiver();
        this.registerReceiver(findDeviceReceiver, filterReflash);
    }

    private void initRing() throws Exception {

        tb_pet_ring.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // ToggleButton flips its checked state before calling click listeners, so bTb
                    // is the state the user just chose.
                    boolean bTb = tb_pet_ring.isChecked();

                    clickRing(bTb);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        reflashRingStauts();


    }

    /**
     * Sends the chosen ring state to the device. On success it stores the new value on the pet and
     * refreshes the toggle; on error it sets the toggle back to !bTb, the state before the click.
     * If no pet matches qrCode, nothing is sent.
     */
    private void clickRing(final boolean bTb) throws Exception {

        final PetDTO pet = AppState.findPetByQrCode(qrCode);

        if (pet != null) {


            // Both branches overwrite this start value: checked gives "on", unchecked gives "off".
            String ringCmd = "on";
            if (bTb) {
                ringCmd = "on";
            } else {
                ringCmd = "off";

            }

            // Final copy so the success callback can store the command it sent.
            final String tempRingCmd = ringCmd;
            DeviceManager.getInstance().findDevice(VoiceActivity.this, qrCode, ringCmd, new ResultCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(Object result) {
                    try {

                        pet.setFindDevice(tempRingCmd);
                        AppState.updatePet(pet);


                        reflashRingStauts();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(int errCode) {
                    if (!ApiJsonHandler.isErrorStatus(errCode)) {
                        MessageUtil.showToastById(VoiceActivity.this, R.string.Failure);
                    }

                    tb_pet_ring.setChecked(!bTb);

                }
            });

        }

    }

    /**
     * Sets the toggle from the stored pet: "on" in any case checks it, and any other value, null
     * included, unchecks it. If no pet matches, the toggle is left as it is.
     */
    private void reflashRingStauts() throws Exception {

        PetDTO pet = AppState.findPetByQrCode(qrCode);
        if (pet != null) {

            if ("on".equalsIgnoreCase(pet.getFindDevice())) {
                tb_pet_ring.setChecked(true);

            } else {
                tb_pet_ring.setChecked(false);

            }

        }

    }

    /**
     * Only inflates the layout and creates the gesture detector with this activity as its
     * listener; views and data are set up in initData.
     */
    @Override
    protected void onCreate() {
        try {
            setContentView(R.layout.activity_voice);

            mGestureDetector = new GestureDetector(VoiceActivity.this);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the pet voice settings for this device; the result is handled in onActivityResult
     * under REQUEST_VOICE.
     */
    public void onVoiceSetingClick(View view) {
        try {
            Intent i = new Intent(this, PetVoiceActivity.class);
            i.putExtra("qrCode", qrCode);
            startActivityForResult(i, REQUEST_VOICE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result code, cancelled included, triggers a reload.
        if (REQUEST_VOICE == requestCode) {
            try {
                setListViewData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Fetches the device's named voice entries, filters them, updates the tip text and pushes the
     * result into the adapter. A null result leaves the list as it was.
     */
    private void setListViewData() throws Exception {


        remoteControlBiz.getVoiceNames(VoiceActivity.this, qrCode, new ResultCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object result) {
                if (result != null) {
                    try {
                        // The result is cast as a List of RecordDTO. The loop below walks
                        // backwards, so remove(i) never shifts entries that are still to be
                        // checked.
                        mRecordDTOs = (List<RecordDTO>) result;

                        //过滤掉 stopbk 和  name 为空的 数据
                        for (int i = mRecordDTOs.size() - 1; i >= 0; i--) {
                            RecordDTO one = mRecordDTOs.get(i);
                            if ("stopbk".equalsIgnoreCase(one.getType())) {
                                mRecordDTOs.remove(i);
                                continue;
                            }
                            if (StringUtil.isEmpty(one.getName())) {
                                mRecordDTOs.remove(i);
                                continue;
                            }
                        }
                        // Tip per remaining count: 0 shows fix_voice_no, 1 shows fix_voice_one, 2
                        // or more hides it. For example, 3 entries with one of type "stopbk" leave
                        // 2, so the tip is hidden.
                        if (mRecordDTOs.size() == 0) {
                            tvFixVoiceToop.setVisibility(View.VISIBLE);
                            tvFixVoiceToop.setText(R.string.fix_voice_no);
                        } else if (mRecordDTOs.size() == 1) {
                            tvFixVoiceToop.setVisibility(View.VISIBLE);
                            tvFixVoiceToop.setText(R.string.fix_voice_one);
                        } else {
                            tvFixVoiceToop.setVisibility(View.GONE);
                        }

                        adapter.setData(mRecordDTOs);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onError(int errCode) {
                // A failure toast appears only when isErrorStatus returns false for the code.
                if (!ApiJsonHandler.isErrorStatus(errCode)) {
                    MessageUtil.showToastById(VoiceActivity.this, R.string.Failure);
                }

            }
        });


    }

    /**
     * Setup order matters: qrCode must be read before initRing, createSaveRecordPath,
     * setListViewData and initSaveVoice, because each of them keys off it. A missing deviceId
     * toasts, finishes and returns before any of them run.
     */
    @Override
    protected void initData() {
        try {
            titleTv.setText(R.string.voice);
            backIbtn.setVisibility(View.VISIBLE);
            btnHoldTalk.setOnTouchListener(this);
            initReceiver();

            Intent i = getIntent();
            qrCode = i.getStringExtra("deviceId");
            if (StringUtil.isEmpty(qrCode)) {
                MessageUtil.showToastById(this, R.string.data_missing);
                finish();
                return;
            }
            String petName = i.getStringExtra("petName");
            // The title becomes the voice label followed by two spaces and the pet name.
            titleTv.setText(getString(R.string.voice) + "  " + petName);

            initRing();

            // Sets voiceDirPath, which startRecord uses to build each recording path.
            createSaveRecordPath();

            setListViewData();

            // Avatar URL shown next to every history row.
            userAvtorUrl = userBiz.getCurrentUser(VoiceActivity.this).getAvator();

            // Row binding for device voice entries: the send button asks the device to play the
            // entry's type, and the play button plays the local file stored for that type.
            adapter = new BaseListAdapter<RecordDTO>(this, mRecordDTOs, R.layout.item_voice_fixed) {

                @Override
                public void bindView(ViewHolder helper, RecordDTO item, final int position) {
                    try {
                        String nameStr = item.getName();
                        // Rows with an empty name get no text or listeners bound.
                        if (StringUtil.isEmpty(nameStr)) {
                            return;
                        }

                        TextView tvName = (TextView) helper.findView(R.id.voice_name);
                        tvName.setText(nameStr);

                        Button btnSend = (Button) helper.findView(R.id.btn_send_voice);
                        // The type is captured at bind time for the send button. The play button
                        // instead reads mRecordDTOs by position when clicked.
                        final String finalType = item.getType();
                        btnSend.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                try {
                                    RecordAudioPlay(finalType);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                        final ImageView btnPlay = (ImageView) helper.findView(R.id.btn_play_voice);
                        btnPlay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {

                                    // Local file kept for this device and entry type; the same
                                    // path is logged to history when the entry is sent.
                                    String filepath = StoragePaths.getTypedRecordFilePath(qrCode, mRecordDTOs.get(position).getType());
                                    // Playback and animation start only when checkFileExists
                                    // returns true; R.string.no_record is passed to it.
                                    if (AudioFileChecker.checkFileExists(VoiceActivity.this, filepath, R.string.no_record)) {
                                        // 播放录音
                                        AudioPlayer.play(filepath, mediaCallback);

                                        // 显示动画效果
                                        startAnimPlay(btnPlay);
                                    }


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                            }
                        });


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            };


            lvRecords.setAdapter(adapter);

            initSaveVoice();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Puts the animation back on frame 0, the default look, before stopping it.
     */
    private void stopAnimPlay() throws Exception {

        if (playAnim != null) {
            // 恢复默认播放背景
            playAnim.selectDrawable(0);
            playAnim.stop();
        }
    }

    // 开始播放动画
    private void startAnimPlay(ImageView iv) throws Exception {

        stopAnimPlay();

        // 开始播放动画
        playAnim = (AnimationDrawable) iv.getBackground();
        // The view's background must be an AnimationDrawable or the cast throws; the history rows
        // set animation_voice_play_* backgrounds in bindView.
        playAnim.start();
    }

    public void onBackClick(View v) {
        try {
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Stops playback and any recording first. Unregistering runs outside that try, so a failure
     * while stopping audio does not skip it.
     */
    @Override
    protected void onDestroy() {
        try {
            AudioPlayer.stop();
            stopRecord();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (findDeviceReceiver != null) {
            unregisterReceiver(findDeviceReceiver);
        }

        super.onDestroy();
    }

    /**
     * Builds the recording folder from the device id and the user id. If the path is empty, it
     * shows a file error and finishes.
     */
    private void createSaveRecordPath() throws Exception {
        long userId = userBiz.getUserId(this);
        voiceDirPath = StoragePaths.getVoiceDir(qrCode, userId + "");
        if (StringUtil.isEmpty(voiceDirPath)) {
            MessageUtil.showToastById(this, R.string.file_error);
            finish();
        }
    }

    /**
     * Asks the device to play a stored entry by type. On success it logs a history entry that
     * points at the local file for that type, with voiceTime 0, so the row has no duration label
     * and the 60 dp minimum width. Because its type is not "auto", trimming in saveVoice never
     * deletes that file.
     */
    private void RecordAudioPlay(final String typeId) throws Exception {

        remoteControlBiz.playAudio(VoiceActivity.this, qrCode, typeId, new ResultCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Object result) {
                try {
                    String finalSafeFilePath = StoragePaths.getTypedRecordFilePath(qrCode, typeId);
                    saveVoice(finalSafeFilePath, typeId, 0);

                    MessageUtil.showToastById(VoiceActivity.this, R.string.Success);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(int errCode) {
                if (!ApiJsonHandler.isErrorStatus(errCode)) {
                    MessageUtil.showToastById(VoiceActivity.this, R.string.Failure);
                }

            }
        });

    }

    /**
     * When playback ends, clears animfilePath so rebinding does not restart the animation, and
     * stops the running animation.
     */
    private CompletionCallback mediaCallback = new CompletionCallback() {
        @Override
        public void onFinished() {
            try {
                animfilePath = "";
                stopAnimPlay();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Reads the recorded file. An empty file only shows a no-record and check-permissions tip.
     * Otherwise the bytes are encoded and pushed; success adds a history entry with voiceTime, and
     * error deletes the file.
     */
    private void sendHttpVoice(final String deviceId, final String path, final String voiceType, final int voiceTime) throws Exception {

        byte[] finalBuffer = FileUtil.readBytes(path);
        if (finalBuffer.length == 0) {
            String tip = getString(R.string.no_record) + getString(R.string.check_permissions);
            MessageUtil.showToast((Context) this, tip);
        } else {


            // ISO-8859-1 maps each byte to exactly one char and back, so encode receives the same
            // bytes that were read from the file.
            String src = new String(finalBuffer, "ISO-8859-1");
            String voice = VoiceEncoder.encode(src.getBytes("ISO-8859-1"));

            ResultCallback resultCallback = new ResultCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(Object result) {
                    try {
                        saveVoice(path, voiceType, voiceTime);
                        MessageUtil.showToastById(VoiceActivity.this, R.string.Success);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(int errCode) {
                    try {
                        if (!ApiJsonHandler.isErrorStatus(errCode)) {
                            MessageUtil.showToastById(VoiceActivity.this, R.string.Failure);
                        }
                        deleteVoiceFile(path);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            };
            // The raw byte count is passed together with the encoded string and the voice type.
            remoteControlBiz.pushVoice(this, resultCallback, deviceId, finalBuffer.length, voice, voiceType, "", true, false );
        }
    }

    /**
     * Reset only after the recorder starts; ACTION_UP subtracts it from the current time to get
     * the clip length.
     */
    private long startTimeMillis = System.currentTimeMillis();
    /**
     * Clips shorter than this many milliseconds are discarded as too short.
     */
    private final long MIN_VOICE_TIME = 1000;
    /**
     * Countdown length in seconds; leftTime counts down from it.
     */
    private final int MAX_VOICE_TIME = 10;
    /**
     * Seconds left in the countdown; it is reset to MAX_VOICE_TIME after every release, cancel or
     * timeout.
     */
    private int leftTime = MAX_VOICE_TIME;
    private File saveFilePath;
    /**
     * A new recorder is created on every ACTION_DOWN, because stopRecord releases the old one.
     */
    private MediaRecorder myRecorder;
    /**
     * True only between a successful start() and stopRecord, which guards both methods.
     */
    boolean isRecording = false;
    /**
     * Set once a clip has been sent, so whichever of release and timeout comes second does not
     * send again; cleared on ACTION_DOWN. Example: holding past 10 s, the timer sends at 0, and
     * the later release skips both the short-clip check and a second send.
     */
    boolean isComplate3s = false;

    /**
     * 开始录音
     */
    private void startRecord() throws Exception {

        // A second start while already recording does nothing.
        if (!isRecording) {

            bCansel = false;


            // Millisecond-timestamp names keep each clip in its own file; any file already at that
            // path is deleted first.
            voiceFile = voiceDirPath + "/" + System.currentTimeMillis() + ".amr";
            File oldFilePath = new File(voiceFile);
            if (oldFilePath.exists()) {
                oldFilePath.delete();
            }

            saveFilePath = new File(voiceFile);

            // MediaRecorder needs its output file set before prepare().
            myRecorder.setOutputFile(saveFilePath.getAbsolutePath());


            try {

                saveFilePath.delete();
                saveFilePath.createNewFile();
                myRecorder.prepare();
                myRecorder.start();
                isRecording = true;
                // If start fails, isRecording stays false and startTimeMillis keeps its old value.
                startTimeMillis = System.currentTimeMillis();

            } catch (RuntimeException e) {
                MessageUtil.showToastById(this, R.string.open_permissions);
            } catch (Exception e) {
                e.printStackTrace();
                if (e instanceof IOException) {
                    if (e.getMessage().contains("Permission")) {
                        MessageUtil.showToastById(this, R.string.open_permissions);
                    } else {
                        MessageUtil.showToastById(this, R.string.file_error);
                    }

                } else if (e.getMessage().contains("start failed")) {
                    MessageUtil.showToastById(this, R.string.no_permission);
                }

            }
        }


    }

    /**
     * 释放录音资源
     */
    private void stopRecord() throws Exception {
        if (saveFilePath != null && saveFilePath.exists()) {
            if (isRecording) {
                myRecorder.stop();
                myRecorder.release();
                isRecording = false;
            }

        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Tests raw screen coordinates against the view's on-screen rectangle, edges included.
     * Example: a view at (100,500) sized 200x80 contains (300,580) but not (301,580).
     */
    private boolean isContain(View view, float x, float y) throws Exception {
        int[] point = new int[2];
        view.getLocationOnScreen(point);
        if (x >= point[0] && x <= point[0] + view.getWidth() && y >= point[1] && y <= point[1] + view.getHeight()) {
            return true;
        }
        return false;
    }

    /**
     * Every event goes to the gesture detector first, so a fling ending in ACTION_UP sets bCansel
     * before the release logic runs. Returning false lets the button keep its normal handling.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        try {

            mGestureDetector.onTouchEvent(event);

            // 判断手指的位置
            switch (v.getId()) {
                case R.id.btn_hold_talk:
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // 手指抬起操作
                        try {

                            // The release logic sits in finally, so the overlay, timer and button
                            // always reset even if stopping throws.
                            stopRecord();

                        } catch (Exception e) {
                            MessageUtil.showToastById(this, R.string.check_permissions);
                        } finally {
                            layout_recoding.setVisibility(View.GONE);
                            // Drops the pending countdown tick so the timer cannot also end this
                            // clip.
                            mHandler.removeMessages(1);

                            // Lifting the finger outside the button cancels the clip.
                            if (!isContain(v, event.getRawX(), event.getRawY())) {
                                bCansel = true;
                            }

                            // Example: a release 700 ms after start, when not already cancelled or
                            // sent, is marked cancelled with the too-short toast, and the file is
                            // deleted below.
                            long recodeTime = System.currentTimeMillis() - startTimeMillis;

                            if (recodeTime < MIN_VOICE_TIME && !bCansel && !isComplate3s) {
                                bCansel = true;

                                MessageUtil.showToastById(this, R.string.The_recording_time_is_too_short);
                            }
                            if (bCansel) {
                                deleteVoiceFile(voiceFile);
                            }
                            // The duration sent is the seconds counted so far. Example: after 4
                            // ticks leftTime is 6, so voiceTime is 10 - 6 = 4.
                            if (!isComplate3s && !bCansel) {

                                sendHttpVoice(qrCode, voiceFile, "auto", MAX_VOICE_TIME - leftTime);
                                isComplate3s = true;
                            }

                            leftTime = MAX_VOICE_TIME;
                            btnHoldTalk.setBackgroundResource(R.drawable.voice_talk_normal_ui);
                        }

                    }
                    // Resets the countdown, schedules the first tick one second later, shows the
                    // overlay and starts a new recording on a fresh recorder.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        leftTime = MAX_VOICE_TIME;
                        isComplate3s = false;
                        tvCountDown.setText(String.valueOf(leftTime) + "s");
                        mHandler.sendEmptyMessageDelayed(1, 1000);

                        myRecorder = AudioUtil.createRecorder();

                        layout_recoding.setVisibility(View.VISIBLE);
                        stopRecord();
                        startRecord();
                    }
                    // Gives visual feedback only. Inside the button it shows the release hint and
                    // animated microphone; outside it shows the cancel look. Whether the clip is
                    // cancelled is decided on ACTION_UP.
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        if (isRecording) {
                            if (isContain(v, event.getRawX(), event.getRawY())) {

                                tvShowvoiceToop.setText(R.string.chat_up_finger);
                                tvShowvoiceToop.setBackgroundColor(getResources().getColor(R.color.transparent));

                                voice_microphone.setBackgroundResource(R.drawable.animation_voice);
                                AnimationDrawable frameAnimation = (AnimationDrawable) voice_microphone.getBackground();
                                frameAnimation.start();
                                btnHoldTalk.setBackgroundResource(R.drawable.voice_talk_press_ui);
                            } else {

                                tvShowvoiceToop.setText(R.string.chat_finger);
                                tvShowvoiceToop.setBackgroundColor(getResources().getColor(R.color.voice_cancel));
                                voice_microphone.setBackgroundResource(R.drawable.voice_cancel);
                                btnHoldTalk.setBackgroundResource(R.drawable.voice_talk_normal_ui);
                            }
                        }

                    }
                    // A cancelled gesture stops recording and deletes the clip without sending it.
                    if (event.getAction() == MotionEvent.ACTION_CANCEL) {

                        stopRecord();
                        layout_recoding.setVisibility(View.GONE);
                        mHandler.removeMessages(1);

                        deleteVoiceFile(voiceFile);
                        leftTime = MAX_VOICE_TIME;
                        btnHoldTalk.setBackgroundResource(R.drawable.voice_talk_normal_ui);
                    }

                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        return false;
    }

    /**
     * Does nothing if the file is already gone.
     */
    private void deleteVoiceFile(String voiceFile) throws Exception {

        File oldFilePath = new File(voiceFile);
        if (oldFilePath.exists()) {
            oldFilePath.delete();
        }
    }

    /**
     * Largest number of history entries kept.
     */
    private int saveVoiceNum = 5;//保存音频文件数量

    /**
     * Adds the entry, sorts, then removes from the head until saveVoiceNum entries remain. Only
     * "auto" recordings have their files deleted, because other types point at the shared per-type
     * files. Example: 5 stored plus 1 new gives num 1, so the entry at index 0 is dropped.
     */
    private void saveVoice(String finalSafeFilePath, String typeId, int voiceTime) throws Exception {

        SaveVoiceDTO saveVoiceDTO = new SaveVoiceDTO();
        saveVoiceDTO.setFilePath(finalSafeFilePath);
        saveVoiceDTO.setTime(System.currentTimeMillis());
        saveVoiceDTO.setVoiceTime(voiceTime);
        saveVoiceDTO.setType(typeId);
        saveVoiceDTOs.add(saveVoiceDTO);
        Collections.sort(saveVoiceDTOs, new VoiceSaveStore.VoiceTimeComparator());

        int num = saveVoiceDTOs.size() - saveVoiceNum;
        if (num > 0) {
            for (int i = 0; i < num; i++) {
                SaveVoiceDTO saveVoiceDTO1 = saveVoiceDTOs.get(0);
                if ("auto".equalsIgnoreCase(saveVoiceDTO1.getType())) {
                    deleteVoiceFile(saveVoiceDTO1.getFilePath());
                }

                saveVoiceDTOs.remove(0);
            }


        }

        // Saves the trimmed list, then refreshes the rows and scrolls to the end.
        VoiceSaveStore.getInstance().saveVoiceList(VoiceActivity.this, qrCode, saveVoiceDTOs);

        adapterSaveVoice.setData(saveVoiceDTOs);
        lvSendVoices.setSelection(saveVoiceDTOs.size());


    }

    /**
     * True when the time falls in the current year and on the same day of the year, using the
     * default calendar.
     */
    private boolean isToday(long dateTime) throws Exception {
        Calendar pre = Calendar.getInstance();
        Date predate = new Date(System.currentTimeMillis());
        pre.setTime(predate);

        Calendar cal = Calendar.getInstance();
        Date date = new Date(dateTime);
        cal.setTime(date);

        if (cal.get(Calendar.YEAR) == (pre.get(Calendar.YEAR))) {
            int diffDay = cal.get(Calendar.DAY_OF_YEAR) - pre.get(Calendar.DAY_OF_YEAR);

            if (diffDay == 0) {
                return true;
            }

        }
        return false;
    }

    /**
     * A row gets no label when it is less than 60 s after the previous one; otherwise it shows
     * HH:mm:ss for today and MM-dd HH:mm:ss for older times. Example: previous 10:00:00 and this
     * 10:00:45 gives ""; 10:01:30 gives "10:01:30".
     */
    private String getVoiceListTime(long lasgTime, long timeMillis) throws Exception {
        String retStr = "";

        if ((timeMillis - lasgTime) < 1000 * 60) {
            retStr = "";

        } else {
            if (isToday(timeMillis)) {
                retStr = DateUtil.format(timeMillis, "HH:mm:ss");
            } else {
                retStr = DateUtil.format(timeMillis, "MM-dd HH:mm:ss");
            }

        }

        return retStr;
    }

    /**
     * Countdown ticks once per second. At 0 it ends the recording like a release and sends it
     * unless cancelled or already sent. Example: leftTime goes from 10 to 0 after 10 ticks, so
     * voiceTime is 10.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1:
                        // 录音倒计时，每秒一次
                        leftTime = leftTime - 1;
                        tvCountDown.setText(String.valueOf(leftTime) + "s");

                        if (leftTime > 0) {
                            Message message = mHandler.obtainMessage(1);
                            mHandler.sendMessageDelayed(message, 1000);
                        } else {

                            layout_recoding.setVisibility(View.GONE);
                            // Clears the button's pressed look, because the user may still be
                            // holding it.
                            btnHoldTalk.setPressed(false);
                            stopRecord();

                            if (bCansel) {
                                deleteVoiceFile(voiceFile);
                            }

                            if (!isComplate3s && !bCansel) {

                                sendHttpVoice(qrCode, voiceFile, "auto", MAX_VOICE_TIME-leftTime);
                                isComplate3s = true;
                            }
                            leftTime = MAX_VOICE_TIME;


                        }

                        break;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Loads the saved history for this device and binds it. Each row gets a time label, its
     * duration, a width scaled to its length, a colour by type and a play action.
     */
    private void initSaveVoice() throws Exception {
        saveVoiceDTOs = VoiceSaveStore.getInstance().loadVoiceList(VoiceActivity.this, qrCode);
        adapterSaveVoice = new BaseListAdapter<SaveVoiceDTO>(this, saveVoiceDTOs, R.layout.item_voice_list) {

            @Override
            public void bindView(final ViewHolder helper, final SaveVoiceDTO item, final int position) {

                try {

                    // The first row is compared with time 0, so it always gets a label.
                    if (position == 0) {
                        helper.setText(R.id.item_time, getVoiceListTime(0, item.getTime()));
                    } else {
                        helper.setText(R.id.item_time, getVoiceListTime(saveVoiceDTOs.get(position - 1).getTime(), item.getTime()));
                    }

                    final ImageView ivPlay = (ImageView) helper.findView(R.id.iv_voice);
                    ivPlay.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            try {


                                // The entry is read by position at click time, not bound at bind
                                // time.
                                SaveVoiceDTO saveVoiceDTO = saveVoiceDTOs.get(position);


                                String filepath = saveVoiceDTO.getFilePath();
                                if (AudioFileChecker.checkFileExists(VoiceActivity.this, filepath, R.string.no_record)) {
                                    // 播放录音
                                    AudioPlayer.play(filepath, mediaCallback);

                                    // 显示动画效果
                                    startAnimPlay(ivPlay);

                                    // Set after the animation starts, so if the list is rebound
                                    // during playback the same row animates again.
                                    animfilePath = filepath;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });

                    // Duration in seconds followed by an apostrophe; entries with 0 seconds show
                    // nothing.
                    if (item.getVoiceTime() > 0) {
                        helper.setText(R.id.tv_voice_time, item.getVoiceTime() + "'");
                    } else {
                        helper.setText(R.id.tv_voice_time, "");
                    }
                    ImageView viewImage = (ImageView) helper.findView(R.id.iv_voice);
                    // Recorded clips ("auto") use the blue animation; entries sent by type use the
                    // white one.
                    if ("auto".equalsIgnoreCase(item.getType())) {
                        viewImage.setBackgroundResource(R.drawable.animation_voice_play_blue);
                    } else {
                        viewImage.setBackgroundResource(R.drawable.animation_voice_play_white);

                    }
                    if (item.getFilePath().equals(animfilePath)) {
                        // 显示动画效果
                        startAnimPlay(viewImage);
                    }
                    ViewGroup.LayoutParams para = viewImage.getLayoutParams();
                    // Width in dp is voiceTime × 10 + 60. Example: a 4 s clip is 100 dp wide, and
                    // a 0 s entry is 60 dp.
                    para.width = DensityUtil.dpToPx(VoiceActivity.this, item.getVoiceTime() * 10 + 60);
                    viewImage.setLayoutParams(para);

                    helper.loadImageOrDefault(R.id.iv_user, userAvtorUrl, R.drawable.head_other);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        };

        lvSendVoices.setAdapter(adapterSaveVoice);
        adapterSaveVoice.setData(saveVoiceDTOs);
        // Scrolls to the end so the newest entries are visible.
        lvSendVoices.setSelection(saveVoiceDTOs.size());
    }

    /**
     * A fling whose vertical travel is over 50 px with any non-zero vertical speed cancels the
     * recording. Example: an 80 px upward swipe sets bCansel, and the release then deletes the
     * clip.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {


        try {
            Log.e("*****", e1.getY() - e2.getY() + "-------" + Math.abs(velocityY));
            if (Math.abs(e1.getY() - e2.getY()) > FLING_MIN_DISTANCE && Math.abs(velocityY) > FLING_MIN_VELOCITY) {
                bCansel = true;

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


}
