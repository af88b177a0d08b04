/*
 * Exercises the punch-card challenge and the task list under Robolectric against the Backend
 * server. Tests log users in, fund wallets and move the server's day forward with dayPasses, then
 * read screens, dialogs and result lists once server answers arrive. Static helpers open the
 * punch-card screen and wait for its data, buy cards through the wallet dialog, record ad views
 * through the app's HTTP layer, find nested fragments and write a screenshot file. The screenshot
 * flow relays activity results by hand from the picker back to the task screen, and punch-card
 * controllers are always closed by pause, stop and destroy.
 */
package ixrovik.mimibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ixrovik.mimibao.Screens.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import ixrovik.mimibao.http.HttpMethods;
import ixrovik.mimibao.http.ProgressSubscriber;
import ixrovik.mimibao.mvp.model.BaseModel;
import ixrovik.mimibao.mvp.model.Wallet;
import ixrovik.mimibao.ui.Bank2Activity;
import ixrovik.mimibao.ui.BankListAllFragment;
import ixrovik.mimibao.ui.BankListDoneFragment;
import ixrovik.mimibao.ui.BankListUnderwayFragment;
import ixrovik.mimibao.ui.ChoicePicActivity;
import ixrovik.mimibao.ui.MyResultActivity;
import ixrovik.mimibao.ui.PunchCardActivity;
import ixrovik.mimibao.ui.TaskListActivity;
import ixrovik.mimibao.ui.TaskRedPacketDetailActivity;

/**
 * The daily punch-card challenge (a card bought from the wallet, progress, settlement, results) and the task
 * list with a task done behind it (steps, screenshot picked through ChoicePicActivity, uploaded, submitted;
 * the red packet a task's sponsor put on it).
 */
@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {

    // ---- helpers ----

    static DialogFragment dialog(FragmentActivity activity, String tag) throws InterruptedException {
        // Waits in two steps: first for the tagged fragment to be registered, then for its view to
        // exist and the fragment to be resumed, so clicks reach a live dialog.
        Backend.await(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        Backend.await(() -> dialog.getView() != null && dialog.isResumed());
        return dialog;
    }

    static <T extends Fragment> T child(FragmentManager manager, Class<T> type) {
        // Runs pending work first so recently committed fragments are visible.
        idle();
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            // Searches depth-first into child managers, but only those of added fragments, since
            // an unattached fragment has no child manager to read. Returns the first match in
            // manager order, or null.
            T inner = f.isAdded() ? child(f.getChildFragmentManager(), type) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** PunchCardActivity as HomeFragment opens it, once its status and rules have arrived. */
    static ActivityController<PunchCardActivity> punchCard(String status) throws InterruptedException {
        // setup() runs create, start and resume, as opening the screen would.
        ActivityController<PunchCardActivity> screen = Robolectric.buildActivity(PunchCardActivity.class).setup();
        PunchCardActivity card = screen.get();
        RecyclerView rules = card.findViewById(R.id.recyclerView_rule);
        // Both conditions are needed: the button's prefix gives the user's card status, and a
        // non-empty rules list shows the rules have loaded too.
        Backend.await(() -> text(card.getWindow().getDecorView(), R.id.bt_punch_card).startsWith(status)
                && rules.getAdapter() != null && rules.getAdapter().getItemCount() > 0);
        return screen;
    }

    /** Buys n (1 or 5) cards for tomorrow in the wallet dialog the button opens. */
    static DialogFragment buy(PunchCardActivity card, int button) throws InterruptedException {
        card.findViewById(R.id.bt_punch_card).performClick();
        // The option button picks the purchase and bt_ok confirms it; the dialog is returned so
        // callers can check whether it closed.
        DialogFragment pay = dialog(card, "walletToPayFragment");
        pay.getView().findViewById(button).performClick();
        pay.getView().findViewById(R.id.bt_ok).performClick();
        return pay;
    }

    // ---- punch card ----

    @Test
    public void punchCardBoughtFromWalletCountsDownAndShowsInMyResults() throws Exception {
        // Reading Backend.SERVER forces the Backend class to initialise before logIn; the
        // getClass() result is discarded.
        Backend.SERVER.getClass();
        Backend.logIn("13744000101");
        Backend.SERVER.deposit("13744000101", "10");
        ActivityController<PunchCardActivity> screen = punchCard("参与明日打卡");
        PunchCardActivity card = screen.get();
        View root = card.getWindow().getDecorView();

        DialogFragment pay = buy(card, R.id.bt_2);
        // The button's prefix switches to the countdown once the purchase is stored.
        Backend.await(() -> text(root, R.id.bt_punch_card).startsWith("打卡倒计时"));
        // Either the dialog is being removed or its window is gone; both states count as closed.
        assertTrue(pay.isRemoving() || pay.getDialog() == null);
        Backend.await(() -> "成功打卡0/1次".equals(text(root, R.id.tv_punch_card_count)));

        root.findViewById(R.id.rl_result).performClick();
        MyResultActivity result = open(MyResultActivity.class, started(card));
        View resultRoot = result.getWindow().getDecorView();
        // The result row for a card whose day has not begun reads 待开始.
        awaitRow(result.findViewById(R.id.recyclerView), "待开始");
        Backend.await(() -> "1".equals(text(resultRoot, R.id.tv_join_number)));
        screen.pause().stop().destroy();
    }

    @Test
    public void punchCardNotBoughtWithoutEnoughInWallet() throws Exception {
        Backend.SERVER.getClass();
        Backend.logIn("13744000102");
        ActivityController<PunchCardActivity> screen = punchCard("参与明日打卡");
        PunchCardActivity card = screen.get();

        DialogFragment pay = buy(card, R.id.bt_1);
        // No deposit was made, so the wallet cannot pay for even one card.
        awaitToast("余额不足，请选择其他支付方式");
        // The payment dialog stays open after the refusal so another method can be chosen.
        assertTrue(pay.isAdded());
        screen.pause().stop().destroy();
    }

    /** Buys one card for tomorrow on the punch-card screen, for the logged-in user. */
    static void buyTomorrowsCard() throws InterruptedException {
        ActivityController<PunchCardActivity> screen = punchCard("参与明日打卡");
        buy(screen.get(), R.id.bt_1);
        Backend.await(() -> text(screen.get().getWindow().getDecorView(), R.id.bt_punch_card).startsWith("打卡倒计时"));
        screen.pause().stop().destroy();
    }

    /** The day's ads as the app records them (the ad SDKs serve none here): shown ones, then one's coins collected. */
    static void watchAds(int shown) throws InterruptedException {
        AtomicReference<BaseModel<Wallet>> ad = new AtomicReference<>(), coins = new AtomicReference<>();
        for (int i = 0; i < shown; i++) {
            // Cleared before each call so the wait below passes only on this call's answer.
            ad.set(null);
            HashMap<String, String> show = new HashMap<>();
            show.put("advertisingSource", "3");
            show.put("advertisingPosition", "313");
            show.put("recordType", "2");
            HttpMethods.Companion.getInstance().getMiGold(show, new ProgressSubscriber<>(RuntimeEnvironment.getApplication(), answer(ad), false));
            Backend.await(() -> ad.get() != null);
        }
        HashMap<String, String> collect = new HashMap<>();
        // Coins are collected for the last recorded view only, which needs shown to be at least
        // one; with zero, ad holds no answer.
        collect.put("recordId", ad.get().data.recordId);
        HttpMethods.Companion.getInstance().clickMiGold(collect, new ProgressSubscriber<>(RuntimeEnvironment.getApplication(), answer(coins), false));
        Backend.await(() -> coins.get() != null);
        // On failure the assertion message is the server's msg.
        assertTrue(coins.get().msg, coins.get().isSuccess());
    }

    @Test
    public void punchCardDayShowsProgressThenSettlesAsFailedBesideADoneCardThatIsPaid() throws Exception {
        Backend.SERVER.getClass();
        Backend.logIn("13744000103");
        Backend.SERVER.deposit("13744000103", "10");
        // Each buyer is funded with 10 first; one card's stake, 1.00 as the result rows show, is
        // taken from it.
        buyTomorrowsCard();
        // a second player stakes on the same day
        switchTo("13744000104");
        Backend.SERVER.deposit("13744000104", "10");
        buyTomorrowsCard();

        // the cards' day: the second player watches the ads and collects, the first watches none
        Backend.SERVER.dayPasses("13744000103");
        Backend.SERVER.dayPasses("13744000104");
        // Three views, matching the 0/3 target the progress dialog shows for the other player.
        watchAds(3);
        // Waiting for 打卡完成 confirms the views counted as a done card for this player.
        punchCard("打卡完成").pause().stop().destroy();
        switchTo("13744000103");
        ActivityController<PunchCardActivity> today = punchCard("打卡进度");
        today.get().findViewById(R.id.bt_punch_card).performClick();
        DialogFragment progress = dialog(today.get(), "punchCardProgressFragment");
        // The first player watched nothing, so both progress figures are at zero, of 3 and of 1.
        assertEquals("0/3", text(progress.getView(), R.id.tv_pb_1));
        assertEquals("0/1", text(progress.getView(), R.id.tv_pb_2));
        today.pause().stop().destroy();

        // the day after: the first card failed, the second succeeded, and both are settled
        Backend.SERVER.dayPasses("13744000103");
        Backend.SERVER.dayPasses("13744000104");
        ActivityController<PunchCardActivity> after = punchCard("参与明日打卡");
        View root = after.get().getWindow().getDecorView();
        // All three figures are awaited together, since the settled counts may arrive after the
        // status.
        Backend.await(() -> "失败1人".equals(text(root, R.id.tv_fail_people)) && "成功1人".equals(text(root, R.id.tv_success_people))
                && "成功打卡0/1次".equals(text(root, R.id.tv_punch_card_count)));
        root.findViewById(R.id.rl_result).performClick();
        MyResultActivity result = open(MyResultActivity.class, started(after.get()));
        View row = awaitRow(result.findViewById(R.id.recyclerView), "打卡失败");
        // The failed row shows the lost stake, 1.00.
        assertEquals("1.00", text(row, R.id.tv_money));
        after.pause().stop().destroy();

        // the done card's player wins the failed stake: it and the own stake are paid into the wallet
        switchTo("13744000104");
        ActivityController<PunchCardActivity> won = punchCard("参与明日打卡");
        Backend.await(() -> "成功打卡1/1次".equals(text(won.get().getWindow().getDecorView(), R.id.tv_punch_card_count)));
        won.get().findViewById(R.id.rl_result).performClick();
        MyResultActivity wins = open(MyResultActivity.class, started(won.get()));
        assertEquals("1.00", text(awaitRow(wins.findViewById(R.id.recyclerView), "打卡成功"), R.id.tv_money));
        // 10.00 deposited - 1.00 stake + 1.00 stake returned + 1.00 won from the failed card =
        // 11.00.
        wallet("11.00");
        won.pause().stop().destroy();
    }

    // ---- task list -> task detail ----

    @Test
    public void taskDoneWithScreenshotIsUnderwayUntilApprovedThenDoneAndPaid() throws Exception {
        Backend.SERVER.getClass();
        Backend.logIn("13744000201");
        TaskListActivity tasks = Robolectric.buildActivity(TaskListActivity.class).setup().get();
        BankListAllFragment all = child(tasks.getSupportFragmentManager(), BankListAllFragment.class);
        awaitRow(all.getView().findViewById(R.id.recyclerView), "关注公众号").performClick();
        Intent detail = started(tasks);
        // The task row passes its type to the detail screen as a string extra, "1" for this task.
        assertEquals("1", detail.getStringExtra("type"));
        Bank2Activity bank = open(Bank2Activity.class, detail);
        RecyclerView steps = bank.findViewById(R.id.recyclerView);
        // Waits for the single step row and the title, both filled from the server.
        Backend.await(() -> steps.getChildCount() == 1 && "关注公众号".equals(text(bank.getWindow().getDecorView(), R.id.tv_title)));
        assertEquals("微信搜索米米包并关注", text(steps.getChildAt(0), R.id.tv_msg));

        // no screenshot yet
        bank.findViewById(R.id.bt_submit).performClick();
        // Read right after the click, with no wait.
        assertEquals("凭证不全、请补足", ShadowToast.getTextOfLatestToast());

        // the screenshot: row's upload slot -> popup "从相册中获取" -> ChoicePicActivity -> the album
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        steps.getChildAt(0).findViewById(R.id.iv_up).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.bt_2).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(bank).getNextStartedActivityForResult();
        assertEquals(ChoicePicActivity.class.getName(), pick.intent.getComponent().getClassName());
        // Robolectric does not run the started activity, so the picker is built by hand from the
        // intent the task screen asked for.
        ChoicePicActivity picker = Robolectric.buildActivity(ChoicePicActivity.class, pick.intent).setup().get();
        ShadowActivity.IntentForResult album = shadowOf(picker).getNextStartedActivityForResult();
        // The album's answer is a file URI to the PNG that screenshot() writes; the picker then
        // finishes with its own result.
        shadowOf(picker).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(screenshot())));
        assertTrue(picker.isFinishing());
        // The picker's result code and intent are handed back to the task screen against the
        // original request intent, completing the round trip.
        shadowOf(bank).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        bank.findViewById(R.id.bt_submit).performClick();
        awaitToast("提交成功、请等待");
        assertTrue(bank.isFinishing());

        // under review: underway, not yet paid
        tasks.findViewById(R.id.tv_underway).performClick();
        BankListUnderwayFragment underway = child(tasks.getSupportFragmentManager(), BankListUnderwayFragment.class);
        awaitRow(underway.getView().findViewById(R.id.recyclerView), "关注公众号");
        // Under review the wallet has not moved from 0.00.
        wallet("0.00");

        // approved: done, and its reward is in the wallet
        Backend.SERVER.approveTasks("13744000201");
        // Approval pays the task's 0.50 into the wallet.
        wallet("0.50");
        tasks.findViewById(R.id.tv_done).performClick();
        BankListDoneFragment done = child(tasks.getSupportFragmentManager(), BankListDoneFragment.class);
        View row = awaitRow(done.getView().findViewById(R.id.recyclerView), "关注公众号");
        assertEquals("查看", text(row, R.id.bt_join));
        row.performClick();
        Bank2Activity record = open(Bank2Activity.class, started(tasks));
        // A done task opened again shows its record without the submit button.
        assertEquals(View.GONE, record.findViewById(R.id.bt_submit).getVisibility());

        // nothing is left under review
        tasks.findViewById(R.id.tv_underway).performClick();
        // The underway tab is checked until its adapter reports no items, since it reloads after
        // the switch.
        Backend.await(() -> ((RecyclerView) underway.getView().findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 0);
    }

    @Test
    public void taskRedPacketOpenedFromTaskIsGrabbedAndLeadsBackToTask() throws Exception {
        Backend.SERVER.getClass();
        Backend.logIn("13744000202");
        TaskListActivity tasks = Robolectric.buildActivity(TaskListActivity.class).setup().get();
        BankListAllFragment all = child(tasks.getSupportFragmentManager(), BankListAllFragment.class);
        awaitRow(all.getView().findViewById(R.id.recyclerView), "试玩小游戏").performClick();
        Bank2Activity bank = open(Bank2Activity.class, started(tasks));
        View packet = bank.findViewById(R.id.iv_red_packet);
        // The packet icon is awaited because it appears only once the task's data has arrived.
        Backend.await(() -> packet.getVisibility() == View.VISIBLE);

        packet.performClick();
        TaskRedPacketDetailActivity detail = open(TaskRedPacketDetailActivity.class, started(bank));
        DialogFragment grab = dialog(detail, "taskRedPacketFragment");
        assertEquals("试玩小游戏领红包", text(grab.getView(), R.id.tv_1));
        grab.getView().findViewById(R.id.bt_check).performClick();
        Backend.await(() -> grab.getView().findViewById(R.id.rl_check).getVisibility() == View.VISIBLE);
        // Only a positive amount is required, so the test does not fix the grabbed sum.
        assertTrue(Double.parseDouble(text(grab.getView(), R.id.tv_money)) > 0);

        TextView toTask = detail.findViewById(R.id.bt_right);
        assertEquals("去做任务", toTask.getText().toString());
        toTask.performClick();
        // peekNextStartedActivity leaves the intent in place while waiting, so started(detail) can
        // still take it afterwards.
        Backend.await(() -> shadowOf(detail).peekNextStartedActivity() != null
                && Bank2Activity.class.getName().equals(shadowOf(detail).peekNextStartedActivity().getComponent().getClassName()));
        // The task screen is asked for by the task's id, "3" here.
        assertEquals("3", started(detail).getStringExtra("taskId"));
    }

    static File screenshot() throws Exception {
        // Writes a 20x20 PNG into the cache directory under a fixed name, replacing any earlier
        // file; PNG is lossless, so the quality argument 100 has no effect.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        // try-with-resources closes the stream before the file is returned, so the image is fully
        // written when the picker reads it.
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
