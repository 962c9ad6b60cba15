/*
 * Wraps one device endpoint that groups videos into series, covering listing, search, posters,
 * play history and hide, star, disband and delete commands. Each public request method first
 * checks that its matching listener field is set and returns silently otherwise, then posts a JSON
 * body to the single url built in the constructor and calls the listener's onStart. Replies are
 * parsed with org.json: a true "result" leads to onSuccess with values taken from "data", decoded
 * with Gson where they are lists or objects, and a false one leads to onFailure with error.code
 * and error.msg. A reply that cannot be parsed becomes onFailure with code 5000 and a localized
 * message, while transport errors pass their errno and message through unchanged. Listeners are
 * plain fields shared by several methods, so the matching setter must run before the request it
 * serves.
 */
package com.lenovo.tv.model.deviceapi.api.media.video;

import com.google.gson.reflect.TypeToken;
import com.lenovo.tv.R;
import com.lenovo.tv.constant.MediaType;
import com.lenovo.tv.http.OnHttpListener;
import com.lenovo.tv.http.RequestBody;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.deviceapi.api.OneDeviceBaseApi;
import com.lenovo.tv.model.deviceapi.bean.video.SmartVideo;
import com.lenovo.tv.model.deviceapi.bean.video.Video;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.GsonUtils;
import com.lenovo.tv.utils.MapUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自动识别电影/电视剧/动漫类
 */
public class SmartVideoAPI extends OneDeviceBaseApi {

    private static final String TAG = "SmartVideoAPI";

    /**
     * Endpoint for every request in this class, built once from the inherited genOneDeviceApiUrl.
     * It is also the value handed back as url in every callback, so callbacks from different
     * methods carry the same url and cannot be told apart by it.
     */
    private final String url;
    /**
     * Receives results from getPosters and searchSmartVideo; while it is null both methods send
     * nothing.
     */
    private OnGetPostersListener onGetPostersListener;
    /**
     * Read only by getSmartVideoInfo.
     */
    private OnGetSmartVideoInfoListener onGetSmartVideoInfoListener;
    /**
     * Read only by getSmartDisbandVideo, whose result is a plain list without paging values.
     */
    private OnGetSmartVideoListener onGetSmartVideoListener;
    /**
     * Shared by the six paged list and search methods (hidden, history, series, recent, starred
     * and search), each of whose replies carries has_more and page.
     */
    private OnGetSmartVideosListener onGetSmartVideosListener;
    /**
     * Shared by del, disband, hide, setVideoInfo and star, all of which report success with a null
     * SmartVideo.
     */
    private OnManageSmartVideoListener onManageSmartVideoListener;
    /**
     * Shared by getHistory and updateHistory, which both answer with duration, offset and vid.
     */
    private OnPlayListener onPlayListener;

    /**
     * The session goes to the base class and is reused in every RequestBody built below.
     */
    public SmartVideoAPI(LoginSession session) {
        super(session);
        url = genOneDeviceApiUrl("/oneapi/v1/smartvideo");
    }

    /**
     * Deletes the series with the given ids in one request; the whole list is sent under "seid",
     * unlike disband, which sends a single id.
     */
    public void del(List<String> seids) {
        // Without a listener the method returns before building anything, so no request is sent
        // and no callback fires.
        if (onManageSmartVideoListener == null) {
            return;
        }

        // A fresh HashMap is used here because the "seid" value is a List rather than a String.
        HashMap<String, Object> params = new HashMap<>();
        params.put("cmd", "del_file");
        params.put("seid", seids);

        // Every method posts to the same url, so the action is named only by the RequestBody label
        // ("series" here) together with the "cmd" value in params.
        httpUtils.postJson(url, new RequestBody("series", session, params), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // 返回成功/失败
                    JSONObject json = new JSONObject(result);
                    // getBoolean throws JSONException when "result" is missing or not a boolean
                    // value, so such replies end up in the catch branch with code 5000.
                    if (json.getBoolean("result")) {
                        onManageSmartVideoListener.onSuccess(url, null);

                    } else {
                        // A failed reply has to carry error.code and error.msg; if either is
                        // missing the JSONException path reports code 5000 in place of the
                        // server's code.
                        JSONObject erroJSONObject = json.getJSONObject("error");
                        int errcode = erroJSONObject.getInt("code");
                        String errmsg = erroJSONObject.getString("msg");

                        onManageSmartVideoListener.onFailure(url, errcode, errmsg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // 5000 is the local code for an unparseable reply; its message comes from the
                    // app's string resources through the inherited context.
                    onManageSmartVideoListener.onFailure(url, 5000, context.getResources().getString(R.string.request_error_json_exception));
                }
            }

            @Override
            public void onFailure(Throwable t, int errno, String strMsg) {
                // Transport failures forward errno and message unchanged; the Throwable itself is
                // not passed on to the listener.
                onManageSmartVideoListener.onFailure(url, errno, strMsg);
            }
        });

        // onStart is called only after postJson returns, that is once the request has been handed
        // to httpUtils.
        onManageSmartVideoListener.onStart(url);

    }

    /**
     * Sends "disband" when disband is true and "convene" otherwise, for one series id; the reply
     * is handled exactly as in del.
     */
    public void disband(boolean disband, String seid) {
        if (onManageSmartVideoListener == null) {
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("cmd", disband ? "disband" : "convene");
        // The id is sent as a single String here, whereas del, hide and star send a List under the
        // same key.
        params.put("seid", seid);

        httpUtils.postJson(url, new RequestBody("series", session, params), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // 返回成功/失败
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("result")) {
                        onManageSmartVideoListener.onSuccess(url, null);

                    } else {
                        JSONObject erroJSONObject = json.getJSONObject("error");
                        int errcode = erroJSONObject.getInt("code");
                        String errmsg = erroJSONObject.getString("msg");

                        onManageSmartVideoListener.onFailure(url, errcode, errmsg);
                    }

                } catch (JSONException e) {
                    // As in del, a parse error is reported as code 5000 with the localized JSON
                    // error text.
                    e.printStackTrace();
                    onManageSmartVideoListener.onFailure(url, 5000, context.getResources().getString(R.string.request_error_json_exception));
                }

            }

            @Override
            public void onFailure(Throwable t, int errno, String strMsg) {
                onManageSmartVideoListener.onFailure(url, errno, strMsg);

            }
        });

        onManageSmartVideoListener.onStart(url);

    }

    /**
     * Reads the saved play position for one series; sid is sent under the key "seid", and vid is
     * added only when it is neither null nor empty.
     */
    public void getHistory(String sid, String vid) {
        if (onPlayListener == null) {
            return;
        }

        // mapOf returns a mutable HashMap, so the optional vid can be put into it afterwards.
        HashMap<String, Object> params = MapUtils.mapOf("cmd", "info", "seid", sid);
        if(!EmptyUtils.isEmpty(vid)){
            params.put("vid", vid);
        }

        httpUtils.postJson(url, new RequestBody("play", session, params), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // 返回成功/失败
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("result")) {
                        JSONObject dataJsonObject = json.getJSONObject("data");
                        // offset, duration and vid are all required; if any one is missing, the
                        // whole reply becomes a 5000 failure.
                        int offset = dataJsonObject.getInt("offset");
                        int duration = dataJsonObject.getInt("duration");
                        String vid = dataJsonObject.getString("vid");
                        // The listener takes duration before offset, the reverse of the order in
                        // which they are read.
                        onPlayListener.onSuccess(url, duration, offset, vid);

                    } else {
                        JSONObject erroJSONObject = json.getJSONObject("error");
                        int errcode = erroJSONObject.getInt("code");
                        String errmsg = erroJSONObject.getString("msg");

                        onPlayListener.onFailure(url, errcode, errmsg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    onPlayListener.onFailure(url, 5000, context.getResources().getString(R.string.request_error_json_exception));
                }
            }

            @Override
            public void onFailure(Throwable t, int errno, String strMsg) {
                onPlayListener.onFailure(url, errno, strMsg);
            }
        });

        onPlayListener.onStart(url);

    }

    /**
     * Fetches the candidate posters of one series together with the index of the poster currently
     * selected.
     */
    public void getPosters(String seid) {
        if (onGetPostersListener == null) {
            return;
        }

        HashMap<String, Object> params = MapUtils.mapOf("cmd", "info", "seid", seid);

        // The "poster" label combined with cmd "info" distinguishes this from getSmartVideoInfo,
        // which sends the same cmd and seid under "series".
        httpUtils.postJson(url, new RequestBody("poster", session, params), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // 返回成功/失败
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("result")) {
                        JSONObject dataJsonObject = json.getJSONObject("data");
                        // sel_idx is the position of the selected poster within the posters list
                        // and is passed on as pstIndex.
                        int pstIndex = dataJsonObject.getInt("sel_idx");
                        // The anonymous TypeToken subclass keeps the generic List<Video> type
                        // available at runtime, so Gson builds Video elements and not maps.
                        Type listType = new TypeToken<List<Video>>() {
                        }.getType();
                        List<Video> posters = GsonUtils.decodeJSON(
                                dataJsonObject.getString("posters"), listType);
                        onGetPostersListener.onSuccess(url, pstIndex, posters);

                    } else {
                        JSONObject erroJSONObject = json.getJSONObject("error");
                        int errcode = erroJSONObject.getInt("code");
                        String errmsg = erroJSONObject.getString("msg");

                        onGetPostersListener.onFailure(url, errcode, errmsg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    onGetPostersListener.onFailure(url, 5000, context.getResources().getString(R.string.request_error_json_exception));
                }
            }

            @Override
            public void onFailure(Throwable t, int errno, String strMsg) {
                onGetPostersListener.onFailure(url, errno, strMsg);
            }
        });

        onGetPostersListener.onStart(url);

    }

    /**
     * Lists disbanded series with cmd "list_disband"; "data" is decoded directly as an
     * ArrayList<SmartVideo>, and no page or num is sent.
     */
    public void getSmartDisbandVideo() {
        if (onGetSmartVideoListener == null) {
            return;
        }

        HashMap<String, Object> params = MapUtils.mapOf("cmd", "list_disband");

        httpUtils.postJson(url, new RequestBody("series", session, params), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // 返回成功/失败
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("result")) {
                        Type listType = new TypeToken<ArrayList<SmartVideo>>() {
                        }.getType();
                        List<SmartVideo> smartVideos = GsonUtils.decodeJSON(
                                json.getString("data"), listType);

                        onGetSmartVideoListener.onSuccess(url, smartVideos);

                    } else {
                        JSONObject erroJSONObject = json.getJSONObject("error");
                        int errcode = erroJSONObject.getInt("code");
                        String errmsg = erroJSONObject.getString("msg");

                        onGetSmartVideoListener.onFailure(url, errcode, errmsg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply whose "data" is missing ends here with code 5000, not with an empty
                    // list.
                    onGetSmartVideoListener.onFailure(url, 5000, context.getResources().getString(R.string.request_error_json_exception));
                }
            }

            @Override
            public void onFailure(Throwable t, int errno, String strMsg) {
                onGetSmartVideoListener.onFailure(url, errno, strMsg);
            }
        });

        onGetSmartVideoListener.onStart(url);

    }

    /**
     * Lists hidden series under the "hide" label; no page or num is sent, yet the reply is read as
     * a paged result with has_more and page.
     */
    public void getSmartHideVideo() {
        if (onGetSmartVideosListener == null) {
            return;
        }

        HashMap<String, Object> params = MapUtils.mapOf("cmd", "list");

        httpUtils.postJson(url, new RequestBody("hide", session, params), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // 返回成功/失败
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("result")) {
                        JSONObject dataJsonObject = json.getJSONObject("data");
                        // has_more and page are read before the list, so a reply that lacks either
                        // fails as 5000 even when the list itself is present.
                        boolean hasMore = dataJsonObject.getBoolean("has_more");
                        int currentPage = dataJsonObject.getInt("page");

                        Type listType = new TypeToken<ArrayList<SmartVideo>>() {
                        }.getType();
                        List<SmartVideo> smartVideos = GsonUtils.decodeJSON(
                                dataJsonObject.getString("list"), listType);

                        onGetSmartVideosListener.onSuccess(url, hasMore, currentPage, smartVideos);

                    } else {
                        JSONObject erroJSONObject = json.getJSONObject("error");
                        int errcode = erroJSONObject.getInt("code");
                        String errmsg = erroJSONObject.getString("msg");

                        onGetSmartVideosListener.onFailure(url, errcode, errmsg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    onGetSmartVideosListener.onFailure(url, 5000, context.getResources().getString(R.string.request_error_json_exception));
                }
            }

            @Override
            public void onFailure(Throwable t, int errno, String strMsg) {
                onGetSmartVideosListener.onFailure(url, errno, strMsg);
            }
        });

        onGetSmartVideosListener.onStart(url);

    }

    /**
     * Requests one page of play history under the "play" label; page and num are passed through as
     * given, with no range checks.
     */
    public void getSmartVideoHistorys(int page, int pageSize) {
        if (onGetSmartVideosListener == null) {
            return;
        }

        // Same "list" cmd as getSmartHideVideo, getSmartVideo and getSmartVideoStar; only the
        // RequestBody label tells them apart.
        HashMap<String, Object> params = MapUtils.mapOf("cmd", "list");
        params.put("page", page);
        params.put("num", pageSize);

        httpUtils.postJson(url, new RequestBody("play", session, params), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // 返回成功/失败
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("result")) {
                        JSONObject dataJsonObject = json.getJSONObject("data");
                        Type listType = new TypeToken<List<SmartVideo>>() {
                        }.getType();
                        boolean hasMore = dataJsonObject.getBoolean("has_more");
                        int currentPage = dataJsonObject.getInt("page");
                        List<SmartVideo> smartVideos = GsonUtils.decodeJSON(
                                dataJsonObject.getString("list"), listType);

                        onGetSmartVideosListener.onSuccess(url, hasMore, currentPage, smartVideos);

                    } else {
                        JSONObject erroJSONObject = json.getJSONObject("error");
                        int errcode = erroJSONObject.getInt("code");
                        String errmsg = erroJSONObject.getString("msg");

                        onGetSmartVideosListener.onFailure(url, errcode, errmsg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    onGetSmartVideosListener.onFailure(url, 5000, context.getResources().getString(R.string.request_error_json_exception));
                }
            }

            @Override
            public void onFailure(Throwable t, int errno, String strMsg) {
                onGetSmartVideosListener.onFailure(url, errno, strMsg);
            }
        });

        onGetSmartVideosListener.onStart(url);
    }

    /**
     * Lists one page of series filtered by sid; sid is always sent, even when it is 0, unlike
     * searchSmartVideos, which drops any sid that is not positive.
     */
    public void getSmartVideo(int page, int pageSize, int sid) {
        if (onGetSmartVideosListener == null) {
            return;
        }

        HashMap<String, Object> params = MapUtils.mapOf("cmd", "list");
        params.put("page", page);
        params.put("num", pageSize);
        params.put("sid", sid);

        httpUtils.postJson(url, new RequestBody("series", session, params), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // 返回成功/失败
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("result")) {
                        JSONObject dataJsonObject = json.getJSONObject("data");
                        boolean hasMore = dataJsonObject.getBoolean("has_more");
                        int currentPage = dataJsonObject.getInt("page");

                        Type listType = new TypeToken<ArrayList<SmartVideo>>() {
                        }.getType();
                        List<SmartVideo> smartVideos = GsonUtils.decodeJSON(
                                dataJsonObject.getString("list"), listType);

                        // currentPage is the page reported in the reply, which the caller can
                        // compare with the page it asked for.
                        onGetSmartVideosListener.onSuccess(
                                url, hasMore, currentPage, smartVideos);

                    } else {
                        JSONObject erroJSONObject = json.getJSONObject("error");
                        int errcode = erroJSONObject.getInt("code");
                        String errmsg = erroJSONObject.getString("msg");

                        onGetSmartVideosListener.onFailure(url,
                                errcode, errmsg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    onGetSmartVideosListener.onFailure(url,
                            5000, context.getResources().getString(R.string.request_error_json_exception));
                }
            }

            @Override
            public void onFailure(Throwable t, int errno, String strMsg) {
                onGetSmartVideosListener.onFailure(url, errno, strMsg);
            }
        });

        onGetSmartVideosListener.onStart(url);
    }

    /**
     * Fetches one series by seid and, for results of series type, derives a display number and a
     * numeric index for each episode before reporting them.
     */
    public void getSmartVideoInfo(final String seid) {
        if (onGetSmartVideoInfoListener == null) {
            return;
        }

        HashMap<String, Object> params = MapUtils.mapOf("cmd", "info", "seid", seid);

        httpUtils.postJson(url, new RequestBody("series", session, params), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // 返回成功/失败
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("result")) {
                        Type listType = new TypeToken<SmartVideo>() {
                        }.getType();
                        // "data" is decoded straight into a SmartVideo; if decodeJSON returns
                        // null, the episode handling below is skipped and null is still passed to
                        // onSuccess.
                        SmartVideo smartVideo = GsonUtils.decodeJSON(
                                json.getString("data"), listType);

                        if (smartVideo != null) {
                            // Episode numbers are rewritten only when the type equals the string
                            // form of MediaType.SERIES, ignoring case; every other type keeps its
                            // decoded values.
                            if (String.valueOf(MediaType.SERIES).equalsIgnoreCase(smartVideo.getType())) {
                                ArrayList<Video> videos = smartVideo.getVideos();
                                if (!EmptyUtils.isEmpty(videos)) {

                                    // take the episode number after the "e" of the episode tag
                                    for (Video video : videos) {
                                        // For example, epnum "S01E07" becomes "s01e07" when
                                        // lowercased, splitting on "e" gives ["s01", "07"], so
                                        // showNum becomes "07" and num becomes 7.
                                        String epnum = video.getEpNum();
                                        if (!EmptyUtils.isEmpty(epnum)) {
                                            // Only the text between the first and the second "e"
                                            // is used: "s1e2e3" splits into ["s1", "2", "3"] and
                                            // yields 2, while "ep05" splits into ["", "p05"], so
                                            // showNum becomes "p05" and num stays as decoded.
                                            String[] split = epnum.toLowerCase().split("e");
                                            // A tag with nothing after its only "e", such as
                                            // "s01e", splits into a single element because
                                            // trailing empty strings are dropped, so both fields
                                            // stay as decoded.
                                            if (split.length > 1 && !EmptyUtils.isEmpty(split[1])) {
                                                // showNum keeps the text exactly as it stands,
                                                // including leading zeros, while num holds the
                                                // parsed value, so "07" is shown as "07" but stored
                                                // as 7.
                                                video.setShowNum(split[1]);
                                                // parseInt accepts only an optionally signed decimal
                                                // number. Anything else raises NumberFormatException,
                                                // which is caught here so num is left as decoded.
                                                try {
                                                    video.setNum(Integer.parseInt(split[1]));
                                                } catch (NumberFormatException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // The listener receives the same object that was adjusted in place above.
                        onGetSmartVideoInfoListener.onSuccess(url, smartVideo);

                    } else {
                        JSONObject erroJSONObject = json.getJSONObject("error");
                        int errcode = erroJSONObject.getInt("code");
                        String errmsg = erroJSONObject.getString("msg");

                        onGetSmartVideoInfoListener.onFailure(url,
                                errcode, errmsg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    onGetSmartVideoInfoListener.onFailure(url,
                            5000, context.getResources().getString(R.string.request_error_json_exception));
                }
            }

            @Override
            public void onFailure(Throwable t, int errno, String strMsg) {
                onGetSmartVideoInfoListener.onFailure(url, errno, strMsg);
            }
        });

        onGetSmartVideoInfoListener.onStart(url);
    }

    /**
     * Requests one page with cmd "recent" under the "series" label; the reply is read like every
     * other paged list.
     */
    public void getSmartVideoRecents(int page, int pageSize) {
        if (onGetSmartVideosListener == null) {
            return;
        }

        // Apart from cmd, the body matches the one built in getSmartVideoHistorys: page and num
        // with no sid.
        HashMap<String, Object> params = MapUtils.mapOf("cmd", "recent");
        params.put("page", page);
        params.put("num", pageSize);

        httpUtils.postJson(url, new RequestBody("series", session, params), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // 返回成功/失败
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("result")) {
                        JSONObject dataJsonObject = json.getJSONObject("data");
                        Type listType = new TypeToken<List<SmartVideo>>() {
                        }.getType();
                        boolean hasMore = dataJsonObject.getBoolean("has_more");
                        int currentPage = dataJsonObject.getInt("page");
                        List<SmartVideo> smartVideos = GsonUtils.decodeJSON(
                                dataJsonObject.getString("list"), listType);

                        onGetSmartVideosListener.onSuccess(url, hasMore, currentPage, smartVideos);

                    } else {
                        JSONObject erroJSONObject = json.getJSONObject("error");
                        int errcode = erroJSONObject.getInt("code");
                        String errmsg = erroJSONObject.getString("msg");

                        onGetSmartVideosListener.onFailure(url, errcode, errmsg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    onGetSmartVideosListener.onFailure(url, 5000, context.getResources().getString(R.string.request_error_json_exception));
                }
            }

            @Override
            public void onFailure(Throwable t, int errno, String strMsg) {
                onGetSmartVideosListener.onFailure(url, errno, strMsg);
            }
        });

        onGetSmartVideosListener.onStart(url);
    }

    /**
     * Requests one page of starred series with cmd "list" under the "star" label, the same label
     * that star uses for its add and rm commands.
     */
    public void getSmartVideoStar(int page, int pageSize) {
        if (onGetSmartVideosListener == null) {
            return;
        }

        HashMap<String, Object> params = MapUtils.mapOf("cmd", "list");
        params.put("page", page);
        params.put("num", pageSize);

        httpUtils.postJson(url, new RequestBody("star", session, params), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // 返回成功/失败
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("result")) {
                        JSONObject dataJsonObject = json.getJSONObject("data");
                        Type listType = new TypeToken<List<SmartVideo>>() {
                        }.getType();
                        boolean hasMore = dataJsonObject.getBoolean("has_more");
                        int currentPage = dataJsonObject.getInt("page");
                        List<SmartVideo> smartVideos = GsonUtils.decodeJSON(
                                dataJsonObject.getString("list"), listType);

                        onGetSmartVideosListener.onSuccess(url, hasMore, currentPage, smartVideos);

                    } else {
                        JSONObject erroJSONObject = json.getJSONObject("error");
                        int errcode = erroJSONObject.getInt("code");
                        String errmsg = erroJSONObject.getString("msg");

                        onGetSmartVideosListener.onFailure(url, errcode, errmsg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    onGetSmartVideosListener.onFailure(url, 5000, context.getResources().getString(R.string.request_error_json_exception));
                }
            }

            @Override
            public void onFailure(Throwable t, int errno, String strMsg) {
                onGetSmartVideosListener.onFailure(url, errno, strMsg);
            }
        });

        onGetSmartVideosListener.onStart(url);
    }

    /**
     * Adds the ids to the hidden set when hide is true (cmd "add") and removes them otherwise (cmd
     * "rm"); star uses the same two commands under its own label.
     */
    public void hide(boolean hide, List<String> seids) {
        if (onManageSmartVideoListener == null) {
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("cmd", hide ? "add" : "rm");
        params.put("seid", seids);

        // getSmartHideVideo reads back the result of this command under the same "hide" label.
        httpUtils.postJson(url, new RequestBody("hide", session, params), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // 返回成功/失败
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("result")) {
                        onManageSmartVideoListener.onSuccess(url, null);

                    } else {
                        JSONObject erroJSONObject = json.getJSONObject("error");
                        int errcode = erroJSONObject.getInt("code");
                        String errmsg = erroJSONObject.getString("msg");

                        onManageSmartVideoListener.onFailure(url, errcode, errmsg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    onManageSmartVideoListener.onFailure(url, 5000, context.getResources().getString(R.string.request_error_json_exception));
                }

            }

            @Override
            public void onFailure(Throwable t, int errno, String strMsg) {
                onManageSmartVideoListener.onFailure(url, errno, strMsg);

            }
        });

        onManageSmartVideoListener.onStart(url);

    }

    /**
     * Searches posters by a name pattern sent as "pattern"; the reply has no selection index, so
     * onSuccess always receives 0 as pstIndex.
     */
    public void searchSmartVideo(String vname) {
        if (onGetPostersListener == null) {
            return;
        }

        HashMap<String, Object> params = MapUtils.mapOf("cmd", "search", "pattern", vname);

        httpUtils.postJson(url, new RequestBody("poster", session, params), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // 返回成功/失败
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("result")) {
                        // Here "data" is the list itself, unlike getPosters, where the list sits
                        // under data.posters next to sel_idx.
                        Type listType = new TypeToken<List<Video>>() {
                        }.getType();
                        List<Video> posters = GsonUtils.decodeJSON(
                                json.getString("data"), listType);

                        onGetPostersListener.onSuccess(url, 0, posters);

                    } else {
                        JSONObject erroJSONObject = json.getJSONObject("error");
                        int errcode = erroJSONObject.getInt("code");
                        String errmsg = erroJSONObject.getString("msg");

                        onGetPostersListener.onFailure(url, errcode, errmsg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    onGetPostersListener.onFailure(url, 5000, context.getResources().getString(R.string.request_error_json_exception));
                }
            }

            @Override
            public void onFailure(Throwable t, int errno, String strMsg) {
                onGetPostersListener.onFailure(url, errno, strMsg);
            }
        });

        onGetPostersListener.onStart(url);

    }

    /**
     * Searches one page of series with cmd "search"; page and num are always sent, while the
     * filters are optional.
     */
    public void searchSmartVideos(int page, int pageSize, int sid, String vname, String pattern) {
        if (onGetSmartVideosListener == null) {
            return;
        }

        HashMap<String, Object> params = MapUtils.mapOf("cmd", "search");
        params.put("page", page);
        params.put("num", pageSize);
        // Filters are sent only when set: sid only above 0, a non-empty vname as "name" and a
        // non-empty pattern as "alpha". With sid 0, vname "" and pattern "b", the body holds only
        // cmd, page, num and alpha.
        if (sid > 0) {
            params.put("sid", sid);
        }
        if (!EmptyUtils.isEmpty(vname)) {
            params.put("name", vname);
        }
        if (!EmptyUtils.isEmpty(pattern)) {
            params.put("alpha", pattern);
        }

        httpUtils.postJson(url, new RequestBody("series", session, params), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // 返回成功/失败
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("result")) {
                        JSONObject dataJsonObject = json.getJSONObject("data");
                        Type listType = new TypeToken<List<SmartVideo>>() {
                        }.getType();
                        boolean hasMore = dataJsonObject.getBoolean("has_more");
                        int currentPage = dataJsonObject.getInt("page");
                        List<SmartVideo> smartVideos = GsonUtils.decodeJSON(
                                dataJsonObject.getString("list"), listType);

                        onGetSmartVideosListener.onSuccess(url, hasMore, currentPage, smartVideos);

                    } else {
                        JSONObject erroJSONObject = json.getJSONObject("error");
                        int errcode = erroJSONObject.getInt("code");
                        String errmsg = erroJSONObject.getString("msg");

                        onGetSmartVideosListener.onFailure(url, errcode, errmsg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    onGetSmartVideosListener.onFailure(url, 5000, context.getResources().getString(R.string.request_error_json_exception));
                }
            }

            @Override
            public void onFailure(Throwable t, int errno, String strMsg) {
                onGetSmartVideosListener.onFailure(url, errno, strMsg);
            }
        });

        onGetSmartVideosListener.onStart(url);

    }

    /**
     * Each setter only stores the reference; the callbacks read the field when they run, so a
     * listener replaced while a request is in flight receives that request's result.
     */
    public void setOnGetPostersListener(
            OnGetPostersListener onGetPostersListener) {
        this.onGetPostersListener = onGetPostersListener;
    }

    public void setOnGetSmartVideoInfoListener(
            OnGetSmartVideoInfoListener onGetSmartVideoInfoListener) {
        this.onGetSmartVideoInfoListener = onGetSmartVideoInfoListener;
    }

    public void setOnGetSmartVideoListener(
            OnGetSmartVideoListener onGetSmartVideoListener) {
        this.onGetSmartVideoListener = onGetSmartVideoListener;
    }

    public void setOnGetSmartVideosListener(
            OnGetSmartVideosListener onGetSmartVideosListener) {
        this.onGetSmartVideosListener = onGetSmartVideosListener;
    }

    public void setOnManageSmartVideoListener(OnManageSmartVideoListener onManageSmartVideoListener) {
        this.onManageSmartVideoListener = onManageSmartVideoListener;
    }

    public void setOnPlayListener(
            OnPlayListener onPlayListener) {
        this.onPlayListener = onPlayListener;
    }

    /**
     * Sets the poster of a series: with auto true it sends the index selIndex, and otherwise it
     * sends selInfo as given; exactly one of sel_idx and sel_info is included.
     */
    public void setVideoInfo(String seid, boolean auto, int selIndex, String selInfo) {
        if (onManageSmartVideoListener == null) {
            return;
        }

        HashMap<String, Object> params = MapUtils.mapOf("cmd", "fix", "seid", seid);
        // pst_type tells the device which of the two selection values to expect: "auto" pairs with
        // sel_idx and "search" with sel_info.
        params.put("pst_type", auto ? "auto" : "search");
        if (auto) {
            params.put("sel_idx", selIndex);
        } else {
            params.put("sel_info", selInfo);
        }

        httpUtils.postJson(url, new RequestBody("poster", session, params), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // 返回成功/失败
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("result")) {
                        // Success carries no data, so the listener gets null in place of a
                        // SmartVideo, as with the other management commands.
                        onManageSmartVideoListener.onSuccess(url, null);

                    } else {
                        JSONObject erroJSONObject = json.getJSONObject("error");
                        int errcode = erroJSONObject.getInt("code");
                        String errmsg = erroJSONObject.getString("msg");

                        onManageSmartVideoListener.onFailure(url, errcode, errmsg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    onManageSmartVideoListener.onFailure(url, 5000, context.getResources().getString(R.string.request_error_json_exception));
                }
            }

            @Override
            public void onFailure(Throwable t, int errno, String strMsg) {
                onManageSmartVideoListener.onFailure(url, errno, strMsg);
            }
        });

        onManageSmartVideoListener.onStart(url);

    }

    /**
     * Adds the ids to the starred set or removes them, mirroring hide but under the "star" label.
     */
    public void star(boolean star, List<String> seids) {
        if (onManageSmartVideoListener == null) {
            return;
        }

        // The whole id list goes into a single request, so success or failure is reported once for
        // all of the ids.
        HashMap<String, Object> params = new HashMap<>();
        params.put("cmd", star ? "add" : "rm");
        params.put("seid", seids);

        httpUtils.postJson(url, new RequestBody("star", session, params), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // 返回成功/失败
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("result")) {
                        onManageSmartVideoListener.onSuccess(url, null);

                    } else {
                        JSONObject erroJSONObject = json.getJSONObject("error");
                        int errcode = erroJSONObject.getInt("code");
                        String errmsg = erroJSONObject.getString("msg");

                        onManageSmartVideoListener.onFailure(url, errcode, errmsg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    onManageSmartVideoListener.onFailure(url, 5000, context.getResources().getString(R.string.request_error_json_exception));
                }

            }

            @Override
            public void onFailure(Throwable t, int errno, String strMsg) {
                onManageSmartVideoListener.onFailure(url, errno, strMsg);

            }
        });

        onManageSmartVideoListener.onStart(url);

    }

    /**
     * Records play progress for one episode; vid is always sent, even when null or empty, unlike
     * in getHistory.
     */
    public void updateHistory(String sid, String vid, int offset, int duration, int state) {
        if (onPlayListener == null) {
            return;
        }

        HashMap<String, Object> params = MapUtils.mapOf("cmd", "update", "seid", sid);
        params.put("vid", vid);
        // A negative offset leaves out both offset and state, and a negative duration leaves out
        // duration. For offset -1 and duration 1800 the body holds cmd, seid, vid and duration
        // only.
        if (offset >= 0) {
            params.put("offset", offset);
            params.put("state", state);
        }
        if (duration >= 0) {
            params.put("duration", duration);
        }

        httpUtils.postJson(url, new RequestBody("play", session, params), new OnHttpListener<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // 返回成功/失败
                    JSONObject json = new JSONObject(result);
                    // The reply is read as in getHistory, so an update that succeeds but leaves
                    // out any of offset, duration or vid is reported as a 5000 failure.
                    if (json.getBoolean("result")) {
                        JSONObject dataJsonObject = json.getJSONObject("data");
                        int offset = dataJsonObject.getInt("offset");
                        int duration = dataJsonObject.getInt("duration");
                        String vid = dataJsonObject.getString("vid");
                        onPlayListener.onSuccess(url, duration, offset, vid);

                    } else {
                        JSONObject erroJSONObject = json.getJSONObject("error");
                        int errcode = erroJSONObject.getInt("code");
                        String errmsg = erroJSONObject.getString("msg");

                        onPlayListener.onFailure(url, errcode, errmsg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    onPlayListener.onFailure(url, 5000, context.getResources().getString(R.string.request_error_json_exception));
                }
            }

            @Override
            public void onFailure(Throwable t, int errno, String strMsg) {
                onPlayListener.onFailure(url, errno, strMsg);
            }
        });

        onPlayListener.onStart(url);
    }

    /**
     * Callbacks for poster queries: pstIndex is sel_idx for getPosters and always 0 for
     * searchSmartVideo.
     */
    public interface OnGetPostersListener {
        /**
         * errno is the server's error.code, 5000 for a reply that could not be parsed, or the
         * errno passed in by the transport; the same holds for every onFailure below.
         */
        void onFailure(String url, int errno, String strMsg);

        /**
         * Called after the request has been handed to httpUtils, not before it is built; the same
         * holds for every onStart below.
         */
        void onStart(String url);

        void onSuccess(String url, int pstIndex, List<Video> posters);
    }

    /**
     * Callback for getSmartVideoInfo; video may be null when decoding "data" yields null.
     */
    public interface OnGetSmartVideoInfoListener {
        void onFailure(String url, int errno, String strMsg);

        void onStart(String url);

        void onSuccess(String url, SmartVideo video);
    }

    /**
     * Callback for getSmartDisbandVideo, whose list comes without has_more or page.
     */
    public interface OnGetSmartVideoListener {
        void onFailure(String url, int errno, String strMsg);

        void onStart(String url);

        void onSuccess(String url, List<SmartVideo> list);
    }

    /**
     * Callback for every paged list and search method; since all of them report the same url, a
     * caller with overlapping requests has to keep track of which one it issued.
     */
    public interface OnGetSmartVideosListener {
        void onFailure(String url, int errno, String strMsg);

        void onStart(String url);

        void onSuccess(String url, boolean hasMore, int currentPage, List<SmartVideo> smartVideos);
    }

    /**
     * Callback for every management command; in this class the SmartVideo argument of onSuccess is
     * always null.
     */
    public interface OnManageSmartVideoListener {
        void onFailure(String url, int errno, String strmsg);

        void onStart(String url);

        void onSuccess(String url, SmartVideo videos);
    }

    /**
     * Callback for reading and updating play history; in onSuccess, duration comes before offset.
     */
    public interface OnPlayListener {
        void onFailure(String url, int errno, String strmsg);

        void onStart(String url);

        void onSuccess(String url, int duration, int offset, String vid);
    }
}
