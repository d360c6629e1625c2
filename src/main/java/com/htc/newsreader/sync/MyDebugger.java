/*
 * Writes debug messages to the log under the tag "NewsSync" while debugFlag is set.
 */
package com.htc.newsreader.sync;

import android.util.Log;

public class MyDebugger {
   private static boolean debugFlag = true;

   public static void Say(String message) {
      if(debugFlag) {
         Log.d("NewsSync", message);
      }

   }
}
