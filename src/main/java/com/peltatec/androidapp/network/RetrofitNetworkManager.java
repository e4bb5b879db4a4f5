/*
 * Builds one Retrofit-backed API object per base URL and exposes each endpoint as a public request
 * method that passes its arguments through unchanged. getInstance looks up or creates the manager
 * in a static map under the class lock. The constructor joins the shared OkHttp client, Gson
 * conversion and RxJava 2 adaptation into the nested Api interface. Flowable results pass through
 * onMain, which fixes the subscription and delivery threads, while Call results are returned
 * untouched so the caller chooses between execute and enqueue. No request goes out until a
 * Flowable is subscribed or a Call is executed or enqueued.
 */
package com.peltatec.androidapp.network;

import android.os.Handler;
import android.os.Looper;

import com.app.integration.app.info.AppInfoObject;
import com.google.gson.JsonObject;
import com.peltatec.androidapp.object.BroadCastObject;
import com.peltatec.androidapp.object.CastObjects;
import com.peltatec.androidapp.object.CouponListNet;
import com.peltatec.androidapp.object.CouponObject;
import com.peltatec.androidapp.object.GenreObjects;
import com.peltatec.androidapp.object.MainApiObject;
import com.peltatec.androidapp.object.NewProgramObjects;
import com.peltatec.androidapp.object.NoticeObjectNet;
import com.peltatec.androidapp.object.ProgramObjects;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Client for every server call of the app (Retrofit + Gson + RxJava 2), one cached instance per base URL.
 * Convention shared with the server (stubs/backend/API.md lists each call):
 * path = "api/" + method name without "request" (requestGetMain -> GET api/GetMain);
 * GET arguments are query parameters; POST maps are sent as a form with the map's keys.
 * Flowables already run on the io scheduler and deliver on the main thread; log calls return a plain Call.
 */
public class RetrofitNetworkManager {

    /**
     * Keyed by the exact base URL string, so two spellings of one server (for example with and
     * without a trailing slash) get separate managers. It is read and written only inside the
     * synchronized getInstance, and this class never removes an entry, so each manager lives as
     * long as the process.
     */
    private static final Map<String, RetrofitNetworkManager> instances = new HashMap<>();
    /**
     * Every manager shares this client, and with it one connection pool and dispatcher across all
     * base URLs. It keeps OkHttp's default timeouts because nothing here configures them.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Retrofit-generated implementation of Api; it is assigned once in the constructor and never
     * replaced.
     */
    private final Api api;

    private RetrofitNetworkManager(String baseUrl) {
        // Retrofit resolves the relative "api/..." paths against the base URL and rejects a base
        // whose path does not end in '/', so a base ending in ".../v1/" yields
        // ".../v1/api/GetMain". An invalid or null URL throws here, before getInstance stores
        // anything. The callback executor only affects Call.enqueue callbacks; the synchronous
        // RxJava 2 adapter does not use it, so Flowables get their threads from onMain.
        api = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                // Call callbacks on the main thread, as Retrofit does on Android, on any VM
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(Api.class);
    }

    /**
     * The whole lookup, create and put runs under the class lock, so concurrent callers asking for
     * the same URL share one manager and the Retrofit setup runs at most once per URL.
     */
    public static synchronized RetrofitNetworkManager getInstance(String baseUrl) {
        RetrofitNetworkManager manager = instances.get(baseUrl);
        if (manager == null) {
            manager = new RetrofitNetworkManager(baseUrl);
            instances.put(baseUrl, manager);
        }
        return manager;
    }

    /**
     * subscribeOn moves the blocking HTTP execution onto an io thread, and observeOn delivers
     * onNext and onError on the main thread. Operators that a caller chains onto the returned
     * Flowable therefore also run on the main thread.
     */
    private static <T> Flowable<T> onMain(Flowable<T> flowable) {
        return flowable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    interface Api {
        @GET("api/GetMain")
        Flowable<MainApiObject> getMain();

        @GET("api/GetAppInfo")
        Flowable<AppInfoObject> getAppInfo(@Query("versionCode") String versionCode, @Query("packageName") String packageName, @Query("market") String market);

        /**
         * A ResponseBody result is not converted. The caller reads the raw body and has to close
         * it, or the connection is not returned to the shared client's pool.
         */
        @GET("api/GetDeviceidToAdid")
        Call<ResponseBody> getDeviceidToAdid(@Query("deviceId") String deviceId, @Query("adid") String adid);

        @GET("api/GetHotCastList")
        Flowable<ProgramObjects> getHotCastList();

        @GET("api/GetNewProgramList")
        Flowable<NewProgramObjects> getNewProgramList();

        @GET("api/GetGenre")
        Flowable<GenreObjects> getGenre();

        @GET("api/GetGenreProgramList")
        Flowable<ProgramObjects> getGenreProgramList(@Query("genreId") String genreId, @Query("orderBy") String orderBy, @Query("page") String page);

        @GET("api/GetSearchProgramList")
        Flowable<ProgramObjects> getSearchProgramList(@Query("keyword") String keyword, @Query("type") String type, @Query("page") String page);

        @GET("api/GetSearchCastList")
        Flowable<CastObjects> getSearchCastList(@Query("keyword") String keyword, @Query("type") String type, @Query("page") String page);

        @GET("api/GetAutoKeyword")
        Flowable<JsonObject> getAutoKeyword(@Query("keyword") String keyword);

        @GET("api/GetBestSearchWord")
        Flowable<JsonObject> getBestSearchWord();

        /**
         * The seven filters go out as separate query parameters. Passing null for any of them
         * drops that parameter from the URL instead of sending an empty value.
         */
        @GET("api/GetCastList")
        Flowable<CastObjects> getCastList(@Query("programId") String programId, @Query("page") String page, @Query("ordering") String ordering,
                                          @Query("searchWord") String searchWord, @Query("weekno") String weekno, @Query("sdate") String sdate, @Query("edate") String edate);

        @GET("api/GetBroadcastState")
        Flowable<JsonObject> getBroadcastState(@Query("programId") String programId);

        @GET("api/GetBroadCast")
        Flowable<BroadCastObject> getBroadCast(@Query("castId") String castId);

        /**
         * Same endpoint family as getBroadCast, but it returns a converted Call. Calling execute
         * on the Android main thread throws NetworkOnMainThreadException, so it has to be run on a
         * worker thread or enqueued.
         */
        @GET("api/GetBroadCastSync")
        Call<BroadCastObject> getBroadCastSync(@Query("castId") String castId);

        @GET("api/GetCastLike")
        Call<ResponseBody> getCastLike(@Query("programId") String programId, @Query("type") String type);

        /**
         * The Object values are turned into strings with toString, so numbers and booleans arrive
         * at the server as their decimal or "true"/"false" text.
         */
        @FormUrlEncoded
        @POST("api/PostCommentList")
        Flowable<JsonObject> postCommentList(@FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST("api/PostCommentRegister")
        Flowable<JsonObject> postCommentRegister(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("api/PostCommentDel")
        Flowable<JsonObject> postCommentDel(@FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST("api/PostNickName")
        Flowable<JsonObject> postNickName(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("api/PostEpisodeCheck")
        Flowable<JsonObject> postEpisodeCheck(@FieldMap Map<String, Object> params);

        @GET("api/GetEpisodeInsDel")
        Call<ResponseBody> getEpisodeInsDel(@Query("programId") String programId, @Query("adid") String adid, @Query("type") String type);

        @GET("api/GetEpisodeMultiDel")
        Call<ResponseBody> getEpisodeMultiDel(@Query("programIds") String programIds, @Query("adid") String adid);

        /**
         * The whole programIds string becomes the single form field p_idx. A caller with several
         * ids joins them into this one string itself.
         */
        @FormUrlEncoded
        @POST("api/PostFavoritesRecent")
        Flowable<JsonObject> postFavoritesRecent(@Field("p_idx") String programIds);

        @GET("api/GetCouponList")
        Flowable<CouponListNet> getCouponList(@Query("adid") String adid);

        /**
         * The int parameters are written as decimal text, so couponIdx 7 and issueIdx 12 become
         * couponIdx=7&issueIdx=12.
         */
        @GET("api/GetCouponDetail")
        Flowable<CouponObject> getCouponDetail(@Query("adid") String adid, @Query("couponIdx") int couponIdx, @Query("issueIdx") int issueIdx);

        /**
         * Unlike the other form posts, this returns a Call, so the registration is sent only when
         * the caller executes or enqueues it.
         */
        @FormUrlEncoded
        @POST("api/PostFCMRegister")
        Call<ResponseBody> postFCMRegister(@FieldMap Map<String, String> params);

        @GET("api/GetFcmReceive")
        Call<ResponseBody> getFcmReceive(@Query("pushId") String pushId);

        @GET("api/GetFcmConnect")
        Call<ResponseBody> getFcmConnect(@Query("pushId") String pushId);

        @GET("api/GetFcmClickLog")
        Call<ResponseBody> getFcmClickLog(@Query("statId") String statId);

        @FormUrlEncoded
        @POST("api/PostUVLog")
        Call<ResponseBody> postUVLog(@FieldMap Map<String, Object> params);

        @GET("api/GetBannerClickLog")
        Call<ResponseBody> getBannerClickLog(@Query("bannerId") String bannerId);

        @GET("api/GetCastClickLog")
        Call<ResponseBody> getCastClickLog(@Query("castId") String castId);

        @GET("api/GetProgramClickLog")
        Call<ResponseBody> getProgramClickLog(@Query("programId") String programId);

        @GET("api/GetDownloadClickLog")
        Call<ResponseBody> getDownloadClickLog(@Query("castId") String castId);

        @GET("api/GetMainClickLog")
        Call<ResponseBody> getMainClickLog();

        @GET("api/GetNoticeList")
        Flowable<NoticeObjectNet> getNoticeList();
    }

    /**
     * Each call returns a new cold Flowable, and every subscription to it sends its own HTTP
     * request. Subscribing twice fetches the main data twice.
     */
    public Flowable<MainApiObject> requestGetMain() {
        return onMain(api.getMain());
    }

    public Flowable<AppInfoObject> requestGetAppInfo(String versionCode, String packageName, String market) {
        return onMain(api.getAppInfo(versionCode, packageName, market));
    }

    /**
     * A Retrofit Call can be executed or enqueued only once; to send it again, the caller clones
     * it.
     */
    public Call<ResponseBody> requestGetDeviceidToAdid(String deviceId, String adid) {
        return api.getDeviceidToAdid(deviceId, adid);
    }

    public Flowable<ProgramObjects> requestGetHotCastList() {
        return onMain(api.getHotCastList());
    }

    public Flowable<NewProgramObjects> requestGetNewProgramList() {
        return onMain(api.getNewProgramList());
    }

    public Flowable<GenreObjects> requestGetGenre() {
        return onMain(api.getGenre());
    }

    public Flowable<ProgramObjects> requestGetGenreProgramList(String genreId, String orderBy, String page) {
        return onMain(api.getGenreProgramList(genreId, orderBy, page));
    }

    public Flowable<ProgramObjects> requestGetSearchProgramList(String keyword, String type, String page) {
        return onMain(api.getSearchProgramList(keyword, type, page));
    }

    public Flowable<CastObjects> requestGetSearchCastList(String keyword, String type, String page) {
        return onMain(api.getSearchCastList(keyword, type, page));
    }

    public Flowable<JsonObject> requestGetAutoKeyword(String keyword) {
        return onMain(api.getAutoKeyword(keyword));
    }

    public Flowable<JsonObject> requestGetBestSearchWord() {
        return onMain(api.getBestSearchWord());
    }

    public Flowable<CastObjects> requestGetCastList(String programId, String page, String ordering, String searchWord, String weekno, String sdate, String edate) {
        return onMain(api.getCastList(programId, page, ordering, searchWord, weekno, sdate, edate));
    }

    public Flowable<JsonObject> requestGetBroadcastState(String programId) {
        return onMain(api.getBroadcastState(programId));
    }

    public Flowable<BroadCastObject> requestGetBroadCast(String castId) {
        return onMain(api.getBroadCast(castId));
    }

    /**
     * Returned without onMain, because a Call has no scheduler; the caller decides on which thread
     * it runs.
     */
    public Call<BroadCastObject> requestGetBroadCastSync(String castId) {
        return api.getBroadCastSync(castId);
    }

    public Call<ResponseBody> requestGetCastLike(String programId, String type) {
        return api.getCastLike(programId, type);
    }

    /**
     * The map is sent as form fields when the Flowable is subscribed, so a caller that changes the
     * map before subscribing changes what is posted.
     */
    public Flowable<JsonObject> requestPostCommentList(Map<String, Object> params) {
        return onMain(api.postCommentList(params));
    }

    public Flowable<JsonObject> requestPostCommentRegister(Map<String, String> params) {
        return onMain(api.postCommentRegister(params));
    }

    public Flowable<JsonObject> requestPostCommentDel(Map<String, Object> params) {
        return onMain(api.postCommentDel(params));
    }

    public Flowable<JsonObject> requestPostNickName(Map<String, String> params) {
        return onMain(api.postNickName(params));
    }

    public Flowable<JsonObject> requestPostEpisodeCheck(Map<String, Object> params) {
        return onMain(api.postEpisodeCheck(params));
    }

    public Call<ResponseBody> requestGetEpisodeInsDel(String programId, String adid, String type) {
        return api.getEpisodeInsDel(programId, adid, type);
    }

    public Call<ResponseBody> requestGetEpisodeMultiDel(String programIds, String adid) {
        return api.getEpisodeMultiDel(programIds, adid);
    }

    /**
     * The thread switching from onMain applies here as well, even though this endpoint takes a
     * single field rather than a map.
     */
    public Flowable<JsonObject> requestPostFavoritesRecent(String programIds) {
        return onMain(api.postFavoritesRecent(programIds));
    }

    public Flowable<CouponListNet> requestGetCouponList(String adid) {
        return onMain(api.getCouponList(adid));
    }

    public Flowable<CouponObject> requestGetCouponDetail(String adid, int couponIdx, int issueIdx) {
        return onMain(api.getCouponDetail(adid, couponIdx, issueIdx));
    }

    public Call<ResponseBody> requestPostFCMRegister(Map<String, String> params) {
        return api.postFCMRegister(params);
    }

    public Call<ResponseBody> requestGetFcmReceive(String pushId) {
        return api.getFcmReceive(pushId);
    }

    public Call<ResponseBody> requestGetFcmConnect(String pushId) {
        return api.getFcmConnect(pushId);
    }

    public Call<ResponseBody> requestGetFcmClickLog(String statId) {
        return api.getFcmClickLog(statId);
    }

    /**
     * Log endpoints return Calls, so a caller can send them in the background with enqueue and
     * never subscribe to anything.
     */
    public Call<ResponseBody> requestPostUVLog(Map<String, Object> params) {
        return api.postUVLog(params);
    }

    public Call<ResponseBody> requestGetBannerClickLog(String bannerId) {
        return api.getBannerClickLog(bannerId);
    }

    public Call<ResponseBody> requestGetCastClickLog(String castId) {
        return api.getCastClickLog(castId);
    }

    public Call<ResponseBody> requestGetProgramClickLog(String programId) {
        return api.getProgramClickLog(programId);
    }

    public Call<ResponseBody> requestGetDownloadClickLog(String castId) {
        return api.getDownloadClickLog(castId);
    }

    public Call<ResponseBody> requestGetMainClickLog() {
        return api.getMainClickLog();
    }

    /**
     * Parsed into NoticeObjectNet by Gson. A body that does not match that type reaches the
     * subscriber as onError on the main thread.
     */
    public Flowable<NoticeObjectNet> requestGetNoticeList() {
        return onMain(api.getNoticeList());
    }
}
