package com.devspark.robototextview.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.devspark.robototextview.R;

/**
 * Utility class that makes styling work easier.
 */
public final class RobotoTypefaceUtils {

    /**
     * Static helpers only, so no instances.
     */
    private RobotoTypefaceUtils() {
    }

    public static void initView(final TextView textView, final Context context, final AttributeSet attrs) {
        Typeface typeface;

        // Without attributes, Roboto Regular is used, the same default the typeface attribute
        // falls back to.
        if (attrs != null) {
            // fetch typeface attribute value
            final TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.RobotoTextView);

            // apply typeface if style has been specified
            typeface = typefaceFromAttrs(context, values);
            // The TypedArray is recycled once read and must not be used afterwards.
            values.recycle();
        } else {
            typeface = RobotoTypefaceManager.obtainTypeface(context, RobotoTypefaceManager.Typeface.ROBOTO_REGULAR);
        }

        setUp(textView, typeface);
    }

    public static Typeface typefaceFromAttrs(final Context context, final TypedArray array) {
        Typeface typeface;
        // An explicit typeface attribute wins. Otherwise family, weight and style are combined,
        // each defaulting to Roboto, normal weight and normal style when absent.
        if (array.hasValue(R.styleable.RobotoTextView_typeface)) {
            final int typefaceValue = array.getInt(R.styleable.RobotoTextView_typeface, RobotoTypefaceManager.Typeface.ROBOTO_REGULAR);
            typeface = RobotoTypefaceManager.obtainTypeface(context, typefaceValue);
        } else {
            int fontFamily = array.getInt(R.styleable.RobotoTextView_fontFamily, RobotoTypefaceManager.FontFamily.ROBOTO);
            int textWeight = array.getInt(R.styleable.RobotoTextView_textWeight, RobotoTypefaceManager.TextWeight.NORMAL);
            int textStyle = array.getInt(R.styleable.RobotoTextView_textStyle, RobotoTypefaceManager.TextStyle.NORMAL);
            typeface = RobotoTypefaceManager.obtainTypeface(context, fontFamily, textWeight, textStyle);
        }
        return typeface;
    }

    /**
     * Flags are OR'd in, so existing paint flags stay set and only subpixel and anti-alias
     * rendering are added.
     */
    public static void setUp(TextView textView, final Typeface typeface) {
        int flags = textView.getPaintFlags();
        flags |= Paint.SUBPIXEL_TEXT_FLAG;
        flags |= Paint.ANTI_ALIAS_FLAG;
        textView.setPaintFlags(flags);
        textView.setTypeface(typeface);
    }

    public static void setUp(final Paint textPaint, final Typeface typeface) {
        int flags = textPaint.getFlags();
        flags |= Paint.SUBPIXEL_TEXT_FLAG;
        flags |= Paint.ANTI_ALIAS_FLAG;
        textPaint.setFlags(flags);
        textPaint.setTypeface(typeface);
    }
}
