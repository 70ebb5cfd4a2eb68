/*
 * Subclasses MIDClient without adding members, so all behavior is inherited from it.
 */
package com.garvavex.wchat;

import com.garvavex.appever.MIDClient;

public class WChatMidlet extends MIDClient {
    
}
