/*
 * Runs music-library queries against the device's file endpoint: album lists, artist lists, one
 * track's tag info, and track lists optionally filtered by album or artist. Each query has its own
 * listener interface and field. Its get method returns silently when that listener is unset. Each
 * query builds a params map whose "cmd" entry selects the query, posts it as a "music" request
 * with the session through the inherited httpUtils, and then fires onStart. The shared sort order
 * applies to the album, artist and track-list queries. Replies with result=true are decoded into
 * beans. Other replies go to onFailure with the server's error code and message, and any JSON
 * parse error goes to onFailure with code 5000.
 */
package com.lenovo.tv.model.deviceapi.api.media;

import com.google.gson.reflect.TypeToken;
import com.lenovo.tv.R;
import com.lenovo.tv.constant.MediaType;
import com.lenovo.tv.http.OnHttpListener;
import com.lenovo.tv.http.RequestBody;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.deviceapi.api.OneDeviceBaseApi;
import com.lenovo.tv.model.deviceapi.bean.FileOrderType;
import com.lenovo.tv.model.deviceapi.bean.music.Music;
import com.lenovo.tv.model.deviceapi.bean.music.MusicAlbum;
import com.lenovo.tv.model.deviceapi.bean.music.MusicArtist;
import com.lenovo.tv.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicAPI extends OneDeviceBaseApi {
    private static final String TAG = MusicAPI.class.getSimpleName();

    /**
     * Initialized after the superclass constructor has run. It is the same endpoint used for all
     * four "cmd" values and is echoed to every listener callback.
     */
    private final String url = genOneDeviceApiUrl("/oneapi/v1/file");

    private OnGetMusicAlbumListener onGetMusicAlbumListener;

    /**
     * Receives one page of albums. has_more and page are copied from the reply's "data" object.
     */
    public interface OnGetMusicAlbumListener {
        void onStart(String url);

        void onFailure(String url, int code, String msg);

        void onSuccess(String url, boolean has_more, int page, ArrayList<MusicAlbum> list);
    }

    private OnGetMusicArtistListener onGetMusicArtistListener;

    /**
     * Same paging contract as the album listener, but with MusicArtist items.
     */
    public interface OnGetMusicArtistListener {
        void onStart(String url);

        void onFailure(String url, int code, String msg);

        void onSuccess(String url, boolean has_more, int page, ArrayList<MusicArtist> list);
    }

    private OnGetMusicInfoListener onGetMusicInfoListener;

    /**
     * Receives the fid echoed by the server plus the artist and album strings read from the reply,
     * not a decoded bean.
     */
    public interface OnGetMusicInfoListener {
        void onStart(String url);

        void onFailure(String url, int code, String msg);

        void onSuccess(String url, int fid, String artist, String album);
    }

    private OnGetMusicListListener onGetMusicListListener;

    /**
     * Receives one page of tracks for the list query, with or without an album or artist filter.
     */
    public interface OnGetMusicListListener {
        void onStart(String url);

        void onFailure(String url, int code, String msg);

        void onSuccess(String url, boolean has_more, int page, ArrayList<Music> list);
    }

    //默认100条
    private final int num = 100;
    //默认最新时间降序
    private FileOrderType order = FileOrderType.CTTIME_DESC;

    public MusicAPI(LoginSession session) {
        super(session);
    }

    /**
     * Only the info listener has a getter; the other listeners are write-only from outside.
     */
    public OnGetMusicInfoListener getOnGetMusicInfoListener() {
        return onGetMusicInfoListener;
    }

    public void setOnGetMusicAlbumListener(OnGetMusicAlbumListener onGetMusicAlbumListener) {
        this.onGetMusicAlbumListener = onGetMusicAlbumListener;
    }

    public void setOnGetMusicArtistListener(OnGetMusicArtistListener onGetMusicArtistListener) {
        this.onGetMusicArtistListener = onGetMusicArtistListener;
    }

    public void setOnGetMusicInfoListener(OnGetMusicInfoListener onGetMusicInfoListener) {
        this.onGetMusicInfoListener = onGetMusicInfoListener;
    }

    public void setOnGetMusicListListener(OnGetMusicListListener onGetMusicListListener) {
        this.onGetMusicListListener = onGetMusicListListener;
    }

    /**
     * Stored for later calls; it does not affect a request already sent. The album and artist
     * queries call order.toString() directly, so they need a non-null order.
     */
    public void setOrder(FileOrderType order) {
        this.order = order;
    }

    /**
     * Page size comes from the num argument, not from a field. Returns without a request when no
     * album listener is set.
     */
    public void getMusicAlbums(final int page, final int num) {
        if (null == onGetMusicAlbumListener) {
            return;
        }
        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("cmd", "album");
        params.put("page", page);
        params.put("num", num);
        // Sent as the lower-cased toString of the enum, e.g. the default CTTIME_DESC becomes
        // "cttime_desc" unless toString is overridden.
        params.put("order", order.toString().toLowerCase());

        httpUtils.postJson(url, new RequestBody("music", session, params), new OnHttpListener<String>() {
            @Override
            public void onFailure(Throwable arg0, int errorNo, String strMsg) {
                onGetMusicAlbumListener.onFailure(MusicAPI.this.url, errorNo, strMsg);
            }

            @Override
            public void onSuccess(String t) {
                try {
                    final JSONObject jsonObject1 = new JSONObject(t);
                    // A reply lacking "result", "data", "has_more", "page" or "list" throws
                    // JSONException and is reported with code 5000.
                    if (jsonObject1.getBoolean("result")) {
                        final JSONObject jsonObject2 = jsonObject1.getJSONObject("data");
                        final boolean has_more = jsonObject2.getBoolean("has_more");
                        final int page = jsonObject2.getInt("page");
                        final Type type = new TypeToken<List<MusicAlbum>>() {
                        }.getType();
                        final ArrayList<MusicAlbum> list = (ArrayList<MusicAlbum>) GsonUtils.decodeJSON(jsonObject2.getString("list"), type);
                        onGetMusicAlbumListener.onSuccess(MusicAPI.this.url, has_more, page, list);
                    } else {
                        final JSONObject jsonObject2 = jsonObject1.getJSONObject("error");
                        final int code = jsonObject2.getInt("code");
                        final String msg = jsonObject2.getString("msg");
                        onGetMusicAlbumListener.onFailure(MusicAPI.this.url, code, msg);
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                    // Code 5000 marks a local parse failure, with a localized message taken from
                    // the Android resources of the inherited context.
                    onGetMusicAlbumListener.onFailure(MusicAPI.this.url, 5000, context.getResources().getString(R.string.request_error_json_exception));
                }
            }
        });
        // Fired after the request is handed to postJson, so a synchronous answer would reach
        // onSuccess or onFailure first.
        onGetMusicAlbumListener.onStart(this.url);
    }

    /**
     * Mirrors getMusicAlbums except that "cmd" is "artist" and items decode as MusicArtist.
     */
    public void getMusicArtists(final int page, final int num) {
        if (null == onGetMusicArtistListener) {
            return;
        }
        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("cmd", "artist");
        params.put("page", page);
        params.put("num", num);
        params.put("order", order.toString().toLowerCase());

        httpUtils.postJson(url, new RequestBody("music", session, params), new OnHttpListener<String>() {
            @Override
            public void onFailure(Throwable arg0, int errorNo, String strMsg) {
                onGetMusicArtistListener.onFailure(MusicAPI.this.url, errorNo, strMsg);
            }

            @Override
            public void onSuccess(String t) {
                try {
                    final JSONObject jsonObject1 = new JSONObject(t);
                    if (jsonObject1.getBoolean("result")) {
                        final JSONObject jsonObject2 = jsonObject1.getJSONObject("data");
                        final boolean has_more = jsonObject2.getBoolean("has_more");
                        final int page = jsonObject2.getInt("page");
                        final Type type = new TypeToken<List<MusicArtist>>() {
                        }.getType();
                        final ArrayList<MusicArtist> list = (ArrayList<MusicArtist>) GsonUtils.decodeJSON(jsonObject2.getString("list"), type);
                        onGetMusicArtistListener.onSuccess(MusicAPI.this.url, has_more, page, list);
                    } else {
                        final JSONObject jsonObject2 = jsonObject1.getJSONObject("error");
                        final int code = jsonObject2.getInt("code");
                        final String msg = jsonObject2.getString("msg");
                        onGetMusicArtistListener.onFailure(MusicAPI.this.url, code, msg);
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                    onGetMusicArtistListener.onFailure(MusicAPI.this.url, 5000, context.getResources().getString(R.string.request_error_json_exception));
                }
            }
        });
        onGetMusicArtistListener.onStart(this.url);
    }

    /**
     * Looks up tag data for one track, identified by both fid and path, both sent as given. No
     * paging or order is sent. Returns silently when no info listener is set.
     */
    public void getMusicInfo(final int fid, final String path) {
        if (null == onGetMusicInfoListener) {
            return;
        }
        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("cmd", "info");
        params.put("fid", fid);
        params.put("path", path);

        httpUtils.postJson(url, new RequestBody("music", session, params), new OnHttpListener<String>() {
            @Override
            public void onFailure(Throwable arg0, int errorNo, String strMsg) {
                onGetMusicInfoListener.onFailure(MusicAPI.this.url, errorNo, strMsg);
            }

            @Override
            public void onSuccess(String t) {
                try {
                    final JSONObject jsonObject1 = new JSONObject(t);
                    if (jsonObject1.getBoolean("result")) {
                        final JSONObject jsonObject2 = jsonObject1.getJSONObject("data");
                        // getInt and getString throw if fid, artist or album is absent, so a
                        // partial reply becomes a code-5000 failure rather than a success with
                        // nulls.
                        onGetMusicInfoListener.onSuccess(MusicAPI.this.url, jsonObject2.getInt("fid"), jsonObject2.getString("artist"), jsonObject2.getString("album"));
                    } else {
                        final JSONObject jsonObject2 = jsonObject1.getJSONObject("error");
                        final int code = jsonObject2.getInt("code");
                        final String msg = jsonObject2.getString("msg");
                        onGetMusicInfoListener.onFailure(MusicAPI.this.url, code, msg);
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                    onGetMusicInfoListener.onFailure(MusicAPI.this.url, 5000, context.getResources().getString(R.string.request_error_json_exception));
                }
            }
        });
        onGetMusicInfoListener.onStart(this.url);
    }

    /**
     * Sends no "num", so the page size is whatever the server applies by default. The name is only
     * used when type selects an album or artist filter.
     */
    public void getMusics(final int page, MediaType type, String name) {
        if (null == onGetMusicListListener) {
            return;
        }
        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("cmd", "list");
        params.put("page", page);
        // String.valueOf turns a null order into "null" instead of throwing, unlike the album and
        // artist queries.
        params.put("order", String.valueOf(order).toLowerCase());
        // Any other MediaType, including null, sends no filter and so asks for the unfiltered
        // track list. Example: (1, MUSIC_ARTIST, "X") sends cmd=list, page=1, artist="X".
        if (MediaType.MUSIC_ALBUM == type) {
            params.put("album", name);
        } else if (MediaType.MUSIC_ARTIST == type) {
            params.put("artist", name);
        }

        httpUtils.postJson(url, new RequestBody("music", session, params), new OnHttpListener<String>() {
            @Override
            public void onFailure(Throwable arg0, int errorNo, String strMsg) {
                onGetMusicListListener.onFailure(MusicAPI.this.url, errorNo, strMsg);
            }

            @Override
            public void onSuccess(String t) {
                try {
                    final JSONObject jsonObject1 = new JSONObject(t);
                    if (jsonObject1.getBoolean("result")) {
                        final JSONObject jsonObject2 = jsonObject1.getJSONObject("data");
                        final boolean has_more = jsonObject2.getBoolean("has_more");
                        // The reported page is the server's value, which callers should use for
                        // the next request rather than their own counter.
                        final int page = jsonObject2.getInt("page");
                        final Type type = new TypeToken<List<Music>>() {
                        }.getType();
                        final ArrayList<Music> list = (ArrayList<Music>) GsonUtils.decodeJSON(jsonObject2.getString("list"), type);
                        onGetMusicListListener.onSuccess(MusicAPI.this.url, has_more, page, list);
                    } else {
                        final JSONObject jsonObject2 = jsonObject1.getJSONObject("error");
                        final int code = jsonObject2.getInt("code");
                        final String msg = jsonObject2.getString("msg");
                        onGetMusicListListener.onFailure(MusicAPI.this.url, code, msg);
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                    onGetMusicListListener.onFailure(MusicAPI.this.url, 5000, context.getResources().getString(R.string.request_error_json_exception));
                }
            }
        });
        // Fired after the request is handed off, as in the other queries.
        onGetMusicListListener.onStart(this.url);
    }

}
