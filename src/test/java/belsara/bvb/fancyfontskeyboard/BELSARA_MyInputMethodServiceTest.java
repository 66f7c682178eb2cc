/*
 * These Robolectric tests drive BELSARA_MyInputMethodService through the BELSARA_Start helpers.
 * open builds a service and a focused EditText of a given input type, start re-sends startInput
 * and onStartInputView, tap clicks a style strip item, and type presses keys by character code.
 * Results are checked through the service's fields, the labels and icon resources of keys, the
 * strip backgrounds, the text of the static field and the latest toast. Each open replaces the
 * shared field, so a test uses only the field of its most recent open.
 */
package belsara.bvb.fancyfontskeyboard;

import static belsara.bvb.fancyfontskeyboard.BELSARA_Start.field;
import static belsara.bvb.fancyfontskeyboard.BELSARA_Start.open;
import static belsara.bvb.fancyfontskeyboard.BELSARA_Start.start;
import static belsara.bvb.fancyfontskeyboard.BELSARA_Start.strip;
import static belsara.bvb.fancyfontskeyboard.BELSARA_Start.tap;
import static belsara.bvb.fancyfontskeyboard.BELSARA_Start.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.Keyboard;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BELSARA_MyInputMethodServiceTest {

    static final int TEXT = InputType.TYPE_CLASS_TEXT;

    /**
     * Returns the first key of the current keyboard whose primary code matches. It returns null if
     * there is none, so a missing key fails the caller with a NullPointerException.
     */
    static Keyboard.Key key(BELSARA_MyInputMethodService service, int code) {
        for (Keyboard.Key k : service.keyboardCurrent.getKeys()) {
            if (k.codes[0] == code) {
                return k;
            }
        }
        return null;
    }

    /**
     * The strip must already be laid out, or no view holder exists. The cast holds because the
     * adapter sets backgrounds with setBackgroundColor.
     */
    static int background(RecyclerView strip, int pos) {
        return ((ColorDrawable) strip.findViewHolderForAdapterPosition(pos).itemView.getBackground()).getColor();
    }

    /**
     * The shadow records the resource id the drawable was created from, so icons are compared by
     * their R.drawable ids.
     */
    static int iconOf(Keyboard.Key k) {
        return shadowOf(k.icon).getCreatedFromResId();
    }

    @Test
    public void startCountsStylesAndPagesAndFillsTheStrip() {
        BELSARA_MyInputMethodService service = open(TEXT);
        assertEquals(3, service.styleCount);
        assertEquals(2, service.symbolPageCount);
        assertEquals(3, service.recyclerView.getAdapter().getItemCount());
        assertEquals("[abc, ⓐⓑⓒ, \uD835\uDCEA\uD835\uDCEB\uD835\uDCEC]", service.allstyle.toString());

        // The system makes the input view again, as after a rotation, and sets it each time.
        service.setInputView(service.onCreateInputView());
        // After two rebuilds, the scroll's first child must still be the radio group the service
        // currently holds.
        service.setInputView(service.onCreateInputView());
        assertSame(service.radioGroup, service.horizontalScroll.getChildAt(0));
    }

    @Test
    public void openingAFieldPicksItsKeyboard() {
        int[] types = {TEXT, InputType.TYPE_CLASS_DATETIME, InputType.TYPE_CLASS_NUMBER, InputType.TYPE_CLASS_PHONE};
        // Date and time fields share the letter keyboard and keep the strip visible. Number and
        // phone fields hide the strip.
        int[] strip = {View.VISIBLE, View.VISIBLE, View.GONE, View.GONE};
        for (int i = 0; i < types.length; i++) {
            BELSARA_MyInputMethodService service = open(types[i]);
            Keyboard[] expected = {service.keyboardQwerty, service.keyboardQwerty, service.keyboardNumber, service.keyboardphone};
            assertSame(expected[i], service.keyboardCurrent);
            assertSame(service.keyboardCurrent, service.keyBoardViewCurrent.getKeyboard());
            assertEquals(strip[i], service.recyclerView.getVisibility());
        }
        assertNull(ShadowToast.getLatestToast());
        // Input type 5 matches none of the four classes above, and the service reports this with a
        // toast.
        open(5);
        assertEquals("Keyboard Null", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void keysCommitTheStyleGlyphs() {
        BELSARA_MyInputMethodService service = open(TEXT);
        tap(service, 1);
        type(service, "a ");
        tap(service, 2);
        type(service, "a");
        // The space is committed unchanged. The second style's glyph is a surrogate pair, so it
        // takes two chars.
        assertEquals("ⓐ \uD835\uDCEA", field.getText().toString());
    }

    @Test
    public void pickingAStyleRelabelsAndMarksIt() {
        BELSARA_MyInputMethodService service = open(TEXT);
        RecyclerView strip = strip(service);
        // The colors are captured from the views rather than hard-coded, so only the swap of the
        // mark is tested.
        int marked = background(strip, 0);
        int plain = background(strip, 1);
        assertNotEquals(marked, plain);
        tap(service, 1);
        assertEquals("ⓐ", key(service, 'a').label);
        // Laying out again lets the rebound holders repaint. The returned strip is the same
        // RecyclerView, so the result can be ignored.
        strip(service);
        assertEquals(plain, background(strip, 0));
        assertEquals(marked, background(strip, 1));

        // The tap happens on the symbol keyboard. Picking a style there must bring the letter
        // keyboard back on the text view, already relabelled.
        service.onKey(-101, null);
        tap(service, 2);
        assertSame(service.keyboardQwerty, service.keyBoardViewtext.getKeyboard());
        assertEquals("\uD835\uDCEA", key(service, 'a').label);
    }

    @Test
    @Config(instrumentedPackages = "belsara.bvb.fancyfontskeyboard")
    public void shiftOnceThenCapsLock() {
        BELSARA_MyInputMethodService service = open(TEXT);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The sequence traced: cap0, one press gives cap1 with 'a' labelled "A", and after "aa"
        // only the first letter is upper and the icon is back to cap0.
        assertEquals(R.drawable.ic_cap0, iconOf(key(service, -1)));
        service.onKey(-1, null);
        assertEquals(R.drawable.ic_cap1, iconOf(key(service, -1)));
        assertEquals("A", key(service, 'a').label);
        type(service, "aa");
        assertEquals(R.drawable.ic_cap0, iconOf(key(service, -1)));

        // A second passes on the main looper before the pair of presses that turns on the locked
        // state, cap2. With it on, both "ab" come out upper, giving "AaAB" in total.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        service.onKey(-1, null);
        service.onKey(-1, null);
        type(service, "ab");
        assertEquals(R.drawable.ic_cap2, iconOf(key(service, -1)));
        assertEquals("AaAB", field.getText().toString());
    }

    @Test
    public void symbolPagesWrap() {
        BELSARA_MyInputMethodService service = open(TEXT);
        service.onKey(-101, null);
        assertSame(service.keyboardSymbol, service.keyboardCurrent);
        // Code -101 opens the symbols on page 1 of 2. Each press of -104 moves one page, and from
        // the last page it wraps back to the first.
        assertEquals("1/2", key(service, -104).label);
        service.onKey(-104, null);
        assertEquals("2/2", key(service, -104).label);
        type(service, "a");
        service.onKey(-104, null);
        assertEquals("1/2", key(service, -104).label);
        type(service, "a");
        service.onKey(-103, null);
        assertSame(service.keyboardQwerty, service.keyboardCurrent);
        // The key with the code of 'a' commits "~" on page 2 and "@" on page 1.
        assertEquals("~@", field.getText().toString());
    }

    @Test
    public void numberPadInTextAndBack() {
        BELSARA_MyInputMethodService service = open(TEXT);
        // The number pad for text fields uses the number view and hides the strip. Its -103 key,
        // labelled "ABC", returns to the letter keyboard on the text view.
        service.onKey(-102, null);
        assertSame(service.keyboardNumText, service.keyboardCurrent);
        assertSame(service.keyBoardViewnum, service.keyBoardViewCurrent);
        assertEquals(View.GONE, service.recyclerView.getVisibility());
        assertEquals("ABC", key(service, -103).label);
        service.onKey(-103, null);
        assertSame(service.keyboardQwerty, service.keyBoardViewtext.getKeyboard());
        assertEquals(View.VISIBLE, service.recyclerView.getVisibility());
    }

    @Test
    public void deleteRemovesTheLastCharacter() {
        BELSARA_MyInputMethodService service = open(TEXT);
        type(service, "ab");
        service.onKey(-5, null);
        // The deletion only shows in the field after pending main-looper work runs.
        ShadowLooper.idleMainLooper();
        assertEquals("a", field.getText().toString());
    }

    @Test
    public void actionKeyLabels() {
        BELSARA_MyInputMethodService service = open(TEXT);
        int[] actions = {EditorInfo.IME_ACTION_NEXT, EditorInfo.IME_ACTION_GO, EditorInfo.IME_ACTION_SEND,
                EditorInfo.IME_ACTION_PREVIOUS, EditorInfo.IME_ACTION_DONE};
        String[] labels = new String[actions.length];
        for (int i = 0; i < actions.length; i++) {
            field.setImeOptions(actions[i]);
            // Each action option needs a fresh startInput before the -4 key's label reflects it.
            start(service, false);
            labels[i] = key(service, -4).label.toString();
        }
        assertArrayEquals(new String[]{"Next", "Go", "Send", "Previous", "Done"}, labels);
        // A custom action label replaces the default label for its action.
        field.setImeActionLabel("Find", EditorInfo.IME_ACTION_GO);
        start(service, false);
        assertEquals("Find", key(service, -4).label);
        // With no label set, search shows an icon instead of a label.
        field.setImeActionLabel(null, 0);
        field.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        start(service, false);
        assertEquals(R.drawable.ic_search, iconOf(key(service, -4)));

        // A multi-line field gets an enter icon and no label, whatever the action.
        service = open(TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        assertNull(key(service, -4).label);
        assertEquals(R.drawable.ic_enter, iconOf(key(service, -4)));
    }

    @Test
    public void actionKeyPerformsOrCommitsANewline() {
        BELSARA_MyInputMethodService service = open(TEXT);
        // The one-element array lets the lambda record the action id it receives.
        final int[] performed = {0};
        field.setOnEditorActionListener((v, actionId, event) -> {
            performed[0] = actionId;
            return true;
        });
        field.setImeOptions(EditorInfo.IME_ACTION_GO);
        start(service, false);
        service.onKey(-4, null);
        assertEquals(EditorInfo.IME_ACTION_GO, performed[0]);
        // The editor action was performed instead of a newline being committed.
        assertEquals("", field.getText().toString());

        service = open(TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        service.onKey(-4, null);
        assertEquals("\n", field.getText().toString());
    }

    @Test
    public void nextInputMethodAndHideAreLeftToTheSystem() {
        BELSARA_MyInputMethodService service = open(TEXT);
        // Neither -100 nor -3 toasts. Back is not consumed, so the system still hides the
        // keyboard.
        service.onKey(-100, null);
        service.onKey(-3, null);
        assertNull(ShadowToast.getLatestToast());
        assertFalse(service.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void eachFieldRemembersItsState() {
        BELSARA_MyInputMethodService service = open(TEXT);
        tap(service, 1);
        service.onKey(-101, null);
        service.onKey(-104, null);

        // A different field id starts with default state: style 0 and plain labels.
        field.setId(7);
        start(service, false);
        assertEquals("a", key(service, 'a').label);

        // Returning to the first field restores its symbol page, and -103 then shows its chosen
        // style again.
        field.setId(View.NO_ID);
        start(service, false);
        assertEquals("2/2", key(service, -104).label);
        service.onKey(-103, null);
        assertEquals("ⓐ", key(service, 'a').label);

        // Restarting input on the same field resets it: plain labels, and symbols reopen on page
        // 1.
        start(service, true);
        assertEquals("a", key(service, 'a').label);
        service.onKey(-101, null);
        assertEquals("1/2", key(service, -104).label);
    }

    @Test
    public void tableRules() throws Exception {
        BELSARA_MyInputMethodService service = open(TEXT);
        // The replacement table for the entry 1-1-0-0-0 is only eleven characters long and ends in
        // ⓐ.
        service.keysConfig.remove("1-1-0-0-1");
        service.keysConfig.put("1-1-0-0-0", "1234567890ⓐ");
        tap(service, 1);
        service.onKey(-1, null);
        // Shifted, a style without a shifted table falls back to its unshifted one.
        assertEquals("ⓐ", key(service, 'a').label);
        // A glyph that a string table lacks, or that an array table leaves empty, falls back to
        // the key's own character.
        assertEquals("b", key(service, 'b').label);
        // Array tables may hold numbers as well as strings. Here the last item is empty.
        service.keysConfig.put("1-2-0-0-1", new JSONArray("[1, 2, 3, 4, 5, 6, 7, 8, 9, 0, \"\"]"));
        tap(service, 2);
        assertEquals("a", key(service, 'a').label);
    }
}
