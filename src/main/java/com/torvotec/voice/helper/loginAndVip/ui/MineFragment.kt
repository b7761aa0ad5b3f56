/*
 * Shows the user page of the app: a header name, a VIP icon and a vertical list of icon rows that
 * open account, feedback, about, privacy and agreement screens. Every account entry first checks
 * the shared UserSession and sends logged-out users to the register screen instead. On one build
 * channel a sixth row is added that flips the ad personalization flag in AdManager and swaps its
 * own icon. The fragment subscribes to UserEvent through EventBus so the header name is redrawn
 * whenever the user state changes.
 */
package com.torvotec.voice.helper.loginAndVip.ui

import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.torvotec.voice.helper.R
import com.torvotec.voice.helper.ViewIds
import com.torvotec.voice.helper.ad.AdManager
import com.torvotec.voice.helper.activity.AboutUsActivity
import com.torvotec.voice.helper.activity.FeedbackActivity
import com.torvotec.voice.helper.activity.PrivacyActivity
import com.torvotec.voice.helper.adapter.IconAdapter
import com.torvotec.voice.helper.auth.UserSession
import com.torvotec.voice.helper.base.BaseFragment
import com.torvotec.voice.helper.loginAndVip.model.UserEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.support.v4.startActivity

class MineFragment : BaseFragment() {
  override fun getLayoutId(): Int {
    return R.layout.login_mine
  }

  /**
   * Registers for events first and then fills the header and builds the list; every lookup goes
   * through requireView, so this must only run once the fragment's view exists.
   */
  override fun lazyInit() {
    registerEventBus()
    updateUserName()
    // The header text and the VIP icon both pass through the login check below, so a logged-out
    // tap always ends on the register screen.
    requireView().findViewById<android.widget.TextView>(ViewIds.tv_personal).setOnClickListener { openUserCenter() }
    requireView().findViewById<android.widget.ImageView>(ViewIds.iv_vip).setOnClickListener {
      openVipCenter()
    }
    //个人中心和其它功能的adapter
    val mineFunctionAdapter = IconAdapter(arrayListOf(
        R.mipmap.login_mine_personal,
        R.mipmap.icon_set_feedback,
        R.mipmap.icon_set_about_us,
        R.mipmap.icon_set_privacy_policy,
        R.mipmap.icon_set_user_agreement,
    ).also { if ("vivo" == getString(R.string.channel)) it.add(if (AdManager.isAdNoticeOpen()) R.mipmap.icon_set_notice_open else R.mipmap.icon_set_notice_close) })
    // Positions follow the icon list order: 0 personal, 1 feedback, 2 about, 3 privacy, 4
    // agreement; position 5 exists only when the channel check appended the notice icon, so with
    // five rows the 5 branch is never reached.
    mineFunctionAdapter.setOnItemClickListener { _, _, position ->
      when (position) {
        0 -> openUserCenter()
        1 -> startActivity<FeedbackActivity>()
        2 -> startActivity<AboutUsActivity>()
        // The same screen serves both documents: 0 is passed for the privacy row and 1 for the
        // agreement row.
        3 -> PrivacyActivity.launcher.startActivity(context, 0)
        4 -> PrivacyActivity.launcher.startActivity(context, 1)
        5 -> {
          // Reads the current flag and inverts it: if it is open, the row icon becomes the closed
          // one and the flag is stored as false; otherwise the reverse happens. A toast confirms
          // the new state.
          if (AdManager.isAdNoticeOpen()) {
            mineFunctionAdapter.setData(position, R.mipmap.icon_set_notice_close)
            AdManager.setAdNoticeOpen(false)
            Toast.makeText(requireActivity(), "个性化推荐已关闭", android.widget.Toast.LENGTH_SHORT).show()
          } else {
            mineFunctionAdapter.setData(position, R.mipmap.icon_set_notice_open)
            AdManager.setAdNoticeOpen(true)
            Toast.makeText(requireActivity(), "个性化推荐已开启", android.widget.Toast.LENGTH_SHORT).show()
          }
        }
      }
    }
    (requireView().findViewById<RecyclerView>(ViewIds.recycler_mine)).apply {
      layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this@MineFragment.context)
      (itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(false)
      adapter = mineFunctionAdapter
    }
  }

  /**
   * A logged-in user opens UserActivity; otherwise the register screen starts with false, which
   * differs from the VIP path below only in that flag.
   */
  private fun openUserCenter() {
    val session = UserSession.getInstance()
    if (session.isLoggedIn) {
      startActivity<UserActivity>()
    } else {
      RegisterActivity.launcher.start(context, false)
    }
  }

  /**
   * Same check as openUserCenter, but the register screen is started with true when the user is
   * logged out.
   */
  private fun openVipCenter() {
    val session = UserSession.getInstance()
    if (session.isLoggedIn) {
      startActivity<VipActivity>()
    } else {
      RegisterActivity.launcher.start(context, true)
    }
  }


  /**
   * Login type "1" shows the account username and any other type shows the nickname; when logged
   * out the header shows the login/register prompt.
   */
  private fun updateUserName() {
    val session = UserSession.getInstance()
    if (session.isLoggedIn) {
      val user = session.user

      if ("1" == user.loginType) {
        requireView().findViewById<android.widget.TextView>(ViewIds.tv_personal).text = user.username
      } else {
        requireView().findViewById<android.widget.TextView>(ViewIds.tv_personal).text = user.nickName
      }
    } else {
      // 未登录状态
      requireView().findViewById<android.widget.TextView>(ViewIds.tv_personal).text = "登录/注册"

    }
  }

  /**
   * Runs on the main thread for any UserEvent; the event's content is ignored and only the header
   * name is refreshed.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  @Suppress("UNUSED_PARAMETER")
  fun doEventMessage(@Suppress("UNUSED_PARAMETER") event: UserEvent) {
    //用户状态更新，刷新相关UI
    updateUserName()
  }
}
