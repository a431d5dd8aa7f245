// Stand-in for com.vansuita.pickimage.listeners.IPickResult (PickImage 2.0.2, not served here).
package com.vansuita.pickimage.listeners;

import com.vansuita.pickimage.bean.PickResult;

public interface IPickResult {
    void onPickResult(PickResult result);
}
