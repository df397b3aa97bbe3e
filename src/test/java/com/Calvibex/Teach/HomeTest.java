/*
 * Tests the home grid shown after login. home() builds the main screen as the seeded teacher,
 * waits for the grid to load and checks the name in the header; both tests then read cell labels
 * through cell() and click cells by position. The first test checks each label and the screen each
 * one opens; the second closes enrolment on the server first and checks that the last cell goes
 * blank and inert.
 */
package com.Calvibex.Teach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.GridView;
import android.widget.TextView;

import com.Calvibex.Teach.activitys.AllergyActivity;
import com.Calvibex.Teach.activitys.AprovedActivity;
import com.Calvibex.Teach.activitys.CheckRollActivity1;
import com.Calvibex.Teach.activitys.ClassNewsActivity;
import com.Calvibex.Teach.activitys.ClassPhotos;
import com.Calvibex.Teach.activitys.FoodActivity2;
import com.Calvibex.Teach.activitys.ParkNewsActivity;
import com.Calvibex.Teach.activitys.PublishInfoActivity;
import com.Calvibex.Teach.activitys.RepiarActivity;
import com.Calvibex.Teach.activitys.SearchInfoListActivity;
import com.Calvibex.Teach.activitys.TableActivity;
import com.Calvibex.Teach.activitys.TeachPlanActivity;
import com.Calvibex.Teach.activitys.ZhaoStudentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends AppTest {

	/** The main screen after login, with the home grid loaded. */
	private GridView home() {
		// Reset the shared static before building the screen, so a value left by an earlier test
		// does not carry over.
		CalviBexApp.zhaostudent = "";
		logIn("wangli");
		TableActivity main = Robolectric.buildActivity(TableActivity.class).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.classphoto_listview);
		// The adapter is set only once loading finishes, so cells can't be read before this.
		waitFor(() -> grid.getAdapter() != null);
		assertEquals("王丽", ((TextView) main.findViewById(R.id.top_name)).getText().toString());
		return grid;
	}

	private static String cell(GridView grid, int position) {
		// Builds a fresh row view for the position (no view to reuse), so the label is read
		// without the grid being laid out.
		return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.tvname)).getText().toString();
	}

	@Test
	public void eachCellOpensItsScreen() {
		// Expected label and opened screen for each cell, in grid order; the index is both the
		// cell's position and its id.
		Object[][] cells = { { "信息发布", PublishInfoActivity.class }, { "食谱", FoodActivity2.class },
				{ "申请审批", AprovedActivity.class }, { "设备报修", RepiarActivity.class },
				{ "幼儿考勤", CheckRollActivity1.class }, { "园所新闻", ParkNewsActivity.class },
				{ "班级新闻", ClassNewsActivity.class }, { "教学内容", TeachPlanActivity.class },
				{ "班级照片", ClassPhotos.class }, { "过敏源", AllergyActivity.class },
				{ "问卷调查", SearchInfoListActivity.class }, { "园所招生", ZhaoStudentActivity.class } };
		GridView grid = home();
		assertEquals(cells.length, grid.getAdapter().getCount());
		for (int i = 0; i < cells.length; i++) {
			assertEquals(cells[i][0], cell(grid, i));
			grid.performItemClick(null, i, i);
			// next() gives the class name of the screen the click started.
			assertEquals(((Class<?>) cells[i][1]).getName(), next());
		}
	}

	@Test
	public void withEnrolmentClosedTheEnrolmentCellIsBlankAndOpensNothing() {
		// Change the kindergarten's row before home() logs in, so the loaded grid sees enrolment
		// closed.
		server.find("kindergarten", "comid", "1001").put("enroll", "0");
		GridView grid = home();
		// Position 11 is the enrolment cell, the twelfth row of the table above.
		assertEquals("", cell(grid, 11));
		grid.performItemClick(null, 11, 11);
		assertNull(started());
	}
}
