/*
 * Tests the invite screen: the invitation code from the API, the summary built from the "name"
 * extra, and a QR code image. The image is decoded with ZXing to check that it encodes the
 * download link. The test then shares through ReadyShareActivity, with the share answer set to
 * succeed, and expects the screen to finish with RESULT_OK.
 */
package com.zalnorio.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.umeng.socialize.UMShareAPI;
import com.zalnorio.R;
import com.zalnorio.service.ApiClient;
import com.zalnorio.testing.TestAccounts;
import com.zalnorio.ui.activity.InviteActivity;
import com.zalnorio.ui.activity.ReadyShareActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The invitation code, the QR code of the download link, and sharing it. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest extends MeTestBase {
    @Test
    public void showsCodeAndQrCodeAndShares() throws Exception {
        TestAccounts.signIn("amy");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteActivity.class).putExtra("name", "amy");
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class, intent).setup().get();
        TextView code = invite.findViewById(R.id.invite_code);
        ImageView qr = invite.findViewById(R.id.qr_code);
        // The code and the QR bitmap arrive asynchronously, so the test waits until both are
        // present before comparing them.
        await(() -> code.getText().length() > 0 && qr.getDrawable() instanceof BitmapDrawable);
        // The expected code comes from a second generateInvitationCode call, so this check relies
        // on the server returning the same code to the same account on each call.
        assertEquals(ApiClient.getInstance().generateInvitationCode().blockingFirst().getData().result, code.getText().toString());
        assertEquals("amy 邀请你一起来聊天", ((TextView) invite.findViewById(R.id.invite_summary)).getText().toString());
        assertEquals("http://api.app.example/download/apk", decode(((BitmapDrawable) qr.getDrawable()).getBitmap()));

        invite.findViewById(R.id.iv_right).performClick();
        ReadyShareActivity share = next(invite, ReadyShareActivity.class).get();
        UMShareAPI.setShareAnswer(true);
        share.findViewById(R.id.tv_share_circle).performClick();
        await(share::isFinishing);
        assertEquals("感谢分享^_^", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
    }

    /** Reads the QR code back, its transparent background taken as white. */
    private static String decode(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // RGBLuminanceSource reads only the RGB channels, so a fully transparent pixel such as
        // 0x00000000 would count as black. Turning alpha-0 pixels into opaque white gives the
        // reader its light background.
        for (int i = 0; i < pixels.length; i++) if (pixels[i] >>> 24 == 0) pixels[i] = 0xFFFFFFFF;
        assertTrue(w == 279 && h == 279);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }
}
