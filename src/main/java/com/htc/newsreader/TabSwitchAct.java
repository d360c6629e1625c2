/*
 * Shows a three-tab screen. On create it hides the title bar, inflates its layout through a
 * context from HtcResources, and adds tabs whose content is SubscribeAct, StarAct2 and
 * AddKeyWordAct. The tab host is kept in a static field, so other code can switch tabs through
 * setTab using the indices in TabItems, which follow the order the tabs are added.
 */
package com.htc.newsreader;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.htc.res.HtcResources;
import com.htc.widget.TabSwitchActivity;
import com.htc.widget.TabSwitchHost;

public class TabSwitchAct extends TabSwitchActivity {
   private static TabSwitchHost panelHost = null;
   private Context htcContext = null;
   public static int tabIndex;

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.init();
   }

   public void onDestroy() {
      super.onDestroy();
   }

   public void onStart() {
      super.onStart();
   }

   public void onStop() {
      super.onStop();
   }

   public void onResume() {
      super.onResume();
   }

   public void onPause() {
      super.onPause();
   }

   private void init() {
      // Must come before setContentView below, because the platform rejects window feature
      // requests once content has been set.
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);

      try {
         // A failure here is only printed, and init continues with htcContext unchanged.
         this.htcContext = HtcResources.getContext(this.getApplicationContext());
      } catch (Exception e) {
         e.printStackTrace();
      }

      // layout and tab drawables come from the HTC framework resources
      LayoutInflater inflater = LayoutInflater.from(this.htcContext);
      View view = inflater.inflate(33751165, null, false);
      this.setContentView(view);
      // Tab labels and all three drawables of each tab are read from this activity's own
      // Resources, not from htcContext.
      Resources r = this.getResources();
      // Stored statically so that setTab can reach it; each new instance overwrites the previous
      // host.
      panelHost = this.getTabHost();
      Intent intent_Sub = new Intent();
      intent_Sub.setClass(this.getApplicationContext(), SubscribeAct.class);
      // The order of addTab fixes the tab indices: subscription is 0, starred news is 1 and
      // keywords is 2, matching TabItems.
      panelHost.addTab(panelHost.newTabSpec("tab1").setIndicator(r.getString(R.string.subscription), r.getDrawable(33686213), r.getDrawable(33686212), r.getDrawable(33686152)).setContent(intent_Sub));
      Intent intent_Star = new Intent();
      intent_Star.setClass(this.getApplicationContext(), StarAct2.class);
      panelHost.addTab(panelHost.newTabSpec("tab2").setIndicator(r.getString(R.string.starred_news), r.getDrawable(33686229), r.getDrawable(33686228), r.getDrawable(33686154)).setContent(intent_Star));
      Intent intent_KeyWord = new Intent();
      intent_KeyWord.setClass(this.getApplicationContext(), AddKeyWordAct.class);
      panelHost.addTab(panelHost.newTabSpec("tab3").setIndicator(r.getString(R.string.keywords), r.getDrawable(33686046), r.getDrawable(33686045), r.getDrawable(33686132)).setContent(intent_KeyWord));
   }

   /**
    * Switches whichever host was stored last. panelHost is only assigned in init, so an instance
    * must have run onCreate before this is called.
    */
   public static void setTab(int index) {
      panelHost.setCurrentTab(index);
   }

   public static class TabItems {
      static final int Subscription = 0;
      static final int Star = 1;
      static final int Keyword = 2;
   }
}
