package com.calderio.cqts.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calderio.cqts.AppTest;
import com.calderio.cqts.R;
import com.calderio.cqts.activity.*;
import com.calderio.cqts.beans.Book;
import com.calderio.cqts.beans.BookItem;
import com.calderio.cqts.beans.Channel;
import com.calderio.cqts.beans.Classfy;
import com.calderio.cqts.beans.Fenlei;
import com.calderio.cqts.beans.GuangGao;
import com.calderio.cqts.client.ClientTools;
import com.calderio.cqts.play.PlayerManager;
import com.calderio.cqts.utils.Constants;
import com.calderio.cqts.view.ImageScrollView;
import com.calderio.cqts.view.IndexFenleiItemView;
import com.calderio.cqts.view.IndexTuijianItemView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Every first-commit screen opens on the layouts with the seed data of the server replacement,
 * shows a seed text and leaves a screenshot in <build dir>/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class ScreensTest extends AppTest {

    private static final String BOOK = "山海夜行";

    @Test
    public void formScreensShowTheirLabels() {
        open(AboutActivity.class, intent(AboutActivity.class), "客服电话：400 000 0000", "About");
        open(ForgetPasswordActivity.class, intent(ForgetPasswordActivity.class), "获取验证码", "ForgetPassword");
        open(SuggestionBackActivity.class, intent(SuggestionBackActivity.class), "意见反馈", "SuggestionBack");
        open(ImgCutActivity.class, intent(ImgCutActivity.class), "选择头像", "ImgCut");
        Activity a = open(InputCommentDialogActivity.class,
                intent(InputCommentDialogActivity.class, "id", "1", "hasStar", true), "评分", "InputCommentDialog");
        assertEquals(6, ((ViewGroup) a.findViewById(R.id.star_layout)).getChildCount());
        String url = Constants.DEFAULT_BASE_URL + "changjianwenti.html";
        a = open(NewsInfoDetailActivity.class,
                intent(NewsInfoDetailActivity.class, "title", "常见问题", "url", url), "常见问题", "NewsInfoDetail");
        assertEquals(url, shadowOf((WebView) a.findViewById(R.id.aboutWebView)).getLastLoadedUrl());
    }

    @Test
    public void indexShowsRecommendSortAndRankingPages() {
        IndexActivity a = Robolectric.buildActivity(IndexActivity.class).setup().get();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        View decor = a.getWindow().getDecorView();
        waitFor(() -> shows(decor, BOOK));
        shot(decor, "Index-recommend");
        ViewPager pager = (ViewPager) a.findViewById(R.id.vPager);
        pager.setCurrentItem(1, false);
        waitFor(() -> shows(decor, "评书"));
        shot(decor, "Index-sort");
        pager.setCurrentItem(2, false);
        waitFor(() -> shows(decor, "畅销榜"));
        shot(decor, "Index-ranking");
    }

    @Test
    public void bookScreensShowTheBookAndItsComments() throws Exception {
        open(BookDetailCommentActivity.class, intent(BookDetailCommentActivity.class, "book", book()),
                "开头就很抓人", "BookDetailComment");
        open(NewsInfoCommentActivity.class, intent(NewsInfoCommentActivity.class, "id", "1", "title", BOOK,
                "url", Constants.DEFAULT_FILEUPLOAD_URL), "开头就很抓人", "NewsInfoComment");

        Runnable undo = hostActivityGroups();
        try {
            BookDetailActivity a = open(BookDetailActivity.class, intent(BookDetailActivity.class, "book", book()),
                    "开头就很抓人", "BookDetail-comment");
            ((ViewPager) a.findViewById(R.id.vPager)).setCurrentItem(1, false);
            View chapters = a.getLocalActivityManager().getActivity("view2").getWindow().getDecorView();
            waitFor(() -> rows(chapters) > 0);
            shot(a.getWindow().getDecorView(), "BookDetail-chapters");
        } finally {
            undo.run();
        }

        loggedIn("1001", "13800000001");
        BookItem locked = null;
        for (BookItem item : ClientTools.getInstance().getBookItemList("1", "1001")) {
            if (locked == null && item.isjiasuo != null && item.isjiasuo == 1) {
                locked = item;
            }
        }
        Activity a = open(ChanqiMoneyActivity.class, intent(ChanqiMoneyActivity.class, "book", book(),
                "bookItem", locked), BOOK, "ChanqiMoney");
        assertEquals("0", ((TextView) a.findViewById(R.id.available_money)).getText().toString());
    }

    @Test
    public void accountScreensShowTheUsersData() throws Exception {
        loggedIn("1001", "13800000001");
        open(MyDataActivity.class, intent(MyDataActivity.class), "听友小林", "MyData");
        open(OpenListenActivity.class, intent(OpenListenActivity.class), "有效期：30天", "OpenListen");
        ClientTools.getInstance().saveCollection("1001", "1");
        open(FavoriteActivity.class, intent(FavoriteActivity.class), BOOK, "Favorite");
        Book played = ClientTools.getInstance().getBookDetail("1", "1001");
        played.bookDetailName = "第1集";
        played.url = "1.mp3";
        PlayerManager.addBook(RuntimeEnvironment.getApplication(), played);
        Activity a = open(DownloadActivity.class, intent(DownloadActivity.class), BOOK, "Download");
        assertEquals(View.GONE, a.findViewById(R.id.edit).getVisibility());
        ((ViewPager) a.findViewById(R.id.vPager)).setCurrentItem(2, false);
        waitFor(() -> shows(a.getWindow().getDecorView(), "全部暂停") && shows(a.getWindow().getDecorView(), "编辑"));
        shot(a.getWindow().getDecorView(), "Download-downloading");
    }

    @Test
    public void listScreensShowTheirSeedLists() {
        Channel channel = new Channel();
        channel.id = "1";
        channel.mingcheng = "畅销榜";
        open(RankingMoreActivity.class, intent(RankingMoreActivity.class, "channel", channel), BOOK, "RankingMore");
        Classfy classfy = new Classfy();
        classfy.id = "1";
        classfy.mingcheng = "小说";
        open(SortDetail1Activity.class, intent(SortDetail1Activity.class, "classfy", classfy), "都市", "SortDetail1");
        classfy.id = "11";
        classfy.mingcheng = "都市";
        open(SortDetail3Activity.class, intent(SortDetail3Activity.class, "classfy", classfy), BOOK, "SortDetail3");
        open(SystemNoticeActivity.class, intent(SystemNoticeActivity.class), "夏季书单推荐", "SystemNotice");
    }

    @Test
    public void unusedControlsShowWhatInitDataGives() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout panel = new LinearLayout(host);
        panel.setOrientation(LinearLayout.VERTICAL);
        ImageScrollView banner = new ImageScrollView(host, null);
        IndexFenleiItemView fenlei = new IndexFenleiItemView(host, null);
        IndexTuijianItemView tuijian = new IndexTuijianItemView(host, null);
        panel.addView(banner, new LinearLayout.LayoutParams(-1, 300));
        panel.addView(fenlei);
        panel.addView(tuijian);
        host.setContentView(panel);
        GuangGao g1 = new GuangGao(), g2 = new GuangGao();
        g1.id = "1";
        g1.photo = "upload/banner/1.png";
        g2.id = "7";
        g2.photo = "upload/banner/2.png";
        banner.initData(Arrays.asList(g1, g2));
        Fenlei f1 = new Fenlei(), f2 = new Fenlei();
        f1.name = "小说";
        f2.name = "评书";
        fenlei.initData(Arrays.asList(f1, f2));
        tuijian.initData(ClientTools.getInstance().getBookDetail("1", ""));
        tuijian.setTitleTxt("推荐");
        waitFor(() -> shows(panel, BOOK) && shows(panel, "评书"));
        assertEquals(2, ((ViewGroup) banner.findViewById(R.id.dotPanel)).getChildCount());
        shot(host.getWindow().getDecorView(), "Controls");
    }

    private static Book book() {
        Book book = new Book();
        book.id = "1";
        book.shuming = BOOK;
        return book;
    }

    private static Intent intent(Class<?> screen, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            Object v = extras[i + 1];
            if (v instanceof Parcelable) {
                intent.putExtra((String) extras[i], (Parcelable) v);
            } else if (v instanceof Boolean) {
                intent.putExtra((String) extras[i], (Boolean) v);
            } else {
                intent.putExtra((String) extras[i], (String) v);
            }
        }
        return intent;
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent, String text, String name) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        View decor = activity.getWindow().getDecorView();
        waitFor(() -> shows(decor, text));
        shot(decor, name);
        return activity;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return view.isShown() && ((TextView) view).getText().toString().contains(text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int rows(View view) {
        if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
            return ((ListView) view).getAdapter().getCount();
        }
        int n = 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            n += rows(((ViewGroup) view).getChildAt(i));
        }
        return n;
    }

    private static void shot(View decor, String name) {
        ShadowLooper.idleMainLooper();
        assertTrue(name + " has no size", decor.getWidth() > 0 && decor.getHeight() > 0);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File(new File(System.getProperty("java.io.tmpdir")).getParentFile(), "screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }
}
