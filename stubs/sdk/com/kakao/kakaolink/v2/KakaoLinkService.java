// Stand-in for the Kakao link SDK's sender (no registry serves the SDK): writes the feed message as
// text and hands it to the KakaoTalk app. Its buttons link back to this app as
// kakaoapp://kakaolink?<execution params>, which the app's CastActivity opens.
package com.kakao.kakaolink.v2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.kakao.message.template.ButtonObject;
import com.kakao.message.template.ContentObject;
import com.kakao.message.template.FeedTemplate;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

public class KakaoLinkService {

    public static final String KAKAOTALK_PACKAGE = "com.kakao.talk";

    /** "kakao" followed by the app key (a placeholder here), then the link host. */
    public static final String APP_LINK = "kakaoapp://kakaolink";

    private static final KakaoLinkService INSTANCE = new KakaoLinkService();

    public static KakaoLinkService getInstance() {
        return INSTANCE;
    }

    public void sendDefault(Context context, FeedTemplate template, ResponseCallback<KakaoLinkResponse> callback) {
        ContentObject content = template.getContent();
        StringBuilder text = new StringBuilder();
        appendLine(text, content.getTitle());
        appendLine(text, content.getDescription());
        appendLine(text, content.getImageUrl());
        for (ButtonObject button : template.getButtons()) {
            String params = button.getLink().getAndroidExecutionParams();
            String link = params != null ? APP_LINK + "?" + params : button.getLink().getMobileWebUrl();
            appendLine(text, button.getTitle() + ": " + link);
        }

        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .setPackage(KAKAOTALK_PACKAGE)
                .putExtra(Intent.EXTRA_SUBJECT, content.getTitle())
                .putExtra(Intent.EXTRA_TEXT, text.toString());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        if (intent.resolveActivity(context.getPackageManager()) == null) {
            callback.onFailure(new ErrorResult("KakaoTalk is not installed"));
            return;
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            callback.onFailure(new ErrorResult("KakaoTalk is not installed: " + e.getMessage()));
            return;
        }
        callback.onSuccess(new KakaoLinkResponse());
    }

    private static void appendLine(StringBuilder text, String line) {
        if (!TextUtils.isEmpty(line)) {
            text.append(line).append('\n');
        }
    }
}
