package belsara.bvb.fancyfontskeyboard;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part (Robolectric stands in for Android): creates the keyboard, opens it on a field
 * and presses keys. mvn -q test -Dtest=BELSARA_Start -Dkeys="hello space -1 w" -Dfield=text
 */
@RunWith(RobolectricTestRunner.class)
public class BELSARA_Start {

    static EditText field;

    /** Creates the service as the host does and opens it on a focused field of the given input type. */
    static BELSARA_MyInputMethodService open(int inputType) {
        BELSARA_MyInputMethodService service =
                Robolectric.buildService(BELSARA_MyInputMethodService.class).create().get();
        service.onCreateInputView();
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        field = new EditText(activity.get());
        field.setInputType(inputType);
        activity.get().setContentView(field);
        activity.windowFocusChanged(true);
        field.requestFocus();
        start(service, false);
        return service;
    }

    /** Starts input on the field, as the host does when the field gains focus or restarts. */
    static void start(BELSARA_MyInputMethodService service, boolean restarting) {
        EditorInfo ei = new EditorInfo();
        InputConnection ic = field.onCreateInputConnection(ei);
        ei.packageName = field.getContext().getPackageName();
        ei.fieldId = field.getId();
        if (restarting) {
            service.onCreateInputMethodInterface().restartInput(ic, ei);
        } else {
            service.onCreateInputMethodInterface().startInput(ic, ei);
        }
        service.onStartInputView(ei, restarting);
    }

    /** Lays the input view out, so that the style strip has item views, and returns the strip. */
    static RecyclerView strip(BELSARA_MyInputMethodService service) {
        View view = service.viewGroup;
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return service.recyclerView;
    }

    /** Taps item pos of the style strip. */
    static void tap(BELSARA_MyInputMethodService service, int pos) {
        strip(service).findViewHolderForAdapterPosition(pos).itemView.performClick();
    }

    /** Presses the key of each character of keys. */
    static void type(BELSARA_MyInputMethodService service, String keys) {
        for (char c : keys.toCharArray()) {
            service.onKey(c, null);
        }
    }

    @Test
    public void start() {
        String kind = System.getProperty("field", "text");
        int type = kind.equals("multiline") ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                : kind.equals("number") ? InputType.TYPE_CLASS_NUMBER
                : kind.equals("phone") ? InputType.TYPE_CLASS_PHONE
                : kind.equals("datetime") ? InputType.TYPE_CLASS_DATETIME : InputType.TYPE_CLASS_TEXT;
        BELSARA_MyInputMethodService service = open(type);
        for (String token : System.getProperty("keys", "").split(" ")) {
            if (token.matches("-\\d+")) {
                service.onKey(Integer.parseInt(token), null);
            } else if (token.equals("space")) {
                service.onKey(' ', null);
            } else if (token.startsWith("style:")) {
                tap(service, Integer.parseInt(token.substring(6)));
            } else {
                type(service, token);
            }
            ShadowLooper.idleMainLooper();
        }
        StringBuilder labels = new StringBuilder();
        for (Keyboard.Key k : service.keyboardCurrent.getKeys()) {
            labels.append(' ').append(k.label != null ? k.label : "(icon)");
        }
        System.out.println("field: " + field.getText());
        System.out.println("keys:" + labels);
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
