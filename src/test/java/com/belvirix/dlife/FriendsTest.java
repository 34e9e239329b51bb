/*
 * Tests the community feed and the screens reached from it: the popularity waterfall, topic
 * details, posting, another resident's page and the "my circle" tabs. They run against the backend
 * tables topics, replies, hearts, follows and users. Expected values are mostly computed from
 * those tables through topics, related and contents, so rows added or left behind by one test
 * change what others expect. The row helpers find a row by its topic text and scroll it into view
 * first, because a ListView only has child views for visible positions. Several tests build a row
 * for one item and then reuse that view for another, to catch avatars, grids or undo callbacks
 * that stay bound to the earlier item.
 */
package com.belvirix.dlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvirix.dlife.activity.FriendsAddActivity;
import com.belvirix.dlife.activity.FriendsDetailActivity;
import com.belvirix.dlife.activity.FriendsMyActivity;
import com.belvirix.dlife.activity.FriendsOtherActivity;
import com.belvirix.dlife.activity.MainActivity;
import com.belvirix.dlife.activity.PicHuaDongActivity;
import com.belvirix.dlife.activity.PopularityFriendsActivity;
import com.belvirix.dlife.bean.BBKFriends;
import com.belvirix.dlife.bean.FriendsList;
import com.belvirix.dlife.bean.FriendsReply;
import com.belvirix.dlife.fragment.CircleOfFriendsFragment;
import com.belvirix.standin.BackendStandIn;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.custom.view.ViewFlow;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FriendsTest extends AppTest {
	/**
	 * The regUserId of the resident who logs in with 13800000000; hearts, follows and replies made
	 * in the tests are checked under this id.
	 */
	private static final String ME = "10001";

	private static ActivityController<MainActivity> login(String phone) {
		// The controller is returned so tests can pause, stop, restart and resume the home screen,
		// which makes the feed load again.
		return Robolectric.buildActivity(MainActivity.class, logIn(phone)).setup();
	}

	/** Opens the tab 朋友圈 and waits for its list: the fragment's root view. */
	private static View feed(MainActivity main) {
		click(main, R.id.navig_btn_circle);
		FragmentManager fm = main.getSupportFragmentManager();
		// The feed fragment replaces the main content asynchronously, so the test waits for it
		// before reading its view.
		waitFor(() -> fm.findFragmentById(R.id.main_content) instanceof CircleOfFriendsFragment);
		View root = fm.findFragmentById(R.id.main_content).getView();
		ListView list = root.findViewById(R.id.activity_list);
		// The adapter is set only when the first page answers, and the wait goes on until more
		// than one child is laid out.
		waitFor(() -> list.getAdapter() != null && list.getChildCount() > 1);
		return root;
	}

	/** Row i of a list, scrolled into view. */
	private static View row(View screen, int listId, int i) {
		ListView list = screen.findViewById(listId);
		// setSelection only asks for a scroll, so the wait runs until position i is laid out.
		// Children are indexed from the first visible position: with position 5 first on screen, i
		// = 7 is child 2.
		list.setSelection(i);
		waitFor(() -> list.getFirstVisiblePosition() <= i && i <= list.getLastVisiblePosition());
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}

	/** The feed's row showing this topic text. */
	private static View row(View feed, String content) {
		return row(feed, R.id.activity_list, position(feed.findViewById(R.id.activity_list), content));
	}

	/** The position of the feed's topic with this text. */
	private static int position(AdapterView<?> list, String content) {
		int i = 0;
		// getItemAtPosition counts the list's header, so the result is a list position ready for
		// row() and getView. With no such topic the loop runs off the end.
		while (!content.equals(((BBKFriends.ResultsList) list.getItemAtPosition(i)).content)) {
			i++;
		}
		return i;
	}

	/** The texts of the feed's topics. */
	private static List<String> shown(AdapterView<?> list) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			// Header and footer positions give null items and are skipped, so only topics are
			// collected.
			if (list.getItemAtPosition(i) != null) {
				l.add(((BBKFriends.ResultsList) list.getItemAtPosition(i)).content);
			}
		}
		return l;
	}

	/** Whether the view shows a picture of the stand-in (120 px wide) rather than a drawable of the app. */
	private static boolean loaded(View v) {
		// A default avatar from resources is also a BitmapDrawable, so the width check is what
		// tells the downloaded picture apart.
		return ((ImageView) v).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap().getWidth() == 120;
	}

	/** A neighbour (10009) who has no photo. */
	private static void neighbourWithoutPhoto() {
		// The user is added only once per server, since several tests call this and the user is
		// never removed.
		if (server.table("users").stream().noneMatch(u -> "10009".equals(u.get("regUserId")))) {
			server.table("users").add(new HashMap<>(Map.of("regUserId", "10009", "nickName", "小赵", "regUserName", "赵六", "photoFull", "")));
		}
	}

	/** Adds an old topic of the community 2001 without pictures. */
	private static Map<String, Object> topic(String id, String user, String content) {
		// The map is copied into a HashMap so callers can change it, as the three-picture test
		// does. The starttime in 2000 puts it among the oldest topics.
		Map<String, Object> t = new HashMap<>(Map.of("topicId", id, "regUserId", user, "cellId", "2001", "typeId", "0",
				"content", content, "starttime", "2000/01/01 00:00:00", "stateId", "0", "imgs", List.of()));
		// The returned row is the same object as the stored one, so callers can remove exactly
		// this topic afterwards.
		server.table("topics").add(t);
		return t;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String line(View row, int i) {
		ViewGroup replies = row.findViewById(R.id.lin_huifu);
		// A negative i counts from the end: with five reply lines, -1 reads index 4 and -2 reads
		// index 3.
		return ((TextView) replies.getChildAt(i < 0 ? replies.getChildCount() + i : i)).getText().toString();
	}

	/** A finger dragged from (x0, y0) to (x1, y1), then the animations run. */
	private static void drag(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 5; i++) {
			// Five moves split the drag into even steps 20 ms apart, from the start point to the
			// end point.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5,
					y0 + (y1 - y0) * i / 5, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
		// A fingerless second of looper time lets flings, scrolls and refresh animations finish
		// before the test reads the result.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The views of the latest dialog showing this text. */
	private static List<View> inDialog(String text) {
		ArrayList<View> found = new ArrayList<>();
		// Android matches any text that contains the search text, ignoring case. That is why the
		// callers keep only Buttons when they search for the delete label, which the question text
		// also contains.
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found;
	}

	private static boolean stored(String table, String... kv) {
		// kv alternates column and value. A row matches when every pair matches. Values are
		// compared as strings, so a number matches its digits and a missing column reads as
		// "null".
		return server.table(table).stream().anyMatch(r -> {
			for (int i = 0; i < kv.length; i += 2) {
				if (!kv[i + 1].equals(String.valueOf(r.get(kv[i])))) {
					return false;
				}
			}
			return true;
		});
	}

	/** Ids of the stand-in's visible topics passing f. */
	private static Set<String> topics(Predicate<Map<String, Object>> f) {
		// Only stateId "0" counts as visible; deleting a topic stores stateId "1" and keeps the
		// row. The TreeSet keeps the ids sorted for set comparison.
		return server.table("topics").stream().filter(t -> "0".equals(t.get("stateId"))).filter(f)
				.map(t -> (String) t.get("topicId")).collect(Collectors.toCollection(TreeSet::new));
	}

	private static Set<String> related(String table, String key, String user, String value) {
		// It maps each row whose key column is the user to its value column. For example, follows
		// by mainRegUserId gives the ids of the residents that user follows.
		return server.table(table).stream().filter(r -> user.equals(r.get(key))).map(r -> (String) r.get(value))
				.collect(Collectors.toSet());
	}

	@Test
	public void feedListsTheCommunitysTopicsAndRefreshes() {
		MainActivity main = login("13800000000").get();
		View feed = feed(main);
		assertEquals(View.GONE, main.findViewById(R.id.main_head).getVisibility());
		// The count text is compared with the visible topics of cell 2001, so any topic added by
		// another test to that cell changes the expected number.
		assertEquals("共" + topics(t -> "2001".equals(t.get("cellId"))).size() + "条朋友圈动态", text(feed, R.id.count));
		View other = row(feed, "九成新儿童自行车转让，100元。");
		assertEquals("华哥", text(other, R.id.friends_name));
		assertEquals("[跳蚤市场]", text(other, R.id.committee_tag));
		// The delete button shows only on the logged-in resident's own topics.
		assertEquals(View.GONE, other.findViewById(R.id.delete_btn).getVisibility());
		assertEquals(View.VISIBLE, row(feed, "谁家有梯子可以借用一下？").findViewById(R.id.delete_btn).getVisibility());
		View flowers = row(feed, "小区的樱花开了，大家下楼走走吧！");
		assertEquals(2, ((AdapterView<?>) flowers.findViewById(R.id.img_gridview)).getCount());
		assertEquals("芳芳:周末去看看。", line(flowers, -2));
		assertEquals("明明:真漂亮！", line(flowers, -1));

		// A reply dated 2030 is newer than every seeded one, so after the refresh it is the first
		// reply line of topic 1903.
		server.table("replies").add(new HashMap<>(Map.of("replyId", "9001", "topicId", "1903", "regUserId", "10003",
				"replyContent", "还在吗？", "replyTime", "2030/01/01 10:00:00")));
		// The list is scrolled to row 0 first so the drag begins at the top.
		row(feed, R.id.activity_list, 0);
		drag(feed.findViewById(R.id.pullRefreshView), 100, 10, 100, 400);
		waitFor(() -> "刷新成功".equals(toast()));
		assertEquals("芳芳:还在吗？", line(row(feed, "九成新儿童自行车转让，100元。"), 0));
	}

	@Test
	public void likeIsCountedAndTheSecondTapWithdrawsIt() {
		View feed = feed(login("13800000000").get());
		View row = row(feed, "九成新儿童自行车转让，100元。");
		TextView zan = row.findViewById(R.id.zan_btn);
		String before = zan.getText().toString();
		// The like count is read by dropping every non-digit from the label, so it doesn't depend
		// on the seeded count.
		int n = Integer.parseInt(before.replaceAll("\\D", ""));
		zan.performClick();
		// The label changes at once on the tap, before the server answers. The wait then covers
		// the button being enabled again and the heart being stored.
		assertEquals("赞(" + (n + 1) + ")", zan.getText().toString());
		waitFor(() -> zan.isClickable() && stored("hearts", "topicId", "1903", "regUserId", ME));
		zan.performClick();
		assertEquals(before, zan.getText().toString());
		waitFor(() -> zan.isClickable() && !stored("hearts", "topicId", "1903", "regUserId", ME));
		// the row shown again after scrolling keeps the withdrawn state: the next tap likes again
		row(feed, "小区的樱花开了，大家下楼走走吧！");
		TextView again = row(feed, "九成新儿童自行车转让，100元。").findViewById(R.id.zan_btn);
		again.performClick();
		assertEquals("赞(" + (n + 1) + ")", again.getText().toString());
		waitFor(() -> again.isClickable() && stored("hearts", "topicId", "1903", "regUserId", ME));
	}

	@Test
	public void aFailedLikeIsUndoneOnItsOwnTopicThoughItsRowNowShowsAnother() {
		// Any earlier heart by this resident is removed, so the first tap is a like and goes to
		// the endpoint dropped below.
		server.table("hearts").removeIf(h -> "1903".equals(h.get("topicId")) && ME.equals(h.get("regUserId")));
		View feed = feed(login("13800000000").get());
		ListView list = feed.findViewById(R.id.activity_list);
		BBKFriends.ResultsList bike = (BBKFriends.ResultsList) list.getItemAtPosition(position(list, "九成新儿童自行车转让，100元。"));
		BBKFriends.ResultsList flowers = (BBKFriends.ResultsList) list.getItemAtPosition(position(list, "小区的樱花开了，大家下楼走走吧！"));
		// Both topics' heart flag and count are captured as one string, so a rollback that lands
		// on the wrong item changes it.
		String before = bike.isHeart + bike.heartCount + " " + flowers.isHeart + flowers.heartCount;
		server.answer("topic/addTopicHeart.htm", BackendStandIn.DROP);
		try {
			View row = row(feed, "九成新儿童自行车转让，100元。");
			row.findViewById(R.id.zan_btn).performClick();
			// Before the dropped answer arrives, the tapped row is rebound to a different topic.
			// The rollback must still restore the topic that was liked, not the one the row now
			// shows.
			list.getAdapter().getView(position(list, "小区的樱花开了，大家下楼走走吧！"), row, list);
			waitFor(() -> "点赞失败".equals(toast()));
			assertEquals(before, bike.isHeart + bike.heartCount + " " + flowers.isHeart + flowers.heartCount);
		} finally {
			server.answer("topic/addTopicHeart.htm", null);
		}
	}

	@Test
	public void replyInlineShowsUnderTheTopicAndEmptySendsNothing() {
		MainActivity main = login("13800000000").get();
		View feed = feed(main);
		int replies = server.table("replies").size();
		row(feed, "谁家有梯子可以借用一下？").findViewById(R.id.hf_btn).performClick();
		// The reply box is the last child of the refresh view's parent, not a view inside the row.
		ViewGroup top = (ViewGroup) feed.findViewById(R.id.pullRefreshView).getParent();
		View box = top.getChildAt(top.getChildCount() - 1);
		assertEquals(View.VISIBLE, box.getVisibility());
		// The main screen's bottom bar hides while the reply box is open.
		assertEquals(View.GONE, main.main_linearlayout_footer.getVisibility());
		box.findViewById(R.id.commit_btn).performClick();
		// An always-true condition only idles the looper once, so any request an empty reply might
		// send would have run before the count is compared.
		waitFor(() -> true);
		assertEquals(replies, server.table("replies").size());

		((TextView) box.findViewById(R.id.huf_etext)).setText("我来还梯子");
		box.findViewById(R.id.commit_btn).performClick();
		// The box hiding marks the reply as sent; the new line is appended at the end of the
		// topic's replies.
		waitFor(() -> box.getVisibility() == View.GONE);
		assertTrue(stored("replies", "topicId", "1902", "regUserId", ME, "replyContent", "我来还梯子"));
		assertEquals("明明:我来还梯子", line(row(feed, "谁家有梯子可以借用一下？"), -1));
	}

	@Test
	public void aReplyAfterUnreadableReloadsIsTakenBackOnAnUnreadableAnswer() {
		ActivityController<MainActivity> c = login("13800000000");
		View feed = feed(c.get());
		server.answer("topic/findTopicInfoByPage.htm", "<html>oops</html>");
		// Going through the lifecycle reloads the feed. With an HTML body that load fails and
		// toasts.
		c.pause().stop().restart().resume();
		waitFor(() -> "加载失败".equals(toast()));
		row(feed, R.id.activity_list, 0);
		drag(feed.findViewById(R.id.pullRefreshView), 100, 10, 100, 400);
		// Child 0 of the refresh view is its header text, and its idle text means the failed
		// refresh has ended.
		waitFor(() -> "下拉刷新".equals(((TextView) ((ViewGroup) feed.findViewById(R.id.pullRefreshView)).getChildAt(0)).getText().toString()));
		server.answer("topic/findTopicInfoByPage.htm", null);
		// The reply lines are counted before sending, because the reply is shown at once and has
		// to be taken back when the answer can't be read.
		int lines = ((ViewGroup) row(feed, "谁家有梯子可以借用一下？").findViewById(R.id.lin_huifu)).getChildCount();
		row(feed, "谁家有梯子可以借用一下？").findViewById(R.id.hf_btn).performClick();
		ViewGroup top = (ViewGroup) feed.findViewById(R.id.pullRefreshView).getParent();
		View box = top.getChildAt(top.getChildCount() - 1);
		((TextView) box.findViewById(R.id.huf_etext)).setText("我来还梯子");
		server.answer("topic/addTopicReply.htm", "<html>oops</html>");
		box.findViewById(R.id.commit_btn).performClick();
		waitFor(() -> "发送失败".equals(toast()));
		server.answer("topic/addTopicReply.htm", null);
		assertEquals(lines, ((ViewGroup) row(feed, "谁家有梯子可以借用一下？").findViewById(R.id.lin_huifu)).getChildCount());
	}

	@Test
	public void deletingMyOnlyTopicEmptiesTheFeedAndShowsTheHint() {
		// This resident has one topic in the feed.
		View feed = feed(login("13700000000").get());
		View row = row(feed, "翠湖边停车太难了。");
		row.findViewById(R.id.delete_btn).performClick();
		assertEquals(1, inDialog("是否删除该帖子?").size());
		inDialog("删除").stream().filter(v -> v instanceof Button).findFirst().get().performClick();
		ListView list = feed.findViewById(R.id.activity_list);
		// The adapter holds one entry beside the topics, so a count of 1 means the only topic is
		// gone. The topic is marked deleted in the table and not removed.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertTrue(stored("topics", "topicId", "1904", "stateId", "1"));

		// A freshly launched home screen loads the now empty feed and shows its hint in a dialog.
		MainActivity again = launch(MainActivity.class);
		click(again, R.id.navig_btn_circle);
		waitFor(() -> inDialog("当前没有朋友圈内容,赶快成为第一个发帖的人吧。").size() == 1);
	}

	@Test
	public void aRowReusedWhileItsDeleteIsPendingRemovesItsOwnTopicAndShowsTheDefaultAvatar() {
		neighbourWithoutPhoto();
		// One topic by the logged-in resident, which can be deleted, and one by the neighbour with
		// no photo, which is shown in the reused row.
		List<Map<String, Object>> added = List.of(topic("1998", ME, "明天停水，记得储水。"), topic("1999", "10009", "新来的，请多关照。"));
		try {
			View feed = feed(login("13800000000").get());
			ListView list = feed.findViewById(R.id.activity_list);
			View row = row(feed, "明天停水，记得储水。");
			// The avatar has to be loaded first, so the later check tests that it was cleared and
			// not that it never arrived.
			waitFor(() -> loaded(row.findViewById(R.id.avatar)));
			int count = list.getAdapter().getCount();
			row.findViewById(R.id.delete_btn).performClick();
			inDialog("删除").stream().filter(v -> v instanceof Button).findFirst().get().performClick();
			// The row is rebound to the neighbour's topic while the delete is still pending. The
			// avatar must fall back at once, and the delete must still remove the deleted topic.
			list.getAdapter().getView(position(list, "新来的，请多关照。"), row, list);
			assertFalse(loaded(row.findViewById(R.id.avatar)));
			waitFor(() -> list.getAdapter().getCount() == count - 1);
			assertTrue(shown(list).contains("新来的，请多关照。"));
			assertFalse(shown(list).contains("明天停水，记得储水。"));
			assertTrue(stored("topics", "topicId", "1998", "stateId", "1"));
		} finally {
			server.table("topics").removeAll(added);
		}
	}

	@Test
	public void aTopicsPictureOpensTheViewerThereAndSwipes() {
		MainActivity main = login("13800000000").get();
		AdapterView<?> grid = row(feed(main), "小区的樱花开了，大家下楼走走吧！").findViewById(R.id.img_gridview);
		// Clicking picture 1 starts the viewer with every picture URL of the topic and the tapped
		// index.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent intent = nextStarted(main);
		assertEquals(Arrays.asList("http://203.0.113.10/qujing_api/img/topic1a.png",
				"http://203.0.113.10/qujing_api/img/topic1b.png"), intent.getStringArrayListExtra("picList"));
		assertEquals(1, intent.getIntExtra("position", -1));
		PicHuaDongActivity pics = follow(intent);
		ViewFlow flow = pics.findViewById(R.id.main_viewflow);
		int[] shown = {-1};
		flow.setOnViewSwitchListener((v, p) -> shown[0] = p);
		// The width comes from the viewer's layout after setup. A drag from 10% to 90% of it moves
		// back one picture, to index 0.
		float w = flow.getWidth();
		drag(flow, w * 0.1f, 100, w * 0.9f, 100);
		assertEquals(0, shown[0]);
	}

	/** The texts of the waterfall's cells. */
	private static Set<String> cells(Activity screen) {
		// Under the grid view, child 0 holds the scrolling content and its child 1 holds the two
		// columns of the waterfall.
		ViewGroup columns = (ViewGroup) ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.grid_view)).getChildAt(0))
				.getChildAt(1);
		Set<String> texts = new TreeSet<>();
		// Only two columns are read, and the texts go into a TreeSet so they compare with
		// contents() however the cells are spread between the columns.
		for (int c = 0; c < 2; c++) {
			ViewGroup column = (ViewGroup) columns.getChildAt(c);
			for (int i = 0; i < column.getChildCount(); i++) {
				texts.add(text(column.getChildAt(i), R.id.friends_item_discription));
			}
		}
		return texts;
	}

	private static Set<String> contents(Set<String> ids) {
		// Maps topic ids to their texts, sorted, to compare with what the cells show.
		return server.table("topics").stream().filter(t -> ids.contains(t.get("topicId")))
				.map(t -> (String) t.get("content")).collect(Collectors.toCollection(TreeSet::new));
	}

	private static void pickType(Activity screen, int position) {
		click(screen, R.id.head_type);
		// The type list opens in a popup window, which is found through the application's latest
		// popup. Positions differ by screen: on the popularity screen 3 is the help type and 1 is
		// followed residents, and on the posting screen 1 is the help type.
		ListView types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.friends_type_list);
		types.performItemClick(types.getChildAt(position), position, position);
	}

	private static PopularityFriendsActivity popularity(MainActivity main) {
		feed(main).findViewById(R.id.renqi_btn).performClick();
		return follow(nextStarted(main));
	}

	@Test
	public void popularityShowsTheWaterfallFiltersByTypeAndFollowsAndOpensATopic() {
		PopularityFriendsActivity pop = popularity(login("13800000000").get());
		// The waterfall starts with every visible topic of every cell, not only the resident's
		// community.
		Set<String> all = contents(topics(t -> true));
		waitFor(() -> cells(pop).equals(all));
		pickType(pop, 3);
		assertEquals("帮帮忙", ((TextView) pop.findViewById(R.id.head_type)).getText().toString());
		// The help type is typeId "1", and it only shows topics of cell 2001.
		Set<String> help = contents(topics(t -> "1".equals(t.get("typeId")) && "2001".equals(t.get("cellId"))));
		waitFor(() -> cells(pop).equals(help));
		pickType(pop, 1);
		Set<String> followed = related("follows", "mainRegUserId", ME, "regUserId");
		// Followed residents' topics come from any cell.
		Set<String> focus = contents(topics(t -> followed.contains(t.get("regUserId"))));
		waitFor(() -> cells(pop).equals(focus));

		ViewGroup column = (ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) pop.findViewById(R.id.grid_view))
				.getChildAt(0)).getChildAt(1)).getChildAt(0);
		View cell = column.getChildAt(0);
		cell.performClick();
		Intent detail = nextStarted(pop);
		assertEquals(FriendsDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen gets only a topicId; the clicked cell's text is checked against that
		// topic's content in the table.
		assertEquals(text(cell, R.id.friends_item_discription),
				server.table("topics").stream().filter(t -> t.get("topicId").equals(detail.getStringExtra("topicId")))
						.findFirst().get().get("content"));
	}

	@Test
	public void publishingNeedsAPictureThenTheTopicHeadsTheFeed() throws Exception {
		ActivityController<MainActivity> c = login("13800000000");
		MainActivity main = c.get();
		feed(main).findViewById(R.id.post_btn).performClick();
		Intent intent = nextStarted(main);
		// The home screen is paused and stopped here and restarted at the end, so it loads the
		// feed again and shows the new topic.
		c.pause().stop();
		// windowFocusChanged(true) is given before the picture-choice dialog is read below.
		FriendsAddActivity add = Robolectric.buildActivity(FriendsAddActivity.class, intent).setup()
				.windowFocusChanged(true).get();
		int topics = server.table("topics").size();
		type(add, R.id.friends_add_edit, "楼下新开了一家面包店");
		click(add, R.id.head_service);
		// A text-only post only toasts and stores nothing.
		assertEquals("请选择图片", toast());
		assertEquals(topics, server.table("topics").size());

		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the choice dialog picks from the gallery. The started activity's result
		// carries the gallery picture's content Uri.
		shadowOf(choice).clickOnItem(1);
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(galleryPicture(add)));
		pickType(add, 1);
		assertEquals("帮帮忙", ((TextView) add.findViewById(R.id.head_type)).getText().toString());
		click(add, R.id.head_service);
		waitFor(() -> "发布成功".equals(toast()));
		assertTrue(add.isFinishing());
		// The new topic is the row just past the old size. It is stored under the resident,
		// community 2001, the help type and the typed text, with exactly one picture.
		Map<String, Object> t = server.table("topics").get(topics);
		assertEquals(Arrays.asList(ME, "2001", "1", "楼下新开了一家面包店"),
				Arrays.asList(t.get("regUserId"), t.get("cellId"), t.get("typeId"), t.get("content")));
		assertEquals(1, ((List<?>) t.get("imgs")).size());

		c.restart().resume();
		View feed = main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
		// The new topic heads the feed, and its tag names the chosen type.
		waitFor(() -> "楼下新开了一家面包店".equals(text(row(feed, R.id.activity_list, 0), R.id.committee_content)));
		assertEquals("[帮帮忙]", text(row(feed, R.id.activity_list, 0), R.id.committee_tag));
	}

	@Test
	public void cancellingAnotherPictureOrAnUnreadableAnswerKeepsThePost() {
		login("13800000000");
		FriendsAddActivity add = Robolectric.buildActivity(FriendsAddActivity.class).setup().windowFocusChanged(true).get();
		// Item 1 of the dialog picks a first picture. Tapping the picture again and choosing item
		// 2 must leave the screen and the post as they are.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(galleryPicture(add)));
		type(add, R.id.friends_add_edit, "今晚停水");
		click(add, R.id.friends_add_img);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertFalse(add.isFinishing());

		int topics = server.table("topics").size();
		// An empty body to the publish request: the progress dialog closes, the screen stays open
		// and no topic is stored.
		server.answer("topic/addTopicInfo.htm", "");
		try {
			click(add, R.id.head_service);
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			server.answer("topic/addTopicInfo.htm", null);
		}
		assertFalse(add.isFinishing());
		assertEquals(topics, server.table("topics").size());
	}

	private static FriendsDetailActivity detail(String topicId) {
		FriendsDetailActivity d = launch(FriendsDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FriendsDetailActivity.class).putExtra("topicId", topicId));
		// The content text is empty until the topic has loaded, so a non-empty text means the
		// details are filled in.
		waitFor(() -> text(d.getWindow().getDecorView(), R.id.committee_content).length() > 0);
		return d;
	}

	@Test
	public void topicDetailShowsTheTopicCollectsFollowsRepliesAndOpensTheAuthor() {
		login("13800000000");
		FriendsDetailActivity d = detail("1901");
		assertEquals("华哥", ((TextView) d.findViewById(R.id.friends_name)).getText().toString());
		assertEquals("小区的樱花开了，大家下楼走走吧！", ((TextView) d.findViewById(R.id.committee_content)).getText().toString());
		assertEquals(2, ((ViewGroup) d.findViewById(R.id.main_viewflow)).getChildCount());
		ListView replies = d.findViewById(R.id.comment_list);
		// The reply count comes from the table; mapToInt(1).sum() counts the rows.
		int n = server.table("replies").stream().filter(r -> "1901".equals(r.get("topicId"))).mapToInt(r -> 1).sum();
		assertEquals(n, replies.getAdapter().getCount());
		assertEquals("评论" + n, ((TextView) d.findViewById(R.id.comment_tv)).getText().toString());

		TextView heart = d.findViewById(R.id.collection_tv), focus = d.findViewById(R.id.focus_tv);
		// The logged-in resident starts with a heart on 1901, so the first tap withdraws it and
		// the second adds it back.
		assertEquals("收藏1", heart.getText().toString());
		heart.performClick();
		waitFor(() -> "收藏0".equals(heart.getText().toString()));
		assertFalse(stored("hearts", "topicId", "1901", "regUserId", ME));
		heart.performClick();
		waitFor(() -> "收藏1".equals(heart.getText().toString()));
		assertTrue(stored("hearts", "topicId", "1901", "regUserId", ME));

		assertEquals("关注1", focus.getText().toString());
		focus.performClick();
		waitFor(() -> "关注0".equals(focus.getText().toString()));
		// The follow goes to 10002, the author of 1901. It toggles off and on the same way.
		assertFalse(stored("follows", "mainRegUserId", ME, "regUserId", "10002"));
		focus.performClick();
		waitFor(() -> "关注1".equals(focus.getText().toString()));
		assertTrue(stored("follows", "mainRegUserId", ME, "regUserId", "10002"));

		click(d, R.id.comment_edit);
		assertEquals(View.VISIBLE, d.findViewById(R.id.reply_panel).getVisibility());
		type(d, R.id.comment_edit, "樱花在哪一栋？");
		click(d, R.id.reply_push_btn);
		waitFor(() -> "已评论".equals(toast()));
		assertEquals("评论" + (n + 1), ((TextView) d.findViewById(R.id.comment_tv)).getText().toString());
		// The new reply is the adapter's first item, so replies are listed newest first.
		View first = replies.getAdapter().getView(0, null, replies);
		assertEquals("明明", text(first, R.id.friends_name));
		assertEquals("樱花在哪一栋？", text(first, R.id.committee_content));
		assertTrue(stored("replies", "topicId", "1901", "regUserId", ME, "replyContent", "樱花在哪一栋？"));

		click(d, R.id.avatar);
		Intent other = nextStarted(d);
		assertEquals(FriendsOtherActivity.class.getName(), other.getComponent().getClassName());
		// The avatar opens the author's page with the author's id and nickname as extras.
		assertEquals("10002", other.getStringExtra("userId"));
		assertEquals("华哥", other.getStringExtra("userNickName"));
	}

	@Test
	public void aReplyWithoutPhotoInARecycledRowShowsTheDefaultAvatar() {
		neighbourWithoutPhoto();
		Map<String, Object> reply = new HashMap<>(Map.of("replyId", "9002", "topicId", "1901", "regUserId", "10009",
				"replyContent", "我也想去。", "replyTime", "2000/01/01 00:00:00"));
		server.table("replies").add(reply);
		try {
			login("13800000000");
			ListView replies = detail("1901").findViewById(R.id.comment_list);
			// A reply with a photo is built first and its avatar loaded. The same view is then
			// rebound to the reply with no photo, which must fall back to the default.
			View row = replies.getAdapter().getView(reply(replies, "真漂亮！"), null, replies);
			waitFor(() -> loaded(row.findViewById(R.id.avatar)));
			replies.getAdapter().getView(reply(replies, "我也想去。"), row, replies);
			assertFalse(loaded(row.findViewById(R.id.avatar)));
		} finally {
			server.table("replies").remove(reply);
		}
	}

	private static int reply(ListView replies, String content) {
		int i = 0;
		// The search has no bound; a missing reply runs past the adapter's end.
		while (!content.equals(((FriendsReply) replies.getAdapter().getItem(i)).replyContent)) {
			i++;
		}
		return i;
	}

	@Test
	public void aTopicThatIsGoneOrUnreadableLeavesTheDetailsButtonsIdle() {
		login("13800000000");
		// With a null answer the endpoint replies normally, and topic 1999 doesn't exist. With an
		// empty body the answer can't be read. Both must show the not-found toast.
		for (String answer : new String[] {null, ""}) {
			server.answer("topic/findTopicInfoById.htm", answer);
			FriendsDetailActivity d = launch(FriendsDetailActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), FriendsDetailActivity.class).putExtra("topicId", "1999"));
			waitFor(() -> "没有找到帖子".equals(toast()));
			server.answer("topic/findTopicInfoById.htm", null);
			click(d, R.id.collection_tv);
			click(d, R.id.focus_tv);
			click(d, R.id.avatar);
			type(d, R.id.comment_edit, "还在吗？");
			click(d, R.id.reply_push_btn);
			// With no topic loaded, none of the buttons may start a screen.
			assertEquals(null, shadowOf(d).getNextStartedActivity());
			// Both passes expect the same toast, so the old one is cleared before the second pass
			// waits for it.
			ShadowToast.reset();
		}
		// unreadable answers to a heart, a follow and a reply leave the counts as they were
		FriendsDetailActivity d = detail("1901");
		// The root view lets text() search the whole window for the three counts.
		View counts = d.findViewById(R.id.comment_tv).getRootView();
		String before = text(counts, R.id.collection_tv) + text(counts, R.id.focus_tv) + text(counts, R.id.comment_tv);
		List<String> paths = List.of("topic/addTopicHeart.htm", "topic/delTopicHeart.htm", "topic/addTopicAttnetion.htm",
				"topic/delTopicAttnetion.htm", "topic/addTopicReply.htm");
		// Empty bodies for heart, unheart, follow, unfollow and reply, so every button's request
		// has an answer that can't be read, whichever way it toggles.
		paths.forEach(p -> server.answer(p, ""));
		try {
			type(d, R.id.comment_edit, "樱花在哪一栋？");
			for (int id : new int[] {R.id.collection_tv, R.id.focus_tv, R.id.reply_push_btn}) {
				click(d, id);
				// Each click shows a progress dialog, and the next click waits until it has
				// closed.
				waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			}
		} finally {
			paths.forEach(p -> server.answer(p, null));
		}
		assertEquals(before, text(counts, R.id.collection_tv) + text(counts, R.id.focus_tv) + text(counts, R.id.comment_tv));
	}

	@Test
	public void anotherResidentsPageListsTheirTopicsRefreshesAndFollowsThem() {
		login("13900000000");
		// This resident opens the page of the author of 1902, the resident ME.
		FriendsDetailActivity d = detail("1902");
		click(d, R.id.avatar);
		FriendsOtherActivity other = follow(nextStarted(d));
		assertEquals("明明", ((TextView) other.findViewById(R.id.head_title)).getText().toString());
		Set<String> mine = topics(t -> ME.equals(t.get("regUserId")));
		TextView number = other.findViewById(R.id.push_number_tv);
		// The page counts all of that resident's visible topics in any cell, as the topic added to
		// cell 2002 below shows.
		waitFor(() -> ("共" + mine.size() + "个瞬间").equals(number.getText().toString()));
		assertEquals(mine, shownTopics(other));

		Map<String, Object> later = new HashMap<>(server.table("topics").get(1));
		// The copy keeps row 1's author and gets a new id in another community. The refresh must
		// list it too.
		later.putAll(Map.of("topicId", "8901", "cellId", "2002"));
		server.table("topics").add(later);
		mine.add("8901");
		drag(other.findViewById(R.id.pullRefreshView), 100, 10, 100, 400);
		waitFor(() -> shownTopics(other).equals(mine));
		server.table("topics").remove(later);
		click(other, R.id.head_service);
		waitFor(() -> "已关注".equals(toast()));
		// The follow is stored with the viewer as mainRegUserId.
		assertTrue(stored("follows", "mainRegUserId", "10002", "regUserId", ME));
	}

	@Test
	public void followingOneselfSaysSoAndAFailedOrUnreadableRefreshEnds() {
		login("13800000000");
		FriendsDetailActivity d = detail("1902");
		click(d, R.id.avatar);
		Intent page = nextStarted(d);
		// ME opens their own page from their own topic, where following is refused with a toast.
		FriendsOtherActivity own = follow(page);
		waitFor(() -> !shownTopics(own).isEmpty());
		click(own, R.id.head_service);
		waitFor(() -> "不能关注自己".equals(toast()));
		TextView header = (TextView) ((ViewGroup) own.findViewById(R.id.pullRefreshView)).getChildAt(0);
		try {
			// A dropped answer and an empty body each have to end the refresh, so the header shows
			// its idle text again.
			for (String answer : new String[] {BackendStandIn.DROP, ""}) {
				server.answer("topic/findTopicInfoByPage.htm", answer);
				drag(own.findViewById(R.id.pullRefreshView), 100, 10, 100, 400);
				waitFor(() -> "下拉刷新".equals(header.getText().toString()));
			}
			// a resident's page and my circle's tabs with an unreadable first page show no list
			FriendsOtherActivity other = follow(page);
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertTrue(shownTopics(other).isEmpty());
			FriendsMyActivity my = launch(FriendsMyActivity.class);
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			// The followed-topics tab is switched to with an unreadable first page; it must show
			// no rows, and a pull must still end.
			server.answer("topic/findTopicInfoByAttention.htm", "");
			click(my, R.id.my_integral);
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertTrue(shownTopics(my).isEmpty());
			TextView myHeader = (TextView) ((ViewGroup) my.findViewById(R.id.pullRefreshView)).getChildAt(0);
			drag(my.findViewById(R.id.pullRefreshView), 100, 10, 100, 400);
			waitFor(() -> "下拉刷新".equals(myHeader.getText().toString()));
		} finally {
			server.answer("topic/findTopicInfoByPage.htm", null);
			server.answer("topic/findTopicInfoByAttention.htm", null);
		}
	}

	/** The topic ids in a FriendsMy/FriendsOther list (its rows show their first picture). */
	private static Set<String> shownTopics(Activity screen) {
		ListView list = screen.findViewById(R.id.my_friends_list);
		Set<String> ids = new TreeSet<>();
		if (list.getAdapter() == null) {
			return ids;
		}
		// The ids come from the wrapped adapter, so header and footer views aren't counted. It can
		// be null before the first page arrives.
		ListAdapter a = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			ids.add(((FriendsList.Result) a.getItem(i)).topicId);
		}
		return ids;
	}

	@Test
	public void myCircleTabsListMyFollowedRepliedAndLikedTopicsAndPages() {
		PopularityFriendsActivity pop = popularity(login("13800000000").get());
		click(pop, R.id.head_service);
		FriendsMyActivity my = follow(nextStarted(pop));
		Set<String> mine = topics(t -> ME.equals(t.get("regUserId")));
		waitFor(() -> shownTopics(my).equals(mine));
		assertEquals("共" + mine.size() + "个瞬间", ((TextView) my.findViewById(R.id.push_number_tv)).getText().toString());

		Set<String> followed = related("follows", "mainRegUserId", ME, "regUserId");
		click(my, R.id.my_integral);
		waitFor(() -> shownTopics(my).equals(topics(t -> followed.contains(t.get("regUserId")))));
		// Position 1 is the first followed topic; its author's name must show.
		assertEquals("华哥", text(row(my.getWindow().getDecorView(), R.id.my_friends_list, 1), R.id.friends_name));
		Set<String> replied = related("replies", "regUserId", ME, "topicId");
		// The replied tab lists topics the resident replied to, and the liked tab lists topics
		// they hearted.
		click(my, R.id.my_collection);
		waitFor(() -> shownTopics(my).equals(topics(t -> replied.contains(t.get("topicId")))));
		Set<String> liked = related("hearts", "regUserId", ME, "topicId");
		click(my, R.id.my_msg);
		waitFor(() -> shownTopics(my).equals(topics(t -> liked.contains(t.get("topicId"))))
				&& my.findViewById(R.id.friends_topic_img) != null);

		click(my, R.id.head_service);
		assertEquals(FriendsAddActivity.class.getName(), nextStarted(my).getComponent().getClassName());
	}

	@Test
	public void aFollowedTopicInARecycledRowGetsTheDefaultAvatarAndItsFullWidthGridBack() {
		neighbourWithoutPhoto();
		// The logged-in resident now follows the neighbour with no photo, so that neighbour's
		// topic appears in the followed tab.
		Map<String, Object> follow = new HashMap<>(Map.of("mainRegUserId", ME, "regUserId", "10009", "starttime", "2000/01/01 00:00:00"));
		server.table("follows").add(follow);
		Map<String, Object> three = topic("1999", "10009", "新来的，请多关照。");
		// Topic 1999 gets three pictures, while 1901 has two; the test rebinds a two-picture row
		// to this three-picture topic.
		three.put("imgs", List.of("http://203.0.113.10/qujing_api/img/topic1a.png", "http://203.0.113.10/qujing_api/img/topic1b.png",
				"http://203.0.113.10/qujing_api/img/topic2.png"));
		try {
			login("13800000000");
			FriendsMyActivity my = launch(FriendsMyActivity.class);
			click(my, R.id.my_integral);
			waitFor(() -> shownTopics(my).containsAll(List.of("1901", "1999")));
			ListView list = my.findViewById(R.id.my_friends_list);
			ListAdapter a = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
			int two = 0, many = 0;
			for (int i = 0; i < a.getCount(); i++) {
				String id = ((FriendsList.Result) a.getItem(i)).topicId;
				// Each index keeps the last position whose id matches, and stays 0 if none does.
				two = "1901".equals(id) ? i : two;
				many = "1999".equals(id) ? i : many;
			}
			View row = a.getView(two, null, list);
			waitFor(() -> loaded(row.findViewById(R.id.avatar)));
			// Rebinding the two-picture row must reset the avatar and make the grid full width
			// again.
			a.getView(many, row, list);
			assertFalse(loaded(row.findViewById(R.id.avatar)));
			GridView grid = row.findViewById(R.id.img_gridview);
			assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, grid.getLayoutParams().width);
			// The row is measured at an exact 720 px width so the grid's column count is settled
			// before it is read.
			row.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
			assertEquals(3, grid.getNumColumns());
		} finally {
			server.table("follows").remove(follow);
			server.table("topics").remove(three);
		}
	}

	@Test
	public void myTopicsLoadMorePagesAndRefreshStartsAgain() {
		List<Map<String, Object>> extra = new ArrayList<>();
		// 42 topics in cell 2002 with distinct start seconds from 10 to 51: 21 by ME and 21 by
		// 10002, so each of the first two tabs holds more than one page.
		for (int i = 0; i < 42; i++) {
			extra.add(new HashMap<>(Map.of("topicId", "88" + (10 + i), "regUserId", i < 21 ? ME : "10002", "cellId",
					"2002", "typeId", "0",
					"content", "第" + i + "条", "starttime", "2020/01/01 00:00:" + (10 + i), "stateId", "0", "imgs",
					List.of("http://203.0.113.10/qujing_api/img/topic2.png"))));
		}
		server.table("topics").addAll(extra);
		try {
			login("13800000000");
			FriendsMyActivity my = launch(FriendsMyActivity.class);
			Set<String> mine = topics(t -> ME.equals(t.get("regUserId")));
			ListView list = my.findViewById(R.id.my_friends_list);
			// A page holds 20. Scrolling to the end loads the rest until every topic of ME is
			// shown.
			waitFor(() -> shownTopics(my).size() == 20);
			list.setSelection(list.getCount() - 1);
			waitFor(() -> shownTopics(my).equals(mine));
			assertEquals(mine.size(), ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());

			row(my.getWindow().getDecorView(), R.id.my_friends_list, 0);
			drag(my.findViewById(R.id.pullRefreshView), 100, 10, 100, 400);
			// A refresh from the top goes back to a single page of 20.
			waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 20);

			// 我的关注 pages too, and a row of page 2 opens its own topic
			Set<String> followed = topics(t -> "10002".equals(t.get("regUserId")));
			click(my, R.id.my_integral);
			waitFor(() -> shownTopics(my).size() == 20 && followed.containsAll(shownTopics(my)));
			list.setSelection(list.getCount() - 1);
			waitFor(() -> shownTopics(my).equals(followed));
			int last = followed.size();
			// The header takes position 0, so position followed.size() is the last topic, which
			// came with a later page. Its click must open that topic.
			list.performItemClick(row(my.getWindow().getDecorView(), R.id.my_friends_list, last), last, last);
			assertEquals(((FriendsList.Result) list.getItemAtPosition(last)).topicId,
					nextStarted(my).getStringExtra("topicId"));
		} finally {
			server.table("topics").removeAll(extra);
		}
	}

	@Test
	public void aFailedTabSwitchInMyCircleClearsTheOldTabsRows() {
		List<Map<String, Object>> extra = new ArrayList<>();
		for (int i = 0; i < 42; i++) {
			extra.add(new HashMap<>(Map.of("topicId", "87" + (10 + i), "regUserId", i < 21 ? ME : "10002", "cellId", "2002",
					"typeId", "0", "content", "第" + i + "条", "starttime", "2020/01/01 00:00:" + (10 + i), "stateId", "0",
					"imgs", List.of("http://203.0.113.10/qujing_api/img/topic2.png"))));
		}
		server.table("topics").addAll(extra);
		try {
			login("13800000000");
			FriendsMyActivity my = launch(FriendsMyActivity.class);
			ListView list = my.findViewById(R.id.my_friends_list);
			waitFor(() -> shownTopics(my).size() == 20);
			// Each tab's button id and endpoint are paired; the ids are kept as strings so one
			// String array can hold both.
			String[][] tabs = {{"topic/findTopicInfoByAttention.htm", "" + R.id.my_integral},
					{"topic/findTopicInfoByPage.htm", "" + R.id.my_wallet}};
			for (String[] tab : tabs) {
				server.answer(tab[0], BackendStandIn.DROP);
				click(my, Integer.parseInt(tab[1]));
				waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
				server.answer(tab[0], null);
				// A failed switch must clear the previous tab's rows and not leave them under the
				// new tab.
				assertTrue(shownTopics(my).isEmpty());
				// a pull loads the chosen tab again
				drag(my.findViewById(R.id.pullRefreshView), 100, 10, 100, 400);
				waitFor(() -> shownTopics(my).size() == 20);
			}
		} finally {
			server.answer("topic/findTopicInfoByAttention.htm", null);
			server.answer("topic/findTopicInfoByPage.htm", null);
			server.table("topics").removeAll(extra);
		}
	}

	@Test
	public void feedLoadsTheNextPageAtItsEnd() {
		// 25 old topics of cell 2001, with start times from 10:10 to 10:34. They fill more than
		// one page, and 10:10 is the oldest.
		for (int i = 10; i < 35; i++) {
			server.table("topics").add(new HashMap<>(Map.of("topicId", "96" + i, "regUserId", "10002", "cellId", "2001",
					"typeId", "2", "content", "旧帖" + i, "starttime", "2020/01/01 10:" + i + ":00", "stateId", "0", "imgs", List.of())));
		}
		View feed = feed(login("13800000000").get());
		ListView list = feed.findViewById(R.id.activity_list);
		int all = topics(t -> "2001".equals(t.get("cellId"))).size();
		// The adapter holds one entry beside the topics, so 20 topics means a full first page.
		assertEquals(20, list.getAdapter().getCount() - 1);
		// Selecting the last topic of the first page, position 19, loads the next page until all
		// of the cell's topics show, with the oldest last.
		list.setSelection(19);
		waitFor(() -> list.getAdapter().getCount() - 1 == all);
		assertEquals("旧帖10", ((BBKFriends.ResultsList) list.getItemAtPosition(all - 1)).content);
		// a refresh after the end starts at page 1, and the next page loads again
		row(feed, R.id.activity_list, 0);
		// The refresh after reaching the end must start again at page 1, and the next page must
		// load again.
		drag(feed.findViewById(R.id.pullRefreshView), 100, 10, 100, 400);
		waitFor(() -> list.getAdapter().getCount() - 1 == 20);
		list.setSelection(19);
		waitFor(() -> list.getAdapter().getCount() - 1 == all);
		// The added topics are removed by their id prefix.
		server.table("topics").removeIf(t -> ((String) t.get("topicId")).startsWith("96"));
	}
}
