/*
 * Builds a vertical search box for the remote: an EditText on top and, below it, a grid of key
 * tiles that fills the rest of the height. Each key click edits the field's Editable in place, so
 * key input and typed input pass through the same TextWatcher, which hands the whole new text to
 * the listener from setTextChangedListener. The grid and the field are created once, in the
 * constructor, before any listener can be set.
 */
package com.lenovo.tv.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.VerticalGridView;

import com.lenovo.tv.utils.Utils;
import com.lenovo.tv.v3.presenter.KeyPresenter;

/**
 * Search input for the remote: the typed text on top and a key board of letters and digits below,
 * with a key that deletes the last character and one that clears the text. Every change of the
 * text (from the keys or typed into the field) is reported to the TextChangedListener.
 */
public class TvEditView extends LinearLayout {
    /**
     * Labels of the two edit keys. onKey matches them with equals, so they cannot clash with the
     * letter and digit keys, which are single characters.
     */
    private static final String KEY_DELETE = "Del";
    private static final String KEY_CLEAR = "Clear";
    /**
     * Six columns over the 38 keys (26 letters, 10 digits, Del, Clear) give six full rows and a
     * seventh row holding only Del and Clear.
     */
    private static final int COLUMNS = 6;

    private EditText mEditText;
    private VerticalGridView mKeyGridView;
    /**
     * Null until set. afterTextChanged checks for null, so edits made before a listener is set are
     * not reported.
     */
    private TextChangedListener mTextChangedListener;

    public TvEditView(Context context) {
        this(context, null);
    }

    public TvEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must be vertical before initView adds the field and the grid, so that they stack.
        setOrientation(VERTICAL);
        initView(context);
    }

    private void initView(Context context) {
        mEditText = new EditText(context);
        mEditText.setSingleLine(true);
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after each edit, including every append, delete and clear done by onKey,
                // and passes the full current text rather than the change.
                if (mTextChangedListener != null) {
                    mTextChangedListener.textChanged(s.toString());
                }
            }
        });
        addView(mEditText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ArrayObjectAdapter keyAdapter = new ArrayObjectAdapter(new KeyPresenter(context));
        // Key order in the grid is A to Z, then 0 to 9, then Del and Clear.
        for (char c = 'A'; c <= 'Z'; c++) keyAdapter.add(String.valueOf(c));
        for (char c = '0'; c <= '9'; c++) keyAdapter.add(String.valueOf(c));
        keyAdapter.add(KEY_DELETE);
        keyAdapter.add(KEY_CLEAR);
        ItemBridgeAdapter bridgeAdapter = new ItemBridgeAdapter(keyAdapter);
        bridgeAdapter.setAdapterListener(new ItemBridgeAdapter.AdapterListener() {
            @Override
            public void onCreate(ItemBridgeAdapter.ViewHolder viewHolder) {
                // getItem() is read at click time, so a recycled holder reports the key it is
                // bound to at that moment.
                viewHolder.itemView.setOnClickListener(v -> onKey((String) viewHolder.getItem()));
            }
        });
        mKeyGridView = new VerticalGridView(context);
        mKeyGridView.setNumColumns(COLUMNS);
        mKeyGridView.setHorizontalSpacing(Utils.dip2Px(context, 4));
        mKeyGridView.setVerticalSpacing(Utils.dip2Px(context, 4));
        mKeyGridView.setAdapter(bridgeAdapter);
        // Height 0 with weight 1 lets the grid take all the height left below the field and its 12
        // dp top margin.
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
        params.topMargin = Utils.dip2Px(context, 12);
        addView(mKeyGridView, params);
    }

    private void onKey(String key) {
        Editable text = mEditText.getText();
        // Clear and Delete change the Editable in place, so the TextWatcher reports them like
        // typed text.
        if (KEY_CLEAR.equals(key)) {
            text.clear();
        } else if (KEY_DELETE.equals(key)) {
            // Delete on empty text does nothing. Otherwise it drops the last character: "AB1"
            // becomes "AB".
            if (text.length() > 0) text.delete(text.length() - 1, text.length());
        } else {
            // A letter or digit is appended at the end of the text, whatever the cursor position.
            text.append(key);
        }
    }

    public void setTextChangedListener(TextChangedListener listener) {
        this.mTextChangedListener = listener;
    }

    /**
     * Puts the focus back on the key board, for example when the search box opens again.
     */
    public void update() {
        mKeyGridView.requestFocus();
    }

    public interface TextChangedListener {
        void textChanged(String text);
    }
}
