// Plain stand-in for the KakaoLink SDK's message builder: build() gives the text, the image
// ("image: url (w x h)") and the app button ("button: label") as lines of one plain text message;
// an empty part throws.
package com.kakao;

public class KakaoTalkLinkMessageBuilder {
    private final StringBuilder sb = new StringBuilder();

    KakaoTalkLinkMessageBuilder() {
    }

    /** Adds the line s, when value (text, url or label) is not empty. */
    private KakaoTalkLinkMessageBuilder line(String value, String s) throws KakaoParameterException {
        if (value == null || value.isEmpty()) throw new KakaoParameterException("empty message part");
        sb.append(sb.length() > 0 ? "\n" : "").append(s);
        return this;
    }

    public KakaoTalkLinkMessageBuilder addText(String text) throws KakaoParameterException {
        return line(text, text);
    }

    public KakaoTalkLinkMessageBuilder addImage(String url, int width, int height) throws KakaoParameterException {
        return line(url, "image: " + url + " (" + width + " x " + height + ")");
    }

    public KakaoTalkLinkMessageBuilder addAppButton(String label) throws KakaoParameterException {
        return line(label, "button: " + label);
    }

    public String build() throws KakaoParameterException {
        if (sb.length() == 0) throw new KakaoParameterException("message is empty");
        return sb.toString();
    }
}
