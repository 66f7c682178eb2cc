package belsara.bvb.fancyfontskeyboard;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

/** The keyboard view of the layout belsara_keyboard_view, once for letters and once for numbers. */
public class BELSARA_MGKeyboardView extends KeyboardView {

    public BELSARA_MGKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
