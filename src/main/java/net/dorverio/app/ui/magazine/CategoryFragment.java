/*
 * Shows magazines by category in a list whose header is a bar of ten category buttons and whose
 * footer is an end-of-list tip. createAdapter loads the two text colours first, because
 * bindCategoryButton applies them at bind time and its click handler reads them again later. It
 * then wires the adapter, the row click handling and the category bar. A category click hands the
 * category to MagazineListAdapter, recolours the bar and rewrites the footer tip. Toggling a
 * follow on a row updates the service, the row's model and its views together, then sets
 * AppConfig.ready, which SubscribeFragment consumes to reload its own list.
 */
package net.dorverio.app.ui.magazine;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;

import net.dorverio.app.AppConfig;
import net.dorverio.app.R;
import net.dorverio.app.adapter.MagazineListAdapter;
import net.dorverio.app.model.MagazineIssn;
import net.dorverio.app.service.MagazineService;
import net.dorverio.app.ui.fragment.BaseListFragment;
import net.dorverio.app.ui.issue.IssueListActivity;

public final class CategoryFragment extends BaseListFragment {
    /**
     * Text colours for the highlighted button and for the other category buttons; both stay 0
     * until createAdapter loads them from resources.
     */
    private int selectedColor = 0;
    private int normalColor = 0;

    /**
     * Sets up one category button: a 64x64 icon drawn above its text, its starting colour, and a
     * click handler that switches the adapter to category and highlights only this button.
     */
    private void bindCategoryButton(View layout, int tvId, int resId, final String category, boolean selected) {
        TextView tv = (TextView) layout.findViewById(tvId);
        Drawable drawable = getResources().getDrawable(resId);
        // 调整图片大小为64x64
        drawable.setBounds(0, 0, 64, 64);
        // 设置图片到控件头部上方
        tv.setCompoundDrawables(null, drawable, null, null);
        if(selected) {
            tv.setTextColor(selectedColor);
        } else {
            tv.setTextColor(normalColor);
        }

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MagazineListAdapter)adapter).setCategory(category);
                // The handler climbs two parents from the clicked button and expects a
                // LinearLayout there that holds all ten button ids. Each button is reset to
                // normalColor before the clicked one is recoloured, so exactly one stays
                // highlighted.
                LinearLayout ll = (LinearLayout) view.getParent().getParent();
                ((TextView)ll.findViewById(R.id.btn_class_xinwen)).setTextColor(normalColor);
                ((TextView)ll.findViewById(R.id.btn_class_yule)).setTextColor(normalColor);
                ((TextView)ll.findViewById(R.id.btn_class_caijing)).setTextColor(normalColor);
                ((TextView)ll.findViewById(R.id.btn_class_wenxue)).setTextColor(normalColor);
                ((TextView)ll.findViewById(R.id.btn_class_shenghuo)).setTextColor(normalColor);
                ((TextView)ll.findViewById(R.id.btn_class_tansuo)).setTextColor(normalColor);
                ((TextView)ll.findViewById(R.id.btn_class_jiaoyu)).setTextColor(normalColor);
                ((TextView)ll.findViewById(R.id.btn_class_waiwen)).setTextColor(normalColor);
                ((TextView)ll.findViewById(R.id.btn_class_baozhi)).setTextColor(normalColor);
                ((TextView)ll.findViewById(R.id.btn_class_dingyue)).setTextColor(normalColor);

                ((TextView)view).setTextColor(selectedColor);

                // The size is read after setCategory, so it counts what the adapter holds for the
                // new category. The "我的" category always gets the end tip, even when empty; any
                // other category with no rows gets the in-progress tip instead.
                int size = adapter.getData().size();
                if(category.equals("我的") || size > 0){
                    TextView loadEndTv = (TextView)adapter.getFooterLayout().findViewById(R.id.loadendtip);
                    loadEndTv.setText("-- The End --");
                } else {
                    TextView loadEndTv = (TextView)adapter.getFooterLayout().findViewById(R.id.loadendtip);
                    loadEndTv.setText("-- 整理中，稍后呈现 --");
                }
            }
        });
    }

    /**
     * Builds the adapter and its click routing, turns off pull-to-refresh, and attaches the
     * category bar header and the loading-end footer that bindCategoryButton's handler later
     * writes to.
     */
    @Override
    public void createAdapter() {
        selectedColor = getResources().getColor(R.color.app_red);
        normalColor = getResources().getColor(R.color.app_for_foottabtxt);

        adapter = new MagazineListAdapter();
        adapter.openLoadAnimation();
        recyclerView.setAdapter(adapter);

        // 添加多控件点击事件
        recyclerView.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void SimpleOnItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, final int position) {
                // Child clicks are told apart by view id: bgLayout opens IssueListActivity for the
                // row's IssnID, and btnDingYue toggles following. Any other id does nothing.
                final MagazineIssn magazineIssn = (MagazineIssn) baseQuickAdapter.getItem(position);
                switch (view.getId()) {
                    case R.id.bgLayout:
                        // 点击进入杂志首页
                        Intent intent = new Intent();
                        intent.setClass(context, IssueListActivity.class);
                        intent.putExtra("IssnID", magazineIssn.issnId);
                        context.startActivity(intent);
                        break;
                    case R.id.btnDingYue:
                        // 订阅/取消订阅杂志
                        final ImageView imgDingYue = (ImageView) view.findViewById(R.id.imgDingYue);
                        final TextView tv = (TextView) view.findViewById(R.id.FollowNum);
                        // The current follow state is read from a Boolean tag the image must
                        // already carry; each branch below flips that tag, so the next tap
                        // reverses the action.
                        final boolean isDingYue = (boolean) imgDingYue.getTag();
                        // The count is captured before toggling; the model then takes the new count
                        // and follow state, so the next toggle and a rebind start from them.
                        final int followNum = magazineIssn.followNum;
                        if(isDingYue) {
                            // 取消订阅
                            MagazineService.setFollowed(magazineIssn.issnId, false);
                            // Unfollowing with followNum 10 sets the model to 9 and isFollow to 0,
                            // shows the cancel text in grey, and one second later replaces it with
                            // 9.
                            magazineIssn.followNum = followNum - 1;
                            magazineIssn.isFollow = 0;
                            imgDingYue.setTag(false);
                            imgDingYue.setImageResource(R.drawable.dingyueg);
                            tv.setText("已取消");
                            tv.setTextColor(Color.parseColor("#ffaaaaaa"));
                            view.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    tv.setText(String.valueOf(followNum - 1));

                                    MagazineListAdapter ca = (MagazineListAdapter) adapter;
                                    // The category is checked when the delayed task runs, not at
                                    // the tap, so the reset to an empty category happens only if
                                    // "我的" is still selected one second later.
                                    if (MagazineListAdapter.category.equals("我的"))
                                        ca.setCategory("");
                                }
                            }, 1000);
                        } else {
                            // 订阅
                            MagazineService.setFollowed(magazineIssn.issnId, true);
                            // Following with followNum 10 sets the model to 11 and isFollow to 1,
                            // shows the success text, and one second later shows 11.
                            magazineIssn.followNum = followNum + 1;
                            magazineIssn.isFollow = 1;
                            imgDingYue.setTag(true);
                            imgDingYue.setImageResource(R.drawable.dingyuef);
                            tv.setText("订阅成功");
                            tv.setTextColor(Color.parseColor("#ffe88f8b"));
                            view.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    tv.setText(String.valueOf(followNum + 1));
                                }
                            }, 1000);
                        }
                        // Marks followed data as changed; SubscribeFragment checks and clears this
                        // flag when it becomes visible or resumes, and reloads then.
                        AppConfig.ready = true;
                        break;
                }
            }
        });

        // The swipe gesture is off, so this list changes through the category bar rather than by
        // pulling down.
        refreshLayout.setEnabled(false);

        View headView = layoutInflater.inflate(R.layout.zazhi_quanbu_classbar, null);

        // Only this first button starts highlighted; the other nine start in normalColor.
        bindCategoryButton(headView, R.id.btn_class_xinwen, R.drawable.magclass_xinwen, "新闻", true);
        bindCategoryButton(headView, R.id.btn_class_yule, R.drawable.magclass_yule, "娱乐", false);
        bindCategoryButton(headView, R.id.btn_class_caijing, R.drawable.magclass_caijing, "财经", false);
        bindCategoryButton(headView, R.id.btn_class_wenxue, R.drawable.magclass_wenxue, "文摘", false);
        bindCategoryButton(headView, R.id.btn_class_shenghuo, R.drawable.magclass_shenghuo, "生活", false);
        bindCategoryButton(headView, R.id.btn_class_tansuo, R.drawable.magclass_tansuo, "探索", false);
        bindCategoryButton(headView, R.id.btn_class_jiaoyu, R.drawable.magclass_jiaoyu, "教育", false);
        bindCategoryButton(headView, R.id.btn_class_waiwen, R.drawable.magclass_waiwen, "外文", false);
        bindCategoryButton(headView, R.id.btn_class_baozhi, R.drawable.magclass_baozhi, "报纸", false);
        bindCategoryButton(headView, R.id.btn_class_dingyue, R.drawable.magclass_dingyue, "我的", false);

        adapter.addHeaderView(headView);

        View loadView = layoutInflater.inflate(R.layout.app_loading_end, null);
        // The footer has to be present, since the category click handler looks up loadendtip
        // inside adapter.getFooterLayout().
        adapter.addFooterView(loadView);
    }

    @Override
    public void initData() {
        rootView = layoutInflater.inflate(R.layout.basefragment_list, container, false);
    }

    @Override
    public void onRefresh() {
        // Resets the adapter to an empty category and stops the spinner right after, with no
        // asynchronous step in between.
        MagazineListAdapter ca = (MagazineListAdapter) adapter;
        ca.setCategory("");
        refreshLayout.setRefreshing(false);
    }
}
