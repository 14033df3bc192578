// Plain stand-in for the KakaoLink SDK's parameter exception (a checked exception).
package com.kakao;

public class KakaoParameterException extends Exception {
    public KakaoParameterException(String message) {
        super(message);
    }
}
