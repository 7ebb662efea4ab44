// Stand-in for the chat SDK (a chat service with no server here: messages live in the app's process
// and nobody answers them). Result of an asynchronous call such as EMClient.login.
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
