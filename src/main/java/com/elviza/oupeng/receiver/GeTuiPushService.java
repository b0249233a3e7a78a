/*
 * Subclasses the Getui SDK PushService unchanged, giving the app its own service class.
 */
package com.elviza.oupeng.receiver;

import com.igexin.sdk.PushService;

public class GeTuiPushService extends PushService {}
