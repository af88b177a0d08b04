/*
 * These are Robolectric tests that drive the wallet, withdrawal, message, coin-exchange and
 * home-task screens end to end against the Backend server object, then check what each screen
 * shows. Shared helpers build a user step by step: a login, then an ID check, then a deposit, then
 * an Alipay binding, then cash-outs. Each helper leaves the server in the state the next one
 * needs, so they must be called in that order. Server answers arrive asynchronously, so every read
 * of loaded data goes through Backend.await, and the main looper is idled before fragments or
 * dialogs are looked up. Started screens are taken one at a time from each activity's queue of
 * started intents, so each started intent is consumed exactly once.
 */
package ixrovik.mimibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ixrovik.mimibao.Screens.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ixrovik.mimibao.ui.AuthenticationActivity;
import ixrovik.mimibao.ui.Bank2Activity;
import ixrovik.mimibao.ui.BindPayModeActivity;
import ixrovik.mimibao.ui.CashingActivity;
import ixrovik.mimibao.ui.CashingStatusDetailActivity;
import ixrovik.mimibao.ui.DepositRecordActivity;
import ixrovik.mimibao.ui.HomeFragment;
import ixrovik.mimibao.ui.MessageActivity;
import ixrovik.mimibao.ui.MessageDetailActivity;
import ixrovik.mimibao.ui.MessageFragment;
import ixrovik.mimibao.ui.MiActivity2;
import ixrovik.mimibao.ui.MyWalletActivity;
import ixrovik.mimibao.ui.WaitActivity;
import ixrovik.mimibao.ui.WalletRecordActivity;

/**
 * My wallet (balance, records, record detail), withdrawing to Alipay, the withdrawal queue, the
 * messages about a paid withdrawal and a rewarded task, exchanging coins and withdrawing a coin task, the home task video.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

    /**
     * Runs before every test and throws away the result of port(), so the call is made only for
     * its effect on the Backend server.
     */
    @Before
    public void appTalksToTheBackendStandIn() {
        Backend.SERVER.port();
    }

    /**
     * Removes and returns the oldest intent this activity started, or null when it started none,
     * so a second call sees the next intent in the queue.
     */
    private static Intent started(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** The screen from opens once a server answer arrives (the last one started, as Robolectric keeps them). */
    private static Intent startedOnAnswer(Activity from, Class<?> screen) throws Exception {
        // peekNextStartedActivity reads the queue without taking from it, so the wait can keep
        // polling until the screen at the front is the expected class; only then does started()
        // consume that intent.
        Backend.await(() -> shadowOf(from).peekNextStartedActivity() != null
                && screen.getName().equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()));
        return started(from);
    }

    private static View dialog(FragmentActivity host, String tag) {
        // Idling the main looper lets pending fragment transactions commit; otherwise
        // findFragmentByTag can miss a dialog that was just shown. A missing tag or a dialog with
        // no view makes this line throw.
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag)).requireView();
    }

    /**
     * Scans only the top-level fragments of the host's support manager and returns the first one
     * of the requested type. It returns null when none has been attached yet, which is why callers
     * use it as an await condition.
     */
    private static <T extends Fragment> T fragment(FragmentActivity host, Class<T> type) {
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The newest row of the message screen's system tab (MessageFragment), titled title, opened into its detail. */
    private static MessageDetailActivity announced(String title) throws Exception {
        // setup() takes the screen through create, start and resume. Its message tab is attached
        // later, so the next line waits for it.
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        Backend.await(() -> fragment(messages, MessageFragment.class) != null);
        View message = row(fragment(messages, MessageFragment.class).requireView().findViewById(R.id.recyclerView), 0);
        assertEquals(title, text(message, R.id.tv_message_title));
        message.performClick();
        MessageDetailActivity detail = open(MessageDetailActivity.class, started(messages));
        // The detail screen fills in its fields from a server answer, so reads of it wait until
        // its type label shows the expected title.
        Backend.await(() -> title.equals(text(detail, R.id.tv_type)));
        return detail;
    }

    /** The list's row at position, once the list holds at least position + 1 rows. */
    private static View row(RecyclerView list, int position) throws Exception {
        // Waits for an adapter that holds at least position + 1 items. For position 0, that means
        // at least one row has arrived from the server.
        Backend.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        return laidOut(list, position);
    }

    private static View laidOut(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric has no real window, so the list is measured and laid out by hand into a 1080
        // by 5000 box. Without this, no view holder is bound and findViewHolderForAdapterPosition
        // returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Logs in and passes the real-name check with an ID number of this phone's own. */
    private static void verifiedUser(String phone, String name) throws Exception {
        Backend.logIn(phone);
        // An 11-digit phone gives four digits from substring(7), so the ID base is 17 digits long
        // and unique to each test phone.
        String id = "1101011990030" + phone.substring(7);
        int sum = 0;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        // Computes the weighted mod-11 check character of an 18-digit resident ID. For example,
        // phone 13711000002 gives base 11010119900300002, and the weighted sum is 121. 121 % 11 is
        // 0, which picks '1', so the full number is 110101199003000021.
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * w[i];
        }
        AuthenticationActivity auth = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        type(auth, R.id.et_name, name);
        type(auth, R.id.et_num, id + "10X98765432".charAt(sum % 11));
        auth.findViewById(R.id.bt_check).performClick();
        // The authentication screen finishing is taken as the sign that the server accepted the
        // name and number.
        Backend.await(auth::isFinishing);
    }

    /** From the wallet's withdraw button, choosing Alipay, to the bind screen it opens. */
    private static BindPayModeActivity chooseAlipay(FragmentActivity host) {
        // The wallet's withdraw button shows the pay-choice dialog under this tag. Picking the
        // Alipay row and then OK starts the bind screen.
        View choose = dialog(host, "choosePayFragment");
        choose.findViewById(R.id.rl_ali).performClick();
        choose.findViewById(R.id.bt_ok).performClick();
        return open(BindPayModeActivity.class, started(host));
    }

    /** Withdraws yuan on the cash-out screen the bind screen opens for an Alipay account. */
    private static void cashOut(String balance, String account, String yuan) throws Exception {
        // Builds the intent the bind screen would send. walletBalance must match the balance the
        // server holds at that moment, isWX false selects Alipay, and userAppName carries the
        // bound account.
        Intent intent = new Intent().setClassName("ixrovik.mimibao", CashingActivity.class.getName())
                .putExtra("walletBalance", balance).putExtra("isWX", false).putExtra("userAppName", account);
        CashingActivity cash = open(CashingActivity.class, intent);
        type(cash, R.id.et_money, yuan);
        cash.findViewById(R.id.bt_ok).performClick();
        // The result panel turns visible only once the server has answered the cash-out, so later
        // steps see the new balance.
        Backend.await(() -> cash.findViewById(R.id.ll_result).getVisibility() == View.VISIBLE);
    }

    /** A verified user with 10 yuan who bound this Alipay account on the way to withdrawing (as a withdrawal does). */
    private static void boundToAlipay(String phone, String name, String account) throws Exception {
        verifiedUser(phone, name);
        // The 10-yuan deposit is what the wallet balance check on the next line expects.
        Backend.SERVER.deposit(phone, "10");
        MyWalletActivity wallet = wallet("10.00");
        wallet.findViewById(R.id.bt_deposit).performClick();
        BindPayModeActivity bind = chooseAlipay(wallet);
        type(bind, R.id.et_num, account);
        bind.findViewById(R.id.bt_ok).performClick();
        // Waits for the bind answer to open the cash-out screen. The intent is consumed and the
        // screen is never built, so no withdrawal happens here.
        startedOnAnswer(bind, CashingActivity.class);
    }

    @Test
    public void walletShowsTheBalanceAndRecordsAndOpensARecordsDetail() throws Exception {
        Backend.logIn("13711000001");
        Backend.SERVER.deposit("13711000001", "10");
        MyWalletActivity wallet = wallet("10.00");

        // Row 0 is the only record after a single deposit.
        View record = row(wallet.findViewById(R.id.recyclerView), 0);
        assertEquals("充值", text(record, R.id.tv_title));
        assertEquals("+10.00元", text(record, R.id.tv_money));
        assertEquals("[活动收益]", text(record, R.id.tv_tip));
        record.performClick();
        // Tapping a record opens its detail screen. The list shows the income type in brackets,
        // and the detail shows it bare.
        CashingStatusDetailActivity detail = open(CashingStatusDetailActivity.class, started(wallet));
        assertEquals("活动收益", text(detail, R.id.tv_type));
        assertEquals("+10.00元", text(detail, R.id.tv_money));

        // rl_record opens the full record list, which is expected to show the same deposit.
        wallet.findViewById(R.id.rl_record).performClick();
        WalletRecordActivity all = open(WalletRecordActivity.class, started(wallet));
        View listed = row(all.findViewById(R.id.recyclerView), 0);
        assertEquals("+10.00元", text(listed, R.id.tv_money));
        assertEquals("[活动收益]", text(listed, R.id.tv_status_type));
    }

    @Test
    public void verifiedUserWithdrawsToANewAlipayAccountAndTheWalletShowsIt() throws Exception {
        verifiedUser("13711000002", "王五");
        Backend.SERVER.deposit("13711000002", "10");
        MyWalletActivity wallet = wallet("10.00");
        wallet.findViewById(R.id.bt_deposit).performClick();
        BindPayModeActivity bind = chooseAlipay(wallet);
        // the account holder is the verified name; the account itself is typed
        assertEquals("王五", text(bind, R.id.et_name));
        bind.findViewById(R.id.bt_ok).performClick();
        // With the account field still empty, OK only raises this toast and starts no screen.
        assertEquals("支付宝账号不能为空", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.et_num, "wangwu@alipay.example");
        bind.findViewById(R.id.bt_ok).performClick();

        CashingActivity cash = open(CashingActivity.class, startedOnAnswer(bind, CashingActivity.class));
        assertEquals("支付宝  wangwu@alipay.example", text(cash, R.id.tv_account));
        // 12 is more than the 10-yuan balance, so the screen rejects it with a toast and sends no
        // request.
        type(cash, R.id.et_money, "12");
        cash.findViewById(R.id.bt_ok).performClick();
        assertEquals("提现金额不能大于可提现余额", ShadowToast.getTextOfLatestToast());
        type(cash, R.id.et_money, "3");
        cash.findViewById(R.id.bt_ok).performClick();
        Backend.await(() -> cash.findViewById(R.id.ll_result).getVisibility() == View.VISIBLE);
        assertEquals("3元", text(cash, R.id.tv_result_money));

        // After withdrawing 3 of 10 yuan, the wallet must show 7.00. The newest record is the
        // queued withdrawal.
        View record = row(wallet("7.00").findViewById(R.id.recyclerView), 0);
        assertEquals("提现到支付宝", text(record, R.id.tv_title));
        assertEquals("-3.00元", text(record, R.id.tv_money));
        assertEquals("排队中，请耐心等待", text(record, R.id.tv_cashing_msg));
    }

    /** The queue position WaitActivity shows for the wallet record at position. */
    private static int queuePosition(MyWalletActivity wallet, int position) throws Exception {
        row(wallet.findViewById(R.id.recyclerView), position).performClick();
        WaitActivity wait = open(WaitActivity.class, started(wallet));
        // Captures the digits of the place number from the waiting screen's text.
        Pattern shown = Pattern.compile("您当前已排到(\\d+)位");
        Backend.await(() -> shown.matcher(text(wait, R.id.tv_num)).find());
        // The matcher used inside the await lambda is not kept, so the text is matched again.
        // find() must succeed before group(1) can be read.
        Matcher m = shown.matcher(text(wait, R.id.tv_num));
        m.find();
        return Integer.parseInt(m.group(1));
    }

    @Test
    public void queuedWithdrawalsShowTheirPlaceInTheQueue() throws Exception {
        boundToAlipay("13711000003", "赵六", "zhaoliu@alipay.example");
        // The two cash-outs pass the balance left at each step: 10.00 before the first, then 9.00
        // after withdrawing 1. Their total of 3 leaves 7.00.
        cashOut("10.00", "zhaoliu@alipay.example", "1");
        cashOut("9.00", "zhaoliu@alipay.example", "2");

        MyWalletActivity after = wallet("7.00");
        // Row 1 holds the earlier 1-yuan withdrawal and row 0 the later 2-yuan one. The later one
        // must stand exactly one place behind the earlier one.
        int first = queuePosition(after, 1);
        assertEquals(first + 1, queuePosition(after, 0));
    }

    @Test
    public void paidWithdrawalIsAnnouncedAndItsMessageShowsTheWithdrawal() throws Exception {
        boundToAlipay("13711000004", "孙七", "sunqi@alipay.example");
        cashOut("10.00", "sunqi@alipay.example", "2.5");
        // payOut marks the queued withdrawal as paid, which produces the system message read next.
        // The 2.5 yuan is expected back formatted to two places as 2.50.
        Backend.SERVER.payOut("13711000004");

        MessageDetailActivity detail = announced("提现成功");
        assertEquals("2.50", text(detail, R.id.tv_money));
        assertEquals("支付宝", text(detail, R.id.tv_deposit_type));
        assertTrue(text(detail, R.id.tv_order).startsWith("TX"));
    }

    @Test
    public void rewardedTaskIsAnnouncedAndItsMessageShowsTheTask() throws Exception {
        Backend.logIn("13711000007");
        Application app = RuntimeEnvironment.getApplication();
        // Granting both permissions lets the upload flow reach the picker instead of stopping at a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File shot = new File(app.getCacheDir(), "followed.png");
        // Writes a 64 by 64 PNG into the cache directory. Its path is returned as the picked
        // screenshot.
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the task list opens a task this way; task "2" asks for one screenshot
        Intent task = new Intent(app, Bank2Activity.class).putExtra("type", "1").putExtra("taskId", "2");
        Bank2Activity bank = Robolectric.buildActivity(Bank2Activity.class, task).setup().get();
        row(bank.findViewById(R.id.recyclerView), 0).findViewById(R.id.iv_up).performClick();
        // bt_2 in the popup starts the picker activity. Its intent is then answered with result
        // code 200 and the pic_path extra the screen reads.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.bt_2).performClick();
        shadowOf(bank).receiveResult(started(bank), 200, new Intent().putExtra("pic_path", shot.getPath()));
        bank.findViewById(R.id.bt_submit).performClick();
        // The task screen finishes once the submission is accepted. Only after that does
        // approveTasks reward it, producing the message.
        Backend.await(bank::isFinishing);
        Backend.SERVER.approveTasks("13711000007");

        MessageDetailActivity detail = announced("任务奖励");
        assertEquals("关注公众号", text(detail, R.id.tv_time));
        assertEquals("0.50", text(detail, R.id.tv_money));
        assertEquals("零钱", text(detail, R.id.tv_pay));
    }

    @Test
    public void coinsAreExchangedIntoTheWalletAndAReachedCoinTaskIsWithdrawn() throws Exception {
        verifiedUser("13711000005", "周八");
        // With 305 coins, the screen is expected to show 300 exchangeable and 5 remaining.
        Backend.SERVER.gold("13711000005", 305);
        ActivityController<MiActivity2> screen = Robolectric.buildActivity(MiActivity2.class).setup();
        MiActivity2 coins = screen.get();
        Backend.await(() -> "5".equals(text(coins, R.id.tv_residue_mi)));
        assertEquals("300", text(coins, R.id.tv_can_residue_mi));
        RecyclerView tasks = coins.findViewById(R.id.recyclerView);
        // the 0.30 yuan task is not reached before the exchange: its button does nothing
        row(tasks, 0).findViewById(R.id.tv_seckill).performClick();
        // Before the exchange, tapping the task opens no pay-choice dialog.
        assertNull(coins.getSupportFragmentManager().findFragmentByTag("choosePayFragment"));

        coins.findViewById(R.id.bt_conversion).performClick();
        dialog(coins, "myDialogFragment").findViewById(R.id.bt_ok).performClick();
        Backend.await(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
        // Advances the main looper clock by ten seconds so that delayed work started by the
        // exchange runs before the counters are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Backend.await(() -> "5".equals(text(coins, R.id.tv_residue_mi)) && "0".equals(text(coins, R.id.tv_can_residue_mi)));
        coins.findViewById(R.id.tv_right).performClick();
        DepositRecordActivity record = open(DepositRecordActivity.class, started(coins));
        View exchange = row(record.findViewById(R.id.recyclerView), 0);
        assertEquals("300个", text(exchange, R.id.tv_deposit_num));
        // The 300 exchanged coins are recorded as 0.30 yuan.
        assertEquals("0.30元", text(exchange, R.id.tv_bank_sum_money));

        // the reached task is withdrawn to a newly bound Alipay account straight from the bind screen
        row(tasks, 0).findViewById(R.id.tv_seckill).performClick();
        BindPayModeActivity bind = chooseAlipay(coins);
        type(bind, R.id.et_num, "zhouba@alipay.example");
        bind.findViewById(R.id.bt_ok).performClick();
        Backend.await(bind::isFinishing);
        // laidOut is used instead of row because the row exists already. A done task shows iv_type
        // and hides its withdraw button.
        Backend.await(() -> laidOut(tasks, 0).findViewById(R.id.iv_type).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(tasks, 0).findViewById(R.id.tv_seckill).getVisibility());
        // The wallet is back to 0.00 because the 0.30 yuan from the exchange went to the
        // withdrawal.
        wallet("0.00");

        // a second exchange on the same screen runs its counters again and then reloads them
        Backend.SERVER.gold("13711000005", 203);
        // Clears the first exchange's toast. Without this, the next wait would pass at once on the
        // old "兑换成功".
        ShadowToast.reset();
        coins.findViewById(R.id.bt_conversion).performClick();
        dialog(coins, "myDialogFragment").findViewById(R.id.bt_ok).performClick();
        Backend.await(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // After this exchange, the screen is expected to show 8 remaining and nothing left to
        // exchange.
        Backend.await(() -> "8".equals(text(coins, R.id.tv_residue_mi)) && "0".equals(text(coins, R.id.tv_can_residue_mi)));
        // the coin screen stays subscribed to RxBus until destroyed
        screen.pause().stop().destroy();
    }

    @Test
    public void homeTaskButtonRecordsTheAdClickButNamesNoAdSourceSoNoVideoOrCoinsFollow() throws Exception {
        Backend.logIn("13711000006");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.await(() -> fragment(main, HomeFragment.class) != null);
        HomeFragment tab = fragment(main, HomeFragment.class);
        tab.requireView().findViewById(R.id.iv_task).performClick();
        // Idling commits the video dialog, which the home tab shows in its own child fragment
        // manager.
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) tab.getChildFragmentManager().findFragmentByTag("videoFragment")).requireView()
                .findViewById(R.id.bt_go).performClick();
        // Tapping go is expected to close the dialog. The next check confirms that no coin dialog
        // opens on the activity.
        Backend.await(() -> tab.getChildFragmentManager().findFragmentByTag("videoFragment") == null);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("miGoldFragment"));

        ActivityController<MiActivity2> screen = Robolectric.buildActivity(MiActivity2.class).setup();
        // A fresh coin screen showing 0 remaining and 0 exchangeable confirms that the ad click
        // earned no coins.
        Backend.await(() -> "0".equals(text(screen.get(), R.id.tv_residue_mi)));
        assertEquals("0", text(screen.get(), R.id.tv_can_residue_mi));
        screen.pause().stop().destroy();
    }
}
