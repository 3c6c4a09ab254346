/*
 * Login screen view; it needs only the inherited channel-list callbacks.
 */
package com.talmerex.arclive.ui.view;

public interface LoginView extends GetChannelView {
}
