/*
 * Asks the device for its system info with the "feature" action on /oneapi/v1/sys and applies the
 * reply to the session currently held by LoginManage, which is not necessarily the session passed
 * to the constructor. It first checks that the serial number in the reply matches the logged-in
 * device and stops with code 5008 if it does not. It then updates and saves the firmware fields of
 * that session's DeviceInfo. Each named entry of the "feature" array is folded into a
 * DeviceFeature, which is stored back on the session. The listener gets onStart before the request
 * and later onSuccess or onFailure with the same URL.
 */
package com.lenovo.tv.model.deviceapi.api;

import com.lenovo.tv.R;
import com.lenovo.tv.db.bean.DeviceInfo;
import com.lenovo.tv.db.dao.DeviceInfoDao;
import com.lenovo.tv.http.OnHttpListener;
import com.lenovo.tv.http.RequestBody;
import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.deviceapi.bean.DeviceFeature;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.filelogger.FL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OneDeviceFeatureApi extends OneDeviceBaseApi {
	private static final String TAG = OneDeviceFeatureApi.class.getSimpleName();
	/**
	 * Optional. Every callback checks it for null, so the request still runs and updates the
	 * session when no listener is set.
	 */
	private OnFeatureListener onFeatureListener;

	public interface OnFeatureListener {
		void onStart(String url);
		void onSuccess(String url);
		/**
		 * Codes seen here are 5008 when the serial number differs, 5000 when the JSON cannot be
		 * parsed, the device's own error code when result is false, or whatever code the HTTP
		 * layer reports.
		 */
		void onFailure(String url, int code, String msg);
	}

	/** 设置获取功能列表监听器*/
	public void setListener(OnFeatureListener listener){
		onFeatureListener = listener;
	}

	public OneDeviceFeatureApi(LoginSession session) {
		super(session);
	}

	/** 获取功能列表*/
	public void getInfo(){
		// Kept in the inherited url field so that the asynchronous callbacks below report the URL
		// of this call.
		url = genOneDeviceApiUrl("/oneapi/v1/sys");
		if (onFeatureListener != null) {
			onFeatureListener.onStart(url);
		}
		httpUtils.postJson(url, new RequestBody("feature", session, null), new OnHttpListener<String>() {
			
			@Override
			public void onSuccess(String data) {
				try {
					FL.d(TAG, data);
					// Callers must publish the session to LoginManage before calling getInfo;
					// OneDeviceLanIpAccessApi sets it first and then starts this request.
					LoginSession curLoginSession = LoginManage.getInstance().getLoginSession();
					DeviceFeature df = curLoginSession.getDeviceFeature();
					DeviceInfo deviceInfo = curLoginSession.getDeviceInfo();
					// An existing DeviceFeature is reused, so any flag the reply leaves out keeps
					// its earlier value. A new object is created only when the session has none.
					if (df == null) {
						df = new DeviceFeature();
					}
					
					JSONObject jo = new JSONObject(data);
					// A missing "result" key throws JSONException and is reported as failure 5000.
					boolean result = jo.getBoolean("result");
					if (result) {
						JSONObject jo_data = jo.getJSONObject("data");
						String sn = jo_data.getString("sn");
						// The comparison ignores case. On a mismatch nothing is written: the
						// DeviceFeature is not stored and the DeviceInfo is unchanged.
						if(!curLoginSession.getDeviceInfo().getSn().equalsIgnoreCase(sn)){
							if (onFeatureListener != null) onFeatureListener.onFailure(url, 5008,"sn change");
							return;
						}else {
							// Keeps the device's own casing, for example "ab12" stored where
							// "AB12" was known.
							deviceInfo.setSn(sn);
						}

						// Product and model are overwritten only when non-empty, while version and
						// verno are always overwritten. All four keys must exist or getString
						// throws. The row is saved at once, so a JSON error later in the feature
						// list still leaves the firmware update saved.
						if (jo_data.has("firmware")) {
							JSONObject firmware = jo_data.getJSONObject("firmware");
							String product = firmware.getString("product");
							if(!EmptyUtils.isEmpty(product)){
								deviceInfo.setProduct(product);
							}
							String model = firmware.getString("model");
							if(!EmptyUtils.isEmpty(model)){
								deviceInfo.setModel(model);
							}
							String version = firmware.getString("version");
							deviceInfo.setVersion(version);
							String verno = firmware.getString("verno");
							deviceInfo.setVerNo(verno);
							DeviceInfoDao.update(deviceInfo);
						}
						// Entries without "name" are skipped, and unknown names match no case and
						// are ignored. Most cases require "enable"; cases that read "conf" require
						// it too. Keys inside conf are optional and set only when present.
						if (jo_data.has("feature")) {
							JSONArray features = jo_data.getJSONArray("feature");
							for (int i = 0; i < features.length(); i++) {
								JSONObject feature = features.getJSONObject(i);
								if (feature.has("name")) {
									String name = feature.getString("name");
									switch (name) {
										case "auto_standby":
											df.setAutoStandBy(feature.getBoolean("enable"));
											break;
										case "usbInfo":
											df.setUsbInfo(feature.getBoolean("enable"));
											break;
										case "transc":
											df.setTransc(feature.getBoolean("enable"));
											// "conf" is required for this feature; only "can_set"
											// inside it is optional.
											JSONObject conf_transc = feature.getJSONObject("conf");
											if(conf_transc.has("can_set")){
												df.setTranscSet(conf_transc.getBoolean("can_set"));
											}
											break;
										case "tianyi":
											df.setTianyiEnable(feature.getBoolean("enable"));
											break;
										case "apis":
											df.setApis(feature.getBoolean("enable"));
											// Each sub-flag below changes only when its key is
											// present, so absent keys keep earlier values from the
											// reused DeviceFeature.
											JSONObject jo_apis = feature.getJSONObject("conf");
											if (jo_apis.has("hd_resize")) {
												df.setHdResize(jo_apis.getBoolean("hd_resize"));
											}
											if (jo_apis.has("space_calc")) {
												df.setSpaceCalc(jo_apis.getBoolean("space_calc"));
											}
											if (jo_apis.has("zip")) {
												df.setZip(jo_apis.getBoolean("zip"));
											}
											if (jo_apis.has("share_topath")) {
												df.setShareTopath(jo_apis.getBoolean("share_topath"));
											}
											if (jo_apis.has("modify_admin")) {
												df.setModifyAdmin(jo_apis.getBoolean("modify_admin"));
											}
											if (jo_apis.has("compression")) {
												df.setCompression(jo_apis.getBoolean("compression"));
											}
											if (jo_apis.has("batch_redundant")) {
												df.setRedundant(jo_apis.getBoolean("batch_redundant"));
											}
											if (jo_apis.has("ups")) {
												df.setUps(jo_apis.getBoolean("ups"));
											}
											if (jo_apis.has("message_center")) {
												df.setMessageEnable(jo_apis.getBoolean("message_center"));
											}
											if (jo_apis.has("compressionPs")){
												df.setCompressionps(jo_apis.getBoolean("compressionPs"));
											}
											if (jo_apis.has("safebox_forget_type")){
												df.setForgetType(jo_apis.getBoolean("safebox_forget_type"));
											}
											if (jo_apis.has("wps_online_edit")){
												df.setWpsOnlineEdit(jo_apis.getBoolean("wps_online_edit"));
											}
											if (jo_apis.has("ip_address")){
												df.setIpAddress(jo_apis.getBoolean("ip_address"));
											}
											if(jo_apis.has("led_control")){
												df.setLed(jo_apis.getBoolean("led_control"));
											}
											break;
										case "media_filter":
											df.setMediaFilterEnable(feature.getBoolean("enable"));
											break;
										case "user_group_space":
											df.setUserGroupSpace(feature.getBoolean("enable"));

											JSONObject jo_user_group_space_conf = feature.getJSONObject("conf");
											if(jo_user_group_space_conf.has("change_admin")){
												df.setGroupChangeAdmin(jo_user_group_space_conf.getBoolean("change_admin"));
											}
											if(jo_user_group_space_conf.has("member_perm")){
												df.setGroupPermEnable(jo_user_group_space_conf.getBoolean("member_perm"));
											}
											break;
										case "offline_download":
											df.setOfflineDownloadEnable(feature.getBoolean("enable"));
											break;
										case "search_sort_star_files":
											df.setStarSearchEnable(feature.getBoolean("enable"));
											break;
										case "auto_clean_recycle_files":
											df.setRecycleEnable(feature.getBoolean("enable"));

											JSONObject recyle_conf = feature.getJSONObject("conf");
											// "expired" is required and read as a long; a missing
											// key fails the whole parse with code 5000.
											long expired = recyle_conf.getLong("expired");
											df.setRecyleExpired(expired);
											break;
										case "user_shortcut_dir":
											df.setShortCutEnable(feature.getBoolean("enable"));
											break;
										case "remote_assist":
											df.setRemoteAssistEnable(feature.getBoolean("enable"));
											break;
										case "mysql_bakup":
											df.setMysqlBackupEnable(feature.getBoolean("enable"));
											break;
										case "media_sheet":
											df.setMediaSheet(feature.getBoolean("enable"));
											JSONObject mediaSheetConf = feature.getJSONObject("conf");
											if (mediaSheetConf.has("add_path")){
												df.setAddByPath(mediaSheetConf.getBoolean("add_path"));
											}
											break;
										case "ui3":
											df.setV3(feature.getBoolean("enable"));
											JSONObject feature_conf = feature.getJSONObject("conf");
											if (feature_conf.has("media")){
												df.setV3Media(feature_conf.getBoolean("media"));
											}
											break;
										case "vino":
											df.setVino(feature.getBoolean("enable"));
											break;
										case "hls":
											df.setHlsEnable(feature.getBoolean("enable"));
											break;
										case "app_note":
											df.setNotebookEnable(feature.getBoolean("enable"));
											JSONObject note_conf = feature.getJSONObject("conf");
											if (note_conf.has("multi_mv_del")) {
												df.setNoteMultiMvDel(note_conf.getBoolean("multi_mv_del"));
											}
											if (note_conf.has("search")) {
												df.setNoteSearch(note_conf.getBoolean("search"));
											}
											break;
										case "app_list":
											df.setAppList(feature.getBoolean("enable"));
											JSONObject app_list_conf = feature.getJSONObject("conf");
											if (app_list_conf.has("standbyRely")) {
												df.setStandbyRely(app_list_conf.getBoolean("standbyRely"));
											}
											break;
										case "func_perm":
											// This feature reads no "enable" flag, only the
											// permission switches in its conf.
											JSONObject func_perm_conf = feature.getJSONObject("conf");
											if (func_perm_conf.has("public_rw")) {
												boolean publicPermEnable = func_perm_conf.getBoolean("public_rw");
												df.setPublicPermEnable(publicPermEnable);
											}
											if (func_perm_conf.has("private_rw")) {
												boolean privatePermEnable = func_perm_conf.getBoolean("private_rw");
												df.setPrivatePermEnable(privatePermEnable);
											}
											if (func_perm_conf.has("info")){
												df.setPermInfo(func_perm_conf.getBoolean("info"));
											}
											break;
										case "app_verysync":
											df.setVerysyncEnable(feature.getBoolean("enable"));
											break;
										case "app_wxedge":
											df.setWxedge(feature.getBoolean("enable"));
											break;
										case "app_etm":
											df.setEtmEnable(feature.getBoolean("enable"));
											break;
										case "app_owjdxb":
											df.setOwjdxbEnable(feature.getBoolean("enable"));
											break;
										case "app_xiaoyu":
											df.setXiaoyu(feature.getBoolean("enable"));
											break;
										case "app_album":
											df.setAppAlbum(feature.getBoolean("enable"));
											JSONObject album_conf = feature.getJSONObject("conf");
											if (album_conf.has("sk_addr_list_v1")){
												df.setSkAddrList(album_conf.getBoolean("sk_addr_list_v1"));
											}
											if (album_conf.has("os_album_map")){
												df.setAlbumMap(album_conf.getBoolean("os_album_map"));
											}
											if (album_conf.has("kernel")){
												// Read as a string, unlike the boolean flags around
												// it.
												df.setKernel(album_conf.getString("kernel"));
											}
											break;
									}
								}
							}
						}
						// Storing df back is needed when it was newly created above. Re-setting
						// the session publishes the updated object through LoginManage.
						curLoginSession.setDeviceFeature(df);
						LoginManage.getInstance().setLoginSession(curLoginSession);
						if (onFeatureListener != null) onFeatureListener.onSuccess(url);
					}else {
						// The device's error code and message are forwarded unchanged.
						JSONObject jo_error = jo.getJSONObject("error");
						int code = jo_error.getInt("code");
						String msg = jo_error.getString("msg");
						if (onFeatureListener != null) onFeatureListener.onFailure(url, code, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Uses the inherited context for a localized message. The code 5000 lets
					// callers tell parse failures apart from device errors.
					if (onFeatureListener != null) onFeatureListener.onFailure(url,5000, context.getResources().getString(R.string.request_error_json_exception));
				}
			}

			@Override
			public void onFailure(Throwable t, int strMsg, String msg) {
				if (onFeatureListener != null) {
					// The integer parameter is a status code despite its name, and it is passed on
					// as received.
					onFeatureListener.onFailure(url, strMsg, msg);
				}
			}
		});
	}
}
