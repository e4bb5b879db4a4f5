/*
 * Static helpers for the cast list screens: starting and deleting downloads, opening the player
 * for a chosen cast, trimming the favorites table, and opening links in a browser. Playback goes
 * through clickListCastPlay, which compares the chosen cast with the one held by the
 * ExoPlayerService singleton and either reopens the player or loads the saved position from
 * AppLastDB and launches ExoBroadCastActivity. Download starts check storage per storage mode and
 * hand the cast to the application's DownloadService. Bulk deletion runs on an RxJava io thread
 * and posts list edits back to the main looper. downloadDelFileUri is shared static state set
 * during deletion.
 */
package com.elrotec.android.util;

import android.Manifest;
import android.app.Activity;
import android.app.RecoverableSecurityException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.R;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.free.cast.listen.one.object.CastObject;
import com.free.cast.listen.one.object.ProgramObject;
import com.peltatec.androidapp.BuildConfig;
import com.peltatec.androidapp.activity.AppApplication;
import com.peltatec.androidapp.activity.ExoBroadCastActivity;
import com.peltatec.androidapp.adapter.recyclerview.DownloadCastListRecyclerViewAdapter;
import com.peltatec.androidapp.adapter.recyclerview.viewholder.BookmarkCastListViewHolder;
import com.peltatec.androidapp.adapter.recyclerview.viewholder.CastListViewHolder;
import com.peltatec.androidapp.adapter.recyclerview.viewholder.DownloadCastListViewHolder;
import com.peltatec.androidapp.adapter.recyclerview.viewholder.Episode100ProgramViewHolder;
import com.peltatec.androidapp.adapter.recyclerview.viewholder.LastCastListViewHolder;
import com.peltatec.androidapp.adapter.recyclerview.viewholder.SearchCastListViewHolder;
import com.peltatec.androidapp.db.AppDownloadDB;
import com.peltatec.androidapp.db.AppFavoritesDB;
import com.peltatec.androidapp.db.AppLastDB;
import com.peltatec.androidapp.fragment.MyCastDownloadFragment;
import com.peltatec.androidapp.net.log.NetClickLog;
import com.peltatec.androidapp.network.RetrofitNetworkManager;
import com.peltatec.androidapp.object.BroadCastObject;
import com.peltatec.androidapp.service.DownloadService;
import com.peltatec.androidapp.service.ExoPlayerService;
import com.peltatec.androidapp.storage.ScopedStorageUtil;
import com.elrotec.android.ui.LoadingDialog;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;


/**
 * Stateless helpers apart from the one static field; every method must be called on a thread with
 * a Looper, since several build dialogs or Handlers with the default constructor.
 */
public class CommonUtil {
    /**
     * Set only when MediaStore deletion throws RecoverableSecurityException, to the Uri whose
     * write permission was then requested; it is not cleared anywhere in this class.
     */
    public static Uri downloadDelFileUri = null;


    /**
     * Returns true only when a dialog was shown, meaning the download was not started here; false
     * means the caller may go ahead because the Wi-Fi-only preference is off or Wi-Fi is
     * connected.
     */
    public static boolean showWifiDownPopup(Context context, RecyclerView.ViewHolder viewHolder) {
        //팝업 설정
        String strWifiDownPopYN = StringUtils.getAppPreferences(context, "SharedPreferences_key_Wifi_Down_Pop_YN");
        // A missing or empty preference counts as "N", so the Wi-Fi check is opt-in.
        if (TextUtils.isEmpty(strWifiDownPopYN)) {
            strWifiDownPopYN = "N";
        }

        // Only "Y", in any case, turns the check on; any other stored value skips the dialog and
        // returns false.
        if (strWifiDownPopYN.equalsIgnoreCase("Y")) {
            boolean isConnectedWIFI;
            // Checks the Wi-Fi network entry only, so mobile data or any other connection still
            // counts as not on Wi-Fi.
            isConnectedWIFI = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
            if (!isConnectedWIFI) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_MinWidth);
                // Converts 24 dp and 16 dp into pixels for the current screen density; for example
                // at density 2.0, 24 dp gives 48 px and 16 dp gives 32 px.
                int padding_24dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, context.getResources().getDisplayMetrics());
                int padding_16dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());

                TextView tvTitle = new TextView(context);
                tvTitle.setBackgroundColor(Color.parseColor("#7D7BC9"));
                tvTitle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                tvTitle.setPadding(padding_24dp, padding_16dp, padding_24dp, padding_16dp);
                tvTitle.setText("알림");
                tvTitle.setTextColor(Color.WHITE);
                tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                builder.setCustomTitle(tvTitle);

                // Not cancelable, so the user must press one of the two buttons to close it.
                builder.setCancelable(false);
                builder.setMessage("Wi-Fi 환경에서만 다운로드 받도록 설정이 되어 있습니다. " +
                        "설정을 변경하고 다운 받으시겠습니까?\n(설정 변경시 별도 데이터 요금이 발생할 수 있습니다.)\n");
                // Confirming turns the Wi-Fi-only preference off before starting the download, so
                // the next download attempt skips this dialog.
                builder.setPositiveButton(context.getString(com.peltatec.androidapp.R.string.string_privacy_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                StringUtils.setAppPreferences(context, "SharedPreferences_key_Wifi_Down_Pop_YN", "N");

                                // Dispatches to the first view holder type that matches; a holder
                                // of none of these types gets only the preference change and no
                                // download.
                                if (viewHolder instanceof Episode100ProgramViewHolder) {
                                    ((Episode100ProgramViewHolder) viewHolder).castDownloadStart();
                                } else if (viewHolder instanceof SearchCastListViewHolder) {
                                    ((SearchCastListViewHolder) viewHolder).castDownloadStart();
                                } else if (viewHolder instanceof DownloadCastListViewHolder) {
                                    ((DownloadCastListViewHolder) viewHolder).castDownloadStart();
                                } else if (viewHolder instanceof LastCastListViewHolder) {
                                    ((LastCastListViewHolder) viewHolder).castDownloadStart();
                                } else if (viewHolder instanceof BookmarkCastListViewHolder) {
                                    ((BookmarkCastListViewHolder) viewHolder).castDownloadStart();
                                } else if (viewHolder instanceof CastListViewHolder) {
                                    ((CastListViewHolder) viewHolder).castDownloadStart();
                                }
                                dialog.dismiss();
                            }
                        });
                // Cancel leaves the preference as it is and starts nothing.
                builder.setNegativeButton(context.getString(com.peltatec.androidapp.R.string.label_permission_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.show();
                return true;
            }
        }
        return false;
    }


    /**
     * Shortcut for a non-download launch with no surrounding list, so no previous or next cast is
     * passed.
     */
    public static void clickListCastPlay(Context context, CastObject cast, String ordering, boolean comeMainActivity) {
        clickListCastPlay(context, cast, ordering, comeMainActivity, false, null);
    }

    /**
     * Shortcut that passes the download flag but no surrounding list.
     */
    public static void clickListCastPlay(Context context, CastObject cast, String ordering, boolean comeMainActivity, boolean mydown) {
        clickListCastPlay(context, cast, ordering, comeMainActivity, mydown, null);
    }

    /**
     * Shortcut for a non-download launch that lets the player know the neighbouring casts from the
     * list.
     */
    public static void clickListCastPlay(Context context, CastObject cast, String ordering, boolean comeMainActivity, ArrayList<CastObject> castObjectArrayList) {
        clickListCastPlay(context, cast, ordering, comeMainActivity, false, castObjectArrayList);
    }
    /**
     * Opens the player for a cast. If the service already holds this same cast with the same
     * download origin, it reopens the player and resumes playback. Otherwise it stops playback,
     * looks up the saved position, and starts a fresh launch. mydown must match the service's "Y"
     * flag, so the same cast id from a different origin takes the fresh-launch path.
     */
    public static void clickListCastPlay(final Context context, final CastObject cast, final String ordering, final boolean comeMainActivity, final boolean mydown, final ArrayList<CastObject> castObjectArrayList) {
        try {
            // Each step of the chain is null-checked before getCastId is called, and the whole
            // expression short-circuits on the first null.
            if (ExoPlayerService.getInstance().getBroadCastObject() != null &&
                    ExoPlayerService.getInstance().getBroadCastObject().getCurrentCast() != null &&
                    ExoPlayerService.getInstance().getBroadCastObject().getCurrentCast().getCastId().equals(cast.getCastId()) &&
                    mydown == ExoPlayerService.getInstance().getComeMyDownload().equalsIgnoreCase("Y")
            ) {
                // 현재 재생중인 캐스트이면
                LogUtil.d("현재 재생 중인 캐스트와 같다..: " + cast.getCastId());
                Intent intent = new Intent(context, ExoBroadCastActivity.class);
                // CLEAR_TOP together with SINGLE_TOP reuses a player activity already on the back
                // stack instead of stacking a second one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("INTENT_EXTRA_KEY_CAST_ACTIVITY_LIST_ORDERING", ordering);
                // CONTINUE is set and no cast object is sent, so the existing player session is
                // what gets shown.
                intent.putExtra("INTENT_EXTRA_KEY_CONTINUE", true);
                intent.putExtra("INTENT_EXTRA_KEY_COME_MAINACTIVITY", comeMainActivity);
                intent.putExtra("INTENT_EXTRA_KEY_COME_MYDOWNLOAD", mydown);
                context.startActivity(intent);

                // 재생 중이 아니면 재생
                try {
                    // Casting the context to Activity and reading the controller can fail, for
                    // example with a non-Activity context or no controller set; any such failure
                    // is caught and only logged, and the activity launch above has already
                    // happened.
                    if (MediaControllerCompat.getMediaController((Activity) context).getPlaybackState().getState() != PlaybackStateCompat.STATE_PLAYING)
                        MediaControllerCompat.getMediaController((Activity) context).getTransportControls().play();
                } catch (Exception e) {
                    if (BuildConfig.LOGING) LogUtil.e(e);
                }
            } else {
                LogUtil.d("재생 중인 캐스트와 일치 하는게 없다...");
                // 새로 시작
                // 재생 중일 때만 정지
                try {
                    // Only a PLAYING state is stopped; paused or buffering sessions are left alone
                    // before the new launch.
                    if (MediaControllerCompat.getMediaController((Activity) context).getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING)
                        MediaControllerCompat.getMediaController((Activity) context).getTransportControls().stop();
                } catch (Throwable t) {
                    if (BuildConfig.LOGING) LogUtil.e(t);
                }

                int startTime = 0;
                // This branch is reached with the same cast id only when the download flag differs
                // from the service's flag.
                if (ExoPlayerService.getInstance().getBroadCastObject() != null &&
                        ExoPlayerService.getInstance().getBroadCastObject().getCurrentCast() != null &&
                        ExoPlayerService.getInstance().getBroadCastObject().getCurrentCast().getCastId().equals(cast.getCastId())
                ) {
                    // 현재 재생중인 캐스트와 같으면 지연 시간 startTime을 준다.
                    startTime = 500;
                }

                // The default Handler binds to the calling thread's Looper, so this method has to
                // be called from the main thread or another Looper thread.
                new android.os.Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int continueSeekToTime = 0;
                        boolean showToast = false, alert = false;
                        try {
                            // Without read storage permission the saved position is never looked
                            // up, and the cast plays from whatever seek time it already carries.
                            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                // 권한이 있을 때 마지막 재생 위치 조회
                                CastObject last;
                                // db get
                                last = AppLastDB.getInstance(context, AppApplication.isScopedStorageMode()).sLastCastT(cast.getCastId());
                                // A saved row overwrites the cast's seek time; database errors are
                                // logged and the launch goes on as if no row existed.
                                if (last != null) {
                                    showToast = true;
                                    continueSeekToTime = last.getSeekToTime();
                                    cast.setSeekToTime(continueSeekToTime);
                                    alert = true;
                                }
                            }
                        } catch (SQLiteException se) {
                            if (BuildConfig.LOGING) LogUtil.e(se);
                        } catch (Exception e) {
                            if (BuildConfig.LOGING) LogUtil.e(e);
                        }

                        BroadCastObject broadCastObject = new BroadCastObject();
                        // Finds the chosen cast in the list by case-insensitive id and records its
                        // neighbours: the element after it becomes prev and the one before it
                        // becomes next. For example, with [A, B, C] and B chosen, prev is C and
                        // next is A. If the id appears more than once, later matches overwrite
                        // what earlier matches set.
                        if (castObjectArrayList != null && castObjectArrayList.size() > 0) {
                            for (int i = 0; i < castObjectArrayList.size(); i++) {
                                if (castObjectArrayList.get(i).getCastId().equalsIgnoreCase(cast.getCastId())) {
                                    broadCastObject.setCurrentCast(cast);
                                    if (i < castObjectArrayList.size() - 1) {
                                        broadCastObject.setPrevCast(castObjectArrayList.get(i + 1));
                                    }
                                    if (i > 0) {
                                        broadCastObject.setNextCast(castObjectArrayList.get(i - 1));
                                    }
                                }
                            }
                        }

                        // showToast and alert are set together, so in practice the resume dialog
                        // appears only when a saved row exists and its position is above zero.
                        if (showToast) {
                            if (continueSeekToTime > 0 && alert) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_MinWidth);

                                builder.setMessage("마지막 재생 위치부터 이어듣기가 가능합니다.\n이어듣기 하시겠습니까?");
                                builder.setPositiveButton("이어듣기", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(context, ExoBroadCastActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        intent.putExtra("INTENT_EXTRA_KEY_CAST_ACTIVITY_LIST_ORDERING", ordering);
                                        intent.putExtra("INTENT_EXTRA_KEY_CAST_OBJECT", cast);
                                        intent.putExtra("INTENT_EXTRA_KEY_COME_MAINACTIVITY", comeMainActivity);
                                        intent.putExtra("INTENT_EXTRA_KEY_COME_MYDOWNLOAD", mydown);

                                        // The broadcast object is attached only when the cast was
                                        // found in the list; otherwise the player gets just the
                                        // single cast.
                                        if (broadCastObject.getCurrentCast() != null) {
                                            intent.putExtra("INTENT_EXTRA_KEY_BROADCAST_OBJECT", broadCastObject);
                                        }
                                        context.startActivity(intent);
                                    }
                                });
                                builder.setNegativeButton("처음부터 듣기", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Resets the seek time on the same cast object that was
                                        // given the saved position, so the intent carries 0.
                                        cast.setSeekToTime(0);

                                        Intent intent = new Intent(context, ExoBroadCastActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        intent.putExtra("INTENT_EXTRA_KEY_CAST_ACTIVITY_LIST_ORDERING", ordering);
                                        intent.putExtra("INTENT_EXTRA_KEY_CAST_OBJECT", cast);
                                        intent.putExtra("INTENT_EXTRA_KEY_COME_MAINACTIVITY", comeMainActivity);
                                        intent.putExtra("INTENT_EXTRA_KEY_COME_MYDOWNLOAD", mydown);

                                        if (broadCastObject.getCurrentCast() != null) {
                                            // The list's current cast is set again to the same
                                            // object, so it also carries the reset seek time.
                                            broadCastObject.setCurrentCast(cast);
                                            intent.putExtra("INTENT_EXTRA_KEY_BROADCAST_OBJECT", broadCastObject);
                                        }
                                        context.startActivity(intent);
                                    }
                                });
                                builder.show();
                            } else {
                                // A saved row with a position of 0 gets here and launches without
                                // asking.
                                Intent intent = new Intent(context, ExoBroadCastActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.putExtra("INTENT_EXTRA_KEY_CAST_ACTIVITY_LIST_ORDERING", ordering);
                                intent.putExtra("INTENT_EXTRA_KEY_CAST_OBJECT", cast);
                                intent.putExtra("INTENT_EXTRA_KEY_COME_MAINACTIVITY", comeMainActivity);
                                intent.putExtra("INTENT_EXTRA_KEY_COME_MYDOWNLOAD", mydown);

                                if (broadCastObject.getCurrentCast() != null) {
                                    intent.putExtra("INTENT_EXTRA_KEY_BROADCAST_OBJECT", broadCastObject);
                                }

                                context.startActivity(intent);
                            }
                        } else {
                            // This path is taken when there is no permission, no saved row, or the
                            // lookup failed; the cast keeps its incoming seek time.
                            Intent intent = new Intent(context, ExoBroadCastActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("INTENT_EXTRA_KEY_CAST_ACTIVITY_LIST_ORDERING", ordering);
                            intent.putExtra("INTENT_EXTRA_KEY_CAST_OBJECT", cast);
                            intent.putExtra("INTENT_EXTRA_KEY_COME_MAINACTIVITY", comeMainActivity);
                            intent.putExtra("INTENT_EXTRA_KEY_COME_MYDOWNLOAD", mydown);

                            if (broadCastObject.getCurrentCast() != null) {
                                intent.putExtra("INTENT_EXTRA_KEY_BROADCAST_OBJECT", broadCastObject);
                            }

                            context.startActivity(intent);
                        }
                    }
                }, startTime);
            }

            // Logs the click for both paths. It runs before the delayed launch, and an exception
            // thrown earlier in the try block skips it.
            NetClickLog.netCastClickLog(cast.getCastId());
        } catch (Exception e) {
            if (BuildConfig.LOGING) LogUtil.e(e);
        }
    }


    // 다운로드 완료된 캐스트의 재생 여부를 묻는 팝업
    public static void showCompletionDownloadPlayPopup(Context context, RecyclerView.ViewHolder viewHolder, final CastObject castObject) {
        // Same custom title styling as the Wi-Fi dialog, with padding converted from dp to pixels
        // for the current density.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_MinWidth);
        int padding_24dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, context.getResources().getDisplayMetrics());
        int padding_16dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());

        TextView tvTitle = new TextView(context);
        tvTitle.setBackgroundColor(Color.parseColor("#7D7BC9"));
        tvTitle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tvTitle.setPadding(padding_24dp, padding_16dp, padding_24dp, padding_16dp);
        tvTitle.setText("알림");
        tvTitle.setTextColor(Color.WHITE);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        builder.setCustomTitle(tvTitle);

        builder.setCancelable(false);
        builder.setMessage("다운 받은 캐스트를 재생하시겠습니까?\n(다운 받은 캐스트 목록은 My Cast > 다운로드에서 확인 가능)\n");

        builder.setPositiveButton(context.getString(com.peltatec.androidapp.R.string.string_privacy_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Forwards the finished cast to the first matching holder type; any other
                        // holder type just closes the dialog.
                        if (viewHolder instanceof Episode100ProgramViewHolder) {
                            ((Episode100ProgramViewHolder) viewHolder).completionDownloadPlay(castObject);
                        } else if (viewHolder instanceof SearchCastListViewHolder) {
                            ((SearchCastListViewHolder) viewHolder).completionDownloadPlay(castObject);
                        } else if (viewHolder instanceof DownloadCastListViewHolder) {
                            ((DownloadCastListViewHolder) viewHolder).completionDownloadPlay(castObject);
                        } else if (viewHolder instanceof LastCastListViewHolder) {
                            ((LastCastListViewHolder) viewHolder).completionDownloadPlay(castObject);
                        } else if (viewHolder instanceof BookmarkCastListViewHolder) {
                            ((BookmarkCastListViewHolder) viewHolder).completionDownloadPlay(castObject);
                        } else if (viewHolder instanceof CastListViewHolder) {
                            ((CastListViewHolder) viewHolder).completionDownloadPlay(castObject);
                        }

                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(context.getString(com.peltatec.androidapp.R.string.label_permission_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Parses url as an intent URI and opens it as a browsable link; a parse or launch failure is
     * caught and logged, and nothing else happens.
     */
    public static void callBrowser(Context context, String url) {
        try {
            // With URI_INTENT_SCHEME, both "intent:" URIs and plain URLs are accepted, and a
            // malformed string throws URISyntaxException, which the catch below handles.
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            // Adding BROWSABLE and clearing the component and selector means only activities that
            // declare themselves browsable can match, not one named explicitly inside the URI.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            if (android.os.Build.VERSION.SDK_INT >= 15) {
                intent.setSelector(null);
            }
            // NEW_TASK lets this start from a non-Activity context; MULTIPLE_TASK with it opens
            // the target in a separate task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            context.startActivity(intent);

        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Removes at most one favorite program per call, and only when the count is strictly above
     * FAVORITESPROGRAM_MAX_SIZE. For example, with a max of 50 and a count of 51, the oldest entry
     * is removed; at exactly 50 nothing happens.
     */
    public static void maxFavoritesProgramTCheck(Context context) {
        try {
            // 최대 개수를 넘으면 가장 오래된 프로그램 삭제
            long count = AppFavoritesDB.getInstance(context, AppApplication.isScopedStorageMode(), false).countAllFavoritesProgramT();

            if (count > AppFavoritesDB.FAVORITESPROGRAM_MAX_SIZE) {
                ProgramObject programObject = AppFavoritesDB.getInstance(context, AppApplication.isScopedStorageMode(), false).sOldDataFavoritesProgramT();
                if (programObject != null) {
                    // The local row is not deleted here; netReqEpisode deletes it only once the
                    // server answers.
                    netReqEpisode(context, programObject.getProgramId());
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Sends a delete request with type "D" for the program. On any HTTP response, successful or
     * not, it removes the local favorites row; a network failure leaves the row in place.
     */
    private static void netReqEpisode(final Context context, final String pid) {
        try {
            // Skips the request entirely when the network state is UNKNOWN, so the local row stays
            // until a later call.
            if (AndroidUtil.getNetworkState(context) != NetworkInfo.State.UNKNOWN) {
                Call<ResponseBody> call = RetrofitNetworkManager.getInstance(context.getString(com.peltatec.androidapp.R.string.api_app_base)).requestGetEpisodeInsDel(pid, AppApplication.getGoogleAID(context), "D");

                // enqueue is asynchronous; the callbacks run after this method returns, so the
                // caller cannot tell whether the row was deleted.
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        LogUtil.d("netReqEpisode response.isSuccessful() = " + response.isSuccessful());
                        try {
                            AppFavoritesDB.getInstance(context, AppApplication.isScopedStorageMode(), false).dFavoritesProgramT(pid);
                        } catch (Exception e) {
                            LogUtil.e(e);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    // 다운로드 시작.
    public static void castDownloadStart(final Context context, final CastObject cast, RecyclerView.Adapter recyclerViewAdapter, int position)
    {
        if (!AppApplication.isScopedStorageMode()) {
            if (DownloadService.isExternalStorage()) {
                // 외부 저장소 사용일때만 쓰기
                if (DownloadService.checkSdcardSpace()) {
                    // The flag is set before the row is refreshed, so notifyItemChanged rebinds
                    // the row with the flag already true.
                    cast.setClickDownload(true);

                    AppApplication.getDownloadService().addDownloadList(context, cast);

                    // A null adapter is allowed; the download is still queued and logged, and no
                    // row is refreshed.
                    if (recyclerViewAdapter != null)
                        recyclerViewAdapter.notifyItemChanged(position);

                    NetClickLog.netCastDownloadClickLog(cast.getCastId());
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_MinWidth);
                    builder.setTitle("알림");
                    builder.setMessage("휴대폰 내 저장공간이 부족합니다.\n저장공간 확보 후 다시 시도해 주세요.");
                    builder.setPositiveButton("확인", null);
                    builder.show();
                }
            } else {
                // Legacy mode with no external storage only shows a short centered toast; no
                // dialog and no download.
                Toast toast = Toast.makeText(context, "저장할 수 있는 공간이 없습니다.", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } else {
            // scoped storage: 가용 공간이 200MB 이상일 때만 다운로드
            long availableExternalMemorySize = FileUtil.getAvailableExternalMemorySize(context);
            // The check compares whole megabytes as returned by formatMegaByteSize; for example
            // 199 gives the storage dialog and 200 queues the download.
            long megaByteSize = FileUtil.formatMegaByteSize(availableExternalMemorySize);
            LogUtil.d("가용 저장공간 = " + megaByteSize);

            if (megaByteSize >= 200) {
                cast.setClickDownload(true);

                AppApplication.getDownloadService().addDownloadList(context, cast);

                if (recyclerViewAdapter != null)
                    recyclerViewAdapter.notifyItemChanged(position);

                NetClickLog.netCastDownloadClickLog(cast.getCastId());
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_MinWidth);
                builder.setTitle("알림");
                builder.setMessage("휴대폰 내 저장공간이 부족합니다.\n저장공간 확보 후 다시 시도해 주세요.");
                builder.setPositiveButton("확인", null);
                builder.show();
            }
        }
    }

    /**
     * Deletes every checked download from MediaStore, the adapter list and the download DB on an
     * io thread, then updates the fragment on the main thread. The loading dialog shown first is
     * hidden in onNext or onError.
     */
    public static void deletDownloadFileScopedStorage(MyCastDownloadFragment fragment, DownloadCastListRecyclerViewAdapter recyclerViewAdapter) {
        try {
            LoadingDialog.show(fragment.getActivity(), true);

            Observable.fromCallable(new Callable<Boolean>() {
                        @Override
                        public Boolean call() {
                            boolean deleteFile = false;
                            // Walks from the last index down, so each posted removal leaves the
                            // lower indices that are still pending unchanged. For example, with
                            // checks at 1 and 3, index 3 is removed before index 1, and index 1
                            // still points at the right row.
                            for (int i = recyclerViewAdapter.getItemCount() - 1; i >= 0; i--) {
                                // 삭제 체크된 항목
                                if (recyclerViewAdapter.getList().get(i).isDeleteCheck()) {
                                    CastObject castObject = recyclerViewAdapter.getList().get(i);

                                    //다운로드 중이면 stop
                                    AppApplication.getDownloadService().setDownloaderStop(castObject);

                                    // A player that is playing this cast from a file is released
                                    // first; getCurrentCast is not null-checked here, and any
                                    // error is caught and logged so deletion continues.
                                    try {
                                        // 가능하면 플레이어 정지
                                        if (ExoPlayerService.isFile &&
                                                ExoPlayerService.getInstance().getBroadCastObject() != null &&
                                                ExoPlayerService.getInstance().getBroadCastObject().getCurrentCast().getCastId().equals(castObject.getCastId())
                                        ) {
                                            MediaControllerCompat.getMediaController(fragment.getActivity()).getTransportControls().sendCustomAction("MEDIASESSIONCOMPAT_ACTION_MEDIA_RELEASE", null);
                                        }
                                    } catch (Throwable t) {
                                        if (BuildConfig.LOGING) LogUtil.e(t);
                                    }

                                    String fileName = DownloadService.getCastFileName(castObject);

                                    // 2: 비디오, 1: 음원
                                    int mediaStoreFileType = castObject.getContentType().equalsIgnoreCase("V") ? ScopedStorageUtil.MEDIASTOREFILETYPE_VIDEO : ScopedStorageUtil.MEDIASTOREFILETYPE_AUDIO;
                                    Uri fileUri = ScopedStorageUtil.getInstance(fragment.getActivity()).getMediaStoreFileUri(mediaStoreFileType, fileName);
                                    // A null Uri means no MediaStore entry matched the file name;
                                    // the row and DB record are still removed below.
                                    if (fileUri != null) {
                                        try {
                                            ScopedStorageUtil.getInstance(fragment.getActivity()).deleteMediaStoreFile(fileUri);
                                        } catch (RecoverableSecurityException rse) {
                                            LogUtil.e(rse.toString());
                                            if (fileUri != null) {
                                                downloadDelFileUri = fileUri;
                                                ScopedStorageUtil.getInstance(fragment.getActivity()).requestWritePermission(fragment.getActivity(), fileUri);
                                            }

                                            return true;
                                        }
                                    }

                                    final int removeIndex = i;
                                    // List edits go through the main looper because the adapter
                                    // must be changed on the UI thread, while this loop runs on an
                                    // io thread.
                                    new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            recyclerViewAdapter.getList().remove(removeIndex);
                                            recyclerViewAdapter.notifyItemRemoved(removeIndex);
                                        }
                                    });

                                    // DB에 삭제 상태 기록
                                    try {
                                        // Records the cast with state "D" and removes it from the
                                        // in-memory list through equals; only a successful DB
                                        // write counts the pass as having deleted something.
                                        AppDownloadDB.getInstance(fragment.getActivity(), AppApplication.isScopedStorageMode(), false).iDownCastT("D", castObject);
                                        // 추가 다운로드 목록과 equals로 오브젝트 삭제 한다.
                                        DownloadService.getAllDownloadCastArrayList(false).remove(castObject);
                                        deleteFile = true;
                                    } catch (SQLiteException se) {
                                        if (BuildConfig.LOGING) LogUtil.e(se);
                                    } catch (Exception e) {
                                        if (BuildConfig.LOGING) LogUtil.e(e);
                                    }
                                }
                            }

                            // After at least one deletion, the downloader is restarted when file
                            // downloads are still queued, since stopping a checked item may have
                            // halted it.
                            if (deleteFile) {
                                // 남은 다운로드가 있으면 다시 시작
                                ArrayList<CastObject> fileArrayList = DownloadService.getFileDownCastArrayList(false);
                                if (fileArrayList != null && fileArrayList.size() > 0) {
                                    AppApplication.getDownloadService().setDownloaderStart();
                                }
                            }

                            // false here means no checked item was processed, which onNext treats
                            // as nothing being selected.
                            return deleteFile;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Boolean>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(Boolean o) {
                            LogUtil.d("onNext o :: " + o);
                            LoadingDialog.hide();

                            // The row removals were posted to the main looper before the result
                            // was emitted, so by this point the item count reflects them.
                            if (o) {
                                if (recyclerViewAdapter.getItemCount() == 0) {
                                    // An empty list makes the fragment reload through onResume;
                                    // otherwise the select-all box is cleared and the remaining
                                    // rows are redrawn.
                                    fragment.onResume();
                                } else {
                                    fragment.checkboxAllDelete.setChecked(false);
                                    recyclerViewAdapter.notifyDataSetChanged();
                                }
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(), R.style.Theme_AppCompat_Light_Dialog_MinWidth);
                                builder.setMessage("삭제할 목록을 선택해 주세요.");
                                builder.setPositiveButton("확인", null);
                                builder.show();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            LogUtil.d("onError e :: " + e.toString());
                            LoadingDialog.hide();
                            Toast.makeText(fragment.getActivity(), "삭제 중 오류가 발생했습니다.", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {
                            LogUtil.d("onComplete");
                        }
                    });
        } catch (Exception e) {
            // Only failures while setting up the chain are caught here, for example a null
            // fragment activity; errors inside the callable go to onError.
            LogUtil.e(e);
        }
    }
}
