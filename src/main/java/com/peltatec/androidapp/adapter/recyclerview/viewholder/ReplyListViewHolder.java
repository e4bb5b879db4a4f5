/*
 * Binds one comment row and handles its clicks. Binding shows the nickname, a secret or normal
 * type icon, the date and the comment rendered as HTML. It shows the delete icon only when the row
 * is marked as owned, and a bottom spacer under the last row of a list of more than five. Tapping
 * the nickname or type icon of a non-secret comment passes the item to the hosting CastActivity.
 * Tapping delete asks for confirmation, posts a delete request, and on a "Y" result removes the
 * item from the adapter's list and refreshes it. Clicks act on the adapter and item stored by the
 * last two-argument onBindView call, and they require the view's Context to be a CastActivity.
 */
package com.peltatec.androidapp.adapter.recyclerview.viewholder;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.peltatec.androidapp.BuildConfig;
import com.peltatec.androidapp.R;
import com.peltatec.androidapp.activity.CastActivity;
import com.peltatec.androidapp.adapter.recyclerview.ReplyListRecyclerViewAdapter;
import com.peltatec.androidapp.network.RetrofitNetworkManager;
import com.peltatec.androidapp.object.ReplyObject;
import com.google.gson.JsonObject;
import com.elrotec.android.util.LogUtil;

import io.reactivex.subscribers.ResourceSubscriber;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReplyListViewHolder extends BaseViewHolder<ReplyObject> implements View.OnClickListener {
    /**
     * Both fields are set only by onBindView(adapter, item) and read later by onClick, so a click
     * acts on whatever this recycled holder was last bound to.
     */
    private ReplyListRecyclerViewAdapter adapter;
    private ReplyObject item;

    /**
     * Kept so click handlers can reach the Context, which they cast to CastActivity.
     */
    private View itemView;

    public TextView nickNameText;

    public ImageView imgWritingType;

    public TextView regDateTextView;

    public TextView replyTextView;

    public ImageView deleteImageView;

    public RelativeLayout layoutSpace;


    /**
     * Inflates without attaching, as RecyclerView requires, then replaces the root's layout params
     * with full width and content height.
     */
    public static ReplyListViewHolder newInstance(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_reply_list, parent, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new ReplyListViewHolder(view);
    }

    /**
     * Views are looked up once per holder. Only the nickname, type icon and delete icon route taps
     * to onClick; the date, text and spacer do not.
     */
    public ReplyListViewHolder(View view) {
        super(view);

        this.itemView = view;

        this.nickNameText = (TextView) view.findViewById(R.id.row_reply_nick_name_textview);
        this.nickNameText.setOnClickListener(this);
        this.imgWritingType = (ImageView) view.findViewById(R.id.img_writing_type);
        this.imgWritingType.setOnClickListener(this);
        this.regDateTextView = (TextView) view.findViewById(R.id.row_reply_date_textview);
        this.replyTextView = (TextView) view.findViewById(R.id.row_reply_textview);
        this.deleteImageView = (ImageView) view.findViewById(R.id.row_reply_delete_imageview);
        this.deleteImageView.setOnClickListener(this);
        this.layoutSpace = view.findViewById(R.id.layout_space);
    }

    /**
     * The item is stored even when it is null. In that case the method returns at once and the
     * views keep whatever an earlier bind put in them. Any exception in the body is printed and
     * leaves the row partly updated.
     */
    public void onBindView(ReplyListRecyclerViewAdapter adapter, ReplyObject item) {
        this.adapter = adapter;

        this.item = item;

        if (this.item == null) {
            return;
        }

        try {
            this.nickNameText.setText(item.getNickName());

            // A secret mode of "Y" in any case selects the secret icon; null, empty or any other
            // value selects the normal one.
            if(!TextUtils.isEmpty(item.getSecretMode()) && item.getSecretMode().equalsIgnoreCase("Y")) {
                this.imgWritingType.setImageResource(R.drawable.ico_secret);
            } else {
                this.imgWritingType.setImageResource(R.drawable.btn_review2);
            }

            this.regDateTextView.setText(item.getRegDate());
            // The comment is parsed as HTML, so tags are rendered and entities decoded rather than
            // shown literally.
            this.replyTextView.setText(Html.fromHtml(item.getComment()));

            // GONE rather than INVISIBLE, so a row the user does not own keeps no gap where the
            // icon would be.
            if(item.getOwnerYn() != null && item.getOwnerYn().equalsIgnoreCase("Y")) {
                this.deleteImageView.setVisibility(View.VISIBLE);
            } else {
                this.deleteImageView.setVisibility(View.GONE);
            }

            // For example, with 7 rows the spacer shows only at position 6; with 5 or fewer rows
            // it never shows. Each branch sets visibility explicitly because recycled rows would
            // otherwise keep a spacer from an earlier position.
            if (adapter.getItemCount() > 5 && getAdapterPosition() == adapter.getItemCount() - 1) {
                layoutSpace.setVisibility(View.VISIBLE);
            } else {
                layoutSpace.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Required by BaseViewHolder but left empty; this holder is filled only through the overload
     * that also takes the adapter.
     */
    @Override
    public void onBindView(ReplyObject item) {
    }

    @Override
    public void onClick(View v) {
        try {

            if(v.getId() == R.id.row_reply_nick_name_textview || v.getId() == R.id.img_writing_type) {


                // Only a secret mode of exactly "N" (any case) continues; null, empty, "Y" or
                // other values make the tap do nothing.
                if (item != null && !TextUtils.isEmpty(item.getSecretMode()) && item.getSecretMode().equalsIgnoreCase("N")) {

                    // In any other host the cast throws ClassCastException, which the outer catch
                    // logs.
                    CastActivity activity = (CastActivity) itemView.getContext();
                    activity.setWriteNickName(item);
                }
            } else if(v.getId() == R.id.row_reply_delete_imageview) {
                // Confirmation dialog; the negative button has no listener and only dismisses it.
                AlertDialog.Builder builder = new AlertDialog.Builder(itemView.getContext(), R.style.Theme_AppCompat_Light_Dialog_MinWidth);
                builder.setMessage("댓글을 삭제하시겠습니까?");
                builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The item and adapter are copied into finals when the confirm button
                            // is pressed, so the response callback removes that exact object even
                            // if the holder is rebound before the reply arrives.
                            final ReplyObject deletedItem = item;
                            final ReplyListRecyclerViewAdapter ownerAdapter = adapter;
                            // The member index comes from a private preferences file and falls
                            // back to an empty string when the key is absent.
                            SharedPreferences preferences = itemView.getContext().getSharedPreferences("PREFERENCE_NAME_REPLY", Context.MODE_PRIVATE);
                            String memberIdx = preferences.getString("PREFERENCE_NAME_MEMBER_IDX", "");

                            // The request carries the host program's id, the comment's com_idx and
                            // the member index. The subscription is added to the activity's
                            // CompositeDisposable, so clearing that container cancels a pending
                            // request.
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("p_idx", ((CastActivity) (itemView.getContext())).getProgramObject().getProgramId());
                            map.put("com_idx", deletedItem.getComIdx());
                            map.put("member_idx", memberIdx);

                            ((CastActivity) (itemView.getContext())).getCompositeDisposable().add(
                                    RetrofitNetworkManager.getInstance(itemView.getContext().getString(R.string.api_app_base)).requestPostCommentDel(map)
                                            .subscribeWith(new ResourceSubscriber<JsonObject>() {
                                                // Transport and HTTP errors end here: the error is
                                                // logged only when the build's logging flag is on,
                                                // and the failure toast is always shown.
                                                @Override
                                                public void onError(Throwable t) {
                                                    if(BuildConfig.LOGING) {
                                                        LogUtil.e(t.toString());
                                                    }

                                                    Toast.makeText(itemView.getContext(), "댓글 삭제에 실패 하였습니다.", Toast.LENGTH_SHORT).show();
                                                }

                                                // Left empty; all result handling happens in onNext.
                                                @Override
                                                public void onComplete() {

                                                }

                                                @Override
                                                public void onNext(JsonObject obj) {
                                                    // Logs the raw response regardless of the build's
                                                    // logging flag.
                                                    LogUtil.d("obj = " + obj.toString());

                                                    try {
                                                        // The Gson object is reparsed through its string
                                                        // form into org.json to read RESULT; getString
                                                        // throws if the key is missing, which reaches the
                                                        // catch below.
                                                        JSONObject jsonObject = new JSONObject(obj.toString());

                                                        if (jsonObject.getString("RESULT").equals("Y")) {
                                                            // Removes by object equality, then rebuilds the rows
                                                            // (header + list) the adapter counts.
                                                            ownerAdapter.getList().remove(deletedItem);
                                                            ownerAdapter.reflashList();
                                                        } else {
                                                            // A non-"Y" result is thrown into the local catch,
                                                            // so it shows the same failure toast as a missing
                                                            // key or a parse error.
                                                            throw new IOException("삭제 실패 ");
                                                        }
                                                    } catch (Exception e) {
                                                        LogUtil.e(e);
                                                        Toast.makeText(itemView.getContext(), "댓글 삭제에 실패 하였습니다.", Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            }));
                        } catch (Throwable t) {
                            // Failures while building or sending the request, such as the activity
                            // cast, are only logged and show no toast.
                            LogUtil.e(t);
                        }
                    }
                });
                builder.setNegativeButton("취소", null);
                builder.show();

            }

        } catch (Exception e) {
            // Errors from the click paths, such as a failed cast to CastActivity, are logged here.
            LogUtil.e(e);
        }
    }
}
