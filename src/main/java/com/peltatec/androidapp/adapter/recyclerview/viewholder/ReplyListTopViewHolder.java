/*
 * Draws the header row of a reply list: two sort toggles, a nickname registration field, and a
 * reply composer with a byte counter and a secret checkbox. onBindView syncs the toggles and the
 * empty-list notice from a CastReplyListTopData, and writes the chosen ordering back into that
 * same object, which later requests read. Nickname and member index are held in fields mirrored
 * from SharedPreferences and gate whether a reply can be posted. Both network calls go through
 * RetrofitNetworkManager, and their subscriptions are added to the hosting CastActivity's
 * composite disposable, so the item view's context must be a CastActivity.
 */
package com.peltatec.androidapp.adapter.recyclerview.viewholder;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.peltatec.androidapp.BuildConfig;
import com.peltatec.androidapp.R;
import com.peltatec.androidapp.activity.AppApplication;
import com.peltatec.androidapp.activity.CastActivity;
import com.peltatec.androidapp.network.RetrofitNetworkManager;
import com.peltatec.androidapp.object.CastReplyListTopData;
import com.peltatec.androidapp.object.ReplyObject;
import com.google.gson.JsonObject;
import com.elrotec.android.ui.LoadingDialog;
import com.elrotec.android.util.AndroidUtil;
import com.elrotec.android.util.LogUtil;

import io.reactivex.subscribers.DefaultSubscriber;
import io.reactivex.subscribers.ResourceSubscriber;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReplyListTopViewHolder extends BaseViewHolder<CastReplyListTopData> implements View.OnClickListener{

    /**
     * Last bound row data; onClick and the reply-save callback read and change its ordering, so it
     * must be bound before any click is handled.
     */
    private CastReplyListTopData item;
    /**
     * Nickname limit counted in KSC5601 bytes, where Hangul takes two bytes and ASCII one: 15
     * Hangul or 30 Latin characters fit.
     */
    private static final int NICKNAME_EDITTEXT_MAX_BYTE = 30;
    /**
     * Reply limit in KSC5601 bytes, for example 250 Hangul or 500 ASCII characters.
     */
    private static final int EDITTEXT_MAX_BYTE = 500;
    /**
     * Copies of the stored nickname and member index; checkNickName keeps them either both set or
     * both null.
     */
    private String nickName;
    private String memberIdx;
    private View itemView;

    private TextView orderNewTextview;
    private TextView orderBeforeTextview;
    private ImageButton replyTabWriteLayoutOnOffImageButton;
    private RelativeLayout replyTabReplyWriteLayout;
    private EditText replyTabNickNameInputEditText;
    private ImageButton replyTabReplyNicknameSaveImageButton;
    private TextView textReplyInputNickname;

    private EditText replyTabReplyInputEditText;
    private ImageButton replyTabReplySaveImageButton;
    private ImageButton replyTabReplyCancelImageButton;
    private TextView textReplyLimitByte;
    private LinearLayout layoutReplyCheckbox;
    private CheckBox checkboxReply;

    private TextView textNoData;

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the view itself, then forces
     * full width and content height.
     */
    public static ReplyListTopViewHolder newInstance(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_reply_list_top, parent, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ReplyListTopViewHolder(view);
    }




    /**
     * Looks up every child view once, installs the byte-limit watchers, routes clicks to onClick,
     * and finally loads any saved nickname.
     */
    public ReplyListTopViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        orderNewTextview = itemView.findViewById(R.id.order_new_textview);
        orderBeforeTextview = itemView.findViewById(R.id.order_before_textview);
        replyTabWriteLayoutOnOffImageButton = itemView.findViewById(R.id.reply_tab_write_layout_on_off_imagebutton);
        replyTabReplyWriteLayout = itemView.findViewById(R.id.reply_tab_reply_write_layout);
        replyTabNickNameInputEditText = itemView.findViewById(R.id.reply_tab_nickname_input_edittext);
        replyTabReplyNicknameSaveImageButton = itemView.findViewById(R.id.reply_tab_reply_nickname_save_imagebutton);
        textReplyInputNickname = itemView.findViewById(R.id.text_reply_input_nickname);
        replyTabReplyInputEditText = itemView.findViewById(R.id.reply_tab_reply_input_edittext);
        replyTabReplySaveImageButton = itemView.findViewById(R.id.reply_tab_reply_save_imagebutton);
        replyTabReplyCancelImageButton = itemView.findViewById(R.id.reply_tab_reply_cancel_imagebutton);
        textReplyLimitByte = itemView.findViewById(R.id.text_reply_limit_byte);
        layoutReplyCheckbox = itemView.findViewById(R.id.layout_reply_checkbox);
        checkboxReply = itemView.findViewById(R.id.checkbox_reply);
        textNoData = itemView.findViewById(R.id.text_no_data);

        // 닉네임 입력 관련
        replyTabNickNameInputEditText.addTextChangedListener(new TextWatcher() {
            // Text before the current edit, captured so an over-limit edit can be rolled back.
            String previousString = "";

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousString = s.toString();
            }

            // Measures the whole text after each edit and restores the previous text when it
            // exceeds 30 bytes. The restored text is within the limit, so the re-entrant watcher
            // call this setText causes does not revert again. Encoding errors are swallowed and
            // leave the text unchanged.
            public void afterTextChanged(Editable edt) {
                String text = edt.toString();

                try {
                    int byteLength = text.getBytes("KSC5601").length;
                    if (byteLength > NICKNAME_EDITTEXT_MAX_BYTE) {
                        replyTabNickNameInputEditText.setText(previousString);
                        // setText moves the cursor to the start, so it is placed back at the end.
                        replyTabNickNameInputEditText.setSelection(replyTabNickNameInputEditText.length());
                    }
                } catch (Exception ex) {
                }

            }
        });

        // 댓글 등록 관련
        replyTabReplyInputEditText.addTextChangedListener(new TextWatcher() {
            // Same rollback snapshot as the nickname watcher, used here for both the byte limit
            // and the line limit.
            String previousString = "";

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    String text = s.toString();
                    int byteLength =  text.getBytes("KSC5601").length;
                    // Live counter of the current byte size; a rollback's setText calls this
                    // again, so the counter shows the restored length.
                    textReplyLimitByte.setText(byteLength + "");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousString = s.toString();
            }

            public void afterTextChanged(Editable edt) {
                String text = edt.toString();

                try {
                    // A paste that pushes the text from 480 to 520 bytes is undone to the 480-byte
                    // text.
                    int byteLength = text.getBytes("KSC5601").length;
                    if (byteLength > EDITTEXT_MAX_BYTE) {
                        replyTabReplyInputEditText.setText(previousString);
                        replyTabReplyInputEditText.setSelection(replyTabReplyInputEditText.length());
                    }

                    // Line count comes from the EditText layout, so wrapped lines count as well as
                    // newlines; more than ten lines rolls back the edit the same way.
                    int line_count = replyTabReplyInputEditText.getLineCount();

                    if(line_count > 10){
                        replyTabReplyInputEditText.setText(previousString);
                        replyTabReplyInputEditText.setSelection(replyTabReplyInputEditText.length());
                    }
                } catch (Exception ex) {
                }

            }
        });


        orderNewTextview.setOnClickListener(this);
        orderBeforeTextview.setOnClickListener(this);
        replyTabWriteLayoutOnOffImageButton.setOnClickListener(this);
        replyTabReplyNicknameSaveImageButton.setOnClickListener(this);
        replyTabReplySaveImageButton.setOnClickListener(this);
        replyTabReplyCancelImageButton.setOnClickListener(this);
        layoutReplyCheckbox.setOnClickListener(this);
        // Prefills the nickname field from storage, or clears partial stored values.
        checkNickName();
    }


    /**
     * A null item only hides the no-data text and leaves the toggles unchanged. Otherwise the
     * notice shows when the list count is zero or less, and the ordering is normalised: "desc"
     * selects newest, an empty or null value is treated as "desc", and any other value becomes
     * "asc".
     */
    @Override
    public void onBindView(CastReplyListTopData item) {
        this.item = item;
        try {
            if (item != null) {
                //리스트가 비었을 때
                if(item.getListCnt() > 0){
                    textNoData.setVisibility(View.GONE);
                }else{
                    textNoData.setVisibility(View.VISIBLE);
                }

                if (!TextUtils.isEmpty(item.getOrdering())) {
                    if (item.getOrdering().equals("desc") == true) {
                        setOrderByTextView(true);
                    } else {
                        setOrderByTextView(false);
                    }
                } else {
                    setOrderByTextView(true);
                }
            } else {
                textNoData.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }


    @Override
    public void onClick(View v) {
        try {
            // Taps on an already selected toggle do nothing, so they trigger no reload.
            // setOrderByTextView runs first so item.getOrdering() already holds the new "desc" or
            // "asc" when passed to the activity. Any exception, including a cast failure when the
            // context is not a CastActivity, is only logged.
            if (v.equals(orderNewTextview) && orderNewTextview.isSelected() == false) {
                setOrderByTextView(true);
                ((CastActivity) itemView.getContext()).getOrderReplyList(item.getOrdering());

            } else if (v.equals(orderBeforeTextview) && orderBeforeTextview.isSelected() == false) {
                setOrderByTextView(false);
                ((CastActivity) itemView.getContext()).getOrderReplyList(item.getOrdering());

            } else if (v.equals(replyTabWriteLayoutOnOffImageButton)) {
                onClickWriteLayoutOnOff();
            } else if (v.equals(replyTabReplyNicknameSaveImageButton)) {
                onClickNickNameSave();
            } else if (v.equals(replyTabReplySaveImageButton)) {
                onClickReplySave();
            } else if (v.equals(replyTabReplyCancelImageButton)) {
                onClickReplyCancel();
            } else if(v.equals(layoutReplyCheckbox))
            {
                // The whole checkbox row acts as the toggle, flipping the secret flag sent with
                // the next reply.
                if(checkboxReply.isChecked() ){
                    checkboxReply.setChecked(false);
                }else{
                    checkboxReply.setChecked(true);
                }
            }

        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Selection state and item ordering change together, which keeps the highlighted toggle and
     * the ordering sent to the activity in step.
     */
    private void setOrderByTextView(boolean isOrderNew) {
        if (isOrderNew) {
            item.setOrdering("desc");
            orderNewTextview.setSelected(true);
            orderBeforeTextview.setSelected(false);
        } else {
            item.setOrdering("asc");
            orderNewTextview.setSelected(false);
            orderBeforeTextview.setSelected(true);
        }
    }


    /**
     * 닉네임 SharePreference 의 값에 따라 보여줌
     */
    private void checkNickName(){
        // Both keys must be present for a saved identity to count.
        SharedPreferences sharedPreferences = itemView.getContext().getSharedPreferences("PREFERENCE_NAME_REPLY", Context.MODE_PRIVATE);
        nickName = sharedPreferences.getString("PREFERENCE_NAME_NICK_NAME", null);
        memberIdx  = sharedPreferences.getString("PREFERENCE_NAME_MEMBER_IDX", null);

        LogUtil.d("nickName = " + nickName +", memberIdx = "+ memberIdx);

        if(nickName != null && memberIdx != null){
            replyTabNickNameInputEditText.setText(nickName);
        }else{
            // If either key is missing, both fields are cleared and null is written for both keys,
            // so a half-saved identity never survives and posting stays blocked until a new
            // nickname is registered.
            nickName = null;memberIdx = null;

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("PREFERENCE_NAME_NICK_NAME", null);
            editor.putString("PREFERENCE_NAME_MEMBER_IDX", null);
            editor.apply();
        }
    }


    /**
     * 닉네임을 저장함 (등록문구 작성을 위해 필요한 회원 등록을 위해)
     */
    private void onClickNickNameSave(){
        // Registers or renames the nickname on the server. The network check only rejects the
        // UNKNOWN state. The trimmed input must be at least two characters, and must differ from
        // the current nickname.
        try{
            final NetworkInfo.State state = AndroidUtil.getNetworkState(itemView.getContext());
            if (state != NetworkInfo.State.UNKNOWN)
            {
                final String input_nick = replyTabNickNameInputEditText.getText().toString().trim();
                if(input_nick.length() > 1){

                    // 현재 사용중인 닉네임일 경우
                    if(nickName != null && input_nick.equals(nickName)){
                        Toast.makeText(itemView.getContext(), "현재 사용 중인 닉네임 입니다.", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Focus is dropped before the blocking dialog appears.
                    replyTabNickNameInputEditText.clearFocus();

                    LoadingDialog.show(itemView.getContext(), true);

                    // member_idx is sent empty for a first registration, and with the stored index
                    // to rename an existing member.
                    Map<String, String> params = new HashMap<>();
                    params.put("DEVICD_ID", AppApplication.getGoogleAID(itemView.getContext()));    //구글플레이어 ADID
                    params.put("Nick_name", replyTabNickNameInputEditText.getText().toString().trim());    //닉네임
                    params.put("member_idx", memberIdx == null ? "" : memberIdx);      //기등록여부
                    LogUtil.d("params = " + params.toString());

                    ((CastActivity)itemView.getContext()).getCompositeDisposable().add(RetrofitNetworkManager.getInstance(itemView.getContext().getString(R.string.api_app_base)).requestPostNickName(params)
                            .subscribeWith(new ResourceSubscriber<JsonObject>() {
                                // RESULT, MSG and MEMBER_IDX must all be present, or getString
                                // throws and the exception is only logged, with no toast. The
                                // server's MSG is shown on success and failure alike.
                                @Override
                                public void onNext(JsonObject obj) {

                                    LogUtil.d("obj = " + obj.toString());
                                    try {
                                        JSONObject responseObj = new JSONObject(obj.toString());
                                        String result = responseObj.getString("RESULT");
                                        String msg = responseObj.getString("MSG");
                                        String net_memberIdx = responseObj.getString("MEMBER_IDX");
                                        LogUtil.d("RESULT = " + result +", MSG = " + msg + ", MEMBER_IDX = " + net_memberIdx);

                                        LogUtil.d("nickName = " + nickName +", memberIdx = "+ memberIdx);


                                        // On success the nickname is always replaced, but the
                                        // member index is stored only if none existed, so a rename
                                        // keeps the original index even if the response carries
                                        // another.
                                        if(result.equalsIgnoreCase("Y") == true) {
                                            SharedPreferences sharedPreferences = itemView.getContext().getSharedPreferences("PREFERENCE_NAME_REPLY", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = sharedPreferences.edit();
                                            editor.putString("PREFERENCE_NAME_NICK_NAME",input_nick);
                                            nickName = input_nick;

                                            if(memberIdx == null){
                                                editor.putString("PREFERENCE_NAME_MEMBER_IDX", net_memberIdx);
                                                memberIdx = net_memberIdx;
                                            }
                                            editor.apply();

                                        }

                                        Toast.makeText(itemView.getContext(), msg, Toast.LENGTH_SHORT).show();

                                    } catch (Exception e) {
                                        LogUtil.e(e);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    if (BuildConfig.LOGING) {
                                        LogUtil.e(e.toString());
                                    }

                                    // The loading dialog is closed here on failure, and in
                                    // onComplete on success, not in onNext.
                                    LoadingDialog.hide();
                                    Toast.makeText(itemView.getContext(), itemView.getContext().getString(R.string.network_error), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onComplete() {
                                    LoadingDialog.hide();
                                }
                            }));
                }else{
                    Toast.makeText(itemView.getContext(), "닉네임을 올바르게 입력하세요.", Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(itemView.getContext(), itemView.getContext().getString(R.string.network_unknown), Toast.LENGTH_LONG).show();
            }
        }catch (Exception e)
        {
            LogUtil.e(e);
        }
    }


    /**
     * 글쓰기 레이아웃 ON OFF
     */
    private void onClickWriteLayoutOnOff(){
        // Every toggle rereads storage so a nickname saved elsewhere becomes usable. It also
        // clears the draft and any reply target, which is why a reply opened by setWriteNickName
        // is dropped when this button is pressed.
        checkNickName();

        replyTabReplyInputEditText.setText("");
        textReplyInputNickname.setVisibility(View.GONE);
        textReplyInputNickname.setText("");
        textReplyInputNickname.setTag("");
        // Closing also hides the secret row and resets the checkbox, so a stale secret flag does
        // not carry into the next reply.
        if(replyTabReplyWriteLayout.getVisibility() == View.VISIBLE) {
            replyTabReplyWriteLayout.setVisibility(View.GONE);
            layoutReplyCheckbox.setVisibility(View.INVISIBLE);
            checkboxReply.setChecked(false);
        }
        else {
            replyTabReplyWriteLayout.setVisibility(View.VISIBLE);
            layoutReplyCheckbox.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 의견 등록
     */

    private void onClickReplySave(){

        // Posts the composed reply after checking network state, a registered identity, and
        // non-empty trimmed text, in that order.
        try{
            final NetworkInfo.State state = AndroidUtil.getNetworkState(itemView.getContext());
            if (state != NetworkInfo.State.UNKNOWN)
            {
                String inputText = replyTabReplyInputEditText.getText().toString().trim();
                if(nickName == null || memberIdx == null){
                    Toast.makeText(itemView.getContext(), "닉네임을 올바르게 입력하세요.", Toast.LENGTH_SHORT).show();
                    return;
                }

                if(inputText != null && inputText.length() < 1){
                    Toast.makeText(itemView.getContext(), "후기를 입력해 주세요.", Toast.LENGTH_SHORT).show();
                    return;
                }

                replyTabNickNameInputEditText.clearFocus();
                replyTabReplyInputEditText.clearFocus();


                // The target label has text only after setWriteNickName, which also sets a
                // ReplyObject tag. Other paths clear both, so the cast then sees a ReplyObject.
                if(textReplyInputNickname.getText().toString().length() > 0) {
                    ReplyObject replyObject = (ReplyObject) textReplyInputNickname.getTag();
                    if(replyObject != null) {
                        // Reply to writer 7 named kim with text hi is sent as
                        // "7$$$kim###SUDA###hi".
                        inputText = replyObject.getWriterIDX() + "$$$" + replyObject.getNickName() + "###SUDA###" + inputText;
                    }
                }

                LoadingDialog.show(itemView.getContext(), true);
                LogUtil.d("inputText =" + inputText);
                Map<String, String> params = new HashMap<>();
                // The program id comes from the hosting CastActivity, so the reply is filed
                // against the program shown there.
                params.put("p_idx", ((CastActivity)itemView.getContext()).getProgramObject().getProgramId());    //프로그램아이디
                params.put("COMMENT", inputText);       //등록한 문구
                params.put("member_idx", memberIdx);
                // Secret mode is Y or N from the checkbox; replies aimed at a specific writer
                // start unchecked with the row hidden.
                params.put("secret_mode", checkboxReply.isChecked() ? "Y" : "N");
                LogUtil.d("params = " + params.toString());

                ((CastActivity)itemView.getContext()).getCompositeDisposable().add(RetrofitNetworkManager.getInstance(itemView.getContext().getString(R.string.api_app_base)).requestPostCommentRegister(params)
                        .subscribeWith(new ResourceSubscriber<JsonObject>() {
                            @Override
                            public void onNext(JsonObject obj) {

                                LogUtil.d("obj = " + obj.toString());
                                try {
                                    JSONObject responseObj = new JSONObject(obj.toString());
                                    String result = responseObj.getString("RESULT");
                                    String msg = responseObj.getString("MSG");
                                    LogUtil.d("RESULT = " + result +", MSG = " + msg);

                                    // On success the list is reloaded with the current ordering,
                                    // the composer is cleared and hidden, and the keyboard is
                                    // closed. The target label and the checkbox are left as they
                                    // are until the next toggle or initReplyLayout.
                                    if(result.equalsIgnoreCase("Y") == true){
                                        ((CastActivity)itemView.getContext()).getOrderReplyList(item.getOrdering());

                                        //입력창 초기화
                                        replyTabReplyInputEditText.setText("");
                                        replyTabReplyWriteLayout.setVisibility(View.GONE);

                                        // The application context supplies the input service; the
                                        // window token comes from the reply field.
                                        InputMethodManager imm = (InputMethodManager) AppApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.hideSoftInputFromWindow(replyTabReplyInputEditText.getWindowToken(), 0);
                                    }

                                    Toast.makeText(itemView.getContext(), msg, Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    LogUtil.e(e);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                if (BuildConfig.LOGING) {
                                    LogUtil.e(e.toString());
                                }

                                // The dialog is closed on error or on completion, so a response
                                // parse failure in onNext still ends with the dialog hidden.
                                LoadingDialog.hide();
                                Toast.makeText(itemView.getContext(), itemView.getContext().getString(R.string.network_error), Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onComplete() {
                                LoadingDialog.hide();
                            }
                        }));
            }else{
                Toast.makeText(itemView.getContext(), itemView.getContext().getString(R.string.network_unknown), Toast.LENGTH_LONG).show();
            }
        }catch (Exception e)
        {
            LogUtil.e(e);
        }
    }


    /**
     * 의견 등록 취소
     */
    private void onClickReplyCancel(){
        // Only clears the text, hides the composer and closes the keyboard; the reply target,
        // secret row and checkbox stay until the next toggle resets them.
        try{
            replyTabReplyInputEditText.setText("");
            replyTabReplyWriteLayout.setVisibility(View.GONE);

            InputMethodManager imm = (InputMethodManager) AppApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(replyTabReplyInputEditText.getWindowToken(), 0);
        }catch (Exception ex){
            LogUtil.e(ex);
        }
    }

    /**
     * 답글을 달기위한 셋팅
     */
    public void setWriteNickName(ReplyObject replyObject){
        // Opens the composer aimed at one reply: it shows that writer's nickname and keeps the
        // ReplyObject as the tag that onClickReplySave reads to build the prefix. A null argument
        // does nothing.
        if(replyObject != null){
            replyTabReplyInputEditText.setText("");
            textReplyInputNickname.setTag("");
            replyTabReplyWriteLayout.setVisibility(View.VISIBLE);
            textReplyInputNickname.setVisibility(View.VISIBLE);
            textReplyInputNickname.setText(replyObject.getNickName());
            textReplyInputNickname.setTag(replyObject);
            // Secret mode is hidden and reset for targeted replies.
            layoutReplyCheckbox.setVisibility(View.INVISIBLE);
            checkboxReply.setChecked(false);
        }
    }


    /**
     * 댓글창 초기화
     */
    public void initReplyLayout(){
        // Resets the composer to closed with no reply target; the secret row and checkbox are not
        // touched here.
        replyTabReplyWriteLayout.setVisibility(View.GONE);
        replyTabReplyInputEditText.setText("");
        textReplyInputNickname.setVisibility(View.GONE);
        textReplyInputNickname.setText("");
        textReplyInputNickname.setTag("");
    }
}
