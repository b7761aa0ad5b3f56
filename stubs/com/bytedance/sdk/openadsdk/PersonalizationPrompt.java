// Stand-in for the ad SDK's personalisation prompt (the placeholder ads carry none).
package com.bytedance.sdk.openadsdk;

public class PersonalizationPrompt {
}
