// Stand-in for com.vansuita.pickimage.PickSetup (PickImage 2.0.2, support-library based and not served here).
// Only the call the app makes: the FileProvider authority the real library uses for camera shots.
package com.vansuita.pickimage;

public class PickSetup {

    private String mAuthority;

    public PickSetup setAuthority(String authority) {
        mAuthority = authority;
        return this;
    }
}
