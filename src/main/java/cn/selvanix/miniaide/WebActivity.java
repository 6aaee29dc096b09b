/*
 * Opens the URL passed in the URL extra inside an AgentWeb view placed in the webView container.
 * The page title is copied into the top bar through mWebChromeClient. A menu offers reload, or
 * opening the current page through MiniAideUtils. Pause, resume, destroy and key events are
 * forwarded to AgentWeb.
 */
package cn.selvanix.miniaide;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selvanix.miniaide.utils.MiniAideUtils;
import cn.selvanix.miniaide.utils.PopupUtils;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebChromeClient;

public class WebActivity extends MiniAideActivity {
    private TextView webTitle;
    private AgentWeb mAgentWeb;

    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // Read before initView, because go(url) loads the page while the view is being built.
        url = getIntent().getStringExtra("URL");
        initView();
    }

    private void initView() {
        webTitle = findViewById(R.id.webTitle);
        findViewById(R.id.finishActivity).setOnClickListener(v -> finish());
        findViewById(R.id.menu).setOnClickListener(this::showMenu);

        LinearLayout linearLayout = findViewById(R.id.webView);
        // The web view fills linearLayout and uses the default progress indicator.
        // mWebChromeClient is already set here, because field initializers run when the object is
        // built, before onCreate.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(linearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                // 使用默认进度条
                .useDefaultIndicator(Color.BLACK, 1)
                .setWebChromeClient(mWebChromeClient)
                .createAgentWeb()
                .ready()
                .go(url);
    }

    /**
     * 右上角菜单
     */
    private void showMenu(View view) {
        // Position 0 reloads the page. Position 1 passes the web view's current URL, which can
        // differ from the starting url after navigation.
        PopupUtils.showAttachListMenu(view, new String[]{"刷新一下", "浏览器打开"}, (position, menuItem) -> {
            switch (position) {
                case 0:
                    mAgentWeb.getUrlLoader().reload();
                    break;
                case 1:
                    MiniAideUtils.startActivity(mAgentWeb.getWebCreator().getWebView().getUrl());
                    break;
            }
        });
    }

    /**
     * Declared after initView but set up when the activity is built, so it is never null when
     * initView uses it.
     */
    private final WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // webTitle is assigned in initView before the page load starts, so it is set by the
            // time titles arrive.
            webTitle.setText(title);
        }
    };

    @Override
    protected void onPause() {
        // Each lifecycle call is passed to AgentWeb so the web view pauses, resumes and is
        // released together with the activity.
        mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mAgentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // AgentWeb gets the key first. Only when it returns false does the default handling run,
        // which may close the activity.
        if (mAgentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
