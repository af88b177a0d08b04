/*
 * Drives a full red-packet round trip through the real screens under Robolectric, with one
 * logged-in user acting as both sender and grabber. Money is put in the wallet first, then the
 * send screen gets a picked photo, a title, a content, an amount and a count, and pays through the
 * wallet dialog. The send screen hands over to the detail screen through an intent. The test
 * replays that intent to open the detail screen, taps grab once the button enables, and checks the
 * grabbed share.
 */
package ixrovik.mimibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ixrovik.mimibao.Screens.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ixrovik.mimibao.ui.RedPacketDetailActivity;
import ixrovik.mimibao.ui.SendRedPageActivity;

/** Sends a red packet paid from the wallet, then grab it from its detail screen. */
@RunWith(RobolectricTestRunner.class)
public class PacketTest {

    @Test
    public void packetSentFromTheWalletCanBeGrabbed() throws Exception {
        // The wallet needs at least the 3 being sent, so 10 is deposited up front.
        Backend.logIn("13900139000");
        Backend.SERVER.deposit("13900139000", "10");
        // A real PNG is written so the picked path points at a file that decodes as an image.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "packet.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The extra keys are spelled as the send screen reads them.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SendRedPageActivity.class)
                .putExtra("latitude", "39.908823").putExtra("longtitude", "116.397470");
        SendRedPageActivity send = Robolectric.buildActivity(SendRedPageActivity.class, open).setup().get();
        // chooseImg only starts the picker; the test answers that started intent itself, with
        // RESULT_OK and the path list under the key the screen reads.
        send.chooseImg();
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        shadowOf(send).receiveResult(shadowOf(send).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("selector_results", picked));
        type(send, R.id.et_title, "午饭红包");
        type(send, R.id.et_content, "附近的朋友来抢");
        type(send, R.id.et_money, "3");
        type(send, R.id.et_num, "3");
        send.findViewById(R.id.bt_create).performClick();
        // The pay dialog appears only after the create tap has been handled, so the test waits for
        // its tag before using it.
        Backend.await(() -> send.getSupportFragmentManager().findFragmentByTag("payForFragment") != null);
        DialogFragment pay = (DialogFragment) send.getSupportFragmentManager().findFragmentByTag("payForFragment");
        // the wallet is the preselected way to pay
        pay.requireView().findViewById(R.id.bt_ok).performClick();

        // Paying finishes the send screen, and the intent it started next is the detail screen.
        Backend.await(send::isFinishing);
        Intent detail = shadowOf(send).getNextStartedActivity();
        assertEquals(RedPacketDetailActivity.class.getName(), detail.getComponent().getClassName());
        RedPacketDetailActivity grab = Robolectric.buildActivity(RedPacketDetailActivity.class, detail).setup().get();
        Button ok = grab.findViewById(R.id.bt_ok);
        // the button opens after a four-second wait
        Backend.await(ok::isEnabled);
        ok.performClick();
        Backend.await(() -> grab.getSupportFragmentManager().findFragmentByTag("robPacketFragment") != null);

        double money = Double.parseDouble(grab.getSupportFragmentManager().findFragmentByTag("robPacketFragment")
                .getArguments().getString("collectMoney"));
        // Three shares split 3 in total, so any single share must be above 0 and at most 3.
        assertTrue(money > 0 && money <= 3);
        assertEquals("已领取", ok.getText().toString());
    }
}
