// Plain stand-in for the KakaoLink SDK's message builder: collects a text, an image and an app
// button, and build() gives them as one plain text message (lines "text", "image: url (w x h)",
// "button: label"). Makes no network calls.
package com.kakao;

public class KakaoTalkLinkMessageBuilder {
    private String text;
    private String imageUrl;
    private int imageWidth;
    private int imageHeight;
    private String appButton;

    KakaoTalkLinkMessageBuilder() {
    }

    public KakaoTalkLinkMessageBuilder addText(String text) throws KakaoParameterException {
        if (text == null || text.isEmpty()) {
            throw new KakaoParameterException("text is empty");
        }
        this.text = text;
        return this;
    }

    public KakaoTalkLinkMessageBuilder addImage(String url, int width, int height) throws KakaoParameterException {
        if (url == null || url.isEmpty()) {
            throw new KakaoParameterException("image url is empty");
        }
        this.imageUrl = url;
        this.imageWidth = width;
        this.imageHeight = height;
        return this;
    }

    public KakaoTalkLinkMessageBuilder addAppButton(String label) throws KakaoParameterException {
        if (label == null || label.isEmpty()) {
            throw new KakaoParameterException("button label is empty");
        }
        this.appButton = label;
        return this;
    }

    public String build() throws KakaoParameterException {
        if (text == null && imageUrl == null && appButton == null) {
            throw new KakaoParameterException("message is empty");
        }
        StringBuilder sb = new StringBuilder();
        if (text != null) {
            sb.append(text);
        }
        if (imageUrl != null) {
            if (sb.length() > 0) sb.append('\n');
            sb.append("image: ").append(imageUrl).append(" (").append(imageWidth).append(" x ")
                    .append(imageHeight).append(')');
        }
        if (appButton != null) {
            if (sb.length() > 0) sb.append('\n');
            sb.append("button: ").append(appButton);
        }
        return sb.toString();
    }
}
