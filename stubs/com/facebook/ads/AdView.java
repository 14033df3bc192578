// Plain stand-in for Facebook Audience Network's banner (the app only destroys it); shows no ads.
package com.facebook.ads;

public class AdView {
    public void destroy() {
    }
}
