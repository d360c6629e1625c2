/*
 * Collects one line of text and, depending on the "chargeWord" integer extra of the launching
 * intent, does one of several things with it. It can return the text as a keyword, tag or search
 * term, hand a feed URL to SubscribeAct, export chosen feeds to an OPML file, or search for and
 * add a news feed. onCreate builds a NewsManager and calls init, which finds the views, reads the
 * extra and the intent action, and gives the done button a click listener for that mode. A shared
 * Watcher enables the done button only for acceptable text. onResume attaches mNewsListener, so
 * search and export results arrive there and close this screen or move to TabSwitchAct.
 */
package com.htc.newsreader;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.htc.roseclient.Channel;
import com.htc.roseclient.Headline;
import com.htc.widget.HtcAlertDialog;

import java.io.File;
import java.util.ArrayList;

public class InputAct extends Activity{
    /**
     * Gates the trace logging in onKeyDown; while false nothing is logged.
     */
    boolean LOG = false;

    TextView title_up = null;
    TextView title_down =null;
    ImageView image_1 = null;
    Button btn_done;
    Button btn_cancel;
    EditText edit_input;
    TextView text_notification;
    InputMethodManager imm = null;
    ScrollView scroll = null;
    NewsManager mNewsManager = null;

    /**
     * Set only in the SEARCH_GNEWS mode from the "COME_FROM" extra (default -1); onSearchResult
     * passes the test comeFromMode==1 to addChannelInternal as a boolean.
     */
    int comeFromMode = 0;
    /**
     * Mode selector read from the intent in init; onResume and the Watcher read it again, so it
     * must be set before either runs, which holds because init runs from onCreate.
     */
    int chargeWord = 0;
    String mode = null;

    /**
     * Becomes true once an OPML export has been started and makes the back key do nothing; the
     * file-exists branch of exportOPML sets it back to false.
     */
    boolean isExporting=false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(LOG){
            Log.i("Process trace/ InputAct","into onKeyDown()...");
            Log.i("Process trace/ InputAct","keyCode = "+keyCode);
        }
        // KEYCODE_SEARCH breaks out of the switch to the final return true, so the search key is
        // consumed and has no effect here.
        switch(keyCode){
            case KeyEvent.KEYCODE_SEARCH:

                break;

            case KeyEvent.KEYCODE_BACK:
                if(LOG){
                    Log.i("Process trace/ InputAct","keyCode = KeyEvent.KEYCODE_BACK");
                    Log.i("Process trace/ InputAct","isExporting = "+isExporting);
                }
                // While an export runs, returning true swallows the back press so the screen stays
                // until onOPMLResult moves on; otherwise the activity is finished before the
                // default handling runs.
                if(isExporting){
                    return true;
                }else{
                    finish();
                }
                return super.onKeyDown(keyCode, event);
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.inputview);
        // The manager must exist before init, because the mode listeners and onResume call into
        // it; onDestroy releases it.
        mNewsManager =new NewsManager(this);
        init();
    }

    @Override
    public void onDestroy() {
        mNewsManager.release();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // exporting OPML (EXPORT_FEEDS) is allowed even when internal storage is full
        if(NewsReaderUtil.isEnoughInternalStorage(0L) || chargeWord == Const.EXPORT_FEEDS){
            // Registering the listener here, not in init, ties result delivery to a resumed
            // activity; onSearchResult and onOPMLResult then finish or leave this screen.
            mNewsManager.setNewsListener(mNewsListener);
            imm.showSoftInput(edit_input, 0);
        }else{
            Toast.makeText(this, R.string.storage_full, Toast.LENGTH_SHORT).show();
            finish();
        }
        
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void init(){
        // setViews has to come first, because every later step writes to the views and to imm,
        // which it looks up.
        setViews();
        chargeWord =  this.getIntent().getIntExtra("chargeWord",0);
        // The action string is compared only in the ADD_URL mode, where "FROM_WIDGET" makes the
        // URL come back in the result intent instead of static fields.
        mode = this.getIntent().getAction();
        
        btn_done.setText(R.string.done);
        btn_cancel.setText(R.string.cancel);
        edit_input.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // The watcher is added before any mode calls setText, so text set later (such as the
        // ADD_URL prefix) also passes through its enable rules.
        edit_input.addTextChangedListener(new Watcher());
        scroll.setVerticalScrollBarEnabled(false);
        
        if (edit_input.getText().length()==0){
        	btn_done.setEnabled(false);
        }

        // set cancel button
        btn_cancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(edit_input.getWindowToken(), 0);
                InputAct.this.finish();
            }
        });

        // Modes with no matching case fall to default and keep only the generic done and cancel
        // labels, with no click action on done.
        switch(chargeWord){
            case Const.ADD_KEYWORD:

                // set title
                title_up.setText(R.string.add_a_keyword);
                title_down.setText(R.string.add_a_keyword);
                text_notification.setText(R.string.key_in_keyword);
                btn_done.setText(R.string.add);
            	btn_done.setEnabled(false);
                
                // set "add" button
                btn_done.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        // Every mode reports success with Const.RESULT_OK. The caller tells the modes
                        // apart by the extra key: "addKeyword", "addTag" or "search_more".
                        // With empty text no result is set.
                        if(!edit_input.getText().toString().equals("")){
                            Intent intent = new Intent();
                            intent.putExtra("addKeyword", clear_space(edit_input.getText().toString()));
                            setResult(Const.RESULT_OK, intent);
                        }
                        imm.hideSoftInputFromWindow(edit_input.getWindowToken(), 0);
                        InputAct.this.finish();
                    }
                });

                break;
            case Const.ADD_TAG:

                // set titles
                title_up.setText(R.string.add_tag);
                title_down.setText(R.string.add_tag);
                text_notification.setText(R.string.key_in_tag);
                btn_done.setText(R.string.add);

                // set "add" button
                btn_done.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        if(!edit_input.getText().toString().equals("")){
                            Intent intent = new Intent();
                            intent.putExtra("addTag", clear_space(edit_input.getText().toString()));
                            setResult(Const.RESULT_OK, intent);
                        }
                        imm.hideSoftInputFromWindow(edit_input.getWindowToken(), 0);
                        InputAct.this.finish();
                    }
                });

                break;
            case Const.SEARCH_MORE:

                edit_input.setHint(getString(R.string.search_hint));
                // set titles
                title_up.setText(R.string.search_more);
                title_down.setText(R.string.search_more);
                text_notification.setText(R.string.key_in_search_more);
                btn_done.setText(R.string.search);
                // set "search" button
                btn_done.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        if(!edit_input.getText().toString().equals("")){
                            Intent intent = new Intent();
                            intent.putExtra("search_more", clear_space(edit_input.getText().toString()));
                            setResult(Const.RESULT_OK, intent);
                        }
                        imm.hideSoftInputFromWindow(edit_input.getWindowToken(), 0);
                        InputAct.this.finish();
                    }
                });

                break;
            // Same returned extra as SEARCH_MORE; only the titles differ.
            case Const.SEARCH_MORE_SEARCHMODE:

                edit_input.setHint(getString(R.string.search_hint));
                // set titles
                title_up.setText(R.string.add_new_feed);
                title_down.setText(R.string.add_new_feed);
                text_notification.setText(R.string.key_in_search_more);
                btn_done.setText(R.string.search);
                // set "search" button
                btn_done.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        if(!edit_input.getText().toString().equals("")){
                            Intent intent = new Intent();
                            intent.putExtra("search_more", clear_space(edit_input.getText().toString()));
                            setResult(Const.RESULT_OK, intent);
                        }
                        imm.hideSoftInputFromWindow(edit_input.getWindowToken(), 0);
                        InputAct.this.finish();
                    }
                });

                break;
            case Const.SEARCH_MORE_MENU:

                edit_input.setHint(getString(R.string.search_hint));
                // set titles
                title_up.setText(R.string.add_new_feed);
                title_down.setText(R.string.add_new_feed);
                text_notification.setText(R.string.key_in_search_more);
                btn_done.setText(R.string.search);
                // set "search" button
                btn_done.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        if(!edit_input.getText().toString().equals("")){
                            Intent intent = new Intent();
                            intent.putExtra("search_more", clear_space(edit_input.getText().toString()));
                            setResult(Const.RESULT_OK, intent);
                        }
                        imm.hideSoftInputFromWindow(edit_input.getWindowToken(), 0);
                        InputAct.this.finish();
                    }
                });

                break;
            case Const.ADD_URL:

                // The input type set for every mode in init is replaced here, and the field is
                // prefilled with the scheme.
                edit_input.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                edit_input.setText("http://");
                // set titles
                title_up.setText(R.string.add_new_feed);
                title_down.setText(R.string.add_new_feed);
                text_notification.setText(R.string.url);
                btn_done.setText(R.string.add);
                // set "add" button
                btn_done.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        if(mode!=null && mode.equals("FROM_WIDGET")){
                            Intent intent_ADD_URL = new Intent();
                            intent_ADD_URL.putExtra("CHANNEL_URL", clear_space(edit_input.getText().toString()));
                            setResult(Const.RESULT_OK,intent_ADD_URL);
                            finish();
                        }
                        else{
                            // Outside the widget flow the URL travels through the static
                            // SubscribeAct.feedURL, and isAddingURL tells SubscribeAct whether a
                            // URL was given; the result intent carries no extras.
                            if(!edit_input.getText().toString().equals("") && !edit_input.getText().toString().equals("http://")){
                                Intent intent = new Intent();
                                setResult(Const.RESULT_OK, intent);
                                SubscribeAct.feedURL = clear_space(edit_input.getText().toString());
                                SubscribeAct.isAddingURL = true;
                            }else{
                                SubscribeAct.isAddingURL = false;
                            }
                            imm.hideSoftInputFromWindow(edit_input.getWindowToken(), 0);
                            InputAct.this.finish();
                        }
                    }
                });

                break;
            case Const.EXPORT_FEEDS:
                // set titles
                title_up.setText(R.string.enter_opml_file_name);
                title_down.setText(R.string.enter_opml_file_name);
                text_notification.setText(R.string.opml_file_name);
                // Read once here and captured by the listener, so each export from this screen
                // uses the ids the caller passed in "export_id".
                final int[] exportId = getIntent().getIntArrayExtra("export_id");
                btn_done.setText(R.string.export);
                // set "done" button
                btn_done.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        // An empty name finishes without exporting; a non-empty name leaves the
                        // screen open, because exportOPML either shows a warning or starts an
                        // export whose result arrives in onOPMLResult.
                        if(!edit_input.getText().toString().equals("")){
                        	exportOPML(exportId, edit_input.getText().toString());
                        }else{
                            finish();
                        }
                    }
                });

                break;
            case Const.SEARCH_GNEWS:
                
                // Missing "COME_FROM" gives -1, which onSearchResult treats the same as any value
                // other than 1.
                comeFromMode = getIntent().getIntExtra("COME_FROM", -1);
                edit_input.setHint(getString(R.string.search_hint));
                // set titles
                title_up.setText(R.string.add_google_news_feed);
                title_down.setText(R.string.add_google_news_feed);
                text_notification.setText(R.string.key_in_search_more);
                btn_done.setText(R.string.add);
                // set "search" button
                btn_done.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        if(!edit_input.getText().toString().equals("")){
                            Intent intent = new Intent();
                            // The result is set before the search, and the keyboard is hidden but
                            // the activity is not finished here; onSearchResult finishes it when
                            // the search answers.
                            setResult(Const.RESULT_OK, intent);
                            String tmpInput = clear_space(edit_input.getText().toString());
                            addGNews(tmpInput);
                            imm.hideSoftInputFromWindow(edit_input.getWindowToken(), 0);
                        }else{
                            imm.hideSoftInputFromWindow(edit_input.getWindowToken(), 0);
                            finish();
                        }
                    }
                });

                break;
            default:
                break;
        }
        
    }

    /**
     * Builds the target as PATH_TO_EXPORT plus "/" plus the file name, refuses names with path or
     * shell-reserved characters and refuses names of files that already exist, showing a warning
     * dialog in both cases. Otherwise it flags the export and starts it on the manager.
     * Whitespace-only input passes no check and simply returns, leaving the screen open.
     */
    private void exportOPML(int[] exportId, String input){
        String realPath = NewsReaderUtil.PATH_TO_EXPORT + "/";
        if(!TextUtils.isEmpty(input.trim())){
            if(hasForbiddenChar(input)){
                new HtcAlertDialog.Builder(InputAct.this)
                .setTitle(getString(R.string.warning))
                .setMessage(getString(R.string.incorrect_file_name))
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }

                }).create().show();
                return;
            }
            // A name already ending in ".opml" is used as typed; any other name loses its trailing
            // spaces and gains the suffix, for example "news  " becomes "<export dir>/news.opml".
            if(input.endsWith(".opml")){
                realPath+=input;
            }else{
                realPath+=clear_space(input)+".opml";
            }
            File file = new File(realPath);
            if(file.exists()){
                isExporting = false;
                new HtcAlertDialog.Builder(InputAct.this)
                .setTitle(getString(R.string.warning))
                .setMessage(getString(R.string.file_name_exist))
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }

                }).create().show();
                return;
            }else{
                // The flag is set before the export starts so that a back press during the export
                // is ignored by onKeyDown.
                isExporting = true;
                mNewsManager.startExportOPML(realPath, exportId);
            }
        }
    }

    /**
     * Scans each character and returns true at the first one in the set \ / : * ? " < > |, so
     * "a/b" is rejected at index 1; an empty name returns false.
     */
    private boolean hasForbiddenChar(String fileName){
        int fileNameLength = fileName.length();
        char temp_char;
        for(int i=0;i<fileNameLength;i++){
            temp_char = fileName.charAt(i);
            switch(temp_char){
                case '\\':
                case '/':
                case ':':
                case '*':
                case '?':
                case '"':
                case '<':
                case '>':
                case '|':
                    return true;
            }
        }
        return false;
    }

    /**
     * Drops trailing spaces only, one at a time from the end, so "cats  " becomes "cats" while
     * leading and inner spaces are kept.
     */
    private String clear_space(String aString){
        while(aString.charAt(aString.length()-1)==(' ')){
                aString = aString.substring(0, aString.length()-1);
        }
        return aString;
    }

    /**
     * Starts a feed search on the manager with the given server selector; the found feed is added
     * later in onSearchResult.
     */
    private void addGNews(String input){
       int realServer = 2;

        mNewsManager.searchFeed(input, realServer);
    }

    private void setViews(){
        title_up = (TextView)findViewById(34406833);
        title_down = (TextView)findViewById(34406832);
        image_1 = (ImageView)findViewById(34406834);
        // The image view is hidden here and not used elsewhere in this activity.
        image_1.setVisibility(View.INVISIBLE);
        btn_done = (Button)findViewById(34406434);
        btn_cancel = (Button)findViewById(34406445);
        edit_input = (EditText)findViewById(R.id.edit_input);
        text_notification = (TextView)findViewById(R.id.text_notification);
        // The input method service is fetched here so the listeners can hide the keyboard and
        // onResume can show it for edit_input.
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        scroll = (ScrollView)findViewById(R.id.scrollView_text);
    }

    private class Watcher implements TextWatcher {

        @Override	
        public void afterTextChanged(Editable s) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Whitespace-only text counts as empty in every mode, so "   " disables done even
            // though it is not "".
            if(s.toString().trim().length()==0){
                btn_done.setEnabled(false);
            }else if (chargeWord == Const.ADD_URL){
                if(s.length()>7){
                    if(s.toString().startsWith("http://") ||
                            s.toString().startsWith("feed://")){
                        btn_done.setEnabled(true);
                    }else{
                        btn_done.setEnabled(false);
                    }
                }else{
                    btn_done.setEnabled(false);
                }
            }else{
            	btn_done.setEnabled(true);
            }
        }

    }

    private NewsManager.NewsListener mNewsListener = new NewsManager.NewsListener() {

        public void onLoadHeadline(int cid, String keyword, String tag, ArrayList<Headline> hList) {
        }

        @Override
        public void onDownloadHeadline(Headline hl, int downloadStatus) {
        }

        @Override
        public void onAddChannel(int cid, int Err) {
        }

        @Override
        public void onChannelRefresh(int cid, int Err) {
        }

        @Override
        public void onSearchResult(boolean completed, String siteName, String siteUrl, String siteDesp, int err) {
            // The found site is added as a channel, with comeFromMode==1 as the last argument, and
            // its URL is appended to SubscribeAct.newAddFeed. That list is created on first use so
            // later additions build on it. The activity then finishes.
            mNewsManager.addChannelInternal(siteName, siteUrl,siteDesp,comeFromMode==1);
            if(SubscribeAct.newAddFeed==null){
                SubscribeAct.newAddFeed = new ArrayList<String>();
            }
            SubscribeAct.newAddFeed.add(siteUrl);
            finish();
        }

        @Override
        public void onGetAllChannel(ArrayList<Channel> cList) {
        }

        @Override
        public void onOPMLResult(int taskid, int Err) {
            // Clears the export marker on SubscribeAct and starts TabSwitchAct with
            // FLAG_ACTIVITY_CLEAR_TOP. If that activity is already in the task, the activities
            // above it, this one included, are finished.
            SubscribeAct.isFromExport = false;
            Intent intent = new Intent().setClass(InputAct.this, TabSwitchAct.class);
        	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
            imm.hideSoftInputFromWindow(edit_input.getWindowToken(), 0);
            startActivity(intent);
        }

        @Override
        public void onRefreshIntervalUpdate(long refreshInterval) {
        }
    };

    /**
     * Handles only ADD_ONE_CHANNEL_OK on the main thread; other message codes pass through the
     * switch unhandled.
     */
    Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Const.ADD_ONE_CHANNEL_OK:
                    // ADD_ONE_CHANNEL_OK carries the channel id in arg1. The refresh is started
                    // before the "refresh_status" setting is marked "refreshing".
                    mNewsManager.refreshChannel(msg.arg1);
                    NewsReaderUtil.updateSetting(InputAct.this, "refresh_status", "refreshing");
                    break;
            }
        }
    };
}
