// Stand-in for the XPopup popup library (not served by any registry): the callback a confirm popup
// runs when its cancel button is tapped.
package com.lxj.xpopup.interfaces;

public interface OnCancelListener {
    void onCancel();
}
