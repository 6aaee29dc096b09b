package com.just.agentweb;

/**
 * Stand-in for AgentWeb's chrome client (com.just.agentweb), which no registry here serves.
 */
public class WebChromeClient extends android.webkit.WebChromeClient {
}
