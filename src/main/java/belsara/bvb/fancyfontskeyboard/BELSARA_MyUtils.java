package belsara.bvb.fancyfontskeyboard;

import android.content.Context;

public class BELSARA_MyUtils {

    /** Shows text as a short toast. */
    public static void Toast(Context cn, String text) {
        android.widget.Toast.makeText(cn, text, android.widget.Toast.LENGTH_SHORT).show();
    }
}
