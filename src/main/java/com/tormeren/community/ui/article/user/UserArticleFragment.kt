/*
 * Shows one community article with its images, optional video, like control and comments. onCreate
 * reads the ids from the arguments and creates the presenter. onViewCreated binds the views and
 * listeners, then asks the presenter to load the article. The presenter answers through
 * showArticleDetail or showArticleError. showArticleDetail keeps the article in articleBean, which
 * the send button, keyboard hint and comment section all read. Sending a comment is handed to a
 * child CommentListFragment, and the send button stays disabled until clearCommentInput runs.
 */
package com.tormeren.community.ui.article.user

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.viewpager.widget.ViewPager

import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.FragmentUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.StringUtils
import com.tormeren.UserSession
import com.tormeren.analytics.EventTracker
import com.tormeren.base.common.FZFragment
import com.tormeren.base.common.ToastUtil
import com.tormeren.base.image.ImageLoader
import com.tormeren.community.R
import com.tormeren.community.ui.comment.CommentListFragment
import com.tormeren.community.ui.config.ImageVideoAdapter
import com.tormeren.community.ui.config.PrizeStateView
import com.tormeren.data.bean.ArticleBean
import com.tormeren.data.bean.ContentAddBean
import com.tormeren.report.EventReporter

import java.util.Locale

/**
 * Acts as the presenter's view through UserArticleContract.View and as the host of the embedded
 * comment list through CommentListFragment.Host.
 */
class UserArticleFragment : FZFragment(), UserArticleContract.View, CommentListFragment.Host {

    private var titleView: TextView? = null
    private var contentView: TextView? = null
    private var authorView: TextView? = null
    private var avatarView: ImageView? = null
    private var publishTimeView: TextView? = null
    private var prizeNumView: TextView? = null
    private var prizeStateView: PrizeStateView? = null
    private var viewPager: ViewPager? = null
    private var indicatorView: TextView? = null
    private var sendView: TextView? = null
    private var commentEditText: EditText? = null
    private var commentListFragment: CommentListFragment? = null
    private var messageId: String? = null
    private var communityMessageId: String? = null
    private var deviceId: String? = null
    private var articleSource: String? = null
    private var articleBean: ArticleBean? = null
    /**
     * Assigned in onViewCreated and used by showArticleDetail, so the article must not be shown
     * before the view exists.
     */
    private lateinit var imageVideoAdapter: ImageVideoAdapter
    /**
     * Created in onCreate, which runs before onViewCreated calls loadArticle on it.
     */
    private lateinit var presenter: UserArticleContract.Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            // Missing arguments leave all the ids null, and null ids are passed on to the
            // presenter unchanged.
            communityMessageId = args.getString("community_message_id")
            deviceId = args.getString("device_id")
            messageId = args.getString("message_id")
            articleSource = args.getString("comment_article_source")
        }
        // The presenter receives this fragment as its view, which is how the show and clear
        // callbacks reach it.
        presenter = UserArticlePresenter(this)
    }

    override fun getLayoutId(): Int = R.layout.community_fragment_user_article

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initToolbar(view)
        // initToolbar must run first, since the base's titleView is assigned there.
        super.titleView?.text = getString(R.string.message_detail_title)

        titleView = findView(R.id.tv_title)
        contentView = findView(R.id.tv_content)
        avatarView = findView(R.id.iv_avatar)
        authorView = findView(R.id.tv_author)
        publishTimeView = findView(R.id.tv_publish_time)

        viewPager = findView(R.id.vp_img_video)
        indicatorView = findView(R.id.tv_indicator)
        prizeStateView = findView(R.id.psv_like)
        prizeNumView = findView(R.id.tv_prize_num)
        commentEditText = findView(R.id.et_comment)
        sendView = findView(R.id.tv_send)

        // With no attached activity the keyboard listener is never registered, so the hint never
        // changes.
        activity?.let {
            // While the keyboard is open on a commentable article, hint that comments are reviewed
            KeyboardUtils.registerSoftInputChangedListener(it, object : KeyboardUtils.OnSoftInputChangedListener {
                override fun onSoftInputChanged(height: Int) {
                    // Only is_comment equal to 1 switches the hint, so any other value leaves the
                    // hint as the layout sets it.
                    if (articleBean?.is_comment == 1) {
                        if (height > 0) {
                            commentEditText?.setHint(R.string.say_something_need_audit)
                        } else {
                            commentEditText?.setHint(R.string.say_something)
                        }
                    }
                }
            })
        }

        sendView?.let {
            // The debounce drops rapid repeat taps on send.
            ClickUtils.applySingleDebouncing(it, object : View.OnClickListener {
                override fun onClick(v: View) {
                    val accountManager = UserSession.getInstance()
                    // A logged-out user is sent to the "/login/login" route, and the early return
                    // leaves the button enabled.
                    if (!accountManager.isLoggedIn()) {
                        ToastUtil.show(getString(R.string.please_login))
                        ARouter.getInstance().build("/login/login").navigation()
                        return
                    }
                    // articleBean stays null until showArticleDetail has accepted an article, so
                    // taps before loading do nothing.
                    if (articleBean == null) {
                        return
                    }
                    ToastUtil.show(getString(R.string.send_comment_))
                    // The button is disabled before sending so a comment is not posted twice, and
                    // only clearCommentInput turns it back on.
                    v.isEnabled = false
                    KeyboardUtils.hideSoftInput(v)
                    commentListFragment?.sendComment(
                        articleBean?.id.toString(),
                        articleBean?.author_id.toString(),
                        commentEditText?.text.toString()
                    )
                }
            })
        }

        imageVideoAdapter = ImageVideoAdapter(childFragmentManager)
        viewPager?.adapter = imageVideoAdapter
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // The indicator is built from currentItem plus one and the adapter count, so selecting
            // the third of five pages shows "3/5".
            override fun onPageSelected(position: Int) {
                val pager = viewPager ?: return
                if (pager.adapter == null) return
                val indicator = indicatorView ?: return
                val size = pager.adapter?.count ?: 0
                val pos = pager.currentItem + 1
                indicator.text = String.format(Locale.US, "%s/%d", pos.toString(), size)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

        // The ids may be null if the fragment was created without arguments.
        presenter.loadArticle(communityMessageId, messageId, deviceId)
    }

    override fun showArticleDetail(article: ArticleBean) {
        // An article with an empty id is treated as unusable, and the hosting activity is closed
        // instead of showing it.
        if (StringUtils.isEmpty(article.id)) {
            activity?.finish()
            return
        }
        // Stored before any view is filled, because the send, hint and comment logic all read
        // articleBean.
        articleBean = article
        // The event name ends with the article title, so each article is tracked under its own
        // name.
        EventTracker.getInstance()
            .track(context, "社区_访问帖子_${article.title}")

        authorView?.text = article.author
        avatarView?.let {
            ImageLoader.getInstance().load(it, it, article.avatar)
        }
        publishTimeView?.text = article.updatetime_text
        titleView?.text = article.title
        contentView?.text = article.content

        // A copy is made so that inserting the video does not change article.image, and a null
        // image list becomes an empty one.
        val list: MutableList<ContentAddBean> = ArrayList(article.image ?: emptyList())
        if (!StringUtils.isEmpty(article.video_file)) {
            val bean = ContentAddBean().apply {
                video = true
                videoCover = article.video_img
                url = article.video_file
            }
            // The video is inserted at videoIndex among the images. For example, images [a, b]
            // with videoIndex 1 become [a, video, b].
            list.add(article.videoIndex, bean)
        }
        imageVideoAdapter.setData(list)
        // The indicator is reset to the first page for each new list, because the page listener
        // only updates it on a page change.
        indicatorView?.text = String.format(Locale.US, "1/%d", list.size)

        // With no images and no video, the whole media area is hidden, so its "1/0" indicator is
        // never seen.
        if (list.isEmpty()) {
            view?.findViewById<ConstraintLayout>(R.id.area_image)?.visibility = View.GONE
        } else {
            view?.findViewById<ConstraintLayout>(R.id.area_image)?.visibility = View.VISIBLE
        }

        prizeNumView?.text = article.likes.toString()
        setPrizeState(article.liked())
        // The like control is given the article id, the current user's id and the author id.
        prizeStateView?.setPrizeTarget(
            article.id.toString(),
            UserSession.getInstance().getUserId(),
            article.author_id.toString()
        )
        prizeStateView?.setOnStateChangeListener(object : PrizeStateView.ActiveChangeListener {
            override fun onActive(isActive: Boolean) {
                // The count shown is derived from the loaded article.likes, which already holds
                // this reader's like when the article was loaded liked: with 3 likes not liked,
                // liking shows 4 and unliking 3 again, never below 0.
                var likes = if (isActive) {
                    // A like event is reported only when the control becomes active, not when it
                    // is undone.
                    EventReporter.report(context, article.id, 1, articleSource, "点赞")
                    article.likes + (if (article.liked()) 0 else 1)
                } else {
                    (article.likes - (if (article.liked()) 1 else 0)).coerceAtLeast(0)
                }
                prizeNumView?.text = likes.toString()
            }
        })

        // Runs last, once articleBean is set, because the comment section depends on the article's
        // is_comment flag.
        updateCommentVisibility()
    }

    /**
     * An is_comment of 0, or no article, hides the comment area, its divider and its container.
     * Any other value shows them and places the comment list in the container. The child fragment
     * is created on the first call and reused on later calls.
     */
    private fun updateCommentVisibility() {
        if (articleBean == null || articleBean!!.is_comment == 0) {
            findView<View>(R.id.area_comment).visibility = View.GONE
            findView<View>(R.id.divider).visibility = View.GONE
            findView<View>(R.id.container_comment).visibility = View.GONE
        } else {
            findView<View>(R.id.area_comment).visibility = View.VISIBLE
            findView<View>(R.id.divider).visibility = View.VISIBLE
            findView<View>(R.id.container_comment).visibility = View.VISIBLE

            if (articleBean != null) {
                if (commentListFragment == null) {
                    commentListFragment = CommentListFragment.newInstance(
                        articleBean?.id.toString(),
                        articleBean!!.type,
                        articleBean?.author_id.toString(),
                        articleSource
                    )
                }
            }
            if (commentListFragment != null) {
                // The same fragment instance is placed into container_comment with a replace each
                // time the article is shown.
                FragmentUtils.replace(
                    childFragmentManager,
                    commentListFragment!!,
                    R.id.container_comment
                )
            }
        }
    }

    /**
     * Called after a comment is sent. It empties the input and re-enables the send button that the
     * click handler disabled.
     */
    override fun clearCommentInput() {
        commentEditText?.setText("")
        sendView?.isEnabled = true
    }

    private fun setPrizeState(liked: Boolean) {
        // The like control shows the liked state the article was loaded with.
        prizeStateView?.setActive(liked)
    }

    /**
     * A load failure shows the message and then closes the hosting activity, so nothing partial
     * stays on screen.
     */
    override fun showArticleError(message: String) {
        ToastUtil.show(message)
        activity?.finish()
    }

    companion object {
        @JvmStatic
        fun newInstance(
            articleId: String?,
            messageId: String? = null,
            source: String,
            deviceId: String?
        ): UserArticleFragment {
            val args = bundleOf(
                "community_message_id" to articleId,
                "message_id" to messageId,
                "comment_article_source" to source,
                "device_id" to deviceId
            )
            val fragment = UserArticleFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
