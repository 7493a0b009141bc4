/*
 * Fetches pet track data from the server and keeps a local database cache of track history. The
 * four network methods share one pattern: an anonymous ApiJsonHandler forwards onStart to the
 * caller's ResultCallback, gives the parsed result to onSuccess on STATUS_SUCCESS and passes the
 * status to onError otherwise. The cache methods go through DbUtil.getDb and match rows on devId,
 * which holds the pet id, and on trackStartTime. A cached entry is therefore found again only with
 * the same pet id and the exact same start time.
 */
package com.synoza.dogness.api;

import static com.synoza.dogness.api2.ApiConfig.STATUS_SUCCESS;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.synoza.dogness.api2.ApiJsonHandler;
import com.synoza.dogness.api2.HttpManager;
import com.synoza.dogness.api2.HttpMethod;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.dto.TrackDateTimeDTO;
import com.synoza.dogness.dto.TrackHistoryDTO;
import com.synoza.dogness.util2.DbUtil;

import java.util.ArrayList;
import java.util.Date;

public class TrackBiz {
	private static TrackBiz instance = null;

	private TrackBiz(){}

	public static TrackBiz getInstance(){
		if(instance==null)
			instance = new TrackBiz();

		return instance;
	}

	/** 
	 * 获取宠物轨迹记录
	 * @param petId
	 * @param time 开始时间
	 * @throws Exception 
	 */							
	public void getTrackRecord(Context context,long petId, long time,final ResultCallback callBack) throws Exception {
		// The record comes back as a raw String for the caller to parse; time is turned into text
		// by concatenation, which gives the same digits as String.valueOf.
		HttpManager.getInstance(new ApiJsonHandler(context, String.class,false) {
			@Override
			public void onStart(){
				callBack.onStart();
				super.onStart();

			}
			@Override
			public void onResult(int status, Object result) {

				switch (status) {
				case STATUS_SUCCESS:
					callBack.onSuccess(result);
					break;

				default:
					callBack.onError(status);
					break;
				}
			}}).setParams("pid", String.valueOf(petId),"time", time+"")
					.request(HttpMethod.POST, "/location/get_track_record");
	}

	/**
	 * 获取宠物轨迹记录
	 * @param petId
	 * @param time 开始时间
	 * @throws Exception
	 */
	public void getTrackRecordTest(Context context,long petId, long time,final ResultCallback callBack) throws Exception {
		// Same fields and String result as getTrackRecord, sent to the get_track_record_test path
		// instead.
		HttpManager.getInstance(new ApiJsonHandler(context, String.class,false) {
			@Override
			public void onStart(){
				callBack.onStart();
				super.onStart();

			}
			@Override
			public void onResult(int status, Object result) {

				switch (status) {
					case STATUS_SUCCESS:
						callBack.onSuccess(result);
						break;

					default:
						callBack.onError(status);
						break;
				}
			}}).setParams("pid", String.valueOf(petId),"time", time+"")
				.request(HttpMethod.POST, "/location/get_track_record_test");
	}

	/** 
	 * 获取宠物轨迹时间数组
	 * @param petId
	 * @throws Exception 
	 */							
	public void getTrackTime(Context context,long petId,final ResultCallback callBack) throws Exception {
		// Only pid is sent; the response is parsed as one TrackDateTimeDTO.
		HttpManager.getInstance(new ApiJsonHandler(context, TrackDateTimeDTO.class,false) {
			@Override
			public void onStart(){
				callBack.onStart();
				super.onStart();

			}
			@Override
			public void onResult(int status, Object result) {

				switch (status) {
				case STATUS_SUCCESS:
					callBack.onSuccess(result);
					break;

				default:
					callBack.onError(status);
					break;
				}
			}}).setParams("pid", String.valueOf(petId))
					.request(HttpMethod.POST, "/pet/get_track_time");
	}

	/** 
	 * 根据开始时间获取宠物轨迹时间数组
	 * @param petId
	 * @param startTime
	 * @throws Exception 
	 */							
	public void getTrackTimeByStart(Context context,long petId,long startTime,final ResultCallback callBack) throws Exception {
		// The result type is the nested TrackDateTimeDTO.TrackTimeDTO, given through a TypeToken;
		// startTime is sent under the field startTime.
		HttpManager.getInstance(new ApiJsonHandler(context, new TypeToken<TrackDateTimeDTO.TrackTimeDTO>(){}.getType(),false) {
			@Override
			public void onStart(){
				callBack.onStart();
				super.onStart();

			}
			@Override
			public void onResult(int status, Object result) {

				switch (status) {
				case STATUS_SUCCESS:
					callBack.onSuccess(result);
					break;

				default:
					callBack.onError(status);
					break;
				}
			}}).setParams("pid", String.valueOf(petId),"startTime", String.valueOf(startTime))
					.request(HttpMethod.POST, "/pet/get_track_time_by_start");
	}
	/**
	 * 保存数据库缓存
	 * @param trackHistoryDTO
	 */
	public void saveTrackHistory(Context context,TrackHistoryDTO trackHistoryDTO){
		// A null DTO is skipped, so nothing is written and no error is raised.
		if (trackHistoryDTO!=null) {
			DbUtil.getDb(context).save(trackHistoryDTO);
		}
	}
	/**
	 * 根据starttime和petid查找数据库缓存
	 * @param startTime
	 * @param petId
	 * @return
     */
	public ArrayList<TrackHistoryDTO> findTrackHistory(Context context,long startTime,long petId){
		ArrayList<TrackHistoryDTO> trackHistoryDTOs = new ArrayList<>();
		// The where clause is built by concatenating the two longs; for example, petId 5 and
		// startTime 1000 give devId = 5 and trackStartTime = 1000. The empty list created above is
		// replaced by the query result.
		trackHistoryDTOs = (ArrayList<TrackHistoryDTO>) DbUtil.getDb(context).findAllByWhere(TrackHistoryDTO.class, "devId = " + petId +" and trackStartTime = " + startTime);
		return trackHistoryDTOs;
	}

	/**
	 * 删除过期的宠物轨迹历史数据
	 * @param context
     * @param petId
     */
	public void deleteExpiredTrackHistory(Context context, long petId) {
		// 30L * 24 * 3600 * 1000 = 2,592,000,000 ms, which is thirty days; the L keeps the product
		// in long, since in int it would pass 2,147,483,647 and wrap. With now at 3,000,000,000 ms
		// the cutoff is 408,000,000. Only this pet's rows with trackStartTime below the cutoff are
		// deleted, so trackStartTime must be epoch milliseconds for the window to span thirty
		// days.
		long expiredTime = new Date().getTime() - 30L * 24 * 3600 * 1000;
		DbUtil.getDb(context).deleteByWhere(TrackHistoryDTO.class, "devId = " + petId + " and trackStartTime < " + expiredTime);
	}
}
