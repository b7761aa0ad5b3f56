/*
 * Builds the main screen. initView adds two tabs, links them to a pager holding the home and mine
 * fragments, and passes adContainer to the inherited ad code. initTabs runs before initPager so
 * the tabs exist when the segment is linked to the pager. Every view lookup goes through findView,
 * which caches views by id.
 */
package com.torvotec.voice.helper.activity;

import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.tab.QMUIBasicTabSegment;
import com.qmuiteam.qmui.widget.tab.QMUITab;
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.torvotec.voice.helper.R;
import com.torvotec.voice.helper.ViewIds;
import com.torvotec.voice.helper.ad.AdConfig;
import com.torvotec.voice.helper.adapter.FragmentTabAdapter;
import com.torvotec.voice.helper.base.BaseFragment;
import com.torvotec.voice.helper.fragment.HomeFragment;
import com.torvotec.voice.helper.loginAndVip.ui.MineFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Main screen with two icon-only tabs backed by a ViewPager, plus an ad shown in adContainer
 * through the inherited showBannerOrFullScreen.
 */
public final class MainActivity extends AdConfig {
   /**
    * Maps view ids to the views found by findView, and is created on the first lookup.
    */
   private HashMap viewCache;

   /**
    * Makes an icon-only tab: the empty text leaves just the normal and selected drawables.
    */
   private final QMUITab buildTab(QMUITabBuilder builder, int normalRes, int selectedRes) {
      builder.setNormalDrawable(ContextCompat.getDrawable(this, normalRes));
      builder.setSelectedDrawable(ContextCompat.getDrawable(this, selectedRes));
      builder.setText("");
      QMUITab tab = builder.build(this);
      return tab;
   }

   private final void initPager() {
      ArrayList<BaseFragment> fragments = new ArrayList<>();
      fragments.add(new HomeFragment());
      fragments.add(new MineFragment());
      QMUIViewPager pager = (QMUIViewPager)findView(ViewIds.pager);
      pager.setAdapter(new FragmentTabAdapter(getSupportFragmentManager(), fragments));
      ViewPager viewPager = (QMUIViewPager)findView(ViewIds.pager);
      // An offscreen limit equal to the fragment count (2) keeps both pages alive while switching
      // tabs.
      viewPager.setOffscreenPageLimit(fragments.size());
      ((QMUITabSegment)findView(ViewIds.tabSegment)).setupWithViewPager((QMUIViewPager)findView(ViewIds.pager), false);
   }

   private final void initTabs() {
      QMUIViewPager pager = (QMUIViewPager)findView(ViewIds.pager);
      // Swiping is turned off, so the user changes pages through the tabs instead.
      pager.setSwipeable(false);
      QMUITabBuilder builder = ((QMUITabSegment)findView(ViewIds.tabSegment)).tabBuilder();
      // A scale of 1.0 and no tinting keep the selected icon the same size and show both drawables
      // in their own colors.
      builder.setSelectedIconScale(1.0F);
      builder.skinChangeNormalWithTintColor(false);
      builder.skinChangeSelectedWithTintColor(false);
      QMUIBasicTabSegment segment = (QMUITabSegment)findView(ViewIds.tabSegment);
      segment.addTab(this.buildTab(builder, R.mipmap.tab1_nor, R.mipmap.tab1_sel));
      ((QMUITabSegment)findView(ViewIds.tabSegment)).addTab(this.buildTab(builder, R.mipmap.tab2_nor, R.mipmap.tab2_sel));
      ((QMUITabSegment)findView(ViewIds.tabSegment)).notifyDataChanged();
   }

   @Override
   protected int getLayoutId() {
      return R.layout.activity_main;
   }

   @Override
   protected void initView() {
      this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
      this.initTabs();
      this.initPager();
      FrameLayout adContainer = (FrameLayout)this.findView(ViewIds.adContainer);
      this.showBannerOrFullScreen(adContainer);
   }

   public View findView(int id) {
      if(this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      // A lookup that found nothing stores null, so the next call gets null from the cache and
      // tries findViewById again.
      View view = (View)this.viewCache.get(id);
      if(view == null) {
         view = this.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }
}
