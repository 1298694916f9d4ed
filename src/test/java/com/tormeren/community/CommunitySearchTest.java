/*
 * Robolectric test of community search, opened from the home screen's btn_search. It publishes an
 * article with a unique title, checks that an empty keyword is refused with a toast, and searches
 * the title. A second search screen built from the same intent must list the keyword in its
 * history. A tap on it searches again and finds exactly one article, and tapping that row starts
 * UserArticleActivity.
 */
package com.tormeren.community;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormeren.Idle;
import com.tormeren.community.ui.article.user.UserArticleActivity;
import com.tormeren.community.ui.search.CommunitySearchActivity;
import com.tormeren.qiji.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The feed's search button: articles by keyword, the keyword history kept (ObjectBox), a tap on it searches again. */
@RunWith(RobolectricTestRunner.class)
public class CommunitySearchTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void keywordFindsArticlesAndStaysInTheHistory() {
        CommunityBackend.signIn();
        // The nanoTime suffix keeps the title unique, so the search matches only this article.
        String title = "搜索目标" + System.nanoTime();
        CommunityBackend.publish(1, title);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_search).performClick();
        // The started intent is kept so a second search screen can be built from it later.
        Intent route = shadowOf(app).getNextStartedActivity();
        CommunitySearchActivity screen = Robolectric.buildActivity(CommunitySearchActivity.class, route).setup().get();

        // The keyword box is still empty, so the search is refused with a toast.
        screen.findViewById(R.id.tv_search).performClick();
        assertEquals(screen.getString(R.string.community_search_empty_keyword), ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.et_keyword)).setText(title);
        screen.findViewById(R.id.tv_search).performClick();

        // the keyword is kept for the next search screen; a tap searches it again
        screen = Robolectric.buildActivity(CommunitySearchActivity.class, route).setup().get();
        // The history shows the keyword typed on the first search screen as its first entry.
        TextView history = (TextView) ((ViewGroup) screen.findViewById(R.id.ll_history)).getChildAt(0);
        assertEquals(title, history.getText().toString());
        history.performClick();
        RecyclerView found = screen.findViewById(R.id.rv_search);
        // One result, because the title is unique.
        Idle.until(() -> found.getAdapter().getItemCount() == 1);
        found.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
        // The result rows only exist once the list is measured and laid out; 480 is an exact width
        // for the rows.
        found.layout(0, 0, 480, 800);
        assertEquals(title, ((TextView) found.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());

        found.getChildAt(0).performClick();
        assertEquals(UserArticleActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
