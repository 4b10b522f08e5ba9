/*
 * Imports a user's Twitter contacts through a server-side web flow and lets the user invite them.
 * initCommands shows a progress dialog and asks for a session ID. A successful reply (message
 * 33045) stores the ID and loads the server's redirect.php page in a WebView, passing the email
 * and session ID. When the WebView finishes a callback.php page, a background thread fetches
 * getresult.php. A completion code of 0 with an empty list then starts paged GetAllContactsCommand
 * requests, and their replies (33056) fill the list fifty at a time. Invite replies (33029) go to
 * ParseResponse along with contactData.
 */
package com.dallevio.looxcieapp.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dallevio.looxcieapp.android.streaming.ImportContact;
import com.dallevio.looxcieapp.android.streaming.JSONBuilder;
import com.dallevio.looxcieapp.android.streaming.JsonResponse;
import com.dallevio.looxcieapp.android.streaming.commands.GetAllContactsCommand;
import com.dallevio.looxcieapp.android.streaming.commands.GetSessionIDCommand;
import com.dallevio.looxcieapp.android.streaming.commands.InviteFriendCommand;
import com.dallevio.looxcieapp.android.streaming.commands.DallevioCommand;
import com.dallevio.looxcieapp.android.streaming.responses.GetContactListResponse;
import com.dallevio.looxcieapp.android.util.DallevioPreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterActivity extends HandleInviteResponseActivity implements OnClickListener {
    private static final String TAG = "DallevioLive TwitterActivity";
    
    /**
     * Appended to the part of the control server URL that comes before "DallevioServer" to build
     * the results request.
     */
    private static final String GET_RESUTLS_PHP = "loox-twitter/getresult.php";
    private static final String twitter_import_php = "loox-twitter/redirect.php";
    
    /**
     * Lets the anonymous WebChromeClient below set this activity's title and progress.
     */
    final Activity activity = this;
    private String mEmailId;
    private String mSessionId;
    
    /**
     * Page size for contact requests; a page with exactly this many entries triggers a request for
     * the next page.
     */
    public static final int MAXTWITTERLOAD = 50;
    
    private ImportContactAdapter mAdapter;
    private TextView whichFriends;
    private TextView numFriends;
    private TextView loadingText;
    private ListView listView;
    /**
     * Username of the contact last invited through inviteContact, handed to ParseResponse when the
     * 33029 reply arrives.
     */
    private String contactData;
    
    private int numContacts;
    /**
     * A getresult.php reply with this CC is dropped, while CC 0 and any other code are passed on
     * to onContactsImported.
     */
    private final static int TWITTER_RESULT_NOT_FOUND = 1007;
    /**
     * Holds at most one JSON reply; the background thread writes it and onContactsImported reads
     * index 0 on the UI thread.
     */
    private ArrayList<JSONObject> resultList = new ArrayList<JSONObject>();
    ProgressDialog pd = null;
    
    private ArrayList<ImportContact> importedContactList = new ArrayList<ImportContact>();
    private ArrayList<ImportContact> inviteAllList = new ArrayList<ImportContact>();
    /**
     * True once the twitterimport layout is in place, so updateUI runs only for the first contact
     * page and later pages are not wiped.
     */
    private boolean uiUpdated = false;
    /**
     * Count of contacts received so far, used as the offset of the next page request.
     */
    private int totalImports = 0;
    
    @Override
    protected DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType() {
        return DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_INTERNET_ONLY;
    }
    
    @Override
    protected void initUI() {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mEmailId = theApp.getUsername();  
        uiUpdated = false;    
    }
    
    @Override
    protected void initCommands() {
        // The dialog stays up until a WebView page finishes loading or the user presses back.
        pd = ProgressDialog.show(this, "", getResources().getString(R.string.twitter_loading), true);
        executeGetSessionCommand();
    }
    
    private void executeGetSessionCommand() {
        // 33045 comes back as msg.what in handleResponseMessage, which routes the reply to
        // handleSessionResponse.
        DallevioCommand gIDCmd = new GetSessionIDCommand(getExecutor(), 33045);
        gIDCmd.setOnDallevioCommandErrorListener(this);
        gIDCmd.execute();
    }
    
    @Override
    protected void handleResponseMessage(Message msg) {
        switch (msg.what) {
        case 33029:
            onEnd();
            setOwnerActivity(this);
            ParseResponse((String)msg.obj, contactData, false);
            break;
        case 33045:
            handleSessionResponse((String)msg.obj);
            break;
        // Each contact page reply comes here, including the follow-up pages requested from
        // handlContactListResponse.
        case 33056:
            handlContactListResponse(msg);
            break;
        }
    }
    
    private void onSessionIDRetrieved() {
        // Replaces the current layout with the WebView screen only after a session ID exists,
        // because both URLs below need it.
        setContentView(R.layout.twitter_activity);

        WebView webView = (WebView)findViewById(R.id.WebView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        settings.setSaveFormData(false);

        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                activity.setTitle("Loading...");
                // Activity.setProgress takes 0 to 10000, so WebView progress is scaled; for
                // example 42 becomes 4200.
                activity.setProgress(progress * 100);

                if (progress == 100)
                    activity.setTitle(R.string.app_name);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {

                Log.d(TAG, "URL error: " + failingUrl + " Problem: " + description + " Code: " + errorCode);
            }
            
            private void onReceivedErr() {
            }

            public boolean shouldOverrideUrlLoading(WebView view, String Url) {
                // Open new URLs inside the originating WebView
                Log.d(TAG, "New URL requested: " + Url);
                // Loading in the same WebView and returning true keeps the whole flow here, so
                // onPageFinished can see the callback URL.
                view.loadUrl(Url);
                return true;
            }
            
            public void onPageFinished(WebView view, String Url) {
                Log.d(TAG, "Callback url = " + Url);
                // The first page to finish closes the loading dialog shown in initCommands.
                if(pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                // This fires each time a page whose URL contains callback.php finishes, so each
                // such load starts a new results request.
                if (Url.indexOf("callback.php") > 0) {                
                    // The UI thread may not open connections, so the results request has a thread
                    // of its own and the result is handled back on the UI thread.
                    new Thread(new Runnable() {
                        public void run() {
                            HttpURLConnection connection = null;
                            try {
                                String serverUrl = DallevioPreferenceManager.getPreferedControlServerURL();
                                String upLoadServerUri = null;
                                // The control server URL must contain "DallevioServer". Otherwise indexOf
                                // gives -1 and substring throws StringIndexOutOfBoundsException, which
                                // none of the catches below handle. Everything before that text is kept,
                                // and a port of 8080 in it becomes 8888.
                                int pos = serverUrl.indexOf("DallevioServer");
                                upLoadServerUri = serverUrl.substring(0, pos) + GET_RESUTLS_PHP;
                                upLoadServerUri = upLoadServerUri.replace("8080", "8888");
                                Log.d(TAG, GET_RESUTLS_PHP + " Url: " + upLoadServerUri);

                                String jsonresponse;
                                JSONObject jobj;
                                upLoadServerUri = upLoadServerUri.replace("80", "8888");
                                upLoadServerUri = upLoadServerUri + "?&sessionId=" + mSessionId + "&emailId=" + mEmailId;
                                Log.d(TAG, "url is  :" + upLoadServerUri);
                                URL url = new URL(upLoadServerUri);
                                connection = (HttpURLConnection)url.openConnection();
                                connection.setRequestMethod("GET");
                                connection.connect();
                                InputStream is = connection.getInputStream();
                                jsonresponse = stringifyStream(is);
                                Log.d(TAG, "respons is ====================" + jsonresponse);
                                jobj = new JSONObject(jsonresponse);
                                is.close();

                                // getInt throws JSONException when CC is missing, and that
                                // exception is only printed below.
                                int nCC = jobj.getInt("CC");
                                if(nCC != TWITTER_RESULT_NOT_FOUND) {
                                    // Other than CC == TWITTER_RESULT_NOT_FOUND,CC could be either
                                    // 0 success or other value == failure (~0)
                                    resultList.clear();
                                    resultList.add(jobj);
                                    // onContactsImported issues commands and touches views, so it
                                    // is posted to the UI thread instead of running on this worker
                                    // thread.
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            onContactsImported();
                                        }
                                    });
                                }
                            }
                            catch (JSONException err) {
                                err.printStackTrace();
                            }
                            catch (MalformedURLException err) {
                                err.printStackTrace();
                            }
                            catch (IOException err) {
                                err.printStackTrace();
                            }
                            finally {
                                if (connection != null) {
                                    connection.disconnect();
                                }
                            }

                        }
                    }).start();
                }
            };
        });

        // The redirect URL is derived the same way as the getresult.php URL in the worker thread
        // above.
        String serverUrl = DallevioPreferenceManager.getPreferedControlServerURL();
        String upLoadServerUri = null;
        int pos = serverUrl.indexOf("DallevioServer");
        upLoadServerUri = serverUrl.substring(0, pos) + twitter_import_php;
        upLoadServerUri = upLoadServerUri.replace("8080", "8888");
        upLoadServerUri = upLoadServerUri.replace("80", "8888");
        Log.d(TAG, "loox-twitter/redirect.php Url : " + upLoadServerUri);
        
        webView.requestFocus(View.FOCUS_DOWN);
        webView.loadUrl(upLoadServerUri + "?emailId=" + mEmailId + "&sessionId=" + mSessionId);
    }
    
    /**
     * Reads the stream line by line and appends "\n" after each line, so the result ends with a
     * newline and an empty stream gives "". It decodes with the platform default charset because
     * the reader is built without one.
     */
    private String stringifyStream(InputStream s) throws IOException {
        BufferedReader rd = new BufferedReader(new InputStreamReader(s));
        StringBuilder out = new StringBuilder();
        String line;
        while ((line = rd.readLine()) != null) {
            out.append(line + "\n");
        }
        return out.toString();
    }
    
    /**
     * Completion code 0 stores the "ID" field and opens the web flow; any other code shows the
     * server's message. Malformed JSON or a missing ID shows a generic error instead.
     */
    private void handleSessionResponse(String jsonString) {
        try {
            Log.d(TAG, "Response :" + jsonString);
            JSONObject jObj = new JSONObject(jsonString);
            JsonResponse res = JSONBuilder.create(jObj);
            switch (res.getCompletionCode()) {
            case 0:
                mSessionId = jObj.getString("ID");
                onSessionIDRetrieved();
                break;
            default:
                AlertManager.show(this, res.getMessage(), getString(R.string.error_title));
                break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AlertManager.show(this, getString(R.string.unable_to_process), getString(R.string.error_title));
        }
    }
    
    /**
     * Also clears both lists and the offset, which is safe because it runs before the first page
     * is appended.
     */
    private void updateUI() {
        uiUpdated = true;
        setContentView(R.layout.twitterimport);
        Button btn = (Button)findViewById(R.id.inviteAllBtn);
        btn.setOnClickListener(this);
        inviteAllList.clear();
        importedContactList.clear();
        totalImports = 0;
        
        whichFriends = (TextView)findViewById(R.id.whichFriends);
        whichFriends.setText(theApp.getResources().getString(R.string.add_twitter_friends));
        numFriends = (TextView)findViewById(R.id.numFriends);
        loadingText = (TextView)findViewById(R.id.loadingTwitterText);
        loadingText.setVisibility(View.GONE);
        listView = (ListView)findViewById(android.R.id.list);
        // The adapter starts on importedContactList itself, and handlContactListResponse later
        // passes that same list to setItems.
        mAdapter = new ImportContactAdapter(this, importedContactList);
        mAdapter.setTwitterOwnerActivity(this);
        listView.setCacheColorHint(0);
        listView.setScrollingCacheEnabled(false);
        listView.setAdapter(mAdapter);
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mEmailId = theApp.getUsername();
    }
    
    private void handlContactListResponse(Message msg) {
        onEnd();
        if(!uiUpdated)
            updateUI();
        // Only a return of 2 from handleResponse appends the page; any other result leaves the
        // list unchanged.
        GetContactListResponse listResponse = new GetContactListResponse(this);
        // the imported Contact is in msg, use it to parse and process, and
        // display in the ListView
        if (listResponse.handleResponse(msg) == 2) {
            ArrayList<ImportContact> importContactList = new ArrayList<ImportContact>();
            importContactList = listResponse.getContactList();
            importedContactList.addAll(importContactList);
            mAdapter.setItems(importedContactList);
            mAdapter.notifyDataSetChanged();
            
            // for invite all use
            for(ImportContact ct : importContactList) {
                // Only contacts with a non-empty username can be sent in the invite-all command.
                if(!ct.getUserName().contentEquals("")) {
                    inviteAllList.add(ct);
                }
            }
            // update it since we need to update the offset that we have retrieved this round.
            totalImports = totalImports + importContactList.size();
            String numStr = String.format(theApp.getResources().getString(R.string.num_friends), totalImports);
            numFriends.setText(numStr);
            
            // For example, 120 contacts come back as pages of 50, 50 and 20. The first two each
            // request the next offset (50, then 100), and the 20-entry page stops the paging.
            if(importContactList.size() == MAXTWITTERLOAD) {
                // a full page came back, so request the next one starting at totalImports
                loadingText.setVisibility(View.VISIBLE);
                onBegin();
                DallevioCommand cmd = new GetAllContactsCommand(getExecutor(), theApp.getUsername(), "t", MAXTWITTERLOAD, totalImports);
                cmd.setOnDallevioCommandErrorListener(this);
                cmd.execute();
                return;
            }
            else {
                // last page received
                loadingText.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Acts only on CC 0, and only while nothing is imported yet, so a repeated callback does not
     * restart an import that already has contacts. Other codes do nothing.
     */
    private void onContactsImported() {
        int nCC;
        JSONObject jObj = resultList.get(0);
        
        try {
            nCC = jObj.getInt("CC");
            if (nCC == 0) {
                if(importedContactList.size() > 0) {
                    
                }
                else {
                    // start retrieve from server
                    startGetTwitterContactsCommand();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Resets both lists and the offset so the paging in handlContactListResponse starts cleanly at
     * offset 0.
     */
    private void startGetTwitterContactsCommand() {
        onBegin();
        inviteAllList.clear();
        importedContactList.clear();
        totalImports = 0;
           
        DallevioCommand cmd = new GetAllContactsCommand(getExecutor(), theApp.getUsername(), "t", MAXTWITTERLOAD, 0);
        cmd.setOnDallevioCommandErrorListener(this);
        cmd.execute();
    }
    
    /**
     * Closes the loading dialog if the user leaves before any page has finished.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        finish();
    }
    
    @Override
    public void onClick(View view) { 
        int id = view.getId();
        if(id == R.id.inviteAllBtn) {
            if(inviteAllList.size() == 0) {
                AlertManager.show(this, getString(R.string.no_user_found), getString(R.string.label_info));
            }
            else {
                // Sends every collected username in one command. Unlike inviteContact, this path
                // neither calls onBegin nor sets contactData.
                String[] emailIDs = null;
                emailIDs = new String[inviteAllList.size()];
                int nIndex = 0;
                for(ImportContact ct : inviteAllList) {
                    emailIDs[nIndex++] = ct.getUserName();
                }
                DallevioCommand cmd = new InviteFriendCommand(getExecutor(), emailIDs);
                cmd.setOnDallevioCommandErrorListener(this);
                cmd.execute();
                this.theApp.trackEvent(getString(R.string.track_InviteFriend));
            }
        }
    }
    
    /**
     * position indexes importedContactList. The dialog shows "first last" unless both names are
     * empty, because " " alone has length 1. For example, "Ann" and "" give "Ann " (length 4),
     * which is shown.
     */
    public void inviteContact(int position) {        
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        final ImportContact ic = importedContactList.get(position);
        ad.setTitle(getString(R.string.label_invite_contacts));
        ad.setInverseBackgroundForced(true);
        
        String firstLastname = ic.getFirstName() + " "  + ic.getLastName();
        if(firstLastname.length() > 1)
            ad.setMessage(firstLastname);
        else
            ad.setMessage(ic.getContactName());
               
        ad.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                onBegin();
                // Stored so the 33029 reply can be parsed against this contact; only the copy sent
                // in the command is lowercased.
                contactData = ic.getUserName();
                String [] emailIds = {contactData.toLowerCase()};
                
                DallevioCommand cmd = new InviteFriendCommand(getExecutor(), emailIds);
                cmd.setOnDallevioCommandErrorListener(TwitterActivity.this);
                cmd.execute();
                TwitterActivity.this.theApp.trackEvent(getString(R.string.track_InviteFriend));
            }
        });

        // A null listener means Cancel just dismisses the dialog.
        ad.setNegativeButton(getString(R.string.label_cancel), null);
        ad.show();
    }    
    
    @Override
    public boolean onCreateTitleMenu(TitleBar titleBar) {
        titleBar.setVisibleItem(R.id.tc_home, this);
        return super.onCreateTitleMenu(titleBar);
    }    
}
