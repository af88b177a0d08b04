package ixrovik.mimibao.widget.wheel;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import java.util.List;

/**
 * The texts a WheelView shows (here the ages of ChooseAgeFragment), and their text size.
 */
public class AgeWheelAdapter {

    private static final float TEXT_SIZE_SP = 18;

    private final List<String> items;
    private final float textSize;

    /**
     * @param items shown as they are; the list is read live, not copied
     */
    public AgeWheelAdapter(Context context, List<String> items) {
        this.items = items;
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        this.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                resources.getDisplayMetrics());
    }

    public int getItemsCount() {
        return items == null ? 0 : items.size();
    }

    public String getItemText(int index) {
        return index >= 0 && index < getItemsCount() ? items.get(index) : "";
    }

    /**
     * Text size in px.
     */
    public float getTextSize() {
        return textSize;
    }
}
