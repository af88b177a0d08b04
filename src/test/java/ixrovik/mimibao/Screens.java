package ixrovik.mimibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import ixrovik.mimibao.http.ProgressSubscriber;
import ixrovik.mimibao.ui.MyWalletActivity;
import ixrovik.mimibao.utils.SharedPreferencesUtil;

/** What the job tests do on the app's screens as a user would: open, type, read, find list rows, switch user. */
final class Screens {

    private Screens() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen activity started, once what the main thread had queued has run. */
    static Intent started(Activity activity) {
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The screen intent starts, after checking it is the one expected. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertOpens(type, intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Checks intent starts the screen expected. */
    static void assertOpens(Class<?> screen, Intent intent) {
        assertNotNull("no screen was started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Every text shown under view, to look for what the user would read. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The list's row showing text, scrolled into view, or null. */
    static View row(RecyclerView list, String text) {
        for (int p = 0; list.getAdapter() != null && p < list.getAdapter().getItemCount(); p++) {
            list.scrollToPosition(p);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(p);
            if (holder != null && texts(holder.itemView).contains(text)) {
                return holder.itemView;
            }
        }
        return null;
    }

    /** Waits for the list row showing text. */
    static View awaitRow(RecyclerView list, String text) throws InterruptedException {
        try {
            Backend.await(() -> row(list, text) != null);
        } catch (AssertionError e) {
            throw new AssertionError("no row \"" + text + "\" in " + texts(list));
        }
        return row(list, text);
    }

    static void awaitToast(String text) throws InterruptedException {
        try {
            Backend.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            assertEquals(text, ShadowToast.getTextOfLatestToast());
        }
    }

    /** The wallet screen, once it shows balance. */
    static MyWalletActivity wallet(String balance) throws InterruptedException {
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        Backend.await(() -> balance.equals(text(wallet, R.id.tv_money)));
        return wallet;
    }

    /** Logs out as the settings screen does (the stored session is wiped), then logs phone in. */
    static void switchTo(String phone) throws InterruptedException {
        SharedPreferencesUtil.clearAllKey();
        Backend.logIn(phone);
    }

    /** A listener that keeps the answer of a request the test sends through HttpMethods. */
    static <T> ProgressSubscriber.SubscriberOnNextListener<T> answer(AtomicReference<T> into) {
        return new ProgressSubscriber.SubscriberOnNextListener<T>() {
            @Override
            public void onNext(T t) {
                into.set(t);
            }

            @Override
            public void onError(Throwable e) {
                throw new AssertionError(e);
            }
        };
    }
}
