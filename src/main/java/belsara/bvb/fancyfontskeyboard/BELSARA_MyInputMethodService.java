/*
 * An Android input method that draws a keyboard whose key labels and typed characters come from
 * glyph tables read from the keys.json asset. onCreate loads the tables, counts the styles and
 * symbol pages, and builds maps from key codes to table positions. onCreateInputView wires the two
 * keyboard views and builds the Keyboard layouts, which loadKeyboard needs, so it must run before
 * any keyboard is loaded. onStartInputView restores per-field state and calls loadKeyboard and
 * showKeyboardView. onKey then commits the table glyph for each pressed key, or changes mode, page
 * or shift and reloads. The mode, style, page and shift fields are shared by all these methods and
 * saved back per field in onFinishInput.
 */
package belsara.bvb.fancyfontskeyboard;

import android.app.Dialog;
import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.os.IBinder;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.HorizontalScrollView;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the input method and as the action listener of both keyboard views, so every key press
 * from either view arrives in onKey.
 */
public  class BELSARA_MyInputMethodService extends InputMethodService
        implements KeyboardView.OnKeyboardActionListener {

    View view;
    /**
     * Both service and cn refer to this instance; cn is the Context passed to assets, toasts and
     * the style adapter.
     */
    InputMethodService service = BELSARA_MyInputMethodService.this;
    Context cn = this;


    /**
     * Number layout loaded with the text mode id; it is the layout for keyboardMode 11, which
     * onKey selects with key code -102.
     */
    public Keyboard keyboardNumText;
    public Keyboard keyboardSymbol,keyboardQwerty;

    /** Keyboard state remembered per input field. */
    public static class FieldState{
        /**
         * Holds an InputType class, or 10 for symbols, or 11 for the number-text pad, matching
         * keyboardMode.
         */
        public int mode;
        public int styleIndex;
        public int pageIndex;
        /**
         * 0 means off, 1 means shift for one key, 2 means caps lock, as in the service's
         * shiftState.
         */
        public int shiftState;

        /**
         * These defaults equal the values onStartInputView sets when an input restarts, so a new
         * field and a restarted field begin alike.
         */
        public FieldState(){
            this.mode = InputType.TYPE_CLASS_TEXT;
            this.styleIndex = 0;
            this.pageIndex = 0;
            this.shiftState = 0;
        }
    }

    /**
     * Number of consecutive letter styles found in keysConfig; style indices run from 0 to
     * styleCount - 1.
     */
    public int styleCount;
    public int styleIndex =0;

    /**
     * Current symbol page, wrapped to 0 by key -104 once it reaches symbolPageCount.
     */
    public int pageIndex = 0;
    /**
     * Holds an InputType class, or 10 for the symbol layout, or 11 for the number-text pad;
     * loadKeyboard chooses the layout and table from it.
     */
    public int keyboardMode;
    public int inputVariation;
    public int inputFlags;

    public int symbolPageCount;
    /**
     * 0 off, 1 one-shot shift cleared after the next key, 2 caps lock; loadKeyboard uses the
     * shifted table for both 1 and 2.
     */
    public int shiftState;

    /** Key code wrapper used as a map key. */
    public static class KeyCode{
        public int code;

        public KeyCode(int code){
            this.code = code;
        }

        @Override
        public boolean equals(Object obj){
            if(!(obj instanceof KeyCode)){
                return false;
            }

            return ((KeyCode)obj).code == this.code;
        }

        /**
         * Equal codes give equal hashes, so a fresh KeyCode built from a pressed code finds the
         * entry that mapPut stored.
         */
        @Override
        public int hashCode() {
            return this.code;
        }

        @Override
        public String toString() {
            return Integer.toString(this.code);
        }
    }

    /**
     * Glyph tables keyed "mode-index-variation-flags-shift", each a JSONArray of strings or a
     * String read one char per position; "<key>-s" booleans mark tables laid out in QWERTY order.
     */
    public JSONObject keysConfig;

    public Dialog windowDialog;


    /**
     * Layout last chosen by loadKeyboard; showKeyboardView compares it by identity with the
     * numeric layouts to pick a view.
     */
    public Keyboard keyboardCurrent;
    public Keyboard keyboardNumber;
    public Keyboard keyboardphone;
    public BELSARA_MGKeyboardView keyBoardViewnum;
    public BELSARA_MGKeyboardView keyBoardViewtext;
    public BELSARA_MGKeyboardView keyBoardViewCurrent;
    /**
     * Negative-coded keys of the current layout, cleared and refilled by each loadKeyboard call.
     */
    public Map<KeyCode, Keyboard.Key> functionKeys;
    /**
     * Each position map turns a key's code into an index into the glyph table, via mapPut.
     */
    public Map<KeyCode, Integer> letterPositions;
    public Map<KeyCode, Integer> letterQwertyPositions;
    public Map<KeyCode, Integer> symbolPositions;

    public Map<KeyCode, Integer> symbolQwertyPositions;

    public Map<KeyCode, Integer> numberPositions;

    public Map<KeyCode, Integer> phonePositions;

    /**
     * The map loadKeyboard chose for currentTable; onKey and the label loop both read positions
     * from it.
     */
    public Map<KeyCode, Integer> currentPositions;
    /**
     * Keyed "package:fieldId", so each text field of each app gets its own FieldState.
     */
    public Map<String, FieldState> fieldStates;

    /**
     * Either a JSONArray or a String taken from keysConfig; onKey and loadKeyboard branch on these
     * two types.
     */
    public Object currentTable;

    public ViewGroup viewGroup;

    public HorizontalScrollView horizontalScroll;
    public RadioGroup radioGroup;


    /**
     * Null while a non-text field is active, so onFinishInput saves nothing for it.
     */
    public FieldState fieldState = null;


    @Override
    public void onCreate() {
        super.onCreate();

        viewGroup =
                (ViewGroup) this.getLayoutInflater().inflate(R.layout.belsara_keyboard_view, null);

        // recyclerView must exist before readJson runs, since readJson sets its adapter.
        recyclerView = viewGroup.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(cn, RecyclerView.HORIZONTAL, false));

        try {

            keysConfig = new JSONObject(loadJSONFromAsset());

            // Both counts take consecutive indices from 0, so a gap in keys.json ends the count
            // there.
            styleCount = 0;
            // For keys "1-0-0-0-0", "1-1-0-0-0" and "1-3-0-0-0", the loop stops at index 2 and
            // styleCount is 2.
            while(keysConfig.has(String.format("1-%d-0-0-0", styleCount))){
                styleCount++;
            }
            symbolPageCount = 0;
            while(keysConfig.has(String.format("10-%d-0-0-0", symbolPageCount))){
                symbolPageCount++;
            }


        } catch(Exception e){
            // With an empty config every lookup in loadKeyboard misses, so it returns null and
            // onStartInputView shows the "Keyboard Null" toast.
            Log.e("SFIME", "Read keys config is failed.");
            this.keysConfig = new JSONObject();
        }

        // Text and symbol maps send digits to 0-9, letters to 10-35, ',' to 36 and '.' to 37; the
        // QWERTY maps give the same indices in keyboard row order.
        this.letterPositions = new HashMap<KeyCode, Integer>(52);
        this.mapPut(this.letterPositions, "1234567890abcdefghijklmnopqrstuvwxyz,.");
        this.letterQwertyPositions = new HashMap<KeyCode, Integer>(52);
        this.mapPut(this.letterQwertyPositions, "1234567890qwertyuiopasdfghjklzxcvbnm,.");
        this.symbolPositions = new HashMap<KeyCode, Integer>(52);
        this.mapPut(this.symbolPositions, "1234567890abcdefghijklmnopqrstuvwxyz,.");
        this.symbolQwertyPositions = new HashMap<KeyCode, Integer>(52);
        this.mapPut(this.symbolQwertyPositions, "1234567890qwertyuiopasdfghjklzxcvbnm,.");
        this.numberPositions = new HashMap<KeyCode, Integer>(52);
        // Positions follow the number pad's key order, e.g. '1' gives 1 and '@' gives 13.
        this.mapPut(this.numberPositions, ":123/456.-789@0");
        this.phonePositions = new HashMap<KeyCode, Integer>(52);
        this.mapPut(this.phonePositions, "123456,789+*0#");
        this.functionKeys = new HashMap<KeyCode, Keyboard.Key>(12);
        windowDialog = getWindow();


        this.fieldStates = new HashMap<String, FieldState>(10000);
        radioGroup = new RadioGroup(this);
        radioGroup.setOrientation(RadioGroup.HORIZONTAL);
        // Runs last, after recyclerView and radioGroup exist, because it reads both through the
        // adapter callback.
        readJson();
    }

    /**
     * Adds 0.5 before truncating to round, e.g. 10 dp at density 2.75 gives 27.5 + 0.5, so 28 px.
     */
    public static int dpToPx(float dp, Context c){
        float density = c.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
    /**
     * Builds the Keyboard layouts on each call, and loadKeyboard returns null until this has run,
     * since the layout fields are still null.
     */
    @Override
    public View onCreateInputView() {

        // The system calls this again, as after a rotation, so the views made once in onCreate
        // leave their old parents first.
        if (viewGroup.getParent() != null) {
            ((ViewGroup) viewGroup.getParent()).removeView(viewGroup);
        }

        horizontalScroll = viewGroup.findViewById(R.id.choose_buttons_container);
        // Removing before adding keeps radioGroup under one parent when this method runs again.
        horizontalScroll.removeView(radioGroup);
        horizontalScroll.addView(radioGroup, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        this.keyBoardViewtext = viewGroup.findViewById(R.id.text_keyboard_view);
        this.keyBoardViewtext.setOnKeyboardActionListener(this);
        this.keyBoardViewtext.setPreviewEnabled(true);

        this.keyBoardViewnum = viewGroup.findViewById(R.id.number_keyboard_view);
        this.keyBoardViewnum.setOnKeyboardActionListener(this);
        this.keyBoardViewnum.setPreviewEnabled(false);
        this.keyboardQwerty = new Keyboard(this, R.xml.mg_keyboard_qwe);
        this.keyboardSymbol = new Keyboard(this, R.xml.mg_keyboard_symbol);
        this.keyboardNumText = new Keyboard(this, R.xml.mg_keyboard_number, R.integer.keyboard_mode_text);
        this.keyboardNumber = new Keyboard(this, R.xml.mg_keyboard_number,
                R.integer.keyboard_mode_number);
        this.keyboardphone = new Keyboard(this, R.xml.mg_keyboard_phone);

        inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        return viewGroup;
    }


    RecyclerView recyclerView;
    ArrayList<String> allstyle = new ArrayList<String>();

    BELSARA_Ad_style ad_style;
    /**
     * Parses keys.json a second time, builds a three-glyph preview per style and attaches the
     * style picker whose clicks reload the keyboard.
     */
    private void readJson() {

        String json = loadJSONFromAsset();

        try {
            keysConfig = new JSONObject(json);
            // styleCount is not reset here, so counting starts from the value onCreate left.
            while (keysConfig.has(String.format("1-%d-0-0-0", styleCount))) {
                styleCount++;
            }
            symbolPageCount = 0;
            while (keysConfig.has(String.format("10-%d-0-0-0", symbolPageCount))) {
                symbolPageCount++;
            }
            // Build the style preview text from the first characters of each style
            for(int i = 0; i < styleCount; i++){
                Object ob = keysConfig.opt(String.format("1-%d-0-0-0", i));
                String val = null;
                if(ob instanceof JSONArray){
                    JSONArray jarr = (JSONArray)ob;
                    // A table starting with "1" keeps digits at positions 0-9, so the preview
                    // takes positions 10-12, the glyphs of the a, b and c keys; other tables show
                    // their first three entries.
                    if("1".equals(jarr.optString(0, null))){
                        val = String.format("%s%s%s",
                                jarr.optString(10),
                                jarr.optString(11),
                                jarr.optString(12));
                    } else {
                        val = String.format("%s%s%s",
                                jarr.optString(0),
                                jarr.optString(1),
                                jarr.optString(2));
                    }
                } else {
                    // String tables are read by character, so "1234567890abc..." gives "abc" from
                    // indices 10 to 12.
                    String text = (String)ob;
                    if(text.charAt(0) != '1'){
                        val = text.substring(0, 3);
                    } else {
                        val = text.substring(10, 10+3);
                    }
                }
                allstyle.add(val);
                Log.e("AAA","val : "+val);
            }


            ad_style = new BELSARA_Ad_style(cn,allstyle, new BELSARA_OnMyCommonItem() {

                @Override
                public void OnMyClick1(int pos, Object ob) {
                    // Symbols and the number-text pad carry no style, so picking one switches back
                    // to letters.
                    if(keyboardMode == 10 || keyboardMode == 11){
                        keyboardMode = InputType.TYPE_CLASS_TEXT;
                    }
                    styleIndex = pos;
                    loadKeyboard();
                    if(keyBoardViewCurrent != null){
                        keyBoardViewCurrent.setKeyboard(keyboardCurrent);
                    }
                    // Tells the adapter which item is now selected.
                    ad_style.updatePos(pos);
                }


                @Override
                public void OnMyClick2(int pos, Object ob) {
                }
            });
            recyclerView.setAdapter(ad_style);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Reads the whole asset into one buffer sized by available() and decodes it as UTF-8; on an
     * IOException it returns null.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = cn.getAssets().open("keys.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }
    public InputMethodManager inputManager;

    @Override
    public void onStartInputView(EditorInfo attr, boolean restarting) {
        super.onStartInputView(attr, restarting);
        // Splits inputType into class, variation and flags; loadKeyboard later shifts the
        // variation and flags down to build table keys.
        this.keyboardMode = attr.inputType&InputType.TYPE_MASK_CLASS;
        this.inputVariation = attr.inputType&InputType.TYPE_MASK_VARIATION;
        this.inputFlags = attr.inputType&InputType.TYPE_MASK_FLAGS;
        if (this.keyboardMode == InputType.TYPE_CLASS_TEXT) {
            // Text fields remember their keyboard state per package and field id
            String mapkey = String.format("%s:%d", attr.packageName, attr.fieldId);
            this.fieldState = this.fieldStates.get(mapkey);
            if(this.fieldState == null){
                this.fieldState = new FieldState();
                this.fieldStates.put(mapkey, this.fieldState);
            }
            // A restarted input resets style, page and shift to 0 and stores the field's class as
            // its mode.
            if(restarting){
                this.shiftState = 0;
                this.fieldState.shiftState = 0;
                this.styleIndex = 0;
                this.fieldState.styleIndex = 0;
                this.pageIndex = 0;
                this.fieldState.pageIndex = 0;
                this.fieldState.mode = this.keyboardMode;
            } else {
                // Otherwise the field gets back its last mode, style, page and shift, so a return
                // to it shows e.g. the symbol page left open.
                this.shiftState = this.fieldState.shiftState;
                this.styleIndex = this.fieldState.styleIndex;
                this.pageIndex = this.fieldState.pageIndex;
                this.keyboardMode = this.fieldState.mode;
            }
        } else {
            // Non-text fields always start unshifted on style 0 and page 0, with keyboardMode
            // still the raw class.
            this.fieldState = null;
            this.shiftState = 0;
            this.styleIndex = 0;
            this.pageIndex = 0;
        }

        // loadKeyboard returns null when no layout or table matches, and the shown view is then
        // left as it was.
        if (loadKeyboard() != null) {
            showKeyboardView();
        } else{
            BELSARA_MyUtils.Toast(cn,"Keyboard Null");
        }
    }

    /**
     * Hides the previous view and shows the one matching keyboardCurrent; numeric layouts use the
     * number view and hide the style strip.
     */
    public final void showKeyboardView() {
        if(this.keyBoardViewCurrent != null){
            this.keyBoardViewCurrent.setVisibility(View.GONE);
            this.keyBoardViewCurrent.setEnabled(false);
        }
        final BELSARA_MGKeyboardView keyBoardViewNew;
        if(this.keyboardCurrent == this.keyboardNumber ||
                this.keyboardCurrent == this.keyboardphone ||
                this.keyboardCurrent == this.keyboardNumText){
            keyBoardViewNew = this.keyBoardViewnum;
            recyclerView.setVisibility(View.GONE);

        } else {
            keyBoardViewNew = this.keyBoardViewtext;
            recyclerView.setVisibility(View.VISIBLE);
        }
        keyBoardViewNew.setVisibility(View.VISIBLE);
        keyBoardViewNew.setKeyboard(this.keyboardCurrent);

        keyBoardViewNew.setEnabled(true);
            // A view that has been laid out gets its current size again as both new and old size,
            // so it can fit the new keyboard; a 0-sized view skips this.
            int viewWidth = keyBoardViewNew.getWidth();
            int viewHeight = keyBoardViewNew.getHeight();
            if (viewWidth > 0 && viewHeight > 0) {
                keyBoardViewNew.onSizeChanged(viewWidth, viewHeight, viewWidth, viewHeight);
            }

        this.keyBoardViewCurrent = keyBoardViewNew;
    }

    /**
     * Negative codes are function keys handled by the switch; other codes are looked up in
     * currentPositions and committed as glyphs.
     */
    @Override public void onKey(int primaryCode, int[] keyCodes) {
        if (primaryCode < 0) {
            switch (primaryCode) {
                case -104:{/* next symbol page */
                    // With symbolPageCount 3, page 2 goes to 3 and wraps to 0; with no pages it
                    // stays 0.
                    pageIndex++;
                    if(pageIndex >= symbolPageCount) pageIndex = 0;
                    loadKeyboard();
                    if(keyBoardViewCurrent != null){
                        keyBoardViewCurrent.setKeyboard(keyboardCurrent);
                    }
                }break;
                case -103:{/* letters */
                    this.keyboardMode = InputType.TYPE_CLASS_TEXT;
                    loadKeyboard();
                    showKeyboardView();
                }break;
                case -102:{/* number pad */
                    // 11 and 10 are this keyboard's own modes, handled by loadKeyboard after the
                    // InputType classes.
                    this.keyboardMode = 11;
                    loadKeyboard();
                    showKeyboardView();
                }break;
                case -101:{/* symbols */
                    this.keyboardMode = 10;
                    loadKeyboard();
                    showKeyboardView();
                }break;
                case -100:{/* switch to the next input method */
                    int sdk = Build.VERSION.SDK_INT;
                    try {
                        // shouldOfferSwitchingToNextInputMethod exists on the service from API
                        // 28, so older releases ask the InputMethodManager with the window token.
                        boolean offer = sdk < Build.VERSION_CODES.P
                                ? inputManager.shouldOfferSwitchingToNextInputMethod(getWindow().getWindow().getAttributes().token)
                                : shouldOfferSwitchingToNextInputMethod();
                        // On older releases the break leaves the switch, so the service methods
                        // added in API 28 are not reached.
                        if (sdk < Build.VERSION_CODES.P) {
                            if (sdk >= Build.VERSION_CODES.LOLLIPOP && offer) {
                                IBinder token = getWindow().getWindow().getAttributes().token;
                                inputManager.switchToNextInputMethod(token, false);
                            }
                            break;
                        }
                        if (shouldOfferSwitchingToNextInputMethod()) {
                            switchToNextInputMethod(false);
                        }
                    } catch (NoSuchMethodError e) {
                        BELSARA_MyUtils.Toast(cn, "Not supported");
                    }
                }break;
                // Taps closer than 300 ms toggle caps lock; a slower tap toggles one-shot shift on
                // or off.
                case Keyboard.KEYCODE_SHIFT:{
                    long newDown = System.currentTimeMillis();
                    long newTime = newDown - this.lastShiftTime;
                    this.lastShiftTime = newDown;
                    // E.g. taps at 1000 ms and 1200 ms give 200, so the second tap sets caps lock,
                    // or clears it if already on.
                    if(newTime < 300){/* shift twice */
                        if(this.shiftState != 2){
                            this.shiftState = 2;
                            this.updateShiftState();
                        } else {
                            this.shiftState = 0;
                            this.updateShiftState();
                        }
                    } else {
                        if(this.shiftState == 0){
                            this.shiftState = 1;
                            // The counter is reset so the tail of onKey clears one-shot shift
                            // after one more key.
                            this.shiftedKeyCount = 0;
                            this.updateShiftState();
                        } else {
                            this.shiftState = 0;
                            this.updateShiftState();
                        }
                    }
                }break;
                // Sends a DEL press and release, as a hardware key would, so the editor decides
                // what to delete.
                case Keyboard.KEYCODE_DELETE: {
                    InputConnection ic = getCurrentInputConnection();
                    if (ic != null) {
                        ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                                KeyEvent.KEYCODE_DEL));
                        ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
                                KeyEvent.KEYCODE_DEL));
                    }
                }break;
                case Keyboard.KEYCODE_DONE:{
                    InputConnection ic = getCurrentInputConnection();
                    if (ic != null) {
                        EditorInfo ei = getCurrentInputEditorInfo();
                        int imeOptions = ei.imeOptions;
                        // Multi-line fields and fields that ask for no enter action get a newline;
                        // others get the editor's action, e.g. search or next.
                        if(!entersNewline()) {
                            ic.performEditorAction(imeOptions & EditorInfo.IME_MASK_ACTION);
                        } else {
                            ic.commitText("\n", 1);
                        }
                    }
                }break;
                case Keyboard.KEYCODE_CANCEL:{
                    // Hides the keyboard window without closing the input connection.
                    this.requestHideSelf(0);

                }break;
                default:
                    break;
            }
        } else {
            InputConnection ic = getCurrentInputConnection();
            if(ic != null) {
                // Nothing is typed until loadKeyboard has set a table and map.
                if(this.currentPositions != null && this.currentTable != null) {
                    // E.g. 'a' (97) maps to 10 in letterPositions, so the 11th entry of the table
                    // is committed; a position past the table's end commits nothing.
                    Integer pos = this.currentPositions.get(new KeyCode(primaryCode));
                    String text = null;
                    if (pos != null) {
                        if (this.currentTable instanceof JSONArray) {
                            if (pos.intValue() < ((JSONArray) this.currentTable).length()) {
                                text = ((JSONArray) this.currentTable).optString(pos.intValue());
                            }
                        } else if (pos.intValue() < ((String) this.currentTable).length()) {
                            text = ((String) this.currentTable).substring(pos.intValue(), pos.intValue() + 1);
                        }
                        if(text != null) {
                            ic.commitText(text, 1);
                        }
                    } else {
                        // Keys with no position type their own code as a char.
                        ic.commitText(String.valueOf((char) primaryCode), 1);
                    }
                }
            }
        }

        // Runs for every key press, function keys included, so one-shot shift ends after any key
        // other than shift.
        if(this.shiftState == 1) {
            if(primaryCode != Keyboard.KEYCODE_SHIFT) {
                this.shiftedKeyCount++;
                if (this.shiftedKeyCount >= 1) {/* shift once */
                    this.shiftState = 0;
                    this.updateShiftState();
                }
            }
        }
    }
    /**
     * Time of the last shift tap, in milliseconds, used for the double-tap test.
     */
    public long lastShiftTime = 0L;
    public long shiftedKeyCount = 0L;
    /**
     * Only layouts with a shift key react; the reload picks the shifted or unshifted table and
     * shift icon, then the view's shift flag follows shiftState.
     */
    public final void updateShiftState(){
        if(this.keyboardCurrent.getShiftKeyIndex() >= 0) {
            this.loadKeyboard();
            if (this.keyBoardViewCurrent != null) {
                this.keyBoardViewCurrent.setKeyboard(this.keyboardCurrent);
                if (this.shiftState == 0) {
                    this.keyBoardViewCurrent.setShifted(false);
                } else {
                    this.keyBoardViewCurrent.setShifted(true);
                }
            }
        }
    }

    /**
     * Maps each character's code to its index in text, so key 'a' in letterPositions gives 10 and selects the
     * 11th glyph of a style entry. A repeated character keeps its last index.
     */
    public final void mapPut(Map<KeyCode, Integer> map, String text){
        int len = text.length();
        for(int i = 0; i < len; i++){
            map.put(new KeyCode(text.charAt(i)), i);
        }
    }
    /**
     * Decides whether the done key inserts a newline instead of sending the editor action; onKey
     * and the done-key label both use it.
     */
    public final boolean entersNewline() {
        EditorInfo inputTextEditor = getCurrentInputEditorInfo();
        // && binds tighter than ||, so this is true for multi-line text fields, or for any field
        // with IME_FLAG_NO_ENTER_ACTION.
        return (inputTextEditor.inputType & InputType.TYPE_MASK_FLAGS & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0
                && (inputTextEditor.inputType& InputType.TYPE_MASK_CLASS)
                == InputType.TYPE_CLASS_TEXT
                || (inputTextEditor.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0;
    }

    /**
     * Copies the live state back into the field's FieldState, which onStartInputView reads when
     * the field is next started without a restart.
     */
    @Override
    public void onFinishInput(){
      super.onFinishInput();
        if(this.fieldState != null){
            this.fieldState.shiftState = this.shiftState;
            this.fieldState.styleIndex = this.styleIndex;
            this.fieldState.pageIndex = this.pageIndex;
            this.fieldState.mode = this.keyboardMode;
        }
    }

    /**
     * The first Back press while the keyboard is shown only hides it and is consumed; repeats and
     * other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && isInputViewShown()) {
            this.requestHideSelf(0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Chooses layout, position map and glyph table for the current mode, style, page and shift,
     * then relabels every key; returns null when any is missing.
     */
    public final Keyboard loadKeyboard(){
        int tableShift;
        Keyboard kb = null;
        Map<KeyCode, Integer> mc = null;
        int tableMode;
        int tableIndex;
        // TYPE_MASK_VARIATION covers bits 4-11 and TYPE_MASK_FLAGS bits 12-23, so these shifts
        // give small numbers, e.g. email-address variation 0x20 becomes 2.
        int variation = this.inputVariation>>>4;
        int flags = this.inputFlags>>>12;
        // Null, text and date-time fields all use the letter layout with the chosen style and
        // shift.
        if(this.keyboardMode == InputType.TYPE_NULL || this.keyboardMode == InputType.TYPE_CLASS_TEXT || this.keyboardMode == InputType.TYPE_CLASS_DATETIME){
            tableMode = InputType.TYPE_CLASS_TEXT;
            tableIndex = this.styleIndex;
            tableShift = (this.shiftState == 0) ? 0 : 1;
            kb = this.keyboardQwerty;
            mc = this.letterPositions;
        } else if(this.keyboardMode == InputType.TYPE_CLASS_PHONE){
            tableMode = InputType.TYPE_CLASS_PHONE;
            tableIndex = 0;
            tableShift = 0;
            kb = this.keyboardphone;
            mc = this.phonePositions;
        } else if(this.keyboardMode == InputType.TYPE_CLASS_NUMBER){
            tableMode = InputType.TYPE_CLASS_NUMBER;
            tableIndex = 0;
            tableShift = 0;
            kb = this.keyboardNumber;
            mc = this.numberPositions;
        } else if(this.keyboardMode == 10){
            tableMode = 10;
            tableIndex = this.pageIndex;
            tableShift = 0;
            kb = this.keyboardSymbol;
            mc = this.symbolPositions;
        } else if(this.keyboardMode == 11){
            tableMode = 11;
            tableIndex = 0;
            tableShift = 0;
            kb = this.keyboardNumText;
            mc = this.numberPositions;
        } else {
            tableMode = this.keyboardMode;
            tableIndex = 0;
            tableShift = 0;
        }
        // Lookup drops detail step by step: e.g. a shifted email field on style 3 with no flags
        // tries "1-3-2-0-1", then "1-3-2-0-1" again, then "1-3-0-0-1", then "1-3-0-0-0".
        String key = String.format("%d-%d-%d-%d-%d",
                tableMode, tableIndex, variation, flags, tableShift);
        Object ob = this.keysConfig.opt(key);
        if(ob == null){
            key = String.format("%d-%d-%d-%d-%d",
                    tableMode, tableIndex, variation, 0, tableShift);
            ob = this.keysConfig.opt(key);
        }
        if(ob == null){
            key = String.format("%d-%d-%d-%d-%d",
                    tableMode, tableIndex, 0, 0, tableShift);
            ob = this.keysConfig.opt(key);
        }
        if(ob == null){
            key = String.format("%d-%d-%d-%d-%d",
                    tableMode, tableIndex, 0, 0, 0);
            ob = this.keysConfig.opt(key);
        }
        // Input classes outside the branches above leave kb and mc null, so this returns null and
        // keyboardCurrent, currentPositions and currentTable keep their previous values.
        if(ob == null || kb == null || mc == null){
            return null;
        }
        this.keyboardCurrent = kb;
        this.currentPositions = mc;
        this.currentTable = ob;

        // Reads the flag from the key that matched, so for "1-3-0-0-0-s" set to true, table index
        // 10 means the q key instead of a.
        if(this.keysConfig.optBoolean(key + "-s")){/* entries flagged "-s" use the QWERTY-ordered maps */
            if(this.keyboardMode == InputType.TYPE_NULL || this.keyboardMode == InputType.TYPE_CLASS_TEXT || this.keyboardMode == InputType.TYPE_CLASS_DATETIME){
                this.currentPositions = mc = this.letterQwertyPositions;
            } else if(this.keyboardMode == 10){
                this.currentPositions = mc = this.symbolQwertyPositions;
            }
        }

        // RadioGroup.check takes a view id, so this checks the child whose id equals styleIndex,
        // only when styleIndex is below the child count.
        int nums = this.radioGroup.getChildCount();
        if(this.styleIndex < nums) {
            this.radioGroup.check(this.styleIndex);
        }


        // The map is rebuilt on each load, so it only holds keys of the layout just chosen.
        this.functionKeys.clear();
        KeyCode lookupCode = new KeyCode(0);
        for(Keyboard.Key k : this.keyboardCurrent.getKeys()){
            int primaryCode = k.codes[0];
            if(primaryCode < 0){
                this.functionKeys.put(new KeyCode(primaryCode), k);
                CharSequence labels = null;
                // Non-sticky function keys are marked on; the shift branch below then sets on from
                // shiftState.
                if(!k.sticky){
                    k.on = true;
                }
                switch(primaryCode){
                    case Keyboard.KEYCODE_SHIFT:{
                        k.label = null;
                        // States 2 and 1 show different icons but both draw the key pressed.
                        if(this.shiftState == 2){
                            k.icon = this.getResources().getDrawable(R.drawable.ic_cap2);
                            k.pressed = true;
                            k.on = true;
                        } else if(this.shiftState == 1){
                            k.icon = this.getResources().getDrawable(R.drawable.ic_cap1);
                            k.pressed = true;
                            k.on = true;
                        } else {
                            k.icon = this.getResources().getDrawable(R.drawable.ic_cap0);
                            k.pressed = false;
                            k.on = false;
                        }
                    }break;
                    case -104:{
                        // Shows the page as one-based, e.g. pageIndex 0 of 3 pages gives "1/3".
                        labels = String.format("%d/%d", this.pageIndex + 1, this.symbolPageCount);
                        Log.e("AAA","label : "+labels);
                        k.label = labels;
                    }break;
                    case Keyboard.KEYCODE_DONE:{


                        if(!entersNewline()) {
                            // An action label supplied by the editor wins over the built-in names.
                            if(this.getCurrentInputEditorInfo().actionLabel!=null)
                                labels = this.getCurrentInputEditorInfo().actionLabel;
                            else {
                                // Flags are masked off, so the label names the action that
                                // onKey performs.
                                switch (this.getCurrentInputEditorInfo().imeOptions & EditorInfo.IME_MASK_ACTION) {
                                    case EditorInfo.IME_ACTION_NEXT:
                                        labels = getString(R.string.ime_action_next);
                                        break;
                                    case EditorInfo.IME_ACTION_GO:
                                        labels = getString(R.string.ime_action_go);
                                        break;
                                    case EditorInfo.IME_ACTION_SEARCH:
                                        k.label = null;
                                        k.icon = this.getResources().getDrawable(R.drawable.ic_search);
                                        // continue moves on to the next key, so the search key
                                        // keeps its icon with no label.
                                        continue;
                                    case EditorInfo.IME_ACTION_SEND:
                                        labels= getString(R.string.ime_action_send);
                                        break;
                                    case EditorInfo.IME_ACTION_PREVIOUS:
                                        labels = getString(R.string.ime_action_prev);
                                        break;
                                    default:
                                        labels = getString(R.string.ime_action_done);
                                }
                            }Log.e("AAA","label : "+labels);
                            k.label = labels;
                        }else {
                            k.label = null;
                            k.icon = this.getResources().getDrawable(R.drawable.ic_enter);
                        }


                    }continue;
                    default:
                }
                // Only -104 sets labels, and it has already set the label itself.
                if(labels != null){

                    k.label = labels;
                }
                continue;
            }
            // One KeyCode is reused for every lookup, so the loop allocates no new key objects.
            lookupCode.code = primaryCode;
            Integer pos = mc.get(lookupCode);
            // Keys without a position and keys drawn with an icon keep their layout's look.
            if(pos == null || k.icon != null){
                continue;
            }
            {
                k.label = null;
                String text = null;
                if(this.currentTable instanceof JSONArray){
                    // A table shorter than the position leaves text null, and the key then falls
                    // back to its own character.
                    if(((JSONArray)this.currentTable).length()>pos){
                        text = ((JSONArray)this.currentTable).optString(pos);
                    }
                } else if(((String)this.currentTable).length()>pos){
                    text = ((String)this.currentTable).substring(pos, pos+1);
                }
                if(text != null){
                    Log.e("AAA","label : "+text);
                    k.label = text;
                }
                // optString gives "" for a null entry, which also ends here, so no letter key is
                // left without a label.
                if(TextUtils.isEmpty(k.label)){
                    String labels = String.valueOf((char)primaryCode);
                    Log.e("AAA","label : "+labels);
                    k.label = labels;
                }
            }
        }
        return this.keyboardCurrent;
    }

    @Override public void onPress(int primaryCode) {
    }

    /**
     * Only logs the delete key's on flag; no state changes on release.
     */
    @Override public void onRelease(int primaryCode) {
        if(this.functionKeys!=null){
        Keyboard.Key key = this.functionKeys.get(new KeyCode(Keyboard.KEYCODE_DELETE));
        if(key != null){
            Log.e("AAA","Release : Shift"+key.on);

        }}
    }



    /**
     * Text, press and swipe callbacks are required by the listener interface and do nothing here.
     */
    @Override public void onText(CharSequence text) {
    }

    @Override public void swipeLeft() {
    }

    @Override public void swipeRight() {
    }

    @Override public void swipeDown() {
    }

    @Override public void swipeUp() {
    }
}
