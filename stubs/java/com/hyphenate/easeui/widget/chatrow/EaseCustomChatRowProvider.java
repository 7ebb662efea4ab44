// Stand-in for the chat UI kit (of a chat service with no server here): custom message rows, which
// this kit does not offer; only the type is used.
package com.hyphenate.easeui.widget.chatrow;

public interface EaseCustomChatRowProvider {
}
