/*
 * Checks the QR-code screens through Robolectric against a local StandInServer that serves JSON
 * answers from files under a temporary folder. Each test builds a screen and waits until its
 * ImageView holds a bitmap. Switching to the payment code then waits for a different bitmap
 * object. Two tests read that bitmap's pixels and decode them with ZXing to prove it encodes the
 * answered payee URL. One test has the first load fail, then rewrites the answer file and calls
 * refresh.
 */
package com.nortatra.familytree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.nortatra.familytree.R;
import com.nortatra.familytree.StandIn;
import com.nortatra.familytree.activity.zyx.MyTuiGuangDetailActivity;

import commonutils.SPUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** QR codes: my friend and payment codes, shown and saved; my promotion code. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeJobsTest {

    /**
     * StandIn.answer stores user/mycode as user/mycode.json under this root; the third test reads
     * and rewrites that file directly.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start(data.getRoot());
        SPUtil.putString(RuntimeEnvironment.getApplication(), "uid", "7");
        // The province and city arrive percent-encoded, and the screen decodes them and joins them
        // with a space into 浙江 杭州. linkurl and payee_url are the two URLs drawn as codes.
        StandIn.answer(data.getRoot(), "user/mycode", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":{\"user_login\":\"张三\","
                + "\"province\":\"%E6%B5%99%E6%B1%9F\",\"city\":\"%E6%9D%AD%E5%B7%9E\","
                + "\"linkurl\":\"http://example.com/add?uid=7\",\"payee_url\":\"http://example.com/pay?uid=7\"}}");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void myCodesShowTheUserAndSwitchFromFriendToPayment() throws Exception {
        final MyQRCodeActivity screen = Robolectric.buildActivity(MyQRCodeActivity.class, new Intent()).setup().get();
        final ImageView code = (ImageView) screen.findViewById(R.id.iv_twocode);
        // The code is drawn only after the answer arrives, so the wait checks for an actual
        // bitmap, not just any drawable.
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return code.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) code.getDrawable()).getBitmap() != null;
            }
        }));
        // The first recorded request is the code load, and it carries the stored uid.
        assertEquals("7", server.requests().get(0).fields.get("uid"));
        assertEquals("张三", ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("浙江 杭州", ((TextView) screen.findViewById(R.id.tv_address)).getText().toString());
        // Kept for an identity comparison: switching tabs must put a new bitmap object into the
        // view.
        final Object friendCode = ((BitmapDrawable) code.getDrawable()).getBitmap();

        // ll_shoukuan switches the screen to the payment code and its description.
        screen.findViewById(R.id.ll_shoukuan).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return code.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) code.getDrawable()).getBitmap() != null
                        && ((BitmapDrawable) code.getDrawable()).getBitmap() != friendCode;
            }
        }));
        assertEquals("扫一扫上面的二维码图案,赠送家宝金", ((TextView) screen.findViewById(R.id.tv_desc)).getText().toString());
    }

    @Test
    public void myPromotionCodeAndPaymentCodeShowAndLeadToItsDetails() throws Exception {
        StandIn.answer(data.getRoot(), "myrecommend/index", "{\"code\":\"2000\",\"msg\":\"ok\",\"data\":"
                + "{\"user_login\":\"张三\",\"url\":\"http://example.com/reg?from=7\",\"payee_url\":\"http://example.com/pay?to=7\"}}");
        final MyTuiJianQRCodeActivity screen = Robolectric.buildActivity(MyTuiJianQRCodeActivity.class, new Intent()).setup().get();
        final ImageView code = (ImageView) screen.findViewById(R.id.iv_twocode);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return code.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) code.getDrawable()).getBitmap() != null;
            }
        }));
        assertEquals("/api/myrecommend/index", server.requests().get(0).path);
        assertEquals("张三", ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());
        // Kept so the wait below can tell when the payment bitmap has replaced this one.
        final Bitmap friendCode = ((BitmapDrawable) code.getDrawable()).getBitmap();

        // the 收款 code decodes to the answered payee address
        screen.findViewById(R.id.ll_shoukuan).performClick();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return code.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) code.getDrawable()).getBitmap() != null
                        && ((BitmapDrawable) code.getDrawable()).getBitmap() != friendCode;
            }
        }));
        Bitmap payee = ((BitmapDrawable) code.getDrawable()).getBitmap();
        // getPixels fills width times height ARGB ints row by row, with the stride equal to the
        // width. That is the layout RGBLuminanceSource expects, and HybridBinarizer turns it into
        // dark and light modules for the reader.
        int[] pixels = new int[payee.getWidth() * payee.getHeight()];
        payee.getPixels(pixels, 0, payee.getWidth(), 0, 0, payee.getWidth(), payee.getHeight());
        BinaryBitmap scanned = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(payee.getWidth(), payee.getHeight(), pixels)));
        // The decoded text must be the payee_url from myrecommend/index, proving the payment code,
        // not the friend code, is shown.
        assertEquals("http://example.com/pay?to=7", new QRCodeReader().decode(scanned).getText());
        // tv_right opens the promotion details screen.
        screen.findViewById(R.id.tv_right).performClick();
        assertEquals(MyTuiGuangDetailActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePaymentTabChosenBeforeTheCodesLoadShowsThePaymentCode() throws Exception {
        // The good answer is saved first so it can be restored after the failing load.
        File answer = new File(data.getRoot(), "user/mycode.json");
        byte[] codes = Files.readAllBytes(answer.toPath());
        // A code other than 2000 makes the screen toast 获取数据错误 and draw no code.
        StandIn.answer(data.getRoot(), "user/mycode", "{\"code\":\"4000\",\"msg\":\"busy\"}");
        MyQRCodeActivity screen = Robolectric.buildActivity(MyQRCodeActivity.class, new Intent()).setup().get();
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "获取数据错误".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        // The payment tab is chosen while no codes are loaded, so the refresh below has to draw
        // the payment code, not the friend code.
        screen.findViewById(R.id.ll_shoukuan).performClick();
        // Restoring the file changes the next answer, because the server reads the answer for each
        // request.
        Files.write(answer.toPath(), codes);
        // onRefresh is called directly, with a null layout, to start the reload.
        screen.onRefresh(null);
        final ImageView code = (ImageView) screen.findViewById(R.id.iv_twocode);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return code.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) code.getDrawable()).getBitmap() != null;
            }
        }));
        Bitmap payee = ((BitmapDrawable) code.getDrawable()).getBitmap();
        int[] pixels = new int[payee.getWidth() * payee.getHeight()];
        payee.getPixels(pixels, 0, payee.getWidth(), 0, 0, payee.getWidth(), payee.getHeight());
        BinaryBitmap scanned = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(payee.getWidth(), payee.getHeight(), pixels)));
        // uid=7 is the setUp payee_url, so the tab chosen before the failed load is still in
        // effect after it.
        assertEquals("http://example.com/pay?uid=7", new QRCodeReader().decode(scanned).getText());
    }

    @Test
    public void longPressSavesTheShownCode() throws Exception {
        final MyQRCodeActivity screen = Robolectric.buildActivity(MyQRCodeActivity.class, new Intent()).setup().get();
        final ImageView code = (ImageView) screen.findViewById(R.id.iv_twocode);
        assertTrue(StandIn.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return code.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) code.getDrawable()).getBitmap() != null;
            }
        }));
        // A long press on the code opens a popup with a save button.
        code.performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.btn_save).performClick();
        assertEquals("保存二维码成功", ShadowToast.getTextOfLatestToast());
        // Saving reports success by toast and closes the popup.
        assertTrue(!popup.isShowing());
    }
}
