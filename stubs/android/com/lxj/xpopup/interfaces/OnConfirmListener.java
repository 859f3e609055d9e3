// Stand-in for the XPopup popup library (not served by any registry): the callback a confirm popup
// runs when its confirm button is tapped.
package com.lxj.xpopup.interfaces;

public interface OnConfirmListener {
    void onConfirm();
}
