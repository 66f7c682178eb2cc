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

public  class BELSARA_MyInputMethodService extends InputMethodService
        implements KeyboardView.OnKeyboardActionListener {

    View view;
    InputMethodService service = BELSARA_MyInputMethodService.this;
    Context cn = this;


    public Keyboard keyboardNumText;
    public Keyboard keyboardSymboll,keyboardQue;

    /** Keyboard state remembered per input field. */
    public static class ModelA{
        public int mode;
        public int styleIndex;
        public int pageIndex;
        public int shiftState;

        public ModelA(){
            this.mode = 1;
            this.styleIndex = 0;
            this.pageIndex = 0;
            this.shiftState = 0;
        }
    }
    private InputMethodManager inputmethodservice;

    public int iTmpA;
    public int iTmpC =0;

    public int iTmpD = 0;
    public int iTmpE;
    public int iTmpF;
    public int iTmpG;

    public int iTmpB;
    public int iMode;

    /** Key code wrapper used as a map key. */
    public static class ModelB{
        public int code;

        public ModelB(int code){
            this.code = code;
        }

        @Override
        public boolean equals(Object obj){
            if(!(obj instanceof ModelB)){
                return false;
            }

            return ((ModelB)obj).code == this.code;
        }

        @Override
        public int hashCode() {
            return this.code;
        }

        @Override
        public String toString() {
            return Integer.toString(this.code);
        }
    }

    public JSONObject jsonRead;

    public Dialog dialogdef;


    public Keyboard keyboardCurrent;
    public Keyboard keyboardnumnum;
    public Keyboard keyboardphone;
    public BELSARA_MGKeyboardView keyBoardViewnum;
    public BELSARA_MGKeyboardView keyBoardViewtext;
    public BELSARA_MGKeyboardView keyBoardViewCurrent;
    public Map<ModelB, Keyboard.Key> mapCurrent;
    public Map<ModelB, Integer> mapn;
    public Map<ModelB, Integer> mapo;
    public Map<ModelB, Integer> mapp;

    public Map<ModelB, Integer> mapq;

    public Map<ModelB, Integer> mapr;

    public Map<ModelB, Integer> maps;

    public Map<ModelB, Integer> mapt;
    public Map<String, ModelA> mapJ;

    public Object jsonCurrentOb;

    public ViewGroup viewGroup;

    public HorizontalScrollView horiSCroll;
    public RadioGroup radioGroup;


    public ModelA modela = null;


    @Override
    public void onCreate() {
        super.onCreate();

        viewGroup =
                (ViewGroup) this.getLayoutInflater().inflate(R.layout.belsara_keyboard_view, null);

        recyclerView = viewGroup.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(cn, RecyclerView.HORIZONTAL, false));

        try {

            jsonRead = new JSONObject(loadJSONFromAsset());

            // iTmpA counts styles and iTmpB counts symbol pages. Both count consecutive indices
            // from 0, so a gap in keys.json ends the count there.
            iTmpA = 0;
            while(jsonRead.has(String.format("1-%d-0-0-0", iTmpA))){
                iTmpA++;
            }
            iTmpB = 0;
            while(jsonRead.has(String.format("10-%d-0-0-0", iTmpB))){
                iTmpB++;
            }


        } catch(Exception e){
            // An unreadable asset leaves an empty config, and every lookup in loadKeyboard then
            // returns null.
            Log.e("SFIME", "Read keys config is failed.");
            this.jsonRead = new JSONObject();
        }

        this.mapn = new HashMap<ModelB, Integer>(52);
        this.mapPut(this.mapn, "1234567890abcdefghijklmnopqrstuvwxyz,.");
        this.mapo = new HashMap<ModelB, Integer>(52);
        this.mapPut(this.mapo, "1234567890qwertyuiopasdfghjklzxcvbnm,.");
        this.mapp = new HashMap<ModelB, Integer>(52);
        this.mapPut(this.mapp, "1234567890abcdefghijklmnopqrstuvwxyz,.");
        this.mapq = new HashMap<ModelB, Integer>(52);
        this.mapPut(this.mapq, "1234567890qwertyuiopasdfghjklzxcvbnm,.");
        this.mapr = new HashMap<ModelB, Integer>(52);
        this.mapPut(this.mapr, ":123/456.-789@0");
        this.maps = new HashMap<ModelB, Integer>(52);
        this.mapPut(this.maps, "123456,789+*0#");
        this.mapCurrent = new HashMap<ModelB, Keyboard.Key>(12);
        dialogdef = getWindow();


        this.mapJ = new HashMap<String, ModelA>(10000);
        radioGroup = new RadioGroup(this);
        radioGroup.setOrientation(RadioGroup.HORIZONTAL);
        readJson();
    }

    /**
     * Rounds to the nearest pixel. 10 dp at density 2.75 gives 27.5 + 0.5, which is 28.
     */
    public static int dpToPx(float dp, Context c){
        float density = c.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
    @Override
    public View onCreateInputView() {

        // The system calls this again, as after a rotation, so the views made once in onCreate
        // leave their old parents first.
        if (viewGroup.getParent() != null) {
            ((ViewGroup) viewGroup.getParent()).removeView(viewGroup);
        }

        horiSCroll = viewGroup.findViewById(R.id.choose_buttons_container);
        horiSCroll.removeView(radioGroup);
        horiSCroll.addView(radioGroup, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        this.keyBoardViewtext = viewGroup.findViewById(R.id.text_keyboard_view);
        this.keyBoardViewtext.setOnKeyboardActionListener(this);
        this.keyBoardViewtext.setPreviewEnabled(true);

        this.keyBoardViewnum = viewGroup.findViewById(R.id.number_keyboard_view);
        this.keyBoardViewnum.setOnKeyboardActionListener(this);
        this.keyBoardViewnum.setPreviewEnabled(false);
        this.keyboardQue = new Keyboard(this, R.xml.mg_keyboard_qwe);
        this.keyboardSymboll = new Keyboard(this, R.xml.mg_keyboard_symbol);
        this.keyboardNumText = new Keyboard(this, R.xml.mg_keyboard_number, R.integer.keyboard_mode_text);
        this.keyboardnumnum = new Keyboard(this, R.xml.mg_keyboard_number,
                R.integer.keyboard_mode_number);
        this.keyboardphone = new Keyboard(this, R.xml.mg_keyboard_phone);

        inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        return viewGroup;
    }


    RecyclerView recyclerView;
    ArrayList<String> allstyle = new ArrayList<String>();

    BELSARA_Ad_style ad_style;
    private void readJson() {

        String json = loadJSONFromAsset();

        try {
            jsonRead = new JSONObject(json);
            while (jsonRead.has(String.format("1-%d-0-0-0", iTmpA))) {
                iTmpA++;
            }
            iTmpB = 0;
            while (jsonRead.has(String.format("10-%d-0-0-0", iTmpB))) {
                iTmpB++;
            }
            // Build the style preview text from the first characters of each style
            for(int i = 0; i < iTmpA; i++){
                Object ob = jsonRead.opt(String.format("1-%d-0-0-0", i));
                String val = null;
                if(ob instanceof JSONArray){
                    JSONArray jarr = (JSONArray)ob;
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
                    // Non-array entries must be strings of at least 3 characters, or at least 13
                    // when they start with '1'.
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
                    // Picking a style while on symbols or the number pad returns to letters, since
                    // only letters use the style index.
                    if(iTmpE == 10 || iTmpE == 11){
                        iTmpE = 1;
                    }
                    iTmpC = pos;
                    loadKeyboard();
                    if(keyBoardViewCurrent != null){
                        keyBoardViewCurrent.setKeyboard(keyboardCurrent);
                    }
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
    public final boolean checkime() {
        // True for multi-line text fields or when the editor asks for no enter action.
        EditorInfo inputTextEditor = getCurrentInputEditorInfo();
        return (inputTextEditor.inputType & InputType.TYPE_MASK_FLAGS & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0
                && (inputTextEditor.inputType& InputType.TYPE_MASK_CLASS)
                == InputType.TYPE_CLASS_TEXT
                || (inputTextEditor.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0;
    }

    @Override
    public void onStartInputView(EditorInfo attr, boolean restarting) {
        super.onStartInputView(attr, restarting);
        this.iTmpE = attr.inputType&InputType.TYPE_MASK_CLASS;
        this.iTmpF = attr.inputType&InputType.TYPE_MASK_VARIATION;
        this.iTmpG = attr.inputType&InputType.TYPE_MASK_FLAGS;
        if (this.iTmpE == 1) {
            // Text fields remember their keyboard state per package and field id
            String mapkey = String.format("%s:%d", attr.packageName, attr.fieldId);
            this.modela = this.mapJ.get(mapkey);
            if(this.modela == null){
                this.modela = new ModelA();
                this.mapJ.put(mapkey, this.modela);
            }
            // A restarted field is reset to letters, style 0, page 0 and shift off. Otherwise the
            // saved mode is restored, which may be 10 or 11.
            if(restarting){
                this.iMode = 0;
                this.modela.shiftState = 0;
                this.iTmpC = 0;
                this.modela.styleIndex = 0;
                this.iTmpD = 0;
                this.modela.pageIndex = 0;
                this.modela.mode = this.iTmpE;
            } else {
                this.iMode = this.modela.shiftState;
                this.iTmpC = this.modela.styleIndex;
                this.iTmpD = this.modela.pageIndex;
                this.iTmpE = this.modela.mode;
            }
        } else {
            this.modela = null;
            this.iMode = 0;
            this.iTmpC = 0;
            this.iTmpD = 0;
        }

        // A null result means no table or keyboard matched this field, and the previous view stays
        // as it was.
        if (loadKeyboard() != null) {
            showKeyboardView();
        } else{
            BELSARA_MyUtils.Toast(cn,"Keyboard Null");
        }
    }

    public final void showKeyboardView() {
        if(this.keyBoardViewCurrent != null){
            this.keyBoardViewCurrent.setVisibility(View.GONE);
            this.keyBoardViewCurrent.setEnabled(false);
        }
        final BELSARA_MGKeyboardView keyBoardViewNew;
        // Number, phone and number-in-text keyboards use the numeric view, and the style strip is
        // hidden for them.
        if(this.keyboardCurrent == this.keyboardnumnum ||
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
            final BELSARA_MGKeyboardView keyv = keyBoardViewNew;
            int keyWidth = keyv.getWidth();
            int keyHeight = keyv.getHeight();
            // Re-applies the view's current size so the newly set keyboard's keys are fitted to
            // it. A view not laid out yet reports 0 and gets its size from its first layout.
            if (keyWidth > 0 && keyHeight > 0) {
                keyv.onSizeChanged(keyWidth, keyHeight, keyWidth, keyHeight);
            }

        this.keyBoardViewCurrent = keyBoardViewNew;
    }

    @Override public void onKey(int primaryCode, int[] keyCodes) {
        if (primaryCode < 0) {
            switch (primaryCode) {
                case -104:{/* next symbol page */
                    iTmpD++;
                    // Symbol pages wrap, so with 5 pages, page index 4 goes back to 0.
                    if(iTmpD >= iTmpB) iTmpD = 0;
                    loadKeyboard();
                    if(keyBoardViewCurrent != null){
                        keyBoardViewCurrent.setKeyboard(keyboardCurrent);
                    }
                }break;
                case -103:{/* letters */
                    this.iTmpE = 1;
                    loadKeyboard();
                    showKeyboardView();
                }break;
                case -102:{/* number pad */
                    this.iTmpE = 11;
                    loadKeyboard();
                    showKeyboardView();
                }break;
                case -101:{/* symbols */
                    this.iTmpE = 10;
                    loadKeyboard();
                    showKeyboardView();
                }break;
                case -100:{/* switch to the next input method */
                    int sdk = Build.VERSION.SDK_INT;
                    try {
                        // shouldOfferSwitchingToNextInputMethod exists on the service from API
                        // 28, so older releases ask the InputMethodManager with the window token.
                        boolean offer = sdk < 28
                                ? inputManager.shouldOfferSwitchingToNextInputMethod(getWindow().getWindow().getAttributes().token)
                                : shouldOfferSwitchingToNextInputMethod();
                        if (sdk < 28) {
                            if (sdk >= 21 && offer) {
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
                case Keyboard.KEYCODE_SHIFT:{
                    long newDown = System.currentTimeMillis();
                    long newTime = newDown - this.loldTime;
                    this.loldTime = newDown;
                    // A second shift within 300 ms toggles caps lock (mode 2). A single press
                    // toggles one-shot shift (mode 1) and restarts its key count.
                    if(newTime < 300){/* shift twice */
                        if(this.iMode != 2){
                            this.iMode = 2;
                            this.updateShiftState();
                        } else {
                            this.iMode = 0;
                            this.updateShiftState();
                        }
                    } else {
                        if(this.iMode == 0){
                            this.iMode = 1;
                            this.lmodex = 0;
                            this.updateShiftState();
                        } else {
                            this.iMode = 0;
                            this.updateShiftState();
                        }
                    }
                }break;
                case Keyboard.KEYCODE_DELETE: {
                    InputConnection ic = getCurrentInputConnection();
                    if (ic != null) {
                        // Sends a full down and up pair so the editor handles it as one Delete
                        // keypress.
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
                        // Multi-line text fields, and fields flagged with no enter action, get a
                        // newline instead of the editor action.
                        if(!checkimea()) {
                            ic.performEditorAction(imeOptions & EditorInfo.IME_MASK_ACTION);
                        } else {
                            ic.commitText("\n", 1);
                        }
                    }
                }break;
                case Keyboard.KEYCODE_CANCEL:{
                    this.requestHideSelf(0);

                }break;
                default:
                    break;
            }
        } else {
            InputConnection ic = getCurrentInputConnection();
            if(ic != null) {
                // With no current table, printable keys commit nothing.
                if(this.mapt != null && this.jsonCurrentOb != null) {
                    Integer pos = this.mapt.get(new ModelB(primaryCode));
                    String text = null;
                    if (pos != null) {
                        if (this.jsonCurrentOb instanceof JSONArray) {
                            if (pos.intValue() < ((JSONArray) this.jsonCurrentOb).length()) {
                                text = ((JSONArray) this.jsonCurrentOb).optString(pos.intValue());
                            }
                        } else if (pos.intValue() < ((String) this.jsonCurrentOb).length()) {
                            text = ((String) this.jsonCurrentOb).substring(pos.intValue(), pos.intValue() + 1);
                        }
                        if(text != null) {
                            ic.commitText(text, 1);
                        }
                    } else {
                        ic.commitText(String.valueOf((char) primaryCode), 1);
                    }
                }
            }
        }

        // This runs after the character is committed, so one-shot shift applies to exactly one
        // non-shift key and then turns off.
        if(this.iMode == 1) {
            if(primaryCode != Keyboard.KEYCODE_SHIFT) {
                this.lmodex++;
                if (this.lmodex >= 1) {/* shift once */
                    this.iMode = 0;
                    this.updateShiftState();
                }
            }
        }
    }
    public long loldTime = 0L;
    public long lmodex = 0L;
    public final void updateShiftState(){
        // Keyboards without a shift key are neither reloaded nor redrawn.
        if(this.keyboardCurrent.getShiftKeyIndex() >= 0) {
            this.loadKeyboard();
            if (this.keyBoardViewCurrent != null) {
                this.keyBoardViewCurrent.setKeyboard(this.keyboardCurrent);
                if (this.iMode == 0) {
                    this.keyBoardViewCurrent.setShifted(false);
                } else {
                    this.keyBoardViewCurrent.setShifted(true);
                }
            }
        }
    }

    /**
     * Maps each character's code to its index in text, so key 'a' in mapn gives 10 and selects the
     * 11th glyph of a style entry. A repeated character keeps its last index.
     */
    public final void mapPut(Map<BELSARA_MyInputMethodService.ModelB, Integer> map, String text){
        int len = text.length();
        for(int i = 0; i < len; i++){
            map.put(new BELSARA_MyInputMethodService.ModelB(text.charAt(i)), i);
        }
    }
    /**
     * True for multi-line text fields or when the editor asks for no enter action. It decides both
     * the Done key's label and what pressing it does.
     */
    public final boolean checkimea() {
        EditorInfo inputTextEditor = getCurrentInputEditorInfo();
        return (inputTextEditor.inputType & InputType.TYPE_MASK_FLAGS & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0
                && (inputTextEditor.inputType& InputType.TYPE_MASK_CLASS)
                == InputType.TYPE_CLASS_TEXT
                || (inputTextEditor.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0;
    }

    @Override
    public void onFinishInput(){
      super.onFinishInput();
        // Saves the current state into the focused field's entry so the next onStartInputView can
        // restore it.
        if(this.modela != null){
            this.modela.shiftState = this.iMode;
            this.modela.styleIndex = this.iTmpC;
            this.modela.pageIndex = this.iTmpD;
            this.modela.mode = this.iTmpE;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, with the keyboard showing, hides the keyboard. Repeats and
        // presses while it is hidden go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && isInputViewShown()) {
            this.requestHideSelf(0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public final Keyboard loadKeyboard(){
        Keyboard result = null;
        int iTmpH;
        Keyboard kb = null;
        Map<ModelB, Integer> mc = null;
        int iTmpI;
        int iTmpJ;
        int variation = this.iTmpF>>>4;
        int flags = this.iTmpG>>>12;
        // iTmpI: keyboard mode, iTmpJ: style or page, iTmpH: shift state
        if(this.iTmpE == 0 || this.iTmpE == 1 || this.iTmpE == 4){
            iTmpI = 1;
            iTmpJ = this.iTmpC;
            iTmpH = (this.iMode == 0) ? 0 : 1;
            kb = this.keyboardQue;
            mc = this.mapn;
        } else if(this.iTmpE == 3){
            iTmpI = 3;
            iTmpJ = 0;
            iTmpH = 0;
            kb = this.keyboardphone;
            mc = this.maps;
        } else if(this.iTmpE == 2){
            iTmpI = 2;
            iTmpJ = 0;
            iTmpH = 0;
            kb = this.keyboardnumnum;
            mc = this.mapr;
        } else if(this.iTmpE == 10){
            iTmpI = 10;
            iTmpJ = this.iTmpD;
            iTmpH = 0;
            kb = this.keyboardSymboll;
            mc = this.mapp;
        } else if(this.iTmpE == 11){
            iTmpI = 11;
            iTmpJ = 0;
            iTmpH = 0;
            kb = this.keyboardNumText;
            mc = this.mapr;
        } else {
            iTmpI = this.iTmpE;
            iTmpJ = 0;
            iTmpH = 0;
        }
        // Lookup key is "mode-index-variation-flags-shift", tried from most to least specific. For
        // letters in style 2 with shift on, it tries "1-2-v-f-1", then "1-2-v-0-1", then
        // "1-2-0-0-1", and last "1-2-0-0-0", so a style with no shifted entry falls back to its
        // unshifted one.
        String key = String.format("%d-%d-%d-%d-%d",
                iTmpI, iTmpJ, variation, flags, iTmpH);
        Object ob = this.jsonRead.opt(key);
        if(ob == null){
            key = String.format("%d-%d-%d-%d-%d",
                    iTmpI, iTmpJ, variation, 0, iTmpH);
            ob = this.jsonRead.opt(key);
        }
        if(ob == null){
            key = String.format("%d-%d-%d-%d-%d",
                    iTmpI, iTmpJ, 0, 0, iTmpH);
            ob = this.jsonRead.opt(key);
        }
        if(ob == null){
            key = String.format("%d-%d-%d-%d-%d",
                    iTmpI, iTmpJ, 0, 0, 0);
            ob = this.jsonRead.opt(key);
        }
        // Input classes outside the branches above leave kb and mc null, so this returns null and
        // keyboardCurrent, mapt and jsonCurrentOb keep their previous values.
        if(ob == null || kb == null || mc == null){
            return result;
        }
        this.keyboardCurrent = kb;
        this.mapt = mc;
        this.jsonCurrentOb = ob;

        // The "-s" flag only swaps maps for letters and symbols, which use the QWERTY-ordered
        // index. Number and phone keyboards keep their own map.
        if(this.jsonRead.optBoolean(key + "-s")){/* entries flagged "-s" use the QWERTY-ordered maps */
            if(this.iTmpE == 0 || this.iTmpE == 1 || this.iTmpE == 4){
                this.mapt = mc = this.mapo;
            } else if(this.iTmpE == 10){
                this.mapt = mc = this.mapq;
            }
        }

        int nums = this.radioGroup.getChildCount();
        // The style index is passed to check() as a view id, so radio buttons must have ids equal
        // to their index.
        if(this.iTmpC < nums) {
            this.radioGroup.check(this.iTmpC);
        }


        // Keys with negative codes are indexed here each time the keyboard loads.
        this.mapCurrent.clear();
        // One mutable instance is reused for lookups only and is never put into a map.
        BELSARA_MyInputMethodService.ModelB kb_ = new BELSARA_MyInputMethodService.ModelB(0);
        for(Keyboard.Key k : this.keyboardCurrent.getKeys()){
            int primaryCode = k.codes[0];
            if(primaryCode < 0){
                this.mapCurrent.put(new BELSARA_MyInputMethodService.ModelB(primaryCode), k);
                CharSequence labels = null;
                if(!k.sticky){
                    k.on = true;
                }
                switch(primaryCode){
                    case Keyboard.KEYCODE_SHIFT:{
                        k.label = null;
                        if(this.iMode == 2){
                            k.icon = this.getResources().getDrawable(R.drawable.ic_cap2);
                            k.pressed = true;
                            k.on = true;
                        } else if(this.iMode == 1){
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
                        // Shows the page 1-based, so page index 1 of 5 reads "2/5".
                        labels = String.format("%d/%d", this.iTmpD + 1, this.iTmpB);
                        Log.e("AAA","label : "+labels);
                        k.label = labels;
                    }break;
                    case Keyboard.KEYCODE_DONE:{


                        if(!checkimea()) {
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
                                        // This continue skips to the next key, so the search icon
                                        // is not overwritten by the label code below.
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
                if(labels != null){

                    k.label = labels;
                }
                continue;
            }
            kb_.code = primaryCode;
            Integer pos = mc.get(kb_);
            // Keys with an icon, or whose code is not in the map, keep their layout label.
            if(pos == null || k.icon != null){
                continue;
            }
            {
                Keyboard.Key key_ = k;
                key_.label = null;
                String text = null;
                if(this.jsonCurrentOb instanceof JSONArray){
                    if(((JSONArray)this.jsonCurrentOb).length()>pos){
                        text = ((JSONArray)this.jsonCurrentOb).optString(pos);
                    }
                } else if(((String)this.jsonCurrentOb).length()>pos){
                    text = ((String)this.jsonCurrentOb).substring(pos, pos+1);
                }
                if(text != null){
                    Log.e("AAA","label : "+text);
                    key_.label = text;
                }
                // An empty or missing glyph falls back to the key's own character.
                if(TextUtils.isEmpty(key_.label)){
                    String labels = String.valueOf((char)primaryCode);
                    Log.e("AAA","label : "+labels);
                    key_.label = labels;
                }
            }
        }
        result = this.keyboardCurrent;
        return(result);
    }

    @Override public void onPress(int primaryCode) {
    }

    @Override public void onRelease(int primaryCode) {
        if(this.mapCurrent!=null){
        Keyboard.Key key = this.mapCurrent.get(new BELSARA_MyInputMethodService.ModelB(Keyboard.KEYCODE_DELETE));
        if(key != null){
            Log.e("AAA","Release : Shift"+key.on);

        }}
    }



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
