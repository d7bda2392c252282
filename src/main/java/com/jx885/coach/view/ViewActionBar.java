/*
 * Draws a title bar whose back button carries the title text, with an optional right button, a
 * divider before it and a bottom line. init inflates the layout into this view, applies XML
 * attributes with built-in defaults, and wires both buttons to forward clicks to listeners set
 * later. setText, setTitle and the setRightText variants can change the title and right button at
 * any time after construction.
 */
package com.jx885.coach.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jx885.coach.R;
import com.jx885.coach.util.Common;

/**
 * 顶部标题栏控件
 */
public class ViewActionBar extends RelativeLayout {
    private Context context;
    private View layout;
    private View line;
    private Button btnBack;
    private Button btnRight;
    private ImageView imageRightLine;

    public ViewActionBar(Context context) {
        super(context);
        this.context = context;
        init(null);
    }

    public ViewActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(attrs);
    }

    public ViewActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(attrs);
    }

    /**
     * Reads the ActionBar attributes: background color, title, title color, right button text and
     * whether the bottom line shows. With null attrs, as from the code-only constructor, every
     * default applies.
     */
    private void init(AttributeSet attrs) {
        // Attaching to this makes the inflated children part of this view, so the findViewById
        // calls below resolve them.
        LayoutInflater.from(context).inflate(R.layout.view_actionbar, this, true);
        btnBack = (Button) findViewById(R.id.topbar_back);
        btnRight = (Button) findViewById(R.id.topbar_right);
        imageRightLine = (ImageView) findViewById(R.id.topbar_right_line);
        line = findViewById(R.id.line);

        // Missing attributes fall back to actionbar_bg for the background, white for the title and
        // true for the bottom line.
        TypedArray attrArray = getContext().obtainStyledAttributes(attrs, R.styleable.ActionBar);
        int bgColor = attrArray.getColor(R.styleable.ActionBar_backgroundColor, getResources().getColor(R.color.actionbar_bg));
        String title = attrArray.getString(R.styleable.ActionBar_textTitle);
        int titleColor = attrArray.getColor(R.styleable.ActionBar_textTitleColor, getResources().getColor(R.color.white));
        String tvBtnRight = attrArray.getString(R.styleable.ActionBar_textBtnRight);
        boolean isShowLine = attrArray.getBoolean(R.styleable.ActionBar_isShowLine, true);
        attrArray.recycle();

        layout = findViewById(R.id.layout);
        layout.setBackgroundColor(bgColor);
        line.setVisibility(isShowLine ? View.VISIBLE : View.GONE);

        // The title is written on the back button, and the title color is applied only to that
        // button.
        setText(title, tvBtnRight);
        btnBack.setTextColor(titleColor);


        // Listener fields are read at click time, so they can be set after init; while one is
        // null, the click does nothing.
        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackClick != null) {
                    onBackClick.OnClickListener(v);
                }
            }
        });
        btnRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRightClick != null) {
                    onRightClick.OnClickListener(v);
                }
            }
        });
    }

    public void setText(String title, String tvRight) {
        setTitle(title);
        setRightText(tvRight);
    }

    public void setTitle(String title) {
        // An empty or null title falls back to the app name.
        if (!TextUtils.isEmpty(title)) btnBack.setText(title);
        else btnBack.setText(R.string.app_name);
    }

    public void setRightText(String tvRight) {
        // Empty text hides both the right button and its divider; non-empty text shows both.
        if (TextUtils.isEmpty(tvRight)) {
            btnRight.setVisibility(View.GONE);
            imageRightLine.setVisibility(View.GONE);
        } else {
            btnRight.setVisibility(View.VISIBLE);
            imageRightLine.setVisibility(View.VISIBLE);
            btnRight.setText(tvRight);
        }
    }
    
    public void setRightText(int leftResId, String tvRight) {
        
        // The button is hidden only when there is neither an icon id above 0 nor text; otherwise
        // the divider is INVISIBLE, keeping its space, the icon goes on the left, and the text
        // passes through Common.doNullStr.
        if (leftResId <= 0 && TextUtils.isEmpty(tvRight)) {
            btnRight.setVisibility(View.GONE);
            imageRightLine.setVisibility(View.GONE);
        } else {
            btnRight.setVisibility(View.VISIBLE);
            imageRightLine.setVisibility(View.INVISIBLE);
            if (leftResId > 0) {
                btnRight.setCompoundDrawablesWithIntrinsicBounds(leftResId, 0, 0, 0);
            }
            btnRight.setText(Common.doNullStr(tvRight));
        }
    }

    /**
     * Paints the inflated inner layout rather than this RelativeLayout itself, so it relies on
     * init having set layout.
     */
    @Override
    public void setBackgroundColor(int bgColor) {
        layout.setBackgroundColor(bgColor);
    }

    /**
     * Returns the back button's text, which is the app name when an empty title was set.
     */
    public String getTitle() {
        return btnBack.getText().toString();
    }


    /**
     * Each holds at most one listener; a later setter call replaces the earlier one.
     */
    private OnBackClickListener onBackClick;
    private OnRightClickListener onRightClick;

    public interface OnBackClickListener {
        public void OnClickListener(View v);
    }

    public void setOnBackClickListener(OnBackClickListener onBackClick) {
        this.onBackClick = onBackClick;
    }

    public interface OnRightClickListener {
        public void OnClickListener(View v);
    }

    public void setOnRightClickListener(OnRightClickListener onRightClick) {
        this.onRightClick = onRightClick;
    }

    public interface OnTitleClickListener {
        public void OnClickListener(View v);
    }
}
