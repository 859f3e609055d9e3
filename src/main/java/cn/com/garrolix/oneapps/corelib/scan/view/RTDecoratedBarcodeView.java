package cn.com.garrolix.oneapps.corelib.scan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.com.garrolix.oneapps.corelib.R;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * zxing's scanner view with a gallery button. Its layout (zxing_scanner_layout) must hold the
 * button: rt_barcode_scanner does.
 */
public class RTDecoratedBarcodeView extends DecoratedBarcodeView {

    public RTDecoratedBarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnGalleryClickListener(View.OnClickListener listener) {
        findViewById(R.id.gallery_btn).setOnClickListener(listener);
    }
}
