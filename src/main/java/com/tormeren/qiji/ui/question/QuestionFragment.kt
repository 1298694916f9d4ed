/*
 * Runs a questionnaire that is parsed from a bundled JSON asset and shown one question at a time
 * in a single-selection list. Each answer click records the choice in a shared map and jumps to
 * the question the answer's nextQuestion points to. When an answer has no further link, or close
 * is tapped, the map is sent as one analytics event. The activity then finishes and routes to home
 * or to the float-window permission screen.
 */
package com.tormeren.qiji.ui.question

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.Utils
import com.tormeren.analytics.AnalyticsTracker
import com.tormeren.base.common.FZRecyclerViewFragment
import com.tormeren.base.net.RetrofitManager
import com.tormeren.base.util.AndroidFileUtils
import com.tormeren.base.util.FloatWindowParamManager
import com.tormeren.qiji.R
import eu.davidea.flexibleadapter.SelectableAdapter

class QuestionFragment : FZRecyclerViewFragment() {
    companion object {
        fun newInstance(): QuestionFragment {
            val fragment = QuestionFragment()
            val bundle = bundleOf()
            fragment.arguments = bundle
            return fragment
        }
    }

    private var questionBean: QuestionBean? = null
    /**
     * Zero-based index into questions, while each answer's nextQuestion is one-based, which is why
     * a jump subtracts one.
     */
    private var currentQuestion = 0
    /**
     * One question_N entry per answered question, overwritten if that question is answered again,
     * plus action and subject added just before sending.
     */
    private val map = HashMap<String, String>()
    override fun getPageSize(): Int = Int.MAX_VALUE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val json = AndroidFileUtils.readStringFromAssert(requireContext(), "app_question.json")
        questionBean = RetrofitManager.getInstance().gson.fromJson(json, QuestionBean::class.java)
        // The questionnaire cannot run without parsed data, so the host activity is closed; the
        // later uses of questionBean are null-guarded.
        if (questionBean == null) {
            activity?.finish()
        }
    }

    override fun onLoadMore(lastPosition: Int, currentPage: Int) {
    }

    override fun getLayoutId(): Int = R.layout.main_fragment_question

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mAppBarLayout?.visibility = View.GONE
        // Debounced to ignore rapid repeat taps; closing counts as a skip.
        ClickUtils.applySingleDebouncing(view.findViewById<TextView>(R.id.btn_close), View.OnClickListener {
            uploadAnswer(true)
        })
        mAdapter.setMode(SelectableAdapter.Mode.SINGLE)
        showQuestion(currentQuestion)
    }

    private fun showQuestion(pos: Int) {
        questionBean?.let { bean ->
            val question = bean.questions[pos]
            view?.findViewById<TextView>(R.id.tv_question_title)?.text = question.title
            val list = question.answers.map {
                AnswerItem(it)
            }
            mAdapter.updateDataSet(list)
            //设置文字大小
            val str =
                SpannableStringBuilder("${pos + 1}/${bean.questions.size}").apply {
                    setSpan(
                        RelativeSizeSpan(1.5f),
                        0,
                        indexOf("/"),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    setSpan(
                        ForegroundColorSpan(
                            ContextCompat.getColor(Utils.getApp(), R.color.colorPrimary)
                        ),
                        0,
                        indexOf("/"),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
            view?.findViewById<TextView>(R.id.tv_pos)?.text = str
        }
        // Selection is by position, so without clearing, the row tapped on the previous question
        // would stay highlighted in the new list.
        mAdapter.clearSelection()
    }

    override fun onItemClick(view: View?, position: Int): Boolean {
        if (position == RecyclerView.NO_POSITION) return false
        val item = mAdapter.getItem(position)
        if (item is AnswerItem) {
            mAdapter.toggleSelection(position)
            val answer = item.answer as Answer
            val key = "question_${currentQuestion + 1}"
            // Stores subject, one-based question number and one-based answer position; answering
            // the third choice of question 3 in subject 2 stores "2_3_3".
            map.put(key, "${questionBean?.subject}_${currentQuestion + 1}_${position + 1}")
            // A nextQuestion of zero or less ends the questionnaire as fully completed.
            if (answer.nextQuestion > 0) {
                currentQuestion = answer.nextQuestion - 1
                showQuestion(currentQuestion)
            } else {
                uploadAnswer(false)
            }
            return true
        }
        return false
    }

    private fun uploadAnswer(isCancel: Boolean) {
        //上传数据
        uploadAnswerAndGoToNextPage(isCancel)
        // The event is tracked before the activity finishes; the next screen depends on whether
        // the float-window permission is granted.
        activity?.finish()

        if (FloatWindowParamManager.checkPermission(requireContext())) {
            ARouter.getInstance().build("/main/home").navigation()
        } else {
            ARouter.getInstance().build("/device/open_float_window_permission")
                .withBoolean("key_can_jump", true).navigation(activity)
        }
    }


    private fun uploadAnswerAndGoToNextPage(isCancel: Boolean) {

        questionBean?.let {
            map.put("action", if (isCancel) {
                // map.size counts only question_N entries here, since action and subject are added
                // afterwards; two answers then close gives the skip-after-2 text.
                if (map.size == 0) "直接跳过" else "第${map.size}题后跳过"
            } else {
                "全部完成"
            })
            map.put("subject", it.subject.toString())
        }
        // If questionBean is null the event is still sent, without action or subject.
        AnalyticsTracker.getInstance().trackEvent(requireContext(), "App_Question", map)
    }
}
