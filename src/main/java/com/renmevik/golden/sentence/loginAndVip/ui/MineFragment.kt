/*
 * The 我的 tab shows the stored user's name and member status, a fixed list of rows identified by
 * their icon resource, and the personal-ads switch. The user text is redrawn from UserManager on
 * every resume and on each UserEvent or UserRefreshEvent from EventBus. It is subscribed to
 * EventBus between initViews and onDestroyView. The chat and password rows need a login, and
 * guests go to LoginCodeActivity instead.
 */
package com.renmevik.golden.sentence.loginAndVip.ui

import androidx.recyclerview.widget.LinearLayoutManager
import com.renmevik.golden.sentence.R
import com.renmevik.golden.sentence.activity.AboutUsActivity
import com.renmevik.golden.sentence.activity.FeedbackActivity
import com.renmevik.golden.sentence.activity.PrivacyActivity
import com.renmevik.golden.sentence.ad.AdSdkHelper
import com.renmevik.golden.sentence.adapter.LoginMineAdapter
import com.renmevik.golden.sentence.base.BaseFragment
import com.renmevik.golden.sentence.data.UserManager
import com.renmevik.golden.sentence.loginAndVip.model.UserEvent
import com.renmevik.golden.sentence.loginAndVip.model.UserRefreshEvent
import com.renmevik.golden.sentence.service.ChatHelper
import kotlinx.android.synthetic.main.login_fragment_mine.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

/**
 * 我的: the user, the VIP entry, the app's own screens and the personal-recommendation switch.
 */
class MineFragment : BaseFragment() {

    private lateinit var mineAdapter: LoginMineAdapter

    override fun getLayoutId(): Int = R.layout.login_fragment_mine

    override fun initViews() {
        // Paired with unregister in onDestroyView, so events only arrive while the view and its
        // synthetic widgets exist.
        EventBus.getDefault().register(this)
        // Logged in, the header only shows the user.
        mine_header.setOnClickListener {
            if (!UserManager.getInstance().isLogin) openLogin()
        }
        tv_mine_open_vip.setOnClickListener { VipCenterActivity.start(mContext) }

        // Rows are the pictures of their titles; LoginMineAdapter shows each with its title.
        mineAdapter = LoginMineAdapter(
            arrayListOf(
                R.mipmap.icon_loginmine_yijian,
                R.mipmap.icon_loginmine_fankui,
                R.mipmap.icon_loginmine_vipfankui,
                R.mipmap.icon_loginmine_mima,
                R.mipmap.icon_loginmine_guanyu,
                R.mipmap.icon_loginmine_yinsi,
                R.mipmap.icon_loginmine_xieyi
            )
        )
        // getItem gives the icon id of the tapped row and onRowClick matches on that id, so row
        // order alone decides positions.
        mineAdapter.setOnItemClickListener { _, _, position -> onRowClick(mineAdapter.getItem(position)) }
        recycler_mine.layoutManager = LinearLayoutManager(mContext)
        recycler_mine.adapter = mineAdapter

        // The switch is set before the listener is attached, so this initial value is not written
        // back through setPersonalAdsOpen.
        switch_personal_ads.isChecked = AdSdkHelper.isPersonalAdsOpen()
        switch_personal_ads.setOnCheckedChangeListener { _, isChecked ->
            AdSdkHelper.setPersonalAdsOpen(isChecked)
        }
        showUser()
    }

    override fun onResume() {
        super.onResume()
        // Every login path and user refresh shows once the tab is back.
        showUser()
        // Replies that came while the user was elsewhere show on the customer-service row.
        ChatHelper.getInstance().getUnreadCount { count -> mineAdapter.setUnreadCount(count) }
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Both events only trigger a redraw from the stored user; their contents are not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserEvent(event: UserEvent) {
        showUser()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserRefreshEvent(event: UserRefreshEvent) {
        showUser()
    }

    private fun showUser() {
        // A null user means nobody is logged in. For a logged-in user, the name falls back to
        // username when nickName is null or empty: nickName "" with username "abc" shows "abc".
        val user = UserManager.getInstance().user
        if (user == null) {
            tv_mine_name.text = "登录/注册"
            tv_mine_vip.text = "登录后享受更多服务"
        } else {
            tv_mine_name.text = if (user.nickName.isNullOrEmpty()) user.username else user.nickName
            tv_mine_vip.text = if (UserManager.getInstance().isVip) "VIP会员" else "普通用户"
        }
    }

    private fun onRowClick(icon: Int) {
        // Icons not listed here do nothing, and each row's icon must be unique for the right
        // branch to run.
        when (icon) {
            // The chat and the password are a user's, so guests log in first.
            R.mipmap.icon_loginmine_yijian ->
                if (UserManager.getInstance().isLogin) ChatHelper.getInstance().startChat() else openLogin()
            R.mipmap.icon_loginmine_fankui -> mContext.startActivity<FeedbackActivity>()
            R.mipmap.icon_loginmine_vipfankui -> mContext.startActivity<VipFeedbackActivity>()
            R.mipmap.icon_loginmine_mima ->
                if (UserManager.getInstance().isLogin) mContext.startActivity<ChangePasswordActivity>() else openLogin()
            R.mipmap.icon_loginmine_guanyu -> mContext.startActivity<AboutUsActivity>()
            // The privacy and agreement rows open the same PrivacyActivity, told apart only by the
            // 0 or 1 passed.
            R.mipmap.icon_loginmine_yinsi -> PrivacyActivity.start(mContext, 0)
            R.mipmap.icon_loginmine_xieyi -> PrivacyActivity.start(mContext, 1)
        }
    }

    /** The login entry VipCenterActivity sends guests to. */
    private fun openLogin() {
        mContext.startActivity<LoginCodeActivity>()
    }
}
