// Stand-in for the XPopup popup library (not served by any registry): the callback a list popup
// runs with the position and text of the tapped row.
package com.lxj.xpopup.interfaces;

public interface OnSelectListener {
    void onSelect(int position, String text);
}
