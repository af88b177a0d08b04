/*
 * Drives the app's social screens under Robolectric against the Backend server object. Each test
 * logs users in through Backend, moves between them with switchTo, and opens real activities and
 * fragments. It waits with Backend.await until server answers reach the views, then asserts on
 * texts, started intents and toasts. Private helpers wrap the shared steps: finding top-level
 * fragments, waiting for a tagged dialog, opening the me tab, binding a referrer through search
 * and confirm, picking a team tab by its type argument, and sending a red packet to comment on.
 * Opening the me tab also sets the main field that later started(main) calls read.
 */
package ixrovik.mimibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ixrovik.mimibao.Screens.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ixrovik.mimibao.http.HttpMethods;
import ixrovik.mimibao.http.ProgressSubscriber;
import ixrovik.mimibao.mvp.model.BaseModel;
import ixrovik.mimibao.mvp.model.Comment;
import ixrovik.mimibao.mvp.model.ForumList;
import ixrovik.mimibao.ui.AttentionActivity;
import ixrovik.mimibao.ui.BindNextUserActivity;
import ixrovik.mimibao.ui.BuyVipActivity;
import ixrovik.mimibao.ui.CommentMessageFragment;
import ixrovik.mimibao.ui.EarningsListActivity2;
import ixrovik.mimibao.ui.FansActivity;
import ixrovik.mimibao.ui.ForumDetailActivity;
import ixrovik.mimibao.ui.GroupFragment2;
import ixrovik.mimibao.ui.GroupUserActivity;
import ixrovik.mimibao.ui.HomeFragment;
import ixrovik.mimibao.ui.MeFragment;
import ixrovik.mimibao.ui.MessageActivity;
import ixrovik.mimibao.ui.MessageFragment;
import ixrovik.mimibao.ui.SystemMessageActivity;
import ixrovik.mimibao.ui.UserInfoActivity;
import ixrovik.mimibao.ui.VipCentreActivity;
import ixrovik.mimibao.ui.WebActivity;
import ixrovik.mimibao.utils.InfoUtils;

/**
 * Buying VIP, the VIP centre, invite friends, my team and binding a referrer, fans / follows / a
 * user's profile, messages (comment replies, system messages, their times), home notice bar.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {

    @Before
    public void appTalksToTheBackendStandIn() {
        // Reading Backend.SERVER forces the Backend class to initialise before the test body runs,
        // so the server object exists before any screen sends a request; the result of port() is
        // discarded.
        Backend.SERVER.port();
    }

    // ---- helpers ----

    private static <T extends Fragment> List<T> fragments(FragmentActivity host, Class<T> type) {
        // Calling idle() before reading the list lets queued work run first, so fragments added by
        // pending transactions are included.
        idle();
        List<T> out = new ArrayList<>();
        // Only the activity's top-level fragments are scanned, not child managers; the result
        // keeps the manager's order and is an empty list, not null, when nothing matches.
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                out.add(type.cast(f));
            }
        }
        return out;
    }

    private static DialogFragment dialog(androidx.fragment.app.FragmentManager fm, String tag) throws InterruptedException {
        // Waits until a fragment with the tag is registered; the cast then throws
        // ClassCastException if that fragment is not a DialogFragment.
        Backend.await(() -> fm.findFragmentByTag(tag) != null);
        return (DialogFragment) fm.findFragmentByTag(tag);
    }

    private static String name(String phone) {
        // Builds the display name the server gives a user from the digits after the seventh, e.g.
        // 13722041002 -> substring(7) is 1002 -> 用户1002; a phone shorter than seven characters
        // makes substring throw.
        return "用户" + phone.substring(7);
    }

    /**
     * Set by openMeTab and by the home-notice test; later started(main) calls read launches from
     * it, so it must be assigned before them.
     */
    private MainActivity main;

    /** The me tab of the logged-in user, once it shows the server's answer. */
    private View openMeTab(String phone) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the main screen's first fragment before the bottom bar is used.
        Backend.await(() -> !fragments(main, HomeFragment.class).isEmpty());
        main.findViewById(R.id.rl_me).performClick();
        idle();
        View me = fragments(main, MeFragment.class).get(0).requireView();
        // Matching tv_name against name(phone) shows that the tab holds the logged-in user's
        // server data and not earlier or placeholder text.
        Backend.await(() -> text(me, R.id.tv_name).equals(name(phone)));
        return me;
    }

    /** The logged-in user binds the user with referrer's phone as referrer on the bind screen; it closes. */
    private static void bindReferrer(Intent bindIntent, String referrer) throws InterruptedException {
        BindNextUserActivity bind = open(BindNextUserActivity.class, bindIntent);
        EditText search = bind.findViewById(R.id.et_search);
        search.setText(referrer);
        // The search is triggered through the editor action, as the keyboard's search key would;
        // the result row rl_user becomes visible only after the server answers.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Backend.await(() -> bind.findViewById(R.id.rl_user).getVisibility() == View.VISIBLE);
        assertEquals(name(referrer), text(bind, R.id.tv_title));
        bind.findViewById(R.id.bt_bind).performClick();
        // The confirm dialog quotes the referrer's phone; only its OK button performs the bind,
        // after which the screen finishes and toasts.
        DialogFragment ask = dialog(bind.getSupportFragmentManager(), "myDialogFragment");
        assertEquals("确定绑定" + referrer + "为上级吗？", text(ask.requireView(), R.id.tv_content));
        ask.requireView().findViewById(R.id.bt_ok).performClick();
        // Waiting for isFinishing instead of a fixed delay ties the step to the server's answer.
        Backend.await(bind::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
    }

    private static GroupFragment2 tab(EarningsListActivity2 team, int type) {
        for (GroupFragment2 f : fragments(team, GroupFragment2.class)) {
            // Tabs are told apart by their type argument; the tests treat 0 as the direct team
            // tab. No match fails the test with an AssertionError naming the missing type.
            if (f.requireArguments().getInt("type") == type) {
                return f;
            }
        }
        throw new AssertionError("no team tab " + type);
    }

    /** A red packet sent with the app's own calls as the logged-in user, paid from the wallet; its id. */
    private static String packet(String title) throws InterruptedException {
        // Builds the same request map the app sends when a packet is created; the total of 3 is
        // paid from the wallet, so callers deposit first (the messages test deposits 10).
        HashMap<String, String> add = new HashMap<>();
        add.put("packetTitle", title);
        add.put("packetContent", title);
        add.put("totalMoney", "3");
        add.put("packetNum", "3");
        add.put("packetCategory", "0");
        add.put("packetType", "0");
        add.put("packetLat", "30.5728");
        add.put("packetLng", "104.0668");
        add.put("imgUrl", "http://images.example/p.png");
        // Delegates to PacketJobsTest so both classes create packets the same way; the returned id
        // is what a forum post attaches to.
        return PacketJobsTest.sentFromWallet(add);
    }

    // ---- VIP ----

    @Test
    public void buyVipShowsTheYearCardPriceAndPerksAndOrdersItForWeChatPay() throws Exception {
        // Each test uses its own phone numbers, so users and their relations on the server do not
        // carry over between tests.
        Backend.logIn("13722038001");
        View me = openMeTab("13722038001");
        // A newly logged-in user starts at the ordinary tier, which the me tab shows before any
        // purchase.
        assertEquals("普通会员", text(me, R.id.tv_vip));
        me.findViewById(R.id.iv_buy_vip).performClick();
        BuyVipActivity buy = open(BuyVipActivity.class, started(main));

        // the year card (99.00 for 12 months) as a monthly price, rounded to one place
        Backend.await(() -> text(buy, R.id.tv_describe).contains("￥"));
        // 99.00 / 12 = 8.25, which the description shows as 8.3; the run of spaces is part of the
        // expected text.
        assertEquals("米米包尊享会员年卡        低至￥8.3/月", text(buy, R.id.tv_describe));
        // The perk list fills from the server, so the row is awaited before it is clicked.
        awaitRow(buy.findViewById(R.id.recyclerView), "话费返现").performClick();
        Intent perk = started(buy);
        assertEquals(WebActivity.class.getName(), perk.getComponent().getClassName());
        assertEquals("https://www.appsite.example/vip/phone.html", perk.getStringExtra("content"));

        // a VIP order cannot be paid from the wallet: WeChat is chosen, the order is made, and WeChat is missing here
        buy.findViewById(R.id.bt_buy).performClick();
        // The payment chooser is looked up on the activity's own manager, not a child manager.
        DialogFragment pay = dialog(buy.getSupportFragmentManager(), "payForFragment");
        // rl_wallet being GONE is the check that the wallet option is withheld for this order.
        assertEquals(View.GONE, pay.requireView().findViewById(R.id.rl_wallet).getVisibility());
        pay.requireView().findViewById(R.id.bt_ok).performClick();
        awaitToast("您还未安装微信客户端");
        // After the missing-client toast the dialog is expected to close by itself; waiting for
        // !isAdded covers that removal.
        Backend.await(() -> !pay.isAdded());
    }

    @Test
    public void vipCentreShowsTheLevelTheTeamsProgressAndItsPerks() throws Exception {
        Backend.logIn("13722039001");
        // The second user logs in next so it can bind the first as referrer; switchTo changes who
        // is logged in for the screens that follow.
        switchTo("13722039002");
        View me = openMeTab("13722039002");
        me.findViewById(R.id.rl_invite).performClick();
        EarningsListActivity2 team = open(EarningsListActivity2.class, started(main));
        // The bind button on the direct tab launches the bind screen, whose intent is passed
        // straight to bindReferrer.
        tab(team, 0).requireView().findViewById(R.id.bt_bind).performClick();
        bindReferrer(started(team), "13722039001");
        // Raising both users on the server after the bind gives the referrer one direct member at
        // its own tier, which the centre counts below.
        Backend.SERVER.vip("13722039002", "1");
        Backend.SERVER.vip("13722039001", "1");

        switchTo("13722039001");
        View vipMe = openMeTab("13722039001");
        // tv_vip reads 创客 only once the me tab has reloaded the raised tier, so the wait keeps the
        // test from asserting on stale text.
        Backend.await(() -> text(vipMe, R.id.tv_vip).equals("创客"));
        vipMe.findViewById(R.id.iv_buy_vip).performClick();
        VipCentreActivity centre = open(VipCentreActivity.class, started(main));

        // a 创客 with one direct 创客 below: one of the five direct and fifty related members needed for 经理
        Backend.await(() -> text(centre, R.id.tv_directly_num).endsWith("创客"));
        assertEquals("创客", text(centre, R.id.tv_type));
        assertEquals("1/5创客", text(centre, R.id.tv_directly_num));
        assertEquals("1/50创客", text(centre, R.id.tv_relevance_num));
        RecyclerView cards = centre.findViewById(R.id.recyclerView);
        View first = awaitRow(cards, "创客特权");
        awaitRow(first.findViewById(R.id.recyclerView), "米币翻倍").performClick();
        Intent perk = started(centre);
        assertEquals(WebActivity.class.getName(), perk.getComponent().getClassName());
        assertEquals("https://www.appsite.example/vip/gold.html", perk.getStringExtra("content"));

        // each card the pager settles on lists its own tier's perks
        String[] perks = {"米币翻倍", "团队奖励", "合伙人分红"};
        // Positions 2 then 0 check scrolling away from the first card and back again; each
        // position also indexes perks, so the card order must match the array.
        for (int card : new int[] {2, 0}) {
            cards.smoothScrollToPosition(card);
            // Idling the main looper for one simulated second lets the smooth scroll finish before
            // the holder is looked up; otherwise the card may not be laid out and the holder would
            // be null.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            List<String> shown = texts(cards.findViewHolderForAdapterPosition(card).itemView);
            // The failure message carries the position and the texts found, so a failing card
            // shows what it listed.
            assertTrue(card + " " + shown, shown.contains(perks[card]));
        }
    }

    // ---- invite ----

    @Test
    public void inviteSheetOffersTheMiniProgramAndSaysWeChatIsMissing() throws Exception {
        Backend.logIn("13722040001");
        View me = openMeTab("13722040001");
        me.findViewById(R.id.rl_open).performClick();
        // The share sheet lives in the me fragment's child manager, so it is looked up there and
        // not on main.
        DialogFragment share = dialog(fragments(main, MeFragment.class).get(0).getChildFragmentManager(), "shareFragment");
        assertEquals(View.VISIBLE, share.requireView().findViewById(R.id.ll_2).getVisibility());
        // The share URL ends with the logged-in user's id from InfoUtils, so an invite names that
        // user as the agent.
        assertEquals("https://server.example/xl-interface/home/web/shareLogin?agentId=" + InfoUtils.getID(),
                share.requireArguments().getString("shareUrl"));
        // the mini-program card is fetched from the server with its thumbnail, then meant for WeChat
        share.requireView().findViewById(R.id.rl_share_wx_mini_app).performClick();
        awaitToast("您还未安装微信客户端");
        // Clearing the toast record makes the next assertion depend only on the second button's
        // toast, not the one just seen.
        ShadowToast.reset();
        share.requireView().findViewById(R.id.rl_share_wx).performClick();
        // This toast is read straight after the click, with no wait.
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    // ---- team ----

    @Test
    public void memberBindsAReferrerWhoSeesThemInTheDirectTeam() throws Exception {
        Backend.logIn("13722041001");
        switchTo("13722041002");
        View me = openMeTab("13722041002");
        me.findViewById(R.id.rl_invite).performClick();
        // The controller is kept, not just the activity, so the screen can be paused and resumed
        // around the bind screen as a real trip away and back would do.
        ActivityController<EarningsListActivity2> screen = Robolectric.buildActivity(EarningsListActivity2.class, started(main)).setup();
        EarningsListActivity2 team = screen.get();
        View direct = tab(team, 0).requireView();
        // 暂无推荐人 is the direct tab's text while no referrer is bound.
        Backend.await(() -> text(direct, R.id.tv_name).equals("暂无推荐人"));
        direct.findViewById(R.id.bt_bind).performClick();
        screen.pause();
        bindReferrer(started(team), "13722041001");

        // back on the team screen the referrer shows, and can be called
        screen.resume();
        Backend.await(() -> text(direct, R.id.tv_name).equals(name("13722041001")));
        // Once a referrer exists the same button is relabelled to contact them, so the next click
        // opens a call dialog instead of the bind screen.
        assertEquals("联系TA", text(direct, R.id.bt_bind));
        direct.findViewById(R.id.bt_bind).performClick();
        // This dialog sits in the tab fragment's child manager, unlike the bind confirmation on
        // the activity's manager.
        DialogFragment call = dialog(tab(team, 0).getChildFragmentManager(), "myDialogFragment");
        call.requireView().findViewById(R.id.bt_ok).performClick();
        Intent dial = started(team);
        // ACTION_DIAL with a tel: URI only fills in the dialer, so the test checks the number and
        // no call is placed.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13722041001", dial.getDataString());

        // the referrer counts one ordinary member in the direct team and lists them
        switchTo("13722041001");
        // Opened with a plain intent, now as the referrer.
        EarningsListActivity2 mine = open(EarningsListActivity2.class, new Intent(RuntimeEnvironment.getApplication(), EarningsListActivity2.class));
        View mineDirect = tab(mine, 0).requireView();
        // The first counter reads 1人 for the one bound ordinary member; the second stays at 0人.
        Backend.await(() -> text(mineDirect, R.id.tv_people_1).equals("1人"));
        assertEquals("0人", text(mineDirect, R.id.tv_people_2));
        mineDirect.findViewById(R.id.rl_1).performClick();
        Intent level = started(mine);
        // The first counter row launches the member list with type 0 and userLevel "1"; -1 is only
        // the fallback for a missing extra.
        assertEquals(0, level.getIntExtra("type", -1));
        assertEquals("1", level.getStringExtra("userLevel"));
        GroupUserActivity members = open(GroupUserActivity.class, level);
        assertEquals("普通会员", text(members, R.id.tv_title));
        awaitRow(members.findViewById(R.id.recyclerView), name("13722041002"));
    }

    @Test
    public void aMemberBelowCannotBeBoundAsReferrer() throws Exception {
        Backend.logIn("13722041101");
        switchTo("13722041102");
        EarningsListActivity2 team = open(EarningsListActivity2.class, new Intent(RuntimeEnvironment.getApplication(), EarningsListActivity2.class));
        tab(team, 0).requireView().findViewById(R.id.bt_bind).performClick();
        // The second user first makes the first its referrer, so the first user's later attempt
        // targets someone below it.
        bindReferrer(started(team), "13722041101");

        switchTo("13722041101");
        BindNextUserActivity bind = open(BindNextUserActivity.class, new Intent(RuntimeEnvironment.getApplication(), BindNextUserActivity.class));
        EditText search = bind.findViewById(R.id.et_search);
        search.setText("13722041102");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Backend.await(() -> bind.findViewById(R.id.rl_user).getVisibility() == View.VISIBLE);
        bind.findViewById(R.id.bt_bind).performClick();
        dialog(bind.getSupportFragmentManager(), "myDialogFragment").requireView().findViewById(R.id.bt_ok).performClick();
        // The server refuses a bind to oneself or one's own downline, and the screen stays open so
        // the user can search again.
        awaitToast("不能绑定自己或自己的下级");
        assertFalse(bind.isFinishing());

        // a search that finds nobody leaves nobody to bind, not the user an earlier search found
        search.setText("13722041199");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        awaitToast("用户不存在");
        bind.findViewById(R.id.bt_bind).performClick();
        dialog(bind.getSupportFragmentManager(), "myDialogFragment").requireView().findViewById(R.id.bt_ok).performClick();
        awaitToast("请先搜索上级");
    }

    // ---- follows ----

    @Test
    public void followingAUserShowsInTheirFansAndMyFollowsAndCanBeUndone() throws Exception {
        Backend.logIn("13722043002");
        // Read right after logIn, so it is the first user's id; after switchTo, getID returns the
        // second user's id, as the follows intent below relies on.
        String other = InfoUtils.getID();
        switchTo("13722043001");
        Intent profile = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra("userId", other);
        UserInfoActivity info = open(UserInfoActivity.class, profile);
        Backend.await(() -> text(info, R.id.tv_name).equals(name("13722043002")));
        // Before following, the button offers to follow and the fan count is zero.
        assertEquals("+关注", text(info, R.id.tv_attention));
        assertEquals("0", text(info, R.id.tv_fans));
        info.findViewById(R.id.rl_attention).performClick();
        // The label flips only after the server accepts the follow.
        Backend.await(() -> text(info, R.id.tv_attention).equals("取消关注"));

        // the followed user's fans list has the follower
        info.findViewById(R.id.rl_fans).performClick();
        FansActivity fans = open(FansActivity.class, started(info));
        awaitRow(fans.findViewById(R.id.recyclerView), name("13722043001"));

        // my follows (from the me tab) list the user; unfollowing there flips the row and holds on the server
        Intent follows = new Intent(RuntimeEnvironment.getApplication(), AttentionActivity.class).putExtra("userId", InfoUtils.getID());
        AttentionActivity mine = open(AttentionActivity.class, follows);
        View row = awaitRow(mine.findViewById(R.id.recyclerView), name("13722043002"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_attention).getVisibility());
        row.findViewById(R.id.tv_attention).performClick();
        // The row is looked up again on each check, as the list may bind a different view after
        // the change; the clicked view is not relied on.
        Backend.await(() -> row(mine.findViewById(R.id.recyclerView), name("13722043002"))
                .findViewById(R.id.tv_un_attention).getVisibility() == View.VISIBLE);
        // Reopening the profile reads it from the server again: the follow offer and a zero fan
        // count show the unfollow was stored.
        UserInfoActivity again = open(UserInfoActivity.class, profile);
        Backend.await(() -> text(again, R.id.tv_name).equals(name("13722043002")));
        assertEquals("+关注", text(again, R.id.tv_attention));
        assertEquals("0", text(again, R.id.tv_fans));
    }

    // ---- messages and notices ----

    @Test
    public void messagesShowCommentsAndSystemMessagesWithFriendlyTimes() throws Exception {
        Backend.logIn("13722044001");
        // 10 is deposited so packet() can pay its total of 3 from the wallet.
        Backend.SERVER.deposit("13722044001", "10");
        String packetId = packet("留言用的红包");
        // 24 * 3600 * 1000 = 86,400,000 ms, one day back; the L suffix makes the last
        // multiplication a long one.
        long yesterday = System.currentTimeMillis() - 24 * 3600 * 1000L;
        // Backdating the notice makes the list format it as yesterday and not as new.
        Backend.SERVER.sysMessage("13722044001", "活动通知", "昨天的活动已结束", yesterday);
        switchTo("13722044002");
        HashMap<String, String> forum = new HashMap<>();
        forum.put("packetId", packetId);
        forum.put("forumNews", "红包收到了");
        AtomicReference<BaseModel<ForumList.Forum>> sent = new AtomicReference<>();
        // The post is sent as the second user through the app's own HTTP layer, tied to the
        // packet; the reference is filled when the answer arrives.
        HttpMethods.Companion.getInstance().sendForum(forum, new ProgressSubscriber<>(RuntimeEnvironment.getApplication(), answer(sent), false));
        Backend.await(() -> sent.get() != null);
        // eleven replies under it, one more than a page of the discussion holds
        for (int i = 1; i <= 11; i++) {
            HashMap<String, String> reply = new HashMap<>();
            // Each reply is awaited before the next is sent, so they reach the server in order and
            // the eleventh is the last.
            reply.put("forumId", sent.get().data.forumId);
            reply.put("reCommentId", "0");
            reply.put("comment", "第" + i + "条回复");
            // A fresh reference per reply keeps the wait from passing on the previous answer.
            AtomicReference<BaseModel<Comment>> replied = new AtomicReference<>();
            HttpMethods.Companion.getInstance().commentForum(reply, new ProgressSubscriber<>(RuntimeEnvironment.getApplication(), answer(replied), false));
            Backend.await(() -> replied.get() != null);
        }

        switchTo("13722044001");
        MessageActivity messages = open(MessageActivity.class, new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class));
        // Comment messages and system messages sit in separate fragments of the same activity,
        // each found by its class.
        RecyclerView comments = fragments(messages, CommentMessageFragment.class).get(0).requireView().findViewById(R.id.recyclerView);
        View comment = awaitRow(comments, "评论:红包收到了");
        assertEquals(name("13722044002"), text(comment, R.id.tv_name));
        // 刚刚 is the time text for something created moments ago.
        assertEquals("刚刚", text(comment, R.id.tv_time));

        // system messages: the welcome sent at sign-up is new, the operator's notice is of yesterday
        RecyclerView system = fragments(messages, MessageFragment.class).get(0).requireView().findViewById(R.id.recyclerView);
        assertEquals("刚刚", text(awaitRow(system, "欢迎加入米米包"), R.id.tv_time));
        View old = awaitRow(system, "活动通知");
        // The expected text is 昨天 plus the hour and minute of the backdated stamp, e.g. 昨天 09:15,
        // formatted in the default time zone.
        assertEquals("昨天 " + new SimpleDateFormat("HH:mm").format(new Date(yesterday)), text(old, R.id.tv_time));

        // deleting a system message takes it off the list and off the server
        old.performLongClick();
        DialogFragment ask = dialog(messages.getSupportFragmentManager(), "myDialogFragment");
        ask.requireView().findViewById(R.id.bt_ok).performClick();
        awaitToast("消息删除成功");
        // row() returns null when nothing matches, so the removal shows at once on the open list.
        assertNull(row(system, "活动通知"));
        // A second MessageActivity loads from the server again, so the missing notice there shows
        // the delete was stored.
        MessageActivity reopened = open(MessageActivity.class, new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class));
        RecyclerView systemAgain = fragments(reopened, MessageFragment.class).get(0).requireView().findViewById(R.id.recyclerView);
        awaitRow(systemAgain, "欢迎加入米米包");
        assertNull(row(systemAgain, "活动通知"));

        // a comment message opens its discussion
        awaitRow(comments, "评论:红包收到了").performClick();
        Intent detail = started(messages);
        ForumDetailActivity thread = open(ForumDetailActivity.class, detail);
        Backend.await(() -> text(thread, R.id.tv_content).equals("红包收到了"));
        assertEquals(name("13722044002"), text(thread, R.id.tv_name));
        // it shows the first ten replies; the row for the rest loads the eleventh
        RecyclerView replies = thread.findViewById(R.id.comment_recycler);
        // Clicking the rest row loads the eleventh reply into the same list as author name plus
        // text, and the rest row then goes away.
        awaitRow(replies, "查看剩余评论>>").performClick();
        awaitRow(replies, name("13722044002") + ":第11条回复");
        assertNull(row(replies, "查看剩余评论>>"));
    }

    @Test
    public void homeNoticeBarShowsTheLatestNoticeAndOpensAllNotices() throws Exception {
        Backend.logIn("13722045001");
        // main is built here directly, not through openMeTab, since only the home tab is needed.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.await(() -> !fragments(main, HomeFragment.class).isEmpty());
        View home = fragments(main, HomeFragment.class).get(0).requireView();
        Backend.await(() -> text(home, R.id.tv_home_notice).equals("欢迎使用米米包，发红包、抢红包、赚零钱！"));
        home.findViewById(R.id.tv_home_notice).performClick();
        SystemMessageActivity notices = open(SystemMessageActivity.class, started(main));
        RecyclerView list = notices.findViewById(R.id.recyclerView);
        View first = awaitRow(list, "系统公告");
        // The notices list shows the timestamp text as it is, unlike the friendly times in
        // messages.
        assertEquals("2024-01-01 08:00:00", text(first, R.id.tv_time));
        assertEquals("提现申请按提交顺序排队处理，请耐心等待。", text(awaitRow(list, "提现说明"), R.id.tv_message_detail));
    }
}
