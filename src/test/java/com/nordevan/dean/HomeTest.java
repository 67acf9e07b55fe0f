/*
 * Checks Home: the school name, the pending review count, and the expandable list of classes with
 * their reviewed parents. Expected values are computed from the server fixture through count
 * instead of being fixed numbers. Pull-down reload, an empty class list, an empty parents reply,
 * and data that arrives while the screen is paused are covered too. layout gives the window a size
 * so that expanded rows exist as child views, and texts flattens them into one string for
 * searching.
 */
package com.nordevan.dean;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nordevan.dean.Activity.MainActivity;
import com.nordevan.dean.util.ProgressDialogHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HomeTest extends AppTestBase {

    @Test
    public void homeShowsSchoolReviewCountAndClassesWithTheirParents() throws Exception {
        MainActivity main = start();
        ExpandableListView list = homeList(main);
        assertEquals("阳光实验幼儿园", text(main, R.id.home_school_name));
        assertEquals(String.valueOf(count(0, 0)), text(main, R.id.home_checkNum));
        assertEquals(data("classes").getAsJsonArray().size(), list.getExpandableListAdapter().getGroupCount());
        list.expandGroup(0);
        layout(main);
        String rows = texts(list);
        // A group's title is the class name followed by the number of parents in class 1 whose
        // status is not pending.
        assertTrue(rows, rows.contains("小一班(" + count(1, -1) + ")"));
        for (JsonElement e : data("parents").getAsJsonArray()) {
            JsonObject p = e.getAsJsonObject();
            // A parent must appear under the first class exactly when it belongs to class 1 and
            // its status is not 0. The nick is used as the assertion message, so a failure names
            // the parent.
            boolean member = p.get("classId").getAsInt() == 1 && p.get("status").getAsInt() != 0;
            assertEquals(p.get("nick").getAsString(), member, rows.contains(p.get("nick").getAsString()
                    + p.get("childName").getAsString() + "的" + p.get("relation").getAsString()));
        }
    }

    @Test
    public void pullDownReloadsFromTheServer() throws Exception {
        MainActivity main = start();
        synchronized (server.getData()) {
            // Approving parent 10 on the server must lower the review count after the pull and
            // list that parent under the first class.
            find(server.getData().get("parents"), "parentId", 10).addProperty("status", 1);
        }
        pull(main.findViewById(R.id.home_pelv), true);
        waitFor(() -> text(main, R.id.home_checkNum).equals(String.valueOf(count(0, 0))));
        ExpandableListView list = homeList(main);
        list.expandGroup(0);
        layout(main);
        assertTrue(texts(list).contains("孙丽孙小美的妈妈"));
    }

    @Test
    public void noClassesShowsTheEmptyImage() throws Exception {
        MainActivity main = start();
        synchronized (server.getData()) {
            // With an empty classes array, the pull must show the empty image, hide the list and
            // close the loading dialog.
            server.getData().add("classes", new JsonArray());
        }
        pull(main.findViewById(R.id.home_pelv), true);
        waitFor(() -> main.findViewById(R.id.home_empty_graph).getVisibility() == View.VISIBLE);
        assertFalse(shown(homeList(main)));
        assertFalse(ProgressDialogHelper.dialog.isShowing());
    }

    @Test
    public void classWithAnEmptyParentsReplyIsListedWithoutParents() throws Exception {
        android.content.Intent login = loginIntent(MainActivity.class);
        // Only /classes gets a body, and every other path answers "". The parents of that class
        // cannot be read, so the group must show zero children rather than fail.
        replaceServer(path -> path.equals("/classes")
                ? "{\"state\":1,\"checkNum\":0,\"classes\":[{\"classId\":1,\"className\":\"小一班\",\"schoolId\":1}]}" : "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, login).setup().get();
        waitFor(() -> main.findViewById(R.id.home_pelv) != null && homeList(main).getExpandableListAdapter() != null
                && homeList(main).getExpandableListAdapter().getGroupCount() == 1);
        assertEquals(0, homeList(main).getExpandableListAdapter().getChildrenCount(0));
    }

    @Test
    public void classesLoadedWhilePausedShowOnTheNextResume() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, loginIntent(MainActivity.class)).setup();
        MainActivity main = c.get();
        // This waits for the first rows before pausing. loadHomeData then runs while the screen is
        // paused with its state saved, and the wait ends when parentsMap has one entry per class.
        waitFor(() -> main.findViewById(R.id.home_pelv) != null && homeList(main).getChildCount() > 4);
        c.pause().saveInstanceState(new Bundle());
        main.loadHomeData();
        waitFor(() -> !MainActivity.classesList.isEmpty() && MainActivity.parentsMap.size() == MainActivity.classesList.size());
        idle();
        back(c);
        // The four groups loaded while paused must be listed once back(c) has returned to the
        // screen.
        assertEquals(4, homeList(main).getExpandableListAdapter().getGroupCount());
    }

    /** Opens Home after login and waits until its classes are listed. */
    private static MainActivity start() throws Exception {
        MainActivity main = home();
        layout(main);
        return main;
    }

    /** Parents of a class (any class for -1) whose status is (status) or, for -1, not pending. */
    private int count(int classId, int status) {
        // In the code, a classId of 0 counts every class, and a status of -1 counts every status
        // except 0. For example, count(0, 0) counts all pending parents, which is the number Home
        // shows as its review count.
        int n = 0;
        for (JsonElement e : data("parents").getAsJsonArray()) {
            JsonObject p = e.getAsJsonObject();
            int s = p.get("status").getAsInt();
            if ((classId == 0 || p.get("classId").getAsInt() == classId) && (status == -1 ? s != 0 : s == status)) {
                n++;
            }
        }
        return n;
    }

    private static void layout(Activity a) {
        // The decor view is laid out with 1600 passed to the base helper, so that expanded groups
        // get real row views.
        layout(a.getWindow().getDecorView(), 1600);
    }

    /** The texts of a view's rows, each row's texts joined. */
    private static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // A "|" follows a child only when the parent is an ExpandableListView. Rows are
                // therefore separated, while the texts inside one row run together: nick, child
                // name, "的" and relation match as one string.
                b.append(texts(((ViewGroup) v).getChildAt(i))).append(v instanceof ExpandableListView ? "|" : "");
            }
        }
        return b.toString();
    }
}
