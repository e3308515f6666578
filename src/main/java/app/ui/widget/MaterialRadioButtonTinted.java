/*
 * A radio button whose colors can come from the current theme. The constructor reads its style
 * attributes, passing the tint at index 0 to b_2.a_2.c and keeping the boolean flag at index 1.
 * Attaching to a window then calls setUseMaterialThemeColors when that flag is set and b_2.a_2.a
 * returns null. The theme-based ColorStateList is built once and cached in tintList, so repeat
 * calls reuse the first list.
 */
package app.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.activity.k_2;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.u_2;

import com.elsavo.examora.R;

import j3.m_2;

import m3.c;

import n0.b_2;

public final class MaterialRadioButtonTinted extends u_2 {

    /**
     * Each row is a state set matched in order, where a negative id means the state is absent; the
     * row index matches the color index in getMaterialThemeColorsTintList.
     */
    public static final int[][] stateTints = new int[][]{
            {android.R.attr.state_enabled, android.R.attr.state_checked},
            {android.R.attr.state_enabled, -android.R.attr.state_checked},
            {-android.R.attr.state_enabled, android.R.attr.state_checked},
            {-android.R.attr.state_enabled, -android.R.attr.state_checked}
    };

    @Nullable
    public ColorStateList tintList;
    public boolean useMaterialThemeColors;

    public MaterialRadioButtonTinted(Context context, @Nullable AttributeSet attrs) {
        super(
                w3.a_2.a(context, attrs, R.attr.radioButtonStyle, R.style.Widget_MaterialComponents_CompoundButton_RadioButton),
                attrs);

        // Uses the view's own context, which is the one the super call received from w3.a_2.a
        // rather than the caller's.
        context = getContext();

        TypedArray a =
                m_2.d(
                        context,
                        attrs,
                        k_2.Z,
                        R.attr.radioButtonStyle,
                        R.style.Widget_MaterialComponents_CompoundButton_RadioButton);
        if (a.hasValue(0)) {
            b_2.a_2.c(this, c.a(context, a, 0));
        }
        useMaterialThemeColors = a.getBoolean(1, false);
        a.recycle();
    }

    @NonNull
    private ColorStateList getMaterialThemeColorsTintList() {
        if (tintList == null) {
            int colorControlActivated = i2.a_2.r(this, R.attr.colorControlActivated);
            int colorOnSurface = i2.a_2.r(this, R.attr.colorOnSurface);
            int colorSurface = i2.a_2.r(this, R.attr.colorSurface);

            // Entries pair with the stateTints rows. Enabled and checked uses
            // colorControlActivated at 1, enabled and unchecked uses colorOnSurface at 0.54, and
            // both disabled rows use colorOnSurface at 0.38, each passed to i2.a_2.w with
            // colorSurface.
            int[] colors =
                    new int[] {
                            i2.a_2.w(colorSurface, colorControlActivated, 1f),
                            i2.a_2.w(colorSurface, colorOnSurface, 0.54f),
                            i2.a_2.w(colorSurface, colorOnSurface, 0.38f),
                            i2.a_2.w(colorSurface, colorOnSurface, 0.38f),
                    };

            tintList = new ColorStateList(stateTints, colors);
        }
        return tintList;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Applies the theme colors only if the flag was set in the style and b_2.a_2.a returns
        // null for this view.
        if (useMaterialThemeColors && b_2.a_2.a(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    /**
     * Control whether this {@link MaterialRadioButtonTinted} should use a color {@link
     * ColorStateList} generated from the current theme's Material color attributes.
     */
    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        // False passes null to b_2.a_2.c instead of the cached list, and the list in tintList is
        // kept for a later true call.
        if (useMaterialThemeColors) {
            b_2.a_2.c(this, getMaterialThemeColorsTintList());
        } else {
            b_2.a_2.c(this, null);
        }
    }
}
