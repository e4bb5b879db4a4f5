/*
 * Drives a settings screen that edits notification preferences and, in scoped-storage mode, backs
 * up and restores three app database files through a Storage Access Framework folder. The
 * notification preferences are a Wi-Fi download pop-up switch, a mute switch and the mute start
 * and end hours. Preferences are read and written as strings through StringUtils, and the switches
 * are re-read once the screen is both resumed and visible. Backup, restoration, delete and the
 * backup-file search each run as an RxJava callable on the io scheduler and report back on the
 * main thread, with disposables held in one CompositeDisposable. The stored root URI, a cached
 * folder handle and boolean flags link these flows: a stored location enables backup, each backup
 * state change starts a new search, and busy flags make further clicks on a row do nothing while
 * its job runs.
 */
package com.peltatec.androidapp.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;

import com.free.cast.listen.one.object.CastObject;
import com.free.cast.listen.one.object.ProgramObject;
import com.peltatec.androidapp.BuildConfig;
import com.peltatec.androidapp.R;
import com.peltatec.androidapp.activity.AppApplication;
import com.peltatec.androidapp.activity.NoticeActivity;
import com.peltatec.androidapp.activity.PrivacyPolicyWebActivity;
import com.peltatec.androidapp.db.AppBookmarkDB;
import com.peltatec.androidapp.db.AppDownloadDB;
import com.peltatec.androidapp.db.AppFavoritesDB;
import com.peltatec.androidapp.otto.BusEvents;
import com.peltatec.androidapp.otto.BusProvider;
import com.peltatec.androidapp.service.DownloadService;
import com.peltatec.androidapp.storage.ScopedStorageUtil;
import com.peltatec.androidapp.view.TimeSetupDialog;
import com.elrotec.android.util.AndroidUtil;
import com.elrotec.android.util.DateUtil;
import com.elrotec.android.util.LogUtil;
import com.elrotec.android.util.StringUtils;
import com.squareup.otto.Subscribe;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Acts as the click listener for rows and buttons, the checked-change listener for both switches
 * and the listener for the hour dialog, so every UI callback of this screen lands in this one
 * object.
 */
public class MyCastSetupFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, TimeSetupDialog.OnDialogTimeSetupListener {

    /**
     * Used as the log prefix in onCreateView.
     */
    public static final String TAG = "MyCastSetupFragment";
    private SwitchCompat switchWifiDown, switchNotiNotSound;
    private LinearLayout layoutStartHour, layoutEndHour, layoutLocation, layoutBackup, layoutRestoration;
    private TextView textStartHour, textEndHour;
    private TextView textAppVersion;
    private Button btnBackupDel, btnLocationInit;
    private ImageView imgNewNotice;
    /**
     * Created once per view in onCreateView and reused for both the start and the end hour;
     * setData tells it which of the two it is editing.
     */
    private TimeSetupDialog timeSetupDialog;

    /**
     * Taken from the arguments bundle in onCreate, 0 when no arguments are present.
     */
    private int mPosition;


    /**
     * True only while no SAF root URI is stored, which is when the location row accepts clicks and
     * the reset button is hidden.
     */
    private boolean isLocationActive = false;
    /**
     * Mirrors the argument last passed to displayBackup, so it is true once a location exists; the
     * backup row ignores clicks while it is false.
     */
    private boolean isBackupActive = false;
    /**
     * Set on the io thread when a backup callable starts and cleared in the observer's onError or
     * onComplete; while true, clicks on the backup row match no branch.
     */
    private boolean isBackuping = false;
    /**
     * Set by the result of the backup-file search: true when at least one of the three backup
     * files was found.
     */
    private boolean isRestorationActive = false;
    /**
     * Same pattern as isBackuping, applied to the restoration job and the restoration row.
     */
    private boolean isRestorationing = false;
    /**
     * True from the start of displayRestoration until its observer finishes; a restoration click
     * during this window only shows a toast.
     */
    private boolean isRestorationFileSearching = false;
    private TextView txtLocationTitle, txtLocationInfo;
    private TextView txtBackupTitle, txtBackupInfo;
    private TextView txtRestorationTitle, txtRestorationInfo;
    /**
     * Folder name with a trailing separator; it is passed as the folder argument and also prefixed
     * to each file name, so the favorites backup is looked up as this folder plus
     * "freecastFavoritesBackup.db".
     */
    private final String backupDBDir = "RadioPod_Backup" + File.separator;
    /**
     * Copy of the stored SAF root URI preference, refreshed by displayBackupLocation and
     * permissionSAFDownloadFolder; the background jobs parse it into a Uri for every storage call.
     */
    private String safRootUri;
    /**
     * Cached backup-folder handle, looked up lazily by whichever job needs it first and then
     * shared by the search, backup, restoration and delete; initBackupLocation sets it back to
     * null so a new root is looked up again.
     */
    private DocumentFile lastBackupFolderDocumentFile = null;
    /**
     * Holds every subscription started here so that onDestroy can dispose them all at once.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Stores the position in the arguments bundle, so the value survives the system recreating the
     * fragment and is read back in onCreate.
     */
    public static MyCastSetupFragment newInstance(int position) {
        MyCastSetupFragment mFragment = new MyCastSetupFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        mFragment.setArguments(bundle);
        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPosition = getArguments() != null ? getArguments().getInt("position") : 0;

        // Paired with the unregister in onDestroy, so bus events can reach this fragment for its
        // whole lifetime, not only while its view exists.
        BusProvider.getInstance().register(this);
    }

    /**
     * Inflates the layout, wires the listeners, sizes the hour dialog and fills in the version,
     * the mute hours and the notice badge. Everything runs inside one try, so an exception
     * part-way leaves the later views unwired and is only logged; the view is returned either way.
     */
    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vFragment = inflater.inflate(R.layout.fragment_my_setup, container, false);

        if (BuildConfig.LOGING) {
            LogUtil.d(TAG + " onCreateView()");
        }

        try {
            switchWifiDown = vFragment.findViewById(R.id.switch_wifi_down);
            switchWifiDown.setOnCheckedChangeListener(this);
            switchNotiNotSound = vFragment.findViewById(R.id.switch_noti_not_sound);
            switchNotiNotSound.setOnCheckedChangeListener(this);
            layoutStartHour = (LinearLayout) vFragment.findViewById(R.id.layout_start_hour);
            layoutStartHour.setOnClickListener(this);
            layoutEndHour = (LinearLayout) vFragment.findViewById(R.id.layout_end_hour);
            layoutEndHour.setOnClickListener(this);

            textStartHour = (TextView) vFragment.findViewById(R.id.text_start_hour);
            textEndHour = (TextView) vFragment.findViewById(R.id.text_end_hour);

            textAppVersion = (TextView) vFragment.findViewById(R.id.text_app_version);
            // getPackageInfo can throw NameNotFoundException, which the surrounding catch absorbs.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String version = pInfo.versionName;
            textAppVersion.setText(version);

            vFragment.findViewById(R.id.txt_email).setOnClickListener(this);
            vFragment.findViewById(R.id.layout_privacypolicy).setOnClickListener(this);
            vFragment.findViewById(R.id.layout_notice).setOnClickListener(this);

            imgNewNotice = (ImageView) vFragment.findViewById(R.id.img_new_notice);

            LinearLayout layoutBody = (LinearLayout) vFragment.findViewById(R.id.layout_backup_body);

            layoutLocation = (LinearLayout) vFragment.findViewById(R.id.layout_location);
            layoutLocation.setOnClickListener(this);
            txtLocationTitle = (TextView) vFragment.findViewById(R.id.txt_location_title);
            txtLocationInfo = (TextView) vFragment.findViewById(R.id.txt_location_info);

            btnLocationInit = (Button) vFragment.findViewById(R.id.btn_location_init);
            btnLocationInit.setOnClickListener(this);

            layoutBackup = (LinearLayout) vFragment.findViewById(R.id.layout_backup);
            layoutBackup.setOnClickListener(this);
            txtBackupTitle = (TextView) vFragment.findViewById(R.id.txt_backup_title);
            txtBackupInfo = (TextView) vFragment.findViewById(R.id.txt_backup_info);
            btnBackupDel = (Button) vFragment.findViewById(R.id.btn_backup_del);
            btnBackupDel.setOnClickListener(this);

            layoutRestoration = (LinearLayout) vFragment.findViewById(R.id.layout_restoration);
            layoutRestoration.setOnClickListener(this);
            txtRestorationTitle = (TextView) vFragment.findViewById(R.id.txt_restoration_title);
            txtRestorationInfo = (TextView) vFragment.findViewById(R.id.txt_restoration_info);

            vFragment.findViewById(R.id.txt_backup_guide).setOnClickListener(this);


            timeSetupDialog = new TimeSetupDialog(getActivity());
            // Registers this fragment as the receiver of the dialog's start and end hour
            // callbacks.
            timeSetupDialog.setOnListener(this);
            WindowManager.LayoutParams lp = timeSetupDialog.getWindow().getAttributes();
            // Width is the screen width less the pixel amount AndroidUtil returns for 190 dp, with
            // height wrapping content; the attributes are written back to the window so the change
            // takes effect.
            lp.width = AndroidUtil.getScreenWidth(getActivity()) - AndroidUtil.getDpToPix(getActivity(), 190.0);
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            timeSetupDialog.getWindow().setAttributes(lp);

            // The backup section is shown only in scoped-storage mode, and only then is
            // displayBackupLocation called, which sets the flags and starts the backup-file
            // search.
            if (AppApplication.isScopedStorageMode()) {
                layoutBody.setVisibility(View.VISIBLE);
                displayBackupLocation();
            } else {
                layoutBody.setVisibility(View.GONE);
            }

            // Stored hours are strings; an empty preference falls back to "00" for start and "06"
            // for end, which Integer.valueOf turns into 0 and 6. A stored value that is not a
            // number throws here and skips the rest of this setup.
            String sStartHour = StringUtils.getAppPreferences(getActivity(), "SharedPreferences_key_GCM_No_Sound_Start_Hour_Time");
            if (TextUtils.isEmpty(sStartHour)) {
                sStartHour = "00";
            }
            // onClick and the time-setup callbacks parse the first two characters of this label
            // back into an hour, so the formatted text must begin with the hour as two digits;
            // hour 6, for example, must render starting with "06".
            textStartHour.setText(String.format(getActivity().getString(R.string.text_my_setup_noti_not_sound_value), Integer.valueOf(sStartHour)));

            String sEndHour = StringUtils.getAppPreferences(getActivity(), "SharedPreferences_key_GCM_No_Sound_End_Hour_Time");
            if (TextUtils.isEmpty(sEndHour)) {
                sEndHour = "06";
            }
            textEndHour.setText(String.format(getActivity().getString(R.string.text_my_setup_noti_not_sound_value), Integer.valueOf(sEndHour)));

            // 새로운 공지가 한개라도 있으면 new 표시
            if (AppApplication.getMainApiObject() != null && AppApplication.getMainApiObject().getNewNoticeCount() > 0) {
                // The badge reads the count from the cached main API object; with no object cached
                // the badge stays hidden.
                imgNewNotice.setVisibility(View.VISIBLE);
            } else {
                imgNewNotice.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            LogUtil.e(e);
        }

        return vFragment;
    }

    /**
     * Refreshes the switches only when the visibility hint is also true. Together with
     * setUserVisibleHint this runs refreshView once the page is both resumed and visible,
     * whichever of the two events comes last.
     */
    @Override
    public void onResume() {
        super.onResume();

        LogUtil.d("onResume() getUserVisibleHint() = " + getUserVisibleHint());
        if (getUserVisibleHint()) {
            refreshView();
        }
    }


    /**
     * Covers pagers that flip the hint after the fragment is already resumed; when the hint turns
     * true before resume, onResume does the refresh instead.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        LogUtil.d("setUserVisibleHint() isVisibleToUser = " + isVisibleToUser);
        if (isVisibleToUser && isResumed()) { //fragment needs to be visible and resumed
            refreshView();
        }
    }

    /**
     * Unregisters from the bus before the superclass call, then disposes every RxJava subscription
     * so their main-thread observers stop running. Raw Handler posts are not covered by this and
     * check getActivity() themselves instead.
     */
    @Override
    public void onDestroy() {
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
        if (!compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
    }


    /**
     * View.OnClickListener
     */
    @Override
    public void onClick(View v) {
        // Dispatches on view id. The location, backup and restoration rows also require their
        // state flags, so a click on an inactive row matches no branch and does nothing. Any
        // exception, such as a label that does not parse as an hour, is caught and printed.
        try {
            if (v.getId() == R.id.layout_start_hour) { // 시작
                if (!timeSetupDialog.isShowing()) {
                    // show runs before setData, so the dialog is already visible if parsing the
                    // hour from the label throws.
                    timeSetupDialog.show();
                    // Parses the first two characters of the start label; a label starting with
                    // "23" opens the dialog at hour 23.
                    timeSetupDialog.setData("TYPE_START_HOUR", Integer.valueOf(textStartHour.getText().toString().substring(0, 2)));
                }
            } else if (v.getId() == R.id.layout_end_hour) { // 종료
                if (!timeSetupDialog.isShowing()) {
                    timeSetupDialog.show();
                    timeSetupDialog.setData("TYPE_END_HOUR", Integer.valueOf(textEndHour.getText().toString().substring(0, 2)));
                }
            } else if (v.getId() == R.id.layout_notice) { // 공지사항
                Intent intent = new Intent(getActivity(), NoticeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                getActivity().startActivity(intent);
            } else if (v.getId() == R.id.layout_privacypolicy) { // 개인정보처리방침
                Intent intent = new Intent(getActivity(), PrivacyPolicyWebActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } else if (v.getId() == R.id.txt_email) { // 이메일 문의하기
                // Tries the Gmail package first; if starting it throws, typically because that app
                // is not installed, the same intent is retried without a package through a
                // chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, "[라디오팟] 고객 문의입니다.");
                try {
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.text_my_setup_guide_email)});
                    intent.setType("message/rfc822");
                    intent.setPackage("com.google.android.gm");
                    // gmail 로 연결
                    startActivity(intent);
                } catch (Exception e) {
                    LogUtil.e(e);
                    intent.setType("message/rfc822");
                    intent.setPackage(null);
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.text_my_setup_guide_email)});
                    startActivity(Intent.createChooser(intent, getString(R.string.text_my_setup_guide_email)));
                }
            } else if (v.getId() == R.id.layout_location && isLocationActive) { // 백업 위치 설정
                // Reached only while no root URI is stored.
                permissionSAFDownloadFolder();
            } else if (v.getId() == R.id.layout_backup && isBackupActive && !isBackuping) { // 백업
                backupAction();
            } else if (v.getId() == R.id.layout_restoration && isRestorationActive && !isRestorationing) { //복원
                // The search started by displayRestoration must finish first, because
                // isRestorationActive is settled only when its observer runs.
                if(!isRestorationFileSearching) {
                    restorationAction();
                }else{
                    Toast.makeText(getActivity(), getString(R.string.message_backup_file_search), Toast.LENGTH_SHORT).show();
                }
            } else if (v.getId() == R.id.btn_backup_del) { // 백업 삭제
                // The delete button is visible only when the search found a backup file; the
                // method asks for confirmation before deleting.
                delBackupFile();
            } else if (v.getId() == R.id.btn_location_init) { // 백업 위치 초기화
                initBackupLocation();
            } else if (v.getId() == R.id.txt_backup_guide) { // 백업 가이드
                BackupGuide02FragmentDialog.getInstance().show(getActivity().getSupportFragmentManager(), BackupGuide02FragmentDialog.TAG);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Writes each switch state straight to preferences as "Y" or "N". For the mute switch it also
     * enables or locks both hour rows and swaps their background and text colour, so the hours can
     * be edited only while mute is on. refreshView calls setChecked, so restoring saved state also
     * passes through here whenever the state changes.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (compoundButton.getId() == R.id.switch_wifi_down) {
            if (isChecked) {
                StringUtils.setAppPreferences(getActivity(), "SharedPreferences_key_Wifi_Down_Pop_YN", "Y");
            } else {
                StringUtils.setAppPreferences(getActivity(), "SharedPreferences_key_Wifi_Down_Pop_YN", "N");
            }
        } else if (compoundButton.getId() == R.id.switch_noti_not_sound) {
            if (isChecked) {
                layoutStartHour.setEnabled(true);
                textStartHour.setBackgroundResource(R.drawable.input_background_03);
                textStartHour.setTextColor(Color.parseColor("#7774e4"));
                layoutEndHour.setEnabled(true);
                textEndHour.setBackgroundResource(R.drawable.input_background_03);
                textEndHour.setTextColor(Color.parseColor("#7774e4"));

                StringUtils.setAppPreferences(getActivity(), "SharedPreferences_key_GCM_No_Sound_YN", "Y");
            } else {
                layoutStartHour.setEnabled(false);
                textStartHour.setBackgroundResource(R.drawable.input_background_03_lock);
                textStartHour.setTextColor(Color.parseColor("#656d72"));
                layoutEndHour.setEnabled(false);
                textEndHour.setBackgroundResource(R.drawable.input_background_03_lock);
                textEndHour.setTextColor(Color.parseColor("#656d72"));

                StringUtils.setAppPreferences(getActivity(), "SharedPreferences_key_GCM_No_Sound_YN", "N");
            }
        }
    }

    /**
     * OnDialogTimeSetupListener
     */
    @Override
    public void onClickStartTimeSetup(int hour) {
        // Shows and saves the chosen start hour, then compares it with the hour parsed from the
        // end label. Equal hours only raise a toast and are still saved; start 6 with an end label
        // of "06" warns but keeps 6.
        textStartHour.setText(String.format(getActivity().getString(R.string.text_my_setup_noti_not_sound_value), hour));
        StringUtils.setAppPreferences(getActivity(), "SharedPreferences_key_GCM_No_Sound_Start_Hour_Time", String.valueOf(hour));

        try {
            // 시작시간과 종료시간이 같으면 알림 메세지 표시
            if (hour == Integer.valueOf(textEndHour.getText().toString().substring(0, 2))) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.text_my_setup_noti_not_sound_equal_time), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Mirror of onClickStartTimeSetup for the end hour, compared with the start label.
     */
    @Override
    public void onClickEndTimeSetup(int hour) {
        textEndHour.setText(String.format(getActivity().getString(R.string.text_my_setup_noti_not_sound_value), hour));
        StringUtils.setAppPreferences(getActivity(), "SharedPreferences_key_GCM_No_Sound_End_Hour_Time", String.valueOf(hour));

        try {
            // 시작시간과 종료시간이 같으면 알림 메세지 표시
            if (hour == Integer.valueOf(textStartHour.getText().toString().substring(0, 2))) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.text_my_setup_noti_not_sound_equal_time), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }


    /**
     * OTTO BEGIN ==========================================
     **/
    /**
     * 백업가능경우에만 버튼 활성화
     */
    @Subscribe
    public void MyCastSetupFragmentDisplayBackupBusEvent(BusEvents.MyCastSetupFragmentDisplayBackupBusEvent o) {
        // Lets a bus post ask this screen to re-read the stored location and rebuild the location,
        // backup and restoration state.
        LogUtil.d();
        displayBackupLocation();
    }
    /** OTTO END ==========================================*/




    private void refreshView() {
        // Reads both switch preferences, with defaults of "N" for the Wi-Fi pop-up and "Y" for
        // mute, compared without case. setChecked fires onCheckedChanged only when the state
        // actually changes, and that handler writes the same value back and updates the hour rows.
        String sWifiDownYn = StringUtils.getAppPreferences(getActivity(), "SharedPreferences_key_Wifi_Down_Pop_YN");
        if (TextUtils.isEmpty(sWifiDownYn)) {
            sWifiDownYn = "N";
        }
        if (sWifiDownYn.equalsIgnoreCase("Y")) {
            switchWifiDown.setChecked(true);
        } else {
            switchWifiDown.setChecked(false);
        }

        String sNotSoundYn = StringUtils.getAppPreferences(getActivity(), "SharedPreferences_key_GCM_No_Sound_YN");
        if (TextUtils.isEmpty(sNotSoundYn)) {
            sNotSoundYn = "Y";
        }
        if (sNotSoundYn.equalsIgnoreCase("Y")) {
            switchNotiNotSound.setChecked(true);
        } else {
            switchNotiNotSound.setChecked(false);
        }
    }


    /**
     * Re-reads the root URI and sets the rest from it. No URI makes the location row active and
     * backup inactive, and a stored URI does the opposite and shows the reset button.
     * displayBackup is called in both cases, so a backup-file search always follows.
     */
    private void displayBackupLocation() {
        safRootUri = StringUtils.getAppPreferences(getActivity(), "SP_DOCUMENTFILE_URI");
        if(TextUtils.isEmpty(safRootUri)) {
            isLocationActive = true;
        }else{
            isLocationActive = false;
        }

        displayBackup(!isLocationActive);

        if(isLocationActive){
            txtLocationTitle.setTextColor(Color.parseColor("#7774e4"));
            txtLocationInfo.setTextColor(Color.parseColor("#656d72"));
            btnLocationInit.setVisibility(View.GONE);

        }else{
            txtLocationTitle.setTextColor(Color.parseColor("#bbbbbb"));
            txtLocationInfo.setTextColor(Color.parseColor("#bbbbbb"));
            btnLocationInit.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Sets isBackupActive from the argument and colours the backup row. When active, the info
     * shows the last completion date if one is stored, else the guide text; when inactive it
     * always shows the guide. It ends by starting a new backup-file search.
     */
    public void displayBackup(boolean  isThisActive) {
        LogUtil.d("displayBackup()");
        isBackupActive = isThisActive;

        if(isThisActive){
            txtBackupTitle.setTextColor(Color.parseColor("#7774e4"));
            txtBackupInfo.setTextColor(Color.parseColor("#656d72"));

            String completeDate = StringUtils.getAppPreferences(getActivity(), "SP_KEY_BACKUP_COMPLETE_DATE");
            if(!TextUtils.isEmpty(completeDate)){
                // Locale.US makes any numeric conversions in the format ignore the device locale.
                txtBackupInfo.setText(String.format(Locale.US, getActivity().getString(R.string.message_backup_complete), completeDate));
            }else{
                txtBackupInfo.setText(getActivity().getString(R.string.message_backup_guide));
            }

        }else{
            txtBackupTitle.setTextColor(Color.parseColor("#bbbbbb"));
            txtBackupInfo.setTextColor(Color.parseColor("#bbbbbb"));
            txtBackupInfo.setText(getActivity().getString(R.string.message_backup_guide));
        }

        displayRestoration();
    }

    /**
     * Marks a search as running and shows the searching text, then checks in the background for
     * the favorites, downloads and bookmarks backup files in that order, stopping at the first one
     * found. The result sets isRestorationActive, colours the row and shows or hides the delete
     * button, and onError or onComplete clears the searching flag.
     */
    public void displayRestoration() {
        LogUtil.d("displayRestoration()");

        // Set on the main thread before subscribing, so a restoration click straight after this
        // gets the toast rather than starting a restore.
        isRestorationFileSearching = true;
        txtRestorationInfo.setText(getActivity().getString(R.string.message_backup_file_search));

        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Uri backupFileUri = null;
                try {

                    //가장 최근 생성된 Backup 폴더 조회
                    if(lastBackupFolderDocumentFile == null){
                        // Caching the lookup in the field means only the first job after start or
                        // after a location reset performs it; this lookup reads the preference
                        // directly rather than safRootUri.
                        lastBackupFolderDocumentFile = ScopedStorageUtil.getInstance(getActivity()).getSAFFolder(Uri.parse(StringUtils.getAppPreferences(getActivity(), "SP_DOCUMENTFILE_URI")), backupDBDir);
                    }

                    backupFileUri = ScopedStorageUtil.getInstance(getActivity()).isSAFFileExists(Uri.parse(safRootUri), lastBackupFolderDocumentFile, backupDBDir + "freecastFavoritesBackup.db");
                    if(backupFileUri == null) {
                        backupFileUri = ScopedStorageUtil.getInstance(getActivity()).isSAFFileExists(Uri.parse(safRootUri), lastBackupFolderDocumentFile, backupDBDir + "freecastDownloadBackup.db");
                    }

                    if(backupFileUri == null) {
                        backupFileUri = ScopedStorageUtil.getInstance(getActivity()).isSAFFileExists(Uri.parse(safRootUri), lastBackupFolderDocumentFile, backupDBDir + "freecastBookmarkBackup.db");
                    }

                } catch (Exception e) {
                    // Any failure, including an empty or unusable root URI, is logged and passed
                    // to RxJava's global error hook. The callable then still returns normally with
                    // false, so the observer takes the not-found branch.
                    LogUtil.e(e);
                    RxJavaPlugins.onError(e);
                }

                // True means at least one of the three backup files exists.
                return backupFileUri != null;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Adding to the shared container lets onDestroy dispose this subscription,
                        // so the observer does not get the result after destruction.
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(Boolean o) {
                        LogUtil.d("onNext o :: " + o);
                        if(o){
                            isRestorationActive = true;
                        }else{
                            isRestorationActive = false;
                        }

                        // The active state also shows the delete button, so deleting is offered
                        // only when a backup file was found.
                        if (isRestorationActive) {
                            txtRestorationTitle.setTextColor(Color.parseColor("#7774e4"));
                            txtRestorationInfo.setTextColor(Color.parseColor("#656d72"));
                            txtRestorationInfo.setText(getActivity().getString(R.string.message_restoration_file_exists));
                            btnBackupDel.setVisibility(View.VISIBLE);
                        } else {
                            txtRestorationTitle.setTextColor(Color.parseColor("#bbbbbb"));
                            txtRestorationInfo.setTextColor(Color.parseColor("#bbbbbb"));
                            txtRestorationInfo.setText(getActivity().getString(R.string.message_restoration_file_no_exists));
                            btnBackupDel.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.d("onError e :: " + e.toString());
                        isRestorationFileSearching = false;
                    }

                    @Override
                    public void onComplete() {
                        LogUtil.d("onComplete");
                        isRestorationFileSearching = false;
                    }
                });
    }


    /**
     * SAF 다운로드 폴더 사용 허용
     */
    private void permissionSAFDownloadFolder() {
        // Acts only when no root URI is stored and shows a non-cancelable dialog whose confirm
        // button hands off to ScopedStorageUtil to request folder access. Nothing here stores the
        // result; the screen changes when the location is re-read, for example through the bus
        // event handled above.
        safRootUri = StringUtils.getAppPreferences(getActivity(), "SP_DOCUMENTFILE_URI");
        if(TextUtils.isEmpty(safRootUri)) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog_MinWidth);

            // applyDimension turns dp into pixels using the display density; at a density of 3.0
            // the 24 dp and 16 dp paddings become 72 and 48 pixels, and the int cast drops any
            // fraction.
            int dpValueh = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getActivity().getResources().getDisplayMetrics());    //좌우패딩
            int dpValuev = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getActivity().getResources().getDisplayMetrics());    //상하패딩

            TextView customTitle = new TextView(getActivity());
            customTitle.setBackgroundColor(Color.parseColor("#7D7BC9"));
            customTitle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            customTitle.setPadding(dpValueh, dpValuev, dpValueh, dpValuev);
            customTitle.setText("알림");
            customTitle.setTextColor(Color.WHITE);
            customTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);

            alertDialogBuilder.setCustomTitle(customTitle);

            // 백버튼 막기
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setMessage(getActivity().getString(R.string.message_dialog_backup_dialog));
            alertDialogBuilder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        ScopedStorageUtil.getInstance(getActivity()).permissionSAFDownloadFolder(getActivity());
                    } catch (Exception e) {
                        LogUtil.e(e);
                    }
                }
            });

            alertDialogBuilder.show();
        }
    }


    /**
     * Progress counter shared by the copy thread and the polling loop in backupAction; volatile
     * lets the loop see the copy thread's increments.
     */
    volatile int backupProgress = 0;
    /**
     * Synchronized so that increments from the two threads are not lost in the read-modify-write
     * of ++.
     */
    private synchronized void incBackupProgress() {
        backupProgress++;
    }
    /**
     * Shows the current progress, then runs the backup on the io scheduler. The callable reads all
     * three databases and returns -1 if all are empty, which the observer shows as no data.
     * Otherwise it starts a thread that copies the three database files into the SAF folder, then
     * polls until the shared counter reaches 100 or a copy fails, posting progress to the UI on
     * each pass. A failed copy becomes an exception after the loop, which reaches onError.
     */
    private void backupAction(){
        try {
            // This first text shows whatever value the counter kept from a previous run, since the
            // counter is reset to 0 only inside the callable.
            txtBackupInfo.setText(String.format(Locale.US, getActivity().getString(R.string.message_backup_progress), backupProgress));

            Observable.fromCallable(new Callable<Integer>() {
                @Override
                public Integer call() {

                    // Written by the copy thread and read by the polling loop; AtomicBoolean makes
                    // the failure visible across those threads.
                    final AtomicBoolean copyFailed = new AtomicBoolean(false);
                    int returnResult = -1;
                    try {
                        // Set here on the io thread rather than at click time, and cleared by the
                        // observer's onError or onComplete.
                        isBackuping = true;

                        ArrayList<ProgramObject> favoritesProgramObjectArrayList = AppFavoritesDB.getInstance(getActivity(), true, false).sFavoritesProgramT();
                        ArrayList<CastObject> downloadCastObjectArrayList = AppDownloadDB.getInstance(getActivity(), true, false).sAllDownCastT();
                        ArrayList<CastObject> bookmarkCastObjectArrayList = AppBookmarkDB.getInstance(getActivity(), true, false).sBookmarkCastT();

                        // 백업할 데이터가 있는지 확인
                        if(favoritesProgramObjectArrayList.size() > 0 || downloadCastObjectArrayList.size() > 0 || bookmarkCastObjectArrayList.size() > 0){

                            // Reset before the copy thread starts so both threads count from zero.
                            backupProgress = 0;
                            new Thread(new Runnable() {
                                public void run() {
                                    try {
                                    // The sources are the app's own database files; each one is
                                    // written to the backup folder under a name with a Backup
                                    // suffix.
                                    String backupFavoritesDB = getActivity().getDatabasePath("freecastFavorites.db").getAbsolutePath();
                                    String backupDownloadDB = getActivity().getDatabasePath("freecastDownload.db").getAbsolutePath();
                                    String backupBookmarkDB = getActivity().getDatabasePath("freecastBookmark.db").getAbsolutePath();

                                    //가장 최근 생성된 Backup 폴더 조회
                                    if(lastBackupFolderDocumentFile == null){
                                        lastBackupFolderDocumentFile = ScopedStorageUtil.getInstance(getActivity()).getSAFFolder(Uri.parse(StringUtils.getAppPreferences(getActivity(), "SP_DOCUMENTFILE_URI")), backupDBDir);
                                    }

                                    // Each copy is followed by one increment, so a finished copy
                                    // thread adds exactly 3 to the counter; an exception skips the
                                    // remaining copies and sets copyFailed.
                                    ScopedStorageUtil.getInstance(getActivity()).copyInternalStorageDBToSAFDB(backupFavoritesDB, Uri.parse(safRootUri), lastBackupFolderDocumentFile, backupDBDir + "freecastFavoritesBackup.db");
                                    incBackupProgress();

                                    ScopedStorageUtil.getInstance(getActivity()).copyInternalStorageDBToSAFDB(backupDownloadDB, Uri.parse(safRootUri), lastBackupFolderDocumentFile, backupDBDir + "freecastDownloadBackup.db");
                                    incBackupProgress();

                                    ScopedStorageUtil.getInstance(getActivity()).copyInternalStorageDBToSAFDB(backupBookmarkDB, Uri.parse(safRootUri), lastBackupFolderDocumentFile, backupDBDir + "freecastBookmarkBackup.db");
                                    incBackupProgress();
                                    } catch (Exception e) {
                                        LogUtil.e(e);
                                        copyFailed.set(true);
                                    }
                                }
                            }).start();


                            // 복사 스레드의 3단계와 합쳐 100이 될 때까지 진행률 표시
                            int stopCount = 0;
                            // The loop adds at most 97 increments, for stopCount 0 through 96, and
                            // the copy thread adds 3, so 100 is reached only once all three copies
                            // are done. If the copies are slow, the counter stalls at 97 plus the
                            // copies finished so far while the loop keeps sleeping 5 ms per pass.
                            while(backupProgress < 100 && !copyFailed.get()){
                                try {
                                    Thread.sleep(5);
                                } catch (Exception e) {
                                    LogUtil.e(e);
                                }

                                if(stopCount <= 96) {
                                    stopCount++;
                                    incBackupProgress();
                                }

                                new Handler(Looper.getMainLooper()).post(new Runnable() { // UI 쓰레드에서
                                    public void run() {
                                        // The post may run after the fragment is detached, so it
                                        // returns early instead of using a null activity.
                                        if (getActivity() == null) return;
                                        txtBackupInfo.setText(String.format(Locale.US, getActivity().getString(R.string.message_backup_progress), backupProgress));
                                    }
                                });
                            }

                            // Reached after the loop ends, which happens when all three copies
                            // finished or one failed; the failure case is turned into an exception
                            // just below.
                            returnResult = 0;
                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                        // An exception while reading the databases is logged and passed to
                        // RxJava's global hook, leaving returnResult at -1, which the observer
                        // shows as no data.
                        RxJavaPlugins.onError(e);
                    }
                    // Thrown outside the try so that it is not caught there; fromCallable turns it
                    // into onError, which shows the general backup failure.
                    if (copyFailed.get()) {
                        throw new IllegalStateException("backup copy failed");
                    }
                    return returnResult;
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Integer>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            compositeDisposable.add(d);
                        }

                        @Override
                        public void onNext(Integer o) {
                            // On 0 the completion time from DateUtil is stored and shown, and a
                            // new search runs so the restoration row reflects the new backup.
                            LogUtil.d("onNext o :: " + o);
                            //백업절차완료
                            if(o == 0) {
                                String currentDateTime = DateUtil.getBackupDateTime();
                                StringUtils.setAppPreferences(getActivity(), "SP_KEY_BACKUP_COMPLETE_DATE", currentDateTime);

                                txtBackupInfo.setText(String.format(Locale.US, getActivity().getString(R.string.message_backup_complete), currentDateTime));
                                displayRestoration();
                            }else{
                                // -1 here means the three databases held no rows, so nothing was
                                // copied.
                                showBackupFail(getString(R.string.message_backup_fail_no_data));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            LogUtil.d("onError e :: " + e.toString());
                            // Clears the busy flag before showing the failure, so the backup row
                            // accepts a retry.
                            isBackuping = false;
                            showBackupFail(getString(R.string.message_backup_fail));
                        }

                        @Override
                        public void onComplete() {
                            LogUtil.d("onComplete");
                            isBackuping = false;
                        }
                    });
        }catch(Exception e){
            // Catches failures while building the stream itself, such as a missing activity when
            // the progress text is set.
            LogUtil.e(e);
            isBackuping = false;
            showBackupFail(getString(R.string.message_backup_fail));
        }
    }



    /**
     * Restores the three databases in two phases on the io scheduler. First each backup file is
     * copied from the SAF folder into the app's database directory and read into a list, each in
     * its own try so a missing or broken file only leaves that list empty. Then, if any list has
     * rows, each row is inserted into the live database with progress posted after every insert.
     * The observer shows a completion dialog for 0 and the failure dialog for -1.
     */
    private void restorationAction(){
        try {
            txtRestorationInfo.setText(String.format(Locale.US, getActivity().getString(R.string.message_backup_progress), 0));
            Observable.fromCallable(new Callable<Integer>() {
                @Override
                public Integer call() {

                    int returnResult = -1;
                    try {
                        isRestorationing = true;

                        // Target paths in the database directory under the Backup names; any
                        // earlier copy at each path is deleted before the new one is copied in.
                        File copyToFavoritesDB = getActivity().getDatabasePath("freecastFavoritesBackup.db");
                        File copyToDownloadDB = getActivity().getDatabasePath("freecastDownloadBackup.db");
                        File copyToBookmarkDB = getActivity().getDatabasePath("freecastBookmarkBackup.db");

                        ArrayList<ProgramObject> favoritesBackupDBProgramObjectArrayList = new ArrayList<>();
                        ArrayList<CastObject> downloadBackupDBCastObjectArrayList = new ArrayList<>();
                        ArrayList<CastObject> bookmarkBackupDBCastObjectArrayList = new ArrayList<>();

                        double totalProgress = 0.0;
                        try {
                            if (copyToFavoritesDB.exists()) {
                                copyToFavoritesDB.delete();
                            }

                            //가장 최근 생성된 Backup 폴더 조회
                            if(lastBackupFolderDocumentFile == null){
                                lastBackupFolderDocumentFile = ScopedStorageUtil.getInstance(getActivity()).getSAFFolder(Uri.parse(StringUtils.getAppPreferences(getActivity(), "SP_DOCUMENTFILE_URI")), backupDBDir);
                            }

                            // The copy result is only logged, and the next line reads whatever
                            // file exists at the target path.
                            LogUtil.d("구독 copyResult = " + ScopedStorageUtil.getInstance(getActivity()).copySAFDBToInternalStorageDB(Uri.parse(safRootUri), lastBackupFolderDocumentFile, backupDBDir + "freecastFavoritesBackup.db", copyToFavoritesDB.getAbsolutePath()));

                            // The instance obtained with its last argument true reads the copied
                            // backup, while the inserts below use the instance obtained with
                            // false.
                            favoritesBackupDBProgramObjectArrayList = AppFavoritesDB.getInstance(getActivity(), true, true).sFavoritesProgramT();
                            //진행률 표시
                            totalProgress++;
                            // Dividing by 100 and multiplying by 100 leaves the step count as the
                            // percentage, so the three copy steps show 1, 2 and 3 percent.
                            final int processPercent = (int)((totalProgress / 100.0) * 100.0);

                            new Handler(Looper.getMainLooper()).post(new Runnable() { // UI 쓰레드에서
                                public void run() {
                                    if (getActivity() == null) return;
                                    txtRestorationInfo.setText(String.format(Locale.US, getActivity().getString(R.string.message_backup_progress), processPercent));
                                }
                            });

                            LogUtil.d("favoritesBackupDBProgramObjectArrayList = " + favoritesBackupDBProgramObjectArrayList.toString());
                        } catch (Exception e) {
                            LogUtil.e(e);
                        }

                        try {
                            if (copyToDownloadDB.exists()) {
                                copyToDownloadDB.delete();
                            }

                            LogUtil.d("다운 copyResult = " + ScopedStorageUtil.getInstance(getActivity()).copySAFDBToInternalStorageDB(Uri.parse(safRootUri), lastBackupFolderDocumentFile, backupDBDir + "freecastDownloadBackup.db", copyToDownloadDB.getAbsolutePath()));

                            downloadBackupDBCastObjectArrayList = AppDownloadDB.getInstance(getActivity(), true, true).sAllDownCastT();
                            //진행률 표시
                            totalProgress++;
                            // The count includes only steps that got past their copy, so a failed
                            // first step makes this one show 1 rather than 2.
                            final int processPercent = (int)((totalProgress / 100.0) * 100.0);
                            new Handler(Looper.getMainLooper()).post(new Runnable() { // UI 쓰레드에서
                                public void run() {
                                    if (getActivity() == null) return;
                                    txtRestorationInfo.setText(String.format(Locale.US, getActivity().getString(R.string.message_backup_progress), processPercent));
                                }
                            });
                        } catch (Exception e) {
                            LogUtil.e(e);
                        }


                        try {
                            if (copyToBookmarkDB.exists()) {
                                copyToBookmarkDB.delete();
                            }

                            LogUtil.d("북마크 copyResult = " + ScopedStorageUtil.getInstance(getActivity()).copySAFDBToInternalStorageDB(Uri.parse(safRootUri), lastBackupFolderDocumentFile, backupDBDir + "freecastBookmarkBackup.db", copyToBookmarkDB.getAbsolutePath()));

                            bookmarkBackupDBCastObjectArrayList = AppBookmarkDB.getInstance(getActivity(), true, true).sBookmarkCastT();
                            //진행률 표시
                            totalProgress++;
                            final int processPercent = (int)((totalProgress / 100.0) * 100.0);
                            new Handler(Looper.getMainLooper()).post(new Runnable() { // UI 쓰레드에서
                                public void run() {
                                    if (getActivity() == null) return;
                                    txtRestorationInfo.setText(String.format(Locale.US, getActivity().getString(R.string.message_backup_progress), processPercent));
                                }
                            });
                        } catch (Exception e) {
                            LogUtil.e(e);
                        }


                        // 복원할 데이터가 있으면
                        if(favoritesBackupDBProgramObjectArrayList.size() > 0 || downloadBackupDBCastObjectArrayList.size() > 0 || bookmarkBackupDBCastObjectArrayList.size() > 0){
                            // The denominator is every row to insert plus the copy steps already
                            // counted, so the bar ends at 100. With 5 favorites, 2 downloads and 3
                            // bookmarks after three successful copies it is 13; the first insert
                            // raises the count to 4 and shows 30 percent, and the last shows 13 of
                            // 13, which is 100.
                            double totalCount = favoritesBackupDBProgramObjectArrayList.size() + downloadBackupDBCastObjectArrayList.size() + bookmarkBackupDBCastObjectArrayList.size() + totalProgress;
                            LogUtil.d("sumCnt = " + totalCount);

                            //구독 데이터 복원
                            for(final ProgramObject programObject : favoritesBackupDBProgramObjectArrayList){
                                // Each row is inserted with the "I" mode argument, and the
                                // percentage is captured in a final local so the posted runnable
                                // can use it.
                                AppFavoritesDB.getInstance(getActivity(), true, false).iFavoritesProgramT("I", programObject);
                                totalProgress++;
                                final int processPercent = (int)((totalProgress / totalCount) * 100.0);
                                new Handler(Looper.getMainLooper()).post(new Runnable() { // UI 쓰레드에서
                                    public void run() {
                                        if (getActivity() == null) return;
                                        LogUtil.d("구독  processPercent = " + processPercent);
                                        txtRestorationInfo.setText(String.format(Locale.US, getActivity().getString(R.string.message_backup_progress), processPercent));
                                    }
                                });
                            }

                            //다운 데이터 복원, 다운로드중 파일 복원
                            for(final CastObject castObject : downloadBackupDBCastObjectArrayList){
                                AppDownloadDB.getInstance(getActivity(), true, false).iDownCastT("I", castObject);
                                totalProgress++;
                                final int processPercent = (int)((totalProgress / totalCount) * 100.0);
                                new Handler(Looper.getMainLooper()).post(new Runnable() { // UI 쓰레드에서
                                    public void run() {
                                        if (getActivity() == null) return;
                                        LogUtil.d("다운  processPercent = " + processPercent);
                                        txtRestorationInfo.setText(String.format(Locale.US, getActivity().getString(R.string.message_backup_progress), processPercent));
                                    }
                                });
                                //다운로드 파일 매칭
                                DownloadService.getAllDownloadCastArrayList(true);
                                // Runs once per restored download row, right after its insert, so
                                // the download list and the file matching are rebuilt as rows
                                // arrive.
                                AppApplication.downloadFileMatching();
                            }

                            //북마크 데이터 복원
                            for(final CastObject castObject : bookmarkBackupDBCastObjectArrayList){
                                AppBookmarkDB.getInstance(getActivity(), true, false).iBookmarkCastT("I", castObject);
                                totalProgress++;
                                final int processPercent = (int)((totalProgress / totalCount) * 100.0);
                                new Handler(Looper.getMainLooper()).post(new Runnable() { // UI 쓰레드에서
                                    public void run() {
                                        if (getActivity() == null) return;
                                        LogUtil.d("북마크  processPercent = " + processPercent);
                                        txtRestorationInfo.setText(String.format(Locale.US, getActivity().getString(R.string.message_backup_progress), processPercent));
                                    }
                                });
                            }

                            returnResult = 0;
                        }else{
                            // -1 means none of the three backup files yielded rows; the observer
                            // turns it into the failure dialog.
                            returnResult = -1;
                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                        RxJavaPlugins.onError(e);
                        // An unexpected exception is logged, passed to RxJava's global hook and
                        // reported as -1 rather than as a stream error.
                        returnResult = -1;
                    }

                    return returnResult;
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Integer>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            compositeDisposable.add(d);
                        }

                        @Override
                        public void onNext(Integer o) {
                            // 0 shows a non-cancelable completion dialog. -1 calls this observer's
                            // own onError, which clears the flag and shows the failure dialog; the
                            // stream itself still completes normally, so onComplete then runs as
                            // well.
                            LogUtil.d("onNext o :: " + o);

                            //복원절차완료
                            if(o >= 0) {
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog_MinWidth);

                                int dpValueh = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getActivity().getResources().getDisplayMetrics());    //좌우패딩
                                int dpValuev = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getActivity().getResources().getDisplayMetrics());    //상하패딩

                                TextView customTitle = new TextView(getActivity());
                                customTitle.setBackgroundColor(Color.parseColor("#7D7BC9"));
                                customTitle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                customTitle.setPadding(dpValueh, dpValuev, dpValueh, dpValuev);
                                customTitle.setText("알림");
                                customTitle.setTextColor(Color.WHITE);
                                customTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);

                                alertDialogBuilder.setCustomTitle(customTitle);

                                // 백버튼 막기
                                alertDialogBuilder.setCancelable(false);
                                alertDialogBuilder.setMessage(getActivity().getString(R.string.message_restoration_complete));
                                alertDialogBuilder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });

                                alertDialogBuilder.show();
                            } else {
                                onError(new Throwable("복원 실패!!!"));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            LogUtil.d("onError e :: " + e.toString());
                            // Clearing the flag here frees the restoration row for a retry after
                            // either a stream error or the manual call from onNext.
                            isRestorationing = false;
                            showBackupFail(getString(R.string.message_restoration_fail));
                        }

                        @Override
                        public void onComplete() {
                            LogUtil.d("onComplete");
                            // Runs after success and after the manual onError call, putting back
                            // the file-exists text in place of the last progress value.
                            txtRestorationInfo.setText(getString(R.string.message_restoration_file_exists));
                            isRestorationing = false;
                        }
                    });
        }catch(Exception e){
            LogUtil.e(e);
            isRestorationing = false;
            showBackupFail(getString(R.string.message_restoration_fail));
        }
    }



    /**
     * Resets the backup info to the guide text and shows a non-cancelable dialog with the given
     * message and an OK button that only closes it. Used for both backup and restoration failures.
     */
    private void showBackupFail(String message){
        txtBackupInfo.setText(getActivity().getString(R.string.message_backup_guide));

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog_MinWidth);

        int dpValueh = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getActivity().getResources().getDisplayMetrics());    //좌우패딩
        int dpValuev = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getActivity().getResources().getDisplayMetrics());    //상하패딩

        TextView customTitle = new TextView(getActivity());
        customTitle.setBackgroundColor(Color.parseColor("#7D7BC9"));
        customTitle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        customTitle.setPadding(dpValueh, dpValuev, dpValueh, dpValuev);
        customTitle.setText("알림");
        customTitle.setTextColor(Color.WHITE);
        customTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);

        alertDialogBuilder.setCustomTitle(customTitle);

        // 백버튼 막기
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        alertDialogBuilder.show();
    }


    /**
     * Asks for confirmation, and on OK deletes the backup folder in the background. Only a true
     * result from delSAFFolder yields 0, after which the stored completion date is cleared,
     * displayBackup(true) shows the guide text and starts a new search, and a completion dialog
     * appears. A false result or an error is only logged, and cancel does nothing.
     */
    private void delBackupFile(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog_MinWidth);

        int dpValueh = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getActivity().getResources().getDisplayMetrics());    //좌우패딩
        int dpValuev = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getActivity().getResources().getDisplayMetrics());    //상하패딩

        TextView customTitle = new TextView(getActivity());
        customTitle.setBackgroundColor(Color.parseColor("#7D7BC9"));
        customTitle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        customTitle.setPadding(dpValueh, dpValuev, dpValueh, dpValuev);
        customTitle.setText("알림");
        customTitle.setTextColor(Color.WHITE);
        customTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);

        alertDialogBuilder.setCustomTitle(customTitle);

        // 백버튼 막기
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage(getActivity().getString(R.string.message_dialog_backup_del));
        alertDialogBuilder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Observable.fromCallable(new Callable<Integer>() {
                    @Override
                    public Integer call() {

                        int returnResult = -1;
                        try {
                            //가장 최근 생성된 Backup 폴더 삭제
                            if(lastBackupFolderDocumentFile == null){
                                lastBackupFolderDocumentFile = ScopedStorageUtil.getInstance(getActivity()).getSAFFolder(Uri.parse(StringUtils.getAppPreferences(getActivity(), "SP_DOCUMENTFILE_URI")), backupDBDir);
                            }

                            // Deletion uses the cached folder handle, looked up first if it is
                            // still null.
                            boolean delResult = ScopedStorageUtil.getInstance(getActivity()).delSAFFolder(Uri.parse(safRootUri), lastBackupFolderDocumentFile, backupDBDir);
                            LogUtil.d("delResult = " + delResult);
                            if(delResult){
                                returnResult = 0;
                            }
                        } catch (Exception e) {
                            LogUtil.e(e);
                            RxJavaPlugins.onError(e);
                        }

                        return returnResult;
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Integer>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                compositeDisposable.add(d);
                            }

                            @Override
                            public void onNext(Integer o) {
                                LogUtil.d("onNext o :: " + o);
                                //삭제완료
                                if(o >= 0) {
                                    // An empty date makes displayBackup fall back to the guide
                                    // text.
                                    StringUtils.setAppPreferences(getActivity(), "SP_KEY_BACKUP_COMPLETE_DATE", "");
                                    displayBackup(true);

                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog_MinWidth);

                                    int dpValueh = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getActivity().getResources().getDisplayMetrics());    //좌우패딩
                                    int dpValuev = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getActivity().getResources().getDisplayMetrics());    //상하패딩

                                    TextView customTitle = new TextView(getActivity());
                                    customTitle.setBackgroundColor(Color.parseColor("#7D7BC9"));
                                    customTitle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                    customTitle.setPadding(dpValueh, dpValuev, dpValueh, dpValuev);
                                    customTitle.setText("알림");
                                    customTitle.setTextColor(Color.WHITE);
                                    customTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);

                                    alertDialogBuilder.setCustomTitle(customTitle);

                                    // 백버튼 막기
                                    alertDialogBuilder.setCancelable(false);
                                    alertDialogBuilder.setMessage(getActivity().getString(R.string.message_dialog_backup_del_complete));
                                    alertDialogBuilder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {

                                        }
                                    });

                                    alertDialogBuilder.show();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                LogUtil.d("onError e :: " + e.toString());
                            }

                            @Override
                            public void onComplete() {
                                LogUtil.d("onComplete");
                            }
                        });
            }
        });

        alertDialogBuilder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        alertDialogBuilder.show();
    }


    /**
     * Clears the stored root URI and the cached folder, then re-reads the screen state: the
     * location row becomes active, backup becomes inactive, and a new backup-file search starts.
     */
    private void initBackupLocation(){
        StringUtils.setAppPreferences(getActivity(), "SP_DOCUMENTFILE_URI", "");
        lastBackupFolderDocumentFile = null;
        displayBackupLocation();
    }

}
