/*
 * A TextView that reads four optional drawables from custom XML attributes and sets them as
 * compound drawables at their intrinsic size. The Left attribute fills the left side and the Right
 * attribute the right side. The two constructors that receive attributes call initAttrs after the
 * superclass is set up. The code-only constructor skips initAttrs, so drawables for it must be set
 * in code.
 */
package net.mivanor.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatTextView;

import net.mivanor.R;

public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    /**
     * Does nothing when the attribute set is null; otherwise it loads the drawables, applies them,
     * then recycles the TypedArray.
     */
    void initAttrs(Context context, AttributeSet attrs) {
        if(attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);

            // Drawables are read by styleable index and placed as start, top, end, bottom
            Drawable start, top, end, bottom;
            // From Lollipop on, the array resolves drawables directly; earlier versions go through
            // resource ids and AppCompatResources, which also supports vector drawables there.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                start = a.getDrawable(R.styleable.CustomTextView_customDrawableLeft);
                top = a.getDrawable(R.styleable.CustomTextView_customDrawableTop);
                end = a.getDrawable(R.styleable.CustomTextView_customDrawableRight);
                bottom = a.getDrawable(R.styleable.CustomTextView_customDrawableBottom);
            } else {
                // -1 stands for an attribute that is not set, and such a side becomes null.
                int startId = a.getResourceId(R.styleable.CustomTextView_customDrawableLeft, -1);
                int  topId= a.getResourceId(R.styleable.CustomTextView_customDrawableTop, -1);
                int   endId = a.getResourceId(R.styleable.CustomTextView_customDrawableRight, -1);
                int   bottomId = a.getResourceId(R.styleable.CustomTextView_customDrawableBottom, -1);
                start = startId != -1 ? AppCompatResources.getDrawable(context, startId) : null;
                top = topId != -1 ? AppCompatResources.getDrawable(context, topId) : null;
                end = endId != -1 ? AppCompatResources.getDrawable(context, endId) : null;
                bottom = bottomId != -1 ? AppCompatResources.getDrawable(context, bottomId) : null;
            }
            // Each non-null drawable is sized to its intrinsic bounds, and a null leaves that side
            // empty.
            setCompoundDrawablesWithIntrinsicBounds(start, top, end, bottom);
            // Released only after all four drawables are read from it.
            a.recycle();
        }
    }
}
