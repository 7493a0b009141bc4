/*
 * Sends pet-tracker device commands and data requests to the server. Each method builds one
 * ApiJsonHandler subclass, sets form parameters and posts to a relative /pet path through
 * HttpManager. Results go back through a ResultCallback. The commands that wait for the device
 * (track toggle, shutdown, firmware upgrade, alarm schedule, and voice push with isDevReply) give
 * that callback to DeviceControlPoller together with the request id they sent as timestamp. The
 * other methods answer it directly from the HTTP result. initServerData fills MainActivity's
 * static sortModels and petTypes lists, which showType and getTypeName then read, so those need a
 * successful load first.
 */
package com.synoza.dogness.api;

import static com.synoza.dogness.api2.ApiConfig.STATUS_SUCCESS;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.synoza.dogness.AppState;
import com.synoza.dogness.R;
import com.synoza.dogness.activity.MainActivity;
import com.synoza.dogness.api2.ApiJsonHandler;
import com.synoza.dogness.api2.HttpManager;
import com.synoza.dogness.api2.HttpMethod;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.dto.PetTypeDTO;
import com.synoza.dogness.dto.RecordDTO;
import com.synoza.dogness.dto.SortModelDTO;
import com.synoza.dogness.util2.DateUtil;
import com.synoza.dogness.util2.LetterComparator;
import com.synoza.dogness.util2.MessageUtil;

import java.util.Collections;
import java.util.ArrayList;
import java.util.List;

/**
 * Device operation manager
 */
public class DeviceManager {

	private static DeviceManager instance = null;

	private DeviceManager() {
	}

	public static DeviceManager getInstance() {

		// The instance is created on the first getInstance call and reused afterwards.
		if (instance == null) {
			instance = new DeviceManager();
		}

		return instance;
	}



	public void toggleTrack(final Context context, final String deviceId, final String track, final ResultCallback uiCallback) throws Exception {
		// The id from generateRequestId is sent as the timestamp parameter, and the same value is
		// passed to startPolling on success, so the poller receives the id of this very request.
		final String timestamp = DeviceControlPoller.generateRequestId();
		HttpManager.getInstance(new ApiJsonHandler<String>(context, String.class, false, true) {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onResult(int status, Object result) {
				switch (status) {
					case STATUS_SUCCESS:
						// On success uiCallback is not answered here; it is handed to
						// DeviceControlPoller with this request's id, so any later onSuccess or
						// onError comes from the poller.
						DeviceControlPoller.getInstance().startPolling(context, deviceId, uiCallback, timestamp);
						break;
					default:
						// Any status other than STATUS_SUCCESS goes straight to onError, and no
						// polling starts.
						uiCallback.onError(status);
						break;
				}
			}

		}).setParams("track", track, "deviceId", deviceId, "timestamp", timestamp)
				.request(HttpMethod.POST, "/pet/onoff_track");
	}


	public void findDevice(final Context context, final String deviceId, final String status, final ResultCallback uiCallback) throws Exception {
		final String timestamp = DeviceControlPoller.generateRequestId();
		HttpManager.getInstance(new ApiJsonHandler<String>(context, String.class, false, true) {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onResult(int status, Object result) {
				switch (status) {
					case STATUS_SUCCESS:

						// A request id is generated for the timestamp, but the result goes
						// straight to uiCallback without polling.
						uiCallback.onSuccess(result);

						break;
					default:
						uiCallback.onError(status);
						break;
				}
			}

		}).setParams("deviceId", deviceId, "status",status, "timestamp", timestamp)
				.request(HttpMethod.POST, "/pet/findDevice");
	}


	public void shutdown(final Context context, final String deviceId, final ResultCallback uiCallback) throws Exception {

		final String timestamp = DeviceControlPoller.generateRequestId();
		HttpManager.getInstance(new ApiJsonHandler<String>(context, String.class, false, true) {
			@Override
			public void onStart() {
				super.onStart();
				// uiCallback.onStart runs after the handler's own onStart; toggleTrack and
				// findDevice never call it.
				uiCallback.onStart();
			}

			@Override
			public void onResult(int status, Object result) {
				switch (status) {
					case STATUS_SUCCESS:
						// As in toggleTrack, the final outcome reaches uiCallback only through the
						// poller.
						DeviceControlPoller.getInstance().startPolling(context, deviceId, uiCallback, timestamp);
						break;
					default:
						uiCallback.onError(status);
						break;
				}
			}

		}).setParams("deviceId", deviceId, "timestamp", timestamp)
				.request(HttpMethod.POST, "/pet/shutdown");
	}

	/**
	 * Same flow as shutdown, posting to /pet/ota instead.
	 */
	public void upgradeFirmware(final Context context, final String deviceId, final ResultCallback uiCallback) throws Exception {

		final String timestamp = DeviceControlPoller.generateRequestId();
		HttpManager.getInstance(new ApiJsonHandler<String>(context, String.class, false, true) {
			@Override
			public void onStart() {
				super.onStart();
				uiCallback.onStart();
			}

			@Override
			public void onResult(int status, Object result) {
				switch (status) {
					case STATUS_SUCCESS:
						DeviceControlPoller.getInstance().startPolling(context, deviceId, uiCallback, timestamp);
						break;
					default:
						uiCallback.onError(status);
						break;
				}
			}

		}).setParams("deviceId", deviceId, "timestamp", timestamp)
				.request(HttpMethod.POST, "/pet/ota");
	}



	/**
	 * Uses the three-argument handler and an "a"-prefixed millisecond timestamp instead of a
	 * poller id, and answers uiCallback directly from the HTTP result.
	 */
	public void reboot(final Context context,
						   final String deviceId,
						   final ResultCallback uiCallback) throws Exception {

		HttpManager.getInstance(new ApiJsonHandler<String>(context, String.class,false) {
			@Override
			public void onStart() {
				super.onStart();
				uiCallback.onStart();
			}

			@Override
			public void onResult(int status, Object result) {
				switch (status) {
					case STATUS_SUCCESS:
						uiCallback.onSuccess(result);
						// The success toast follows onSuccess, so the UI gets both the callback
						// and the message.
						MessageUtil.showToastById(context, R.string.root_Success);
						break;
					default:
						// The generic failure toast appears only when ApiJsonHandler.isErrorStatus
						// returns false for the status; onError is called either way.
						if(!ApiJsonHandler.isErrorStatus(status)){
							MessageUtil.showToastById(context, R.string.root_fail);
						}
						uiCallback.onError(status);
						break;
				}
			}
		}).setParams("deviceId", deviceId, "timestamp", "a" + System.currentTimeMillis())
				.request(HttpMethod.POST, "/pet/reboot");

	}



	/**
	 * Playback voice
	 */
	public void playAudio(final Activity context,
						  final String deviceId,
						  final String type,
						  final ResultCallback callback) throws Exception {
		final String timestamp = DeviceControlPoller.generateRequestId();
		HttpManager.getInstance(new ApiJsonHandler<String>(context, String.class, false,true) {
			@Override
			public void onStart() {
				// Here callback.onStart runs before the handler's onStart, the reverse of
				// shutdown's order.
				callback.onStart();
				super.onStart();
			}

			@Override
			public void onResult(int status, Object result) {
				switch (status) {
					case STATUS_SUCCESS:
						callback.onSuccess(result);
						break;
					default:
						callback.onError(status);
						break;
				}
			}
		}).setParams("deviceId", deviceId, "type", type, "timestamp", timestamp)
				.request(HttpMethod.POST, "/pet/audioPlay");
	}

	/**
	 * Acquire equipment voice name
	 */
	public void getVoiceNames(final Activity context,
							  final String deviceId,
							  final ResultCallback callback) throws Exception {
		HttpManager.getInstance(new ApiJsonHandler<List<RecordDTO>>(context, new TypeToken<List<RecordDTO>>() {
		}.getType(), false) {
			@Override
			public void onStart() {
				callback.onStart();
				super.onStart();
			}

			@Override
			public void onResult(int status, Object result) {
				switch (status) {
					case STATUS_SUCCESS:
						// A copy is stored per device in AppState before the UI callback runs, so
						// the callback finds them there and its pruning of the list leaves the
						// copy whole. The cast relies on the handler parsing to the TypeToken type.
						AppState.setRecords(deviceId, new ArrayList<RecordDTO>((List<RecordDTO>) result));
						callback.onSuccess(result);
						break;
					default:
						callback.onError(status);
						break;
				}
			}
		}).setParams("deviceId", deviceId).request(HttpMethod.POST, "/pet/getVoiceName");
	}

	/**
	 * Transmit Voice
	 */
	public void pushVoice(final Context context,
						  final ResultCallback callback,
						  final String deviceId,
						  final int binLength,
						  final String bin,
						  final String type,
						  final String name,
						  final boolean noDialog,
						  final boolean isDevReply) throws Exception {

		// Every parameter is sent as a string, so binLength is converted with String.valueOf
		// below; for example, 2048 becomes "2048".
		final String timestamp = DeviceControlPoller.generateRequestId();
		// noDialog is passed as the handler's third argument, where the other methods pass a
		// literal false.
		HttpManager.getInstance(new ApiJsonHandler<String>(context, String.class,noDialog,true) {
			@Override
			public void onStart() {
				super.onStart();
				callback.onStart();
			}

			@Override
			public void onResult(int status, Object result) {

				switch (status) {

					case STATUS_SUCCESS:

						// isDevReply picks the path. When it is true, the device's answer is
						// awaited through the poller. When it is false, the callback is answered
						// at once with onSuccess(status), so it gets the integer status rather
						// than the server result.
						if (isDevReply) {

							DeviceControlPoller.getInstance().startPolling(context, deviceId, callback, timestamp);//轮询

						}else{

							callback.onSuccess(status);

						}

						break;

					default:
						callback.onError(status);
						break;
				}
			}
		}).setParams("deviceId", deviceId,
				"binLength", String.valueOf(binLength),
				"bin", bin,
				"type", type,
				"name", name,
				"timestamp", timestamp)
				.request(HttpMethod.POST, "/pet/pushVoice");
	}

	/**
	 * Set up alert calendar
	 */
	public void setAlarmSchedule(final Context context,
								 final String deviceId,
								 final String onoff,
								 final long timestart,
								 final long timeend,
								 final String threshold,
								 final ResultCallback callback) throws Exception {
		// timestart and timeend are appended to "" below, which sends their decimal form; for
		// example, 3600 becomes "3600".
		final String timestamp = DeviceControlPoller.generateRequestId();
		HttpManager.getInstance(new ApiJsonHandler<String>(context, String.class, false, true) {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onResult(int status, Object result) {

				switch (status) {

					case STATUS_SUCCESS:

						// The schedule result reaches the callback through the poller, as in
						// toggleTrack.
						DeviceControlPoller.getInstance().startPolling(context, deviceId, callback, timestamp);

						break;

					default:

						callback.onError(status);
						break;
				}
			}
		}).setParams("deviceId", deviceId, "onoff", onoff,
				"timestart", timestart + "",
				"timeend", timeend + "",
				"threshold", threshold,
				"timestamp", timestamp)
				.request(HttpMethod.POST, "/pet/stop_bk");
	}

	/**
	 * Set up a lamp

	 */
	public void controlLed(final Context context, final String deviceId, final String status, final ResultCallback callback) throws Exception {
		final String timestamp = DeviceControlPoller.generateRequestId();
		HttpManager.getInstance(new ApiJsonHandler<String>(context, String.class, false, true) {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onResult(int code, Object result) {
				switch (code) {
					case STATUS_SUCCESS:
						// Although a request id is generated, the LED result is answered directly,
						// and onSuccess receives the status code, not the server result.
						callback.onSuccess(code);
						break;

					default:
						callback.onError(code);
						break;
				}
			}
		}).setParams("deviceId", deviceId, "status", status, "timestamp", timestamp)
				.request(HttpMethod.POST, "/pet/controlLED");
	}

	/**
	 * Mirrors reboot: it uses a millisecond timestamp, gives a direct answer, and shows a failure
	 * toast only for statuses that isErrorStatus rejects.
	 */
	public void getCurrentLocation(final Context context, String devId, final ResultCallback uiCallback) throws Exception {
		HttpManager.getInstance(new ApiJsonHandler<String>(context, String.class, false) {

			@Override
			public void onStart() {
				super.onStart();
				uiCallback.onStart();
			}

			@Override
			public void onResult(int status, Object result) {
				switch (status) {
					case STATUS_SUCCESS:
						uiCallback.onSuccess(result);
						break;
					default:
						if(!ApiJsonHandler.isErrorStatus(status)){
							MessageUtil.showToastById(context, R.string.getCurrentLocation_fail);
						}

						uiCallback.onError(status);
						break;
				}
			}

		}).setParams("deviceId", devId, "timestamp", "a" + System.currentTimeMillis())
				.request(HttpMethod.POST, "/pet/get_current_location");
	}

	/**
	 * Initialize the data for the device type list
	 */
	public void initServerData(final Context context, final ResultCallback uiCallback) throws Exception {

		HttpManager.getInstance(new ApiJsonHandler<List<PetTypeDTO>>(context, new TypeToken<List<PetTypeDTO>>() {
		}.getType(), true) {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onResult(int status, Object result) {

				switch (status) {

					case STATUS_SUCCESS:
						// The cast relies on the handler parsing to the TypeToken list type.
						List<PetTypeDTO> petTypeDTOs = (List<PetTypeDTO>) result;

						// Both static lists are cleared only on success, so a failed reload keeps
						// the previous data. Clearing before the rebuild keeps repeated loads from
						// stacking duplicate entries.
						MainActivity.sortModels.clear();
						MainActivity.petTypes.clear();

						// Each group's models get sort letters, are sorted in place with
						// LetterComparator and are appended to sortModels. For example, groups of
						// 3 and 2 models leave petTypes with 2 entries and sortModels with 5,
						// group by group in server order.
						for (PetTypeDTO petTypeDTO : petTypeDTOs) {
							fillSortLetters(petTypeDTO.getPetType());

							Collections.sort(petTypeDTO.getPetType(), new LetterComparator());

							MainActivity.petTypes.add(petTypeDTO);

							MainActivity.sortModels.addAll(petTypeDTO.getPetType());

						}
						// onSuccess gets the raw parsed list, whose nested type lists are now
						// sorted.
						uiCallback.onSuccess(result);
						break;
                    default:
                        uiCallback.onError(status);
                        break;
                }
            }

        }).setParams("lan", DateUtil.getLanguage(context)).request(HttpMethod.POST, "/pet/init_server_data");

    }


    // Reloads the pet types; when isShow is set, shows the name of the given type in tvType afterwards
    public void refreshType(final Context context, final TextView tvType, final String type, final boolean isShow) {
        // Failures are silent: onError does nothing and an exception from initServerData is only
        // printed, so tvType keeps its current text.
        try {
            initServerData(context, new ResultCallback() {

                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(Object data) {
                    if (isShow) {
                        // showType runs only after the lists were rebuilt, so it reads the freshly
                        // loaded sortModels.
                        showType(tvType, type);
                    }
                }

                @Override
                public void onError(int errorCode) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the name of the pet type with the given id, or the first type's name if none matches.
     */
    public void showType(TextView tvType, String type) {
        // sortModels must not be empty, since get(0) throws on an empty list. The first name is
        // set up front as the fallback and is overwritten on the first match.
        tvType.setText(MainActivity.sortModels.get(0).getName());
        for (SortModelDTO sortModel : MainActivity.sortModels) {

            // Ids are compared as text, so a type of "12" matches a model whose getId() gives 12.
            if (("" + sortModel.getId()).equals(type)) {
                tvType.setText(sortModel.getName());
                break;
            }

        }
    }

    public String getTypeName(String typeId){
        // With no types loaded, the result is an empty string instead of the first-name fallback.
        if (MainActivity.sortModels == null || MainActivity.sortModels.size() == 0) {
            return "";
        }
        for (SortModelDTO sortModel : MainActivity.sortModels) {

            if (("" + sortModel.getId()).equals(typeId)) {
               return sortModel.getName();
            }

        }
        // An unknown id, for example "99" when no model has that id, yields the first model's name
        // rather than an empty string.
        return MainActivity.sortModels.get(0).getName();
    }

    /**
     * Sets the sort letter of each model, "#" for names whose first letter is not A-Z.
     */
    public static void fillSortLetters(List<SortModelDTO> models) {
        // Models are updated in place, and a model's letter depends only on its own name, so list
        // order does not matter here.
        for (int i = 0; i < models.size(); i++) {
            SortModelDTO sortModel = models.get(i);
            // first letter of the name
            String sortString = DateUtil.getFirstLetter(sortModel.getName());
            // only an upper-case letter A-Z gets its own group
            if (sortString.matches("[A-Z]")) {
                // The match is case-sensitive and covers the whole string, so only a result of
                // exactly one character A-Z reaches this branch.
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                // Lowercase letters, digits, and empty or longer results all land here; for
                // example, "b" gets "#".
                sortModel.setSortLetters("#");
            }
        }
    }
}
