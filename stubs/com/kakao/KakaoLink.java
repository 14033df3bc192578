// Plain stand-in for the KakaoLink SDK: KakaoTalk is another app, so sendMessage hands the built
// message (text, image and button, see KakaoTalkLinkMessageBuilder.build) on to it in an
// Intent.ACTION_SEND (type text/plain, EXTRA_TEXT the message) started with
// context.startActivity. Makes no network calls.
package com.kakao;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

public class KakaoLink {
    /** The package of the KakaoTalk app; only used as a hint, the intent is not bound to it. */
    public static final String KAKAOTALK_PACKAGE = "com.kakao.talk";

    private KakaoLink() {
    }

    public static KakaoLink getKakaoLink(Context context) throws KakaoParameterException {
        if (context == null) {
            throw new KakaoParameterException("context is null");
        }
        return new KakaoLink();
    }

    public KakaoTalkLinkMessageBuilder createKakaoTalkLinkMessageBuilder() {
        return new KakaoTalkLinkMessageBuilder();
    }

    public void sendMessage(String message, Context context) throws KakaoParameterException {
        if (message == null || message.isEmpty()) {
            throw new KakaoParameterException("message is empty");
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            throw new KakaoParameterException("no app to send the message to: " + e.getMessage());
        }
    }
}
