/*
 * Shows a compact player bar for the cast that is playing or, failing that, the last cast stored
 * in AppLastDB, and forwards taps on it to an OnBarPlayerViewListener. init inflates the layout
 * into the view itself, wires the tap targets and calls setData once. The host calls setData again
 * to refresh, and calls setBtnPlayPause, setPlayerProgressBar and the loading methods to mirror
 * player state. The cast shown is kept in castObject, which both the click callbacks and the
 * asynchronous thumbnail fetch read. When a cast has no thumbnail URL, a network request fills it
 * in and writes the result back onto the cast object.
 */
package com.peltatec.androidapp.view;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.free.cast.listen.one.object.CastObject;
import com.peltatec.androidapp.BuildConfig;
import com.peltatec.androidapp.R;
import com.peltatec.androidapp.activity.AppApplication;
import com.peltatec.androidapp.activity.CastActivity;
import com.peltatec.androidapp.activity.MainActivity;
import com.peltatec.androidapp.db.AppLastDB;
import com.peltatec.androidapp.network.RetrofitNetworkManager;
import com.peltatec.androidapp.object.BroadCastObject;
import com.peltatec.androidapp.service.ExoPlayerService;
import com.elrotec.android.util.AndroidUtil;
import com.elrotec.android.util.LogUtil;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subscribers.ResourceSubscriber;

public class PlayerBarView extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {
    private static final String TAG = "PlayerBarView";

    private Context context;

    private View thisView;
    private ProgressBar playerProgressBar;
    private TextView txtProgramTitle;
    private TextView txtCastTitle;
    private ImageButton imgBtnPlay;
    private ImageButton imgBtnLastMyMove;
    private ProgressBar barPlayerLoadbar;
    private ImageView imgCast;

    /**
     * Callbacks for the four tap targets; three of them receive the cast currently shown, which
     * may be null while the bar is hidden.
     */
    public interface OnBarPlayerViewListener {

        public void onClickPlayerPlayPause(CastObject obj);

        public void onClickLastMyMove();

        public void onClickDetailMove(CastObject obj);

        public void onClickBroadCastMove(CastObject obj);

    }

    private OnBarPlayerViewListener listener;

    /**
     * Last cast displayed. setData replaces it only when the service has a current cast or the
     * field is still null, so an earlier value survives a service that has no current cast.
     */
    private CastObject castObject;

    public void setOnBarPlayerViewListener(OnBarPlayerViewListener listener) {
        this.listener = listener;
    }

    public PlayerBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlayerBarView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this view as the root attaches the inflated layout as its child, so thisView
        // refers to this bar itself.
        thisView = inflater.inflate(R.layout.view_bar_player, PlayerBarView.this);

        // The touch listener returns true, so touches on the bar's background are consumed and do
        // not reach views behind it.
        thisView.findViewById(R.id.layout_main).setOnTouchListener(this);

        playerProgressBar = (ProgressBar) thisView.findViewById(R.id.player_progress_bar);
        imgCast = (ImageView) thisView.findViewById(R.id.img_cast);
        imgCast.setOnClickListener(this);
        thisView.findViewById(R.id.layout_title).setOnClickListener(this);
        txtProgramTitle = (TextView) thisView.findViewById(R.id.txt_program_title);
        txtCastTitle = (TextView) thisView.findViewById(R.id.txt_cast_title);
        imgBtnPlay = (ImageButton) thisView.findViewById(R.id.imgbtn_play);
        imgBtnPlay.setOnClickListener(this);
        imgBtnLastMyMove = (ImageButton) thisView.findViewById(R.id.imgbtn_last_my_move);
        imgBtnLastMyMove.setOnClickListener(this);
        barPlayerLoadbar = (ProgressBar) thisView.findViewById(R.id.bar_player_loadbar);

        // Fills the bar right away; if no cast is found the bar becomes INVISIBLE.
        setData();
    }

    @Override
    public void onClick(View v) {
        // Without a listener every tap is ignored.
        if (listener == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.layout_title:
                if (listener != null) {
                    listener.onClickBroadCastMove(castObject);
                }
                break;
            case R.id.img_cast:
                if (listener != null) {
                    listener.onClickDetailMove(castObject);
                }
                break;
            case R.id.imgbtn_play:
                if (listener != null) {
                    listener.onClickPlayerPlayPause(castObject);
                }
                break;
            case R.id.imgbtn_last_my_move:
                if (listener != null) {
                    listener.onClickLastMyMove();
                }
                break;
            default:
                break;
        }
    }

    public void setData() {
        try {
            // Prefers the cast of the running player service.
            if (ExoPlayerService.getInstance() != null && ExoPlayerService.getInstance().getBroadCastObject() != null) {
                castObject = ExoPlayerService.getInstance().getBroadCastObject().getCurrentCast();
            }

            // Falls back to the stored last cast only when storage read permission is granted;
            // without it the bar stays hidden unless an earlier call already set castObject.
            if (castObject == null && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                castObject = AppLastDB.getInstance(context, AppApplication.isScopedStorageMode()).sOneLastCastT();
            }
        } catch (Exception e) {
            // Any failure in the lookup is logged, and castObject keeps whatever it held before.
            LogUtil.e(e);
        }

        if (castObject == null) {
            setVisibility(INVISIBLE);
        } else {
            setVisibility(VISIBLE);
            // With an unknown network state no image is loaded and the default thumbnail is shown.
            if (AndroidUtil.getNetworkState(context) == NetworkInfo.State.UNKNOWN) {
                imgCast.setImageResource(
                        R.drawable.row_music_thumbnail_default);
            } else {
                if (!TextUtils.isEmpty(castObject.getpThumbnail())) {
                    // thumbnail(0.1f) first shows a version at a tenth of the size while the full
                    // image loads, with the default image as placeholder.
                    Glide.with(context).load(castObject.getpThumbnail())
                            .placeholder(R.drawable.row_music_thumbnail_default)
                            .thumbnail(0.1f)
                            .into(imgCast);
                } else {
                    // No thumbnail URL, so the code fetches the broadcast for this cast id to
                    // obtain one.
                    CompositeDisposable disposable = null;
                    // Captures the cast being requested so the response can tell whether the bar
                    // still shows it.
                    final CastObject requestCast = castObject;
                    try {
                        // The request joins the hosting activity's CompositeDisposable. If the
                        // context is neither activity, disposable stays null, the add call throws,
                        // and the catch below logs it, so no request is sent.
                        if (context instanceof MainActivity) {
                            disposable = ((MainActivity) context).getCompositeDisposable();
                        } else if (context instanceof CastActivity) {
                            disposable = ((CastActivity) context).getCompositeDisposable();
                        }

                        disposable.add(RetrofitNetworkManager.getInstance(context.getString(R.string.api_app_base))
                                .requestGetBroadCast(castObject.getCastId())
                                .subscribeWith(new ResourceSubscriber<BroadCastObject>() {
                                    @Override
                                    public void onNext(BroadCastObject obj) {
                                        LogUtil.d("BroadCastObject.obj = " + obj);

                                        if (obj.getCurrentCast() != null) {
                                            // The fetched thumbnail is stored on the requested cast,
                                            // so the next setData loads it directly and makes no new
                                            // request.
                                            requestCast.setpThumbnail(obj.getCurrentCast().getpThumbnail());
                                            // Draws only if castObject was not replaced by a newer
                                            // setData call while the request ran, so a late reply
                                            // cannot put another cast's image on the bar.
                                            if (requestCast == castObject && !TextUtils.isEmpty(castObject.getpThumbnail())) {
                                                Glide.with(context).load(castObject.getpThumbnail())
                                                        .placeholder(R.drawable.row_music_thumbnail_default)
                                                        .thumbnail(0.1f)
                                                        .into(imgCast);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // Errors are only logged, and only when the build flag
                                        // allows; the default thumbnail stays.
                                        if (BuildConfig.LOGING)
                                            LogUtil.e(e.toString());
                                    }

                                    @Override
                                    public void onComplete() {
                                    }
                                }));
                    } catch (Exception e) {
                        LogUtil.e(e);
                    }
                }
            }

            txtProgramTitle.setText(castObject.getProgramTitle());
            txtCastTitle.setText(castObject.getTitle());

            // The play/pause icon follows the player only if one exists; otherwise the button
            // keeps its current icon.
            if (ExoPlayerService.getInstance() != null && ExoPlayerService.getInstance().getMediaPlayer() != null) {
                setBtnPlayPause(ExoPlayerService.getInstance().getMediaPlayer().isPlaying());
            }
        }
    }

    /**
     * Shows the pause icon while playing and the play icon while stopped.
     */
    public void setBtnPlayPause(boolean isPlaying) {
        if (isPlaying) {
            imgBtnPlay.setBackgroundResource(R.drawable.bottom_player_pause);
        } else {
            imgBtnPlay.setBackgroundResource(R.drawable.bottom_player_play);
        }
    }

    /**
     * Sets the maximum before the progress so that a value above the old maximum is not clamped.
     * For example, with max 100, calling setProgress(150) first would store 100, and a later
     * setMax(200) would leave it at 100.
     */
    public void setPlayerProgressBar(int start, int end) {
        playerProgressBar.setMax(end);
        playerProgressBar.setProgress(start);
    }

    /**
     * Replaces the play button with the spinner; the visibility check makes repeated calls do
     * nothing.
     */
    public void showLoadingProgressBar() {
        if (barPlayerLoadbar.getVisibility() != View.VISIBLE) {
            barPlayerLoadbar.setVisibility(View.VISIBLE);
            imgBtnPlay.setVisibility(View.GONE);
        }
    }

    /**
     * Reverses showLoadingProgressBar, again acting only while the spinner is showing.
     */
    public void hideLoadingProgressBar() {
        if (barPlayerLoadbar.getVisibility() == View.VISIBLE) {
            barPlayerLoadbar.setVisibility(View.GONE);
            imgBtnPlay.setVisibility(VISIBLE);
        }
    }

    /**
     * Slides the bar out, ending INVISIBLE, or in, ending VISIBLE. Clearing any earlier animation
     * and forcing VISIBLE first lets either animation start from a shown bar, even if a previous
     * slide-out left it hidden.
     */
    public void setMenuBarAnimation(boolean isAnimationOut) {
        thisView.setAnimation(null);
        thisView.setVisibility(VISIBLE);

        Animation animation;

        if (isAnimationOut) {
            animation = AnimationUtils.loadAnimation(context, R.anim.menu_bar_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    thisView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // After sliding out, the bar stays hidden but keeps its space in the layout.
                    thisView.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            animation = AnimationUtils.loadAnimation(context, R.anim.menu_bar_in);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    thisView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    thisView.setVisibility(View.VISIBLE);
                }
            });
        }

        thisView.startAnimation(animation);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning true claims the whole gesture for layout_main.
        return true;
    }
}
