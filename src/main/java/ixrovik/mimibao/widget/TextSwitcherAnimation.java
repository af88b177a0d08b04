package ixrovik.mimibao.widget;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Scrolls a TextSwitcher through texts like a news ticker: each text slides up into view and is
 * replaced by the next one every DURATION ms, round and round. The switcher's ViewFactory must be
 * set before create(). The timer stops when the switcher leaves the window and resumes when it
 * comes back.
 */
public class TextSwitcherAnimation {

    private static final long DURATION = 3000;
    private static final long ANIM_DURATION = 500;

    private final TextSwitcher textSwitcher;
    private final List<String> texts;
    private int index;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            index = (index + 1) % texts.size();
            textSwitcher.setText(texts.get(index));
            textSwitcher.postDelayed(this, DURATION);
        }
    };

    public TextSwitcherAnimation(TextSwitcher textSwitcher, List<String> texts) {
        this.textSwitcher = textSwitcher;
        this.texts = new ArrayList<>(texts);
    }

    /**
     * Shows the first text and, when there is more than one, starts cycling. An empty list shows
     * nothing.
     */
    public void create() {
        textSwitcher.removeCallbacks(next);
        if (texts.isEmpty()) {
            return;
        }
        index = 0;
        textSwitcher.setInAnimation(slide(1f, 0f, 0f, 1f));
        textSwitcher.setOutAnimation(slide(0f, -1f, 1f, 0f));
        textSwitcher.setCurrentText(texts.get(0));
        if (texts.size() < 2) {
            return;
        }
        textSwitcher.postDelayed(next, DURATION);
        textSwitcher.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                textSwitcher.removeCallbacks(next);
                textSwitcher.postDelayed(next, DURATION);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                textSwitcher.removeCallbacks(next);
            }
        });
    }

    /**
     * Vertical slide by fractions of the view's own height, with a fade.
     */
    private static Animation slide(float fromY, float toY, float fromAlpha, float toAlpha) {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY));
        set.addAnimation(new AlphaAnimation(fromAlpha, toAlpha));
        set.setDuration(ANIM_DURATION);
        return set;
    }
}
