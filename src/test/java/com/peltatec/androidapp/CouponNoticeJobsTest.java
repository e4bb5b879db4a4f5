/*
 * Robolectric tests for the coupon tab on the MyCast screen and for the notice screens, run with
 * Korean resources and a tall screen. The shadows stand in for the advertising id and the instance
 * id. Each test resets JobHost and clears googleAID, then drives the views and checks the backend
 * through JobHost.get on its debug endpoints. The coupon tests cover listing, issuing, the detail
 * page with copy and link, a sold-out refusal and the empty list. The notice tests cover the
 * drawer and settings entries, expanding a row, and the new markers.
 */
package com.peltatec.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltatec.androidapp.activity.AppApplication;
import com.peltatec.androidapp.activity.CouponDetailActivity;
import com.peltatec.androidapp.activity.MainActivity;
import com.peltatec.androidapp.activity.NoticeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** Jobs 35 (coupons) and 36 (notices). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ko-h2000dp", shadows = {JobHost.PlayServicesAdId.class, JobHost.FirebaseIid.class})
public class CouponNoticeJobsTest {

    @Before
    public void setUp() {
        // Each test starts from the backend and host state reset here, so one test's issued
        // coupons or cleared lists don't reach the next.
        JobHost.reset();
        AppApplication.googleAID = ""; // a new process: the ad id is read again
    }

    private static RecyclerView openCouponTab(MainActivity main) {
        // The coupon list lives in the MyCast fragment, which exists only after its tab is opened.
        main.findViewById(R.id.img_my_move).performClick();
        Host.idleUntil(() -> main.getMyCastFragment() != null && main.getMyCastFragment().getView() != null, 5000);
        View myCast = main.getMyCastFragment().getView();
        myCast.findViewById(R.id.mycast_coupon_button).performClick();
        // The empty-text view appears once the coupon layout is inflated; its visibility doesn't
        // matter here.
        Host.idleUntil(() -> myCast.findViewById(R.id.mycast_none_list_textview) != null, 5000);
        RecyclerView list = myCast.findViewById(R.id.layout_body).findViewById(R.id.recyclerview);
        // Waits until the adapter has items and every one is laid out as a child, so
        // findViewHolderForAdapterPosition can return any row. The tall screen lets all rows fit.
        Host.idleUntil(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() == list.getAdapter().getItemCount(), 10000);
        return list;
    }

    @Test
    public void couponTabListsCouponsAndAnIssuedOneOpensItsDetail() {
        MainActivity main = Host.startToMain();
        RecyclerView list = openCouponTab(main);
        String shown = Host.texts(list);
        // The shown text serves as the assertion message, so a failure prints what was on screen.
        assertTrue(shown, shown.contains("커피 교환권") && shown.contains("도서 할인 쿠폰"));
        assertFalse(shown, shown.contains("지난 이벤트 쿠폰")); // expired: the backend leaves it out

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        CouponDetailActivity detail = Host.waitFor(main, CouponDetailActivity.class, 10000);
        assertNotNull(detail);
        String number = ((TextView) detail.findViewById(R.id.text_coupon_num)).getText().toString();
        // The debug state must map the key "1/" plus this device's ad id to the number on screen,
        // so the detail shows the number issued to this device.
        assertTrue(JobHost.get("debug/state").contains("\"1/" + JobHost.adId + "\":\"" + number + "\""));
        assertTrue(Host.texts(detail.getWindow().getDecorView()).contains("매장에서 쿠폰 번호를 보여 주세요."));

        detail.findViewById(R.id.btn_coupon_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied number drops the dashes: "1234-5678" is copied as "12345678".
        assertEquals(number.replace("-", ""), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        detail.findViewById(R.id.btn_coupon_insert).performClick();
        // The button starts a VIEW intent rather than an in-app screen, so the test reads the
        // intent and checks the link it carries.
        Intent link = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(JobHost.base() + "privacy.html", link.getDataString());
    }

    /** A coupon the backend refuses shows its message; no coupons: the empty text. */
    @Test
    public void refusedCouponShowsTheBackendsMessageAndNoneTheEmptyText() {
        JobHost.get("api/GetCouponDetail?adid=other1&couponIdx=2&issueIdx=0");
        JobHost.get("api/GetCouponDetail?adid=other2&couponIdx=2&issueIdx=0"); // limit 2: sold out
        MainActivity main = Host.startToMain();
        RecyclerView list = openCouponTab(main);
        // Row 1 is the coupon the two other ad ids already used up.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The refusal arrives by network, so the wait needs a dialog that is showing and whose
        // text holds the refusal's key word.
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("소진"), 10000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(dialog.getWindow().getDecorView()).contains("쿠폰이 모두 소진되었습니다."));
        // A refused coupon opens no detail screen.
        assertTrue(shadowOf(main).getNextStartedActivity() == null);

        JobHost.get("debug/coupons"); // no coupons any more: the tab shows its empty text on the next visit
        View myCast = main.getMyCastFragment().getView();
        // Switching to settings and back makes the coupon tab load its list again. Waiting for the
        // settings layout first ensures the coupon view is rebuilt rather than reused.
        myCast.findViewById(R.id.mycast_setup_button).performClick();
        Host.idleUntil(() -> myCast.findViewById(R.id.layout_notice) != null, 5000);
        myCast.findViewById(R.id.mycast_coupon_button).performClick();
        Host.idleUntil(() -> myCast.findViewById(R.id.mycast_none_list_textview) != null
                && myCast.findViewById(R.id.mycast_none_list_textview).getVisibility() == View.VISIBLE, 10000);
        TextView none = myCast.findViewById(R.id.mycast_none_list_textview);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals("등록된 쿠폰이 없습니다.", none.getText().toString());
        // The list's adapter is empty, not just hidden behind the text.
        assertEquals(0, ((RecyclerView) myCast.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void noticesFromTheDrawerListTheBackendsNoticesAndATapShowsTheText() {
        MainActivity main = Host.startToMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_nvi_new_notice).getVisibility()); // NEW_NOTICE_COUNT 1
        main.findViewById(R.id.layout_nvi_notice).performClick();
        NoticeActivity notices = Host.waitFor(main, NoticeActivity.class, 5000);
        ListView list = notices.findViewById(R.id.list_notice);
        // The notices arrive by network; the wait ends when both rows are laid out.
        Host.idleUntil(() -> list.getChildCount() == 2, 30000);

        View newest = list.getChildAt(0);
        assertEquals("새 프로그램 안내", ((TextView) newest.findViewById(R.id.text_notice_title)).getText().toString());
        assertEquals(View.VISIBLE, newest.findViewById(R.id.img_new).getVisibility());
        DateTimeFormatter dots = DateTimeFormatter.ofPattern("yyyy.MM.dd");
        // The notices are dated relative to today, so the expected dates are built from
        // LocalDate.now() with the screen's dotted pattern.
        assertEquals(LocalDate.now().minusDays(1).format(dots),
                ((TextView) newest.findViewById(R.id.text_notice_date)).getText().toString());
        View older = list.getChildAt(1);
        assertEquals(View.GONE, older.findViewById(R.id.img_new).getVisibility());
        assertEquals(LocalDate.now().minusDays(30).format(dots),
                ((TextView) older.findViewById(R.id.text_notice_date)).getText().toString());

        TextView text = newest.findViewById(R.id.text_notice_contents);
        // A row's text stays hidden until the row is tapped; a second tap hides it again.
        assertEquals(View.GONE, text.getVisibility());
        newest.findViewById(R.id.layout_row).performClick();
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals("새 프로그램이 추가되었습니다.", text.getText().toString());
        newest.findViewById(R.id.layout_row).performClick();
        assertEquals(View.GONE, text.getVisibility());
    }

    /** Settings opens the same notices; its "new" dot follows NEW_NOTICE_COUNT. */
    @Test
    public void settingsNoticeEntryAndItsNewDotFollowTheNewNoticeCount() {
        MainActivity main = Host.startToMain();
        main.findViewById(R.id.img_my_move).performClick();
        Host.idleUntil(() -> main.getMyCastFragment() != null && main.getMyCastFragment().getView() != null, 5000);
        View myCast = main.getMyCastFragment().getView();
        myCast.findViewById(R.id.mycast_setup_button).performClick();
        Host.idleUntil(() -> myCast.findViewById(R.id.layout_notice) != null, 5000);
        // The settings entry shows its own new-notice dot while the count is above 0.
        assertEquals(View.VISIBLE, myCast.findViewById(R.id.img_new_notice).getVisibility());

        myCast.findViewById(R.id.layout_notice).performClick();
        NoticeActivity notices = Host.waitFor(main, NoticeActivity.class, 5000);
        ListView list = notices.findViewById(R.id.list_notice);
        Host.idleUntil(() -> list.getChildCount() == 2, 30000);
        assertEquals(2, list.getAdapter().getCount());

        // Setting the count to 0 on the shared API object doesn't redraw the open settings view.
        // The test leaves settings by the coupon button and waits for the notice entry to
        // disappear, then reopens settings so the dot is drawn from the new count.
        AppApplication.getMainApiObject().setNewNoticeCount(0);
        myCast.findViewById(R.id.mycast_coupon_button).performClick();
        Host.idleUntil(() -> myCast.findViewById(R.id.layout_notice) == null, 5000);
        myCast.findViewById(R.id.mycast_setup_button).performClick();
        Host.idleUntil(() -> myCast.findViewById(R.id.img_new_notice) != null, 5000);
        assertEquals(View.GONE, myCast.findViewById(R.id.img_new_notice).getVisibility());
    }
}
